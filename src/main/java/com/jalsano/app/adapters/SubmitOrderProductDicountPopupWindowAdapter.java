/*
 * Shows a list of discount choices for one submitted order item inside a popup and keeps exactly
 * one of them marked as chosen. Each ExtraCoupon row is drawn by its type: a plain label, a
 * voucher card with amount, description and date range, or a single-text row. Clicking any
 * non-label row clears every check flag in the shared list, checks that row, reports it through
 * OnCouponSelectListener, and redraws the whole list. The lookup methods let callers find the
 * preselected entry: the user-discount row, or the row holding a given voucher.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsano.app.R;
import com.jalsano.app.data.ExtraCoupon;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.mvpmodels.Voucher;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class SubmitOrderProductDicountPopupWindowAdapter extends RecyclerView.Adapter<SubmitOrderProductDicountPopupWindowAdapter.SubmitOrderProductDicountPopupWindowHolder> {
    private ArrayList<ExtraCoupon> mExtraCouponArrayList;
    private Context mContext;
    private OnCouponSelectListener mOnCouponSelectListener;

    public SubmitOrderProductDicountPopupWindowAdapter(Context mContext, ArrayList<ExtraCoupon> mExtraCouponArrayList) {
        this.mContext = mContext;
        this.mExtraCouponArrayList = mExtraCouponArrayList;
    }

    @Override
    public SubmitOrderProductDicountPopupWindowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_submit_order_choose_discount_popup_window_item,parent, false);
        return new SubmitOrderProductDicountPopupWindowHolder(view);
    }

    @Override
    public void onBindViewHolder(SubmitOrderProductDicountPopupWindowHolder holder, int position) {
        // Every part is hidden first because recycled holders still show the previous item's
        // state; only the parts this item needs are turned back on below.
        final ExtraCoupon model = mExtraCouponArrayList.get(position);
        holder.mVoucherLayout.setVisibility(View.GONE);
        holder.mOtherLayout.setVisibility(View.GONE);
        holder.mLabel.setVisibility(View.GONE);
        holder.mCircle.setVisibility(View.GONE);
        holder.mOtherCircle.setVisibility(View.GONE);
        holder.mExtra.setVisibility(View.GONE);
        // Only the first row shows the extra view, whatever its type.
        if (position == 0){
            holder.mExtra.setVisibility(View.VISIBLE);
        }
        if (model.getType() == ExtraCoupon.TYPE_LABEL){
            holder.mLabel.setVisibility(View.VISIBLE);
            holder.mLabel.setText(model.getLabel());
        }else if (model.getType() == ExtraCoupon.TYPE_VOUCHER){
            holder.mVoucherLayout.setVisibility(View.VISIBLE);
            // Appending "" turns the numeric amount into the text that setText needs.
            holder.mCouponMoney.setText(model.getVoucher().getEvent().getAmount()+"");
            holder.mDescription.setText(model.getContainer());
            String startTime = model.getVoucher().getEvent().getStarted_at();
            // Keeps the first ten characters with dashes turned into dots, so a "YYYY-MM-DD hh:mm"
            // value becomes "YYYY.MM.DD"; both times must have at least ten characters or
            // substring throws.
            startTime = startTime.substring(0, 10).replace("-", ".");
            String endTime = model.getVoucher().getEvent().getEnded_at();
            endTime = endTime.substring(0, 10).replace("-", ".");
            holder.mTime.setText(startTime+"-"+endTime);
        }else if (model.getType() == ExtraCoupon.TYPE_OTHER_CONTAINER){
            holder.mOtherLayout.setVisibility(View.VISIBLE);
            holder.mOtherText.setText(model.getContainer());
        }else if (model.getType() == ExtraCoupon.TYPE_USER_DISCOUNT){
            holder.mOtherLayout.setVisibility(View.VISIBLE);
            holder.mOtherText.setText(model.getContainer());
        }
        // Label rows get no listener, so they can never become the selection; a recycled label row
        // has the listener set for an earlier non-label item cleared.
        if (model.getType() != ExtraCoupon.TYPE_LABEL){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag before setting this one keeps at most one checked item.
                    // The listener gets the coupon together with the product summary and
                    // order-item holder it carries, and the full refresh redraws the old and new
                    // selection.
                    setAllUnCheck();
                    model.setIsCheck(true);
                    if (mOnCouponSelectListener != null) {
                        mOnCouponSelectListener.onCouponSelect(model , model.getProductSummary(), model.getSubmitOrderProductHolder());
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }

        // Both circles turn visible, but only the one inside the layout shown for this type can
        // appear; a checked label row shows neither.
        if (model.isCheck()){
            holder.mCircle.setVisibility(View.VISIBLE);
            holder.mOtherCircle.setVisibility(View.VISIBLE);
        }


    }

    public void setOnCouponSelectListener(OnCouponSelectListener listener){
        this.mOnCouponSelectListener = listener;
    }

    /**
     * 获取 默认 的 不使用优惠券
     *
     * @return
     */
    public ExtraCoupon getDefaultExtraCoupon() {
        // Returns the first user-discount entry, or null when the list has none.
        for (ExtraCoupon coupon : mExtraCouponArrayList) {
            if (coupon.getType() == ExtraCoupon.TYPE_USER_DISCOUNT) {
                return coupon;
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose voucher id equals v's id, or null; entries without a voucher
     * are skipped, and v must not be null.
     */
    public ExtraCoupon getDefaultVoucherExtraCoupon(Voucher v){
        for (ExtraCoupon coupon : mExtraCouponArrayList) {
            if (coupon.getVoucher()!=null && coupon.getVoucher().getId().equals(v.getId())) {
                return coupon;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mExtraCouponArrayList.size();
    }


    /**
     * Only clears the flags and does not refresh the list, so the caller must call
     * notifyDataSetChanged afterwards, as the click handler does.
     */
    public void setAllUnCheck(){
        for (ExtraCoupon coupon:mExtraCouponArrayList){
            coupon.setIsCheck(false);
        }
    }

    public interface OnCouponSelectListener{
        void onCouponSelect(ExtraCoupon mExtraCoupon, ProductSummary mProductSummary, SubmitOrderProductAdapter.SubmitOrderProductHolder submitOrderProductHolder);
    }

    public class SubmitOrderProductDicountPopupWindowHolder extends RecyclerView.ViewHolder{

        private IhaveuTextView mLabel;
        private IhaveuTextView mCouponMoney;
        private IhaveuTextView mDescription;
        private IhaveuTextView mTime;
        private IhaveuTextView mOtherText;

        private ImageView mOtherCircle;
        private ImageView mCircle;

        private View mExtra;

        private RelativeLayout mVoucherLayout;
        private RelativeLayout mOtherLayout;

        /**
         * Looks each child view up once so that binding can reuse the references.
         */
        public SubmitOrderProductDicountPopupWindowHolder(View itemView) {
            super(itemView);
            mLabel = (IhaveuTextView) itemView.findViewById(R.id.label);
            mCouponMoney = (IhaveuTextView) itemView.findViewById(R.id.couponMoney);
            mDescription = (IhaveuTextView) itemView.findViewById(R.id.description);
            mTime = (IhaveuTextView) itemView.findViewById(R.id.time);
            mOtherText = (IhaveuTextView) itemView.findViewById(R.id.otherText);
            mCircle = (ImageView) itemView.findViewById(R.id.circle);
            mOtherCircle = (ImageView) itemView.findViewById(R.id.circleOther);

            mVoucherLayout = (RelativeLayout) itemView.findViewById(R.id.containerVoucher);
            mOtherLayout = (RelativeLayout) itemView.findViewById(R.id.container);

            mExtra = itemView.findViewById(R.id.extra);
        }
    }

}
