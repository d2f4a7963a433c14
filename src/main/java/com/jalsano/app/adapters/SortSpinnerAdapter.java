/*
 * Feeds a Spinner with SortItem names using the platform's simple spinner layouts: one for the
 * closed spinner and one for dropdown rows. Both paths go through bindView, which inflates only
 * when no row is recycled and writes the item's name into text1.
 */
package com.jalsano.app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsano.app.models.SortItem;

import java.util.ArrayList;

/**
 * Spinner adapter for the sort choices of a product list; each row shows the item's name.
 */
public class SortSpinnerAdapter extends BaseAdapter {

    /**
     * Used only for its layout inflater.
     */
    private Activity mActivity;
    private ArrayList<SortItem> mItems;

    public SortSpinnerAdapter(Activity activity, ArrayList<SortItem> items) {
        mActivity = activity;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View bindView(int layout, int position, View convertView, ViewGroup parent) {
        // Both platform layouts contain a TextView with id text1, which the next line fills with
        // the item's name.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mItems.get(position).getName());
        return convertView;
    }
}
