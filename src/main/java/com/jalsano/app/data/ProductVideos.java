/*
 * Describes one video, with an id, a description, an audio flag and four format strings, each read
 * or replaced through a plain getter and setter.
 */
package com.jalsano.app.data;

public class ProductVideos {

    private String description;
    /**
     * flv, hd, mp4 and swf are independent, so any of them may be null while the others are set;
     * this class does not choose between them.
     */
    private String flv;
    /**
     * Read through isHas_audio, and false until set.
     */
    private boolean has_audio;
    private String hd;
    private int id;
    private String mp4;
    private String swf;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFlv() {
        return flv;
    }

    public void setFlv(String flv) {
        this.flv = flv;
    }

    public boolean isHas_audio() {
        return has_audio;
    }

    public void setHas_audio(boolean has_audio) {
        this.has_audio = has_audio;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMp4() {
        return mp4;
    }

    public void setMp4(String mp4) {
        this.mp4 = mp4;
    }

    public String getSwf() {
        return swf;
    }

    public void setSwf(String swf) {
        this.swf = swf;
    }
}
