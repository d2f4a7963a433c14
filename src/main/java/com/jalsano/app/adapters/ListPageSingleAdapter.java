/*
 * Uses the parent list adapter's grid cell for single-column list pages, changing only the image
 * to one large square.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalsano.app.R;
import com.jalsano.app.utils.DensityHelper;

import org.json.JSONArray;

/**
 * 用于刊页的数据绑定
 *
 */
public class ListPageSingleAdapter extends ListPageDataAdapter {

	public ListPageSingleAdapter(Context aContext, JSONArray beans) {
		super(aContext, beans);
	}

	@Override
	protected View inflateView() {
		return LayoutInflater.from(context).inflate(
				R.layout.listpage_griditem, null);
	}

	@Override
	protected  LinearLayout.LayoutParams  getImageLayoutParams() {
		int screenWidth = DensityHelper.getDisplay().getWidth();
		// The square's side is 76% of the screen width, truncated, e.g. 1080 * 0.76 = 820.8 gives
		// 820px.
		int imgWidth = (int) (screenWidth*0.76);
		return new LinearLayout.LayoutParams(imgWidth, imgWidth);
	}

}
