/*
 * Holds several list sections, two string fields and a category list, each with a plain getter and
 * setter. No field is initialised, so each getter returns null until its setter has run.
 */
package com.jalsano.app.mvpmodels;

import java.util.List;
import java.util.Map;

public class Home {

    /**
     * Entrance and ipadp entries are plain string maps, so which keys they carry is not checked
     * here.
     */
    private List<Map<String, String>> entrance;
    private List<HomeHotkeyword> hotkeyword;
    private List<HomeHotbrand> hotbrand;
    private List<HomeTopic> topic;
    private List<HomeSlide> slide;
    private List<Map<String, String>> ipadp;
    /**
     * products and new_brands hold one string each, unlike the list-typed sections around them.
     */
    private String products;
    private String new_brands;
    /**
     * Field names such as new_brands keep underscores, and their accessors repeat them as
     * getNew_brands and setNew_brands.
     */
    private List<HomeCategories> categories;

    public List<Map<String, String>> getEntrance() {
        return entrance;
    }

    public void setEntrance(List<Map<String, String>> entrance) {
        this.entrance = entrance;
    }

    public List<HomeHotkeyword> getHotkeyword() {
        return hotkeyword;
    }

    public void setHotkeyword(List<HomeHotkeyword> hotkeyword) {
        this.hotkeyword = hotkeyword;
    }

    public List<HomeHotbrand> getHotbrand() {
        return hotbrand;
    }

    public void setHotbrand(List<HomeHotbrand> hotbrand) {
        this.hotbrand = hotbrand;
    }

    public List<HomeTopic> getTopic() {
        return topic;
    }

    public void setTopic(List<HomeTopic> topic) {
        this.topic = topic;
    }

    public List<HomeSlide> getSlide() {
        return slide;
    }

    public void setSlide(List<HomeSlide> slide) {
        this.slide = slide;
    }

    public List<Map<String, String>> getIpadp() {
        return ipadp;
    }

    public void setIpadp(List<Map<String, String>> ipadp) {
        this.ipadp = ipadp;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getNew_brands() {
        return new_brands;
    }

    public void setNew_brands(String new_brands) {
        this.new_brands = new_brands;
    }

    public List<HomeCategories> getCategories() {
        return categories;
    }

    public void setCategories(List<HomeCategories> categories) {
        this.categories = categories;
    }

}
