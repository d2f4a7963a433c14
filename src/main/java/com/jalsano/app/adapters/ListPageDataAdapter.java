/*
 * Shows products held in a JSONArray as grid cells in an AdapterView, each cell holding a square
 * image, brand, name with the brand prefix removed, current and struck-through original price, and
 * an optional coloured label. getView reads one JSON object's fields, then either inflates a new
 * cell and stores a ViewHolder in its tag or reuses the holder from a recycled view. setToData
 * writes the values into that holder. The square image size is computed once per adapter and
 * shared by all cells. Subclasses can change the layout and the image size through inflateView and
 * getImageLayoutParams, and appendData grows the list in place.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsano.app.R;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.utils.DensityHelper;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.widget.IhaveuTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPageDataAdapter extends BaseAdapter {
	public Context context;
	JSONArray productJsonArr = new JSONArray();
	LinearLayout.LayoutParams mImageViewLayoutParams = null;
	int mPosition;

	/**
	 * A null array leaves the adapter on its own empty array.
	 */
	public ListPageDataAdapter(Context aContext, JSONArray beans) {
		context = aContext;
		if (beans != null) {
			productJsonArr = beans;
			Log.d("ListPageDataAdapter", "product = "
					+ productJsonArr.toString());
		}
	}

	@Override
	public int getCount() {
		return productJsonArr.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the index holds no JSON object, after printing the stack trace.
		JSONObject object = null;
		try {
			object = productJsonArr.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		String name = null;
		String last_name = null;
		int price = 0;
		int discount = 0;
		String partUrl = null;
		String percent = null;
		String prefix = null;
		String label = null;
		int locationId = 1;

		// All fields are read in one try, so the first missing key past the two names (read as
		// empty) leaves it and every later field at its default (null, 0, or location 1).
		try {
			name = productJsonArr.getJSONObject(position)
					.optString("brand_name");
			price = productJsonArr.getJSONObject(position).getInt("price");
			last_name = productJsonArr.getJSONObject(position).optString(
					"name");
			discount = productJsonArr.getJSONObject(position).getInt(
					"discount");
			partUrl = productJsonArr.getJSONObject(position).getString(
					"major_pic");
			percent = productJsonArr.getJSONObject(position).getString(
					"percent_text");
			prefix = productJsonArr.getJSONObject(position).getString(
					"prefix");
			label = productJsonArr.getJSONObject(position).getString("label");
			locationId = productJsonArr.getJSONObject(position).getInt(
					"location_id");

		} catch (Exception e) {
			e.printStackTrace();
		}

		View allFrame = view;
		ViewHolder holder = null;

		// Only a new cell looks up its subviews and applies the shared image size; recycled cells
		// reuse the tagged holder.
		if (allFrame == null) {
			allFrame = inflateView();
			holder = new ViewHolder();
			assert allFrame != null;

			holder.listpageItem = allFrame.findViewById(R.id.list_page_item);

			holder.imageView = (ImageView) allFrame
					.findViewById(R.id.header_image);
			if (mImageViewLayoutParams == null) {
				mImageViewLayoutParams = getImageLayoutParams();

			}
			holder.imageView.setLayoutParams(mImageViewLayoutParams);

			holder.name = (TextView) allFrame
					.findViewById(R.id.list_brand_name);

			holder.lastName = (TextView) allFrame.findViewById(R.id.list_name);

			holder.price = (TextView) allFrame.findViewById(R.id.price_text);
			holder.originalPrice = (TextView) allFrame
					.findViewById(R.id.originalprice);
			holder.label = (IhaveuTextView) allFrame
					.findViewById(R.id.image_label);
			allFrame.setTag(holder);
		} else {
			holder = (ViewHolder) allFrame.getTag();
		}

		// Restores full opacity on every bind, so a recycled cell always shows opaque.
		allFrame.setAlpha(1);
		// The JSON "price" becomes the struck-through original price and "discount" becomes the
		// shown current price, following the parameter order of setToData.
		setToData(holder, partUrl, name, last_name, price, discount, percent,
				prefix, label, locationId, position);

		return allFrame;
	}

	protected View inflateView() {
		return LayoutInflater.from(context).inflate(R.layout.listpage_griditem,
				null);
	}

	protected void setToData(ViewHolder holder, String imageUrl, String name,
			String last_name, int originalPrice, int price, String percent,
			String prefix, String label, int locationId, int position) {
		if (mImageViewLayoutParams == null) {
			mImageViewLayoutParams = getImageLayoutParams();
		}
		// The label is hidden first and shown only for valid text. Location ids above 1 take one
		// background colour and location 1 takes the other; ids below 1 leave the label hidden.
		holder.label.setVisibility(View.GONE);
		ImageHelper.displayImageFromPartUrl(imageUrl,
				mImageViewLayoutParams.width, holder.imageView);

		holder.name.setText(name);
		String tempLastName = last_name;
		// Removes a brand prefix from the product name: brand "Gucci" and name "Gucci Bag" give "
		// Bag". The check ignores case but the cut assumes the brand sits at the start.
		if (last_name.toLowerCase().contains(name.toLowerCase())) {
			tempLastName = last_name.substring(name.length(), last_name.length());
		}
		
		holder.lastName.setText(tempLastName);

		holder.price.setText("￥" + price);
		if (MeasureTextUtil.isValidText(label) && locationId > 1) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label
					.setBackgroundColor(context.getResources().getColor(
							R.color.list_haiwai_bg));
			holder.label.setText(label);
		} else if (MeasureTextUtil.isValidText(label) && locationId == 1) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setBackgroundColor(context.getResources().getColor(
					R.color.list_new_bg));
			holder.label.setText(label);
		}
		
		holder.originalPrice.setText("￥" + originalPrice);
		// setFlags replaces every paint flag with strike-through alone.
		holder.originalPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * Appends each new element in order; an element that cannot be read is skipped, and the view
	 * is refreshed once at the end.
	 */
	public void appendData(JSONArray newJsonArr) {
		for (int i = 0; i < newJsonArr.length(); i++) {
			try {
				productJsonArr.put(newJsonArr.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		notifyDataSetChanged();
	}

	public JSONArray getAllData() {
		// Returns the adapter's own array, so changes made through it change what the adapter
		// shows.
		return productJsonArr;
	}

	class ViewHolder {
		View listpageItem;
		ImageView imageView;
		IhaveuTextView label;
		TextView name;
		TextView lastName;
		TextView price;
		TextView originalPrice;
	}

	protected LinearLayout.LayoutParams getImageLayoutParams() {
		int screenWidth = DensityHelper.getDisplay().getWidth();
		// Two columns share the screen width after 36dp is taken off, e.g. a 1080px screen with
		// 36dp as 108px gives (1080 - 108) / 2 = 486px squares.
		int imgWidth = (screenWidth - MeasureUtil.dip2px(context,36)) / 2;
		return new LinearLayout.LayoutParams(imgWidth, imgWidth);
	}

	// 根据Unicode编码判断中文汉字和符号
	public static boolean isChinese(char c) {
		// Only the range 0x4E00 to 0x9FA5 counts, so Chinese punctuation outside it returns false.
		return c >= 0x4E00 && c <= 0x9FA5;
	}

	// 判断一个字符串是否含有中文
	public static boolean isChinese(String str) {
		// Null or empty input returns false; the scan stops at the first matching character.
		if (str == null)
			return false;
		for (char c : str.toCharArray()) {
			if (isChinese(c))
				return true;// 有一个中文字符就返回
		}
		return false;
	}
}
