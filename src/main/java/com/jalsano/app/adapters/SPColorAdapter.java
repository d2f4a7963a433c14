/*
 * Shows one swatch per related product, using that product's colour picture loaded through the
 * app's Volley image loader. Position 0 is treated as the product already on screen: it gets a red
 * frame and no tap handler. Tapping any other swatch opens the single-product screen for that
 * product's id.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.jalsano.app.R;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.mvpmodels.ProductCompleteRelateProducts;
import com.jalsano.app.utils.ChangeActivity;

import java.util.List;

public class SPColorAdapter extends RecyclerView.Adapter<SPColorAdapter.SPColorHolder> {

    /**
     * Position 0 is taken to be the current product's own colour entry.
     */
    private List<ProductCompleteRelateProducts> mRelateProductses;
    private Context mContext;

    public SPColorAdapter(Context context, List<ProductCompleteRelateProducts> relateProductses) {
        mRelateProductses = relateProductses;
        mContext = context;
    }

    @Override
    public SPColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.single_product_color_btn_selected, parent, false);
        return new SPColorHolder(view);
    }

    @Override
    public void onBindViewHolder(SPColorHolder holder, int position) {
        final ProductCompleteRelateProducts model = mRelateProductses.get(position);
        holder.mImage.setImageUrl(ImageHelper.getFullImageUrl(model.getColor_pic()), BaseApplication.getVolleyImageLoader());
        // The gray frame is reset on every bind because holders are recycled; row 0 then replaces
        // it with the red colour resource.
        holder.mLayout.setBackgroundColor(0xffb0b2b7);
        if (position == 0) {
            holder.mLayout.setBackgroundResource(R.color.textRed);
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                    // SingleProductActivity in the task. That way, switching colours does not keep
                    // stacking product screens.
                    bundle.putInt("productId", model.getId());
                    ChangeActivity.changeActivity(mContext, bundle, SingleProductActivity.class,
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mRelateProductses.size();
    }

    public class SPColorHolder extends RecyclerView.ViewHolder{
        NetworkImageView mImage;
        RelativeLayout mLayout;

        public SPColorHolder(View itemView) {
            super(itemView);
            mImage = (NetworkImageView) itemView.findViewById(R.id.s_color_image);
            mLayout = (RelativeLayout) itemView.findViewById(R.id.s_color_layout);
        }
    }
}
