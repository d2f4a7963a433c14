/*
 * Shared base for the app's screens. Each instance registers with GActivityManager when created
 * and unregisters when destroyed. It also offers optional header and toolbar helpers and show/hide
 * switches for two loading overlays. Those switches look their view up on every call, so the
 * current layout must contain loading_request or loading_handle, or the next call on the null view
 * throws.
 */
package com.jalsano.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalsano.app.R;
import com.jalsano.app.helpers.GActivityManager;
import com.jalsano.app.helpers.IhaveuToolbarHelper;
import com.jalsano.app.utils.UActionBar;

public class BaseActivity extends AppCompatActivity {
    private final String TAG = "BaseActivity";
    protected UActionBar mUActionBar;
    public IhaveuToolbarHelper mToolbarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActvity in onDestroy, so the manager's list follows each activity from
        // creation to destruction.
        GActivityManager.addActivity(this);
        // if the layout include custiom actionbar, do below
        if (this.findViewById(R.id.custiom_header_holder) != null) {
            // This call goes to a subclass override if there is one. A subclass that sets its
            // content view after super.onCreate finds no header holder here, so it must call
            // initActionBar itself.
            this.initActionBar();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        GActivityManager.removeActvity(this);
    }

    protected void initActionBar() {
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
    }

    public void initToolbar() {
        mToolbarHelper = new IhaveuToolbarHelper(this);
    }

    public void showRequestLoading() {
        View view = findViewById(R.id.loading_request);
        view.setOnClickListener(null);
        view.setVisibility(View.VISIBLE);
    }

    public void hideRequestLoading() {
        View view = findViewById(R.id.loading_request);
        view.setOnClickListener(null);
        view.setVisibility(View.GONE);
    }

    public void showHandleLoading() {
        View view = findViewById(R.id.loading_handle);
        view.setOnClickListener(null);
        view.setVisibility(View.VISIBLE);
    }

    public void hideHandleLoading() {
        View view = findViewById(R.id.loading_handle);
        view.setOnClickListener(null);
        view.setVisibility(View.GONE);
    }


}
