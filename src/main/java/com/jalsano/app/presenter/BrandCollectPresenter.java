/*
 * Shows the user's collected brands through two chained requests. getData loads the collection
 * records and joins their brand ids into a comma-separated string. Only then does it call
 * loadBrandData, which fetches those brands and hands both lists to the view. deleteId removes one
 * record and reruns getData, so the list is reloaded after each deletion.
 */
package com.jalsano.app.presenter;

import com.android.volley.VolleyError;
import com.jalsano.app.interfaces.IBrandCollect;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.BrandCollectModel;
import com.jalsano.app.models.BrandModel;
import com.jalsano.app.mvpmodels.BrandPageComplete;
import com.jalsano.app.mvpmodels.Fanships;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandCollectPresenter {

    private static final String TAG = "BrandCollectPresenter";
    private ArrayList<Fanships> fanshipsList;
    /**
     * Set only by getData; loadBrandData sends whatever it holds, which is null before the first
     * non-empty result.
     */
    private String idsString;

    private IBrandCollect iBrandCollect;
    private BrandCollectModel brandCollectModel;
    private BrandModel brandModel;

    public BrandCollectPresenter(IBrandCollect iBrandCollect) {
        this.iBrandCollect = iBrandCollect;
        brandCollectModel = new BrandCollectModel();
        brandModel = new BrandModel();

    }
    
    public void deleteId(int id){
        BrandCollectModel brandCollectModel = new BrandCollectModel();
        Map<String, String> params = new HashMap<>();
        // The delete is sent as a _method=delete parameter on the model's delete call; on success
        // the whole list is refetched by getData.
        params.put("_method", "delete");
        brandCollectModel.delete(id, params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Log.d("删除成功","model_delete"+response);
                getData();
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    public void getData() {
        brandCollectModel.loadFanshipsDataCollectionSimple(new IModelResponse<Fanships>() {
            @Override
            public void onSuccess(Fanships object, ArrayList<Fanships> objectArrayList) {
                // An empty collection stops here with the empty view, so no brand request is made.
                if (objectArrayList.isEmpty()) {
                    iBrandCollect.showEmpty();
                    iBrandCollect.hideRequestLoading();
                } else {
                    fanshipsList = objectArrayList;
                    StringBuilder stringBuilder = new StringBuilder();
                    for(Fanships f : fanshipsList){
                        stringBuilder.append(f.getBrand_id()).append(",");
                    }
                    // The loop leaves a trailing comma: brand ids 3 and 7 give "3,7," and this
                    // trims it to "3,7". The list is non-empty in this branch, so there is always
                    // a character to delete.
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    Log.d(TAG,stringBuilder.toString());
                    idsString = stringBuilder.toString();
                    loadBrandData();
                }
            }

            @Override
            public void onError(String msg) {
                iBrandCollect.hideRequestLoading();
            }
        });
    }

    public void loadBrandData() {

        brandModel.loadBrandData(idsString, new IModelResponse<BrandPageComplete>() {
            @Override
            public void onSuccess(BrandPageComplete object, ArrayList<BrandPageComplete> objectArrayList) {
                // The brand list goes to the view together with the fanships list that getData
                // stored.
                iBrandCollect.setList(objectArrayList, fanshipsList);
                iBrandCollect.hideRequestLoading();
            }

            @Override
            public void onError(String msg) {
                iBrandCollect.hideRequestLoading();
            }
        });
    }
}
