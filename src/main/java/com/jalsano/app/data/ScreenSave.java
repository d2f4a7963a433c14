/*
 * Keeps one process-wide snapshot of filter screen state and builds a query string from it.
 * getInstance lazily creates the single instance. save copies the caller's lists, maps and
 * selection array into it, the getters hand them back, and clear nulls them so that isEmpty
 * reports true. getUrl expands comma-separated values from the deep link built by FilterManager
 * into repeated key=value pairs, then appends every urlMap value and a fixed unsold_count
 * condition.
 */
package com.jalsano.app.data;

import android.os.Bundle;

import com.jalsano.app.helpers.FilterManager;
import com.jalsano.app.mvpmodels.ScreenData;
import com.jalsano.app.mvpmodels.ScreenTabData;
import com.jalsano.app.presenter.ScreenPresenter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 筛选缓存类，保存筛选结果
 */
public class ScreenSave {
    /**
     * Created on the first getInstance call and never reset to null; clear empties the fields but
     * keeps this instance.
     */
    private static ScreenSave screenSave;
    private ArrayList<ScreenData> screenData;
    private HashMap<String, ArrayList<ScreenData>> screenLastData;
    private ArrayList<ScreenTabData> screenTabData;
    private ArrayList<ScreenTabData> selectionTabListData;
    private HashMap<String, ArrayList<String>> selectionMap;
    private HashMap<String, String> urlMap;
    private ScreenTabData selectTabData;
    private int[] selection;
    private ScreenPresenter screenPresenter;
    
    private ScreenSave() {
    
    }
    
    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static ScreenSave getInstance() {
        if (screenSave == null) {
            screenSave = new ScreenSave();
        }
        return screenSave;
    }
    
    /**
     * save screen State
     */
    public void save(ArrayList<ScreenData> mScreenData, ArrayList<ScreenTabData> mScreenTabData,
                     int[] mSelection, HashMap<String, ArrayList<String>> mSelectionMap,
                     HashMap<String, ArrayList<ScreenData>> mScreenLastData,
                     ArrayList<ScreenTabData> mSelectionTabListData, HashMap<String, String> mUrlMap, ScreenTabData mSelectTabData
            , ScreenPresenter mScreenPresenter) {
        // The array and collections are cloned so that later changes to the caller's containers do
        // not alter the snapshot. ArrayList and HashMap clones are shallow, though, so the
        // elements and the inner lists of selectionMap and screenLastData are still shared. A null
        // argument throws NullPointerException at its clone.
        this.selection = mSelection.clone();
        this.screenData = (ArrayList<ScreenData>) mScreenData.clone();
        this.screenTabData = (ArrayList<ScreenTabData>) mScreenTabData.clone();
        this.selectionMap = (HashMap<String, ArrayList<String>>) mSelectionMap.clone();
        this.screenLastData = (HashMap<String, ArrayList<ScreenData>>) mScreenLastData.clone();
        this.selectionTabListData = (ArrayList<ScreenTabData>) mSelectionTabListData.clone();
        this.urlMap = (HashMap<String, String>) mUrlMap.clone();
        // If clone throws CloneNotSupportedException, the stack trace is printed and selectTabData
        // keeps its previous value, even though the fields above were already replaced.
        try {
            this.selectTabData = mSelectTabData.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The presenter is held by reference, not copied.
        this.screenPresenter = mScreenPresenter;
    }
    
    /**
     * create screen request url
     */
    public String getUrl(Bundle args) {
        
        // Splits the deep link into key=value pieces; empty pieces, as from a doubled or trailing
        // &, are skipped by the length check.
        String[] pairs = FilterManager.createDeepLink(args).split("&");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].length() > 0) {
                String[] pair = pairs[i].split("=");
                // A value with no comma, or one whose only comma is at position 0, is copied
                // unchanged. A pair with no = makes pair[1] throw.
                if (pair[1].indexOf(",") > 0) {
                    // Example: color=red,blue becomes color=red&color=blue&. split drops trailing
                    // empty strings, so red,blue, also yields two pairs, but red,,blue yields
                    // color=red&color=&color=blue&.
                    String[] values = pair[1].split(",");
                    for (int j = 0; j < values.length; j++) {
                        sb.append(pair[0] + "=" + values[j] + "&");
                    }
                }
                else {
                    sb.append(pair[0] + "=" + pair[1] + "&");
                }
            }
            
        }
        // Every pair above ends in &, so the next fragment can follow directly.
        StringBuilder url = new StringBuilder();
        url.append(sb.toString());
        // urlMap is null before any save and after clear, and then only the deep-link pairs are
        // used. Only the map's values are written, never its keys, so each value must already be a
        // whole key=value fragment. HashMap iteration order is not defined, so the order of these
        // fragments can vary.
        if (urlMap != null) {
            for (String urlMapkey : urlMap.keySet()) {
                url.append(urlMap.get(urlMapkey));
                url.append("&");
            }
        }
        // Always the last pair, so every returned url ends with this condition, even when args
        // hold no filters.
        url.append("where[unsold_count][gt]=0");
        return url.toString();
    }
    
    /**
     * Nulls all nine instance fields; the static instance itself remains.
     */
    public void clear() {
        this.selection = null;
        this.screenData = null;
        this.screenTabData = null;
        this.selectionMap = null;
        this.screenLastData = null;
        this.selectionTabListData = null;
        this.urlMap = null;
        this.selectTabData = null;
        this.screenPresenter = null;
    }
    
    public boolean isEmpty() {
        
        // selectTabData is left out of this test, so the result depends only on the other eight
        // fields. After clear, and before any save, all of them are null; after any save that
        // completes, selection is non-null, so this returns false.
        return selection == null && screenData == null && screenTabData == null
                && selectionMap == null && screenLastData == null
                && selectionTabListData == null && urlMap == null && screenPresenter == null;
    }
    
    public ScreenPresenter getScreenPresenter() {
        return screenPresenter;
    }
    
    public ScreenTabData getSelectTabData() {
        return selectTabData;
    }
    
    public HashMap<String, String> getUrlMap() {
        return urlMap;
    }
    
    public ArrayList<ScreenData> getScreenData() {
        return screenData;
    }
    
    public ArrayList<ScreenTabData> getScreenTabData() {
        return screenTabData;
    }
    
    /**
     * Returns the stored clone itself, so writing to the returned array alters the snapshot, and
     * the same holds for the collection getters.
     */
    public int[] getSelection() {
        return selection;
    }
    
    public HashMap<String, ArrayList<String>> getSelectionMap() {
        return selectionMap;
    }
    
    public HashMap<String, ArrayList<ScreenData>> getScreenLastData() {
        return screenLastData;
    }
    
    public ArrayList<ScreenTabData> getSelectionTabListData() {
        return selectionTabListData;
    }
}
