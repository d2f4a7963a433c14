/*
 * Shows a product's size information: a size table drawn as a grid, a tip text, an optional spec
 * image, and an empty-state text when neither the table nor the image is present. onCreateView
 * takes the product from the host activity's presenter. It flattens a header key and the product's
 * measure table into one list of cells and records the number of header columns. onViewCreated
 * gives a GridLayoutManager that column count, so the flat list wraps into table rows. The spec
 * image is loaded through the shared Volley loader and drawn on a white background.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalsano.app.R;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.data.ProductSizeTable;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.mvpmodels.ProductComplete;
import com.jalsano.app.utils.MeasureBitmapUtil;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class SingleProductParams extends BaseFragment {
    private IhaveuTextView mSizeExplain;
    private IhaveuTextView mTryTip;
    private ImageView mImage;
    private IhaveuTextView mImageLabel;
    private LinearLayout mContainer;
    private RecyclerView mTableRecyle;
    /**
     * A flat list of table cells: the headers come first, then the body cells in row order.
     */
    private ArrayList<ProductSizeTable> mData;
    private LayoutInflater mInflater;
    private String mKey;
    /**
     * Stays 0 when no valid measure table exists; onViewCreated uses that to hide the table.
     */
    private int mColumnCount;
    private ProductComplete mModel;

    private IhaveuTextView mEmptyText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built here rather than in onCreate, so mData is rebuilt each time the view is recreated.
        // The host must be SingleProductActivity.
        mModel = ((SingleProductActivity)getActivity()).getPresenter().getProductComplete();
        mData = new ArrayList<>();

        // The header key starts with two fixed column names, each followed by a comma. When the
        // category's measure properties are valid, they are appended as further headers.
        mKey = "原码,通用,";

        String measure_table = mModel.getMeasure_table();
        String measure_properties = mModel.getCategory2().getMeasure_properties();

        if(MeasureTextUtil.isValidText(measure_table) && MeasureTextUtil.isValidText(measure_properties)){
            mKey +=measure_properties+",";
            setTableData(mKey, measure_table);
        }else if(MeasureTextUtil.isValidText(measure_table)){
            setTableData(mKey, measure_table);
        }

        return inflater.inflate(R.layout.fragment_sp_params, null);
    }

    private void setTableData(String key, String measure_table) {
        // Java's split drops trailing empty pieces, so the final comma adds no column. For
        // example, a key of two fixed names plus "Chest,Length," gives 4 columns.
        mColumnCount = key.split(",").length;

        // Rows are separated by CRLF and cells by commas. The -1 limit keeps empty cells, so a
        // blank cell still takes up a grid slot.
        String[] tableSize = measure_table.split("\r\n");
        for(String s:tableSize){
            String[] tableSizeSub = s.split(",", -1);

            for(String itemSub:tableSizeSub){
                // Appends every cell to the header string, forming one comma-separated sequence in
                // header-then-row order.
                key+=itemSub+",";
            }
        }

        // Removes the last separator. Otherwise the -1 split below would add an empty trailing
        // cell. For example, key "A,B," with table "S,80\r\nM,84" becomes "A,B,S,80,M,84", which
        // is six cells, two of them headers.
        if(key.endsWith(",")){
            key = key.substring(0,key.length()-1);
        }


        // The -1 limit again keeps empty cells that fall inside the sequence.
        String[] tempText = key.split(",", -1);

        for(int i=0;i<tempText.length;i++){
            ProductSizeTable model = new ProductSizeTable();

            // The first mColumnCount cells are headers and the rest are body cells. The grid only
            // lines up if each table row has exactly mColumnCount cells.
            if(i<mColumnCount){
                model.setIsTitle(true);
                model.setText(tempText[i]);
            }else{
                model.setIsTitle(false);
                model.setText(tempText[i]);
            }

            mData.add(model);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTableRecyle = (RecyclerView) view.findViewById(R.id.s_size_table);
        mSizeExplain = (IhaveuTextView) view.findViewById(R.id.s_size_explain);

        mEmptyText = (IhaveuTextView) view.findViewById(R.id.emptyText);

        mTableRecyle.setVisibility(View.VISIBLE);
        mSizeExplain.setVisibility(View.VISIBLE);

        // A count of zero means setTableData never ran, so the table and its explanation are
        // hidden.
        if(mColumnCount>=1){
            mTableRecyle.setLayoutManager(new GridLayoutManager(getActivity(),mColumnCount));
            mTableRecyle.setAdapter(new TableAdapter());
        }else{
            mTableRecyle.setVisibility(View.GONE);
            mSizeExplain.setVisibility(View.GONE);
        }

        mTryTip = (IhaveuTextView) view.findViewById(R.id.s_try_tip);
        mTryTip.setText("小贴士: "+mModel.getMeasure_description());

        mImage = (ImageView) view.findViewById(R.id.s_image);
        mImageLabel = (IhaveuTextView) view.findViewById(R.id.s_image_label);

        if(MeasureTextUtil.isValidText(mModel.getSpec_pic())){
            mImage.setVisibility(View.VISIBLE);
            mImageLabel.setVisibility(View.VISIBLE);
            BaseApplication.getVolleyImageLoader().get(ImageHelper.getFullImageUrl(mModel.getSpec_pic()), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if(response.getBitmap()!=null){
                        int w=response.getBitmap().getWidth();
                        int h=response.getBitmap().getHeight();
                        // A new ARGB_8888 bitmap with the source's width and height is built from
                        // what fanse returns.
                        Bitmap newBitmap= Bitmap.createBitmap(MeasureBitmapUtil.fanse(response.getBitmap()),w,h, Bitmap.Config.ARGB_8888);
                        mImage.setBackgroundResource(R.color.white);
                        mImage.setImageBitmap(newBitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }else{
            mImage.setVisibility(View.GONE);
            mImageLabel.setVisibility(View.GONE);
        }

        mContainer = (LinearLayout) view.findViewById(R.id.s_container);

        // This must run after both blocks above, because it reads the visibility they set. The
        // empty text is shown only when both the table and the spec image are hidden.
        if(mSizeExplain.getVisibility()==View.GONE&&mImageLabel.getVisibility()==View.GONE){
            mEmptyText.setVisibility(View.VISIBLE);
        }
    }

    public class TableAdapter extends RecyclerView.Adapter<TableAdapter.TableHolder> {
        @Override
        public TableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.fragment_sp_params_table_item,parent,false);
            return new TableHolder(view);
        }

        @Override
        public void onBindViewHolder(TableHolder holder, int position) {
            ProductSizeTable model = mData.get(position);
            // The background is reset to white first because holders are recycled. Otherwise a
            // holder last bound to a header cell would keep its gray background.
            holder.mText.setBackgroundResource(R.color.white);
            if(model.isTitle()){
                holder.mText.setBackgroundResource(R.color.bgGray);
            }

            holder.mText.setText(model.getText());
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public class TableHolder extends RecyclerView.ViewHolder {
            public IhaveuTextView mText;

            public TableHolder(View itemView) {
                super(itemView);
                mText = (IhaveuTextView) itemView.findViewById(R.id.text);
            }
        }
    }
}
