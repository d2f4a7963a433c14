/*
 * Shows parcel tracking for an order, using the order id, courier name and tracking number passed
 * in "KEY_BUNDLE". The name and number are shown at once, while a GET to the API host's
 * delivery_query.json for that id fetches the tracking steps. Steps with a non-empty address are
 * inserted at the front of parallel address and time lists, which reverses the server order before
 * ExpressAdapter gets them. The loading view, sized to the screen height minus 150dp, stays up
 * until the list is filled.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.adapters.ExpressAdapter;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressActivity extends BaseActivity {

	private int expressId;
	private String express_name;
	private String express_number;

	private ImageView expressBack;

	private TextView expressName;
	private TextView expressNubmer;
	private View loadingView;

	private ExpressAdapter mAdapter;
	private ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express);

		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
		// getInt returns 0 when the key is missing, so the request would then be built for id 0.
		expressId = bundle.getInt("sKEY_ORDER_ID");
		express_name = bundle.getString("sKEY_DELIVERY_NAME");
		express_number = bundle.getString("sKEY_DELIVERY_NUMBER");

		mListView = (ListView) findViewById(R.id.express_listview);
		loadingView = findViewById(R.id.loading_request);
		// 设置加载框居中
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, MeasureUtil.getScreenHeight()
						- MeasureUtil.dip2px(150.0F));
		// The height leaves 150dp of the screen uncovered so the loading box sits centred in the
		// space under the header.
		loadingView.setLayoutParams(layoutParams);
		// 启用加载框
		loadingView.setVisibility(View.VISIBLE);

		expressBack = (ImageView) findViewById(R.id.express_back);
		expressBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		expressName = (TextView) findViewById(R.id.express_name);
		expressNubmer = (TextView) findViewById(R.id.express_id);
		expressName.setText(express_name);
		expressNubmer.setText(express_number);

		UtilVolley utilVolley = new UtilVolley(ExpressActivity.this);
		utilVolley.get(AppConfig.getApiHost() + "auction/trades/" + expressId
				+ "/delivery_query.json", new UtilVolley.JsonResponse() {
			// 成功获取物流信息后的回调函数
			@Override
			public void onSuccess(JSONObject response,
					JSONArray responseArray) {

				try {
					ArrayList<String> address = new ArrayList<String>();
					ArrayList<String> time = new ArrayList<String>();
					JSONArray array = response.getJSONArray("steps");
					for(int i = 0; i < array.length(); i++){
						String tempAddress = array.getJSONObject(i).getString("address");
						String tempTime = array.getJSONObject(i).getString("time");
						// Steps with an empty address are dropped together with their time.
						if(tempAddress != null & !tempAddress.equals("")){
							// Inserting at index 0 reverses the order: steps A, B, C arrive as C,
							// B, A, so the last server step is listed first; both lists are
							// inserted together so index i names the same step in each.
							address.add(0,tempAddress);
							time.add(0,tempTime);
						}
						
					}
					
					
					mAdapter = new ExpressAdapter(ExpressActivity.this,address,time);
					mListView.setAdapter(mAdapter);
					
					mListView.setVisibility(View.VISIBLE);
				
					// Only reached when the whole steps array parsed; a JSONException leaves the
					// loading view shown.
					loadingView.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onError(VolleyError error) {

				// Only logs.
				Log.d("ExpressActivity", "error: " + error.getMessage());
			}
		});

	}
}
