/*
 * Lets the user edit or delete one saved contact address, reusing the add-contact screen it
 * extends. onCreate reads the Contact and its list position from the launching intent and
 * pre-fills the form, and setSpinnerData preselects the stored province, city and town once the
 * parent supplies area lists. Saving sends an update request and, when the default box is ticked,
 * a second request to make the saved contact the default. The activity finishes only after every
 * request in that chain succeeds. Deleting first asks for confirmation, then sends a delete
 * request and finishes on success.
 */
package com.jalsano.app.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.data.ContactArea;
import com.jalsano.app.datarequest.ContactRequest;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.User;
import com.jalsano.app.mvpmodels.Contact;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 修改联系人页面
 *
 */
public class UpdateContactActivity extends AddContactActivity {

    private Contact mContactData;
    private IhaveuTextView mSaveContact;
    private LinearLayout viewLineTop;
    private View viewLine;
    private ContactRequest request = new ContactRequest();
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a bundle under KEY_BUNDLE holding a serialized Contact,
        // otherwise these calls fail on a null bundle or the later getName call fails on a null
        // contact.
        mContactData = (Contact) getIntent().getBundleExtra("KEY_BUNDLE").getSerializable("KEY_CONTACT_DATA");
        mPosition = getIntent().getBundleExtra("KEY_BUNDLE").getInt("k_position");
        mSaveContact = (IhaveuTextView) findViewById(R.id.save_contact);
        mSaveContact.setOnClickListener(this);
        viewLineTop = (LinearLayout) findViewById(R.id.setDefault_view_12dp);
        viewLine = findViewById(R.id.setDefault_view);
        // The default-address row is shown, unticked, only for a position above zero. A position
        // of 0, or a missing k_position key which getInt returns as 0, hides the row and its
        // separator lines.
        if (mPosition > 0) {
            viewLineTop.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            setDefault.setVisibility(View.VISIBLE);
            setDefault.setChecked(false);
        } else {
            viewLineTop.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            setDefault.setVisibility(View.GONE);
        }
        mToolbarHelper.setRightBtnStr("删除");
        mToolbarHelper.getRightBtnView().setOnClickListener(this);
        mToolbarHelper.setCenterName("修改地址");

        mName.setText(mContactData.getName());
        mPhone.setText(mContactData.getMobile());
        mMail.setText(mContactData.getPostcode());
        mAddress.setText(mContactData.getAddress());
    }

    @Override
    public void onClick(View v) {
        // The parent's click handling runs first; this switch only adds the save button and the
        // toolbar delete button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.save_contact:
                // Saving is attempted only when verifyInput returns true, so saveContact is
                // reached only after the form has passed the parent's checks.
                if (verifyInput()) {
                    saveContact();
                }
                break;
            case R.id.toolbarRightBtn:
                // Deletion waits for the positive button of the confirmation dialog. The second
                // listener does nothing, so choosing it leaves the contact untouched.
                Util.alert(this, "提示", "是否删除该地址", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteContact();
                            }
                        }
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                break;
        }
    }

    @Override
    public void setSpinnerData(ContactArea data) {
        // The parent fills provinceList first. The contains check keeps setSelection from
        // receiving -1 when the stored province is not in the list.
        super.setSpinnerData(data);
        // 在这里添加修改逻辑
        if (provinceList.contains(mContactData.getProvince())) {
            mProvinceSpinner.setSelection(provinceList.indexOf(mContactData.getProvince()));
        }
        // City and town lists arrive later through these listeners. Each stored name is selected
        // only if it appears in the list delivered for the current province or city.
        setOnSelectProvinceListener(new OnSelectProvinceListener() {
            @Override
            public void onSelectProvince(ArrayList<String> cityList) {
                if (cityList.contains(mContactData.getCity())) {
                    mCitySpinner.setSelection(cityList.indexOf(mContactData.getCity()));
                }
            }
        });
        setOnSelectCityListener(new OnSelectCityListener() {
            @Override
            public void onSelectCity(ArrayList<String> townList) {
                if (townList.contains(mContactData.getTown())) {
                    mTownSpinner.setSelection(townList.indexOf(mContactData.getTown()));
                }
            }
        });
    }

    /**
     * 保存联系人
     */
    @Override
    public void saveContact() {
        showHandleLoading();
        // The update sends the stored contact id with the inherited form fields. On success the
        // returned model's id, not mContactData's, is used for the default request.
        request.putUpdateContact(mContactData.getId(), mNameStr, mPhoneStr, mMailStr, mProvinceStr, mCityStr, mTownStr, mAddressStr, new IModelResponse<Contact>() {
            @Override
            public void onSuccess(Contact model, ArrayList<Contact> list) {
                // The loading indicator is hidden and the activity finished only at the end of the
                // chain. With the box ticked that means after both requests succeed; a failure in
                // either shows a toast and keeps the screen open.
                if (setDefault.isChecked()) {
                    request.putDefaultContact(model.getId(), new IModelResponse<User>() {
                        @Override
                        public void onSuccess(User model, ArrayList<User> list) {
                            hideHandleLoading();
                            finish();
                        }

                        @Override
                        public void onError(String error) {
                            hideHandleLoading();
                            MeasureToast.showToast("网络错误,,,,,");
                        }
                    });
                } else {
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

    /**
     * 设为默认地址
     */
    public void setDefault() {
        if (verifyInput()) {
            showHandleLoading();
            // Performs the same update as saveContact but always follows it with the default
            // request, whatever the checkbox says, and sends nothing when verifyInput fails.
            request.putUpdateContact(mContactData.getId(), mNameStr, mPhoneStr, mMailStr, mProvinceStr, mCityStr, mTownStr, mAddressStr, new IModelResponse<Contact>() {
                @Override
                public void onSuccess(Contact model, ArrayList<Contact> list) {
                    request.putDefaultContact(model.getId(), new IModelResponse<User>() {
                        @Override
                        public void onSuccess(User model, ArrayList<User> list) {
                            hideHandleLoading();
                            finish();
                        }

                        @Override
                        public void onError(String error) {
                            hideHandleLoading();
                            MeasureToast.showToast("网络错误,,,,,");
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    hideHandleLoading();
                    MeasureToast.showToast("网络错误");
                }
            });
        }
    }

    /**
     * 删除联系人
     */
    public void deleteContact() {
        showHandleLoading();
        // Only the contact id is sent. On success the screen closes; on a Volley error the loading
        // indicator is hidden and a toast is shown.
        request.deleteContact(mContactData.getId(), new UtilVolley.JsonResponse() {

            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                hideHandleLoading();
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                hideHandleLoading();
                MeasureToast.showToast("网络错误");
            }
        });
    }

}
