/*
 * Renders size buttons for one product from a list of size keys, building one SPSizeModel per key
 * with no size current. Stock for each size is read from the product's unsold-count JSON text on
 * every bind. In-stock sizes get white backgrounds and a tap handler that passes the position to
 * the listener. Callers flip the current flag through getmModel and rebind to move the red frame.
 * Handlers are attached only when a listener exists, so it must be set before rows bind.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalsano.app.R;
import com.jalsano.app.mvpmodels.ProductComplete;
import com.jalsano.app.mvpmodels.SPSizeModel;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleProductSizeAdapter extends RecyclerView.Adapter<SingleProductSizeAdapter.SizeViewHolder> {

    private LayoutInflater mInflater;
    private onSizeClickListener mListener;

    private Context mContext;
    private ProductComplete mProduct;
    private ArrayList<String> mKeyList;
    /**
     * Runs parallel to mKeyList: entry i holds the selection state for key i, so both lists must
     * keep the same order and length.
     */
    private ArrayList<SPSizeModel> mModel = new ArrayList<>();

    public  SingleProductSizeAdapter(Context context, ProductComplete product, ArrayList<String> keyList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mProduct = product;
        mKeyList = keyList;
        for(String item:mKeyList){
            SPSizeModel model = new SPSizeModel();
            model.setSize(item);
            model.setIsCurrentSize(false);
            mModel.add(model);
        }
    }

    /**
     * Returns the live model list; a change to isCurrentSize here shows only after the adapter is
     * rebound.
     */
    public ArrayList<SPSizeModel> getmModel() {
        return mModel;
    }

    public void setOnSizeClickListener(onSizeClickListener listener) {
        mListener = listener;
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.single_product_size_btn,parent,false);
        return new SizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SizeViewHolder holder, final int position) {

        String key = mKeyList.get(position);
        SPSizeModel model = mModel.get(position);
        try {
            // The JSON text is parsed again on every bind; for example, {"M":3,"L":0} makes M an
            // active white button and L a grayed one. A key missing from the JSON, or text that is
            // not valid JSON, throws JSONException, and the rest of the row keeps whatever the
            // recycled holder last showed.
            JSONObject object = new JSONObject(mProduct.getMeasures_unsold_count());
            if(model.isCurrentSize()){
                holder.mLayout.setBackgroundResource(R.color.textRed);
            }else{
                holder.mLayout.setBackgroundResource(R.color.textGray);
            }
            // Sizes with a count of zero or less are shown grayed out and get no listener; a
            // recycled holder's older one is cleared.
            if (object.getInt(key) > 0 ) {
                holder.mInnerLayout.setBackgroundColor(0xffffffff);
                holder.mText.setTextColor(0xff000000);
            } else {
                holder.mLayout.setBackgroundResource(R.color.bgGray);
                holder.mInnerLayout.setBackgroundResource(R.drawable.bg_single_product_size_btn);
                holder.mText.setTextColor(0xff7d7f85);
            }
            // The text view's tag carries the bound SPSizeModel, which can be read back with
            // getTag on that view.
            holder.mText.setTag(model);
            holder.mText.setText(key);
            if(mListener != null){
                if (object.getInt(key) > 0 ) {
                    holder.mLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The callback gets only the view and position, so the matching key
                            // and model have to be looked up by index.
                            mListener.onSizeClick(v,position);
                        }
                    });
                } else {
                    holder.mLayout.setOnClickListener(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mKeyList.size();
    }

    public class SizeViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mLayout;
        public RelativeLayout mInnerLayout;
        public IhaveuTextView mText;
        public SizeViewHolder(View itemView) {
            super(itemView);

            mLayout = (RelativeLayout) itemView.findViewById(R.id.s_size_layut);
            mInnerLayout = (RelativeLayout) itemView.findViewById(R.id.s_size_layout_inner);
            mText = (IhaveuTextView) itemView.findViewById(R.id.s_size_text);
        }
    }
    public interface onSizeClickListener{
        void onSizeClick(View view,int position);
    }
}
