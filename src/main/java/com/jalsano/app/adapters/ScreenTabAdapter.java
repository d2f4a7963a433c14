/*
 * Backs a ListView of filter tabs shown as radio buttons. Only the tab at selectPosition is
 * checked, and tabs whose data reports a change get a left-hand marker drawable.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.jalsano.app.R;
import com.jalsano.app.mvpmodels.ScreenTabData;

import java.util.ArrayList;

public class ScreenTabAdapter extends BaseAdapter {
	private ArrayList<ScreenTabData> tabList;
	private Context context;
	/**
	 * Reloaded from resources each time a changed tab is bound; it is used only as a local value.
	 */
	private Drawable drawableLeftRed;

	// 代表被选择的item，初始为0
	private int selectPosition;

	public ScreenTabAdapter(Context _context, ArrayList<ScreenTabData> _tabList) {
		context = _context;
		tabList = _tabList;
		selectPosition = 0;
	}

	/**
	 * Replaces the list reference but keeps selectPosition, so the same index may now point at a
	 * different tab.
	 */
	public void refreshList(ArrayList<ScreenTabData> list) {
		tabList = list;
		notifyDataSetChanged();
	}

	/**
	 * The checked tab moves only through this call; for example, setSelectPosition(2) rebinds all
	 * rows so that row 2 is checked and row 0 is not.
	 */
	public void setSelectPosition(int position) {
		// 将点击的position传递过来赋值给selectPosition，
		// 并notifyDataSetChanged()，在getView()函数中就可以得到当前被选择项的position了

		selectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return tabList.size();
	}

	@Override
	public Object getItem(int position) {
		return tabList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.screen_tablist_item, parent, false);
			holder.tabName = (RadioButton) convertView
					.findViewById(R.id.screen_tab);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tabName.setText(tabList.get(position).getName());
		if (selectPosition == position) {
			holder.tabName.setChecked(true);
		} else {
			holder.tabName.setChecked(false);
		}
		// The else branch removes the drawable explicitly because a recycled row may still show it
		// from another tab.
		if (tabList.get(position).ischanged()) {
			drawableLeftRed = context.getResources().getDrawable(
					R.drawable.screen_tab_drawable);
			holder.tabName.setCompoundDrawablesWithIntrinsicBounds(
					drawableLeftRed, null, null, null);

		} else {
			holder.tabName.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		}
		return convertView;
	}

	class ViewHolder {
		public RadioButton tabName;
	}

}
