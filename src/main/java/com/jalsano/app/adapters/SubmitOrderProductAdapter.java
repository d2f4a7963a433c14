/*
 * Builds the product rows of the order submission screen and works out which voucher or VIP
 * percent discount applies to each product. It then pushes the coupon total and the amount to pay
 * back to the activity. The constructor filters the user's vouchers into a shared pool and creates
 * one ExtraTrade per product. Binding fills a row, may pick a default discount, and wires a popup
 * for choosing one; every choice goes through setSelectCoupon, which updates the row, the
 * product's coupon price and its ExtraTrade, then recomputes totals. When a popup closes, a
 * voucher held by that row is removed from the shared pool, so lists later built for other rows no
 * longer offer it.
 */
package com.jalsano.app.adapters;

import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.jalsano.app.R;
import com.jalsano.app.activities.SubmitOrderActivity;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.data.DeliveryMoney;
import com.jalsano.app.data.ExtraCoupon;
import com.jalsano.app.data.ExtraTrade;
import com.jalsano.app.data.RetailCart;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.models.Mall;
import com.jalsano.app.models.User;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.mvpmodels.Voucher;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.utils.UGPopConfig;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds three parallel lists indexed by adapter position: carts, product summaries and
 * ExtraTrades. getItemCount counts carts, while binding reads the other two at the same position,
 * so both must be at least as long as the cart list.
 */
public class SubmitOrderProductAdapter extends RecyclerView.Adapter<SubmitOrderProductAdapter.SubmitOrderProductHolder> implements SubmitOrderProductDicountPopupWindowAdapter.OnCouponSelectListener {
    private ArrayList<Voucher> mVoucherArrayList;
    private ArrayList<RetailCart> mCartArrayList;
    private ArrayList<ProductSummary> mProductSummaryArrayList;
    private SubmitOrderActivity mContext;
    private PopupWindow mPopupWindow;
    /**
     * Shared pool of vouchers whose limitation some product's discount reaches. Popups for every
     * row read it, and a row's popup dismissal removes or returns vouchers, so the contents change
     * as the user chooses.
     */
    private ArrayList<Voucher> mValidVoucherArrayList = new ArrayList<>();

    private User mUserData;
    /**
     * Set to true only by a voucher selection in setSelectCoupon, and reset each time a row's
     * popup opens.
     */
    private boolean mHasSelectDefaultVoucher = false;

    /**
     * Voucher last chosen through setSelectCoupon, or null after a VIP or no-coupon choice.
     * Opening a popup loads it from that row's layout tag, so dismissal can compare the old and
     * new choice.
     */
    private Voucher mDefaultVoucher;
    private Set<HashMap<Integer, Voucher>> mDefaultCheckVoucherSet = new HashSet<>();
    private ArrayList<DeliveryMoney> mDeliveryMoneyArrayList;
    /**
     * Per-product order data (product id, measure, voucher id, VIP percent) returned through
     * getExtraTradeArrayList, kept at the same indexes as the product list.
     */
    private ArrayList<ExtraTrade> mExtraTradeArrayList = new ArrayList<ExtraTrade>();

    public ArrayList<ExtraTrade> getExtraTradeArrayList() {
        return mExtraTradeArrayList;
    }

    /**
     * Adds one ExtraTrade per product in list order, with the measure of the cart row at the same
     * index, so index i matches product i, whether or not its row is ever bound. This is called
     * once from the constructor; calling it again appends duplicates and breaks the index match.
     */
    public void setExtraTradeArrayList() {
        for(ProductSummary item:mProductSummaryArrayList) {
            ExtraTrade extraTrade = new ExtraTrade();
            extraTrade.setProduct_id(item.getId()+"");
            // Uses the current list size as the index, so the i-th product takes the i-th cart's
            // measure; the cart list must have at least as many entries as the products.
            extraTrade.setMeasure(mCartArrayList.get(mExtraTradeArrayList.size()).getMeasure());
            mExtraTradeArrayList.add(extraTrade);
        }
    }

    public SubmitOrderProductAdapter(SubmitOrderActivity context, ArrayList<RetailCart> carts, ArrayList<ProductSummary> productSummaries, ArrayList<Voucher> voucherArrayList, User user, ArrayList<DeliveryMoney> deliveryMoneyArrayList) {
        this.mCartArrayList = carts;
        this.mProductSummaryArrayList = productSummaries;
        this.mContext = context;
        this.mVoucherArrayList = voucherArrayList;
        this.mUserData = user;
        this.mDeliveryMoneyArrayList = deliveryMoneyArrayList;
        // Must run before setExtraTradeArrayList and before any bind, since the popup lists and
        // default choices read this pool.
        this.mValidVoucherArrayList = getValidVoucherArrayList();

        setExtraTradeArrayList();

    }

    @Override
    public SubmitOrderProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_submit_order_product_item, parent, false);
        return new SubmitOrderProductHolder(view);
    }


    @Override
    public void onBindViewHolder(final SubmitOrderProductHolder holder, final int position) {
        // Both lists are read at the same position, so a shorter product list than cart list
        // throws here.
        final ProductSummary productSummary = mProductSummaryArrayList.get(position);
        final RetailCart retailCart = mCartArrayList.get(position);
        holder.mCouponLayout.setVisibility(View.VISIBLE);
        holder.mPrice.setVisibility(View.GONE);
        holder.mNetworkImageView.setImageUrl(ImageHelper.getFullImageUrl(productSummary.getMajor_pic(),300), BaseApplication.getVolleyImageLoader());
        holder.mName.setText(productSummary.getName());
        String colorSize = "";
        if (MeasureTextUtil.isValidText(productSummary.getColor_name())) {
            colorSize += productSummary.getColor_name();
        }

        if (MeasureTextUtil.isValidText(retailCart.getMeasure())) {
            colorSize += "      " + retailCart.getMeasure();
            // Keeps the ExtraTrade measure in step with the cart row whenever the cart's measure
            // is valid text.
            mExtraTradeArrayList.get(position).setMeasure(retailCart.getMeasure());

        }
        holder.mColorSize.setText(colorSize);
        holder.mDiscount.setText("￥" + (productSummary.getDiscount()));
        holder.mPrice.setText("￥" + (productSummary.getDiscount()));

        // A row shows the coupon area only if a pooled voucher fits this product's price or the
        // user has a VIP percent for its mall.
        if (!isShowDiscountPop(productSummary)) {
            holder.mCouponLayout.setVisibility(View.GONE);
        }
        // This adapter is never shown; it only supplies the default coupon objects that the
        // automatic selection below passes to setSelectCoupon.
        final SubmitOrderProductDicountPopupWindowAdapter adapter = new SubmitOrderProductDicountPopupWindowAdapter(mContext, getExtraCouponDataList(productSummary, holder));
        adapter.setOnCouponSelectListener(this);
        // With several products, only the VIP discount is applied automatically; vouchers are left
        // for the user to pick per row.
        if (mProductSummaryArrayList.size() > 1 && isHasVipPercent(productSummary)) {
            onCouponSelect(adapter.getDefaultExtraCoupon(), productSummary, holder);
        } else if (mProductSummaryArrayList.size() == 1 && isShowDiscountPop(productSummary)) {
            int priceVip = 0;
            int priceVoucher = 0;
            int amount = 0;
            ArrayList<Voucher> tempVoucherArray = null;
            if (isHasVipPercent(productSummary)) {
                // Integer division truncates. Example: 199 at 15% gives 199 * 85 / 100 = 169.
                priceVip = productSummary.getDiscount() * (100 - getVipPercent(productSummary)) / 100;
            }
            if (mValidVoucherArrayList.size() > 0) {
                // This refers to the shared pool itself, so the sort reorders
                // mValidVoucherArrayList in place, ascending by event amount.
                tempVoucherArray = mValidVoucherArrayList;
                Collections.sort(tempVoucherArray, new Comparator<Voucher>() {
                    @Override
                    public int compare(Voucher voucher, Voucher other) {
                        return Integer.valueOf(voucher.getEvent().getAmount()).compareTo(other.getEvent().getAmount());
                    }
                });
                // Of these, only the vouchers that this client may use, as the popup offers them,
                // in the same order.
                tempVoucherArray = new ArrayList<>();
                // Iterates the now sorted pool, so the filtered list is also ascending by amount
                // and its last entry has the largest amount.
                for (Voucher item : mValidVoucherArrayList) {
                    if (adapter.getDefaultVoucherExtraCoupon(item) != null) {
                        tempVoucherArray.add(item);
                    }
                }
            }
            if (tempVoucherArray != null && tempVoucherArray.size() > 0) {
                // Takes the largest amount. A result of exactly zero leaves priceVoucher at 0,
                // which the branches below treat the same as having no voucher.
                amount = tempVoucherArray.get(tempVoucherArray.size() - 1).getEvent().getAmount();
                priceVoucher = productSummary.getDiscount() - amount;
            }
            // When neither price was computed, nothing is applied automatically and the row keeps
            // its plain price.
            if (priceVip != 0 && priceVoucher != 0) {
                if (priceVip < priceVoucher) {
                    onCouponSelect(adapter.getDefaultExtraCoupon(), productSummary, holder);
                } else {
                    onCouponSelect(adapter.getDefaultVoucherExtraCoupon(tempVoucherArray.get(tempVoucherArray.size() - 1)), productSummary, holder);
                }
            } else if (priceVip != 0 && priceVoucher == 0) {
                onCouponSelect(adapter.getDefaultExtraCoupon(), productSummary, holder);
            } else if (priceVip == 0 && priceVoucher != 0) {
                onCouponSelect(adapter.getDefaultVoucherExtraCoupon(tempVoucherArray.get(tempVoucherArray.size() - 1)), productSummary, holder);
            }
        }


        // When the product's minimum_price is no more than its discount, coupons are blocked and
        // a recycled row's click listener is cleared. setSelectCoupon makes the same check and
        // returns early.
        if (MeasureTextUtil.isValidText(productSummary.getMinimum_price())
                && Integer.valueOf(productSummary.getMinimum_price()) <= productSummary.getDiscount()) {
            // Shows that no discount may be used, greys the text and swaps the arrow icon.
            holder.mCoupon.setText("不可使用优惠");
            holder.mCoupon.setTextColor(ContextCompat.getColor(mContext, R.color.bgGray));
            holder.mArrow.setImageResource(R.drawable.ic_arrow_light_right_choose);
            holder.mCouponLayout.setOnClickListener(null);
        } else {
            // Clears any voucher tag left on a recycled row, so the first popup session of this
            // product starts with no held voucher.
            holder.mCouponLayout.setTag(null);
            holder.mCouponLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reset here so that only a selection made inside this popup sets it back to
                    // true through setSelectCoupon, and so that onDismiss compares this row's own
                    // voucher with what this popup chose, not with another row's choice.
                    mHasSelectDefaultVoucher = false;
                    // The voucher this row held when the popup opened; onDismiss compares it with
                    // whatever the popup ends up selecting.
                    mDefaultVoucher = (Voucher) holder.mCouponLayout.getTag();
                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_submit_order_choose_discount_popup_window, null);
                    ImageView xBack = (ImageView) contentView.findViewById(R.id.x_back);
                    xBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPopupWindow.dismiss();
                        }
                    });
                    RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                    // Built fresh on each click, so the list reflects the pool after choices made
                    // in other rows.
                    SubmitOrderProductDicountPopupWindowAdapter adapter = new SubmitOrderProductDicountPopupWindowAdapter(mContext, getExtraCouponDataList(productSummary, holder));
                    recyclerView.setAdapter(adapter);
                    adapter.setOnCouponSelectListener(new SubmitOrderProductDicountPopupWindowAdapter.OnCouponSelectListener() {
                        @Override
                        public void onCouponSelect(ExtraCoupon model, ProductSummary productSummary, SubmitOrderProductHolder holder) {
                            // Applies the choice to this row and totals first; dismissing
                            // afterwards lets onDismiss see the updated mDefaultVoucher and flag.
                            setSelectCoupon(model, productSummary, holder);
                            mPopupWindow.dismiss();
                        }
                    });
                    // The popup takes 70% of the screen height, and the window behind it is dimmed
                    // to 0.4 until dismissal restores full alpha.
                    mPopupWindow = UGPopConfig.getDefaultPopupWindow(contentView, (int) (MeasureUtil.getScreenHeight() * 0.7));
                    mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    UGPopConfig.setbackgroundAlpha(mContext, 0.4f);
                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            UGPopConfig.setbackgroundAlpha(mContext, 1.0f);
                            // The voucher this row held before the popup; the branches below move
                            // vouchers between the row tag and the shared pool.
                            Voucher voucher = (Voucher) holder.mCouponLayout.getTag();
                            if (voucher != null) {
                                Log.i("ghq", voucher.getEvent().getEnded_at());
                            }
                            // The row held nothing and a voucher is now chosen (or was carried
                            // in): the row claims it and the pool drops it, so other rows stop
                            // offering it.
                            if (voucher == null && mDefaultVoucher != null) {
                                Log.i("ghq", "1");
                                holder.mCouponLayout.setTag(mDefaultVoucher);
                                mValidVoucherArrayList.remove(mDefaultVoucher);
                            } else if (voucher == null && mDefaultVoucher == null) {
                                Log.i("ghq", "2");
                            } else if (voucher == null && !(mHasSelectDefaultVoucher)) {
                                Log.i("ghq", "3");
                            } else if (voucher != null && mDefaultVoucher != null && !(voucher.getEvent_id().equals(mDefaultVoucher.getEvent_id()))) {
                                Log.i("ghq", "5");

                                mValidVoucherArrayList.add(voucher);
                                holder.mCouponLayout.setTag(null);
                                holder.mCouponLayout.setTag(mDefaultVoucher);

                                mValidVoucherArrayList.remove(mDefaultVoucher);
                            } else if (voucher != null && mDefaultVoucher == null) {
                                Log.i("ghq", "6");

                                mValidVoucherArrayList.add(voucher);
                                holder.mCouponLayout.setTag(null);
                            } else {
                                Log.i("ghq", "7");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Applies one coupon choice to a row. It shows the crossed-out original price beside the new
     * one, stores the saving as the product's coupon price, records the voucher id or VIP percent
     * in the product's ExtraTrade, and then recomputes the activity's totals. A null model does
     * nothing.
     */
    private void setSelectCoupon(ExtraCoupon model, ProductSummary productSummary, SubmitOrderProductHolder holder) {
        if (model != null) {
            int discount = productSummary.getDiscount();
            // indexOf matches by equals, returning the first equal product; this index selects the
            // ExtraTrade to update.
            int position = mProductSummaryArrayList.indexOf(productSummary);
            // Same block as in binding: products whose minimum price is no more than their
            // discount take no coupon.
            if (MeasureTextUtil.isValidText(productSummary.getMinimum_price())
                    && Integer.valueOf(productSummary.getMinimum_price()) <= discount) {
                return;
            }
            holder.mDiscount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.mDiscount.getPaint().setAntiAlias(true);//抗锯齿
            holder.mDiscount.setTextColor(ContextCompat.getColor(mContext, R.color.priceGray));
            if (model.getType() == ExtraCoupon.TYPE_VOUCHER) {
                int amount = model.getVoucher().getEvent().getAmount();
                int price;
                // The price after a voucher never drops below zero. Example: discount 50, amount
                // 80 gives price 0 and a coupon price of 50.
                if (discount - amount < 0) {
                    price = 0;
                } else {
                    price = discount - amount;
                }
                holder.mPrice.setVisibility(View.VISIBLE);
                holder.mPrice.setText("￥" + price);

                mDefaultVoucher = model.getVoucher();
                mHasSelectDefaultVoucher = true;
                productSummary.setCouponPrice(amount > discount ? discount : amount);
                mExtraTradeArrayList.get(position).setVoucher_id(mDefaultVoucher.getId());
                mExtraTradeArrayList.get(position).setVipPercent(null);

            } else if (model.getType() == ExtraCoupon.TYPE_USER_DISCOUNT) {
                // Coupon price is the truncated difference. Example: discount 199 at 15% gives
                // price 169 and coupon price 30.
                int price = discount * (100 - model.getDiscount()) / 100;
                holder.mPrice.setVisibility(View.VISIBLE);
                holder.mPrice.setText("￥" + price);
                mDefaultVoucher = null;

                productSummary.setCouponPrice(discount - price);
                mExtraTradeArrayList.get(position).setVoucher_id(null);
                mExtraTradeArrayList.get(position).setVipPercent(""+model.getDiscount());

            } else if (model.getType() == ExtraCoupon.TYPE_OTHER_CONTAINER) {
                // Replacing the paint flags drops the strike-through, so the original price shows
                // normally again.
                holder.mDiscount.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                holder.mDiscount.setTextColor(ContextCompat.getColor(mContext, R.color.textRed));

                holder.mPrice.setVisibility(View.GONE);
                mDefaultVoucher = null;

                productSummary.setCouponPrice(0);
                mExtraTradeArrayList.get(position).setVoucher_id(null);
                mExtraTradeArrayList.get(position).setVipPercent(null);

            }
            // Totals are summed over every product's coupon price, so one row's choice changes the
            // whole order's figures.
            mContext.setProductAllCoupon(getAllCouponPrice());
            mContext.setProductPayCurrentMoney(getPayMoeny());
            mContext.setPayMoney(getPayMoeny());
            holder.mCoupon.setText(model.getContainer());
            // The chosen voucher (or null) is stored on the coupon text view, not on the coupon
            // layout that onDismiss reads.
            holder.mCoupon.setTag(mDefaultVoucher);
            holder.mCoupon.setTextColor(ContextCompat.getColor(mContext, R.color.textRed));
        }
    }

    @Override
    public int getItemCount() {
        return mCartArrayList.size();
    }

    @Override
    public void onCouponSelect(ExtraCoupon model, ProductSummary productSummary, SubmitOrderProductHolder holder) {
        setSelectCoupon(model, productSummary, holder);
    }


    public class SubmitOrderProductHolder extends RecyclerView.ViewHolder {
        private NetworkImageView mNetworkImageView;
        private IhaveuTextView mName;
        private IhaveuTextView mColorSize;
        private IhaveuTextView mPrice;
        private IhaveuTextView mCoupon;
        private ImageView mArrow;
        private IhaveuTextView mDiscount;
        private RelativeLayout mCouponLayout;

        public SubmitOrderProductHolder(View itemView) {
            super(itemView);
            mNetworkImageView = (NetworkImageView) itemView.findViewById(R.id.image);
            mName = (IhaveuTextView) itemView.findViewById(R.id.name);
            mColorSize = (IhaveuTextView) itemView.findViewById(R.id.colorSize);
            mPrice = (IhaveuTextView) itemView.findViewById(R.id.price);
            mCoupon = (IhaveuTextView) itemView.findViewById(R.id.coupon);
            mArrow = (ImageView) itemView.findViewById(R.id.arrow);
            mDiscount = (IhaveuTextView) itemView.findViewById(R.id.discount);
            mCouponLayout = (RelativeLayout) itemView.findViewById(R.id.couponLayout);
        }
    }

    /**
     * Sum of every product's discount price, before coupons.
     */
    public int getAllDiscount() {
        int all = 0;
        for (ProductSummary item : mProductSummaryArrayList) {
            all += item.getDiscount();
        }
        return all;
    }

    public int getAllCouponPrice() {
        int all = 0;
        for (ProductSummary item : mProductSummaryArrayList) {
            all += item.getCouponPrice();
        }
        // Caps total savings at the goods total. Example: coupon prices totalling 120 against
        // goods of 100 return 100.
        return all > getAllDiscount() ? getAllDiscount() : all;
    }

    /**
     * Charges the delivery fee of the first entry with location id 1, only when its free-delivery
     * threshold is above the goods total. Example: threshold 99, goods 80 gives that entry's fee;
     * goods 120 gives 0. An empty order pays no fee.
     */
    public int getDeliveryMoney() {
        int all = 0;
        if (getAllDiscount() > 0) {
            for (DeliveryMoney item : mDeliveryMoneyArrayList) {
                if (item.getLocation_id() == 1) {
                    if (item.getPrice() > getAllDiscount()) {
                        all = item.getDelivery();
                    }
                    break;
                }
            }
        }
        return all;
    }

    public String getDeliveryMoneyDescription() {
        String description = "";
        // only the first entry is looked at
        for (DeliveryMoney item : mDeliveryMoneyArrayList) {
            if (item.getLocation_id() == 1) {
                // The text says orders reaching this price ship free; it stays empty if the first
                // entry is for another location.
                description = "订单金额满" + item.getPrice() + "免运费";
            }
            break;
        }
        return description;
    }

    public int getPayMoeny() {
        int allMinusCoupons = getAllDiscount() - getAllCouponPrice();
        // Goods minus savings, floored at zero, plus delivery. Delivery is judged on the total
        // before coupons, so coupons never turn a free-delivery order into a charged one.
        return allMinusCoupons > 0 ? allMinusCoupons + getDeliveryMoney() : 0 + getDeliveryMoney();
    }

    /**
     * Collects, without duplicates, each voucher whose limitation at least one product's discount
     * reaches. Example: with discounts 80 and 150, a voucher needing 100 is kept. The set gives no
     * fixed order. The result is appended to the field and the field itself is returned.
     */
    public ArrayList<Voucher> getValidVoucherArrayList() {
        ArrayList<Voucher> tempVoucherArrayList = new ArrayList<>();
        tempVoucherArrayList.addAll(mVoucherArrayList);
        Set<Voucher> differentVoucherList = new HashSet<>();
        for (ProductSummary productSummary : mProductSummaryArrayList) {
            for (int i = 0; i < tempVoucherArrayList.size(); i++) {
                if (tempVoucherArrayList.get(i).getEvent().getLimitation() <= productSummary.getDiscount()) {
                    differentVoucherList.add(tempVoucherArrayList.get(i));
                }
            }
        }
        mValidVoucherArrayList.addAll(differentVoucherList);
        return mValidVoucherArrayList;
    }


    /**
     * Builds the popup rows for one product in a fixed order: a label with the count of usable
     * vouchers, one row per voucher, a no-coupon row, then a VIP label and VIP row when a percent
     * applies. Vouchers must fit this product's price and list no clients or include the android
     * client.
     */
    public ArrayList<ExtraCoupon> getExtraCouponDataList(ProductSummary productSummary, SubmitOrderProductHolder holder) {
        ArrayList<ExtraCoupon> mExtraCouponArrayList = new ArrayList<>();
        ArrayList<Voucher> voucherArrayList = new ArrayList<>();
        for (Voucher item : mValidVoucherArrayList) {
            if (item.getEvent().getLimitation() <= productSummary.getDiscount()) {
                if (item.getEvent().getClients() == null || item.getEvent().getClients().contains("android")) {
                    voucherArrayList.add(item);
                }
            }
        }
        if (voucherArrayList.size() > 0) {
            ExtraCoupon extraCoupon = new ExtraCoupon(ExtraCoupon.TYPE_LABEL, false, null, -1, "可使用优惠券（" + voucherArrayList.size() + "）", null, null, null);
            mExtraCouponArrayList.add(extraCoupon);
            for (Voucher item : voucherArrayList) {
                ExtraCoupon extraCouponVoucher = new ExtraCoupon(ExtraCoupon.TYPE_VOUCHER, false, item, -1, null, "单件商品满" + item.getEvent().getLimitation() + "减" + item.getEvent().getAmount(), productSummary, holder);
                mExtraCouponArrayList.add(extraCouponVoucher);
            }
        } else {
            ExtraCoupon extraCoupon = new ExtraCoupon(ExtraCoupon.TYPE_LABEL, false, null, -1, "可使用优惠券(0)", null, null, null);
            mExtraCouponArrayList.add(extraCoupon);
        }
        ExtraCoupon extraCoupon = new ExtraCoupon(ExtraCoupon.TYPE_OTHER_CONTAINER, false, null, -1, null, "暂不使用优惠券", productSummary, holder);
        mExtraCouponArrayList.add(extraCoupon);

        // Same rule as getVipPercent: a positive user percent wins, a missing one falls back to
        // the level percent, and a user percent of zero gives zero.
        int levelPercent = mUserData.getAuction_user().getLevel().getPercent();
        int userPercent = -1;
        if (MeasureTextUtil.isValidText(mUserData.getAuction_user().getPercent())) {
            userPercent = Integer.valueOf(mUserData.getAuction_user().getPercent());
        }
        int percent = 0;
        if (userPercent > 0) {
            percent = userPercent;
        } else if (userPercent < 0) {
            percent = levelPercent;
        }

        int mallId = productSummary.getMall_id();
        int mallPercent = 0;
        ArrayList<Mall> mallArrayList = new ArrayList<>();
        mallArrayList.addAll(mUserData.getAuction_user().getLevel().getMalls());
        mallArrayList.addAll(mUserData.getAuction_user().getMalls());
        // The level's malls come before the user's own, so a matching user mall overrides a level
        // mall; with no match the mall percent stays 0.
        for (Mall item : mallArrayList) {
            if (item.getId() == mallId && MeasureTextUtil.isValidText(item.getPercent())) {
                mallPercent = Integer.valueOf(item.getPercent());
            }
        }

        // The mall percent is a ceiling. Example: user 10 and mall 5 gives 5; with no matching
        // mall the VIP row is not added.
        if (percent > mallPercent) {
            percent = mallPercent;
        }

        if (percent > 0) {
            ExtraCoupon extraCouponVipLabel = new ExtraCoupon(ExtraCoupon.TYPE_LABEL, false, null, -1, "vip会员折扣", null, null, null);
            mExtraCouponArrayList.add(extraCouponVipLabel);
            ExtraCoupon extraCouponVip = new ExtraCoupon(ExtraCoupon.TYPE_USER_DISCOUNT, false, null, percent, null, "使用vip折扣减" + percent + "%", productSummary, holder);
            mExtraCouponArrayList.add(extraCouponVip);
        }


        return mExtraCouponArrayList;
    }

    /**
     * Checks price limitation only, unlike getExtraCouponDataList, which also filters by client.
     */
    public boolean isShowDiscountPop(ProductSummary productSummary) {
        ArrayList<Voucher> voucherArrayList = new ArrayList<>();
        for (Voucher item : mValidVoucherArrayList) {
            if (item.getEvent().getLimitation() <= productSummary.getDiscount()) {
                voucherArrayList.add(item);
            }
        }
        return voucherArrayList.size() > 0 || isHasVipPercent(productSummary);
    }

    public boolean isHasVipPercent(ProductSummary productSummary) {
        return getVipPercent(productSummary) > 0 ? true : false;
    }

    /**
     * Returns the percent taken off this product's price, as the smaller of the user's own or
     * level percent and the percent of the product's mall. It is 0 when the mall has no percent
     * for this user.
     */
    public int getVipPercent(ProductSummary productSummary) {
        int levelPercent = mUserData.getAuction_user().getLevel().getPercent();
        int userPercent = -1;
        if (MeasureTextUtil.isValidText(mUserData.getAuction_user().getPercent())) {
            userPercent = Integer.valueOf(mUserData.getAuction_user().getPercent());
        }
        int percent = 0;
        if (userPercent > 0) {
            percent = userPercent;
        } else if (userPercent < 0) {
            percent = levelPercent;
        }

        int mallId = productSummary.getMall_id();
        int mallPercent = 0;
        ArrayList<Mall> mallArrayList = new ArrayList<>();
        mallArrayList.addAll(mUserData.getAuction_user().getLevel().getMalls());
        mallArrayList.addAll(mUserData.getAuction_user().getMalls());
        for (Mall item : mallArrayList) {
            if (item.getId() == mallId && MeasureTextUtil.isValidText(item.getPercent())) {
                mallPercent = Integer.valueOf(item.getPercent());
            }
        }

        if (percent > mallPercent) {
            percent = mallPercent;
        }
        return percent;
    }
}
