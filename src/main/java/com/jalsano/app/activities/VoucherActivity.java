/*
 * Shows the user's vouchers in two tabs, usable and used, and lets the user redeem a code, with
 * VoucherPresenter doing the fetching. The presenter reports back through the IVoucher methods:
 * setmvVoucher and setmevVoucher deliver each tab's list, showEmpty and hideEmpty toggle the empty
 * view, and hideLoding and showTost handle the spinner and messages. One adapter serves both tabs,
 * created from the first list that arrives and refilled on later ones. The isMvbeans and
 * isMevbeans flags record which tab is highlighted, so clicking the active tab starts no new
 * request.
 */
package com.jalsano.app.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalsano.app.R;
import com.jalsano.app.adapters.VouchersAdapter;
import com.jalsano.app.interfaces.IVoucher;
import com.jalsano.app.mvpmodels.Voucher;
import com.jalsano.app.presenter.VoucherPresenter;
import com.jalsano.app.utils.UActionBar;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.DEditText;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

/**
 * @info 代金券界面
 */
public class VoucherActivity extends BaseActivity implements View.OnClickListener, IVoucher {
    private VouchersAdapter vouchersAdapter;
    private LinearLayout emptyLayout;
    private IhaveuTextView useVoucherText;
    private View useLine;
    private IhaveuTextView usedVoucherText;
    private View usedLine;
    /**
     * After init exactly one of these two flags is true. The lightMv and lightMev helpers below
     * flip them together.
     */
    private boolean isMevbeans;
    private boolean isMvbeans;
    private ListView voucherList;
    private DEditText addVoucherEdit;
    private IhaveuTextView addVoucherButton;//--- 添加代金劵
    private VoucherPresenter voucherPresenter;//--- 代金券总控
    /**
     * Both lists are replaced by reference with whatever list the presenter delivers, not copied
     * into.
     */
    private ArrayList<Voucher> mevBeans = new ArrayList<Voucher>();
    private ArrayList<Voucher> mvBeans = new ArrayList<Voucher>();
    private UActionBar  mUActionBar;  // 标题


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        initActionBar();
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        useVoucherText = (IhaveuTextView) findViewById(R.id.use_text);
        useVoucherText.setOnClickListener(this);
        useLine = findViewById(R.id.use_line);
        usedVoucherText = (IhaveuTextView) findViewById(R.id.used_text);
        usedVoucherText.setOnClickListener(this);
        usedLine = findViewById(R.id.used_line);
        voucherList = (ListView) findViewById(R.id.voucher_list);
        addVoucherEdit = (DEditText) findViewById(R.id.voucher_edit);
        addVoucherButton = (IhaveuTextView) findViewById(R.id.voucher_add_button);
        addVoucherButton.setOnClickListener(this);
        // The presenter receives this activity, which also implements IVoucher and so is the
        // target of its callbacks.
        voucherPresenter = new VoucherPresenter(this, this);
        // The spinner is shown before the first fetch and hidden again when the presenter calls
        // hideLoding.
        showRequestLoading();
        voucherPresenter.getVoucher();
        // The usable tab is marked active from the start, so a click on it is ignored until the
        // used tab has been selected.
        isMvbeans = true;
        isMevbeans = false;
        voucherList.addFooterView(LayoutInflater.from(this).inflate(R.layout.footer_view, null));
        addVoucherEdit.getEditText().addTextChangedListener(new TextWatcher() {
                                                                @Override
                                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                                }

                                                                @Override
                                                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                                }

                                                                @Override
                                                                public void afterTextChanged(Editable s) {
                                                                    // Only the button colour changes here, red with text
                                                                    // and gray when empty. The click handler does not
                                                                    // check for an empty code.
                                                                    if (s.length() > 0) {
                                                                        addVoucherButton.setBackground(getResources().getDrawable(R.color.textRed));
                                                                    } else {
                                                                        addVoucherButton.setBackground(getResources().getDrawable(R.color.gray_888888));

                                                                    }
                                                                }
                                                            }
        );
    }

    @Override
    protected void initActionBar() {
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

    @Override
    public void showRequestLoading() {
        super.showRequestLoading();
    }

    @Override
    public void hideRequestLoading() {
        super.hideRequestLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.use_text:
                // A tab click asks the presenter for that tab's list only when the tab is not
                // already highlighted. The highlight itself changes when the list arrives through
                // the matching set method.
                if (!isMvbeans) {
                    voucherPresenter.showmvVoucher();
                }
                break;
            case R.id.used_text:
                if (!isMevbeans) {
                    voucherPresenter.showmevVoucher();
                }
                break;
            case R.id.voucher_add_button:
                //--- 加载动画---
                showRequestLoading();
                addVoucher(addVoucherEdit.getText());
                addVoucherEdit.getEditText().setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void setmvVoucher(ArrayList<Voucher> vouchers) {
        // The usable count goes into the tab label; for example three vouchers give "可用（3）". The
        // used tab gets no count.
        mvBeans = vouchers;
        lightMvVoouchers();
        useVoucherText.setText("可用（" + mvBeans.size() + "）");
        // The first list delivered, from either tab, creates and attaches the adapter. Later lists
        // are swapped in with setVouchers, where true marks the usable list and false the used
        // one.
        if (vouchersAdapter == null) {
            vouchersAdapter = new VouchersAdapter(mvBeans, VoucherActivity.this);
            voucherList.setAdapter(vouchersAdapter);
        } else {
            vouchersAdapter.setVouchers(mvBeans, true);
        }
    }

    @Override
    public void setmevVoucher(ArrayList<Voucher> vouchers) {
        mevBeans = vouchers;
        lightMevVoouchers();
        if (vouchersAdapter == null) {
            vouchersAdapter = new VouchersAdapter(mevBeans, VoucherActivity.this);
            voucherList.setAdapter(vouchersAdapter);
        } else {
            vouchersAdapter.setVouchers(mevBeans, false);
        }
    }

    @Override
    public void showTost(String msg) {
        Util.toast(VoucherActivity.this, msg);
    }

    @Override
    public void hideEmpty() {
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * 添加代金券
     *
     * @param conversion 兑换码
     */
    public void addVoucher(String conversion) {
        voucherPresenter.addVoucher(conversion);
    }

    @Override
    public void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoding() {
        this.hideRequestLoading();
    }


    /**
     * Marks the used tab as active: sets the flags and gives it the red text and visible underline
     * while dimming the usable tab.
     */
    private void lightMevVoouchers() {
        isMvbeans = false;
        isMevbeans = true;
        usedVoucherText.setTextColor(getResources().getColor(R.color.textRed));
        usedLine.setVisibility(View.VISIBLE);
        useVoucherText.setTextColor(getResources().getColor(R.color.black));
        useLine.setVisibility(View.GONE);
    }

    /**
     * Mirror of lightMevVoouchers for the usable tab.
     */
    private void lightMvVoouchers() {
        isMvbeans = true;
        isMevbeans = false;
        useVoucherText.setTextColor(getResources().getColor(R.color.textRed));
        useLine.setVisibility(View.VISIBLE);
        usedVoucherText.setTextColor(getResources().getColor(R.color.text_black));
        usedLine.setVisibility(View.GONE);
    }
}
