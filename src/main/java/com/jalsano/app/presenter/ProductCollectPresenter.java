/*
 * Drives a favorites screen through IProductCollect in two steps: it fetches the favorite entries,
 * joins their product ids into a comma-separated string, and then fetches product summaries for
 * those ids and passes both lists to the view. idsString and favoritesList are written by the
 * first step and read by loadProductData, so that method relies on getFavoritesProductData having
 * succeeded first. Removal sends one delete per checked item, each with a handler attached to a
 * shared MultiRequestManager. The manager's ready callback tells the view the removal succeeded
 * and reruns the whole load.
 */
package com.jalsano.app.presenter;

import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.interfaces.IProductCollect;
import com.jalsano.app.models.ProductCollectModel;
import com.jalsano.app.models.ProductModel;
import com.jalsano.app.mvpmodels.Favorites;
import com.jalsano.app.mvpmodels.ProductCollect;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;
import com.jalsano.app.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductCollectPresenter {
    private static final String TAG = "ProductCollectPresenter";

    private ProductCollectModel productCollectModel = new ProductCollectModel();
    /**
     * Overwritten for each checked item, so after a removal pass only the last item's handler
     * remains in this field.
     */
    private MultiRequestCommon removeResponse;
    private MultiRequestManager mMultiRequestManager;
    private IProductCollect mIProductCollect;
    private ArrayList<Favorites> favoritesList = new ArrayList<>();
    private ProductModel productModel = new ProductModel();

    /**
     * Null until the first non-empty favorites reply. The concatenation at the "ids" put would
     * then send the text "null".
     */
    private String idsString;

    public ProductCollectPresenter(IProductCollect iProductCollect) {
        mIProductCollect = iProductCollect;

        mMultiRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int id, MultiRequest.RequestState state) {

                // Ignores id and state, so it reports success and reloads the list whenever the
                // manager calls it.
                mIProductCollect.removesucceed();

                getFavoritesProductData();
            }
        });
    }

    /**
     * 第一步获取收藏简单数据加载商品
     */
    public void getFavoritesProductData() {
        mIProductCollect.showRequestLoading();

        productCollectModel.loadFavoritesSimpleData(null, new IModelResponse<Favorites>() {
            @Override
            public void onSuccess(Favorites model, ArrayList<Favorites> list) {

                // With no favorites, no product request is sent. favoritesList is not cleared, so
                // it keeps any earlier list.
                if (list.isEmpty()) {
                    mIProductCollect.showEmpty();
                    mIProductCollect.hideRequestLoading();
                } else {
                    favoritesList = list;

                    // Example: ids 12, 7 and 30 build "12,7,30,", and the deleteCharAt below
                    // removes the trailing comma to give "12,7,30". The list is non-empty here, so
                    // there is always a comma to remove.
                    StringBuilder ids = new StringBuilder();

                    for (Favorites favorite : favoritesList) {
                        ids.append(favorite.getProduct_id());
                        ids.append(",");
                    }
                    ids.deleteCharAt(ids.length()-1);
                    Log.d(TAG, ids.toString());

                    idsString = ids.toString();

                    // Asks for page 1 with up to 9999 items, so a single request covers the whole
                    // favorites list.
                    loadProductData(1, 9999);
                }
            }

            @Override
            public void onError(String msg) {

                mIProductCollect.hideRequestLoading();
            }
        });
    }

    /**将收藏的商品ID列表传进服务端加载商品数据**/
    public void loadProductData(int page, int per_page) {
        Map<String, String> productCollectMap = new HashMap<String, String>();
        productCollectMap.put("ids", ""+idsString);
        productCollectMap.put("response", "summary");
        productCollectMap.put("page", "" + page);
        productCollectMap.put("per_page", "" + per_page);

        productModel.loadProductCollectionSummary(productCollectMap, new IModelResponse<ProductSummary>() {
            @Override
            public void onSuccess(ProductSummary model, ArrayList<ProductSummary> list) {
                // Passes the summaries together with the favorite entries; pairing them is left to
                // the view.
                mIProductCollect.setList(list, favoritesList);
                mIProductCollect.hideRequestLoading();
            }

            @Override
            public void onError(String msg) {
                // Failures only hide the loading indicator; no message reaches the view.
                mIProductCollect.hideRequestLoading();
            }
        });
    }

    /**
     * 删除选中的收藏商品
     */
    public void removeProduct(ArrayList<ProductCollect> pcList) {

        mIProductCollect.showRequestLoading();

        for (final ProductCollect productCollect : pcList) {
            if(productCollect.isCheck()){
                // productCollect is final so the anonymous handler can capture it for the log
                // line.
                removeResponse = new MultiRequestCommon(new IModelResponse() {
                    @Override
                    public void onSuccess(Object model, ArrayList list) {
                        Log.d(TAG, "删除成功 id= " + productCollect.getId());
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
                // Each handler is attached to the manager before its delete is sent. Unchecked
                // items send no request.
                mMultiRequestManager.attach(removeResponse);
                productCollectModel.delete(productCollect.getId(), removeResponse);
            }
        }

    }

}
