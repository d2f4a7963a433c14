/*
 * Binds a shopping cart list in which each row pairs a RetailCart with the ProductSummary at the
 * same index of a second list, so both lists must keep the same length and order. getView draws
 * each row and marks a product unavailable through isDisableProduct. Depending on the edit flag,
 * it wires row taps either to toggling selection or to opening the product page and long-press
 * deletion. Selection is held in each cart's isCheck flag, which setCheckCircleStatus and
 * selectAllCartsData update along with the select-all flag before reporting to the change
 * listener. deleteSelectCart deletes carts on the server one request at a time and trims both
 * lists after each success.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Parallel to mProductSummariesData: index i of each list describes the same cart entry, and
	 * every index-based method below relies on that pairing.
	 */
	private ArrayList<RetailCart> mCartsData;
	private ArrayList<ProductSummary> mProductSummariesData;
	/**
	 * When true, rows respond to the circle, to taps that open the product and to long presses.
	 * When false, a mask covers the row and any tap on it toggles selection.
	 */
	private boolean mEditStatus = true;
	private OnChangeCircleListener mChangeCircleListener;
	/**
	 * Scratch counter that getCheckCount rebuilds from zero on each call, so its stored value
	 * carries no meaning between calls.
	 */
	private int mCheckCount = 0;
	/**
	 * True when the number of checked carts equals the number of available products; flipped by
	 * selectAllCartsData and recomputed on every circle toggle.
	 */
	private boolean mHasCheckAll = false;
	private OnDeleteCartItemListener mDeleteCartItemListener;
	/**
	 * Held in a field so the success callback can pass itself to the next delete request in the
	 * chain.
	 */
	private UtilVolley.JsonResponse mDeleteResponse;

	public CartAdapter(Context context, ArrayList<RetailCart> carts,
			ArrayList<ProductSummary> productSummaries) {
		this.mContext = context;
		this.mCartsData = carts;
		this.mProductSummariesData = productSummaries;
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

	public void setOnDeleteCartItemListener(
			OnDeleteCartItemListener deleteCartItemListener) {
		this.mDeleteCartItemListener = deleteCartItemListener;
	}

	public void setOnChangeCircleListener(
			OnChangeCircleListener changeCircleListener) {
		this.mChangeCircleListener = changeCircleListener;
	}

	public boolean isEditStatus() {
		return mEditStatus;
	}

	public void setEditStatus(boolean editStatus) {
		this.mEditStatus = editStatus;
	}

	@Override
	public int getCount() {
		return mCartsData.size();
	}

	@Override
	public Object getItem(int position) {
		return mCartsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		CartHolder holder = null;
		if (rowView == null) {
			holder = new CartHolder();
			rowView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_cart_item, null);
			holder.mCircle = (ImageView) rowView.findViewById(R.id.circle);
			holder.mImage = (NetworkImageView) rowView.findViewById(R.id.image);
			holder.mName = (IhaveuTextView) rowView.findViewById(R.id.name);
			holder.mColorSize = (IhaveuTextView) rowView
					.findViewById(R.id.colorSize);
			holder.mPrice = (IhaveuTextView) rowView.findViewById(R.id.price);
			holder.mContainer = (RelativeLayout) rowView
					.findViewById(R.id.container);
			holder.mContainerMask = rowView.findViewById(R.id.maskContainer);
			holder.mDisable = (IhaveuTextView) rowView
					.findViewById(R.id.disableText);
			holder.mDisableMask = rowView.findViewById(R.id.maskDisable);
			holder.mBtnDelte = (ImageView) rowView.findViewById(R.id.btnDelete);
			holder.mLine = rowView.findViewById(R.id.line);
			rowView.setTag(holder);
		} else {
			holder = (CartHolder) rowView.getTag();
		}
		final RetailCart retailCart = mCartsData.get(position);
		final ProductSummary productSummary = mProductSummariesData
				.get(position);
		// Rows are recycled, so the circle, delete button, unavailable label, masks and divider
		// are reset on every bind before being set for this item.
		holder.mCircle.setImageResource(R.drawable.tip_uncheck_circle);
		if (retailCart.isCheck())
			holder.mCircle.setImageResource(R.drawable.tip_check_circle);
		holder.mImage.setImageUrl(
				ImageHelper.getFullImageUrl(productSummary.getMajor_pic(), 300),
				BaseApplication.getVolleyImageLoader());
		holder.mName.setText(productSummary.getName());
		holder.mBtnDelte.setVisibility(View.GONE);
		holder.mDisable.setVisibility(View.GONE);
		holder.mDisableMask.setVisibility(View.GONE);
		String colorSize = "";
		holder.mLine.setVisibility(View.VISIBLE);
		// The divider under the last row is hidden; every other row shows it.
		if (position == mCartsData.size() - 1) {
			holder.mLine.setVisibility(View.GONE);
		}
		// The color part comes first and the size part is appended after five spaces, so a row
		// with only a valid size shows text that starts with those spaces. With neither value
		// valid, the text is empty.
		if (MeasureTextUtil.isValidText(productSummary.getColor_name()))
			colorSize += "颜色: " + " " + productSummary.getColor_name();
		if (MeasureTextUtil.isValidText(retailCart.getMeasure()))
			colorSize += "     尺码: " + retailCart.getMeasure();
		holder.mColorSize.setText(colorSize);
		holder.mPrice.setText("￥" + productSummary.getDiscount());
		holder.mContainerMask.setVisibility(View.GONE);

		// Unavailable rows get a delete button and a mask that opens the product page. Neither one
		// changes the adapter's lists.
		if (isDisableProduct(productSummary)) {
			holder.mBtnDelte.setVisibility(View.VISIBLE);
			// Sends single-item lists for this row to the delete listener, which decides what to
			// do with them, for example by passing them to deleteSelectCart.
			holder.mBtnDelte.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<RetailCart> carts = new ArrayList<RetailCart>();
					carts.add(mCartsData.get(position));
					ArrayList<ProductSummary> productSummaries = new ArrayList<ProductSummary>();
					productSummaries.add(mProductSummariesData.get(position));
					if (mDeleteCartItemListener != null) {
						mDeleteCartItemListener.onDelete(carts,
								productSummaries);
					}
				}
			});
			holder.mDisable.setVisibility(View.VISIBLE);
			holder.mDisableMask.setVisibility(View.VISIBLE);
			holder.mDisableMask.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("productId", retailCart.getProduct_id());
					ChangeActivity.changeActivity(mContext, bundle,
							SingleProductActivity.class);
				}
			});
		}
		// 购物车编辑状态，隐藏层
		if (!isEditStatus()) {
			// In this mode the mask takes taps for the whole row, so selection toggles from
			// anywhere on it.
			holder.mContainerMask.setVisibility(View.VISIBLE);
			final CartHolder clickHolder = holder;
			holder.mContainerMask.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCheckCircleStatus(retailCart, clickHolder);
				}
			});
		} else {
			final CartHolder clickHolder = holder;
			holder.mCircle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCheckCircleStatus(retailCart, clickHolder);
				}
			});
			// Opens the product page, passing the cart's product id under the key "productId".
			holder.mContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					bundle.putInt("productId", retailCart.getProduct_id());
					ChangeActivity.changeActivity(mContext, bundle,
							SingleProductActivity.class);
				}
			});
			// A long press marks the circle as checked but never sets isCheck on the cart, and
			// returning true keeps a normal click from running afterwards.
			holder.mContainer.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mDeleteCartItemListener != null) {
						clickHolder.mCircle
								.setImageResource(R.drawable.tip_check_circle);
						ArrayList<RetailCart> carts = new ArrayList<RetailCart>();
						carts.add(mCartsData.get(position));
						ArrayList<ProductSummary> productSummaries = new ArrayList<ProductSummary>();
						productSummaries.add(mProductSummariesData
								.get(position));
						if (mDeleteCartItemListener != null) {
							mDeleteCartItemListener.onDelete(carts,
									productSummaries);
						}
					}
					return true;
				}
			});
		}
		return rowView;
	}

	/**
	 * 检测商品是否失效
	 * 
	 * @param productSummary
	 * @return
	 */
	public boolean isDisableProduct(ProductSummary productSummary) {
		if (productSummary.getUnsold_count() > 0) {
			int mall_id = productSummary.getMall_id();
			if (!UserManager.getInstance(mContext).isLogin()) {
				return false;
			} else {
				// The level's malls and the user's own malls are merged into one list, so a match
				// in either one is enough.
				ArrayList<Mall> mallArrayList = new ArrayList<Mall>();
				mallArrayList
						.addAll(UserManager.getInstance(mContext).getUser()
								.getAuction_user().getLevel().getMalls());
				mallArrayList.addAll(UserManager.getInstance(mContext)
						.getUser().getAuction_user().getMalls());
				for (Mall item : mallArrayList) {
					if (item.getId() == mall_id) {
						return false;
					}
				}
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * 设置选择状态
	 * 
	 * @param retailCart
	 * @param holder
	 */
	private void setCheckCircleStatus(RetailCart retailCart, CartHolder holder) {
		if (retailCart.isCheck()) {
			retailCart.setIsCheck(false);
			holder.mCircle.setImageResource(R.drawable.tip_uncheck_circle);
		} else {
			retailCart.setIsCheck(true);
			holder.mCircle.setImageResource(R.drawable.tip_check_circle);
		}
		if (getSelectCartsData().size() == getAllVaildCartsData().size()) {
			mHasCheckAll = true;
		} else {
			mHasCheckAll = false;
		}
		if (mChangeCircleListener != null)
			mChangeCircleListener.onChange(getCheckCount(), mHasCheckAll);
	}

	/**
	 * 获得已选的商品数量
	 * 
	 * @return
	 */
	public int getCheckCount() {
		mCheckCount = 0;
		for (RetailCart item : mCartsData) {
			if (item.isCheck())
				mCheckCount++;
		}
		return mCheckCount;
	}

	/**
	 * 获得已选商品总价格
	 * 
	 * @return
	 */
	public int getCheckAllPrice() {
		int allMoney = 0;
		for (ProductSummary item : getSelectProductData()) {
			allMoney += item.getDiscount();
		}
		return allMoney;
	}

	/**
	 * 设置全选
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
	 * 获得所有有效购物车数组
	 */
	public ArrayList<ProductSummary> getAllVaildCartsData() {
		ArrayList<ProductSummary> list = new ArrayList<ProductSummary>();
		for (ProductSummary item : mProductSummariesData) {
			if (!isDisableProduct(item))
				list.add(item);
		}
		return list;
	}

	/**
	 * 获得已选购物车数组
	 */
	public ArrayList<RetailCart> getSelectCartsData() {
		ArrayList<RetailCart> carts = new ArrayList<RetailCart>();
		for (RetailCart item : mCartsData) {
			if (item.isCheck())
				carts.add(item);
		}
		return carts;
	}

	/**
	 * 获取已选商品数组
	 * 
	 * @return
	 */
	public ArrayList<ProductSummary> getSelectProductData() {
		// Walks the carts by index and takes the summary at the same index, which relies on the
		// two lists being paired.
		ArrayList<ProductSummary> productSummaries = new ArrayList<ProductSummary>();
		for (int i = 0; i < mCartsData.size(); i++) {
			if (mCartsData.get(i).isCheck())
				productSummaries.add(mProductSummariesData.get(i));
		}
		return productSummaries;
	}

	/**
	 * 移出购物车
	 * 
	 */
	public void deleteSelectCart(final ArrayList<RetailCart> selectCarts,
			final ArrayList<ProductSummary> selectProductSummaries,
			final OnDeleteFinishLister deleteFinishLister) {
		if (selectCarts != null && selectCarts.size() > 0) {
			final CartRequest request = new CartRequest();
			mDeleteResponse = new UtilVolley.JsonResponse() {
				@Override
				public void onSuccess(JSONObject responsObj,
						JSONArray responseArray) {
					// Items are removed by object equality, so the selected objects must be the
					// same as, or equal to, the ones held by the adapter.
					mCartsData.remove(selectCarts.get(0));
					mProductSummariesData.remove(selectProductSummaries.get(0));
					selectCarts.remove(0);
					selectProductSummaries.remove(0);
					notifyDataSetChanged();
					if (selectCarts.size() > 0)
						request.deleteCartData(selectCarts.get(0).getId(),
								mDeleteResponse);
					else
						deleteFinishLister.onSuccess();
				}

				@Override
				public void onError(VolleyError error) {
					// Stops the chain. The count includes the item that failed: with 3 selected
					// and the second failing, onFail receives 2.
					deleteFinishLister.onFail(selectCarts.size());
				}
			};
			request.deleteCartData(selectCarts.get(0).getId(), mDeleteResponse);
		} else
			deleteFinishLister.onUnSelectCart();
	}

	/**
	 * Receives single-item lists from the delete button or a long press on one row.
	 */
	public interface OnDeleteCartItemListener {
		void onDelete(ArrayList<RetailCart> selectCarts,
				ArrayList<ProductSummary> selectProductSummaries);
	}

	public interface OnDeleteFinishLister {
		void onSuccess();

		void onUnSelectCart();

		/**
		 * count is the number of selected carts not yet deleted when the failure occurred.
		 */
		void onFail(int count);
	}

	public interface OnChangeCircleListener {
		/**
		 * checkCount counts every checked cart; hasCheckAll compares checked carts against
		 * available products.
		 */
		void onChange(int checkCount, boolean hasCheckAll);
	}

	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	public class CartHolder {
		ImageView mCircle;
		NetworkImageView mImage;
		IhaveuTextView mName;
		IhaveuTextView mColorSize;
		IhaveuTextView mPrice;
		RelativeLayout mContainer;
		View mContainerMask;
		IhaveuTextView mDisable;
		View mDisableMask;
		ImageView mBtnDelte;
		View mLine;
	}
}
