package com.jalsano.app.mvpmodels;

/**
 * A tab of the filter screen: name is its label, value the filter key it stands for;
 * ischanged marks a tab with a selection.
 */
public class ScreenTabData implements Cloneable {

    private String name;
    private String value;
    private boolean ischanged;

    public ScreenTabData(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean ischanged() {
        return ischanged;
    }

    public void setIschanged(boolean ischanged) {
        this.ischanged = ischanged;
    }

    @Override
    public ScreenTabData clone() throws CloneNotSupportedException {
        // super.clone() copies fields shallowly; the fields are two Strings and a boolean, so the
        // copy is independent, ischanged included.
        return (ScreenTabData) super.clone();
    }
}
