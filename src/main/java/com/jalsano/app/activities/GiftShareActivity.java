/*
 * Runs a gift-sharing screen whose invite button either opens a WeChat share sheet for logged-in
 * users or starts the Login screen for a result. A single click handler serves the invite button
 * and every view inside the two popups. The popup fields are assigned only when the popups are
 * shown, so each dismiss case relies on its popup having been opened first. A new intent carrying
 * a nonzero "amount" shows a coupon popup. Sharing builds a webpage message whose link carries the
 * user's code and sends it through the application-wide WeChat API.
 */
package com.jalsano.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalsano.app.R;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.UActionBar;
import com.jalsano.app.utils.UGPopConfig;
import com.jalsano.app.utils.UGText;
import com.jalsano.app.widget.CustomPopupWindow;
import com.jalsano.app.widget.IhaveuTextView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.List;

/**
 * 礼品分享页面
 *
 */
public class GiftShareActivity extends BaseActivity implements View.OnClickListener  {

	private UActionBar mUActionBar;
	private String TAG = "GiftShareActivity";
	private Button mButton;

	//分享好友页
	private PopupWindow mSharePopWin;
	private View mSharePopView;
	//图层
	private ImageView mImgMask;

	/**
	 * Request code passed when the invite button sends a logged-out user to Login for a result.
	 */
	private static final int REQUEST_FROM_GIFT_SHARE = 1;
	// 数据部分
	private int amount = 0;
	private CustomPopupWindow mCustomPopupWindow;
	private View mLayoutPopupWindowView;
	private ImageButton mImageButton;
	private IhaveuTextView mTvRmbCoupons;
	private IhaveuTextView mTvMyCoupons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_share);
		initActionBar();
		init();
	}

	@Override
	protected void initActionBar() {
		mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
		mUActionBar.setState(2, View.VISIBLE);
		mUActionBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The header title is taken from the activity's own title rather than a fixed string.
		mUActionBar.setTitle(getTitle().toString());
		mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
	}

	private void init(){
		mButton = (Button)findViewById(R.id.gift_share_btn_invite);
		mButton.setOnClickListener(this);

		mImgMask = (ImageView) findViewById(R.id.imgMask);

	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Only a Bundle stored under "KEY_BUNDLE" is read; a missing bundle or a missing or
			// zero "amount" shows nothing, while amount 50 opens the popup reading "50元优惠券已到账".
			Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
			if(bundle != null){
				amount = bundle.getInt("amount", 0);
				if(amount != 0){
					showPopupWindow();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// This switch handles the invite button and the clickable views of both popups, which
		// register this activity as their listener.
		switch (v.getId()) {
		case R.id.gift_share_btn_invite://立即邀请
			if(UserManager.getInstance(GiftShareActivity.this).isLogin()){
				showSharePop(findViewById(R.id.gift_share_ll));
			}else{
				ChangeActivity.changeActivityForResult(GiftShareActivity.this, null, Login.class, REQUEST_FROM_GIFT_SHARE);
			}
			break;
			//分享
		case R.id.cancel://取消 
			// mSharePopWin is non-null here because the cancel view exists only inside the popup
			// that showSharePop creates.
			mSharePopWin.dismiss();
			break;
		case R.id.popupwindow_activity_rule_imgBtn://关闭
			mCustomPopupWindow.dismiss();
			// Restores the window alpha that showPopupWindow dimmed to 0.3 when it opened.
			mCustomPopupWindow.setBackgroundAlpha(1.0F);
			break;
		case R.id.popupwindow_tv_my_coupons://我的优惠券
			ChangeActivity.changeActivity(GiftShareActivity.this, null, VoucherActivity.class);
			// The activity finishes after opening the voucher list, so going back skips this
			// screen.
			GiftShareActivity.this.finish();
			break;
		case R.id.wechartFriend:
			// The popup is dismissed before the WeChat check so the sheet closes even when WeChat
			// is missing, and its dismiss listener hides the mask.
			mSharePopWin.dismiss();
			if(!isWeixinAvilible(GiftShareActivity.this)){
				MeasureToast.showToast("请先下载微信客户端");
			}else{
				shareToWx(true);
			}
			break;
		case R.id.wechartLife:
			mSharePopWin.dismiss();
			if(!isWeixinAvilible(GiftShareActivity.this)){
				MeasureToast.showToast("请先下载微信客户端");
			}else{
				shareToWx(false);
			}
			break;

		default:
			break;
		}
	}

	//自营活动规则弹框
	public void showPopupWindow(){

		// Each call inflates a fresh layout and replaces the popup fields, so earlier instances
		// are no longer referenced.
		mLayoutPopupWindowView = LayoutInflater.from(GiftShareActivity.this).inflate(R.layout.popupwindow_activity_rule, null);
		mCustomPopupWindow = new CustomPopupWindow(findViewById(R.id.gift_share_ll), 
				GiftShareActivity.this, mLayoutPopupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mCustomPopupWindow.setOnPopupWindowListener(new CustomPopupWindow.PopupWindowListener() {

			@Override
			public void initView() {
				// These lookups run inside the popup's initView callback, so they search the popup
				// layout rather than the activity's views.
				mImageButton = (ImageButton)mLayoutPopupWindowView.findViewById(R.id.popupwindow_activity_rule_imgBtn);
				mImageButton.setOnClickListener(GiftShareActivity.this);
				mTvRmbCoupons = (IhaveuTextView)mLayoutPopupWindowView.findViewById(R.id.popupwindow_tv_rmb_coupons);
				mTvMyCoupons = (IhaveuTextView)mLayoutPopupWindowView.findViewById(R.id.popupwindow_tv_my_coupons);
				mTvRmbCoupons.setText(amount +"元优惠券已到账");
				// setFlags replaces every paint flag with the underline flag, which is why
				// anti-aliasing is switched back on in the next line.
				mTvMyCoupons.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
				mTvMyCoupons.getPaint().setAntiAlias(true);
				mTvMyCoupons.setText(UGText.getNeedSpand(UGText.getNeedColorString("#D11463", "我的-我的优惠券")));
				mTvMyCoupons.setOnClickListener(GiftShareActivity.this);
			}

		});
		mCustomPopupWindow.showView();
		mCustomPopupWindow.setBackgroundAlpha(0.3F);
	}

	/**
	 * 分享好友弹出层
	 */
	public void showSharePop(View v){
		// The dimming mask is shown before the sheet opens and hidden only through the dismiss
		// listener, which calls hidePopWindow.
		mImgMask.setVisibility(View.VISIBLE);

		mSharePopView = LayoutInflater.from(GiftShareActivity.this).inflate(R.layout.popwindow_share, null);
		mSharePopWin = UGPopConfig.getDefaultPopupWindow(mSharePopView);
		// The sheet is anchored at the bottom of the given view, which here is the root
		// gift_share_ll layout.
		mSharePopWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		mSharePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				hidePopWindow();
			}
		});

		LinearLayout wechartFriend = (LinearLayout) mSharePopView.findViewById(R.id.wechartFriend);
		LinearLayout wechartLife = (LinearLayout) mSharePopView.findViewById(R.id.wechartLife);
		IhaveuTextView cancel = (IhaveuTextView) mSharePopView.findViewById(R.id.cancel);
		wechartFriend.setOnClickListener(GiftShareActivity.this);
		wechartLife.setOnClickListener(GiftShareActivity.this);
		cancel.setOnClickListener(GiftShareActivity.this);
	}
	/**
	 * 隐藏PopWindow
	 */
	private void hidePopWindow(){

		mImgMask.setVisibility(View.GONE);

	}
	/** 
	 * 判断微信是否安装 
	 */ 
	public static boolean isWeixinAvilible(Context context) { 
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager 
		// Walks the full installed-package list and returns true on the first exact name match; a
		// null list or no match gives false.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息 
		if (pinfo != null) { 
			for (int i = 0; i < pinfo.size(); i++) { 
				String pn = pinfo.get(i).packageName; 
				if (pn.equals("com.tencent.mm")) { 
					return true; 
				} 
			} 
		} 

		return false; 
	}

	/**
	 * 分享
	 * @param isToFriend 是否是好友
	 */
	private void shareToWx(boolean isToFriend){

		// The resource is decoded at full size, scaled to 150 by 150, and the original is recycled
		// straight after, since only the scaled copy is used.
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_gift_share_wechat);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
		bmp.recycle();

		BaseApplication.wxAPI.sendReq(getWxReq(isToFriend, thumbBmp));
	}

	private SendMessageToWX.Req getWxReq(boolean isToFriend, Bitmap scaledBmp) {

		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage();
		String code = UserManager.getInstance(GiftShareActivity.this).getCode();
		// The link is the touch host plus "giftshare?share=" and the logged-in user's code, so the
		// page receives the sharer's code as its share parameter.
		webpage.webpageUrl = AppConfig.getTouchHost() + "giftshare?share="+code;
		msg.mediaObject = webpage;
		msg.title = "优众高端人脉私享汇入场券";
		
		// Only the friend scene gets a description; a Moments post carries the title, link and
		// thumbnail alone.
		if(isToFriend){
			msg.description = "优众私享汇与高端人脉共同鉴大牌奢品！";
		}
		Bitmap thumbBmp = Bitmap.createScaledBitmap(scaledBmp, 150, 150, true);
		// setThumbImage is called before recycle, so it reads the bitmap while its pixels are
		// still valid.
		msg.setThumbImage(thumbBmp);
		thumbBmp.recycle();
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A timestamp suffix gives each request its own transaction string.
		req.transaction = "gift_share" + System.currentTimeMillis();
		req.message = msg;
		// true sends to a single friend chat (WXSceneSession), and false posts to Moments
		// (WXSceneTimeline).
		if(isToFriend){
			req.scene = SendMessageToWX.Req.WXSceneSession;  //将该信息发送给好友
		}else{
			req.scene = SendMessageToWX.Req.WXSceneTimeline;  //将该信息发送到朋友圈
		}
		return req;
	}
}
