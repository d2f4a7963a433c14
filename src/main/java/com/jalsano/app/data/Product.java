/*
 * Declares the fields of a single product record: prices and counts as int, most descriptive and
 * picture values as String, and nested lists of videos, categories and images. The class has no
 * constructor and no methods, so nothing in it reads or writes these private fields.
 */
package com.jalsano.app.data;

import java.util.ArrayList;

public class Product {

    private String recommend;
    private String name;
    private int id;
    /**
     * The prices here are int, whereas minimum_price below is a String, so comparing them needs a
     * conversion first.
     */
    private int shop_price;
    private String prefix;
    private int price;
    private String zoom;
    private String model_pic;
    private String target;
    private int unsold_count;
    private String percent_text;
    private String created_at;
    private String updated_at;
    private int video_id;
    private String match_pic;
    private String spec_pic;
    private String fitting_pic;
    private String major_pic;
    private String color;
    private int sell_current;
    private String origins;
    private String background;
    private int discount;
    private String description;
    private ProductMall mall;
    private int point;
    private String texture;
    private String special_product_mention;
    private String download_pic;
    private String minimum_price;
    private String pliability;
    private String thickness;
    private ArrayList<ProductVideos> videos;
    private String measures_unsold_count;
    private String measure_style;
    private String extra_description;
    private String extra_pic;
    private int original_price;
    /**
     * Both limits are Strings, not numbers.
     */
    private String u_upper_limit;
    private String detail_pic;
    /**
     * Typed Object, as is operation_images2, so a reader has to cast whatever shape is stored
     * here.
     */
    private Object operation_images;
    private ArrayList<ProductCategory2> category2;
    private ArrayList<ProductCategory1> category1;
    private String measure_description;
    private Object operation_images2;
    private ArrayList<ProductImages> images;
    private String color_pic;
    private boolean foreign_payment;
    private int image_id;
    private String color_name;
    private String u_lower_limit;
    private String elasticity;
    private String measure_table;
    private String special_product_mention_pic;
    private String description2;
    private String measure_suggestion;
    private String label;
}
