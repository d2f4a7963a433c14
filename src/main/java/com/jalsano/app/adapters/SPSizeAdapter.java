/*
 * Renders size buttons from a list of SPSizeModel. The current size gets a red frame, and sizes
 * whose count is zero or less are grayed out. Tapping an in-stock size makes it the only current
 * one in the shared list and reports the position and model to an optional listener.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalsano.app.R;
import com.jalsano.app.mvpmodels.SPSizeModel;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class SPSizeAdapter extends RecyclerView.Adapter<SPSizeAdapter.SPSizeHolder> {

    private Context mContext;
    private ArrayList<SPSizeModel> mDatas;
    /**
     * Optional; when it is null, a tap still updates the current flags but nothing is notified.
     */
    private onSizeClickListener mListener;


    public  SPSizeAdapter(Context context, ArrayList<SPSizeModel> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public SPSizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.single_product_size_btn, parent, false);
        return new SPSizeHolder(view);
    }

    @Override
    public void onBindViewHolder(SPSizeHolder holder, final int position) {
        final SPSizeModel model = mDatas.get(position);
        // The frame colour follows the current flag; the out-of-stock branch below overrides it
        // with bgGray.
        if (model.isCurrentSize()) {
            holder.mLayout.setBackgroundResource(R.color.textRed);
        } else {
            holder.mLayout.setBackgroundResource(R.color.textGray);
        }
        if (model.getCount() > 0) {
            holder.mInnerLayout.setBackgroundResource(R.color.white);
            holder.mText.setTextColor(0xff000000);
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loop variable shadows the bound model only inside the loop, and after it
                    // model refers to the tapped item again, so exactly one entry ends up current.
                    // The adapter does not refresh itself, so the red frame moves only when the
                    // items are rebound.
                    for (SPSizeModel model : mDatas) {
                        model.setIsCurrentSize(false);
                    }
                    model.setIsCurrentSize(true);
                    if (mListener != null) {
                        mListener.onSizeClick(v,position, model);
                    }
                }
            });
        } else {
            // A count of zero or less gets the gray frame, the patterned inner background and
            // faint text, and this branch attaches no tap handler.
            holder.mLayout.setBackgroundResource(R.color.bgGray);
            holder.mInnerLayout.setBackgroundResource(R.drawable.bg_single_product_size_btn);
            holder.mText.setTextColor(0xffebebec);
        }
        holder.mText.setText(model.getSize());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class SPSizeHolder extends RecyclerView.ViewHolder {
        RelativeLayout mLayout;
        RelativeLayout mInnerLayout;
        IhaveuTextView mText;

        public SPSizeHolder(View itemView) {
            super(itemView);
            mLayout = (RelativeLayout) itemView.findViewById(R.id.s_size_layut);
            mInnerLayout = (RelativeLayout) itemView.findViewById(R.id.s_size_layout_inner);
            mText = (IhaveuTextView) itemView.findViewById(R.id.s_size_text);

        }
    }

    public void setOnSizeClickListener(onSizeClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the tapped view, its adapter position and the model just marked current.
     */
    public interface onSizeClickListener{
        void onSizeClick(View view, int position, SPSizeModel sizeModel);
    }
}
