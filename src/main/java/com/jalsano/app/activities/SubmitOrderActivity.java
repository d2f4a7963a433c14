/*
 * Runs the checkout screen for the cart: it shows the delivery contact, the cart products with
 * their totals and a choice of three payment rows, then submits the order. The buy button reloads
 * product stock through checkSoldOut, and only if every product is still in stock does createTrade
 * post the contact and units. The server response is then handled by the selected flag: either a
 * delivery trade is created, or an Alipay checkout runs on a worker thread and hands its result to
 * mHandler, which confirms payment with the server. The three isClick flags, mCurrentContact and
 * mProductAdapter are shared by the main rows, the repay popup and the trade callbacks, so
 * setProductList must have run before a purchase can start.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.adapters.SubmitOrderProductAdapter;
import com.jalsano.app.data.DeliveryMoney;
import com.jalsano.app.data.ExtraTrade;
import com.jalsano.app.data.TradeItem;
import com.jalsano.app.datarequest.ProductListRequest;
import com.jalsano.app.datarequest.TradeRequest;
import com.jalsano.app.helpers.CartManager;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.User;
import com.jalsano.app.mvpmodels.Contact;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.mvpmodels.Voucher;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.network.VolleyParams;
import com.jalsano.app.presenter.SubmitOrderPresenter;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.UGPopConfig;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick dispatches by view id. This includes the ids
 * inside the repay popup, because showRePayPop registers this activity on those views too.
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {
    /* 提交订单 */

    public final static int REQUEST_FROM_MANAGE_CONTACT = 100;
    /**
     * The result of the add-contact screen is not read; any return from it reloads all page data
     * through refreshPage.
     */
    public final static int REQUEST_FROM_ADD_CONTACT = 101;
    /**
     * Any return from the pay-fail screen opens the repay popup, whatever its resultCode.
     */
    public final static int REQUEST_FROM_PAY_PAIL = 102;

    /**
     * mAddressLayout (holding name, phone and address) and mAddressEmpty are shown one at a time:
     * setAddressInfo shows the first, showAddressEmpty the second.
     */
    private IhaveuTextView mName, mPhone, mAddress, mAddressEmpty;
    private LinearLayout mAddressLayout;
    private ImageView mBack;


    /**
     * Each payment row must keep its check-circle ImageView as child index 1, because initPayWay
     * and the click methods cast getChildAt(1) directly.
     */
    private RelativeLayout mDeliveryWay, mAliWay, mUnionWay;
    private RecyclerView mProductList;
    private IhaveuTextView mProductAllPrice, mProductAllCoupon, mProductDeliveryMoneyDescripton, mProductDeliveryMoney, mProductPayCurrentMoney, mPayMoney;
    private IhaveuTextView mBuyBtn;

    /**
     * Alias for this, used inside anonymous callbacks where this would mean the callback object.
     */
    private SubmitOrderActivity mContext;
    /**
     * Null means no delivery address is chosen. createTrade refuses to submit in that case, and
     * the address-layout click dereferences it.
     */
    private Contact mCurrentContact;

    //presenter
    private SubmitOrderPresenter mPresenter;


    //配送，支付宝，银联
    private boolean isClickDelivery, isClickAli, isClickUnion;

    /**
     * Built in setProductList. createTrade and the Alipay runnable read the delivery price, units
     * and pay amount from it.
     */
    private SubmitOrderProductAdapter mProductAdapter;
    //if can buy
    private ArrayList<ProductSummary> mProductSummaryArrayList;

    //buy way
    private ImageView mDeliveryCircle, mAliCircle, mUnionCircle;
    //pop
    private ImageView mXBack;
    /**
     * These popup views are looked up again from a freshly inflated layout each time showRePayPop
     * runs.
     */
    private IhaveuTextView mRePayBtn;

    //trade
    private TradeRequest mTradeRequest = new TradeRequest();
    /**
     * Used as Message.what for the Alipay result. It shares the value 100 with
     * REQUEST_FROM_MANAGE_CONTACT, but the two are never compared against each other.
     */
    public final static int MESSAGE_WHAT_ALI = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);

        mContext = this;

        //loading
        showRequestLoading();

        //find id
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mName = (IhaveuTextView) findViewById(R.id.addressName);
        mPhone = (IhaveuTextView) findViewById(R.id.addressPhone);
        mAddress = (IhaveuTextView) findViewById(R.id.address);

        mAddressLayout = (LinearLayout) findViewById(R.id.addressLayout);
        mAddressLayout.setOnClickListener(this);

        mAddressEmpty = (IhaveuTextView) findViewById(R.id.addressEmpty);
        mAddressEmpty.setOnClickListener(this);

        mDeliveryWay = (RelativeLayout) findViewById(R.id.deliveryWay);
        mDeliveryWay.setOnClickListener(this);

        mAliWay = (RelativeLayout) findViewById(R.id.aliWay);
        mAliWay.setOnClickListener(this);


        mUnionWay = (RelativeLayout) findViewById(R.id.unionWay);
        mUnionWay.setOnClickListener(this);

        mProductList = (RecyclerView) findViewById(R.id.productList);
        mProductAllPrice = (IhaveuTextView) findViewById(R.id.productAllPrice);
        mProductAllCoupon = (IhaveuTextView) findViewById(R.id.productAllCoupon);
        mProductDeliveryMoneyDescripton = (IhaveuTextView) findViewById(R.id.productAllExpensesDescription);
        mProductDeliveryMoney = (IhaveuTextView) findViewById(R.id.productAllExpenses);
        mProductPayCurrentMoney = (IhaveuTextView) findViewById(R.id.productAllCurrentMoney);
        mPayMoney = (IhaveuTextView) findViewById(R.id.allPrice);

        mBuyBtn = (IhaveuTextView) findViewById(R.id.buyBtn);
        mBuyBtn.setOnClickListener(this);

        //presenter
        mPresenter = new SubmitOrderPresenter(this);

        // Starts the asynchronous loads first; clickDelivery then makes delivery the preselected
        // payment way before any data arrives.
        refreshPage();

        //default: 配送
        clickDelivery();

    }

    /**
     * Fires the four presenter loads (contacts, valid voucher, user, delivery prices). It runs on
     * create and again after returning from the add-contact screen.
     */
    public void refreshPage() {
        mPresenter.loadContactsData();
        mPresenter.loadValidVoucher();
        mPresenter.loadUserInfo();
        mPresenter.loadDeliveryData();
    }

    /**
     * Builds a new adapter from the cart's retail items and product summaries plus the loaded
     * vouchers, user and delivery prices. It then fills every price label from the adapter's
     * computed totals. Each call replaces the previous adapter.
     */
    public void setProductList(ArrayList<Voucher> voucherArrayList, User user, ArrayList<DeliveryMoney> deliveryMoneyArrayList) {
        mProductList.setLayoutManager(new LinearLayoutManager(this));
        mProductAdapter = new SubmitOrderProductAdapter(this, CartManager.getInstance().getRetailCartArrayList(),
                CartManager.getInstance().getProductSummaryArrayList(), voucherArrayList, user, deliveryMoneyArrayList);
        //获取ProductSummary数据，检测是否可以购买
        mProductSummaryArrayList = CartManager.getInstance().getProductSummaryArrayList();

        mProductList.setAdapter(mProductAdapter);

        // The first total label shows getAllDiscount with a currency sign, while the coupon label
        // below shows the deducted amount.
        setProductAllPrice("￥" + mProductAdapter.getAllDiscount());
        setProductAllCoupon(mProductAdapter.getAllCouponPrice());
        // A delivery charge of zero or less hides the description and shows the free-shipping
        // text; for example 0 gives "免运费", while 12 gives "￥12" with its description.
        if (mProductAdapter.getDeliveryMoney() <= 0) {
            mProductDeliveryMoneyDescripton.setVisibility(View.GONE);
            mProductDeliveryMoney.setText("免运费");
        } else {
            mProductDeliveryMoneyDescripton.setText(mProductAdapter.getDeliveryMoneyDescription());
            mProductDeliveryMoney.setText("￥" + mProductAdapter.getDeliveryMoney());
        }

        // The same pay amount is written to the summary row and to the bottom total label.
        setProductPayCurrentMoney(mProductAdapter.getPayMoeny());
        setPayMoney(mProductAdapter.getPayMoeny());

    }

    public void setProductAllPrice(String price) {
        mProductAllPrice.setText(price);


    }

    public void setProductAllCoupon(int coupon) {
        // Shows the coupon as a deduction; for example, 20 becomes "-￥20".
        mProductAllCoupon.setText("-￥" + coupon);
    }

    public void setProductPayCurrentMoney(int money) {
        mProductPayCurrentMoney.setText("￥" + money);
    }

    public void setPayMoney(int money) {
        mPayMoney.setText("总额: ￥" + money);
    }


    /**
     * Resets all three main-row circles to unchecked and clears all three flags. Each click method
     * calls this first, so exactly one flag is true afterwards.
     */
    private void initPayWay() {
        ((ImageView) mDeliveryWay.getChildAt(1)).setImageResource(R.drawable.tip_uncheck_circle);
        ((ImageView) mAliWay.getChildAt(1)).setImageResource(R.drawable.tip_uncheck_circle);
        ((ImageView) mUnionWay.getChildAt(1)).setImageResource(R.drawable.tip_uncheck_circle);

        isClickDelivery = isClickAli = isClickUnion = false;
    }

    private void clickDelivery() {
        initPayWay();

        ((ImageView) mDeliveryWay.getChildAt(1)).setImageResource(R.drawable.tip_check_circle);
        isClickDelivery = true;
    }

    private void clickAli() {
        initPayWay();

        ((ImageView) mAliWay.getChildAt(1)).setImageResource(R.drawable.tip_check_circle);
        isClickAli = true;
    }

    private void clickUnion() {
        initPayWay();

        ((ImageView) mUnionWay.getChildAt(1)).setImageResource(R.drawable.tip_check_circle);
        isClickUnion = true;
    }

    /**
     * Fills the address card from a contact and makes it the current one used by createTrade.
     */
    public void setAddressInfo(Contact contact) {
        String shownName;
        // Names longer than six characters are cut to six and followed by "..."; an 8-character
        // name shows 6 characters plus "...", while a 6-character name is shown whole.
        if (contact.getName().length() > 6) {
            shownName = contact.getName().substring(0, 6) + "...";
        } else {
            shownName = contact.getName();
        }
        mName.setText(shownName);
        mPhone.setText(contact.getMobile());

        // When province and city are the same string, the city is printed only once, so the
        // address reads province + town + address.
        if (contact.getProvince().equals(contact.getCity())) {
            mAddress.setText(contact.getProvince() + contact.getTown() + contact.getAddress());
        } else {
            mAddress.setText(contact.getProvince() + contact.getCity() + contact.getTown() + contact.getAddress());

        }

        mAddressLayout.setVisibility(View.VISIBLE);
        mAddressEmpty.setVisibility(View.GONE);
        mCurrentContact = contact;
    }

    /**
     * Switches to the empty-address prompt and clears the current contact, so createTrade will
     * refuse to submit.
     */
    public void showAddressEmpty() {
        mAddressLayout.setVisibility(View.GONE);
        mAddressEmpty.setVisibility(View.VISIBLE);
        mCurrentContact = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addressLayout:
                // Marks the shown contact as checked and passes its id under "k_contact_id" with a
                // from-submit-order tag. The manage screen's result is handled under
                // REQUEST_FROM_MANAGE_CONTACT.
                mCurrentContact.setIsCheck(true);
                Bundle bundle = new Bundle();
                bundle.putString("KEY_FROM_WHERE", "VALUE_FROM_SUBMIT_ORDER");
                bundle.putInt("k_contact_id", mCurrentContact.getId());
                ChangeActivity.changeActivityForResult(this, bundle, ManageContactActivity.class, REQUEST_FROM_MANAGE_CONTACT);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.addressEmpty:
                // Opens the add-contact screen with no extras; its return triggers a full reload
                // in onActivityResult.
                ChangeActivity.changeActivityForResult(this, null, AddContactActivity.class, REQUEST_FROM_ADD_CONTACT);
                break;
            case R.id.deliveryWay:
                clickDelivery();
                break;
            case R.id.aliWay:
                clickAli();
                break;
            case R.id.unionWay:
                clickUnion();
                break;
            // Buying starts with the stock check; createTrade runs only from inside that check's
            // success callback.
            case R.id.buyBtn:
                //checkout trade
                checkSoldOut();
                break;
            //pop
            case R.id.deliveryWayPop:
                // The three popup row ids below only reach this switch while a repay popup is
                // open.
                clickRePayPopDelivery();
                break;
            case R.id.aliWayPop:
                clickRePayPopAli();
                break;
            case R.id.unionWayPop:
                clickRePayPopUnion();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FROM_MANAGE_CONTACT) {
            if (resultCode == RESULT_OK) {
                // The manage screen returns a serialized contact. An id of -1 or lower (for
                // example, after the chosen contact was removed) switches to the empty-address
                // prompt.
                Contact contact = (Contact) data.getSerializableExtra("KEY_CONTACT_DATA");
                if (contact.getId() <= -1) {
                    showAddressEmpty();
                } else {
                    setAddressInfo(contact);
                }
            }
        } else if (requestCode == REQUEST_FROM_ADD_CONTACT) {
            // Reloads everything, since a newly added contact may now exist.
            refreshPage();

        } else if (requestCode == REQUEST_FROM_PAY_PAIL) {
            showRePayPop();
        }
    }

    /**
     * Builds the repay popup, preselects delivery in it, shows it at the bottom and dims the
     * window to 0.4 alpha. Its circles drive the same three flags as the main rows. Pressing repay
     * runs checkSoldOut again, which leads to createTrade, so a retry posts a new trade rather
     * than reusing the failed trade's id.
     */
    private void showRePayPop() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_submit_order_repay_popup_window, null);
        //初始化pop view
        mXBack = (ImageView) view.findViewById(R.id.btnBack);
        //配送，支付宝，银联
        mDeliveryCircle = (ImageView) view.findViewById(R.id.deliveryCircle);
        mAliCircle = (ImageView) view.findViewById(R.id.aliCircle);
        mUnionCircle = (ImageView) view.findViewById(R.id.unionCircle);
        //重付按钮
        mRePayBtn = (IhaveuTextView) view.findViewById(R.id.rePayBtn);


        view.findViewById(R.id.deliveryWayPop).setOnClickListener(this);
        view.findViewById(R.id.aliWayPop).setOnClickListener(this);
        view.findViewById(R.id.unionWayPop).setOnClickListener(this);

        //初始化
        initRePayPopCircle();

        //default:配送
        clickRePayPopDelivery();

        final PopupWindow popupWindow = UGPopConfig.getDefaultPopupWindow(view);
        // mBack serves only as the anchor view for the window; placement comes from Gravity.BOTTOM
        // with zero offsets.
        popupWindow.showAtLocation(mBack, Gravity.BOTTOM, 0, 0);
        UGPopConfig.setbackgroundAlpha(mContext, 0.4f);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                UGPopConfig.setbackgroundAlpha(mContext, 1.0f);
                // Restores full alpha and reselects delivery on the main rows. Popup clicks change
                // the shared flags without touching the main circles, so this brings the flags
                // back in line with what the main screen shows.
                clickDelivery();
            }
        });

        mXBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both dismiss and the listener above call clickDelivery; the result is the same
                // delivery selection.
                popupWindow.dismiss();
                clickDelivery();
            }
        });

        mRePayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSoldOut();
            }
        });

    }

    /**
     * Popup counterpart of initPayWay. It clears the same shared flags, so a popup choice replaces
     * any main-row choice.
     */
    private void initRePayPopCircle() {
        mDeliveryCircle.setImageResource(R.drawable.tip_uncheck_circle);
        mAliCircle.setImageResource(R.drawable.tip_uncheck_circle);
        mUnionCircle.setImageResource(R.drawable.tip_uncheck_circle);

        isClickUnion = isClickAli = isClickDelivery = false;
    }

    private void clickRePayPopDelivery() {
        initRePayPopCircle();
        mDeliveryCircle.setImageResource(R.drawable.tip_check_circle);
        isClickDelivery = true;
    }

    private void clickRePayPopAli() {
        initRePayPopCircle();
        mAliCircle.setImageResource(R.drawable.tip_check_circle);
        isClickAli = true;
    }

    private void clickRePayPopUnion() {
        initRePayPopCircle();
        mUnionCircle.setImageResource(R.drawable.tip_check_circle);
        isClickUnion = true;
    }

    /* check product is sold out */
    private void checkSoldOut() {
        // mProductSummaryArrayList is null until setProductList has run, and in that case no
        // request is sent.
        if (mProductSummaryArrayList != null) {
            showHandleLoading();
            // Builds a comma-separated id list with a trailing comma; for example, products 3 and
            // 7 give "3,7,".
            String ids = "";
            for (ProductSummary item : mProductSummaryArrayList) {
                ids += item.getId() + ",";
            }
            new ProductListRequest().loadProductSummaryList(ids, new IModelResponse<ProductSummary>() {
                @Override
                public void onSuccess(ProductSummary model, ArrayList<ProductSummary> list) {
                    // The first product with an unsold count of zero or below stops the purchase
                    // and hides the loading. An empty returned list passes straight through to
                    // createTrade.
                    for (ProductSummary item : list) {
                        if (item.getUnsold_count() <= 0) {
                            MeasureToast.showToast("部分商品已失效，请删除后提交");
                            hideHandleLoading();
                            return;
                        }
                    }
                    createTrade();
                }

                @Override
                public void onError(String msg) {
                    MeasureToast.showToast("网络连接不可用，请稍后再试");
                    hideHandleLoading();
                }
            });

        } else {
            MeasureToast.showToast("抱歉，创建订单失败");
        }

    }


    /**
     * Sends trade parameters only when the presenter holds a non-empty contact list and a current
     * contact is set. Otherwise it shows the empty-address toast and hides the loading started by
     * checkSoldOut.
     */
    public void createTrade() {
        VolleyParams params = new VolleyParams();

        if (mPresenter.getContactsWrapperData() != null && mPresenter.getContactsWrapperData().getContacts().size() > 0 && mCurrentContact != null) {

            //contact
            params.add("trade[contact][id]", mCurrentContact.getId() + "");
            params.add("trade[contact][name]", mCurrentContact.getName());
            params.add("trade[contact][province]", mCurrentContact.getProvince());
            params.add("trade[contact][city]", mCurrentContact.getCity());
            params.add("trade[contact][town]", mCurrentContact.getTown());
            params.add("trade[contact][address]", mCurrentContact.getAddress());
            params.add("trade[contact][updated_at]", mCurrentContact.getUpdated_at());
            params.add("trade[contact][user_id]", mCurrentContact.getUser_id() + "");
            params.add("trade[contact][postcode]", mCurrentContact.getPostcode());
            params.add("trade[contact][mobile]", mCurrentContact.getMobile());
            // The delivery price is taken from the adapter, the same value shown in the delivery
            // label.
            params.add("trade[delivery_price]", mProductAdapter.getDeliveryMoney() + "");

            //extra list
            for (ExtraTrade item : mProductAdapter.getExtraTradeArrayList()) {
                // Each extra-trade item adds a repeated "units[]" group. A measure is sent only
                // when valid, and a valid VIP percent takes precedence, so the voucher id is sent
                // only when no percent is present.
                params.add("units[][product_id]", item.getProduct_id());
                if (MeasureTextUtil.isValidText(item.getMeasure())) {
                    params.add("units[][measure]", item.getMeasure());
                }
                if (MeasureTextUtil.isValidText(item.getVipPercent())) {
                    params.add("units[][percent]", item.getVipPercent());
                } else if (MeasureTextUtil.isValidText(item.getVoucher_id())) {
                    params.add("units[][voucher_id]", item.getVoucher_id());
                }
            }

            params.add("trade[client]", "android");

            //create trade
            mTradeRequest.createTrade(params, new IModelResponse<TradeItem>() {
                @Override
                public void onSuccess(final TradeItem model, ArrayList<TradeItem> list) {
                    // The response is routed by whichever payment flag is set, whether it came
                    // from the main rows or from the repay popup.
                    if (isClickDelivery) {
                        // The delivery trade is keyed by the new trade id and the contact mobile
                        // returned in the response. On success it opens the success screen and
                        // finishes this activity.
                        mTradeRequest.createDeliveryTrade(model.getId(), model.getContact().getMobile(), new IModelResponse<TradeItem>() {
                            @Override
                            public void onSuccess(TradeItem model, ArrayList<TradeItem> list) {
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_CHOOSE_STATE", "VALUE_CHOOSE_DELIVERY");
                                ChangeActivity.changeActivity(mContext, bundle, SubmitOrderSuccessActivity.class);
                                hideHandleLoading();
                                finish();
                            }

                            @Override
                            public void onError(String msg) {
                                MeasureToast.showToast("购买失败，请重新确认订单");
                                hideHandleLoading();
                            }
                        });

                    } else if (isClickAli) {
                        // Requests an Alipay wallet checkout for the new trade; the response's
                        // "url" field is the order string handed to the Alipay SDK.
                        mTradeRequest.checkoutTrade(model.getId(), "alipay_wallet", new UtilVolley.JsonResponse() {
                            @Override
                            public void onSuccess(JSONObject response, JSONArray responseArray) {
                                try {
                                    final String data = response.getString("url");

                                    // PayTask.pay blocks until the Alipay flow ends, so it runs on
                                    // a new thread. The result, trade id (arg1) and pay amount
                                    // (arg2) are posted to mHandler to continue on the thread that
                                    // owns it.
                                    Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            PayTask alipay = new PayTask(mContext);
                                            String result = alipay.pay(data, true);
                                            Message msg = new Message();
                                            msg.what = MESSAGE_WHAT_ALI;
                                            msg.obj = result;
                                            msg.arg1 = model.getId();
                                            msg.arg2 = mProductAdapter.getPayMoeny();
                                            mHandler.sendMessage(msg);
                                        }
                                    };

                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                MeasureToast.showToast("创建订单失败");
                                hideHandleLoading();
                            }
                        });

                    } else if (isClickUnion) {


                    }

                }

                @Override
                public void onError(String msg) {
                    MeasureToast.showToast("创建订单失败");
                    hideHandleLoading();
                }
            });

        } else {
            MeasureToast.showToast("收货地址不能为空");
            hideHandleLoading();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so this
     * callback runs there. It confirms the payment with the server by trade id. Success opens the
     * success screen with the paid amount and finishes; failure opens the same screen in pay-fail
     * state for a result, which later triggers the repay popup.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            if (msg.what == MESSAGE_WHAT_ALI) {
                String data = (String) msg.obj;
                final int money = msg.arg2;
                final int id = msg.arg1;

                //query
                mTradeRequest.queryAliPat(msg.arg1, new IModelResponse<TradeItem>() {
                    @Override
                    public void onSuccess(TradeItem model, ArrayList<TradeItem> list) {
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_CHOOSE_STATE", "VALUE_CHOOSE_ALI");
                        bundle.putString("KEY_PAY_MONEY", money + "");
                        ChangeActivity.changeActivity(mContext, bundle, SubmitOrderSuccessActivity.class);
                        hideHandleLoading();
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_CHOOSE_STATE", "VALUE_CHOOSE_PAY_FAIL");
                        bundle.putInt("KEY_TRADE_ID", id);
                        bundle.putString("KEY_PAY_MONEY", money + "");
                        // This activity is not finished here, so REQUEST_FROM_PAY_PAIL comes back
                        // to onActivityResult and showRePayPop.
                        ChangeActivity.changeActivityForResult(mContext, bundle, SubmitOrderSuccessActivity.class, REQUEST_FROM_PAY_PAIL);
                        hideHandleLoading();
                    }
                });


            }

        }
    };
}
