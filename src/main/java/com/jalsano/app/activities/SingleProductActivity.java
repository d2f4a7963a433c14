/*
 * Shows one product's detail screen and carries out its buy actions. onCreate reads the product id
 * from the launching bundle, wires the views and starts three presenter requests; the presenter
 * then fills the screen through the public set, show and hide methods. Tapping a size stores it in
 * mMeasure, and checkSize reads it before add-to-cart or buy-now. Actions that need a login open
 * Login for a result, and onActivityResult resumes the same action by its request code. The cart
 * badge is reloaded on resume and after each successful add.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.jalsano.app.R;
import com.jalsano.app.adapters.SPColorAdapter;
import com.jalsano.app.adapters.SPSizeAdapter;
import com.jalsano.app.data.RetailCart;
import com.jalsano.app.data.RetailCartsWrapper;
import com.jalsano.app.datarequest.CartRequest;
import com.jalsano.app.fragments.SingleProductInfo;
import com.jalsano.app.fragments.SingleProductParams;
import com.jalsano.app.helpers.CartRemind;
import com.jalsano.app.helpers.RouteHelper;
import com.jalsano.app.helpers.SingleProductHolder;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.ProductCompleteRelateProducts;
import com.jalsano.app.mvpmodels.SPSizeModel;
import com.jalsano.app.presenter.SingleProductPresenter;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单品页: images, name, price, colours, sizes, favourite, add to cart and buy now, with the
 * info/params tabs below. The presenter loads the product and calls back into the set/show/hide
 * methods here.
 */
public class SingleProductActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate and exposed through getPresenter; clickInfoLayout reads its product data
     * and changeCollect reads its stored collect id.
     */
    private SingleProductPresenter mPresenter;
    /**
     * Parsed once in onCreate and reused by every request; CartRequest receives it as text through
     * mProductId + "".
     */
    private int mProductId;
    /**
     * The chosen size; stays null until one is tapped. Products without sizes never need one.
     */
    private String mMeasure;
    /**
     * Set to true by setSizeTextAndRecycler and to false by hideSizeTextAndRecycler; checkSize
     * demands a size only while it is true.
     */
    private boolean mHasSize;
    /**
     * Mirrors the favourite button's look; changeCollect reads it to choose between removing and
     * adding.
     */
    private boolean mIsCollect;

    private ConvenientBanner mBanner;
    private IhaveuTextView mName;
    private IhaveuTextView mPrice;
    private IhaveuTextView mMarketPrice;
    private IhaveuTextView mColorText;
    private RecyclerView mColorRecycler;
    private IhaveuTextView mSizeText;
    private RecyclerView mSizeRecycler;
    private IhaveuTextView mInfoTab;
    private IhaveuTextView mParamsTab;
    private IhaveuTextView mCollect;
    private IhaveuTextView mCartNum;
    private LinearLayout mBuyLayout;
    /**
     * Toggled against mBuyLayout: showDefaultBuyLayout and showSellOutLayout each leave exactly
     * one of the two visible.
     */
    private IhaveuTextView mSellOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_product);

        // "KEY_BUNDLE" is tried first, and the route params are read only when it is absent.
        Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
        // RouteHelper (popup=singleProduct) hands its params over as "page_params".
        if (bundle == null) {
            bundle = getIntent().getBundleExtra(RouteHelper.PAGE_PARAMS);
        }
        // Lists pass productId as an int; deep links and TradeDetailsActivity pass it as a String.
        mProductId = Integer.valueOf(String.valueOf(bundle.get(RouteHelper.PRODUCT_ID)));

        mBanner = (ConvenientBanner) findViewById(R.id.sp_banner);
        mName = (IhaveuTextView) findViewById(R.id.sp_name);
        mPrice = (IhaveuTextView) findViewById(R.id.sp_price);
        mMarketPrice = (IhaveuTextView) findViewById(R.id.sp_market_price);
        // Strikes through the market price so it reads as the old price next to mPrice.
        mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mColorText = (IhaveuTextView) findViewById(R.id.sp_color_text);
        mColorRecycler = (RecyclerView) findViewById(R.id.sp_color_recycler);
        // Colour and size choices both scroll sideways in a single row.
        mColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSizeText = (IhaveuTextView) findViewById(R.id.sp_size_text);
        mSizeRecycler = (RecyclerView) findViewById(R.id.sp_size_recycler);
        mSizeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mInfoTab = (IhaveuTextView) findViewById(R.id.sp_info_tab);
        mParamsTab = (IhaveuTextView) findViewById(R.id.sp_params_tab);
        mCollect = (IhaveuTextView) findViewById(R.id.sp_collect);
        mCartNum = (IhaveuTextView) findViewById(R.id.sp_cart_num);
        mBuyLayout = (LinearLayout) findViewById(R.id.sp_buy_layout);
        mSellOut = (IhaveuTextView) findViewById(R.id.sp_sell_out);

        findViewById(R.id.sp_back).setOnClickListener(this);
        findViewById(R.id.sp_cart).setOnClickListener(this);
        findViewById(R.id.sp_add_cart).setOnClickListener(this);
        findViewById(R.id.sp_buy_now).setOnClickListener(this);
        mCollect.setOnClickListener(this);
        mInfoTab.setOnClickListener(this);
        mParamsTab.setOnClickListener(this);

        mPresenter = new SingleProductPresenter(this);
        // The loading view is shown before the three requests start.
        showRequestLoading();
        // All three are attached to the presenter's request manager, which waits for each.
        mPresenter.getProductCompleteData(mProductId);
        mPresenter.getCollectData(mProductId);
        mPresenter.getSameProductData(mProductId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on return from Login or CartActivity, so the badge refreshes after
        // either one; a signed-out user gets no cart request.
        if (UserManager.getInstance(this).isLogin()) {
            loadCartNum();
        }
    }

    public SingleProductPresenter getPresenter() {
        return mPresenter;
    }

    public void setBanner(ArrayList<String> urls) {
        int width = MeasureUtil.getScreenWidth();
        // The banner is made square, with each side equal to the screen width; a 1080-pixel-wide
        // screen gives a 1080 by 1080 banner.
        mBanner.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        mBanner.setPages(new CBViewHolderCreator<SingleProductHolder>() {
            @Override
            public SingleProductHolder createHolder() {
                return new SingleProductHolder(null);
            }
        }, urls).setPageIndicator(new int[]{R.drawable.zhishiqi_xiaobaidian, R.drawable.zhishiqi_xiaohongdian});
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setPrice(String ihaveuPrice, String marketPrice) {
        // The strings are shown as given, with only the yuan sign in front: "199" becomes "￥199".
        mPrice.setText("￥" + ihaveuPrice);
        mMarketPrice.setText("￥" + marketPrice);
    }

    public void setColorText(String colorName) {
        // The label is prefixed to the colour name and the view is made visible again, undoing
        // hideColorText.
        mColorText.setText("颜色: " + colorName);
        mColorText.setVisibility(View.VISIBLE);
    }

    public void hideColorText() {
        mColorText.setVisibility(View.GONE);
    }

    public void setColorRecycler(List<ProductCompleteRelateProducts> colors) {
        // Each call builds a new adapter, which replaces any earlier colour list.
        mColorRecycler.setAdapter(new SPColorAdapter(this, colors));
        mColorRecycler.setVisibility(View.VISIBLE);
    }

    public void hideColorRecycler() {
        mColorRecycler.setVisibility(View.GONE);
    }

    public void setSizeTextAndRecycler(String text, ArrayList<SPSizeModel> sizes) {
        // Set before the adapter is built; from here on, add-to-cart and buy-now are refused until
        // a size is tapped.
        mHasSize = true;
        mSizeText.setText(text);
        final SPSizeAdapter adapter = new SPSizeAdapter(this, sizes);
        // Only sizes in stock react to taps, so a sold-out size can never become mMeasure.
        adapter.setOnSizeClickListener(new SPSizeAdapter.onSizeClickListener() {
            @Override
            public void onSizeClick(View view, int position, SPSizeModel sizeModel) {
                // Keeps the size of the last tapped row; this is what addCart sends.
                mMeasure = sizeModel.getSize();
                // Redraws every row after a tap, not only the one tapped.
                adapter.notifyDataSetChanged();
            }
        });
        mSizeRecycler.setAdapter(adapter);
        mSizeText.setVisibility(View.VISIBLE);
        mSizeRecycler.setVisibility(View.VISIBLE);
    }

    public void hideSizeTextAndRecycler() {
        // With this flag false, checkSize always passes and addCart sends mMeasure as it stands,
        // null if no size was ever tapped.
        mHasSize = false;
        mSizeText.setVisibility(View.GONE);
        mSizeRecycler.setVisibility(View.GONE);
    }

    public void setCollectState() {
        // The flag, text and colour change together, so the next tap on the button acts on the
        // state the user sees.
        mIsCollect = true;
        mCollect.setText("已收藏");
        mCollect.setTextColor(getResources().getColor(R.color.textRed));
    }

    public void setUnCollectState() {
        // Undoes setCollectState; changeCollect uses it for an immediate flip before the remove
        // request returns.
        mIsCollect = false;
        mCollect.setText("收藏");
        mCollect.setTextColor(getResources().getColor(R.color.textBlack));
    }

    public void showDefaultBuyLayout() {
        mBuyLayout.setVisibility(View.VISIBLE);
        mSellOut.setVisibility(View.GONE);
    }

    public void showSellOutLayout() {
        mBuyLayout.setVisibility(View.GONE);
        mSellOut.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the info tab. The presenter calls this once all requests are in, also after it has
     * closed the screen for a missing product, which then has nothing to show.
     */
    public void clickInfoLayout() {
        // Skips the fragment transaction once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        // The presenter's product data travels to the fragment serialized in its arguments under
        // this key.
        args.putSerializable("KEY_SINGLEPRODUCT_COMPLETEDATA", mPresenter.getProductComplete());
        SingleProductInfo fragment = new SingleProductInfo();
        fragment.setArguments(args);
        showTab(fragment, mInfoTab, mParamsTab);
    }

    private void clickParamsLayout() {
        // The params fragment is created without arguments.
        showTab(new SingleProductParams(), mParamsTab, mInfoTab);
    }

    private void showTab(Fragment fragment, IhaveuTextView selected, IhaveuTextView other) {
        // The selected tab turns red and the other black, marking which fragment is in the
        // container.
        selected.setTextColor(getResources().getColor(R.color.textRed));
        other.setTextColor(getResources().getColor(R.color.textBlack));
        // replace removes whichever tab fragment was in sp_container before adding this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.sp_container, fragment).commit();
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.sp_back:
                finish();
                break;
            case R.id.sp_info_tab:
                clickInfoLayout();
                break;
            case R.id.sp_params_tab:
                clickParamsLayout();
                break;
            case R.id.sp_collect:
                if (loginFirst(RouteHelper.REQUEST_CODE_FROM_SINGLE_PRODUCT_STARMENU)) {
                    changeCollect();
                }
                break;
            case R.id.sp_cart:
                if (loginFirst(RouteHelper.REQUEST_CODE_FROM_SINGLE_PRODUCT_CARTBUTTON)) {
                    openCart();
                }
                break;
            case R.id.sp_add_cart:
                // checkSize runs before loginFirst, so a missing size shows a toast without
                // opening Login, and a size is already chosen when onActivityResult later calls
                // addCart.
                if (checkSize() && loginFirst(RouteHelper.REQUEST_CODE_FROM_SINGLE_PRODUCT_CARTBUTTON_HAS_CONSUME)) {
                    addCart(false);
                }
                break;
            case R.id.sp_buy_now:
                if (checkSize() && loginFirst(RouteHelper.REQUEST_CODE_FROM_SINGLE_PRODUCT_CARTBUTTON_NOW_BUY)) {
                    addCart(true);
                }
                break;
        }
    }

    /**
     * True when logged in; otherwise opens Login, and onActivityResult carries on with requestCode.
     */
    private boolean loginFirst(int requestCode) {
        if (UserManager.getInstance(this).isLogin()) {
            return true;
        }
        // No bundle is passed; the request code alone tells onActivityResult which action to
        // resume.
        ChangeActivity.changeActivityForResult(this, null, Login.class, requestCode);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resume step is skipped while the user is still not logged in, whatever resultCode
        // Login returned, so backing out of Login does nothing.
        if (!UserManager.getInstance(this).isLogin()) {
            return;
        }
        // Each code repeats the action its button started; the cart cases skip checkSize here
        // because it had already passed before Login opened.
        switch (requestCode) {
            case RouteHelper.REQUEST_CODE_FROM_SINGLE_PRODUCT_STARMENU:
                changeCollect();
                break;
            case RouteHelper.REQUEST_CODE_FROM_SINGLE_PRODUCT_CARTBUTTON:
                openCart();
                break;
            case RouteHelper.REQUEST_CODE_FROM_SINGLE_PRODUCT_CARTBUTTON_HAS_CONSUME:
                addCart(false);
                break;
            case RouteHelper.REQUEST_CODE_FROM_SINGLE_PRODUCT_CARTBUTTON_NOW_BUY:
                addCart(true);
                break;
        }
    }

    /**
     * The state flips at once; the presenter puts it back if the request fails.
     */
    private void changeCollect() {
        // Removal needs the presenter's collect id, while adding needs only the product id.
        if (mIsCollect) {
            setUnCollectState();
            mPresenter.removeCollect(mPresenter.getCollectId());
        } else {
            setCollectState();
            mPresenter.addCollect(mProductId);
        }
    }

    private boolean checkSize() {
        // For example, with mHasSize true and mMeasure null the toast shows and the action is
        // refused; with mHasSize false it returns true at once.
        if (mHasSize && mMeasure == null) {
            MeasureToast.showToast("请选择尺码");
            return false;
        }
        return true;
    }

    /**
     * Puts the product (and chosen size) into the cart; buy now then opens the cart from here.
     */
    private void addCart(final boolean buyNow) {
        showRequestLoading();
        // mMeasure is null for products without sizes.
        new CartRequest().createCartData(mProductId + "", mMeasure, new IModelResponse<RetailCart>() {
            @Override
            public void onSuccess(RetailCart model, ArrayList<RetailCart> list) {
                hideRequestLoading();
                // Buy-now skips the badge reload here; onResume reloads it when the user comes
                // back from the cart.
                if (buyNow) {
                    openCart();
                } else {
                    MeasureToast.showToast("已加入购物车");
                    loadCartNum();
                }
            }

            @Override
            public void onError(String msg) {
                hideRequestLoading();
                // The server's message is not shown; the toast is always the same.
                MeasureToast.showToast("加入购物车失败");
            }
        });
    }

    /**
     * CartActivity shows its back arrow only for this "KEY_FROM_SINGLEPRODUCT" value.
     */
    private void openCart() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FROM_SINGLEPRODUCT", "VAULE_FROM_SINGLEPRODUCT");
        ChangeActivity.changeActivity(this, bundle, CartActivity.class);
    }

    /**
     * The badge counts cart entries, as MainActivity's does.
     */
    private void loadCartNum() {
        // Errors leave the badge showing its previous value.
        new CartRequest().loadCartData(new IModelResponse<RetailCartsWrapper>() {
            @Override
            public void onSuccess(RetailCartsWrapper model, ArrayList<RetailCartsWrapper> list) {
                // The count is the number of rows in retail_carts; it is stored in the CartRemind
                // singleton and then read back from it.
                CartRemind.getInstance().setsize(model.getRetail_carts().size());
                int size = CartRemind.getInstance().getSize();
                // A count of 0 hides the badge; counts from 1 to 99 show the number, and 100 or
                // more shows "99+".
                mCartNum.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
                mCartNum.setText(size > 99 ? "99+" : size + "");
            }

            @Override
            public void onError(String msg) {
            }
        });
    }
}
