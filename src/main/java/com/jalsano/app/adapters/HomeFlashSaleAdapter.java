/*
 * Binds a list of ProductSummary items into flash-sale cards that show an image, the brand, the
 * discounted price and a computed discount tag, and opens SingleProductActivity when a card is
 * tapped. The sale start and end strings given to the constructor are never displayed; they are
 * only forwarded in the Bundle of each launch. The list is held by reference, so the caller must
 * call a RecyclerView notify method after changing it for the cards to update.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.jalsano.app.R;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.fragments.FragmentHome;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class HomeFlashSaleAdapter extends RecyclerView.Adapter<HomeFlashSaleAdapter.FlashSaleHolder> {

    private Context mContext;
    private FragmentHome mFragmentHome;
    private ArrayList<ProductSummary> mDatas;
    /**
     * Kept as raw strings and passed through unchanged; no parsing happens in this adapter.
     */
    private String start_at;
    private String end_at;

    public HomeFlashSaleAdapter(Context context, ArrayList<ProductSummary> datas, FragmentHome fragmentHome, String starTime, String endTime) {
        mContext = context;
        mFragmentHome = fragmentHome;
        mDatas = datas;
        this.start_at = starTime;
        this.end_at = endTime;
    }

    @Override
    public FlashSaleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the application context rather than the parent's context, and
        // attachToRoot is false because RecyclerView adds the view itself.
        View v = LayoutInflater.from(BaseApplication.getContext()).inflate(
                R.layout.fragment_home_list_item_flash, parent, false);
        return new FlashSaleHolder(v);
    }

    @Override
    public void onBindViewHolder(FlashSaleHolder holder, int position) {
        final ProductSummary summary = mDatas.get(position);
        holder.mImage.setImageUrl(ImageHelper.getFullImageUrl(summary.getMajor_pic(), 200), BaseApplication.getVolleyImageLoader());
        holder.mBrand.setText(summary.getBrand_name());
        holder.mPrice.setText("￥" + summary.getDiscount());
        // The tag is the discounted price as a share of the list price, in tenths: a discount of
        // 80 over a price of 100 gives 0.8 * 10 = 8.0. Multiplying by 1.0f forces float division,
        // so integer values do not truncate to 0.
        String tagDiscount = String.valueOf(summary.getDiscount() * 1.0f / (summary.getPrice() * 1.0f) * 10.0f);
        // The text is cut to three characters to keep one decimal: 1/3 * 10 prints as 3.3333333
        // and becomes "3.3".
        if (tagDiscount.length() >= 3) {
            tagDiscount = tagDiscount.substring(0, 3);
        }
        holder.mDiscount.setText(tagDiscount + "折");
        // Each bind replaces the listener, so a recycled holder opens the product it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch is skipped whenever Util.isFastDoubleClick() returns true.
                if (!Util.isFastDoubleClick()) {
                    Bundle bundle = new Bundle();
                    // productId is sent as an int, together with the sale window strings from the
                    // constructor, so SingleProductActivity receives both the product and the
                    // window.
                    bundle.putInt("productId", Integer.valueOf(summary.getId()));
                    bundle.putString("start_at", start_at);
                    bundle.putString("end_at", end_at);
                    ChangeActivity.changeActivity(mContext, bundle, SingleProductActivity.class);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class FlashSaleHolder extends RecyclerView.ViewHolder {
        NetworkImageView mImage;
        IhaveuTextView mBrand;
        IhaveuTextView mPrice;
        IhaveuTextView mDiscount;

        public FlashSaleHolder(View v) {
            super(v);
            // The casts assume the item layout declares these ids with these view types; a
            // mismatch fails with ClassCastException when the holder is created.
            mImage = (NetworkImageView) v.findViewById(R.id.image);
            mBrand = (IhaveuTextView) v.findViewById(R.id.brand);
            mPrice = (IhaveuTextView) v.findViewById(R.id.price);
            mDiscount = (IhaveuTextView) v.findViewById(R.id.discount);
        }
    }
}
