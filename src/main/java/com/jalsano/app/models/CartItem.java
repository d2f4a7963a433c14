/*
 * Holds one cart entry: the linked product summary, the cart and product ids, the chosen measure,
 * discount choices and state flags. setProduct is the point where product data flows in: it copies
 * the product id and color and works out soldOut and canUseDiscount. soldOut depends on the
 * measure, so setMeasure has to run before setProduct for a measure-specific stock check. Gson can
 * also fill the fields directly from JSON, as CartModel does; that path skips the setters' checks.
 */
package com.jalsano.app.models;

import android.text.TextUtils;
import android.util.Log;

import com.jalsano.app.mvpmodels.DiscountItem;
import com.jalsano.app.mvpmodels.ProductSummary;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CartItem implements Serializable {

    /**
     * Log tag for the product_id argument check in setProduct_id.
     */
    private static String TAG = "Cart Model";
    private ProductSummary product;
    /**
     * Both ids start at 0, and setProduct_id only replaces product_id with a positive value, so 0
     * means no product was ever linked.
     */
    private int id = 0;
    private int product_id = 0;
    /**
     * Starts true; the other boolean flags start false until set.
     */
    private boolean showId = true;
    private boolean selected;
    private ArrayList<DiscountItem> discountItems;
    private DiscountItem selectedDiscount;
    private boolean hasInventory;
    private String color;
    private boolean special;
    private boolean soldOut;
    private boolean canUseDiscount;
    private String measure;
    private float percent;

    private int isTest;
    public int getIsTest() {
        return isTest;
    }

    public void setIsTest(int isTest) {
        this.isTest = isTest;
    }



    /**
     * A non-positive argument leaves product_id at 0 and only logs an error.
     */
    public CartItem(int product_id) {
        setProduct_id(product_id);
    }

    /**
     * At this point measure is still null, so setProduct derives soldOut from the overall unsold
     * count.
     */
    public CartItem(ProductSummary product) {
        this(product.getId());
        setProduct(product);
    }

    public CartItem() {

    }

    public ArrayList<DiscountItem> getDiscountItems() {
        return discountItems;
    }

    public void setDiscountItems(ArrayList<DiscountItem> discountItems) {
        this.discountItems = discountItems;
    }

    public DiscountItem getSelectedDiscount() {
        return selectedDiscount;
    }

    public void setSelectedDiscount(DiscountItem selectedDiscount) {
        this.selectedDiscount = selectedDiscount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHasInventory() {
        return hasInventory;
    }

    public void setHasInventory(boolean hasInventory) {
        this.hasInventory = hasInventory;
    }

    public boolean isShowId() {
        return showId;
    }

    public void setShowId(boolean showId) {
        this.showId = showId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public boolean isSoldOut() {
        return soldOut;
    }

    public void setSoldOut(boolean soldOut) {
        this.soldOut = soldOut;
    }

    public ProductSummary getProduct() {
        return product;
    }

    /**
     * A null product is ignored, and all derived fields keep their previous values.
     */
    public void setProduct(ProductSummary product) {
        if (product != null) {
            this.product = product;
            setProduct_id(product.getId());

            // Without a measure, the item is sold out exactly when the product's unsold count is
            // 0.
            if(TextUtils.isEmpty(getMeasure())) {
                setSoldOut(product.getUnsold_count() == 0);
            } else {
                JSONObject measuresUnSoldJson = null;
                try {
                    // The measures count is a JSON object keyed by measure. Given {"M":2}, measure
                    // "M" is not sold out, while "L" (missing) or a count of 0 is sold out. If the
                    // text does not parse, soldOut keeps its old value.
                    measuresUnSoldJson = new JSONObject(product.getMeasures_unsold_count());
                    setSoldOut(!measuresUnSoldJson.has(getMeasure()) || (measuresUnSoldJson.getInt(getMeasure()) <= 0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The color is set before the price check below, so it is already updated even if
            // parseInt throws.
            setColor(product.getColor_name());

            if(product.getMinimum_price() != null) {
                // A minimum price that is not an integer throws NumberFormatException out of
                // setProduct, and canUseDiscount stays unchanged.
                int minPrice = Integer.parseInt(product.getMinimum_price());
                // Example: a minimum price of 100 with a discount of 80 blocks the discount (100
                // >= 80), while a discount of 120 allows it. An equal value also blocks it.
                if((minPrice >= product.getDiscount())) {
                    setCanUseDiscount(false);
                } else {
                    setCanUseDiscount(true);
                }
            } else {
                setCanUseDiscount(true);
            }
        }
    }

    public boolean isCanUseDiscount() {
        return canUseDiscount;
    }

    public void setCanUseDiscount(boolean canUseDiscount) {
        this.canUseDiscount = canUseDiscount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProduct_id() {

        return product_id;
    }

    public void setProduct_id(int product_id) {

        // A zero or negative id keeps the previous value, so a valid id is never overwritten by a
        // bad one.
        if (product_id > 0) {
            this.product_id = product_id;
        } else {
            Log.e(TAG, "arugment product_id error");
        }
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

}
