/*
 * Fills a vertical list of home-page themes, each row showing a banner image sized to the screen
 * width, a remaining-time label, the theme name and title, and a three-column grid of the theme's
 * products. Binding a row builds a Bundle from the theme's deep-link URL and reuses it for two
 * things: the product-grid requests and the page opened on tap. The grid is filled asynchronously,
 * first by loading a simple product list and then by loading summaries for those product ids.
 * Every tap, on the row or on any product in its grid, goes through changePage, which checks the
 * server time against the theme's end before opening a page.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.jalsano.app.R;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.activities.SpecialListPageActivity;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.base.DeepLink;
import com.jalsano.app.data.HomeThemes;
import com.jalsano.app.data.ProductSimple;
import com.jalsano.app.data.ProductSimpleItem;
import com.jalsano.app.datarequest.ProductListRequest;
import com.jalsano.app.datarequest.SessionRequest;
import com.jalsano.app.fragments.FragmentHome;
import com.jalsano.app.helpers.FilterManager;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.IhaveuSession;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.network.VolleyParams;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.utils.UGImage;
import com.jalsano.app.utils.UGTime;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class HomeThemeAdapter extends RecyclerView.Adapter<HomeThemeAdapter.ThemeHolder> {
    private ArrayList<HomeThemes> mDatas;
    private Context mContext;
    private RelativeLayout.LayoutParams mLayoutParams;
    private FragmentHome mFragmentHome;
    private String mCurrentTime;

    /**
     * One request object is shared by every row's bind and by both stages of each chained load.
     */
    ProductListRequest request = new ProductListRequest();
    
    public HomeThemeAdapter(Context context, ArrayList<HomeThemes> datas, String currentTime, FragmentHome fragmentHome) {
        mContext = context;
        mFragmentHome = fragmentHome;
        mDatas = datas;
        mCurrentTime = currentTime;

        int width = MeasureUtil.getScreenWidth();
        // Banner keeps a 3:2 ratio in integer arithmetic, e.g. width 1080 gives height 2160 / 3 =
        // 720; one params object is shared by all rows.
        int height = width * 2/3;

        mLayoutParams = new RelativeLayout.LayoutParams(width, height);
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_list_item, parent, false);
        return  new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        final HomeThemes model = mDatas.get(position);
        // Bundle starts from the parsed deep link and also carries the picture, title and first
        // description entry, so every theme needs at least one description.
        final Bundle bundle = DeepLink.parseDeepLinkStrToBundle(model.getUrl());

        bundle.putString("k_pic", model.getPic());
        bundle.putString("k_name", model.getTitle());
        bundle.putString("k_description", model.getDescription().get(0).getContent());

        // Reset to visible because a recycled holder may still have the label hidden from an
        // earlier row.
        holder.mEndTime.setVisibility(View.VISIBLE);
        holder.mImage.setLayoutParams(mLayoutParams);
        holder.mImage.setImageUrl(UGImage.getCompleteImageUrl(false, model.getPic(), ".m1000.jpg"), BaseApplication.getVolleyImageLoader());
        String remainingTime = UGTime.getRemainingTime(mCurrentTime, model.getEnd_at());

        // When no valid remaining-time text comes back, the label is hidden rather than showing an
        // empty prefix.
        if (MeasureTextUtil.isValidText(remainingTime)) {
            holder.mEndTime.setText("剩余" + remainingTime);
        } else {
            holder.mEndTime.setVisibility(View.GONE);
        }
        holder.mName.setText(model.getName());
        holder.mTitle.setText(model.getTitle());
        
        // Starts two chained requests on every bind; a recycled holder takes the grid only of the
        // theme it was bound to last.
        setProductAdapter(holder.mRecycler, model, bundle);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps in quick succession are ignored, so one tap starts only one
                // session request.
                if (!Util.isFastDoubleClick()) {
                    changePage(model, bundle);
                }
            }
        });
    }
    
    private void setProductAdapter(final RecyclerView recyclerView, final HomeThemes modelHome, final Bundle bundle) {
        VolleyParams params = new VolleyParams();
        // Query parameters are the bundle's default parameters followed by the filter parameters
        // built from the same bundle, merged into one set.
        VolleyParams paramsDefault = FilterManager.createVolleyParams(bundle, false);
        VolleyParams paramsFilter = FilterManager.createVolleyParams(FilterManager.createFilterItem(bundle));
        params.contact(paramsDefault);
        params.contact(paramsFilter);
        // The tag records which theme this grid was last asked for; the inner callback compares it
        // by reference before touching the view.
        recyclerView.setTag(modelHome);
        request.loadProductSimpleList(params, new IModelResponse<ProductSimple>(){
            @Override
            public void onSuccess(ProductSimple model, ArrayList<ProductSimple> list) {
                // Builds a comma-separated id list with a trailing comma, e.g. ids 5 and 9 give
                // "5,9,"; an empty result gives "".
                String ids= "";
                for (ProductSimpleItem item : model.getData()) {
                    ids += item.getId()+",";
                }
                request.loadProductSummaryList(ids, new IModelResponse<ProductSummary>() {
                    @Override
                    public void onSuccess(ProductSummary model, ArrayList<ProductSummary> list) {
                        if (recyclerView.getTag() != modelHome) {
                            return;
                        }
                        // A new three-column layout manager and a new product adapter are set on
                        // each successful load, replacing whatever grid the view held.
                        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                        recyclerView.setAdapter(new HomeThemeAdapter.HomeThemeProductAdapter(list, modelHome, bundle));
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Caches the row's subviews once per inflated view, so binding does not look them up again.
     */
    class ThemeHolder extends RecyclerView.ViewHolder {
        RelativeLayout mContainer;
        NetworkImageView mImage;
        IhaveuTextView mEndTime;
        IhaveuTextView mName;
        IhaveuTextView mTitle;
        RecyclerView mRecycler;

        public ThemeHolder(View view) {
            super(view);

            mContainer = (RelativeLayout) view.findViewById(R.id.container);
            mImage = (NetworkImageView) view.findViewById(R.id.image);
            mEndTime = (IhaveuTextView) view.findViewById(R.id.endTime);
            mName = (IhaveuTextView) view.findViewById(R.id.name);
            mTitle = (IhaveuTextView) view.findViewById(R.id.title);
            mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        }
    }

    /**
     * Shows the fragment's loading indicator, asks for the current session to get the server time,
     * and hides the indicator on both success and error. If the server's current time is later
     * than the theme's end, only a toast is shown. Otherwise the bundle decides between the
     * single-product page and the list page; a bundle that is neither opens nothing.
     */
    private void changePage(final HomeThemes model, final Bundle bundle) {
        mFragmentHome.showHandleLoading();
        SessionRequest request = new SessionRequest();
        request.loadSessionData(new IModelResponse<IhaveuSession>() {
            @Override
            public void onSuccess(IhaveuSession session, ArrayList<IhaveuSession> list) {
                mFragmentHome.hideHandleLoading();
                if (UGTime.decodeTime(session.getCurrent_time()) > UGTime.decodeTime(model.getEnd_at())) {
                    MeasureToast.showToast("专场已过期，请刷新页面");
                    
                } else {
                    if (DeepLink.isSingleProduct(bundle)) {
                        ChangeActivity.changeActivity(mContext, bundle, SingleProductActivity.class);
                    } else if (DeepLink.isListPage(bundle)) {
                        ChangeActivity.changeActivity(mContext, bundle, SpecialListPageActivity.class);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                mFragmentHome.hideHandleLoading();
            }
        });
        
    }

    /**
     * Inner, non-static class so its items can call the outer changePage; it holds the theme and
     * bundle of the row that created it, so a product tap opens the theme page, not a product
     * page.
     */
    public class HomeThemeProductAdapter extends RecyclerView.Adapter<HomeThemeProductAdapter.ProductHolder> {
        private ArrayList<ProductSummary> mDatas;
        private HomeThemes mHomeThemesModel;
        private Bundle mBundle;
        
        public HomeThemeProductAdapter(ArrayList<ProductSummary> list, HomeThemes modelHome, Bundle bundle) {
            mDatas = list;
            mHomeThemesModel = modelHome;
            mBundle = bundle;
        }

        @Override
        public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the application context instead of the outer adapter's context.
            View view = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.fragment_home_list_item_product_item, parent, false);
            return new ProductHolder(view);
        }

        @Override
        public void onBindViewHolder(ProductHolder holder, int position) {
            ProductSummary summary = mDatas.get(position);
            // Requests the product's main picture at size 200.
            holder.mImage.setImageUrl(ImageHelper.getFullImageUrl(summary.getMajor_pic(), 200), BaseApplication.getVolleyImageLoader());
            holder.mBrand.setText(summary.getBrand_name());
            holder.mPrice.setText("￥" +summary.getDiscount());
            // Discount in tenths, cut to three characters, e.g. 299 of 1000 gives about 2.99,
            // shown as "2.9折"; the cut truncates rather than rounds. A zero price gives float
            // infinity, cut to "Inf".
            String tagDiscount = (summary.getDiscount()*1.0f / (summary.getPrice()*1.0f) *10)+"";
            if(tagDiscount.length()>=3){
                tagDiscount = tagDiscount.substring(0,3);
            }
            holder.mDiscount.setText(tagDiscount+"折");
            
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Util.isFastDoubleClick()) {
                        changePage(mHomeThemesModel, mBundle);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class ProductHolder extends RecyclerView.ViewHolder {
            NetworkImageView mImage;
            IhaveuTextView mBrand;
            IhaveuTextView mPrice;
            IhaveuTextView mDiscount;

            public ProductHolder(View itemView) {
                super(itemView);

                mImage = (NetworkImageView) itemView.findViewById(R.id.image);
                mBrand = (IhaveuTextView) itemView.findViewById(R.id.brand);
                mPrice = (IhaveuTextView) itemView.findViewById(R.id.price);
                mDiscount = (IhaveuTextView) itemView.findViewById(R.id.discount);
            }
        }
    }
}
