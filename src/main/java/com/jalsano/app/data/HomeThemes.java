/*
 * Holds one home theme: title, name, image path, link, start and end times as text, and a list of
 * description paragraphs. It has only getters, so the values are fixed by however the object is
 * built.
 */
package com.jalsano.app.data;

import java.util.ArrayList;

/**
 * A home theme; url is a deep link, pic a partial image path.
 */
public class HomeThemes {

    private String title;
    private String name;
    private String pic;
    private String url;
    private String start_at;
    private String end_at;
    /**
     * Each entry holds one content string.
     */
    private ArrayList<HomeThemesDescription> description;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public String getStart_at() {
        return start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public ArrayList<HomeThemesDescription> getDescription() {
        return description;
    }
}
