package com.jalsano.app.mvpmodels;

/**
 * Brand summary from brands.json?response=summary; initial is its index letter, and brands sort
 * by it (a brand without one first).
 */
public class BrandPageComplete implements Comparable<BrandPageComplete> {

    private int id;
    private String name;
    private String initial;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInitial() {
        return initial;
    }

    @Override
    public int compareTo(BrandPageComplete another) {
        // A null initial counts as the empty string, which sorts before any other, so brands
        // without one come first.
        String mine = initial == null ? "" : initial;
        String other = another.getInitial() == null ? "" : another.getInitial();
        return mine.compareTo(other);
    }
}
