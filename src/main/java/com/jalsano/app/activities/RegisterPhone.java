/*
 * Asks for a phone number and, if it is exactly 11 characters long, opens RegisterPassword with it
 * under the "phone" key. loading and hideLoading toggle the submit button and spinner around that
 * check. The back button simply closes the screen.
 */
package com.jalsano.app.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsano.app.R;
import com.jalsano.app.models.AccountModel;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.DEditText;

public class RegisterPhone extends Activity implements View.OnClickListener {

	private DEditText phone;
	private RelativeLayout next_layout;
	private TextView next_text;
	private ProgressBar loading;
	private ImageView back;
	AccountModel accountModel;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regiserter_phone);
		phone = (DEditText) findViewById(R.id.register_phone);
		phone.getEditText().setBackground(null);
		next_layout = (RelativeLayout) findViewById(R.id.login_layout);
		next_layout.setOnClickListener(this);
		accountModel = new AccountModel();
		next_text = (TextView) findViewById(R.id.next_text);
		loading = (ProgressBar) findViewById(R.id.loading);
		back = (ImageView) findViewById(R.id.toolbar_back);
		back.setOnClickListener(this);
		mContext = this;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_layout:
			if(!Util.isFastDoubleClick()){ // 防止重复点击
			loading();
			// Only the length is checked, not the characters. For example, a 10-digit entry is
			// rejected, while any 11-character entry passes.
			if (phone.getText().length() != 11) {
				Util.toast(mContext, "您输入的手机号格式有误");
				hideLoading();
			} else {
				// The button is restored before navigating, so it is usable again if the user
				// returns from RegisterPassword.
				hideLoading();
				changNext();
			}
			}
			break;
		case R.id.toolbar_back:
			finish();
			break;
		}
	}

	private void loading() {
		loading.setVisibility(View.VISIBLE);
		loading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_loading_anim));
		next_text.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_text_anim));
		next_text.setVisibility(View.GONE);
		next_layout.setEnabled(false);
	}

	private void hideLoading() {
		next_layout.setEnabled(true);
		next_text.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	/**
	 * Nothing is sent to the server here. The number is only passed on to the next screen.
	 */
	private void changNext() {
		Bundle bundle = new Bundle();
		bundle.putString("phone", phone.getText());
		ChangeActivity.changeActivity(this, bundle, RegisterPassword.class);
	}
}
