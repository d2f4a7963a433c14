package com.jalsano.app.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for the "category" cache table.
 */
@DatabaseTable(tableName = "category")
public class CategorySummary {

    /**
     * id is the primary key, so there is one row per category id.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField(defaultValue = "")
    private String name;
    @DatabaseField
    private long parent_id;

    /**
     * ORMLite builds instances through this constructor when reading rows.
     */
    public CategorySummary() {
    }
}
