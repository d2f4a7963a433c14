/*
 * Requests keyword operations from the touch host, either by id or as a collection with optional
 * parameters. The constructor turns on the base model's mNeedDefaultParams flag.
 */
package com.jalsano.app.models;

import android.util.Log;

import com.jalsano.app.base.AppConfig;
import com.jalsano.app.network.UtilVolley;

import java.util.Map;

public class HotKeywordsModel extends Model {
	
	private String TAG = "Product";
    private String url = AppConfig.getTouchHost() + "operations/operation";

    public HotKeywordsModel() {
        // Of the models shown, only this one sets the inherited flag to true.
        mNeedDefaultParams = true;
    }

    /**
     * For id 3 the request goes to the operations base plus "/3.json", with no parameters.
     */
    public void fetchModel(long id, final UtilVolley.JsonResponse responseHandler) {
        Log.i(TAG,"fetchModel hotkeyword inside");
        get(url + "/" + id + ".json", null, responseHandler);
    }
       
    /**
     * Null params are allowed; only the logging is skipped.
     */
    public void fetchCollection(Map<String, String> params, final UtilVolley.JsonResponse responseHandler) {
    	if (params != null) {
    		Log.d(TAG,"fetchArray params :" + params.toString());
    	}	
        get(url + ".json", params, responseHandler);
        
    }
    
    /**
     * Sends exactly the same request as fetchCollection.
     */
    public void fetchModelFromRemote(Map<String, String> params, final UtilVolley.JsonResponse responseHandler) {
    	if (params != null) {
    		Log.d(TAG, "fetchArray params :" + params.toString());
    	}	
        get(url + ".json", params, responseHandler);
    	
    }

}
