/*
 * Supplies help rows to an adapter-backed list, reading each entry from a map under the keys
 * helptop, helpitem and helpcontent. getView reuses row views through a ViewHolder stored as the
 * view's tag, hides the heading when helptop has no valid text, and pads the bottom of the last
 * row.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsano.app.R;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.List;
import java.util.Map;

public class HelpAdapter extends BaseAdapter {

	private List<Map<String, String>> mList;
	private Context context;
	
	public HelpAdapter(Context _context, List<Map<String, String>> arr) {
		mList = arr;
		context = _context;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}


	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three text views looked up once; a recycled row gets its
		// holder back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.helpnext_item, parent, false);
			holder.helptoptext = (IhaveuTextView) convertView.findViewById(R.id.helptoptext);
			holder.helpitemtext1 = (IhaveuTextView) convertView.findViewById(R.id.helpitemtext1);
			holder.helpitemtext2 = (IhaveuTextView) convertView.findViewById(R.id.helpitemtext2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches so that a recycled row whose heading was hidden shows
		// it again when needed.
		if(!MeasureTextUtil.isValidText(mList.get(position).get("helptop"))){
			holder.helptoptext.setVisibility(View.GONE);
		}else{
			holder.helptoptext.setVisibility(View.VISIBLE);
			holder.helptoptext.setText(mList.get(position).get("helptop"));				
		}
		holder.helpitemtext1.setText(mList.get(position).get("helpitem"));
		holder.helpitemtext2.setText(mList.get(position).get("helpcontent"));

		// Only the last row gets 35dp of bottom padding; with 4 entries, that is position 3.
		if(mList.size()==position+1){
			convertView.setPadding(0, 0, 0, MeasureUtil.dip2px(35));
		}
		return convertView;
	}
	
	class ViewHolder{
		public IhaveuTextView helptoptext;
		public IhaveuTextView helpitemtext1;
		public IhaveuTextView helpitemtext2;
	}
}
