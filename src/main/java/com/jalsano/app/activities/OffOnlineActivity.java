/*
 * Shows a fixed page for an expired product; the only control is the header's back action, which
 * closes the page.
 */
package com.jalsano.app.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.jalsano.app.R;
import com.jalsano.app.utils.UActionBar;

/**
 * 商品过期的页面
 */

public class OffOnlineActivity extends BaseActivity {




    private UActionBar mUActionBar ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.off_online_activity);
        initActionBar();

    }

    /**
     * After the base setup, builds the header on the custiom_header_holder view: state 2 visible,
     * back finishes, the activity label as title, white background.
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();

        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        mUActionBar.setState(2, View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUActionBar.setTitle(getTitle().toString());
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);

    }
}
