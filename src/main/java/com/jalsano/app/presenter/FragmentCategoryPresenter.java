/*
 * Loads three data sets for the category screen: hot brands, the full brand list and category
 * summaries. Each load first gets a list of ids, joins them into one comma-separated string, then
 * asks for the summaries of those ids and delivers them to one of three responses attached to a
 * shared request manager. The responses only store their lists in fields; the manager's ready
 * callback merges the two brand lists and pushes the index to the fragment. Category lists are
 * built on demand from the stored summaries by getDefaultArrayList, getSubArrayList and
 * getCategoryWrapperList.
 */
package com.jalsano.app.presenter;

import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.data.BrandSummary;
import com.jalsano.app.data.CategoryWrapper;
import com.jalsano.app.datarequest.BrandRequest;
import com.jalsano.app.fragments.FragmentCategory;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.CategoryModel;
import com.jalsano.app.models.HomeModel;
import com.jalsano.app.mvpmodels.CategoryIndex;
import com.jalsano.app.mvpmodels.CategoryIndexSummary;
import com.jalsano.app.mvpmodels.Home;
import com.jalsano.app.mvpmodels.HomeHotbrand;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.MeasureToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCategoryPresenter {

    /**
     * Shared by the three responses attached in init; its ready callback is the single place where
     * stored brand data reaches the fragment.
     */
    private MultiRequestManager mMultiRequestManager;
    private MultiRequestCommon mCategoryResponse;
    private MultiRequestCommon mBrandResponse;
    private MultiRequestCommon mHotBrandResponse;
    private CategoryModel mCategoryModelRequest = new CategoryModel();
    /**
     * Starts empty, so the list builders below return only their header entries until the category
     * summaries have arrived.
     */
    private ArrayList<CategoryIndexSummary> mCategoryIndexSummaryArrayList = new ArrayList<>();
    /**
     * Replaced by a new list on each getDefaultArrayList call; callers get that list itself, not a
     * copy.
     */
    private ArrayList<CategoryIndexSummary> mDefaultArrayList;
    private ArrayList<CategoryIndexSummary> mSubArrayList;
    private ArrayList<BrandSummary> mBrandSummaryArrayList = new ArrayList<>();
    private ArrayList<BrandSummary> mHotBrandSummaryArrayList = new ArrayList<>();
    /**
     * Id string for the category summary request, built by appending each id and a comma, e.g. ids
     * 41 and 45 give "41,45,".
     */
    private String mCategoryIds = "";
    private BrandRequest mBrandRequest = new BrandRequest();
    /**
     * Hot brands followed by all brands, filled in the ready callback and returned by
     * getBrandArrayList; getInitialArray reads its tags.
     */
    private ArrayList<BrandSummary> mBrandArrayList = new ArrayList<>();
    private String mBrandIds = "";
    private HomeModel mHomeModelRequest = new HomeModel();
    private String mHotBrandIds = "";
    private FragmentCategory mFragmentCategory;

    public FragmentCategoryPresenter(FragmentCategory fragmentCategory) {
        mFragmentCategory = fragmentCategory;
        init();
    }

    private void init() {
        mMultiRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int id, MultiRequest.RequestState state) {
                // Runs once the attached responses are ready. An unsuccessful request leaves its
                // list field at its last value, empty at first, and the steps below still run.
                mFragmentCategory.setViewPager();
                mFragmentCategory.hideRequestLoading();
                if (state == MultiRequest.RequestState.ERROR) {
                    MeasureToast.showToast("网络错误，请稍候再试");
                }
                // Hot brands go in before the full brand list, so the hot-tagged entries come
                // first and the index built from tags starts with the hot label.
                mBrandArrayList.addAll(mHotBrandSummaryArrayList);
                mBrandArrayList.addAll(mBrandSummaryArrayList);
                // getInitialArray returns an ArrayList behind its List type, so the raw cast
                // holds.
                mFragmentCategory.setInitialView((ArrayList) getInitialArray());
            }
        });
        // Keeps the whole summary list as received; every category builder below reads from this
        // field.
        mCategoryResponse = new MultiRequestCommon(new IModelResponse<CategoryIndexSummary>() {
            @Override
            public void onSuccess(CategoryIndexSummary model, ArrayList<CategoryIndexSummary> list) {
                mCategoryIndexSummaryArrayList = list;
            }

            @Override
            public void onError(String msg) {

            }
        });
        mBrandResponse = new MultiRequestCommon(new IModelResponse<BrandSummary>() {
            @Override
            public void onSuccess(BrandSummary model, ArrayList<BrandSummary> list) {
                // Each brand is tagged with its initial, so the index groups brands by initial;
                // e.g. a brand with initial "B" lands under "B".
                for (BrandSummary item : list) {
                    item.setTag(item.getInitial());
                }
                mBrandSummaryArrayList = list;
            }

            @Override
            public void onError(String msg) {

            }
        });
        mHotBrandResponse = new MultiRequestCommon(new IModelResponse<BrandSummary>() {
            @Override
            public void onSuccess(BrandSummary model, ArrayList<BrandSummary> list) {
                for (BrandSummary brandSummary : list) {
                    // Hot brands get the same label that getInitialArray always puts first, so
                    // they sort under the first index entry.
                    brandSummary.setTag("热门");
                }
                mHotBrandSummaryArrayList = list;
            }

            @Override
            public void onError(String msg) {

            }
        });
        // All three responses are attached in the constructor, before any load method can run, so
        // every load reports to the same manager.
        mMultiRequestManager.attach(mHotBrandResponse);
        mMultiRequestManager.attach(mBrandResponse);
        mMultiRequestManager.attach(mCategoryResponse);
    }

    /**
     * Fetches the home data only to read its hot brand ids; e.g. hot brands 5 and 9 give "5,9,"
     * for the brand summary request. A home error is passed on to the hot response.
     */
    public void getHotBrandData() {
        mHomeModelRequest.loadHomeData(new IModelResponse<Home>() {
            @Override
            public void onSuccess(Home model, ArrayList<Home> list) {
                // When there are no hot brands, no summary request is sent and the hot response
                // completes at once with an empty list.
                if (model.getHotbrand().size() > 0) {
                    for (HomeHotbrand homeHotbrand : model.getHotbrand()) {
                        // The id string is appended to, not reset, so it carries what earlier
                        // calls added.
                        mHotBrandIds += homeHotbrand.getId() + ",";
                    }
                    mBrandRequest.loadBrandSummaryData(mHotBrandIds, mHotBrandResponse);
                } else {
                    mHotBrandResponse.onSuccess(null, new ArrayList<BrandSummary>());
                }

            }

            @Override
            public void onError(String msg) {
                mHotBrandResponse.onError(msg);
            }
        });
    }

    /**
     * Gets the simple brand list for its ids, then asks for the summaries of those ids through the
     * brand response.
     */
    public void getBrandSummaryData() {
        mBrandRequest.loadBrandSimpleData(new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                for (int i = 0; i < responseArray.length(); i++) {
                    try {
                        // A row whose id can't be read is logged and skipped while the rest still
                        // count; rows with ids 2, bad, 4 give "2,4,". An empty array sends the
                        // request with an empty id string.
                        mBrandIds += responseArray.getJSONObject(i).getInt("id") + ",";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mBrandRequest.loadBrandSummaryData(mBrandIds, mBrandResponse);
            }

            @Override
            public void onError(VolleyError error) {
                // A Volley error is turned into a plain message on the brand response.
                mBrandResponse.onError("网络错误");
            }
        });
    }

    public ArrayList<BrandSummary> getBrandArrayList() {
        return mBrandArrayList;
    }

    /*
        索引列表：热门在前，其后为各品牌标签（去重）
     */
    public List<String> getInitialArray() {
        List<String> intaialList = new ArrayList<>();
        // LinkedHashSet keeps first-seen order and drops repeats; e.g. tags hot, hot, A, C, A give
        // hot, A, C, and with no brands the list is just the hot label.
        Set<String> set = new LinkedHashSet<>();
        set.add("热门");
        for (BrandSummary item : mBrandArrayList) {
            set.add(item.getTag());
        }
        intaialList.addAll(set);
        return intaialList;
    }

    public void getCategorySummaryData() {
        // Same two-step pattern as the brand loads: the simple index supplies the ids, then the
        // summary request for those ids goes to the category response.
        mCategoryModelRequest.loadCategoryIndexDataSimple(new IModelResponse<CategoryIndex>() {
            @Override
            public void onSuccess(CategoryIndex model, ArrayList<CategoryIndex> list) {
                for (CategoryIndex item : list) {
                    mCategoryIds += item.getId() + ",";
                }
                Map<String, String> params = new HashMap<>();
                // The summary request takes its ids as the "ids" parameter.
                params.put("ids", mCategoryIds);
                mCategoryModelRequest.loadCategoryIndexDataSummary(params, mCategoryResponse);
            }

            @Override
            public void onError(String msg) {
                mCategoryResponse.onError(msg);
            }
        });
    }

    /*
        分类默认列表，ID为categoryType
     */
    public ArrayList<CategoryIndexSummary> getDefaultArrayList(int categoryType) {
        // Starts with two header entries of id -1. For types 1 and 2, children of parent 1 are
        // kept by the male or female flag "1", with the ids 203, 193 and 103 left out. Types 3, 4
        // and 5 take the children of 103, 203 and 193. Any other type gives an empty list.
        mDefaultArrayList = new ArrayList<>();

        if (categoryType == 1) {
            mDefaultArrayList.add(addItemCategory("全部男士", R.drawable.ic_man_all));
            mDefaultArrayList.add(addItemCategory("男士最新", R.drawable.ic_man_new));
            // The loop hands out the stored summary objects themselves, so later changes to them
            // show up in every list that holds them.
            for (CategoryIndexSummary item : mCategoryIndexSummaryArrayList) {
                if (item.getParent_id() == 1 //男士品类父ID为1
                        && item.getId() != 203//剔除东方奢侈品
                        && item.getId() != 193//剔除户外
                        && item.getId() != 103//剔除家居
                        && item.getMale().equals("1")) {
                    // The image is set on the stored object, so it stays in later calls; an id
                    // with no branch here keeps whatever image it already had.
                    if (item.getId() == 63) {
                        item.setImageId(R.drawable.ic_man_xiangbao);
                    } else if (item.getId() == 110) {
                        item.setImageId(R.drawable.ic_man_waitao);
                    } else if (item.getId() == 41) {
                        item.setImageId(R.drawable.ic_man_shangyi);
                    } else if (item.getId() == 108) {
                        item.setImageId(R.drawable.ic_man_kuzhuang);
                    } else if (item.getId() == 47) {
                        item.setImageId(R.drawable.ic_man_peishi);
                    } else if (item.getId() == 45) {
                        item.setImageId(R.drawable.ic_man_xiexue);
                    } else if (item.getId() == 50) {
                        item.setImageId(R.drawable.ic_man_meirong);
                    } else if (item.getId() == 155) {
                        item.setImageId(R.drawable.ic_man_shoubiao);
                    } else if (item.getId() == 98) {
                        item.setImageId(R.drawable.ic_man_shoushi);
                    } else if (item.getId() == 97) {
                        item.setImageId(R.drawable.ic_man_zhubao);
                    } else if (item.getId() == 111) {
                        item.setImageId(R.drawable.ic_man_neiyi);
                    }
                    mDefaultArrayList.add(item);
                }
            }
        } else if (categoryType == 2) {//女士
            // The women's entries use a separate image field, so a category in both the men's and
            // women's lists keeps one image per list.
            mDefaultArrayList.add(addItemWomanCategory("全部女士", R.drawable.ic_woman_all, -1));
            mDefaultArrayList.add(addItemWomanCategory("女士最新", R.drawable.ic_woman_new, -1));
            for (CategoryIndexSummary item : mCategoryIndexSummaryArrayList) {
                if (item.getParent_id() == 1 //女士品类父ID为1
                        && item.getId() != 203//剔除东方奢侈品
                        && item.getId() != 193//剔除户外
                        && item.getId() != 103//剔除家居
                        && item.getFemale().equals("1")) {
                    if (item.getId() == 63) {
                        item.setImageWomanId(R.drawable.ic_woman_xiangbao);
                    } else if (item.getId() == 110) {
                        item.setImageWomanId(R.drawable.ic_woman_waitao);
                    } else if (item.getId() == 41) {
                        item.setImageWomanId(R.drawable.ic_woman_shangyi);
                    } else if (item.getId() == 114) {
                        item.setImageWomanId(R.drawable.ic_woman_qunzhuang);
                    } else if (item.getId() == 108) {
                        item.setImageWomanId(R.drawable.ic_woman_kuzhuang);
                    } else if (item.getId() == 47) {
                        item.setImageWomanId(R.drawable.ic_woman_peishi);
                    } else if (item.getId() == 45) {
                        item.setImageWomanId(R.drawable.ic_woman_xiexue);
                    } else if (item.getId() == 50) {
                        item.setImageWomanId(R.drawable.ic_woman_meirong);
                    } else if (item.getId() == 155) {
                        item.setImageWomanId(R.drawable.ic_woman_shoubiao);
                    } else if (item.getId() == 98) {
                        item.setImageWomanId(R.drawable.ic_woman_shoushi);
                    } else if (item.getId() == 97) {
                        item.setImageWomanId(R.drawable.ic_woman_zhubao);
                    } else if (item.getId() == 111) {
                        item.setImageWomanId(R.drawable.ic_woman_neiyi);
                    }
                    mDefaultArrayList.add(item);
                }
            }
        } else if (categoryType == 3) {//家居
            mDefaultArrayList.add(addItemCategory("全部家居", R.drawable.ic_home_all));
            mDefaultArrayList.add(addItemCategory("家居最新", R.drawable.ic_home_new));
            for (CategoryIndexSummary item : mCategoryIndexSummaryArrayList) {
                // No gender flag is checked here; every child of parent 103 is shown.
                if (item.getParent_id() == 103) {
                    if (item.getId() == 104) {
                        item.setImageId(R.drawable.ic_home_chuju);
                    } else if (item.getId() == 185) {
                        item.setImageId(R.drawable.ic_home_canju);
                    } else if (item.getId() == 138) {
                        item.setImageId(R.drawable.ic_home_jiuju);
                    } else if (item.getId() == 159) {
                        item.setImageId(R.drawable.ic_home_shuiju);
                    } else if (item.getId() == 143) {
                        item.setImageId(R.drawable.ic_home_jiashi);
                    } else if (item.getId() == 186) {
                        item.setImageId(R.drawable.ic_home_jiafang);
                    } else if (item.getId() == 142) {
                        item.setImageId(R.drawable.ic_home_weiyu);
                    } else if (item.getId() == 150) {
                        item.setImageId(R.drawable.ic_home_dengju);
                    } else if (item.getId() == 188) {
                        item.setImageId(R.drawable.ic_home_shouna);
                    } else if (item.getId() == 139) {
                        item.setImageId(R.drawable.ic_home_dianzi);
                    } else if (item.getId() == 343) {
                        item.setImageId(R.drawable.ic_home_ertong);
                    } else if (item.getId() == 230) {
                        item.setImageId(R.drawable.ic_home_riyongpin);
                    }
                    mDefaultArrayList.add(item);
                }
            }
        } else if (categoryType == 4) {//东方奢侈品
            mDefaultArrayList.add(addItemCategory("全部东方奢侈品", R.drawable.ic_tre_all));
            mDefaultArrayList.add(addItemCategory("东方奢侈品最新", R.drawable.ic_tre_new));
            for (CategoryIndexSummary item : mCategoryIndexSummaryArrayList) {
                // As with the other branches, the child set is fixed by parent id alone, and only
                // the listed ids get an image.
                if (item.getParent_id() == 203) {
                    if (item.getId() == 182) {
                        item.setImageId(R.drawable.ic_tre_hetianyu);
                    } else if (item.getId() == 207) {
                        item.setImageId(R.drawable.ic_tre_feicui);
                    } else if (item.getId() == 205) {
                        item.setImageId(R.drawable.ic_tre_wenwanpeishi);
                    } else if (item.getId() == 208) {
                        item.setImageId(R.drawable.ic_tre_chaxiang);
                    } else if (item.getId() == 228) {
                        item.setImageId(R.drawable.ic_tre_guoyitang);
                    } else if (item.getId() == 206) {
                        item.setImageId(R.drawable.ic_tre_mingjiashoucang);
                    } else if (item.getId() == 204) {
                        item.setImageId(R.drawable.ic_tre_zongjiaoyishu);
                    } else if (item.getId() == 101) {
                        item.setImageId(R.drawable.ic_tre_jiankangshenghuo);
                    }
                    mDefaultArrayList.add(item);
                }
            }

        } else if (categoryType == 5) { //户外
            mDefaultArrayList.add(addItemCategory("全部户外", R.drawable.ic_out_all));
            mDefaultArrayList.add(addItemCategory("户外最新", R.drawable.ic_out_new));
            for (CategoryIndexSummary item : mCategoryIndexSummaryArrayList) {
                if (item.getParent_id() == 193) {
                    if (item.getId() == 238) {
                        item.setImageId(R.drawable.ic_out_yongzhuang);
                    } else if (item.getId() == 231) {
                        item.setImageId(R.drawable.ic_out_xiexue);
                    } else if (item.getId() == 196) {
                        item.setImageId(R.drawable.ic_out_qicai);
                    } else if (item.getId() == 209) {
                        item.setImageId(R.drawable.ic_out_waitao);
                    } else if (item.getId() == 212) {
                        item.setImageId(R.drawable.ic_out_kuzhuang);
                    } else if (item.getId() == 214) {
                        item.setImageId(R.drawable.ic_out_shangyi);
                    } else if (item.getId() == 198) {
                        item.setImageId(R.drawable.ic_out_neiyi);
                    } else if (item.getId() == 200) {
                        item.setImageId(R.drawable.ic_out_wazi);
                    }
                    mDefaultArrayList.add(item);
                }
            }
        }
        return mDefaultArrayList;
    }

    /*
        分类二级列表
     */
    public ArrayList<CategoryIndexSummary> getSubArrayList(int id, String name) {
        mSubArrayList = new ArrayList<>();
        // The first entry is the "all" item for the parent, with image -1 and the parent's own id.
        mSubArrayList.add(addItemCategory("所有" + name, -1, id));
        for (CategoryIndexSummary item : mCategoryIndexSummaryArrayList) {
            if (id == item.getParent_id()) {
                mSubArrayList.add(item);
            }
        }
        // Only the "all" entry means no children, so null is returned; e.g. a parent with children
        // 120 and 121 gives 3 entries, a parent with none gives null.
        return mSubArrayList.size() <= 1 ? null : mSubArrayList;
    }

    /**
     * Wraps each default entry with its sub list. The two header entries have id -1, so their sub
     * list is null unless some summary has parent id -1.
     */
    public ArrayList<CategoryWrapper> getCategoryWrapperList(int categoryType) {
        ArrayList<CategoryWrapper> categoryWrapperArrayList = new ArrayList<>();
        // This call rebuilds mDefaultArrayList, and each getSubArrayList call below replaces
        // mSubArrayList.
        ArrayList<CategoryIndexSummary> list = getDefaultArrayList(categoryType);
        for (CategoryIndexSummary categoryIndexSummaryItem : list) {
            CategoryWrapper categoryWrapper = new CategoryWrapper();
            categoryWrapper.setCategoryIndexSummary(categoryIndexSummaryItem);
            categoryWrapper.setCategoryIndexSummaryArrayList(getSubArrayList(categoryIndexSummaryItem.getId(),categoryIndexSummaryItem.getName()));
            categoryWrapperArrayList.add(categoryWrapper);
        }
        return categoryWrapperArrayList;
    }

    private CategoryIndexSummary addItemCategory(String name, int imageId) {
        return addItemCategory(name, imageId, -1);
    }

    /**
     * The two-argument form passes -1 as the id, the same id the header entries use.
     */
    private CategoryIndexSummary addItemCategory(String name, int imageId, int id) {
        CategoryIndexSummary item = new CategoryIndexSummary();
        item.setName(name);
        item.setImageId(imageId);
        item.setId(id);
        return item;
    }

    /**
     * Same as addItemCategory but sets the women's image field, so the women's list can read it.
     */
    private CategoryIndexSummary addItemWomanCategory(String name, int imageId, int id) {
        CategoryIndexSummary item = new CategoryIndexSummary();
        item.setName(name);
        item.setImageWomanId(imageId);
        item.setId(id);
        return item;
    }

}
