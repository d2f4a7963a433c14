/*
 * Shows the brands held by the parent category fragment as one vertical list, sorted so that
 * brands with the same tag sit together and the first row of each tag shows that tag as a header.
 * onCreate fetches and sorts the list and builds a map from each tag to the index of its first
 * row. scrollToTag uses that map to jump the list to a tag. The header rule in the adapter and the
 * map use the same "tag differs from previous row" test, so a jump always lands on a header row.
 * Tapping a brand opens BrandDetailsActivity with its id and name.
 */
package com.jalsano.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsano.app.R;
import com.jalsano.app.activities.BrandDetailsActivity;
import com.jalsano.app.data.BrandSummary;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FragmentCategoryBrand extends BaseFragment {

    private FragmentCategory mFragmentCategory;
    private  ArrayList<BrandSummary> mBrandSummaryArrayList;
    private RecyclerView mListRecycler;
    private LinearLayoutManager mLinearLayoutManager;
    private HashMap<String, Integer> mIntegerHashMap = new HashMap<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires FragmentCategory to already be registered in the activity under the tag
        // "FragmentCategory" before this fragment is created.
        mFragmentCategory = (FragmentCategory) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentCategory");
        mBrandSummaryArrayList = mFragmentCategory.getBrandArrayList();
        // Sorting by BrandSummary's own ordering puts equal tags next to each other, which both
        // the tag map and the header rows depend on.
        Collections.sort(mBrandSummaryArrayList);//排序
        mIntegerHashMap = getIntegerHashMap();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_brand,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListRecycler = (RecyclerView) view.findViewById(R.id.list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mListRecycler.setLayoutManager(mLinearLayoutManager);
        mListRecycler.setAdapter(new BrandIndexAdapter());
    }

    /**
     * Looks up the first row index for the tag, rebuilding the map if it is still empty, and puts
     * that row at the top with no offset; mLinearLayoutManager only exists after onViewCreated, so
     * this must not be called before the view is created.
     */
    public void scrollToTag(String tag){
        int position;
        if (mIntegerHashMap.size()<1){
            position = getIntegerHashMap().get(tag);
        }else {
            position = mIntegerHashMap.get(tag);
        }
        mLinearLayoutManager.scrollToPositionWithOffset(position,0);
    }



    //记录每个首字母第一次出现的位置
    private HashMap<String,Integer> getIntegerHashMap(){
        for (int i=0;i<mBrandSummaryArrayList.size();i++){
            String tag = mBrandSummaryArrayList.get(i).getTag();
            if (i==0){
                mIntegerHashMap.put(tag,0);
            }else {
                String pastTage = mBrandSummaryArrayList.get(i-1).getTag();
                if (!tag.equals(pastTage)){
                    mIntegerHashMap.put(tag,i);
                }
            }
        }
        return mIntegerHashMap;
    }

    public class BrandIndexAdapter extends RecyclerView.Adapter<BrandIndexAdapter.BrandIndexHolder>{

        @Override
        public BrandIndexHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_category_brand_item,parent,false);
            return new BrandIndexHolder(view);
        }

        @Override
        public void onBindViewHolder(BrandIndexHolder holder, int position) {
            final BrandSummary model = mBrandSummaryArrayList.get(position);
            // Views are recycled, so both visibilities are reset before this row's values are
            // applied.
            holder.mInitialText.setVisibility(View.GONE);
            holder.mBrandText.setVisibility(View.VISIBLE);
            String tag = model.getTag();
            // Shows "name/chinese" when the Chinese name passes MeasureTextUtil's check, otherwise
            // the name alone.
            if (MeasureTextUtil.isValidText(model.getChinese())) {
                holder.mBrandText.setText(model.getName() + "/" + model.getChinese());
            }else {
                holder.mBrandText.setText(model.getName());
            }

            holder.mBrandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = model.getId();
                    String brand_name = model.getName();

                    Bundle bundle = new Bundle();
                    // The numeric id is passed as a string extra.
                    bundle.putString("brand_id",""+id);
                    bundle.putString("brand_name",brand_name);
                    ChangeActivity.changeActivity(getActivity(),bundle,BrandDetailsActivity.class);
                }
            });

            // The header shows on row 0 and on any row whose tag differs from the row above, e.g.
            // rows tagged A, A, B show headers on rows 0 and 2.
            if (position==0){
                holder.mInitialText.setText(tag);
                holder.mInitialText.setVisibility(View.VISIBLE);
            }else {
                BrandSummary pastModel = mBrandSummaryArrayList.get(position-1);
                String pastTag = pastModel.getTag();
                if (tag.equals(pastTag)){
                    holder.mInitialText.setVisibility(View.GONE);
                }else {
                    holder.mInitialText.setText(tag);
                    holder.mInitialText.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mBrandSummaryArrayList.size();
        }

        public class BrandIndexHolder extends RecyclerView.ViewHolder
        {
            IhaveuTextView mInitialText;
            IhaveuTextView mBrandText;
            public BrandIndexHolder(View itemView) {
                super(itemView);
                mInitialText = (IhaveuTextView) itemView.findViewById(R.id.initialText);
                mBrandText = (IhaveuTextView) itemView.findViewById(R.id.brandText);
            }
        }
    }
}
