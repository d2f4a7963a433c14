/*
 * Runs the screen for entering a new delivery address, then saving it. Once setSpinnerData
 * receives area data, the province, city and district spinners are filled in a chain: choosing a
 * province rebuilds the city list, and choosing a city rebuilds the district list. A save tap
 * calls verifyInput, which copies every field into the m...Str fields and stops at the first
 * invalid one. saveContact then sends those strings and, if the default box is ticked, makes a
 * second request that marks the new address as the default.
 */
package com.jalsano.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.jalsano.app.R;
import com.jalsano.app.data.ContactArea;
import com.jalsano.app.data.ContactCity;
import com.jalsano.app.data.ContactCountry;
import com.jalsano.app.data.ContactProvince;
import com.jalsano.app.data.ContactTown;
import com.jalsano.app.datarequest.ContactRequest;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.User;
import com.jalsano.app.mvpmodels.Contact;
import com.jalsano.app.presenter.AddContactPresenter;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.widget.DEditText;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

/**
 * @des 添加收货地址
 */
public class AddContactActivity extends BaseActivity implements View.OnClickListener {

    public IhaveuTextView saveContace;
    public CheckBox setDefault;

    public DEditText mName;
    public DEditText mMail;
    public DEditText mPhone;
    public DEditText mAddress;

    /**
     * Each spinner's position 0 is a prompt string, so a real item at spinner position p is entry
     * p-1 in the area data.
     */
    public Spinner mProvinceSpinner;
    public Spinner mCitySpinner;
    public Spinner mTownSpinner;

    /**
     * Filled by verifyInput and read by saveContact, so they hold the values checked most
     * recently.
     */
    public String mNameStr;
    public String mMailStr;
    public String mPhoneStr;
    public String mAddressStr;
    public String mProvinceStr;
    public String mCityStr;
    public String mTownStr;

    /**
     * Created in onCreate with this activity; it is asked to load the area data that
     * setSpinnerData turns into spinner lists.
     */
    public AddContactPresenter mAddContactPresenter;
    public OnSelectProvinceListener mSelectProvinceListener;
    public OnSelectCityListener mOnSelectCityListener;

    /**
     * Each string is both the first row of its spinner and the marker verifyInput uses to tell
     * that nothing was chosen.
     */
    public static final String STR_CHOOSE_PROVINCE = "选择所在的省份";
    public static final String STR_CHOOSE_CITY = "选择所在的城市";
    public static final String STR_CHOOSE_DOWN = "选择所在的区/县";

    // 当前选中的省的位置
    public int mProvincePosition;

    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        // Kept so the anonymous spinner listeners can build adapters without a reference to the
        // outer class.
        mContext = this;
        initToolbar();
        // The loading state starts before the area data is requested; its end is not handled in
        // this class.
        showRequestLoading();
        mToolbarHelper.setCenterName("添加新地址");
        mToolbarHelper.hideRightBtn();
        mToolbarHelper.getRightBtnView().setOnClickListener(this);
        mToolbarHelper.getBackArrow().setOnClickListener(this);

        mName = (DEditText)findViewById(R.id.name);
        mName.setDeleteBtnImage(R.drawable.ic_input_delete);

        mPhone = (DEditText)findViewById(R.id.phone);
        mPhone.setDeleteBtnImage(R.drawable.ic_input_delete);

        mMail = (DEditText)findViewById(R.id.mailNum);
        mMail.setDeleteBtnImage(R.drawable.ic_input_delete);

        mProvinceSpinner = (Spinner)findViewById(R.id.province);

        mAddress = (DEditText)findViewById(R.id.address);
        mAddress.setDeleteBtnImage(R.drawable.ic_input_delete);
        // Padding is in dp, changed to pixels, so the typed text stays clear of the delete button
        // on every screen density.
        mAddress.getEditText().setPadding( MeasureUtil.dip2px(12), MeasureUtil.dip2px(18), MeasureUtil.dip2px(35), MeasureUtil.dip2px(18));

        mCitySpinner = (Spinner)findViewById(R.id.city);
        mTownSpinner = (Spinner)findViewById(R.id.town);

        mAddContactPresenter = new AddContactPresenter(this);
        mAddContactPresenter.loadContactAreaData();

        // A single-line text type together with IME_ACTION_DONE gives the keyboard a Done key on
        // the last field, not a newline.
        mAddress.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);//文本类型
        mAddress.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        saveContace = (IhaveuTextView) findViewById(R.id.save_contact);
        saveContace.setOnClickListener(this);
        setDefault = (CheckBox)findViewById(R.id.setDefault);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save_contact:
                // Nothing is sent unless every check passes; verifyInput has already shown a toast
                // for the first problem it found.
                if (verifyInput()){
                    saveContact();
                }
                break;
            case R.id.toolbarBack:
                finish();
                break;
        }
    }


    /*================================ 省市区选择监听 ================================*/

    // 省份数据源
    ArrayList<String> provinceList;
    // 城市数据源
    ArrayList<String> cityList;
    // 区/县数据源
    ArrayList<String> townList;
    /**
     * One request object serves both the add call and the later default-address call.
     */
    private ContactRequest request = new ContactRequest();

    /**
     * 设置省市区三联下拉数据源
     * @param data
     */
    public void setSpinnerData(final ContactArea data){

        // 设置省份选择数据源
        provinceList = new ArrayList<String>();
        provinceList.add(STR_CHOOSE_PROVINCE);
        // Only the first country in the area data is used; its provinces follow the prompt in
        // their data order.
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
                // This turns the spinner position into a province index, e.g. position 3 gives
                // index 2, and the prompt at position 0 gives -1. The city listener reads this
                // field later, so the province must be chosen first.
                mProvincePosition = position -1;
                // A fresh list is built on every choice, so cities from an earlier province never
                // remain; with the prompt selected it holds only the city prompt.
                cityList = new ArrayList<String>();
                cityList.add(STR_CHOOSE_CITY);
                // 设置城市选择数据源
                if (position > 0 ){
                    for (ContactCity contactCity: data.getCountries().get(0).getProvinces().get(mProvincePosition).getCities()){
                        cityList.add(contactCity.getName());
                    }
                }

                ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(mContext, R.layout.simple_list_item, cityList);
                // A new adapter replaces the old city list, so the chosen city goes back to the
                // first row, which is the prompt.
                mCitySpinner.setAdapter(cityAdapter);
                mCitySpinner.setEnabled(true);

                if (mSelectProvinceListener != null ){
                    // Listeners get the same list the city spinner shows, prompt row included.
                    mSelectProvinceListener.onSelectProvince(cityList);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // 城市选择完成监听事件
        mCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                townList = new ArrayList<String>();
                townList.add(STR_CHOOSE_DOWN);

                if (position > 0){
                    // Two offsets are in play here: the province comes from mProvincePosition and
                    // the city from position-1. Choosing the second province and the third city,
                    // for example, reads provinces[1].cities[2].towns.
                    for (ContactTown contactTown : data.getCountries().get(0).getProvinces().get(mProvincePosition).getCities().get(position-1).getTowns()){
                        townList.add(contactTown.getName());
                    }
                }

                ArrayAdapter<String> townAdapter = new ArrayAdapter<String>(mContext, R.layout.simple_list_item, townList);
                mTownSpinner.setAdapter(townAdapter);
                mTownSpinner.setEnabled(true);

                if (mOnSelectCityListener != null ){
                    // The list passed on starts with the district prompt, as the spinner's list
                    // does.
                    mOnSelectCityListener.onSelectCity(townList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setOnSelectProvinceListener(OnSelectProvinceListener selectProvinceListener){
        this.mSelectProvinceListener = selectProvinceListener;
    }

    public void setOnSelectCityListener(OnSelectCityListener onSelectCityListener){
        this.mOnSelectCityListener = onSelectCityListener;
    }

    public interface OnSelectProvinceListener {
        void onSelectProvince(ArrayList<String> cityNames);
    }

    public interface OnSelectCityListener {
        void onSelectCity(ArrayList<String> townNames);
    }


    /*================================ 地址数据提交 ================================*/

    public boolean verifyInput() {
        boolean onverify = false;
        mNameStr = mName.getText().trim();
        mPhoneStr = mPhone.getText().trim();
        mMailStr = mMail.getText().trim();
        mAddressStr = mAddress.getText().trim();

        // The spinner's own text is read, so a prompt string that is still selected is caught
        // below by comparing it with the constants.
        mProvinceStr = mProvinceSpinner.getSelectedItem().toString();
        mCityStr = mCitySpinner.getSelectedItem().toString();
        mTownStr = mTownSpinner.getSelectedItem().toString();

        if (!MeasureTextUtil.isValidText(mNameStr)) {
            MeasureToast.showToast("收件人姓名不能为空");
        }else if (!MeasureTextUtil.isValidText(mPhoneStr)){
            MeasureToast.showToast("手机号码不能为空");
        } else if (!MeasureTextUtil.idMobile(mPhoneStr)) {
            MeasureToast.showToast("手机号码为1开头的11位数字");
        } else if (!MeasureTextUtil.isValidText(mMailStr)){
            MeasureToast.showToast("邮政编码不能为空");
        } else if (mMailStr.length() != 6 || !MeasureTextUtil.isNuM(mMailStr)){
            MeasureToast.showToast("邮政编码为6位数字");
        } else if (!MeasureTextUtil.isValidText(mAddressStr)){
            MeasureToast.showToast("详细地址不能为空");
        } else if (!MeasureTextUtil.isValidText(mProvinceStr) || mProvinceStr.equals(STR_CHOOSE_PROVINCE)){
            MeasureToast.showToast("省份不能为空");
        } else if ( !MeasureTextUtil.isValidText(mCityStr) || mCityStr.equals(STR_CHOOSE_CITY)){
            MeasureToast.showToast("城市不能为空");
        } else if ( !MeasureTextUtil.isValidText(mTownStr) || mTownStr.equals(STR_CHOOSE_DOWN)){
            MeasureToast.showToast("区/县不能为空");
        } else {
            onverify = true;
        }

        return onverify;
    }

    /**
     * The values used are the ones verifyInput just stored, so it must run first.
     */
    public void saveContact(){
        showHandleLoading();
        request.addContact(mNameStr, mPhoneStr, mMailStr, mProvinceStr, mCityStr, mTownStr, mAddressStr, new IModelResponse<Contact>() {
            @Override
            public void onSuccess(Contact model, ArrayList<Contact> list) {
                // The default flag can only be set once the add call returns, because the second
                // request needs the id of the new address.
                if (setDefault.isChecked()){
                    request.putDefaultContact(model.getId(), new IModelResponse<User>() {
                        @Override
                        public void onSuccess(User model, ArrayList<User> list) {
                            // The screen closes only when both calls succeed; if the default call
                            // fails, the address exists but the screen stays open with a toast.
                            hideHandleLoading();
                            finish();
                        }

                        @Override
                        public void onError(String msg) {
                            hideHandleLoading();
                            MeasureToast.showToast("网络错误,,,,,");
                        }
                    });
                }else{
                    hideHandleLoading();
                    finish();
                }
            }

            @Override
            public void onError(String msg) {
                hideHandleLoading();
                MeasureToast.showToast("网络错误");
            }
        });
    }

}
