/*
 * When no title is supplied, requests a category summary for the stored value through
 * CategoryModel. It reports the first result's name, and passes model errors straight to the
 * handler. The handler is final because the anonymous callback captures it.
 */
package com.jalsano.app.mvpmodels;

import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.CategoryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TitleLoaderCategory extends TitleLoader {

    public TitleLoaderCategory(String value) {
        super(value);
    }

    @Override
    protected void loadTitle(String value, final ITitleHandler titleHandler) {
        // A new map is built on each call, and the stored value is sent under the key "ids".
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("ids", value);
        new CategoryModel().loadCategoryIndexDataSummary(keyMap, new IModelResponse<CategoryIndexSummary>() {
            @Override
            public void onSuccess(CategoryIndexSummary model, ArrayList<CategoryIndexSummary> models) {
                // An empty or null list becomes an onError call with a fixed message; otherwise
                // only element 0 is used.
                if (models != null && models.size() > 0) {
                    titleHandler.onTitleReady(models.get(0).getName());
                } else {
                    titleHandler.onError("列表为空");
                }
            }

            @Override
            public void onError(String msg) {
                titleHandler.onError(msg);
            }
        });
    }
}
