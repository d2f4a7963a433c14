/*
 * Renders flash-sale products as rows with an image, the name, the discounted price, the
 * struck-through original price, the stock and one action button whose text and style follow the
 * sale window held by homeFlasfSale. The window is compared with a time fetched once from the
 * presenter in the constructor, so every row is judged against that same instant for the adapter's
 * whole life. Before the sale starts, saved reminders in shared preferences can change the button
 * text, gated by the STATUS flag. Taps on rows and buttons are forwarded to listeners set by the
 * owner, and clearTimeAndProductSummaryId prunes two other preference keys against the sale start.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.toolbox.NetworkImageView;
import com.jalsano.app.R;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.data.HomeFlasfSale;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.presenter.SecondKillListPresenter;
import com.jalsano.app.utils.SharePreferenceUtil;
import com.jalsano.app.utils.UGTime;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SecondKillListAdapter extends RecyclerView.Adapter<SecondKillListAdapter.InnerViewHolder> {
    private static final String TAG = "SecondKillListAdapter";
    private Context context;
    private List<ProductSummary> data;
    private LayoutInflater inflater;
    private HomeFlasfSale homeFlasfSale;
    private SecondKillListPresenter mPresenter;
    private CountDownTimer timer;
    /**
     * Preference keys read and removed only by clearTimeAndProductSummaryId; nothing in this class
     * writes them.
     */
    private static final String START_TIME = "second_kill_list_start_time";
    private static final String PRODUCT_ID = "second_kill_list_product_id";
    private MyItemClickListener mListener;
    private MyButtonClickListener mButtonListener;
    /**
     * When false, setBtnText skips the saved-reminder lookup, so a row that has not started keeps
     * "提醒我" even if a reminder is stored.
     */
    private boolean STATUS = true;
    /**
     * Set once in the constructor, so the presenter must already be able to supply the time when
     * the adapter is built.
     */
    private long currentTime;

    public SecondKillListAdapter(Context context, List<ProductSummary> data, HomeFlasfSale homeFlasfSale, SecondKillListPresenter presenter) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        data = data == null ? new ArrayList<ProductSummary>() : data;
        this.context = context;
        this.data = data;
        this.homeFlasfSale = homeFlasfSale;
        mPresenter = presenter;
        this.inflater = LayoutInflater.from(context);
        currentTime = mPresenter.getCurrentTime();
    }


    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.second_kill_list_item, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, final int position) {
        final ProductSummary productSummary = data.get(position);
        holder.img.setImageUrl(ImageHelper.getFullImageUrl(productSummary.getMajor_pic(), 200), BaseApplication.getVolleyImageLoader());
        holder.tvDescription.setText(productSummary.getName());
        holder.tvPrice.setText("¥ " + productSummary.getDiscount());
        holder.tvOriginalPrice.setText("¥ " + productSummary.getPrice());
        // setFlags replaces every paint flag with strike-through alone, which clears
        // anti-aliasing; the next line turns it back on, so the two calls must stay in this order.
        holder.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        holder.tvOriginalPrice.getPaint().setAntiAlias(true);
        // The stock text set here is a default that setBtnText may change: before the sale it is
        // greyed, when sold out during the sale it becomes "已抢光", and after the end it is cleared.
        if (productSummary.getUnsold_count() != 0) {
            holder.tvInventory.setText("仅剩" + productSummary.getUnsold_count() + "件");
            holder.tvInventory.setTextColor(Color.parseColor("#d11463"));
        } else {
            holder.tvInventory.setText("已抢光");
            holder.tvInventory.setTextColor(Color.GRAY);
        }

        // Every row uses the same sale window, so only the stock and the saved reminders differ
        // between rows.
        setBtnText(holder, homeFlasfSale.getStart_at(), homeFlasfSale.getEnd_at(), position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "已结束" label written by setBtnText also marks an ended sale, so row taps are
                // dropped then; button taps below have no such check. Both listeners report the
                // position captured at bind time.
                if (mListener != null && !holder.btn.getText().equals("已结束")) {
                    mListener.onItemClick(v, position);
                }
            }
        });

        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonListener != null) {
                    mButtonListener.onButtonClick(v, position);
                }
            }
        });
    }

    /**
     * Scans the stored reminder set for an entry whose id part matches this product and whose
     * second part matches the sale start, and if one is found switches the button to "取消提醒"; with
     * no match the text set earlier stays.
     */
    private void read(HomeFlasfSale homeFlasfSale, ProductSummary productSummary, InnerViewHolder holder) {
        Set<String> set = SharePreferenceUtil.getHashSet("second_kill_list_remand", context);
        for (String str : set) {
            // An entry without an underscore leaves parts with one element and parts[1] throws.
            String[] parts = str.split("_");
            if (parts[0].equals(productSummary.getId() + "") && parts[1].equals(homeFlasfSale.getStart_at())) {
                holder.btn.setText("取消提醒");
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Chooses one of three states by comparing the stored currentTime with the parsed start and
     * end. Both bounds count as started: a currentTime equal to eTime still shows "马上抢". The
     * arguments only supply the bounds; read still compares against homeFlasfSale's start.
     */
    public void setBtnText(final InnerViewHolder holder, String startTime, String endTime, final int position) {
        final ProductSummary productSummary = data.get(position);
        long sTime = UGTime.getLongTime(startTime, false);
        long eTime = UGTime.getLongTime(endTime, false);

        if (currentTime < sTime) {//未开始
            holder.btn.setText("提醒我");
            holder.btn.setBackgroundResource(R.drawable.shape_btn_second_kill_list_unstart);
            holder.btn.setTextColor(Color.parseColor("#6b31ac"));
            holder.tvInventory.setTextColor(Color.GRAY);

            // The time left until the start is formatted, its colons are removed, and the digits
            // are parsed as a long; at or below 301 the button reads "即将开始" and saved reminders
            // are not checked.
            String str = UGTime.getStringTime(UGTime.getRemainTime(startTime,
                UGTime.getStringTime(currentTime, false)), true);
            str = str.replace(":", "");

            if (Long.valueOf(str) <= 301) {
                holder.btn.setText("即将开始");
            } else {
                // Only rows further from the start than that, and only while STATUS is true, can
                // show "取消提醒".
                if (STATUS) {
                    read(homeFlasfSale, productSummary, holder);
                }
            }
        } else if (currentTime >= sTime && currentTime <= eTime) {//已经开始
            holder.btn.setText("马上抢");
            holder.btn.setBackgroundResource(R.drawable.shape_btn_second_kill_list_default);
            holder.btn.setTextColor(Color.parseColor("#d11463"));

            // Zero stock during the sale overrides "马上抢" with the grey sold-out look and stock
            // text.
            if (productSummary.getUnsold_count() == 0) {
                holder.btn.setText("抢光了");
                holder.btn.setBackgroundResource(R.drawable.shape_btn_second_kill_list_finished);
                holder.btn.setTextColor(Color.GRAY);

                holder.tvInventory.setText("已抢光");
                holder.tvInventory.setTextColor(Color.GRAY);
            }
        } else if (currentTime > eTime) {//结束
            holder.btn.setText("已结束");
            holder.btn.setTextColor(Color.parseColor("#b0b2b7"));
            holder.btn.setBackgroundResource(R.drawable.shape_btn_second_kill_list_finished);
            // The stock text is blanked once the sale has ended.
            holder.tvInventory.setText("");
        }
    }

    class InnerViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView img;
        private IhaveuTextView tvDescription;
        private IhaveuTextView tvPrice;
        private IhaveuTextView tvOriginalPrice;
        private IhaveuTextView tvInventory;
        private Button btn;

        public InnerViewHolder(View itemView) {
            super(itemView);
            img = (NetworkImageView) itemView.findViewById(R.id.second_kill_list_item_img);
            tvDescription = (IhaveuTextView) itemView.findViewById(R.id.second_kill_list_item_tv_description);
            tvPrice = (IhaveuTextView) itemView.findViewById(R.id.second_kill_list_item_tv_price);
            tvOriginalPrice = (IhaveuTextView) itemView.findViewById(R.id.second_kill_list_item_tv_original_price);
            tvInventory = (IhaveuTextView) itemView.findViewById(R.id.second_kill_list_item_tv_inventory);
            btn = (Button) itemView.findViewById(R.id.second_kill_list_item_btn);
        }
    }

    public static interface MyItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        mListener = listener;
    }

    public static interface MyButtonClickListener {
        public void onButtonClick(View view, int position);
    }

    public void setOnButtonClickListener(MyButtonClickListener listener) {
        mButtonListener = listener;
    }

    /**
     * Because of the break, only the first entry in the START_TIME set is compared: its text
     * before the first space is matched against the same prefix of the sale start, and on a
     * mismatch both the START_TIME and PRODUCT_ID keys are removed. An empty set leaves both keys
     * untouched.
     */
    public void clearTimeAndProductSummaryId(HomeFlasfSale homeFlasfSale) {
        Set<String> set = SharePreferenceUtil.getHashSet(START_TIME, context);
        for (String str : set) {
            str = str.substring(0, str.indexOf(" "));
            if (!str.equals(homeFlasfSale.getStart_at().substring(0, homeFlasfSale.getStart_at().indexOf(" ")))) {
                SharePreferenceUtil.remove(START_TIME, context);
                SharePreferenceUtil.remove(PRODUCT_ID, context);
            }
            break;
        }
    }

    /**
     * Takes effect on the next bind; rows already on screen keep their text until they are
     * rebound.
     */
    public void setStatus(boolean status) {
        STATUS = status;
    }

    public boolean getStatus() {
        return STATUS;
    }
}
