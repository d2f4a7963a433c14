package com.jalsano.app.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for the "brand" cache table, also filled by Gson from brands.json?response=summary.
 */
@DatabaseTable(tableName = "brand")
public class BrandSummary {

    /**
     * id = true makes id the primary key: one row per brand id.
     */
    @DatabaseField(id = true)
    private long id;
    /**
     * This is the column default, used when a row is written without a name.
     */
    @DatabaseField(defaultValue = "")
    private String name;
    @DatabaseField(defaultValue = "")
    private String chinese;
    @DatabaseField(defaultValue = "")
    private String initial;

    /**
     * ORMLite builds instances through this constructor when reading rows.
     */
    public BrandSummary() {
    }
}
