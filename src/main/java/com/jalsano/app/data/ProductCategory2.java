/*
 * Stores a size category's measurement data: an error and an offset for each of arm, bust, hip,
 * leg, shoulder and waistline, plus id, name, description and several picture and measure strings.
 * Every field has a plain getter and setter that read or overwrite it, with no validation or
 * conversion. The arm, bust and shoulder pairs are int, while the hip, leg and waistline pairs are
 * String, so code that combines them must convert one side first.
 */
package com.jalsano.app.data;

public class ProductCategory2 {

    /**
     * An int pair defaults to 0 when never set, so an unset value cannot be told apart from a real
     * zero.
     */
    private int arm_error;
    private int arm_offset;
    private int bust_error;
    private int bust_offset;
    private String contrast_pic;
    private String description;
    /**
     * Unlike the arm and bust pairs this is a String pair. It defaults to null when never set, and
     * arithmetic on it needs parsing, which fails on null or non-numeric text.
     */
    private String hip_error;
    private String hip_offset;
    private int id;
    private String leg_error;
    private String leg_offset;
    private String measure_pic;
    /**
     * measure_properties, measures and ranges are kept as raw text; this class does not split or
     * parse them.
     */
    private String measure_properties;
    private String measures;
    private String name;
    private String pic;
    private String ranges;
    /**
     * An int pair like arm and bust, defaulting to 0.
     */
    private int shoulder_error;
    private int shoulder_offset;
    /**
     * A String pair like hip and leg, defaulting to null.
     */
    private String waistline_error;
    private String waistline_offset;

    public int getArm_error() {
        return arm_error;
    }

    /**
     * Accepts any int, negatives included, as does every int setter in this class.
     */
    public void setArm_error(int arm_error) {
        this.arm_error = arm_error;
    }

    public int getArm_offset() {
        return arm_offset;
    }

    public void setArm_offset(int arm_offset) {
        this.arm_offset = arm_offset;
    }

    public int getBust_error() {
        return bust_error;
    }

    public void setBust_error(int bust_error) {
        this.bust_error = bust_error;
    }

    public int getBust_offset() {
        return bust_offset;
    }

    public void setBust_offset(int bust_offset) {
        this.bust_offset = bust_offset;
    }

    public String getContrast_pic() {
        return contrast_pic;
    }

    public void setContrast_pic(String contrast_pic) {
        this.contrast_pic = contrast_pic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHip_error() {
        return hip_error;
    }

    /**
     * Stores the text as given, so an empty or non-numeric string is accepted.
     */
    public void setHip_error(String hip_error) {
        this.hip_error = hip_error;
    }

    public String getHip_offset() {
        return hip_offset;
    }

    public void setHip_offset(String hip_offset) {
        this.hip_offset = hip_offset;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLeg_error() {
        return leg_error;
    }

    public void setLeg_error(String leg_error) {
        this.leg_error = leg_error;
    }

    public String getLeg_offset() {
        return leg_offset;
    }

    public void setLeg_offset(String leg_offset) {
        this.leg_offset = leg_offset;
    }

    public String getMeasure_pic() {
        return measure_pic;
    }

    public void setMeasure_pic(String measure_pic) {
        this.measure_pic = measure_pic;
    }

    public String getMeasure_properties() {
        return measure_properties;
    }

    public void setMeasure_properties(String measure_properties) {
        this.measure_properties = measure_properties;
    }

    public String getMeasures() {
        return measures;
    }

    public void setMeasures(String measures) {
        this.measures = measures;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getRanges() {
        return ranges;
    }

    public void setRanges(String ranges) {
        this.ranges = ranges;
    }

    public int getShoulder_error() {
        return shoulder_error;
    }

    public void setShoulder_error(int shoulder_error) {
        this.shoulder_error = shoulder_error;
    }

    public int getShoulder_offset() {
        return shoulder_offset;
    }

    public void setShoulder_offset(int shoulder_offset) {
        this.shoulder_offset = shoulder_offset;
    }

    public String getWaistline_error() {
        return waistline_error;
    }

    public void setWaistline_error(String waistline_error) {
        this.waistline_error = waistline_error;
    }

    public String getWaistline_offset() {
        return waistline_offset;
    }

    public void setWaistline_offset(String waistline_offset) {
        this.waistline_offset = waistline_offset;
    }
}
