package com.jalsano.app.models;

/**
 * An item of a simple list: its id and the time it was last updated. Subclasses that are
 * ORMLite entities override the accessors with their own annotated fields.
 */
public class Simple {

    private long id;
    /**
     * updated_at is kept exactly as text.
     */
    private String updated_at;

    /**
     * The empty constructor lets reflection-based builders create instances.
     */
    public Simple() {
    }

    public Simple(long itemId, String updatedAt) {
        this.id = itemId;
        this.updated_at = updatedAt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
