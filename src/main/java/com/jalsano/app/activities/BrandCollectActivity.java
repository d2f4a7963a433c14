/*
 * Lists the brands the user has collected, using BrandCollectPresenter to load them and to delete
 * entries. The presenter is given this activity, which gets results through the IBrandCollect
 * callbacks setList and showEmpty. onCreate builds the header and views and creates the presenter;
 * onStart then shows the request overlay and asks for data, so every return to the screen reloads
 * the list. Tapping a row opens BrandDetailsActivity for that brand, a long press asks whether to
 * remove the collection entry, and the go-home view returns to MainActivity.
 */
package com.jalsano.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalsano.app.R;
import com.jalsano.app.adapters.CollectBrandAdapter;
import com.jalsano.app.interfaces.IBrandCollect;
import com.jalsano.app.mvpmodels.BrandPageComplete;
import com.jalsano.app.mvpmodels.Fanships;
import com.jalsano.app.presenter.BrandCollectPresenter;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.UActionBar;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class BrandCollectActivity extends BaseActivity implements IBrandCollect, View.OnClickListener {


    private static final String TAG = "BrandCollectActivity";
    /**
     * This private field hides the one in BaseActivity. initActionBar sets both, each with its own
     * UActionBar over the same header view.
     */
    private UActionBar mUActionBar;
    private Context mContext;
    /**
     * brandPageCompleteList backs the adapter rows, while fanshipsList supplies the entry id for
     * the same position on a long press, so the two lists are read as parallel.
     */
    private ArrayList<BrandPageComplete> brandPageCompleteList;
    private ArrayList<Fanships> fanshipsList;
    private CollectBrandAdapter collectBrandAdapter;
    private BrandCollectPresenter brandCollectPresenter;
    private ListView brandList;
    private IhaveuTextView goHome;
    private LinearLayout emptyLayout;

    @Override
    protected void onStart() {
        super.onStart();
        showRequestLoading();
        // brandCollectPresenter is created in init during onCreate, which always runs before
        // onStart, so it is set by the time this runs.
        brandCollectPresenter.getData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        showRequestLoading();
        brandCollectPresenter.getData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_collect);
        // Called explicitly because BaseActivity.onCreate ran before setContentView and so found
        // no header holder.
        initActionBar();
        init();
    }


    private void init() {
        this.mContext = this;
        goHome = (IhaveuTextView) findViewById(R.id.go_home);
        goHome.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        brandList = (ListView) findViewById(R.id.brand_list);
        brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The position indexes brandPageCompleteList directly, so the adapter rows must keep
                // the same order as that list.
                bundle.putString("brand_name", brandPageCompleteList.get(position).getName());
                // The id is turned into a string because BrandDetailsActivity reads brand_id with
                // getString.
                bundle.putString("brand_id", "" + brandPageCompleteList.get(position).getId());
                ChangeActivity.changeActivity(mContext, bundle, BrandDetailsActivity.class);
            }
        });
        brandList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                Util.alert(BrandCollectActivity.this, "提示", "是否取消收藏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the collection entry's id from fanshipsList, not by the brand
                        // id.
                        brandCollectPresenter.deleteId(fanshipsList.get(position).getId());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        brandCollectPresenter = new BrandCollectPresenter(this);
    }


    @Override
    protected void initActionBar() {
        super.initActionBar();
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        // setState(2, View.VISIBLE) is passed through as it stands to UActionBar.
        mUActionBar.setState(2, View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mUActionBar.setTitle(getTitle().toString());
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void setList(ArrayList<BrandPageComplete> brandPageCompleteArrayList, ArrayList<Fanships> mfanships) {
        brandPageCompleteList = brandPageCompleteArrayList;
        fanshipsList = mfanships;
        emptyLayout.setVisibility(View.GONE);
        // The adapter is created on the first result only; later results hand their list to the
        // existing adapter through setData.
        if (collectBrandAdapter == null) {
            collectBrandAdapter = new CollectBrandAdapter(brandPageCompleteList, this);
            brandList.setAdapter(collectBrandAdapter);
        } else {
            collectBrandAdapter.setData(brandPageCompleteList);
        }
    }

    @Override
    public void showEmpty() {
        // setList hides the empty layout again once data arrives.
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void removesucceed() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   //ClearTop
                startActivity(intent);
                break;
        }
    }
}
