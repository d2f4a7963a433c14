/*
 * Loads a product's detail, the user's favorite entry for it and a same-product record through
 * three handlers attached to one MultiRequestManager, then fills SingleProductActivity with banner
 * images, name, price, color, sizes and stock state. Each response handler only stores its data or
 * reacts to errors, except the product handler, which passes a valid product to disPlayProduct.
 * The manager's ready callback then reads the stored favorites to set the collect toggle, opens
 * the info layout and hides the loading view. Adding and removing a favorite run as separate JSON
 * requests that update mCollectId or restore the toggle on failure.
 */
package com.jalsano.app.presenter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.data.FavoritesWrapper;
import com.jalsano.app.data.SameProduct;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.ProductCollectModel;
import com.jalsano.app.models.ProductModel;
import com.jalsano.app.models.SameProductModel;
import com.jalsano.app.mvpmodels.ProductComplete;
import com.jalsano.app.mvpmodels.ProductCompleteImages;
import com.jalsano.app.mvpmodels.ProductCompleteRelateProducts;
import com.jalsano.app.mvpmodels.SPSizeModel;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleProductPresenter {

    private SingleProductActivity mActivity;
    private ProductModel mProductModelRequest = new ProductModel();

    private MultiRequestManager mMultiRequestManager;

    private ImageLoader mImageLoader = BaseApplication.getVolleyImageLoader();

    private MultiRequestCommon mProductResponse;
    private ProductComplete mProductCompleteData;
    public ProductComplete getProductComplete() {return mProductCompleteData;}

    private MultiRequestCommon mSameProductResponse;
    private SameProduct mSameProductData;
    public SameProduct getSameProductData() { return mSameProductData;}

    private MultiRequestCommon mCollectResponse;
    private FavoritesWrapper mFavortiesData;

    /**
     * Id of the user's favorite record for this product; stays -1 until the ready callback finds a
     * favorite or addCollect succeeds.
     */
    private int mCollectId = -1;
    public int getCollectId() { return mCollectId;}

    private ProductCollectModel mCollectRequest = new ProductCollectModel();
    private SameProductModel mSameProductRequest = new SameProductModel();

    public SingleProductPresenter(SingleProductActivity mActivity) {
        this.mActivity = mActivity;
        init();
    }

    private void init() {
        // Ready callback: reads mFavortiesData, which only the collect handler sets, so a failed
        // collect request leaves it null and the uncollected state is shown; otherwise the first
        // favorite's id becomes mCollectId.
        mMultiRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int requestId, MultiRequest.RequestState result) {
                if (mFavortiesData != null && mFavortiesData.getFavorites().size() > 0) {
                    mCollectId = mFavortiesData.getFavorites().get(0).getId();
                    mActivity.setCollectState();
                } else {
                    mActivity.setUnCollectState();
                }
                mActivity.clickInfoLayout();
                mActivity.hideRequestLoading();
            }
        });
        mProductResponse = new MultiRequestCommon(new IModelResponse<ProductComplete>() {
            @Override
            public void onSuccess(ProductComplete response, ArrayList<ProductComplete> responseList) {
                // Compares the product's first-level category with the configured id parsed as an
                // integer; a match closes the page with a toast instead of showing the product.
                if (response.getCategory1_id() == Integer.valueOf(AppConfig.getUxuanId())) {
                    mActivity.finish();
                    MeasureToast.showToast("此商品为全球U选商品");
                } else {
                    disPlayProduct(response);
                }
            }

            @Override
            public void onError(String msg) {
                // Only this exact error message is reported as a removed or missing product; any
                // other message is reported as a network error, and both cases close the activity.
                if (msg.equals("数据异常")) {
                    mActivity.finish();
                    MeasureToast.showToast("此商品已下架或者不存在");
                } else {
                    mActivity.finish();
                    MeasureToast.showToast("网络错误，请稍候再试");
                }
            }
        });

        mCollectResponse = new MultiRequestCommon(new IModelResponse<FavoritesWrapper>() {
            @Override
            public void onSuccess(FavoritesWrapper response, ArrayList<FavoritesWrapper> responseList) {
                mFavortiesData = response;
            }

            @Override
            public void onError(String msg) {

            }
        });

        mSameProductResponse = new MultiRequestCommon(new IModelResponse<SameProduct>() {
            @Override
            public void onSuccess(SameProduct response, ArrayList<SameProduct> responseList) {
                mSameProductData = response;
            }

            @Override
            public void onError(String msg) {
                // An empty SameProduct is stored on failure so getSameProductData returns an
                // object rather than null after a failed request.
                mSameProductData = new SameProduct();
            }
        });

        mMultiRequestManager.attach(mSameProductResponse);
        mMultiRequestManager.attach(mProductResponse);
        mMultiRequestManager.attach(mCollectResponse);
    }

    /**
     * The three load methods only start requests; their results arrive through the handlers built
     * in init.
     */
    public void getProductCompleteData(int product_id) {
        mProductModelRequest.loadProductComplete(product_id, mProductResponse);
    }

    public void getCollectData(int product_id) {
        mCollectRequest.loadCollectData(product_id, mCollectResponse);
    }

    public void getSameProductData(int product_id) {
        mSameProductRequest.loadSameProductData(product_id, mSameProductResponse);
    }

    public void disPlayProduct(ProductComplete mProductComplete) {
        // Stored before any view update so getProductComplete returns the product being shown.
        mProductCompleteData = mProductComplete;

        String originUrl;
        List<ProductCompleteImages> tempList = mProductComplete.getImages();
        ArrayList<String> fileList = new ArrayList<>();
        if (tempList!=null && tempList.size()!=0) {
            // Takes the large URL of at most the first ten images (indexes 0 to 9), each made
            // absolute by ImageHelper; a null or empty image list gives the banner an empty list.
            for (int i = 0;  i < tempList.size() && i <= 9; i++) {
                originUrl = tempList.get(i).getLarge();
                fileList.add(ImageHelper.getFullImageUrl(originUrl));
            }
        }

        mActivity.setBanner(fileList);
        mActivity.setName(mProductComplete.getName());

        String ihaveuPrice = mProductComplete.getDiscount() + "";
        String marketPrice = mProductComplete.getPrice() + "";
        mActivity.setPrice(ihaveuPrice, marketPrice);

        String colorName = mProductComplete.getColor_name();
        if(MeasureTextUtil.isValidText(colorName)) {
            mActivity.setColorText(colorName);
        } else {
            mActivity.hideColorText();
        }

        List<ProductCompleteRelateProducts> tempColorArray = mProductComplete.getRelate_products();
        String pictureUrl = mProductComplete.getColor_pic();
        if(MeasureTextUtil.isValidText(pictureUrl)) {
            ProductCompleteRelateProducts colorModel = new ProductCompleteRelateProducts();
            colorModel.setColor_pic(pictureUrl);
            // When the product has its own color picture, a model holding only that picture is
            // inserted at index 0 of the related-products list, so the current color is shown
            // first.
            tempColorArray.add(0, colorModel);
            mActivity.setColorRecycler(tempColorArray);
        } else {
            mActivity.hideColorRecycler();
        }

        String tempSizeString = mProductComplete.getMeasures_unsold_count();
        JSONObject tempSizeObject = new JSONObject();
        // If the size string fails to parse, the empty object created above is kept; it has no
        // keys, so the size list passed to the activity is empty.
        try {
            tempSizeObject = new JSONObject(tempSizeString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // an empty size key means the product has no sizes
        if(tempSizeObject.has("")) {
            mActivity.hideSizeTextAndRecycler();
        } else {
            ArrayList<String> tempSizeArray = getSizeKeyList(tempSizeObject);
            ArrayList<SPSizeModel> sizeList = new ArrayList<>();
            for(String tempSize : tempSizeArray) {
                SPSizeModel sizeModel = new SPSizeModel();
                sizeModel.setIsCurrentSize(false);
                sizeModel.setSize(tempSize);
                try {
                    // A size whose count cannot be read as an int gets -1 as its count instead of
                    // stopping the loop.
                    sizeModel.setCount(tempSizeObject.getInt(tempSize));
                } catch (JSONException e) {
                    e.printStackTrace();
                    sizeModel.setCount(-1);
                }
                sizeList.add(sizeModel);
            }

            mActivity.setSizeTextAndRecycler("尺码: ", sizeList);

        }

        // A stock count above zero shows the normal buy layout; zero or less shows the sold-out
        // layout.
        if (mProductComplete.getUnsold_count() > 0) {
            mActivity.showDefaultBuyLayout();
        } else {
            mActivity.showSellOutLayout();
        }
    }

    /**
     * Collects the object's keys and sorts them: when the left key is a standard size from XXS to
     * XXXXL, the difference of pool positions decides, e.g. "M" (3) against "XS" (1) gives 2, so
     * XS sorts first; otherwise keys compare as plain strings, e.g. "38" before "40".
     */
    public static ArrayList<String> getSizeKeyList(JSONObject measureJSONObject) {
        Iterator<?> it = measureJSONObject.keys();
        ArrayList<String> sizeList = new ArrayList<String>();
        while (it.hasNext()) {
            String key = it.next().toString();
            sizeList.add(key);

        }
        if(sizeList.size() > 0) {
            Collections.sort(sizeList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    String[] standardSizePool = {"XXS", "XS", "S", "M", "L", "XL", "XXL", "XXXL", "XXXXL"};
                    ArrayList<String> standardSizeArray = new ArrayList<String>();
                    standardSizeArray.addAll(Arrays.asList(standardSizePool));
                    if (standardSizeArray.indexOf(lhs) > -1) {
                        return standardSizeArray.indexOf(lhs) - standardSizeArray.indexOf(rhs);
                    }
                    return lhs.compareTo(rhs);
                }
            });
        }
        return sizeList;
    }

    public void addCollect(int product_id){
        Map<String, String> params = new HashMap<>();
        params.put("favorite[product_id]", product_id + "");
        // A response with an "error" key counts as failure and resets the toggle; otherwise the
        // new favorite id under favorite.id is kept in mCollectId.
        mCollectRequest.add(params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray jsonArray) {
                if (response.has("error")) {
                    addCollectFail();
                } else {
                    try {
                        mCollectId = response.getJSONObject("favorite").getInt("id");
                        MeasureToast.showToast("已经成功收藏了商品");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                addCollectFail();
            }
        });
    }

    /**
     * Both failure paths of addCollect end here, putting the toggle back to uncollected and
     * showing a failure toast.
     */
    private void addCollectFail() {
        mActivity.setUnCollectState();
        MeasureToast.showToast("收藏商品失败");
    }

    public void removeCollect(int colletId) {
        // Success leaves the toggle as the activity set it and does not clear mCollectId; only an
        // "error" key or a request error restores the collected state.
        mCollectRequest.delete(colletId, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray jsonArray) {
                if (response.has("error")) {
                    removeCollectFail();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                removeCollectFail();
            }
        });
    }

    private void removeCollectFail() {
        mActivity.setCollectState();
        MeasureToast.showToast("移除收藏失败");
    }

}
