/*
 * Feeds a ListView from a list of BrandPageComplete, binding each row's brand_name text to the
 * brand's name. getView reuses recycled rows, and setData swaps in a new list and tells the view
 * to redraw.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsano.app.R;
import com.jalsano.app.mvpmodels.BrandPageComplete;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

/**
 * ListView adapter for the brands the user follows; one row per brand name, in list order.
 */
public class CollectBrandAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, not a copy; later changes to it appear on the next
     * notifyDataSetChanged.
     */
    private ArrayList<BrandPageComplete> mBrands;
    private Context mContext;

    public CollectBrandAdapter(ArrayList<BrandPageComplete> brands, Context context) {
        mBrands = brands;
        mContext = context;
    }

    /**
     * 替换品牌列表并刷新
     */
    public void setData(ArrayList<BrandPageComplete> brands) {
        mBrands = brands;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBrands.size();
    }

    @Override
    public Object getItem(int position) {
        return mBrands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order and shift whenever setData
        // changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; the name is rebound on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.collect_brand_item, parent, false);
        }
        IhaveuTextView name = (IhaveuTextView) convertView.findViewById(R.id.brand_name);
        name.setText(mBrands.get(position).getName());
        return convertView;
    }
}
