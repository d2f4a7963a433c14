/*
 * Groups three lists, for slides, flash sale entries and themes, with one getter and setter per
 * list. Each getter returns the stored list itself, and a list that was never set stays null.
 */
package com.jalsano.app.data;

import com.jalsano.app.mvpmodels.HomeSlide;

import java.util.ArrayList;

public class HomeCommon {
    
    private ArrayList<HomeSlide> slide;
    private ArrayList<HomeFlasfSale> flash_sale;
    private ArrayList<HomeThemes> themes;
    
    public ArrayList<HomeSlide> getSlide() {
        return slide;
    }
    
    public void setSlide(ArrayList<HomeSlide> slide) {
        this.slide = slide;
    }
    
    public ArrayList<HomeFlasfSale> getFlash_sale() {
        return flash_sale;
    }
    
    public void setFlash_sale(ArrayList<HomeFlasfSale> flash_sale) {
        this.flash_sale = flash_sale;
    }
    
    public ArrayList<HomeThemes> getThemes() {
        return themes;
    }
    
    public void setThemes(ArrayList<HomeThemes> themes) {
        this.themes = themes;
    }
}
