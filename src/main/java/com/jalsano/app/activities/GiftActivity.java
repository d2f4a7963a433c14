/*
 * Shows the new-user registration gift screen: two lines of HTML-styled text with highlighted
 * spans, and a button leading to registration. The button checks UserManager first. A logged-in
 * user only gets an alert; otherwise RegisterPassword opens with "from" set to "GiftActivity". The
 * header is a UActionBar with a back action and the activity title on a white background.
 */
package com.jalsano.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.jalsano.app.R;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.UActionBar;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.IhaveuTextView;

public class GiftActivity extends BaseActivity {

	private UActionBar mUActionBar;
	private IhaveuTextView giftMoney;
	private IhaveuTextView giftVoucher;
	private IhaveuTextView gitfButton;
	/**
	 * Set in init and used by the click handler to reach UserManager and to start the next
	 * activity.
	 */
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_gift_activity);
		initActionBar();
		init();
	}
	
	private void init(){
		context = this;
		giftMoney = (IhaveuTextView) findViewById(R.id.gift_money);
		// Html.fromHtml turns the font tags into colored spans, so only the wrapped part shows in
		// the accent color.
		giftMoney.setText(Html.fromHtml("1 新人首次注册即可获得<font color=\"#d11463\">1888元专享</font>\":"));
		
		giftVoucher = (IhaveuTextView) findViewById(R.id.gitf_voucher_text);
		giftVoucher.setText(Html.fromHtml("2 注册成功后以优惠券的形式充进账户，请在 <font color=\"#d11463\">“我的”—“我的优惠券”</font>\"查看，此优惠券特殊商品不可使用，一件商品仅限使用一张，不可与其他的优惠券叠加使用。"));
		
		gitfButton = (IhaveuTextView) findViewById(R.id.go_register);
		gitfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserManager.getInstance(context).isLogin()){
        			// The alert's button handler is empty, so the dialog only informs and the user
        			// stays on this screen.
        			Util.alert(GiftActivity.this,"提示","已经登录请先退出登录",new DialogInterface.OnClickListener() {
           				    	
           			@Override
           			public void onClick(DialogInterface dialog, int which) {
           				    		
           			   }
           		   });
        		}else{
        			Bundle bundle = new Bundle();
        			// Only this "from" marker is passed; the next screen gets no other data from
        			// here.
        			bundle.putString("from", "GiftActivity");
        			ChangeActivity.changeActivity(context, bundle, RegisterPassword.class);
        		}
			}
		});
	}
	
	@Override
    protected void initActionBar() {
        // The base setup runs first here, unlike HelpActivity's version, then the custom header is
        // built on top.
        super.initActionBar();
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        // setState(2, View.VISIBLE) is copied exactly from HelpActivity and gives the same header style.
        mUActionBar.setState(2, View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftActivity.this.finish();
            }
        });
        mUActionBar.setTitle(GiftActivity.this.getTitle().toString());
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
    }

}
