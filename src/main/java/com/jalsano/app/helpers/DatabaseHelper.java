/*
 * Manages the app's local ORMLite cache on SQLite, with product, brand and category tables. init
 * must run with a Context before getInstance, which otherwise logs an error and returns null. The
 * tables are created on first open, and any version change drops all three and recreates them
 * empty, so cached rows do not survive an upgrade. DAOs are fetched lazily and kept in fields for
 * reuse.
 */
package com.jalsano.app.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalsano.app.models.BrandSummary;
import com.jalsano.app.models.CategorySummary;
import com.jalsano.app.models.ProductComplete;

import java.sql.SQLException;

/**
 * Database helper which creates and upgrades the database and provides the DAOs for the app.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    public static final String DATABASE_NAME = "ihaveuCacheDatabase.db";
    // any time you make changes to your database objects, you may have to increase the database version
    public static final int DATABASE_VERSION = 15;
    public static final String TAG = "DatabaseHelper";

    private Dao<ProductComplete, Integer> productDao = null;
    private RuntimeExceptionDao<ProductComplete, Integer> productRuntimeDao = null;
    private Dao<BrandSummary, Integer> brandDao = null;
    private RuntimeExceptionDao<BrandSummary, Integer> brandRuntimeDao = null;
    private Dao<CategorySummary, Integer> categoryDao = null;
    private RuntimeExceptionDao<CategorySummary, Integer> categoryRuntimeDao = null;
    /**
     * Single shared instance, replaced on each init call.
     */
    private static DatabaseHelper databaseHelper = null;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each call builds a new helper and replaces any previous one.
     */
    public static void init(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Returns null before init has run, so callers must either check the result or call init
     * first.
     */
    public static DatabaseHelper getInstance() {
        if (databaseHelper == null) {
            Log.e(TAG, "DatabaseHelper need init first");
            return null;
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(TAG, "onCreate");
            TableUtils.createTable(connectionSource, ProductComplete.class);
            TableUtils.createTable(connectionSource, BrandSummary.class);
            TableUtils.createTable(connectionSource, CategorySummary.class);

        } catch (SQLException e) {
            Log.e(TAG, "Can't create database ", e);
            // Wrapping the error in a RuntimeException lets it leave this override, which cannot
            // throw the checked SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // The true flag ignores errors for a missing table, so the upgrade still proceeds when
            // one of the tables does not exist.
            TableUtils.dropTable(connectionSource, ProductComplete.class, true);
            TableUtils.dropTable(connectionSource, BrandSummary.class, true);
            TableUtils.dropTable(connectionSource, CategorySummary.class, true);
            // Recreates the tables with the current schema; rows in the dropped tables are gone.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Checked-exception DAO, created on the first call and cached so later calls return the same
     * object.
     */
    public Dao<ProductComplete, Integer> getProductDao() throws SQLException {
        if (productDao == null) {
            productDao = getDao(ProductComplete.class);
        }
        return productDao;
    }

    /**
     * Same table through a DAO that rethrows SQL errors as runtime exceptions, so callers need no
     * try/catch. It is cached separately from getProductDao.
     */
    public RuntimeExceptionDao<ProductComplete, Integer> getProductDataDao() {
        if (productRuntimeDao == null) {
            productRuntimeDao = getRuntimeExceptionDao(ProductComplete.class);
        }
        return productRuntimeDao;
    }

    public Dao<BrandSummary, Integer> getBrandDao() throws SQLException {
        if (brandDao == null) {
            brandDao = getDao(BrandSummary.class);
        }
        return brandDao;
    }

    public RuntimeExceptionDao<BrandSummary, Integer> getBrandDataDao() {
        if (brandRuntimeDao == null) {
            brandRuntimeDao = getRuntimeExceptionDao(BrandSummary.class);
        }
        return brandRuntimeDao;
    }

    public Dao<CategorySummary, Integer> getCategoryDao() throws SQLException {
        if (categoryDao == null) {
            categoryDao = getDao(CategorySummary.class);
        }
        return categoryDao;
    }

    public RuntimeExceptionDao<CategorySummary, Integer> getCategoryDataDao() {
        if (categoryRuntimeDao == null) {
            categoryRuntimeDao = getRuntimeExceptionDao(CategorySummary.class);
        }
        return categoryRuntimeDao;
    }

    /**
     * Clears the cached product DAOs after closing, so getProductDao and getProductDataDao fetch
     * new ones next time.
     */
    @Override
    public void close() {
        super.close();
        productDao = null;
        productRuntimeDao = null;
    }
}
