/*
 * Shows a brand's story screen, using the brand id and name passed in the "KEY_BUNDLE" extra. The
 * name becomes the header title at once, and a loading view covers the content while BrandModel
 * fetches the brand record. When the JSON response arrives, title, country name, keywords, year
 * and description each go into their own TextView. Where a field is empty, or holds the text
 * "null", its TextView is hidden instead. The loading view is then swapped for the content, and
 * the back image closes the screen.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.models.BrandModel;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandStoryActivity extends BaseActivity {

	private ImageView backBtn;

	/**
	 * Content and loading views are toggled as a pair: content is hidden while the request runs
	 * and is shown only from onSuccess.
	 */
	private View brandStoryContent;
	private View loadingView;

	private TextView titleTextView;
	private TextView titleNameTextView;
	private TextView countryNameTextView;
	private TextView keywordNameTextView;
	private TextView yearNameTextView;
	private TextView descriptionTextView;

	/**
	 * Kept as a string from the launching bundle and parsed to long for the fetch, so a
	 * non-numeric value makes onCreate throw NumberFormatException.
	 */
	private String brandId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brandstory);

		titleTextView = (TextView) findViewById(R.id.title_name);
		titleNameTextView = (TextView) findViewById(R.id.brand_title_name);
		countryNameTextView = (TextView) findViewById(R.id.country_name);
		keywordNameTextView = (TextView) findViewById(R.id.keyword_name);
		yearNameTextView = (TextView) findViewById(R.id.year_id);
		descriptionTextView = (TextView) findViewById(R.id.description_id);
		brandStoryContent = findViewById(R.id.brandstory_content);
		loadingView = findViewById(R.id.loading_request);
		// Start in the loading state; onSuccess is the only place that reverses this.
		brandStoryContent.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		// Both values come from the nested bundle stored under "KEY_BUNDLE", so the caller must
		// supply it; if it is absent, getBundleExtra returns null and this line throws.
		brandId = intent.getBundleExtra("KEY_BUNDLE").getString("brand_id");

		titleTextView.setText(intent.getBundleExtra("KEY_BUNDLE").getString(
		        "brand_name"));
		Log.d("BrandStroyActivity", "brand_id = " + brandId);

		BrandModel brandModel = new BrandModel();
		// The callbacks below run later, after onCreate has returned, so every view they touch is
		// already looked up above.
		brandModel.fetchModel(Long.parseLong(brandId),
		        new UtilVolley.JsonResponse() {
			        @Override
			        public void onSuccess(JSONObject response,
			                JSONArray responseArray) {

				        Log.d("BrandStoryActivity", "response = " + response
				                + " responseArray = " + responseArray);

				        try {
					        // getString throws JSONException when a key is absent, which skips all
					        // view updates after it but still reaches the visibility swap after
					        // the catch.
					        String title = response.getString("title");
					        String keywords = response.getString("keywords");
					        String description = response.getString(
					                "description");
					        String year = response.getString("year");
					        JSONObject jsonObject = response.getJSONObject(
					                "country");
					        // Country stays null when the nested name is JSON null, and the check
					        // below treats null the same as empty.
					        String country = null;
					        if(!jsonObject.isNull("name")){
					        	country = jsonObject.getString("name");
					        }

					        // org.json returns a JSON null read through getString as the text
					        // "null", hence that comparison beside the empty check.
					        if (title != null && !title.equals("null")
					                && !title.equals("")) {
						        titleNameTextView.setText(title);
					        } else {
						        titleNameTextView.setText("");
						        titleNameTextView.setVisibility(View.GONE);
					        }

					        if (country == null || country.equals("")) {
						        countryNameTextView.setText("");
						        countryNameTextView.setVisibility(View.GONE);
					        } else {
						        // Country, keywords and year are each shown with a fixed label
						        // prefix in front of the value.
						        countryNameTextView.setText("起源地："+country);
					        }

					        if (keywords.equals("") || keywords == null) {
						        keywordNameTextView.setText("");
						        keywordNameTextView.setVisibility(View.GONE);
					        } else {
						        keywordNameTextView.setText("关键词："+keywords);
					        }

					        if (year == null || year.equals("null")
					                || year.equals("")) {
						        yearNameTextView.setText("");
						        yearNameTextView.setVisibility(View.GONE);
					        } else {
						        yearNameTextView.setText("年份：" + year);
					        }

					        if (description.equals("") || description == null) {
						        // Description is hidden but not cleared on empty, since its text
						        // is only ever set from the response.
						        descriptionTextView.setVisibility(View.GONE);
					        } else {
						        descriptionTextView.setText(description);
					        }
				        } catch (JSONException e) {
					        e.printStackTrace();
				        }

				        // Runs even after a JSONException was caught, so partly filled content is
				        // still shown.
				        loadingView.setVisibility(View.GONE);
				        brandStoryContent.setVisibility(View.VISIBLE);

			        }

			        @Override
			        public void onError(VolleyError error) {
				        Log.d("BrandStoryActivity", "error = " + error);
			        }

		        });

		backBtn = (ImageView) findViewById(R.id.brandstory_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
