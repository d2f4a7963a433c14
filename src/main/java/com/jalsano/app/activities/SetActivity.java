/*
 * Settings screen with a custom action bar and two actions: one opens ModifiedPassWordActivity and
 * the other logs out. Logout collects the push installation id and app version, passes them to
 * MessageHelper to unbind the current user's channel, then asks UserManager to clear the server
 * cookie. Only on success does it open MainActivity and finish.
 */
package com.jalsano.app.activities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVInstallation;
import com.jalsano.app.R;
import com.jalsano.app.helpers.MessageHelper;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.UActionBar;
import com.jalsano.app.widget.IhaveuTextView;

public class SetActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout setPasswordLayout;
	private IhaveuTextView outLayout;
	private Context mContext;
	private UActionBar mUActionBar;
	private MessageHelper messageHelper;
	 private String installationId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initActionBar();
		init();
	}

	private void init() {
		mContext = this;
		setPasswordLayout = (RelativeLayout)findViewById(R.id.set_password_layout);
		setPasswordLayout.setOnClickListener(this);
		outLayout = (IhaveuTextView) findViewById(R.id.out_layout);
		outLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.set_password_layout:
			
			ChangeActivity.changeActivity(SetActivity.this, null, ModifiedPassWordActivity.class);
			break;
		case R.id.out_layout:
			
			 // The installation id is stored in a field, but only this logout branch uses it.
			 installationId = AVInstallation.getCurrentInstallation().getInstallationId();



			 // Stays empty if the package lookup fails, and the logout continues anyway.
			 String mVersionName = "";
			 PackageManager packageManager = mContext.getPackageManager();
			 try {
				 PackageInfo packageInfo = packageManager
						 .getPackageInfo(mContext.getPackageName(), 0);
				 mVersionName = packageInfo.versionName;
			 } catch (PackageManager.NameNotFoundException e) {
				 e.printStackTrace();
			 }

			 messageHelper = new MessageHelper(installationId,"2",mVersionName,mContext);
			 // The user id is turned into a String by concatenation, so getUser() must not return
			 // null here.
			 messageHelper.unOneChannel((UserManager.getInstance(SetActivity.this).getUser().getId())+"");
	    	// The screen only closes in onSuccess; a failure leaves the user on this screen with
	    	// nothing shown.
	    	UserManager.getInstance(this).clearServerCookie(new UserManager.onExitServiceListener() {
				
				@Override
				public void onSuccess() {
					ChangeActivity.changeActivity(mContext, null, MainActivity.class);
					finish();
				}
				
				@Override
				public void onFail() {
				}
			});

			break;
		default:
			break;
		}
	}
	@Override
	protected void initActionBar() {
		mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
		//设置Actionbar状态
		mUActionBar.setState(2, View.VISIBLE);
		mUActionBar.setBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				finish();
			}
		});
		mUActionBar.setTitle(getTitle().toString());//设置标题
		// The header background is set to white after the title is filled in.
		mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);//改变背景颜色
	}
}
