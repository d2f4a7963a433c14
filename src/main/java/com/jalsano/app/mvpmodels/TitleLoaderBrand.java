/*
 * When no title is supplied, looks up a brand by the stored value through BrandModel. It reports
 * the name of the first result to the handler, and any model error is forwarded as is. When the
 * callback fires depends on BrandModel.
 */
package com.jalsano.app.mvpmodels;

import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.BrandModel;

import java.util.ArrayList;

public class TitleLoaderBrand extends TitleLoader {

    public TitleLoaderBrand(String value) {
        super(value);
    }

    @Override
    protected void loadTitle(String value, final ITitleHandler titleHandler) {
        new BrandModel().loadBrandData(value, new IModelResponse<BrandPageComplete>() {
            @Override
            public void onSuccess(BrandPageComplete model, ArrayList<BrandPageComplete> models) {
                // A null or empty result list counts as failure and reports onError with a fixed
                // message. When the list holds two brands, only the first one's name is used.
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
