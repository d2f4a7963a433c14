package com.jalsano.app.data;

/**
 * Brand entry of the brand index; tag is set by the app (initial letter, or 热门 for hot brands).
 * Sorting keeps 热门 first, then orders by tag; equal tags keep their order.
 */
public class BrandSummary implements Comparable<BrandSummary> {

    private static final String TAG_HOT = "热门";

    private int id;
    private String name;
    private String chinese;
    private String initial;
    private String tag;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChinese() {
        return chinese;
    }

    public String getInitial() {
        return initial;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int compareTo(BrandSummary another) {
        // setTag must have run on every entry before sorting, because a null tag throws
        // NullPointerException here.
        if (tag.equals(another.getTag())) {
            return 0;
        }
        // Without this case, 热门 would sort after every Latin letter, since its characters have
        // higher code points.
        if (TAG_HOT.equals(tag)) {
            return -1;
        }
        if (TAG_HOT.equals(another.getTag())) {
            return 1;
        }
        // This is plain UTF-16 order: "B" against "D" gives -2, and upper case comes before lower
        // case.
        return tag.compareTo(another.getTag());
    }
}
