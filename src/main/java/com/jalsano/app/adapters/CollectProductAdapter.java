/*
 * Binds a list of favorited products to rows showing image, brand, name, price, discounted price
 * and an optional label. A shared edit flag shows or hides each row's checkbox, and a mask covers
 * items whose unsold count is zero. The list can be replaced wholesale or extended, and each
 * change triggers a redraw.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.jalsano.app.R;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.mvpmodels.ProductCollect;
import com.jalsano.app.utils.DensityHelper;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class CollectProductAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<ProductCollect> productList;
    /**
     * Boxed Boolean read in getView to show the per-row checkbox; set to false in the constructor
     * and changed only through setEdit.
     */
    private Boolean isEdit;

    /**
     * Constructor
     */
    public CollectProductAdapter(Context c, ArrayList<ProductCollect> productArray) {
        // The caller's list is kept by reference, so appendData and any outside change act on the
        // same list.
        productList = productArray;
        mContext = c;
        isEdit = false;
    }

    public int getCount() {

        return productList.size();
    }

    public Object getItem(int position) {
        return productList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;

        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.collect_product_item, parent, false);

            mHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.item_image);
            mHolder.itemCheck = (CheckBox) convertView.findViewById(R.id.item_check);
            mHolder.brand = (IhaveuTextView) convertView.findViewById(R.id.item_brand);
            mHolder.name = (IhaveuTextView) convertView.findViewById(R.id.item_name);
            mHolder.discount = (IhaveuTextView) convertView.findViewById(R.id.item_discount);
            mHolder.price = (IhaveuTextView) convertView.findViewById(R.id.item_price);
            mHolder.haiwai = (IhaveuTextView) convertView.findViewById(R.id.item_haiwai);
            // Mask layer shown over items whose unsold count is exactly zero.
            mHolder.shouwan = (LinearLayout) convertView.findViewById(R.id.item_mask);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        if(isEdit) {
            mHolder.itemCheck.setVisibility(View.VISIBLE);
        } else {
            mHolder.itemCheck.setVisibility(View.GONE);
        }

        if(productList.get(position).getProductSummary().getUnsold_count() == 0) {
            mHolder.shouwan.setVisibility(View.VISIBLE);
        } else {

            mHolder.shouwan.setVisibility(View.GONE);
        }
        // The checkbox mirrors the item's isCheck flag on every bind; nothing here writes user
        // clicks back to the item.
        mHolder.itemCheck.setChecked(productList.get(position).isCheck());
        mHolder.imageView.setErrorImageResId(R.drawable.img_list_loadfail);
        mHolder.imageView.setImageUrl(ImageHelper.getFullImageUrl(productList.get(position).getProductSummary().getMajor_pic()), BaseApplication.getVolleyImageLoader());
        mHolder.name.setText(productList.get(position).getProductSummary().getName());
        mHolder.price.setText("￥" + productList.get(position).getProductSummary().getPrice());
        mHolder.brand.setText(productList.get(position).getProductSummary().getBrand_name());
        mHolder.discount.setText("￥"+productList.get(position).getProductSummary().getDiscount());


        // Label visibility is set for every item, so a recycled row never keeps a label from an
        // earlier item.
        if(MeasureTextUtil.isValidText(productList.get(position).getProductSummary().getLabel())) {
            mHolder.haiwai.setText(productList.get(position).getProductSummary().getLabel());
            mHolder.haiwai.setVisibility(View.VISIBLE);
        } else {
            mHolder.haiwai.setVisibility(View.GONE);
        }
        // The label background depends on location id: above 1 uses one color and exactly 1 uses
        // another. Any other value leaves whatever color the view already had.
        if(productList.get(position).getProductSummary().getLocation_id()>1){
            mHolder.haiwai.setBackgroundColor(mContext.getResources().getColor(R.color.list_haiwai_bg));
        } else if (productList.get(position).getProductSummary().getLocation_id() == 1){
            mHolder.haiwai.setBackgroundColor(mContext.getResources().getColor(R.color.list_new_bg));
        }

        // Only the last row gets an extra 35dp bottom padding.
        if(productList.size() == position + 1) {
            convertView.setPadding(0, 0, 0, MeasureUtil.dip2px(35));
        }

        return convertView;
    }

    public void appendData(ArrayList<ProductCollect> newArr){
        // Adds to the list currently held, which is the same list the caller passed in.
        productList.addAll(newArr);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<ProductCollect> productArray) {
        // Swaps in a new list reference rather than copying the items.
        productList = productArray;
        notifyDataSetChanged();
    }

    public ArrayList<ProductCollect> getAllData() {
        return productList;
    }

    /**
     * Builds square image layout params sized at 35% of the display width; with a 1080-pixel-wide
     * display, 1080 × 0.35 = 378, giving 378 × 378.
     */
    protected LinearLayout.LayoutParams getImageLayoutParams() {
        Display mDisplay = DensityHelper.getDisplay();
        int width = mDisplay.getWidth();
        int childWidth = (int) (width * 0.35);
        return new LinearLayout.LayoutParams(childWidth, childWidth);
    }

    public void setEdit(Boolean isShow) {
        // Redraws all rows so each checkbox's visibility follows the new flag.
        isEdit = isShow;
        notifyDataSetChanged();
    }

    class ViewHolder {
        NetworkImageView imageView;
        CheckBox itemCheck;
        IhaveuTextView name;
        IhaveuTextView discount;
        IhaveuTextView haiwai;
        IhaveuTextView price;
        IhaveuTextView brand;
        LinearLayout shouwan;
    }
}
