/*
 * Shopping-cart screen with two modes, chosen by the text of the edit label: while it reads
 * STR_EDIT the bottom button checks out the selected items, and while it reads STR_FINISH the
 * button deletes them. A FragmentCartPresenter built with this fragment loads cart and
 * recommendation data on each resume. setList builds a new CartAdapter, whose callbacks redraw the
 * button, the total and the all-select circle for the current mode. Deleting goes through a
 * confirm dialog, then the adapter, then the success or failure callbacks. The shared CartRemind
 * count and the cart badge in the host activity are kept in step whenever the cart is listed,
 * emptied or changed.
 */
package com.jalsano.app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jalsano.app.R;
import com.jalsano.app.activities.CartActivity;
import com.jalsano.app.activities.Login;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.activities.SubmitOrderActivity;
import com.jalsano.app.adapters.CartAdapter;
import com.jalsano.app.adapters.ListPageDataAdapter;
import com.jalsano.app.data.RetailCart;
import com.jalsano.app.helpers.CartManager;
import com.jalsano.app.helpers.CartRemind;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.presenter.FragmentCartPresenter;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.IhaveuTextView;
import com.jalsano.app.widget.UnScrollGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentCart extends BaseFragment implements View.OnClickListener {

    /**
     * The label text is the mode flag itself: getEditTextStr compares against this constant, so
     * changing the shown text changes the mode logic too.
     */
    public static final String STR_EDIT = "编辑";
    public static final String STR_FINISH = "完成";

    private Context mContext;

    private ImageView mBackArrow;
    private IhaveuTextView mEditText;
    private ListView mListView;
    /**
     * Exists only after setList has run; click handlers and the delete flow use it without a null
     * check.
     */
    private CartAdapter mAdapter;
    private IhaveuTextView mBuyBtn;
    private IhaveuTextView mAllPrice;//总额
    private ImageView mBuyCircle;
    private RelativeLayout mBuyLayout;//结算
    private IhaveuTextView mAllCheckText;
    private RelativeLayout mCartLayout;
    private ScrollView mEmptyLayout;//空购物车
    private UnScrollGridView mRecommendGrid;

    private FragmentCartPresenter mPresenter;
    /**
     * Badge in the host activity, not in this fragment's view; findViewById gives null when the
     * host layout has no such view, hence the null checks wherever it is updated.
     */
    private IhaveuTextView cartNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here before the presenter exists; nothing in this class hides the request
        // overlay.
        showRequestLoading();
        mEditText = (IhaveuTextView) view.findViewById(R.id.c_edit);
        mEditText.setText("编辑");
        mEditText.setOnClickListener(this);
        mListView = (ListView) view.findViewById(R.id.recyclerView);
        mBuyBtn = (IhaveuTextView) view.findViewById(R.id.buyBtn);
        mBuyBtn.setOnClickListener(this);
        mAllPrice = (IhaveuTextView) view.findViewById(R.id.allPrice);
        mAllPrice.setText("总额: ￥0");
        mBuyCircle = (ImageView) view.findViewById(R.id.buyCircle);
        mBuyCircle.setOnClickListener(this);
        mBuyLayout = (RelativeLayout) view.findViewById(R.id.buyLayout);
        mAllCheckText = (IhaveuTextView) view.findViewById(R.id.allCheck);
        mAllCheckText.setOnClickListener(this);
        mCartLayout = (RelativeLayout) view.findViewById(R.id.cartsLayout);
        mEmptyLayout = (ScrollView) view.findViewById(R.id.emptyLayout);
        mRecommendGrid = (UnScrollGridView) view.findViewById(R.id.recommendGrid);
        mBackArrow = (ImageView) view.findViewById(R.id.back);
        cartNum = (IhaveuTextView) getActivity().findViewById(R.id.main_cart_num);
        mBackArrow.setVisibility(View.GONE);
        mBackArrow.setOnClickListener(this);

        // The back arrow starts hidden and is shown only when the host is a CartActivity that
        // reports this exact origin string.
        if (getActivity() instanceof CartActivity) {
            if (((CartActivity) getActivity()).getFromWhere().equals("VAULE_FROM_SINGLEPRODUCT")) {
                showBack();
            }
        }

        mPresenter = new FragmentCartPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.loadCartProductData();
        mPresenter.loadRecommentProduct();
        mBuyBtn.setText("结算");
        mAllPrice.setText("总额: ￥0");
    }

    public void showBack() {
        mBackArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Besides swapping the layouts, the shared cart count is set to zero and the badge is hidden.
     */
    public void showEmptyCart() {
        mCartLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEditText.setVisibility(View.GONE);
        CartRemind.getInstance().setsize(0);
        if (cartNum != null) {
            cartNum.setVisibility(View.GONE);
        }
    }

    public void showCartContainer() {
        mCartLayout.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);
    }

    /**
     * Each grid item opens the product screen with the "productId" taken from the same index of
     * the array; if that element or its "id" cannot be read, the stack trace is printed and
     * nothing opens.
     */
    public void setEmptyGrid(final JSONArray array) {
        ListPageDataAdapter adapter = new ListPageDataAdapter(mContext, array);
        mRecommendGrid.setAdapter(adapter);
        mRecommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                try {
                    bundle.putInt("productId", array.getJSONObject(i).getInt("id"));
                    ChangeActivity.changeActivity(mContext, bundle, SingleProductActivity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Checkout path: when the label reads STR_EDIT and at least one item is checked, the
        // selected carts and product summaries are stored in the CartManager singleton before
        // either screen opens, so SubmitOrderActivity or the post-login flow can read them. With
        // no selection only a toast is shown. When the label reads STR_FINISH the same button asks
        // to delete the selected items.
        switch (view.getId()) {
            case R.id.buyBtn:
                //Step 1 先判断是否为编辑状态
                if (getEditTextStr()) {
                    //Step 2 再判断的是否有选择商品
                    if (mAdapter.getCheckCount() > 0) {
                        //Step 3 保存所选商品数据和零售商品数据
                        CartManager.getInstance().setRetailCartArrayList(mAdapter.getSelectCartsData());
                        CartManager.getInstance().setProductSummaryArrayList(mAdapter.getSelectProductData());

                        //Step 4 判断是否登录
                        if (UserManager.getInstance(mContext).isLogin()) {
                            ChangeActivity.changeActivity(mContext, null, SubmitOrderActivity.class);
                        } else {
                            // This is the request code the host activity receives back from the
                            // login screen.
                            ChangeActivity.changeActivityForResult(getActivity(), null, Login.class, MainActivity.REQUEST_FROM_MAINACTIVITY_CART_BUY_BUTTON);
                        }
                    } else {
                        MeasureToast.showToast("请选择要结算的商品");
                    }
                } else {
                    confirmDelete(mAdapter.getSelectCartsData(),
                            mAdapter.getSelectProductData());
                }

                break;
            case R.id.c_edit:
                //编辑
                setCountChange(true);
                break;
            case R.id.allCheck:
            // The label and the circle take the same action. After the adapter changes the
            // selection, setCountChange(false) redraws the counts without changing mode, and the
            // circle image follows the adapter's all-checked state.
            case R.id.buyCircle:
                //all selected
                mAdapter.selectAllCartsData();
                setCountChange(false);
                if (mAdapter.isHasCheckAll()) {
                    mBuyCircle.setImageResource(R.drawable.tip_check_circle);
                } else {
                    mBuyCircle.setImageResource(R.drawable.tip_uncheck_circle);
                }
                break;
            case R.id.back:
                getActivity().finish();
                break;
        }
    }

    /**
     * With switchMode true the mode flips (edit to finish, or back); with switchMode false the
     * current mode is kept and only the counts are redrawn.
     */
    private void setCountChange(boolean switchMode) {
        if (getEditTextStr()) {
            if (switchMode) {
                setFinishStr(mAdapter.getCheckCount());
            } else {
                setEditStr(mAdapter.getCheckCount());
            }
        } else {
            if (switchMode) {
                setEditStr(mAdapter.getCheckCount());
            } else {
                setFinishStr(mAdapter.getCheckCount());
            }
        }
    }

    public boolean getEditTextStr() {
        return mEditText.getText().equals(STR_EDIT);
    }

    /**
     * The label is set first because setEditStatus reads it back through getEditTextStr, so the
     * adapter gets true here. Example: count 2 gives "结算(2)" and the adapter's checked total;
     * count 0 or below gives plain "结算" and a zero total.
     */
    public void setEditStr(int count) {
        mEditText.setText(STR_EDIT);
        mAdapter.setEditStatus(getEditTextStr());
        mAdapter.notifyDataSetChanged();
        mBuyBtn.setBackgroundColor(getResources().getColor(R.color.textRed));
        if (count <= 0) {
            mBuyBtn.setText("结算");
            mAllPrice.setText("总额: ￥0");
        } else {
            mBuyBtn.setText("结算" + "(" + count + ")");
            mAllPrice.setText("总额: ￥" + mAdapter.getCheckAllPrice());
        }
        mAllPrice.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of setEditStr: the adapter gets false, the button shows the delete label with the
     * count only when it is above zero, and the total is hidden, since prices do not apply while
     * deleting.
     */
    public void setFinishStr(int count) {
        mEditText.setText(STR_FINISH);
        mAdapter.setEditStatus(getEditTextStr());
        mAdapter.notifyDataSetChanged();
        mBuyBtn.setBackgroundColor(getResources().getColor(R.color.butRed));
        if (count <= 0) {
            mBuyBtn.setText("删除");
        } else {
            mBuyBtn.setText("删除" + "(" + count + ")");
        }
        mAllPrice.setVisibility(View.GONE);
    }

    /**
     * Badge rule: above 99 shows "99+", 10 and up uses the corner background, below 10 the plain
     * one. Example: 7 gives "7" on cart_num_bg, 12 gives "12" on cart_num_corner, 150 gives "99+"
     * on cart_num_corner.
     */
    public void setList(final ArrayList<RetailCart> carts,
                        final ArrayList<ProductSummary> productSummaries) {
        CartRemind.getInstance().setsize(carts.size());
        Log.d("setList", CartRemind.getInstance().getSize() + "");
        if (cartNum != null) {
            if (CartRemind.getInstance().getSize() == 0) {
                cartNum.setVisibility(View.GONE);
            } else {
                cartNum.setVisibility(View.VISIBLE);
                cartNum.setText(CartRemind.getInstance().getSize() > 99 ? "99+" : "" + CartRemind.getInstance().getSize());
                if (CartRemind.getInstance().getSize() >= 10) {
                    cartNum.setBackground(getResources().getDrawable(R.drawable.cart_num_corner));
                } else {
                    cartNum.setBackground(getResources().getDrawable(R.drawable.cart_num_bg));
                }
            }

        }
        // A new adapter replaces any earlier one on each call. Its edit status comes from the
        // current label, so a reload keeps whichever mode the user was in.
        mAdapter = new CartAdapter(getActivity(), carts, productSummaries);
        mListView.setAdapter(mAdapter);
        mAdapter.setEditStatus(getEditTextStr());
        mAdapter.setOnChangeCircleListener(new CartAdapter.OnChangeCircleListener() {
            // Called by the adapter when the selection changes; it redraws for the current mode
            // only and never switches mode.
            @Override
            public void onChange(int count, boolean allSelect) {
                if (getEditTextStr()) {
                    setEditStr(count);
                } else {
                    setFinishStr(count);
                }

                if (allSelect) {
                    mBuyCircle.setImageResource(R.drawable.tip_check_circle);
                } else {
                    mBuyCircle.setImageResource(R.drawable.tip_uncheck_circle);
                }
            }
        });
        mAdapter.setOnDeleteCartItemListener(new CartAdapter.OnDeleteCartItemListener() {
            @Override
            public void onDelete(final ArrayList<RetailCart> carts, final ArrayList<ProductSummary> productSummaryArrayList) {
                confirmDelete(carts, productSummaryArrayList);
            }
        });
    }

    /**
     * The positive button starts the handle overlay and the adapter delete. Each of the three
     * callbacks hides the overlay. The negative button only redraws the list.
     */
    public void confirmDelete(final ArrayList<RetailCart> carts,
                              final ArrayList<ProductSummary> productSummaryArrayList) {
        Util.alert(mContext, null, "是否删除选中商品?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showHandleLoading();
                        mAdapter.deleteSelectCart(carts, productSummaryArrayList,
                                new CartAdapter.OnDeleteFinishLister() {
                                    @Override
                                    public void onSuccess() {
                                        // setEditStr(0) puts the screen back in checkout mode with
                                        // nothing counted, even when the delete started in finish
                                        // mode.
                                        setEditStr(0);
                                        mAllPrice.setText("总额: ￥" + mAdapter.getCheckAllPrice());
                                        hideHandleLoading();
                                        //如果一个都没有了,则显示空购物车
                                        if (mAdapter.getCartsData() == null || mAdapter.getCartsData().size() == 0) {
                                            showEmptyCart();
                                            setEmptyGrid(mPresenter.getRecommendProductJson());
                                        }
                                    // A null cart list counts as 0, which hides the badge;
                                    // otherwise the badge follows the same 99+ and background rule
                                    // as setList.
                                    CartRemind.getInstance().setsize(mAdapter.getCartsData() == null ? 0 : mAdapter.getCartsData().size());
                                    Log.d("setList", CartRemind.getInstance().getSize() + "");
                                    if (cartNum != null) {
                                        if (CartRemind.getInstance().getSize() == 0) {
                                            cartNum.setVisibility(View.GONE);
                                        } else {
                                            cartNum.setVisibility(View.VISIBLE);
                                            cartNum.setText(CartRemind.getInstance().getSize() > 99 ? "99+" : "" + CartRemind.getInstance().getSize());
                                            if (CartRemind.getInstance().getSize() >= 10) {
                                                cartNum.setBackground(getResources().getDrawable(R.drawable.cart_num_corner));
                                            } else {
                                                cartNum.setBackground(getResources().getDrawable(R.drawable.cart_num_bg));
                                            }
                                        }
                                }
                            }

                            @Override
                            public void onFail(int failCount) {
                                MeasureToast.showToast("剩余" + failCount + "删除失败。");
                                // The failure count is passed as the selection count, so the
                                // screen returns to checkout mode showing, say, "结算(2)" when two
                                // deletions failed.
                                setEditStr(failCount);
                                mAllPrice.setText("总额: ￥" + mAdapter.getCheckAllPrice());
                                hideHandleLoading();
                            }

                            @Override
                            public void onUnSelectCart() {
                                MeasureToast.showToast("请先选择商品");
                                hideHandleLoading();
                            }
                        });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
