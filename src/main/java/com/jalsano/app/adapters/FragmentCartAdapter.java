/*
 * Shows a shopping cart as a RecyclerView list, binding each row from two lists, RetailCart
 * entries and ProductSummary entries, that share indexes and are expected to be the same length.
 * Rows whose product isDisableProduct rejects get a delete button and an overlay that opens the
 * product page; other rows toggle a check flag stored on the RetailCart. Check changes go out
 * through OnChangeCircleListener, and single-row delete requests go out through
 * OnDeleteCartItemListener. deleteSelectCart removes carts on the server one request at a time and
 * drops each one from both lists as it succeeds.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.jalsano.app.R;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.data.RetailCart;
import com.jalsano.app.datarequest.CartRequest;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.models.Mall;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCartAdapter extends RecyclerView.Adapter<FragmentCartAdapter.CartHolder> {

    private OnChangeCircleListener mChangeCircleListener;
    private OnDeleteCartItemListener mDeleteCartItemListener;
    /**
     * Indexed in step with mProductSummariesData: position i in both lists describes the same row,
     * and getItemCount uses only this list's size.
     */
    private ArrayList<RetailCart> mCartsData;
    private ArrayList<ProductSummary> mProductSummariesData;
    private Context mContext;
    /**
     * True by default. When false, each row shows a full overlay whose tap toggles the check, and
     * this bind attaches no circle, open or long-press handlers.
     */
    private boolean mEditStatus = true;
    /**
     * Recounted from zero on every getCheckCount call rather than kept in step with toggles.
     */
    private int mCheckCount = 0;
    /**
     * Set when the checked count equals the count of non-disabled rows; selectAllCartsData reads
     * it to decide between checking all and unchecking all.
     */
    private boolean mHasCheckAll = false;
    /**
     * Held in a field so that the success callback in deleteSelectCart can pass itself to the next
     * delete request.
     */
    private UtilVolley.JsonResponse mDeleteResponse;

    public FragmentCartAdapter(Context pContext, ArrayList<RetailCart> pCartsData, ArrayList<ProductSummary> pProductSummariesData) {
        mContext = pContext;
        mCartsData = pCartsData;
        mProductSummariesData = pProductSummariesData;
    }

    public ArrayList<RetailCart> getCartsData() {
        return mCartsData;
    }

    public ArrayList<ProductSummary> getProductSummariesData() {
        return mProductSummariesData;
    }

    public boolean isHasCheckAll() {
        return mHasCheckAll;
    }

    public void setOnDeleteCartItemListener(OnDeleteCartItemListener pDeleteCartItemListener) {
        mDeleteCartItemListener = pDeleteCartItemListener;
    }

    public void setOnChangeCircleListener(OnChangeCircleListener pChangeCircleListener) {
        mChangeCircleListener = pChangeCircleListener;
    }

    public boolean isEditStatus() {
        return mEditStatus;
    }

    public void setEditStatus(boolean editStatus) {
        mEditStatus = editStatus;
    }

    @Override
    public CartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_cart_item, parent, false);
        return new CartHolder(view);
    }

    @Override
    public void onBindViewHolder(final CartHolder holder, final int position) {
        // Both lists are read at the same position, so a summary list shorter than the cart list
        // would throw here.
        final RetailCart retailCart = mCartsData.get(position);
        final ProductSummary productSummary = mProductSummariesData.get(position);
        // Reset to unchecked first because holders are recycled and may still show the previous
        // row's image.
        holder.mCircle.setImageResource(R.drawable.tip_uncheck_circle);
        if (retailCart.isCheck()) {
            holder.mCircle.setImageResource(R.drawable.tip_check_circle);
        }
        holder.mImage.setImageUrl(ImageHelper.getFullImageUrl(productSummary.getMajor_pic(), 300), BaseApplication.getVolleyImageLoader());
        holder.mName.setText(productSummary.getName());
        // The delete button and both disabled views are hidden here and shown again below only for
        // disabled products, so recycled rows don't keep them.
        holder.mBtnDelte.setVisibility(View.GONE);
        holder.mDisable.setVisibility(View.GONE);
        holder.mDisableMask.setVisibility(View.GONE);
        String colorSize ="";
        holder.mLine.setVisibility(View.VISIBLE);
        // Only the last row hides its divider; with 3 rows, position 2 hides it.
        if(position == mCartsData.size()-1){
            holder.mLine.setVisibility(View.GONE);
        }
        // colorSize ends up holding the color, the size, both, or nothing, depending on which
        // values pass isValidText.
        if (MeasureTextUtil.isValidText(productSummary.getColor_name()))
            colorSize += "颜色:  " + productSummary.getColor_name();
        if (MeasureTextUtil.isValidText(retailCart.getMeasure()))
            colorSize += "     尺码: " + retailCart.getMeasure();
        holder.mColorSize.setText(colorSize);
        holder.mPrice.setText("￥" + productSummary.getDiscount());
        holder.mContainerMask.setVisibility(View.GONE);
        // Disabled rows get a delete button that sends just this row to the delete listener, and a
        // mask whose tap opens the product page by id.
        if (isDisableProduct(productSummary)) {
            holder.mBtnDelte.setVisibility(View.VISIBLE);
            holder.mBtnDelte.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<RetailCart> carts = new ArrayList<RetailCart>();
                    // Uses the position captured when the row was bound, not one looked up at
                    // click time.
                    carts.add(mCartsData.get(position));
                    ArrayList<ProductSummary> productSummaries = new ArrayList<ProductSummary>();
                    productSummaries.add(mProductSummariesData.get(position));
                    if (mDeleteCartItemListener != null)
                        mDeleteCartItemListener.onDelete(carts, productSummaries);
                }
            });
            holder.mDisable.setVisibility(View.VISIBLE);
            holder.mDisableMask.setVisibility(View.VISIBLE);
            holder.mDisableMask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("productId", retailCart.getProduct_id());
                    ChangeActivity.changeActivity(mContext, bundle, SingleProductActivity.class);
                }
            });
        }
        // Outside edit status, the whole row toggles the check through the mask. In edit status,
        // the circle toggles, a tap opens the product page, and a long press asks the listener to
        // delete this row.
        if (!isEditStatus()) {
            holder.mContainerMask.setVisibility(View.VISIBLE);
            holder.mContainerMask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setCheckCircleStatus(retailCart, holder);
                }
            });
        } else {
            holder.mCircle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setCheckCircleStatus(retailCart, holder);
                }
            });
            holder.mContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("productId", retailCart.getProduct_id());
                    ChangeActivity.changeActivity(mContext, bundle, SingleProductActivity.class);
                }
            });

            holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mDeleteCartItemListener != null) {
                        // Only the circle image changes here; the RetailCart's check flag is left
                        // as it is.
                        holder.mCircle.setImageResource(R.drawable.tip_check_circle);
                        ArrayList<RetailCart> carts = new ArrayList<RetailCart>();
                        carts.add(mCartsData.get(position));
                        ArrayList<ProductSummary> productSummaries = new ArrayList<ProductSummary>();
                        productSummaries.add(mProductSummariesData.get(position));
                        if (mDeleteCartItemListener != null)
                            mDeleteCartItemListener.onDelete(carts, productSummaries);
                    }
                    // Returning true keeps the long press from also falling through to normal
                    // click handling.
                    return true;
                }
            });
        }
    }

    /**
     * A product counts as disabled unless it has unsold stock and either no user is logged in or
     * its mall id matches one of the logged-in user's malls. For example, unsold count 2 with mall
     * id 5, for a logged-in user whose malls hold 5, gives false.
     */
    public boolean isDisableProduct(ProductSummary productSummary) {
        boolean isDisable = true;
        if (productSummary.getUnsold_count() > 0) {
            int mallId = productSummary.getMall_id();
            if (UserManager.getInstance(mContext).isLogin()) {
                ArrayList<Mall> mallSet = new ArrayList<Mall>();
                // The malls from the user's level and the user's own malls are merged, so a match
                // in either list enables the product.
                mallSet.addAll(UserManager.getInstance(mContext).getUser().getAuction_user().getLevel().getMalls());
                mallSet.addAll(UserManager.getInstance(mContext).getUser().getAuction_user().getMalls());
                for (Mall item : mallSet) {
                    if (item.getId() == mallId) {
                        isDisable = false;
                        break;
                    }
                }
            } else {
                // Products in stock are never disabled for users who are not logged in
                isDisable = false;
            }
        }
        return isDisable;
    }

    /**
     * Flips the row's check flag and circle image, recomputes whether every valid row is checked,
     * then reports the new count and that result.
     */
    private void setCheckCircleStatus(RetailCart retailCart, CartHolder holder) {
        if (retailCart.isCheck()) {
            retailCart.setIsCheck(false);
            holder.mCircle.setImageResource(R.drawable.tip_uncheck_circle);
        } else {
            retailCart.setIsCheck(true);
            holder.mCircle.setImageResource(R.drawable.tip_check_circle);
        }
        // With 3 rows of which 1 is disabled, checking both valid rows gives 2 == 2, so
        // mHasCheckAll becomes true.
        if (getSelectCartsData().size() == getAllVaildCartsData().size()) {
            mHasCheckAll = true;
        } else {
            mHasCheckAll = false;
        }
        if (mChangeCircleListener != null) {
            mChangeCircleListener.onChange(getCheckCount(), mHasCheckAll);
        }
    }

    @Override
    public int getItemCount() {
        return mCartsData.size();
    }

    /**
     * Counts the checked carts across all rows and also stores the result in mCheckCount.
     */
    public int getCheckCount() {
        mCheckCount = 0;
        for (RetailCart item : mCartsData) {
            if (item.isCheck())
                mCheckCount = mCheckCount + 1;
        }
        return mCheckCount;
    }

    /**
     * Sums getDiscount over the checked rows; with checked prices 100 and 250 the result is 350.
     */
    public int getCheckAllPrice() {
        int allMoney = 0;
        for (ProductSummary item : getSelectProductData()) {
            allMoney += item.getDiscount();
        }
        return allMoney;
    }

    /**
     * Acts as a toggle driven by mHasCheckAll: it unchecks or checks every non-disabled row, flips
     * the flag, then redraws all rows.
     */
    public void selectAllCartsData() {
        if (mHasCheckAll) {
            for (int i = 0; i < mCartsData.size(); i++) {
                if (!isDisableProduct(mProductSummariesData.get(i)))
                    mCartsData.get(i).setIsCheck(false);
            }
            mHasCheckAll = false;
        } else {
            for (int i = 0; i < mCartsData.size(); i++) {
                if (!isDisableProduct(mProductSummariesData.get(i)))
                    mCartsData.get(i).setIsCheck(true);
            }
            mHasCheckAll = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the summaries that isDisableProduct lets through, so disabled rows never count
     * toward a full selection.
     */
    public ArrayList<ProductSummary> getAllVaildCartsData() {
        ArrayList<ProductSummary> list = new ArrayList<ProductSummary>();
        for (ProductSummary item : mProductSummariesData) {
            if (!isDisableProduct(item))
                list.add(item);
        }
        return list;
    }

    public ArrayList<RetailCart> getSelectCartsData() {
        ArrayList<RetailCart> list = new ArrayList<RetailCart>();
        for (RetailCart item : mCartsData) {
            if (item.isCheck())
                list.add(item);
        }
        return list;
    }

    /**
     * Walks the carts by index and, for each checked cart, takes the summary at the same index.
     */
    public ArrayList<ProductSummary> getSelectProductData() {
        ArrayList<ProductSummary> list = new ArrayList<ProductSummary>();
        for (int i = 0; i < mCartsData.size(); i++) {
            if (mCartsData.get(i).isCheck())
                list.add(mProductSummariesData.get(i));
        }
        return list;
    }

    /**
     * Deletes the given carts in order, sending the next request only after the previous one
     * succeeds. The two lists passed in are consumed from the front, and the listener hears
     * exactly one of unselected, success or failure.
     */
    public void deleteSelectCart(final ArrayList<RetailCart> selectCarts, final ArrayList<ProductSummary> selectProductSummaries, final OnDeleteFinishLister pDeleteFinishLister) {
        if (selectCarts != null && selectCarts.size() > 0) {
            final CartRequest request = new CartRequest();
            mDeleteResponse = new UtilVolley.JsonResponse() {

                @Override
                public void onSuccess(JSONObject responsObj, JSONArray responseArray) {
                    // Removes the matching entries from the adapter's own lists using ArrayList's
                    // equals-based remove.
                    mCartsData.remove(selectCarts.get(0));
                    mProductSummariesData.remove(selectProductSummaries.get(0));
                    // Dropping the head of the caller's lists makes index 0 the next cart to
                    // delete.
                    selectCarts.remove(0);
                    selectProductSummaries.remove(0);
                    notifyDataSetChanged();
                    if (selectCarts.size() > 0) {
                        request.deleteCartData(selectCarts.get(0).getId(), mDeleteResponse);
                    } else {
                        pDeleteFinishLister.onSuccess();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // The failed cart is still at the head of selectCarts, so the count covers it
                    // and every cart not yet tried; with 4 selected and the third failing, it is
                    // 2.
                    pDeleteFinishLister.onFail(selectCarts.size());
                }
            };
            request.deleteCartData(selectCarts.get(0).getId(), mDeleteResponse);
        } else {
            // A null or empty selection sends no request.
            pDeleteFinishLister.onUnSelectCart();
        }
    }

    /**
     * Result callbacks for deleteSelectCart.
     */
    public interface OnDeleteFinishLister {
        public void onUnSelectCart();

        public void onSuccess();

        public void onFail(int failCount);
    }

    /**
     * Receives the checked count and whether every valid row is checked after each circle toggle.
     */
    public interface OnChangeCircleListener {
        public void onChange(int count, boolean hasCheckAll);
    }

    /**
     * Receives the cart entries and summaries a row asks to delete, each as a one-element list.
     */
    public interface OnDeleteCartItemListener {
        public void onDelete(ArrayList<RetailCart> selectCarts, ArrayList<ProductSummary> selectProductSummaries);
    }

    /**
     * Holds the row views looked up once per inflated layout so that binding doesn't search the
     * view tree again.
     */
    public class CartHolder extends RecyclerView.ViewHolder {
        ImageView mCircle;
        com.android.volley.toolbox.NetworkImageView mImage;
        IhaveuTextView mName;
        IhaveuTextView mColorSize;
        IhaveuTextView mPrice;
        RelativeLayout mContainer;
        IhaveuTextView mDisable;
        View mContainerMask;
        View mDisableMask;
        View mLine;
        ImageView mBtnDelte;

        public CartHolder(View itemView) {
            super(itemView);
            mCircle = (ImageView) itemView.findViewById(R.id.circle);
            mImage = (com.android.volley.toolbox.NetworkImageView) itemView.findViewById(R.id.image);
            mName = (IhaveuTextView) itemView.findViewById(R.id.name);
            mColorSize = (IhaveuTextView) itemView.findViewById(R.id.colorSize);
            mPrice = (IhaveuTextView) itemView.findViewById(R.id.price);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.container);
            mContainerMask = itemView.findViewById(R.id.maskContainer);
            mDisable = (IhaveuTextView) itemView.findViewById(R.id.disableText);
            mDisableMask = itemView.findViewById(R.id.maskDisable);
            mBtnDelte = (ImageView) itemView.findViewById(R.id.btnDelete);
            mLine = itemView.findViewById(R.id.line);
        }
    }

}
