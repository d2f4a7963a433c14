/*
 * Shows a product's detail content: a list of attribute rows, a list of product images with
 * captions, the brand's name and description, and a two-column grid of up to four related
 * products. onCreate reads the product from the fragment arguments and groups its attribute values
 * by name into single-entry maps. It also takes the related products from the hosting activity's
 * presenter. onViewCreated then binds three inner adapters that read the fragment's fields
 * directly, so those fields must be filled before the views are created. Tapping a related product
 * opens another product screen for that product's id.
 */
package com.jalsano.app.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalsano.app.R;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.data.SameProductInfos;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.mvpmodels.ProductComplete;
import com.jalsano.app.mvpmodels.ProductCompleteImages;
import com.jalsano.app.mvpmodels.ProductCompleteValues;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureBitmapUtil;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.widget.IhaveuTextView;
import com.jalsano.app.widget.UnScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SingleProductInfo extends BaseFragment {
    private UnScrollListView mPropertiesList;
    private UnScrollListView mImageList;

    /**
     * Each map holds exactly one entry: a row label and its joined values. PropertyAdapter reads
     * that single entry back out.
     */
    private ArrayList<HashMap<String, String>> mData;
    /**
     * Starts empty, so ImageAdapter.getCount returns 0 when no product model was supplied.
     * onCreate replaces it with the model's image list.
     */
    private List<ProductCompleteImages> mImages = new ArrayList<>();
    private List<ProductCompleteValues> mValues;

    private NetworkImageView mBrandImage;
    private TextView mBrandName;
    private TextView mBrandDescription;
    private ProductComplete mModel;
    private RecyclerView mMatchRecycler;
    /**
     * Holds at most four related products. It stays null when no model was supplied, and
     * MatchAdapter.getItemCount maps that case to zero.
     */
    private List<SameProductInfos> mSameProductDatas;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = new ArrayList<>();
        // The arguments bundle must carry the complete product under this key. Without it, none of
        // the lists below are filled.
        mModel = (ProductComplete) getArguments().getSerializable("KEY_SINGLEPRODUCT_COMPLETEDATA");

        if(mModel!=null){
            mValues = mModel.getValues();

            // The set keeps each attribute name only once, so several values that share a name end
            // up in one row. HashSet defines no order, so the rows after the first can appear in
            // any order.
            Set<String> set = new HashSet<>();
            for(int i=0;i<mValues.size();i++){
                String attribute_name = mValues.get(i).getAttribute_name();
                set.add(attribute_name);
            }

            HashMap<String,String> hashMap = new HashMap<>();

            // Added before the attribute rows, so the product id is always the top row of the
            // property list.
            hashMap.put("商品编号", ""+mModel.getId());
            mData.add(hashMap);

            for(String item:set){
                String values = "";
                // Every value whose name matches is appended with a trailing space. For example,
                // "Red" and "Blue" under "Color" become "Red Blue ", and that trailing space stays
                // in the displayed value.
                for(int i=0;i<mValues.size();i++){
                    if(item.equals(mValues.get(i).getAttribute_name())){
                        values += mValues.get(i).getContent()+" ";
                    }
                }
                // A new map is created for each row. Reusing the previous map would put two
                // entries into one row.
                hashMap = new HashMap<>();
                hashMap.put(item, values);
                mData.add(hashMap);
            }

            mImages = mModel.getImages();

            // The host must be SingleProductActivity, and its presenter must already hold the
            // related-product data; with any other host activity the cast fails.
            List<SameProductInfos> product_infos = ((SingleProductActivity)getActivity()).getPresenter().getSameProductData().getProduct_infos();
            // Keeps only the first four. For example, seven products yield indexes 0 to 3. subList
            // returns a view backed by the presenter's list, not a copy.
            if(product_infos.size()>4){
                mSameProductDatas = product_infos.subList(0,4);
            }else{
                mSameProductDatas = product_infos;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_sp_info,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPropertiesList = (UnScrollListView) view.findViewById(R.id.s_properties);
        mPropertiesList.setAdapter(new PropertyAdapter());

        mImageList = (UnScrollListView) view.findViewById(R.id.s_image_scroll);
        mImageList.setAdapter(new ImageAdapter());

        mBrandImage = (NetworkImageView) view.findViewById(R.id.s_brand_image);
        mBrandName = (TextView) view.findViewById(R.id.s_brand_name);
        mBrandDescription = (TextView) view.findViewById(R.id.s_brand_description);
        // Depends on onCreate having found a model that has a brand.
        mBrandName.setText(mModel.getBrand().getName());
        mBrandDescription.setText(mModel.getBrand().getDescription());

        mMatchRecycler = (RecyclerView) view.findViewById(R.id.matchRecycler);
        // Two columns, matching the half-screen-wide cells that MatchAdapter sizes.
        mMatchRecycler.setLayoutManager(new GridLayoutManager(getActivity(),2));
        mMatchRecycler.setAdapter(new MatchAdapter());
    }

    public class PropertyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sp_property, null);
                holder = new ViewHolder();

                holder.mProperty = (TextView) convertView.findViewById(R.id.s_property_text);
                holder.mValue = (TextView) convertView.findViewById(R.id.s_value_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, String> hashMap = mData.get(position);
            // The loop just picks up the map's only entry. If a map ever held more than one, the
            // last entry visited would be shown.
            Iterator<?> iter = hashMap.entrySet().iterator();
            String key="";
            String value = "";
            while (iter.hasNext()) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                key = entry.getKey();
                value = entry.getValue();
            }

            // The label is trimmed and followed by a colon and a space, so a row reads as "label:
            // values".
            holder.mProperty.setText(key.trim()+": ");
            holder.mValue.setText(value);

            return convertView;
        }

        public class ViewHolder {
            public TextView mProperty;
            public TextView mValue;
        }
    }

    public class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null; callers use positions into mImages directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ProductCompleteImages image = mImages.get(position);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.sp_images,null);

            final ViewHolder vh = new ViewHolder();

            vh.mImage = (ImageView) view.findViewById(R.id.s_image);
            vh.mText = (TextView) view.findViewById(R.id.s_text);

            // Requests the product's large image through the shared Volley loader. The listener
            // can be called first with a cached or null bitmap and again when the network result
            // arrives; a null bitmap is simply skipped.
            BaseApplication.getVolleyImageLoader().get(ImageHelper.getFullImageUrl(image.getLarge()), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if(bitmap==null){
                        return;
                    }

                    // The loaded bitmap goes through decodeSampleBitmapFromBitmap with 1000 by
                    // 1000 as its size arguments before it is shown.
                    final Bitmap bmp = MeasureBitmapUtil.decodeSampleBitmapFromBitmap(bitmap, 1000, 1000);
                    vh.mImage.setImageBitmap(bmp);
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // Text that fails the validity check is cleared rather than shown.
            if(MeasureTextUtil.isValidText(image.getDescription())){
                vh.mText.setText(image.getDescription());
            }else{
                vh.mText.setText(null);
            }


            return view;
        }

        public class ViewHolder{
            private ImageView mImage;
            private TextView mText;
        }
    }

    public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchHolder> {

        @Override
        public MatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sp_same_item,parent,false);
            return new MatchHolder(view);
        }

        @Override
        public void onBindViewHolder(MatchHolder holder, int position) {
            final SameProductInfos model = mSameProductDatas.get(position);
            // Each image is a square whose side is half the screen width minus 16dp in pixels. For
            // example, a 1080px screen where dip2px(16) is 48 gives 540 - 48 = 492px per side.
            holder.mImage.setLayoutParams(new LinearLayout.LayoutParams(MeasureUtil.getScreenWidth()/2 - MeasureUtil.dip2px(16.0F),MeasureUtil.getScreenWidth()/2 - MeasureUtil.dip2px(16.0F)));
            holder.mImage.setImageUrl(ImageHelper.getFullImageUrl(model.getMajor_pic(), 500), BaseApplication.getVolleyImageLoader());
            // If the image cannot be loaded, a fixed load-failure drawable is shown instead.
            holder.mImage.setErrorImageResId(R.drawable.img_list_loadfail);
            holder.mName.setText(model.getName());

            // The price shown is the discount value, prefixed with a currency sign.
            holder.mPrice.setText("￥"+model.getDiscount());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Only the product id is passed, under "productId", to a new
                    // SingleProductActivity.
                    bundle.putInt("productId",model.getId());
                    ChangeActivity.changeActivity(getActivity(),bundle, SingleProductActivity.class);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for both a null list and an empty one.
            return mSameProductDatas!=null &&mSameProductDatas.size()>0?mSameProductDatas.size():0;
        }

        public class MatchHolder extends RecyclerView.ViewHolder {
            NetworkImageView mImage;
            IhaveuTextView mName;
            IhaveuTextView mPrice;

            public MatchHolder(View itemView) {
                super(itemView);
                mImage = (NetworkImageView) itemView.findViewById(R.id.image);
                mName = (IhaveuTextView) itemView.findViewById(R.id.name);
                mPrice = (IhaveuTextView) itemView.findViewById(R.id.price);
            }
        }
    }
}
