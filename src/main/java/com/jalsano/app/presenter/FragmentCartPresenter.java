/*
 * Loads the shopping cart screen from two requests that a MultiRequestManager combines. One
 * fetches product summaries for the items in the cart, and the other fetches a random set of
 * recommended products for when the cart is empty. loadCartProductData first fetches the cart,
 * keeps its items and then asks for their product summaries through mCartProductResponse.
 * loadRecommentProduct picks ids from the home data and fetches them through
 * mRecommendProductResonse. Both response objects are attached to the manager in init, and the
 * ready callback chooses between the empty view with recommendations and the cart list.
 */
package com.jalsano.app.presenter;

import com.android.volley.VolleyError;
import com.jalsano.app.data.RetailCart;
import com.jalsano.app.data.RetailCartsWrapper;
import com.jalsano.app.datarequest.CartRequest;
import com.jalsano.app.datarequest.ProductListRequest;
import com.jalsano.app.fragments.FragmentCart;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.HomeModel;
import com.jalsano.app.models.ProductModel;
import com.jalsano.app.mvpmodels.Home;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.network.MultiJsonRequest;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.network.VolleyParams;
import com.jalsano.app.utils.MeasureToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCartPresenter {
    private CartRequest mCartRequest;
    /**
     * Cart items from the last successful cart load; the ready callback uses its size to choose
     * between the empty cart and the filled cart.
     */
    private ArrayList<RetailCart> mRetailCartArrayList;
    private FragmentCart mFragmentCart;
    private ProductListRequest mProductListRequest;
    /**
     * Set by the success callback of mCartProductResponse and handed to the view together with
     * mRetailCartArrayList.
     */
    private ArrayList<ProductSummary> mProductSummariesList;

    private MultiRequestManager mRequestManager;
    private MultiRequestCommon mCartProductResponse;

    /*-----------------------empty cart data ---------------------------*/
    private MultiJsonRequest mRecommendProductResonse;
    /**
     * Raw JSON array of recommended products, set on success of mRecommendProductResonse and shown
     * in the empty-cart grid.
     */
    private JSONArray mRecommendProductJson;
    /*-----------------------end---------------------------------------*/

    public FragmentCartPresenter(FragmentCart fragmentCart) {
        mCartRequest = new CartRequest();
        mProductListRequest = new ProductListRequest();
        mFragmentCart = fragmentCart;
        init();
    }

    /**
     * 获取 空购物车 的 推荐商品
     * @return 商品的jsonArray 形式
     */
    public JSONArray getRecommendProductJson(){
        return mRecommendProductJson;
    }

    private void init() {
        mRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int id, MultiRequest.RequestState state) {
                // Runs once both attached requests report ready. mRetailCartArrayList is set only
                // by loadCartProductData, so calling that first is required; a failure of either
                // request only ends the loading and says so.
                if (state == MultiRequest.RequestState.ERROR) {
                    mFragmentCart.hideRequestLoading();
                    MeasureToast.showToast("网络错误，请稍候再试");
                    return;
                }
                // An empty cart shows the recommendation grid; otherwise the cart items are listed
                // with their summaries.
                if(mRetailCartArrayList.size()<=0){
                    mFragmentCart.showEmptyCart();
                    mFragmentCart.setEmptyGrid(mRecommendProductJson);
                }else{
                    mFragmentCart.showCartContainer();
                    mFragmentCart.setList(mRetailCartArrayList,mProductSummariesList);
                }

                mFragmentCart.hideRequestLoading();
            }
        });
        mCartProductResponse = new MultiRequestCommon<>(new IModelResponse<ProductSummary>() {
            @Override
            public void onSuccess(ProductSummary object, ArrayList<ProductSummary> objectArrayList) {
                mProductSummariesList = objectArrayList;
            }

            @Override
            public void onError(String msg) {

            }
        });
        mRecommendProductResonse = new MultiJsonRequest(new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response,JSONArray responseArray) {
                mRecommendProductJson = responseArray;
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
        // Both wrappers are attached here, before either load starts, since each load reports only
        // through these objects.
        mRequestManager.attach(mRecommendProductResonse);
        mRequestManager.attach(mCartProductResponse);
    }

    public void loadCartProductData() {
        mCartRequest.loadCartData(new IModelResponse<RetailCartsWrapper>() {
            @Override
            public void onSuccess(RetailCartsWrapper object, ArrayList<RetailCartsWrapper> objectArrayList) {
                mRetailCartArrayList = object.getRetail_carts();
                // Builds ids with a trailing comma, so products 12 and 15 give "12,15,". An empty
                // cart gives an empty string, and the summary request is still sent.
                String ids = "";
                for (RetailCart retailCart : mRetailCartArrayList) {
                    ids += retailCart.getProduct_id() + ",";
                }
                mProductListRequest.loadProductSummaryList(ids, mCartProductResponse);
            }

            @Override
            public void onError(String msg) {
                // A failed cart load is reported through the summary wrapper, so the failure
                // arrives through the same object that init attached to the manager.
                mCartProductResponse.onError(msg);
            }
        });
    }

    /**
     * 用户购物车为空,调用加载推荐商品。
     */
    public void loadRecommentProduct() {
        //首先，从首页商品中随机选取最多8个商品ID，然后请求网络。
        HomeModel homeModelRequest = new HomeModel();
        homeModelRequest.loadHomeData(new IModelResponse<Home>() {
            @Override
            public void onSuccess(Home object, ArrayList<Home> objectArrayList) {
                // The home data's products field is a comma-separated id list, and split gives one
                // entry per id.
                String products = object.getProducts();
                String[] arr = products.split(",");
                String ids = "";
                Random random = new Random();
                List<String> list = new ArrayList<>();
                for(String str : arr){
                    list.add(str);
                }
                int listSize = arr.length;
                // With more than 8 ids, eight distinct ones are drawn. Each pick removes its entry
                // from list and shrinks listSize, so nextInt stays within bounds. For 10 ids the
                // bounds run 10, 9, down to 3, and the result holds eight ids, each followed by a
                // comma.
                if (arr.length>8){
                    for (int i = 0; i < 8; i++) {
                        int index = random.nextInt(listSize);
                        ids += list.get(index) + ",";
                        listSize--;
                        list.remove(index);
                    }
                }else{//不超过8个，直接全部加入。
                    for(int i=0;i<listSize;i++){
                        ids+=arr[i] + ",";
                    }
                }
                VolleyParams volleyParams = new VolleyParams();
                volleyParams.add("response", "summary");
                volleyParams.add("ids", ids);
                ProductModel productModelRequest = new ProductModel();
                // The summaries for the chosen ids arrive through the wrapper that init attached
                // to the manager.
                productModelRequest.fetchCollection(volleyParams, mRecommendProductResonse);
            }

            @Override
            public void onError(String msg) {
                // Wraps the message in a VolleyError so that a failed home load is reported
                // through the recommendation wrapper, as a failed product fetch would be.
                mRecommendProductResonse.onError(new VolleyError(msg));
            }
        });

    }
}
