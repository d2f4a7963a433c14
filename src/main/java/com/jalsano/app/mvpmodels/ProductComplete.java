/*
 * Holds every detail of one product as plain fields, each with its own getter and setter, plus two
 * static helpers that decide whether a location counts as overseas. No accessor does more than
 * read or write its own field. Setters never keep related fields in step, such as an id beside its
 * nested object, or location beside location_id. The class is Serializable with no declared
 * serialVersionUID, so the JVM derives the stream identity from the class shape. Adding, removing
 * or retyping a field therefore makes instances written before the change fail to read back.
 */
package com.jalsano.app.mvpmodels;

import com.jalsano.app.data.ProductCompleteCategory2;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

//产品详情
public class ProductComplete implements Serializable {
    /**
     * The numeric ids are primitives, so an id that was never set reads as 0 rather than null.
     */
    private int brand_id; // 3,
    private int category1_id; //5,
    private int category2_id; // "10010",
    private int mall_id; // 1,
    /**
     * Both id lists are held as single strings, not as lists of numbers, so any splitting or
     * parsing is left to the caller.
     */
    private String match_product_ids; // "", 很可能有字符串
    private String relate_product_ids; // "",
    private String video_id; // "10010",
    /**
     * Only price is numeric; minimum_price and original_price are strings, so arithmetic has to
     * use price or parse the text first.
     */
    private int price; // 148,
    private String minimum_price; // "含税148元",
    private String name;
    private String measures_unsold_count; // "7天",
    private String label; // "环保",
    private int image_id; // 110005,
    private String fitting_pic; // "1900/02/01/1900T00:41:55Z",
    /**
     * Kept as a plain int; nothing in this class turns it into a percentage or applies it to
     * price.
     */
    private int discount; // 70,
    /**
     * Both timestamps stay as text and nothing here parses them, so comparing or ordering them
     * needs the caller to parse first.
     */
    private String created_at; // "2013-05-19 15:41:01",
    private String prefix; // "",
    private String measure_table; // "2/3/265",
    private String updated_at; // "2013-12-07 02:56:29",
    private String color_pic; // "",
    private int point; // 9660,
    private int id; // 110005,
    private String color; // "#FFFFFF",
    private String major_pic; // "1900/02/01/1900T00:41:55Z",
    private String measure_style; // "简洁0",
    private String measure_description; // "简洁0",
    private String match_pic; // "",
    private String color_name; // "白色",
    private String target; // "",
    private String spec_pic; // "1900/02/01/1900T00:41:55Z",
    private String recommend; // "中式花团锦簇旗袍（现代美吗？），简洁0",
    private String description; // "面料是新疆长绒棉，不是倒毛。\r\n",
    private String sell_current; // "仅限今天",
    private int unsold_count; // 1,
    private String percent_text; // "",
    private String original_price; // "2180元",
    private String zoom; // "",
    private String multibuy_id; // "",
    /**
     * Both limits are strings, so a caller comparing them with a quantity must parse them, and
     * Integer.parseInt throws NumberFormatException on an empty or non-numeric value.
     */
    private String u_upper_limit; // "4",
    private String u_lower_limit; // "1"
    /**
     * The nested objects and lists below default to null until set. Serializing a product writes
     * each non-transient one, so their types must be Serializable or writeObject throws
     * NotSerializableException.
     */
    private ProductCompleteBrand brand;
    private String brand_name;
    /**
     * The values held in these maps, and the elements of the Object lists below, also go through
     * serialization, so each stored value must itself be Serializable.
     */
    private Map<String, Object> category1;
    private ProductCompleteCategory2 category2;
    private Map<String, Object> mall;
    private List<Map<String, Object>> match_products;
    private List<ProductCompleteRelateProducts> relate_products;
    private List<ProductCompleteVideos> videos;
    private List<ProductCompleteValues> values;
    private List<ProductCompleteImages> images;
    private List<Object> multibuy;
    /**
     * Not tied to location_id: setting one leaves the other unchanged, so the two can disagree
     * unless callers set both.
     */
    private Location location;
    /**
     * Defaulting to 1 keeps isOverSeaProduct(getLocation_id()) false for a product whose location
     * was never set. This matches the null-Location branch of the other overload.
     */
    private int location_id = 1;  //大陆
    /**
     * These selection flags are not transient, so a serialized copy carries the current selection
     * along with the product data.
     */
    private boolean isCurrentColor = false;  //是否为正在选中的颜色
    private boolean isCurrentSize = false;  //是否为选中的尺码

    /**
     * Returns the stored reference itself, as every getter here does, so changes made through it
     * are seen by this product.
     */
    public ProductCompleteCategory2 getCategory2() {
        return category2;
    }

    public void setCategory2(ProductCompleteCategory2 category2) {
        this.category2 = category2;
    }

    public int getLocation_id() {
        return location_id;
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }

    /**
     * Read through isCurrentColor() and written through setIsCurrentColor(); both touch the same
     * field, which starts false.
     */
    public boolean isCurrentColor() {
        return isCurrentColor;
    }

    public void setIsCurrentColor(boolean isCurrentColor) {
        this.isCurrentColor = isCurrentColor;
    }

    /**
     * Read through isCurrentSize() and written through setIsCurrentSize(); both touch the same
     * field, which starts false.
     */
    public boolean isCurrentSize() {
        return isCurrentSize;
    }

    public void setIsCurrentSize(boolean isCurrentSize) {
        this.isCurrentSize = isCurrentSize;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public int getCategory1_id() {
        return category1_id;
    }

    public void setCategory1_id(int category1_id) {
        this.category1_id = category1_id;
    }

    public int getCategory2_id() {
        return category2_id;
    }

    public void setCategory2_id(int category2_id) {
        this.category2_id = category2_id;
    }

    public int getMall_id() {
        return mall_id;
    }

    public void setMall_id(int mall_id) {
        this.mall_id = mall_id;
    }

    public String getMatch_product_ids() {
        return match_product_ids;
    }

    public void setMatch_product_ids(String match_product_ids) {
        this.match_product_ids = match_product_ids;
    }

    public String getRelate_product_ids() {
        return relate_product_ids;
    }

    public void setRelate_product_ids(String relate_product_ids) {
        this.relate_product_ids = relate_product_ids;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    /**
     * Returns 0 when no price was set, which is indistinguishable from a real zero price.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getMinimum_price() {
        return minimum_price;
    }

    public void setMinimum_price(String minimum_price) {
        this.minimum_price = minimum_price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMeasures_unsold_count() {
        return measures_unsold_count;
    }

    public void setMeasures_unsold_count(String measures_unsold_count) {
        this.measures_unsold_count = measures_unsold_count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public String getFitting_pic() {
        return fitting_pic;
    }

    public void setFitting_pic(String fitting_pic) {
        this.fitting_pic = fitting_pic;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMeasure_table() {
        return measure_table;
    }

    public void setMeasure_table(String measure_table) {
        this.measure_table = measure_table;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getColor_pic() {
        return color_pic;
    }

    public void setColor_pic(String color_pic) {
        this.color_pic = color_pic;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getMajor_pic() {
        return major_pic;
    }

    public void setMajor_pic(String major_pic) {
        this.major_pic = major_pic;
    }

    public String getMeasure_style() {
        return measure_style;
    }

    public void setMeasure_style(String measure_style) {
        this.measure_style = measure_style;
    }

    public String getMeasure_description() {
        return measure_description;
    }

    public void setMeasure_description(String measure_description) {
        this.measure_description = measure_description;
    }

    public String getMatch_pic() {
        return match_pic;
    }

    public void setMatch_pic(String match_pic) {
        this.match_pic = match_pic;
    }

    public String getColor_name() {
        return color_name;
    }

    public void setColor_name(String color_name) {
        this.color_name = color_name;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getSpec_pic() {
        return spec_pic;
    }

    public void setSpec_pic(String spec_pic) {
        this.spec_pic = spec_pic;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSell_current() {
        return sell_current;
    }

    public void setSell_current(String sell_current) {
        this.sell_current = sell_current;
    }

    public int getUnsold_count() {
        return unsold_count;
    }

    public void setUnsold_count(int unsold_count) {
        this.unsold_count = unsold_count;
    }

    public String getPercent_text() {
        return percent_text;
    }

    public void setPercent_text(String percent_text) {
        this.percent_text = percent_text;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getZoom() {
        return zoom;
    }

    public void setZoom(String zoom) {
        this.zoom = zoom;
    }

    public String getMultibuy_id() {
        return multibuy_id;
    }

    public void setMultibuy_id(String multibuy_id) {
        this.multibuy_id = multibuy_id;
    }

    /**
     * May be null when unset, since the field has no default.
     */
    public String getU_upper_limit() {
        return u_upper_limit;
    }

    public void setU_upper_limit(String u_upper_limit) {
        this.u_upper_limit = u_upper_limit;
    }

    public String getU_lower_limit() {
        return u_lower_limit;
    }

    public void setU_lower_limit(String u_lower_limit) {
        this.u_lower_limit = u_lower_limit;
    }

    public ProductCompleteBrand getBrand() {
        return brand;
    }

    public void setBrand(ProductCompleteBrand brand) {
        this.brand = brand;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public Map<String, Object> getCategory1() {
        return category1;
    }

    public void setCategory1(Map<String, Object> category1) {
        this.category1 = category1;
    }

    public Map<String, Object> getMall() {
        return mall;
    }

    public void setMall(Map<String, Object> mall) {
        this.mall = mall;
    }

    /**
     * The list is handed back as is, so adding to or clearing it changes this product's list, and
     * it is null when never set.
     */
    public List<Map<String, Object>> getMatch_products() {
        return match_products;
    }

    public void setMatch_products(List<Map<String, Object>> match_products) {
        this.match_products = match_products;
    }

    public List<ProductCompleteRelateProducts> getRelate_products() {
        return relate_products;
    }

    public void setRelate_products(List<ProductCompleteRelateProducts> relate_products) {
        this.relate_products = relate_products;
    }

    public List<ProductCompleteVideos> getVideos() {
        return videos;
    }

    public void setVideos(List<ProductCompleteVideos> videos) {
        this.videos = videos;
    }

    public List<ProductCompleteValues> getValues() {
        return values;
    }

    public void setValues(List<ProductCompleteValues> values) {
        this.values = values;
    }

    public List<ProductCompleteImages> getImages() {
        return images;
    }

    public void setImages(List<ProductCompleteImages> images) {
        this.images = images;
    }

    public List<Object> getMultibuy() {
        return multibuy;
    }

    public void setMultibuy(List<Object> multibuy) {
        this.multibuy = multibuy;
    }

    /**
     * May be null; isOverSeaProduct(Location) accepts that and returns false.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Static and independent of instance state, so callers pass getLocation() or any other
     * Location themselves. For a Location whose getId() is 3, the call delegates and yields true.
     */
    public static boolean isOverSeaProduct(Location location) {
        // A missing location is treated like id 1 and yields false instead of throwing.
        if (location == null) {
            return false;
        }
        return isOverSeaProduct(location.getId());
    }

    /**
     * Only id 1 yields false: 1 gives false, while 0, 2 or any negative id gives true.
     */
    public static boolean isOverSeaProduct(int locationId) {
        return locationId != 1;
    }
}
