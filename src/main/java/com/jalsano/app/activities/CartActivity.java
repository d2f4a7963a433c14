/*
 * Hosts FragmentCart in the container layout and keeps the "KEY_FROM_SINGLEPRODUCT" string from
 * the launching "KEY_BUNDLE", which getFromWhere returns to any caller holding this activity.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.jalsano.app.R;
import com.jalsano.app.fragments.FragmentCart;

public class CartActivity extends BaseActivity {
	private FrameLayout mLayout;
	private String mFromWhere;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		mLayout = (FrameLayout) findViewById(R.id.container);
		
		Intent intent = getIntent();
		// Null when the caller set no such key; the bundle itself must exist or this throws.
		mFromWhere = intent.getBundleExtra("KEY_BUNDLE").getString("KEY_FROM_SINGLEPRODUCT");
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new FragmentCart()).commit();
	}
	
	public String getFromWhere(){
		return mFromWhere;
		
	}	
	
}
