/*
 * Address management screen: refreshPage asks ManageContactPresenter for all contacts, and
 * setContactList shows a given list through a new ManageContactAdapter. The KEY_FROM_WHERE value
 * in the launching bundle sets the mode. From the mine page, the right toolbar button is hidden
 * and the back arrow just finishes. Any other caller gets a 编辑/完成 toggle, and a back press there
 * returns a Contact in the result. The list reloads on every resume and after the add or update
 * screens return.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalsano.app.R;
import com.jalsano.app.adapters.ManageContactAdapter;
import com.jalsano.app.mvpmodels.Contact;
import com.jalsano.app.presenter.ManageContactPresenter;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class ManageContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result extra key under which onBackPressed returns the chosen Contact.
     */
    public static final String KEY_CONTACT_DATA = "KEY_CONTACT_DATA";
    public static final int REQUEST_FROM_ADD_CONTACT = 100;
    public static final int REQUEST_FROM_UPDATE_CONTACT = 101;

    public static final String KEY_FROM_WHERE = "KEY_FROM_WHERE";//记录我的页面进入地址管理功能
    public static final String VALUE_FROM_FRAGMENT_MINE = "VALUE_FROM_FRAGMENT_MINE";//我的页面进入
    public static final String VALUE_FROM_SUBMIT_ORDER = "VALUE_FROM_SUBMIT_ORDER";

    private String mFromWhere;
    /**
     * Contact id passed in by the caller, or -1 when absent. It is handed to the adapter with each
     * new list.
     */
    private int mContactId = -1;
    private IhaveuTextView mAddView;
    private RecyclerView mRecyclerView;
    private ManageContactAdapter mContactAdapter;
    private ManageContactActivity mContext;
    private ManageContactPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_contact);
        mContext = this;
        showRequestLoading();

        // Callers must put KEY_FROM_WHERE in a "KEY_BUNDLE" bundle, because the mode checks call
        // equals on this value.
        mFromWhere = getIntent().getBundleExtra("KEY_BUNDLE").getString(KEY_FROM_WHERE);

        initToolbar();
        if (mFromWhere.equals(VALUE_FROM_FRAGMENT_MINE)) {
            mToolbarHelper.hideRightBtn();
        } else {
            mToolbarHelper.setRightBtnStr("编辑");
        }

        try {
            mContactId = getIntent().getBundleExtra("KEY_BUNDLE").getInt("k_contact_id", -1);
        } catch (Exception e) {
        }

        mToolbarHelper.getRightBtnView().setOnClickListener(this);
        mToolbarHelper.setCenterName("地址管理");
        mToolbarHelper.getBackArrow().setOnClickListener(this);
        mAddView = (IhaveuTextView) findViewById(R.id.add);

        mAddView.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mPresenter = new ManageContactPresenter(mContext);
        refreshPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPage();

    }

    protected void onRestart() {
        super.onRestart();
        initRightBtn();
    }

    public void refreshPage() {
        mPresenter.loadAllContactsData();
    }

    public boolean isShowEditBtn() {
        return mToolbarHelper.getRightBtnView().getVisibility() == View.VISIBLE;
    }

    /**
     * True while the label reads 编辑, before initRightBtn has switched it to 完成.
     */
    public boolean isEditStr() {
        return mToolbarHelper.getRightBtnView().getText().equals("编辑");
    }

    /**
     * Replaces the layout manager and adapter on each call, so every reload starts from a fresh
     * adapter that knows mContactId.
     */
    public void setContactList(ArrayList<Contact> list) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mContactAdapter = new ManageContactAdapter(mContext, list, mContactId);
        mRecyclerView.setAdapter(mContactAdapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add:
                ChangeActivity.changeActivityForResult(mContext, null, AddContactActivity.class,
                                                       REQUEST_FROM_ADD_CONTACT);
                break;
            // From the mine page the arrow closes without a result. Otherwise it goes through
            // onBackPressed so the caller receives a contact.
            case R.id.toolbarBack:
                if (mFromWhere.equals(VALUE_FROM_FRAGMENT_MINE)) {
                    finish();
                } else {
                    onBackPressed();
                }

                break;
            case R.id.toolbarRightBtn:
                initRightBtn();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FROM_ADD_CONTACT) {
            refreshPage();
            initRightBtn();
        }
        if (requestCode == REQUEST_FROM_UPDATE_CONTACT) {
            refreshPage();
            initRightBtn();
        }
    }

    /**
     * Flips the right button label between 编辑 and 完成 (or keeps it hidden in mine mode) and asks
     * the adapter to rebind all rows. It calls mContactAdapter, so a list must already have been
     * set.
     */
    private void initRightBtn() {
        if (mFromWhere.equals(VALUE_FROM_FRAGMENT_MINE)) {
            mToolbarHelper.hideRightBtn();
        } else if (isEditStr()) {
            mToolbarHelper.setRightBtnStr("完成");
            mAddView.setVisibility(View.VISIBLE);
        } else {
            mToolbarHelper.setRightBtnStr("编辑");
            mAddView.setVisibility(View.VISIBLE);
        }
        mContactAdapter.notifyDataSetChanged();
    }

    /**
     * 物理按钮“返回”
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        // && binds tighter than ||, so this reads as (button shown and list null) or list empty,
        // and an empty list returns a blank Contact in either mode. Otherwise, with the button
        // shown, the selected contact is returned, or the adapter's default contact when none is
        // selected. In mine mode with a non-empty list, back behaves normally.
        if (isShowEditBtn() && null == mContactAdapter.getContactArrayList() ||
                mContactAdapter.getContactArrayList().size() <= 0){
            intent.putExtra(KEY_CONTACT_DATA, new Contact());
            setResult(RESULT_OK, intent);
            finish();
        } else if (isShowEditBtn() && mContactAdapter.getSelectContact() != null) {
            intent.putExtra(KEY_CONTACT_DATA, mContactAdapter.getSelectContact());
            setResult(RESULT_OK, intent);
            finish();
        } else if (isShowEditBtn() && mContactAdapter.getSelectContact() == null) {
            intent.putExtra(KEY_CONTACT_DATA, mContactAdapter.getDefaultContact());
            setResult(RESULT_OK, intent);
            finish();
        }else {
            super.onBackPressed();
        }
    }
}
