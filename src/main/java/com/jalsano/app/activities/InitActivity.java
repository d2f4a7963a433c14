/*
 * Splash screen that checks the server session and loads the user before moving on to
 * MainActivity. A MultiRequestManager has one attached request, the user request, and its onReady
 * callback calls startMainActivity whatever the state. checkLogin asks SessionModel for the
 * session. With a current user id, it stores the id on UserManager's user and has SessionModel
 * load full user info into the user request, whose success stores the user. Without one, it marks
 * the request successful at once. startMainActivity keeps the splash up for at least three
 * seconds, measured from the end of onCreate.
 */
package com.jalsano.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.R;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.SessionModel;
import com.jalsano.app.models.User;
import com.jalsano.app.mvpmodels.IhaveuSession;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureToast;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitActivity extends Activity {
	private final String TAG =  "InitActivity";
	/**
	 * Set at the end of onCreate; while still 0, the elapsed time in startMainActivity would be
	 * huge and MainActivity would open at once.
	 */
	private long startTime = 0;
    MultiRequestCommon mCartResponse;
	MultiRequestCommon mUserRequest;
    MultiRequestManager mMultiRequestManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);

        //检查是否已经登录
		mMultiRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
			@Override
			public void onReady(int id, MultiRequest.RequestState state) {
				startMainActivity();
			}
		});

		mUserRequest = new MultiRequestCommon(new IModelResponse<User>() {
			@Override
			public void onSuccess(User model, ArrayList<User> modelList) {
				UserManager.getInstance(InitActivity.this).setUser(model);
			}

			@Override
			public void onError(String errorString) {

			}
		});
		// Attached before checkLogin so the manager already tracks the request when any response
		// arrives.
		mMultiRequestManager.attach(mUserRequest);
		checkLogin();
		startTime = new Date().getTime();
	}

	private void checkLogin(){
		SessionModel model = new SessionModel();
		model.getSession(new UtilVolley.JsonResponse() {
			@Override
			public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
				Gson gson = new Gson();
				IhaveuSession session = gson.fromJson(jsonObject
						.toString(), IhaveuSession.class);
				// A null current_user means no one is logged in on the server.
				if (session.getCurrent_user() != null) {
					Log.d(TAG, " 已登录");
					// current_user must be a numeric string; parseInt throws on anything else.
					UserManager.getInstance(InitActivity.this).getUser().setId(Integer.parseInt(session.getCurrent_user()));
					SessionModel model = new SessionModel();
					model.loadUserInfo(mUserRequest);
				}else{
                    // With no user to load, the request is marked done at once so the splash can
                    // move on.
                    mUserRequest.onReady(MultiRequest.RequestState.SUCCESS);
				}
			}

			@Override
			public void onError(VolleyError error) {
				// On a network error a toast is shown and the user request ends as an error, so
				// the splash screen still moves on, logged out.
				MeasureToast.showToast("网络错误");
				mUserRequest.onReady(MultiRequest.RequestState.ERROR);
			}
		});
	}

	private void startMainActivity(){
		final long spendTime = new Date().getTime()-startTime;
		final Intent intent = new Intent(InitActivity.this,MainActivity.class);
		// Example: after 1200 ms the post waits 3000 - 1200 = 1800 ms; after more than 3000 ms
		// MainActivity opens at once, and exactly 3000 takes the delayed path with 0 ms.
		if(spendTime > 3000){
			startActivity(intent);
			finish();
		}else{
			// The Handler binds to the calling thread's looper, so the delayed start and finish
			// run on that thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					InitActivity.this.startActivity(intent);
					finish();
				}
			}, 3000-spendTime);
		}
	}
}
