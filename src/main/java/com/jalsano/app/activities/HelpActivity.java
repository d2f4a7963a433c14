/*
 * Lists help topics as clickable rows, with this activity as the single click listener that
 * dispatches on view id. The phone row asks for confirmation first. It then either requests the
 * CALL_PHONE runtime permission or starts a call intent. Each other row puts a title and a Helps
 * ordinal into one shared bundle and opens HelpNextActivity. The header is a UActionBar with a
 * back action and the activity title on a white background.
 */
package com.jalsano.app.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalsano.app.R;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.UActionBar;
import com.jalsano.app.utils.Util;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

	private UActionBar mUActionBar;
	private RelativeLayout serviceLayout;
	private RelativeLayout payment_layout;
	private RelativeLayout refundingLayout;
	private RelativeLayout specialRefundingLayout;
	private RelativeLayout watchLayout;
	private RelativeLayout guaranteeLayout;
	private RelativeLayout packLayout;

	/**
	 * One bundle is reused for every topic click; each click overwrites the same two keys, so no
	 * value from an earlier topic carries over.
	 */
	private Bundle bundle;

	private Context mContext;
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initActionBar();
		init();
	}

	private void init() {
		mContext = this;
		serviceLayout = (RelativeLayout) findViewById(R.id.tel_layout);
		serviceLayout.setOnClickListener(this);

		payment_layout = (RelativeLayout) findViewById(R.id.payment_layout);
		payment_layout.setOnClickListener(this);

		refundingLayout = (RelativeLayout) findViewById(R.id.refunding_layout);
		refundingLayout.setOnClickListener(this);

		specialRefundingLayout = (RelativeLayout) findViewById(R.id.special_refunding_layout);
		specialRefundingLayout.setOnClickListener(this);

		watchLayout = (RelativeLayout) findViewById(R.id.watch_layout);
		watchLayout.setOnClickListener(this);

		guaranteeLayout = (RelativeLayout) findViewById(R.id.guarantee_layout);
		guaranteeLayout.setOnClickListener(this);

		packLayout = (RelativeLayout) findViewById(R.id.pack_layout);
		packLayout.setOnClickListener(this);

		 bundle = new Bundle();
	}

	@Override
	protected void initActionBar() {
		// The base initActionBar is not called here, so only this header setup runs.
		mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
		mUActionBar.setState(2, View.VISIBLE);
		mUActionBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});
		mUActionBar.setTitle(HelpActivity.this.getTitle().toString());
		mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to one action; a click from any other view falls through the switch and
		// does nothing.
		switch (v.getId()) {
			case R.id.tel_layout:
				Util.alert(HelpActivity.this, "提示", "确认拨打400-555-0100吗?",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// When the permission is missing, this tap only triggers the request and
						// no call is placed; the call starts only when the permission is already
						// granted.
						String mobile = "400-555-0100";
							// 检查是否获得了权限（Android6.0运行时权限）
							if (ContextCompat.checkSelfPermission(mContext,
									Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								// 没有获得授权，申请授权
								ActivityCompat.requestPermissions(
										HelpActivity.this,
										new String[]{Manifest.permission.CALL_PHONE},
										MY_PERMISSIONS_REQUEST_CALL_PHONE);
							} else {
								// 已经获得授权，可以打电话
								Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+mobile));
								startActivity(intent);
							}
						}
					}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
										int which) {
						// The negative button just closes the confirmation with no call.
						dialogInterface.dismiss();
					}
				});
				break;
			case R.id.payment_layout:
				bundle.putString("TitleName", "付款方式");
				// The ordinal is the topic code sent on; e.g. PAYMENT sends 0 and WATCH sends 4,
				// with 3 taken by BAGS.
				bundle.putInt("HelpTitle",Helps.PAYMENT.ordinal());
				ChangeActivity.changeActivity(HelpActivity.this, bundle,HelpNextActivity.class);

				break;
			case R.id.refunding_layout:
				bundle.putString("TitleName", "退换货说明");
				bundle.putInt("HelpTitle",Helps.REFUNDING.ordinal());
				ChangeActivity.changeActivity(HelpActivity.this, bundle,HelpNextActivity.class);
				break;
			case R.id.special_refunding_layout:
				bundle.putString("TitleName", "特殊商品退换货");
				bundle.putInt("HelpTitle",Helps.SPECIAL_REFUNDING.ordinal());
				ChangeActivity.changeActivity(HelpActivity.this, bundle,HelpNextActivity.class);
				break;
			case R.id.watch_layout:
				bundle.putString("TitleName", "手表售后服务政策");
				bundle.putInt("HelpTitle",Helps.WATCH.ordinal());
				ChangeActivity.changeActivity(HelpActivity.this, bundle,HelpNextActivity.class);
				break;
			case R.id.guarantee_layout:
				bundle.putString("TitleName", "正品保证");
				bundle.putInt("HelpTitle",Helps.GUARANTEE.ordinal());
				ChangeActivity.changeActivity(HelpActivity.this, bundle,HelpNextActivity.class);
				break;
			case R.id.pack_layout:
				bundle.putString("TitleName", "货品包装");
				bundle.putInt("HelpTitle",Helps.PACK.ordinal());
				ChangeActivity.changeActivity(HelpActivity.this, bundle,HelpNextActivity.class);
				break;
		}
	}
	/**
	 * Keep the order stable: the ordinals are sent as the "HelpTitle" int and must match
	 * HelpNextActivity.getData's cases (3 is the bags and shoes topic, which has no row here).
	 */
	public enum Helps{
		PAYMENT,REFUNDING,SPECIAL_REFUNDING,BAGS,
		WATCH,GUARANTEE,PACK
	}
	/**
	 * Request code sent with the permission request so a result callback can tell this request
	 * apart.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

}
