/*
 * Backs a ListView of filter values. Each value is shown as a radio button with its item count and
 * is checked from the model's selected flag. The adapter also implements SectionIndexer, so an
 * index bar can jump to the first value whose initial matches a letter.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalsano.app.R;
import com.jalsano.app.mvpmodels.ScreenData;
import com.jalsano.app.utils.Log;

import java.util.ArrayList;

public class ScreenAdapter extends BaseAdapter implements SectionIndexer {
	private ArrayList<ScreenData> mList;
	private Context context;

	public ScreenAdapter(Context _context, ArrayList<ScreenData> arr) {
		mList = arr;
		context = _context;
	}

	/**
	 * Takes the new list reference rather than copying it, then redraws.
	 */
	public void refresh(ArrayList<ScreenData> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder ;
		// Standard convertView reuse: the holder is built once per inflated row and kept in the
		// view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.screen_list_item, parent, false);
			holder.searchName = (RadioButton) convertView
					.findViewById(R.id.search_item);
			holder.searchSum = (TextView) convertView
					.findViewById(R.id.search_sum_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.searchName.setText(mList.get(position).getValue());
		holder.searchSum.setText(mList.get(position).getCount()+"件");
		// Both branches set the check state, so a reused row never keeps the previous item's
		// check.
		if (mList.get(position).isSelected()) {
			holder.searchName.setChecked(true);
		} else {
			holder.searchName.setChecked(false);
		}
		return convertView;
	}

	class ViewHolder {
		public RadioButton searchName;
		public TextView searchSum;
	}
	
	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	/**
	 * Treats section as a character code and returns the first row whose upper-cased initial
	 * starts with that character; for example, section 66 matches an initial of "b…". Returns -1
	 * when nothing matches. Each initial must be non-empty because its first character is read.
	 */
	@Override
	public int getPositionForSection(int section) {
		Log.d("getPositionForSection", section+"");
		for (int i = 0; i < mList.size(); i++) {

			String initial =mList.get(i).getInitial().toUpperCase();
			Log.d("getPositionForSection", initial);
			char firstChar = initial.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Every position reports section 0, and getSections supplies no section objects.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}


}
