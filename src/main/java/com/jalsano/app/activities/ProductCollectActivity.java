/*
 * Lists the user's favourite products in a two-column grid and lets them select favourites and
 * delete them. init asks ProductCollectPresenter for the data. The presenter answers through the
 * IProductCollect callbacks: setList with products and favourites, showEmpty with nothing, or
 * removesucceed after a delete. setList pairs each product summary with its favourite record, and
 * that paired list backs both the adapter and every selection loop. The header's right-hand text
 * toggles edit mode. In edit mode, grid taps toggle selection and update the pick-all box and the
 * delete count. Outside edit mode, a tap opens the product page. Delete asks for confirmation
 * before handing the list to the presenter.
 */
package com.jalsano.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsano.app.R;
import com.jalsano.app.adapters.CollectProductAdapter;
import com.jalsano.app.interfaces.IProductCollect;
import com.jalsano.app.mvpmodels.Favorites;
import com.jalsano.app.mvpmodels.ProductCollect;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.presenter.ProductCollectPresenter;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.UActionBar;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class ProductCollectActivity extends BaseActivity implements IProductCollect, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "ProductCollectActivity";
    private GridView productGridView;
    private ArrayList<ProductCollect> productCollectArrayList;
    private CollectProductAdapter collectProductAdapter;
    private LinearLayout emptyLayout;//空布局
    private LinearLayout editLayout;//编辑状态的布局
    private IhaveuTextView rmButton;//编辑状态的删除按钮
    private UActionBar mUActionBar;
    /**
     * Edit-mode flag read on every grid tap; init sets it to false after requesting data.
     */
    private Boolean isEdit;
    private ArrayList<ProductSummary> productlist;
    private CheckBox pickAll;
    private IhaveuTextView goHome; //跳转到首页主页

    private ProductCollectPresenter productCollectPresenter;
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_collect);
        initActionBar();
        init();
    }

    private void init() {

        mContext = this;
        goHome = (IhaveuTextView) findViewById(R.id.go_home);
        goHome.setOnClickListener(this);

        this.emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        this.editLayout = (LinearLayout) findViewById(R.id.edit_layout);

        this.rmButton = (IhaveuTextView) findViewById(R.id.product_collect_rm_button);
        rmButton.setOnClickListener(this);

        this.pickAll = (CheckBox) findViewById(R.id.product_collect_all);
        pickAll.setOnClickListener(this);
        this.productGridView = (GridView) findViewById(R.id.list_page_gridview);
        productGridView.setNumColumns(2);


        // One listener serves both modes and branches on isEdit at tap time, so switching modes
        // needs no re-registration.
        productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isEdit) { //编辑时候的逻辑

                    Log.d(TAG, "选择" + position);
                    // Flips only the tapped item's selection; the loops below recompute everything
                    // shown from the whole list.
                    productCollectArrayList.get(position).setIsCheck(!productCollectArrayList.get(position).isCheck());
                    Boolean check = false;
                    // check ends true only when every item is selected: the first unselected item
                    // sets it false and stops the loop. With 3 items of which 2 are selected,
                    // check is false; with an empty list it also stays false.
                    for (ProductCollect pc : productCollectArrayList) {

                        if (!pc.isCheck()) {
                            check = pc.isCheck();
                            pickAll.setChecked(false);
                            break;
                        }
                        check = true;
                    }
                    // Counts selected items for the button label; with 2 selected it reads
                    // "删除（2）", and with none just "删除".
                    int checkNmu = 0;
                    for (ProductCollect pc : productCollectArrayList) {
                        if (pc.isCheck())
                            checkNmu++;
                    }
                    if (checkNmu > 0) {
                        ProductCollectActivity.this.rmButton.setText("删除（" + checkNmu + "）");
                    } else {
                        ProductCollectActivity.this.rmButton.setText("删除");
                    }

                    // Sets the pick-all box from the recomputed state, so selecting the last
                    // unselected item ticks it and clearing any item unticks it.
                    pickAll.setChecked(check);
                    collectProductAdapter.notifyDataSetChanged();


                } else {

                    // The grid shows productCollectArrayList, which drops summaries without a
                    // matching favourite, so the position indexes that list.
                    Log.d(TAG, "商品id" + productCollectArrayList.get(position).getProductSummary().getId());
                    // The product page reads the product id under the "productId" key.
                    Bundle bundle = new Bundle();
                    bundle.putInt("productId", productCollectArrayList.get(position).getProductSummary().getId());
                    ChangeActivity.changeActivity(mContext, bundle, SingleProductActivity.class);
                }
            }
        });
        productCollectPresenter = new ProductCollectPresenter(this);
        productCollectPresenter.getFavoritesProductData();
        isEdit = false;  //设置默认为非编辑状态
    }

    @Override
    protected void initActionBar() {

        // State 6 is the right-hand text view that acts as the edit toggle; showEmpty hides the
        // same view.
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        mUActionBar.setState(2, View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUActionBar.setRightText("编辑");
        mUActionBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label decides the direction: "编辑" enters edit mode and switches the
                // label to "完成", and any other text leaves edit mode. Adapter and edit layout are
                // updated together with isEdit.
                TextView textView = (TextView) mUActionBar.getView(6);
                // collectProductAdapter is created only in setList: before data arrives there is
                // nothing to edit.
                if (collectProductAdapter == null) {
                    return;
                }
                if (textView.getText().equals("编辑")) {
                    mUActionBar.setRightText("完成");
                    isEdit = true;
                    collectProductAdapter.setEdit(isEdit);
                    editLayout.setVisibility(View.VISIBLE);
                } else {
                    isEdit = false;
                    collectProductAdapter.setEdit(isEdit);
                    mUActionBar.setRightText("编辑");
                    editLayout.setVisibility(View.GONE);
                }
            }
        });

        mUActionBar.setState(6, View.VISIBLE);
        mUActionBar.setTitle(getTitle().toString());
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
    }

    /**
     * 展示收藏商品数据
     */


    @Override
    public void setList(ArrayList<ProductSummary> productlist, ArrayList<Favorites> favoritesList) {

        // Rebuilds the paired list on every call. The adapter is created and attached only once,
        // and later calls hand it the new list through setData, so the adapter, the loops and the
        // remove call all share productCollectArrayList.
        this.productlist = productlist;
        productCollectArrayList = productSummaryToproductCollect(productlist, favoritesList);
        if (collectProductAdapter == null) {
            collectProductAdapter = new CollectProductAdapter(this, productCollectArrayList);
            productGridView.setAdapter(collectProductAdapter);
        } else {
            collectProductAdapter.setData(productCollectArrayList);
        }
    }

    /**
     * Keeps, in psList order, each summary that has a favourite with the same product id, paired
     * with that favourite's id. The first matching favourite wins. Summaries with no favourite are
     * dropped, so the result can be shorter than psList. For example, summaries 5, 7, 9 with
     * favourites for 9 and 5 give two entries, for 5 then 9.
     */
    private ArrayList<ProductCollect> productSummaryToproductCollect(ArrayList<ProductSummary> psList, ArrayList<Favorites> favoriteslist) {

        ArrayList<ProductCollect> productCollectArrayList = new ArrayList<ProductCollect>();
        for (ProductSummary ps : psList) {

            for (Favorites favorites : favoriteslist) {

                if (favorites.getProduct_id() == ps.getId()) {
                    productCollectArrayList.add(new ProductCollect(ps, favorites.getId()));
                    break;//相应result再循环其他值就没意义了
                }
            }
        }

        return productCollectArrayList;
    }


    /**展示空的页面*/
    @Override
    public void showEmpty() {
        // The edit toggle is hidden as well, since there is nothing to select.
        emptyLayout.setVisibility(View.VISIBLE);
        mUActionBar.getView(6).setVisibility(View.GONE);//隐藏掉编辑按钮
    }

    @Override
    public void removesucceed() {
        // Leaves edit mode the same way the header toggle does; the list itself is not touched
        // here.
        isEdit = false;
        collectProductAdapter.setEdit(isEdit);
        mUActionBar.setRightText("编辑");
        editLayout.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_home:

                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front by
                // finishing the activities above it, this one included.
                Intent intent = new Intent(this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.product_collect_all:
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // holds the new state. Every item takes that state, and the count becomes either
                // the list size or 0.
                setAllPick(pickAll.isChecked());
                collectProductAdapter.notifyDataSetChanged();
                int checkNmu = 0;
                for (ProductCollect pc : productCollectArrayList) {
                    if (pc.isCheck())
                        checkNmu++;
                }
                if (checkNmu > 0) {
                    rmButton.setText("删除（" + checkNmu + "）");
                } else {
                    rmButton.setText("删除");
                }

                break;
            case R.id.product_collect_rm_button: //编辑时候的删除按钮

                // remove turns true as soon as one selected item is found; with none selected, no
                // dialog opens.
                Boolean remove = false;
                for (ProductCollect pc : productCollectArrayList) {

                    if (pc.isCheck()) {
                        remove = pc.isCheck();
                        break;
                    }
                    remove = false;
                }
                if (remove) { //确定删除

                    Util.alert(this,"提示", "是否删除所选商品", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The whole list, selected and unselected items alike, is passed to
                            // the presenter on confirm; cancelling does nothing.
                            productCollectPresenter.removeProduct(productCollectArrayList);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });

                }
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.product_collect_all:
                setAllPick(isChecked);
                collectProductAdapter.notifyDataSetChanged();
                break;

        }
    }

    /**
     * Sets every item's selection flag; callers then refresh the adapter so the grid redraws.
     */
    private void setAllPick(boolean isCheck) {

        for (ProductCollect pc : productCollectArrayList) {
            pc.setIsCheck(isCheck);
        }
    }


}
