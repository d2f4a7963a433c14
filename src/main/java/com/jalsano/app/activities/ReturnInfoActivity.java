/*
 * Shows the details of one returned item: it reads a trade id and trade-unit id from the
 * KEY_BUNDLE extra, shows a loading state and asks BackGoodPresenter for the return record.
 * showInfo, the IReturnInfo callback, receives a TradeUnit and fills in product details, the
 * amount, a status label and one of two return-detail panels. The panel is chosen by whether the
 * record has a valid return bank, and the text views inside each panel are looked up only when
 * that panel is filled.
 */
package com.jalsano.app.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.jalsano.app.R;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.interfaces.IReturnInfo;
import com.jalsano.app.mvpmodels.TradeUnit;
import com.jalsano.app.presenter.BackGoodPresenter;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.UActionBar;
import com.jalsano.app.widget.IhaveuTextView;

//退货信息界面
public class ReturnInfoActivity extends BaseActivity implements View.OnClickListener, IReturnInfo {

    private static final String TAG = "ReturnInfoActivity";
    private BackGoodPresenter backGoodPresenter;
    /**
     * Both come from the launching intent and are passed together to the presenter in init.
     */
    private int tradeUnit, tradesId; //物品id
    private NetworkImageView productImage;//商品头像
    private IhaveuTextView productName, productColor, productSize, productPrice, backName, tradeMoney,
            tradeMoneyWay, backBank, backTel, backBankNum, tradeStats, mProvince, mCity, tel;

    private UActionBar mUActionBar;
    private LinearLayout huodaofukuagnLayout, onlineLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_info);
        Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
        // Both extras must be present as Integer values; the casts unbox them straight into int
        // fields.
        tradesId = (Integer) bundle.get("tradesId");
        tradeUnit = (Integer) bundle.get("tradeUnit");
        initActionBar();
        init();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        // Uses UActionBar's state 2 for this header; the title is the activity's own title.
        mUActionBar.setState(2, View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUActionBar.setTitle(getTitle().toString());

        //设置标题栏背景
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);

    }

    private void init() {
        // The activity passes itself twice to the presenter, once as the context and once as the
        // IReturnInfo view.
        backGoodPresenter = new BackGoodPresenter(this, this);
        productImage = (NetworkImageView) findViewById(R.id.product_image);
        productName = (IhaveuTextView) findViewById(R.id.product_name);
        productColor = (IhaveuTextView) findViewById(R.id.product_color);
        productSize = (IhaveuTextView) findViewById(R.id.product_size);
        productPrice = (IhaveuTextView) findViewById(R.id.product_product_price);
        huodaofukuagnLayout = (LinearLayout) findViewById(R.id.huodaofukuang_layout);
        onlineLayout = (LinearLayout) findViewById(R.id.online_layout);
        tradeStats = (IhaveuTextView) findViewById(R.id.trade_stats);
        tradeMoney = (IhaveuTextView) findViewById(R.id.trade_money);
        tradeMoneyWay = (IhaveuTextView) findViewById(R.id.trade_money_way);
        tel = (IhaveuTextView)findViewById(R.id.return_tel);
        tel.setOnClickListener(this);
        // The loading indicator is shown before the request; the presenter side is what ends it.
        showRequestLoading();
        backGoodPresenter.getReturnInfo(tradesId, tradeUnit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void showInfo(TradeUnit model) {
        // The product's major picture is turned into a full URL with the size argument 300 and
        // loaded through the shared Volley image loader.
        productImage.setImageUrl(ImageHelper.getFullImageUrl(model.getItem()
                .getProduct().getMajor_pic(), 300), BaseApplication.getVolleyImageLoader());
        productName.setText(model.getItem().getProduct().getName());
        productColor.setText(model.getItem().getProduct().getColor_name());
        productSize.setText(model.getItem().getMeasure());
        // The item price and the refund amount both show the discount value with a yuan sign, for
        // example a discount of 199 shows as ￥199 twice.
        productPrice.setText("￥" + model.getDiscount());

        tradeMoney.setText("￥" + model.getDiscount());



        // Only the five listed statuses set text; any other value leaves the status view's text as
        // the layout set it, and only freezed changes the text color.
        switch (model.getStatus()) {
            case "audit":
                tradeStats.setText("审核中");
                break;
            case "receive":
                tradeStats.setText("待收货");
                break;
            case "transfer":
                tradeStats.setText("退款中");
                break;
            case "complete":
                tradeStats.setText("已退款");
                break;
            case "freezed":
                tradeStats.setText("已取消");
                tradeStats.setTextColor(getResources().getColor(R.color.gray8e));
                break;
        }

        // A valid return bank shows the online layout with just the return phone; otherwise the
        // other layout is filled with name, phone, branch, account, province and city.
        if (MeasureTextUtil.isValidText(model.getReturn_bank())) {
            tradeMoneyWay.setText("(退至退款信息中提供的账户)");

            huodaofukuagnLayout.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.VISIBLE);
            // The online and the other layout each have their own phone view, so backTel points to
            // whichever one this branch fills.
            backTel = (IhaveuTextView) findViewById(R.id.back_tel);
            backTel.setText(model.getReturn_phone());

        } else {
            // backName, backBank, backBankNum, mProvince and mCity stay null unless this branch
            // runs, since they are looked up only here.
            tradeMoneyWay.setText("(按原支付路径退回)");

            huodaofukuagnLayout.setVisibility(View.VISIBLE);
            onlineLayout.setVisibility(View.GONE);

            backName = (IhaveuTextView) findViewById(R.id.back_name);
            backName.setText(model.getReturn_name());
            backTel = (IhaveuTextView) findViewById(R.id.back_huodao_tel);
            backTel.setText(model.getReturn_phone());
            backBank = (IhaveuTextView) findViewById(R.id.back_bank);
            backBank.setText(model.getReturn_branch());
            backBankNum = (IhaveuTextView) findViewById(R.id.back_bank_num);
            backBankNum.setText(model.getReturn_account());
            mProvince = (IhaveuTextView) findViewById(R.id.province);
            mProvince.setText(model.getReturn_province());
            mCity = (IhaveuTextView) findViewById(R.id.city);

            mCity.setText(model.getReturn_city());
        }
    }
}
