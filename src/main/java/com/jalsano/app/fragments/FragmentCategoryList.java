/*
 * Shows the category groups of one section (man, woman, home, treasure or outdoor, chosen by the
 * KEY_TYPE argument) as an expandable list whose data comes from FragmentCategory.getCategoryData.
 * A group with more than one sub-entry expands to show a nested list of CategorySubAdapter rows,
 * while any other group opens ListPageActivity directly. Both paths build a query string that
 * DeepLink.parseDeepLinkStrToBundle turns into the activity's extras. Which group is open is kept
 * in each CategoryWrapper's click flag. Opening one group clears all the others first, so at most
 * one is expanded, and the whole list is rebound after every change.
 */
package com.jalsano.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsano.app.R;
import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.base.DeepLink;
import com.jalsano.app.data.CategoryWrapper;
import com.jalsano.app.mvpmodels.CategoryIndexSummary;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.widget.IhaveuTextView;
import com.thinkcool.circletextimageview.CircleTextImageView;

import java.util.ArrayList;

public class FragmentCategoryList extends BaseFragment {


    /**
     * Section codes stored under KEY_TYPE; both adapters compare mType with these to pick images
     * and query strings.
     */
    public static final int VALUE_MAN = 1;
    public static final int VALUE_WOMAN = 2;
    public static final int VALUE_HOME = 3;
    public static final int VALUE_TREASURE = 4;
    public static final int VALUE_OUTDOOOR = 5;
    public static final String KEY_TYPE = "KEY_TYPE";

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLinearLayoutManager;

    private ArrayList<CategoryWrapper> mCategoryWrapperArrayList = new ArrayList<>();
    private int mType;
    private String mSex;
    private FragmentCategory mFragmentCategory;
    private CategoryAdapetr mCategoryAdapetr;

    /**
     * onCreate reads the section from the arguments set here, so the fragment should be built
     * through this method.
     */
    public static FragmentCategoryList newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        FragmentCategoryList fragment = new FragmentCategoryList();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getInt(KEY_TYPE);
        // Requires FragmentCategory to be registered under the tag "FragmentCategory" before this
        // fragment's onCreate.
        mFragmentCategory = (FragmentCategory) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentCategory");
        mCategoryWrapperArrayList = mFragmentCategory.getCategoryData(mType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mCategoryAdapetr = new CategoryAdapetr();
        mRecyclerView.setAdapter(mCategoryAdapetr);

    }


    /**
     * Only clears the flags; callers must refresh the adapter themselves, as the group click
     * handler does with notifyDataSetChanged.
     */
    public void setAllUnClick() {
        for (CategoryWrapper categoryWrapper : mCategoryWrapperArrayList) {
            categoryWrapper.setIcClick(false);
        }
    }

    public class CategoryAdapetr extends RecyclerView.Adapter<CategoryAdapetr.CategoryHolder> {

        @Override
        public CategoryAdapetr.CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.category_list_group, parent, false);
            return new CategoryHolder(view);
        }

        @Override
        public void onBindViewHolder(final CategoryAdapetr.CategoryHolder holder, final int position) {
            final CategoryWrapper model = mCategoryWrapperArrayList.get(position);
            // Recycled holders may carry an expanded state, so each row starts collapsed with a
            // down arrow and is expanded below only if its flag is set.
            holder.mRecyclerView.setVisibility(View.GONE);
            holder.mArrow.setVisibility(View.VISIBLE);
            holder.mArrow.setImageResource(R.drawable.ic_gray_down);
            // Each bind gives the nested list a fresh layout manager.
            holder.mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // The woman section uses a separate image resource for the same category summary.
            if (mType == VALUE_WOMAN){
                holder.mImageView.setImageResource(model.getCategoryIndexSummary().getImageWomanId());
            }else {
                holder.mImageView.setImageResource(model.getCategoryIndexSummary().getImageId());
            }
            holder.mName.setText(model.getCategoryIndexSummary().getName());
            if (model.isIcClick()) {
                holder.mRecyclerView.setVisibility(View.VISIBLE);
                holder.mArrow.setImageResource(R.drawable.ic_gray_up);
            }

            ArrayList<CategoryIndexSummary> list = model.getCategoryIndexSummaryArrayList();
            // Only groups with at least two sub-entries get a nested adapter and toggle behaviour;
            // a group with one entry, none or a null list hides its arrow and navigates directly
            // instead.
            if (list != null && list.size() > 1) {
                holder.mRecyclerView.setAdapter(new CategorySubAdapter(list));
                holder.mGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on an open group collapses it; a tap on a closed group closes
                        // every other group, opens this one, rebinds all rows and scrolls this
                        // group to the top. The position used is the one captured at bind time.
                        if (model.isIcClick()) {
                            model.setIcClick(false);
                            notifyDataSetChanged();
                        } else {
                            setAllUnClick();
                            model.setIcClick(true);
                            notifyDataSetChanged();
                            mLinearLayoutManager.scrollToPositionWithOffset(position,0);
                        }
                    }
                });
            } else {
                holder.mArrow.setVisibility(View.GONE);
                holder.mGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rows 0 and 1 are fixed entries for each section: row 0 lists everything
                        // in the section and row 1 adds arrivedAt=30 with a "latest" title. Man
                        // and woman filter by target, while the other sections filter by a fixed
                        // category1_id.
                        String deepLinkStr = "";
                        switch (mType) {
                            case VALUE_MAN:
                                if (position==1) {
                                    deepLinkStr = "target=男&title=男士最新&arrivedAt=30";
                                }else if (position==0){
                                    deepLinkStr = "target=男&title=全部男士";
                                }
                                break;
                            case VALUE_WOMAN:
                                if (position==1) {
                                    deepLinkStr = "target=女&title=女士最新&arrivedAt=30";
                                }else if (position==0){
                                    deepLinkStr = "target=女&title=全部女士";
                                }
                                break;
                            case VALUE_HOME:
                                if (position==1) {
                                    deepLinkStr = "category1_id=103&title=家居生活最新&arrivedAt=30";
                                }else if (position==0){
                                    deepLinkStr = "category1_id=103&title=全部家居";
                                }
                                break;
                            case VALUE_TREASURE:
                                if (position==1) {
                                    deepLinkStr = "category1_id=203&title=东方奢侈品最新&arrivedAt=30";
                                }else if (position==0){
                                    deepLinkStr = "category1_id=203&title=全部东方奢侈品";
                                }
                                break;
                            case VALUE_OUTDOOOR:
                                if (position==1) {
                                    deepLinkStr = "category1_id=193&title=户外最新&arrivedAt=30";
                                }else if (position==0){
                                    deepLinkStr = "category1_id=193&title=全部户外";
                                }
                                break;
                        }
                        // Any row after the first two links by the group's own id as category2_id
                        // with its name as title, replacing whatever the switch produced.
                        if (position!=0&&position!=1) {
                            deepLinkStr = "category2_id=" + model.getCategoryIndexSummary().getId() + "&title=" + model.getCategoryIndexSummary().getName();
                        }
                        ChangeActivity.changeActivity(getContext(), DeepLink.parseDeepLinkStrToBundle(deepLinkStr), ListPageActivity.class);
                    }
                });
            }


        }

        @Override
        public int getItemCount() {
            return mCategoryWrapperArrayList.size();
        }

        public class CategoryHolder extends RecyclerView.ViewHolder {

            CircleTextImageView mImageView;
            IhaveuTextView mName;
            ImageView mArrow;
            RecyclerView mRecyclerView;
            RelativeLayout mGroupLayout;

            public CategoryHolder(View itemView) {
                super(itemView);
                mImageView = (CircleTextImageView) itemView.findViewById(R.id.image);
                mName = (IhaveuTextView) itemView.findViewById(R.id.name);
                mArrow = (ImageView) itemView.findViewById(R.id.arrow);
                mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
                mGroupLayout = (RelativeLayout) itemView.findViewById(R.id.groupLayout);
            }
        }
    }

    /**
     * Backs the nested list inside an expanded group and keeps the sub-entry list it was given.
     */
    public class CategorySubAdapter extends RecyclerView.Adapter<CategorySubAdapter.CategorySubHolder> {

        private ArrayList<CategoryIndexSummary> mArrayList;

        public CategorySubAdapter(ArrayList<CategoryIndexSummary> arrayList) {
            this.mArrayList = arrayList;
        }

        @Override
        public CategorySubAdapter.CategorySubHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.category_list_sub_item, null);
            return new CategorySubHolder(view);
        }

        @Override
        public void onBindViewHolder(CategorySubAdapter.CategorySubHolder holder, final int position) {
            final CategoryIndexSummary model = mArrayList.get(position);
            holder.mTextView.setText(mArrayList.get(position).getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String deepLinkStr = "";
                    // The id level depends on the section and the row. In man and woman, row 0 is
                    // a category1 link and later rows are category2, both with target. In
                    // treasure, row 0 is category2 and later rows are category3. Home and outdoor
                    // always use category2. For example, with man, row 2, id 7 and name X the
                    // result is "category2_id=7&title=X&target=男".
                    switch (mType) {
                        case VALUE_MAN:
                            if (position == 0) {
                                deepLinkStr = "category1_id=" + model.getId() + "&title=" + model.getName() +"&target=男";
                            } else {
                                deepLinkStr = "category2_id=" + model.getId() + "&title=" + model.getName() +"&target=男";
                            }
                            break;
                        case VALUE_WOMAN:
                            if (position == 0) {
                                deepLinkStr = "category1_id=" + model.getId() + "&title=" + model.getName() +"&target=女";
                            } else {
                                deepLinkStr = "category2_id=" + model.getId() + "&title=" + model.getName()  +"&target=女";
                            }
                            break;
                        case VALUE_TREASURE:
                            if (position == 0) {
                                deepLinkStr = "category2_id=" + model.getId() + "&title=" + model.getName();
                            } else {
                                deepLinkStr = "category3_id=" + model.getId() + "&title=" + model.getName();
                            }
                            break;
                        default:
                            deepLinkStr = "category2_id=" + model.getId() + "&title=" + model.getName();
                            break;
                    }
                    // The query string is turned into a Bundle that ListPageActivity receives as
                    // its extras.
                    ChangeActivity.changeActivity(getContext(), DeepLink.parseDeepLinkStrToBundle(deepLinkStr), ListPageActivity.class);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mArrayList.size();
        }

        public class CategorySubHolder extends RecyclerView.ViewHolder {

            IhaveuTextView mTextView;

            public CategorySubHolder(View itemView) {
                super(itemView);
                mTextView = (IhaveuTextView) itemView.findViewById(R.id.subName);
            }
        }

    }
}
