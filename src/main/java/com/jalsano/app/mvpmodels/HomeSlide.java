package com.jalsano.app.mvpmodels;

/**
 * A home banner: pic is an absolute image URL, url a deep link.
 */
public class HomeSlide {

    private String pic;
    /**
     * url is a deep link, and pic is absolute, so it needs no base.
     */
    private String url;

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
