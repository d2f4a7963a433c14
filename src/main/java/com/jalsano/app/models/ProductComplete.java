/*
 * Maps one row of the ORMLite table "product" onto a Java object, with a getter and setter per
 * column and no logic of its own. Numeric keys such as brand_id, mall_id and image_id sit beside
 * String columns such as brand, mall and images. The class never fills one from the other and
 * never parses the String columns, so callers must keep them consistent. It extends Simple and
 * overrides Simple's id and updated_at accessors, so those values come from columns declared here.
 * The two constructors differ only in what they pass to Simple's constructor.
 */
package com.jalsano.app.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "product")
public class ProductComplete extends Simple {

    /**
     * Primary key of the table. Because id = true and no generated id is requested, the value
     * saved is whatever the object holds at that moment, which is 0 if setId was never called.
     */
    @DatabaseField(id = true)
    private long id;
    /**
     * Numeric references are primitives, so they read 0, never null, on an object that never
     * received a value.
     */
    @DatabaseField
    private long brand_id;
    @DatabaseField
    private long category1_id;
    @DatabaseField
    private long category2_id;
    @DatabaseField
    private long mall_id;
    /**
     * A new Java object still holds null here until a setter runs. The declared empty-string
     * default belongs to the column definition, not to the Java field.
     */
    @DatabaseField(defaultValue = "")
    private String measures_unsold_count;
    /**
     * Related product ids are kept as plain strings. Nothing in this class splits or parses them,
     * so their format is decided by whoever writes them.
     */
    @DatabaseField(defaultValue = "")
    private String match_product_ids;
    @DatabaseField(defaultValue = "")
    private String relate_product_ids;
    @DatabaseField
    private long video_id;
    /**
     * price is an int, while minimum_price and original_price are Strings. Nothing here converts
     * between them, so comparing them means the caller must parse the Strings first.
     */
    @DatabaseField
    private int price;
    @DatabaseField(defaultValue = "")
    private String minimum_price;
    @DatabaseField(defaultValue = "")
    private String name;
    @DatabaseField(defaultValue = "")
    private String label;
    @DatabaseField
    private long image_id;
    @DatabaseField(defaultValue = "")
    private String fitting_pic;
    /**
     * discount is numeric while percent_text is free text. The two are stored independently and
     * neither setter touches the other.
     */
    @DatabaseField
    private int discount;

    /**
     * Passes both values to Simple's constructor. getId and getUpdated_at in this class read the
     * local id and updated_at fields, and this constructor does not assign those fields itself.
     */
    public ProductComplete(long itemId, String updatedAt) {
        super(itemId, updatedAt);
    }

    public ProductComplete() {
        // all persisted classes must define a no-arg constructor with at least package visibility
        super();
    }

    /**
     * Overrides Simple's accessor so the key comes from the ORMLite id column declared in this
     * class.
     */
    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Accessor names keep the underscores of the column names, so for example brand_id becomes
     * getBrand_id and setBrand_id.
     */
    public long getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(long brand_id) {
        this.brand_id = brand_id;
    }

    public long getCategory1_id() {
        return category1_id;
    }

    public void setCategory1_id(long category1_id) {
        this.category1_id = category1_id;
    }

    public long getCategory2_id() {
        return category2_id;
    }

    public void setCategory2_id(long category2_id) {
        this.category2_id = category2_id;
    }

    public long getMall_id() {
        return mall_id;
    }

    public void setMall_id(long mall_id) {
        this.mall_id = mall_id;
    }


    /**
     * The unsold count is stored twice: measures_unsold_count is a String here and unsold_count is
     * an int further down. Each setter changes only its own field.
     */
    public String getMeasures_unsold_count() {
        return measures_unsold_count;
    }

    public void setMeasures_unsold_count(String measures_unsold_count) {
        this.measures_unsold_count = measures_unsold_count;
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

    public long getVideo_id() {
        return video_id;
    }

    public void setVideo_id(long video_id) {
        this.video_id = video_id;
    }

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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getImage_id() {
        return image_id;
    }

    public void setImage_id(long image_id) {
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

    /**
     * created_at has a plain accessor pair, unlike updated_at, whose accessors override Simple's.
     */
    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Declaring these column fields after several methods does not change how Java or the
     * annotations treat them. Each field is mapped through its own annotation.
     */
    @DatabaseField(defaultValue = "")
    private String created_at;
    @DatabaseField(defaultValue = "")
    private String prefix;
    @DatabaseField(defaultValue = "")
    private String measure_table;
    @DatabaseField(defaultValue = "")
    private String updated_at;
    @DatabaseField(defaultValue = "")
    private String color_pic;
    /**
     * point and unsold_count are the only int columns in this second group. Without a declared
     * default, they read 0 on an object that never had them set.
     */
    @DatabaseField
    private int point;
    @DatabaseField(defaultValue = "")
    private String color;
    @DatabaseField(defaultValue = "")
    private String major_pic;
    @DatabaseField(defaultValue = "")
    private String measure_style;
    @DatabaseField(defaultValue = "")
    private String measure_description;
    @DatabaseField(defaultValue = "")
    private String match_pic;
    @DatabaseField(defaultValue = "")
    private String color_name;
    @DatabaseField(defaultValue = "")
    private String target;
    @DatabaseField(defaultValue = "")
    private String spec_pic;
    @DatabaseField(defaultValue = "")
    private String recommend;
    @DatabaseField(defaultValue = "")
    private String description;
    @DatabaseField(defaultValue = "")
    private String sell_current;
    @DatabaseField
    private int unsold_count;
    @DatabaseField(defaultValue = "")
    private String percent_text;
    @DatabaseField(defaultValue = "")
    private String original_price;
    @DatabaseField(defaultValue = "")
    private String zoom;
    @DatabaseField(defaultValue = "")
    private String multibuy_id;
    /**
     * brand, category1, category2 and mall are String counterparts of the numeric brand_id,
     * category1_id, category2_id and mall_id columns above. Both forms are stored, and neither
     * setter updates the other.
     */
    @DatabaseField(defaultValue = "")
    private String brand;
    @DatabaseField(defaultValue = "")
    private String brand_name;
    @DatabaseField(defaultValue = "")
    private String category1;
    @DatabaseField(defaultValue = "")
    private String category2;
    @DatabaseField(defaultValue = "")
    private String mall;
    /**
     * match_products, relate_products, videos, values, images and multibuy store their content as
     * strings. They sit alongside the id lists and ids stored earlier (match_product_ids,
     * relate_product_ids, video_id, image_id, multibuy_id), and this class does no conversion
     * between the two.
     */
    @DatabaseField(defaultValue = "")
    private String match_products;
    @DatabaseField(defaultValue = "")
    private String relate_products;
    @DatabaseField(defaultValue = "")
    private String videos;
    @DatabaseField(defaultValue = "")
    private String values;
    @DatabaseField(defaultValue = "")
    private String images;
    @DatabaseField(defaultValue = "")
    private String multibuy;

    /**
     * Overrides Simple so that the value read and written is this class's own updated_at column.
     */
    @Override
    public String getUpdated_at() {
        return updated_at;
    }

    @Override
    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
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

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getCategory1() {
        return category1;
    }

    public void setCategory1(String category1) {
        this.category1 = category1;
    }

    public String getCategory2() {
        return category2;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    public String getMall() {
        return mall;
    }

    public void setMall(String mall) {
        this.mall = mall;
    }

    public String getMatch_products() {
        return match_products;
    }

    public void setMatch_products(String match_products) {
        this.match_products = match_products;
    }

    public String getRelate_products() {
        return relate_products;
    }

    public void setRelate_products(String relate_products) {
        this.relate_products = relate_products;
    }

    public String getVideos() {
        return videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    /**
     * Like every setter in this class, it stores the value exactly as given, with no null check,
     * trimming or validation.
     */
    public String getMultibuy() {
        return multibuy;
    }

    public void setMultibuy(String multibuy) {
        this.multibuy = multibuy;
    }
}
