/*
 * Holds the filter selections as one process-wide instance reached through getInstance. The fields
 * ending in All hold comma-terminated lists, and the two static cost values hold the price bounds.
 * getHashMap flattens the brand, color, target and category lists, in that order, followed by the
 * two cost values, into one map keyed "0", "1", "2" and so on.
 */
package com.jalsano.app.models;

import android.util.Log;

import java.util.HashMap;

public class FilterData {
    /**
     * Static, so the values are shared across the whole process. costGdata and costLdata always go
     * into the map, even when they are still null.
     */
    public static String brandData,colorData,targetdata,categoryData,costGdata,costLdata;
    /**
     * Running key counter for getHashMap; it is reset to 0 at the start of every call.
     */
    int i;

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public int category_parent_id;
    public boolean filtered=false;
    public boolean isContext;

    public boolean isContext() {
        return isContext;
    }

    public void setMenuContext(boolean isContext) {
        this.isContext = isContext;
    }

    private static FilterData mInstance;

    /**
     * Synchronized lazy creation, so concurrent first calls still produce a single instance.
     */
    public static synchronized FilterData getInstance(){
        if(null==mInstance){
            mInstance=new FilterData();
        }
        return mInstance;
    }

    /**
     * getHashMap returns this same map object and clears it on the next call, so callers holding
     * it see it refilled.
     */
    public HashMap<String,String> filterMap=new HashMap<String,String>();
    public HashMap<String,String> filterNameMap=new HashMap<String,String>();
    public String brandAll="";
    public String categeryAll="";
    public String colorAll="";
    public String targetAll="";
    public String priceAll="";


    /**
     * Each *All string must end with a trailing separator that is cut off, e.g. "a,b," becomes a
     * and b; an empty string gives none.
     */
    public HashMap<String,String> getHashMap(){
        i=0;
        filterMap.clear();
        // Example: brandAll "a,b," and colorAll "red," with cost values "10" and "50" give
        // {"0":"a","1":"b","2":"red","3":"10","4":"50"}. A string without the trailing comma would
        // lose its last character.
        String[] brandArray=getInstance().brandAll.isEmpty()?new String[0]:getInstance().brandAll.substring(0,getInstance().brandAll.length()-1).split(",");
        for(String item:brandArray){
            Log.d("array_item",item);
            // Keys continue from field i across the groups; each call starts again at 0.
            filterMap.put(i+"",item);
            i++;
        }

        String[] colorArray=getInstance().colorAll.isEmpty()?new String[0]:getInstance().colorAll.substring(0,getInstance().colorAll.length()-1).split(",");
        for(String item:colorArray){
            Log.d("array_item",item);
            filterMap.put(i+"",item);
            i++;
        }

        String[] targetArray=getInstance().targetAll.isEmpty()?new String[0]:getInstance().targetAll.substring(0,getInstance().targetAll.length()-1).split(",");
        for(String item:targetArray){
            Log.d("target_array_item",item);
            filterMap.put(i+"",item);
            i++;
        }

        String[] categoryArray=getInstance().categeryAll.isEmpty()?new String[0]:getInstance().categeryAll.substring(0,getInstance().categeryAll.length()-1).split(",");
        for(String item:categoryArray){
            Log.d("category_item_array",item);
            filterMap.put(i+"",item);
            i++;
        }

        // The two price bounds always take the last two keys, after every list entry.
        filterMap.put(i+"",costGdata);
        i++;
        filterMap.put(i+"",costLdata);
        return filterMap;

    }

}
