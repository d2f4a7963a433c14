package com.jalsano.app.mvpmodels;

/**
 * A category. male and female are "1" when the category shows on that tab; the image ids are
 * drawables the app assigns for the category grid.
 */
public class CategoryIndexSummary {

    private int id;
    private String name;
    private int parent_id;
    /**
     * male and female are text, not booleans; compare them with "1", since an absent key leaves
     * them null.
     */
    private String male;
    private String female;
    /**
     * imageId and imageWomanId are set by the client, not from the answer, and stay 0 until set.
     */
    private int imageId;
    private int imageWomanId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getMale() {
        return male;
    }

    public String getFemale() {
        return female;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getImageWomanId() {
        return imageWomanId;
    }

    public void setImageWomanId(int imageWomanId) {
        this.imageWomanId = imageWomanId;
    }
}
