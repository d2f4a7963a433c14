/*
 * Facet counts for product filtering, one list per filter key. Categories have three levels that
 * share one type, text facets share Options, prices carry a two-int range, and attribute groups
 * nest Options under a name. Each getter returns its field's own list, not a copy. Callers must
 * test each list for null before use, and any change to a returned list changes this object.
 */
package com.jalsano.app.mvpmodels;

import java.util.ArrayList;

/**
 * Counts of the filtered products per filter value. A key the server leaves out stays null,
 * which hides its tab.
 */
public class ProductsFacet {

    private ArrayList<Brand_id> brand_id;
    private ArrayList<Location_id> location_id;
    private ArrayList<Category> category1_id;
    private ArrayList<Category> category2_id;
    private ArrayList<Category> category3_id;
    private ArrayList<Options> target;
    private ArrayList<Options> color;
    private ArrayList<Options> measure;
    private ArrayList<Price> price;
    private ArrayList<Values> values;

    public ArrayList<Brand_id> getBrand_id() {
        return brand_id;
    }

    public ArrayList<Location_id> getLocation_id() {
        return location_id;
    }

    public ArrayList<Category> getCategory1_id() {
        return category1_id;
    }

    public ArrayList<Category> getCategory2_id() {
        return category2_id;
    }

    public ArrayList<Category> getCategory3_id() {
        return category3_id;
    }

    public ArrayList<Options> getTarget() {
        return target;
    }

    public ArrayList<Options> getColor() {
        return color;
    }

    public ArrayList<Options> getMeasure() {
        return measure;
    }

    public ArrayList<Price> getPrice() {
        return price;
    }

    public ArrayList<Values> getValues() {
        return values;
    }

    /**
     * Brand facet entry: value is an int key, count its matching products.
     */
    public static class Brand_id {
        private int value;
        private int count;

        public int getValue() {
            return value;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Only its presence is checked.
     */
    public static class Location_id {
    }

    /**
     * Shared by all three category levels; value is an int here, unlike the text values of
     * Options.
     */
    public static class Category {
        private int value;
        private int count;

        public int getValue() {
            return value;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * A text option; options sort by value.
     */
    public static class Options implements Comparable<Options> {
        private String value;
        private int count;

        public String getValue() {
            return value;
        }

        public int getCount() {
            return count;
        }

        @Override
        public int compareTo(Options another) {
            // Plain String.compareTo, so the order is case-sensitive by UTF-16 code units, and a
            // null value throws NullPointerException. For example, "L" sorts before "M" and "S",
            // but "XL" sorts after "S".
            return value.compareTo(another.getValue());
        }
    }

    /**
     * A price range: value is {from, to}.
     */
    public static class Price {
        /**
         * value[0] is the lower bound and value[1] the upper; the array length is not checked
         * here.
         */
        private int[] value;
        private int count;

        public int[] getValue() {
            return value;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * An attribute group, e.g. 风格, with its options.
     */
    public static class Values {
        private String name;
        /**
         * Options of this group have the same value and count shape as the top-level text facets,
         * so they sort the same way.
         */
        private ArrayList<Options> options;

        public String getName() {
            return name;
        }

        public ArrayList<Options> getOptions() {
            return options;
        }
    }
}
