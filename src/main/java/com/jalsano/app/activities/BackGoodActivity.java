/*
 * Runs the screen where a buyer submits the return of one item in an order. onCreate fixes the
 * payment type and the order and unit ids, then init asks BackGoodPresenter for the trade unit,
 * and initUnit picks a layout by payment type. With "express" only a phone number is taken; any
 * other type shows a bank-refund form with name, bank, account and province/city spinners. The
 * presenter calls back through IBackGood: setTrade fills the product views, setSpinnerData fills
 * the spinners and toReturnInfo opens the next screen. A submit tap calls verifyInput, which fills
 * the m...Str fields, then passes them to the presenter.
 */
package com.jalsano.app.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.toolbox.NetworkImageView;
import com.jalsano.app.R;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.data.ContactArea;
import com.jalsano.app.data.ContactCity;
import com.jalsano.app.data.ContactCountry;
import com.jalsano.app.data.ContactProvince;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.interfaces.IBackGood;
import com.jalsano.app.mvpmodels.TradeUnit;
import com.jalsano.app.presenter.BackGoodPresenter;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.UActionBar;
import com.jalsano.app.widget.DEditText;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

/**
 * @des 退货流程提交
 */
public class BackGoodActivity extends BaseActivity implements View.OnClickListener, IBackGood {
    private NetworkImageView productImage;
    private IhaveuTextView productName;
    private IhaveuTextView productColor;
    private IhaveuTextView productSize;
    private IhaveuTextView productPrice;
    /**
     * initUnit and verifyInput compare this value with "express" to choose the phone-only path or
     * the bank-refund path.
     */
    private String payment;
    private LinearLayout huodaofukuagnLayout;
    private LinearLayout onlineLayout;
    private int tradesId;
    private int UnitId;
    private IhaveuTextView backMony;
    private IhaveuTextView backSubmit;
    private BackGoodPresenter backGoodPresenter;
    private TradeUnit tradeUnit;
    private DEditText backName;
    private DEditText backBank;
    private DEditText backBankNum;
    private DEditText backTel;
    private UActionBar mUActionBar;
    private Spinner mProvinceSpinner;
    private Spinner mCitySpinner;
    /**
     * Spinner position minus one, so -1 while the prompt row is selected.
     */
    public int mProvincePosition;

    // 省份数据源
    ArrayList<String> provinceList;
    // 城市数据源
    ArrayList<String> cityList;
    public Context mContext;
    /**
     * This class has no setter for it, so it is called only if something assigns the public field.
     */
    public AddContactActivity.OnSelectProvinceListener mSelectProvinceListener;
    public String mNameStr;
    public String mBankStr;
    public String mBankNumStr;
    public String mProvinceStr;
    public String mCityStr;
    public String mPhoneStr;
    /**
     * Each is the first row of its spinner, and verifyInput rejects it as "nothing chosen".
     */
    public static final String STR_CHOOSE_PROVINCE = "请选择开户省份";
    public static final String STR_CHOOSE_CITY = "请选择开户城市";

    private static final String TAG = "BackGoodActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_good);
        getIntent().getBundleExtra("KEY_BUNDLE");

        payment = "alipay_forex";
        tradesId = 36889;
        UnitId = 33873;

        initActionBar();
        init();
    }


    @Override
    protected void initActionBar() {
        super.initActionBar();
        // The bar wraps the custom header view in the layout and uses the activity title as its
        // text.
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        mUActionBar.setState(2, View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUActionBar.setTitle(getTitle().toString());
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
    }

    private void init(){
        // The presenter gets this activity both as a Context and as the IBackGood that receives
        // its results.
        backGoodPresenter = new BackGoodPresenter(this, this);
        // This must be set before setSpinnerData runs, because the province listener builds its
        // city adapter with it.
        mContext = this;
        productImage = (NetworkImageView)findViewById(R.id.product_image);
        productName = (IhaveuTextView)findViewById(R.id.product_name);
        productColor = (IhaveuTextView)findViewById(R.id.product_color);
        productSize = (IhaveuTextView)findViewById(R.id.product_size);
        productPrice = (IhaveuTextView)findViewById(R.id.product_product_price);
        huodaofukuagnLayout = (LinearLayout)findViewById(R.id.huodaofukuang_layout);
        onlineLayout = (LinearLayout)findViewById(R.id.online_layout);
        backMony = (IhaveuTextView)findViewById(R.id.back_money);
        backSubmit = (IhaveuTextView)findViewById(R.id.back_submit);
        showRequestLoading();
        backSubmit.setOnClickListener(this);
        // The request goes out before initUnit, but the result only arrives later through
        // setTrade, and tradeUnit stays null until then.
        backGoodPresenter.getTradeUnit(tradesId,UnitId);

        initUnit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_submit:
                if (verifyInput()){
                    Log.d(TAG, "mProvinceStr"+mProvinceStr + "\nmCityStr:"+mCityStr);
                    showRequestLoading();
                    // tradeUnit.getId() needs setTrade to have run already. On the express path
                    // verifyInput refreshes only mPhoneStr, so the province, city, name and bank
                    // arguments keep their earlier values.
                    backGoodPresenter.submit(tradesId,tradeUnit.getId(),mProvinceStr,mCityStr,mPhoneStr,mBankNumStr,mNameStr,mBankStr);//货到付款
                }
                break;
        }
    }


    public void initUnit(){
        // The two branches bind backTel to different views (back_tel or back_huodao_tel), so
        // verifyInput always reads the phone field that is visible.
        if (payment.equals("express")){
            huodaofukuagnLayout.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.VISIBLE);
            backTel = (DEditText)findViewById(R.id.back_tel);
        }else{
            // Area data is requested only for the bank-refund form, because only that form has
            // spinners.
            backGoodPresenter.loadContactAreaData();
            huodaofukuagnLayout.setVisibility(View.VISIBLE);
            onlineLayout.setVisibility(View.GONE);
            backName = (DEditText)findViewById(R.id.back_name);
            backTel = (DEditText)findViewById(R.id.back_huodao_tel);

            backBank = (DEditText)findViewById(R.id.back_bank);
            backBankNum = (DEditText)findViewById(R.id.back_bank_num);

            mProvinceSpinner = (Spinner)findViewById(R.id.province);

            mCitySpinner = (Spinner)findViewById(R.id.city);

        }
    }


    @Override
    public void setTrade(TradeUnit model) {
        this.tradeUnit = model;
        productImage.setImageUrl(ImageHelper.getFullImageUrl(tradeUnit.getItem().getProduct().getMajor_pic(), 300), BaseApplication.getVolleyImageLoader());
        productName.setText(tradeUnit.getItem().getProduct().getName());
        productColor.setText(tradeUnit.getItem().getProduct().getColor_name());
        productSize.setText(tradeUnit.getItem().getMeasure());
        // The refund line copies the displayed price text, so it shows the same discount value
        // with the same currency sign.
        productPrice.setText("￥" + tradeUnit.getDiscount());
        backMony.setText(productPrice.getText());
    }

    @Override
    public void setSpinnerData(final ContactArea data) {
        // 设置省份选择数据源
        provinceList = new ArrayList<String>();
        provinceList.add(STR_CHOOSE_PROVINCE);
        // Provinces come from the first country only, in data order, after the prompt row.
        for (ContactProvince contactProvince : data.getCountries().get(0).getProvinces()){
            provinceList.add(contactProvince.getName());
        }
        ArrayAdapter<String> provinceArrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, provinceList);
        mProvinceSpinner.setAdapter(provinceArrayAdapter);
        mProvinceSpinner.setEnabled(true);

        // 省份选择完成监听事件
        mProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mProvincePosition = position -1;
                cityList = new ArrayList<String>();
                cityList.add(STR_CHOOSE_CITY);
                // 设置城市选择数据源
                if (position > 0 ){
                    // mProvincePosition is at least 0 here because position > 0; position 1 reads
                    // the first province.
                    for (ContactCity contactCity: data.getCountries().get(0).getProvinces().get(mProvincePosition).getCities()){
                        cityList.add(contactCity.getName());
                    }
                }

                ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(mContext, R.layout.simple_list_item, cityList);
                // Replacing the adapter drops cities left from any earlier province and puts the
                // prompt row back in front.
                mCitySpinner.setAdapter(cityAdapter);
                mCitySpinner.setEnabled(true);

                if (mSelectProvinceListener != null ){
                    mSelectProvinceListener.onSelectProvince(cityList);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void toReturnInfo() {
        Bundle bundle = new Bundle();
        bundle.putInt("tradesId",tradesId);
        // The next screen reads these keys; both ids come from this activity's state, and the
        // second one needs setTrade to have run.
        bundle.putInt("tradeUnit",tradeUnit.getId());
        ChangeActivity.changeActivity(this, bundle, com.jalsano.app.activities.ReturnInfoActivity.class);
        // Closing this screen means Back from the next one does not return to a form that was
        // already submitted.
        finish();
    }

    public boolean verifyInput() {
        boolean onverify = false;
        // The bank-refund fields are read and checked only when the payment is not "express".
        // Name, province and city each return false at once with one toast; the bank name and
        // account are stored without checks.
        if (!payment.equals("express")){
            mNameStr = backName.getText().trim();
            mBankStr = backBank.getText().trim();
            mBankNumStr = backBankNum.getText().trim();
            mProvinceStr = mProvinceSpinner.getSelectedItem().toString();
            mCityStr = mCitySpinner.getSelectedItem().toString();
            if (!MeasureTextUtil.isValidText(mNameStr)) {
                MeasureToast.showToast("收件人姓名不能为空");
                return onverify;
            }else if (!MeasureTextUtil.isValidText(mProvinceStr) || mProvinceStr.equals(STR_CHOOSE_PROVINCE)){
                MeasureToast.showToast("省份不能为空");
                return onverify;
            } else if ( !MeasureTextUtil.isValidText(mCityStr) || mCityStr.equals(STR_CHOOSE_CITY)){
                MeasureToast.showToast("城市不能为空");
                return onverify;
            }
        }
        // Both paths end with the phone check: it must be present and pass idMobile, and the
        // result is true only if it passes.
        mPhoneStr = backTel.getText().trim();
        if (!MeasureTextUtil.isValidText(mPhoneStr)){
            MeasureToast.showToast("手机号码不能为空");
        } else if (!MeasureTextUtil.idMobile(mPhoneStr)) {
            MeasureToast.showToast("手机号码为1开头的11位数字");
        } else {

            onverify = true;
        }

        return onverify;
    }
}
