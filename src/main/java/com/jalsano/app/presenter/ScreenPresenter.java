/*
 * Drives a product filter screen. It fetches a search result whose facet block arrives as a JSON
 * string, parses it with Gson, turns the facet groups into an ordered list of filter tabs, and for
 * a chosen tab builds ScreenData rows that it hands to the IScreen view. getScreenData first fills
 * the facet fields through setProductsFacet, then setTagScreen rebuilds screenTabList, and only
 * after both may setIScreen run, since it indexes screenTabList and reads the facet fields.
 * setIScreen dispatches on the tab's value to one builder per facet kind. Brand and category rows
 * need a second remote call to turn ids into names, so those lists reach the view asynchronously.
 */
package com.jalsano.app.presenter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.interfaces.IScreen;
import com.jalsano.app.models.BrandModel;
import com.jalsano.app.models.CategoryModel;
import com.jalsano.app.models.ScreenModel;
import com.jalsano.app.mvpmodels.BrandPageComplete;
import com.jalsano.app.mvpmodels.CategoryIndexSummary;
import com.jalsano.app.mvpmodels.ProductsFacet;
import com.jalsano.app.mvpmodels.ProductsScreen;
import com.jalsano.app.mvpmodels.ScreenData;
import com.jalsano.app.mvpmodels.ScreenTabData;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureTextUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the last parsed response between calls, so a later setIScreen works on the facets and tabs
 * of the most recent successful getScreenData.
 */
public class ScreenPresenter {

    private static final String TAG = "ScreenPresenter";
    /**
     * Loaders for the search result, for brand names by id and for category names by id; they are
     * created once in the constructor and reused for every request.
     */
    private ScreenModel screenModel;
    private BrandModel brandModel;
    private CategoryModel categoryModel;

    private Context mContext;
    /**
     * Every result goes to this view, and callbacks read the field when they run, so rebinding it
     * with setIScreen(IScreen, Context) before a response arrives sends that response to the new
     * view.
     */
    private IScreen mIScreen;

    /**
     * productsFacet is parsed from the JSON string that productsScreen carries, not from the
     * response object directly.
     */
    private ProductsScreen productsScreen;
    private ProductsFacet productsFacet;

    /**
     * Brand initials for the index beside the brand list; each setBrand call starts it afresh and
     * fills it in the order of the sorted brands.
     */
    private ArrayList<String> initials;

    /**
     * Facet groups copied by setProductsFacet. A group absent from the response stays null, which
     * setTagScreen reads as "no tab from the facets". setMeasure and setOptions sort the measure,
     * color and values option lists in place, so that order persists until the next response.
     */
    private ArrayList<ProductsFacet.Brand_id> brand_id;
    private ArrayList<ProductsFacet.Location_id> location_id;
    private ArrayList<ProductsFacet.Category> category1_id;
    private ArrayList<ProductsFacet.Category> category2_id;
    private ArrayList<ProductsFacet.Category> category3_id;
    private ArrayList<ProductsFacet.Options> target;
    private ArrayList<ProductsFacet.Options> color;
    private ArrayList<ProductsFacet.Options> measure;
    private ArrayList<ProductsFacet.Values> values;
    private ArrayList<ProductsFacet.Price> price;

    /**
     * Rows for the tab being filled; setCategory compares this reference with the list it created
     * to drop a late name lookup.
     */
    private ArrayList<ScreenData> screenDataList;

    /**
     * Tabs in the order built by setTagScreen; every tabIndex in this class is an index into this
     * list.
     */
    private ArrayList<ScreenTabData> screenTabList;

    /**
     * Example: with only brand and price tabs among the fixed kinds, it ends at 2, which is where
     * the first values tab sits.
     */
    private int valuesIndex; //排序的关系 values开始的index

    /**
     * Binds the view and context and creates the three loaders; nothing is fetched until
     * getScreenData is called.
     */
    public ScreenPresenter(IScreen mIScreen,Context mContext ) {
        this.mIScreen =mIScreen;
        this.mContext =mContext;

        screenModel =new ScreenModel();
        brandModel = new BrandModel();
        categoryModel = new CategoryModel();
    }

    /**
     * Rebinds only the view and context; parsed facets, tabs and rows are kept, so the new view
     * can be refilled with setIScreen without fetching again.
     */
    public void setIScreen(IScreen mIScreen ,Context mContext ) {
        this.mIScreen =mIScreen;
        this.mContext =mContext;
    }

    //一般点击会加载到这里的 没有选择筛选的数据  用setBrand   setCategory    setOptions
    public void getScreenData(String url){
        screenModel.fetchModelFromRemote(url, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                // A response with an "error" key is shown as empty and leaves the previous facets
                // and tabs untouched.
                if (response.has("error")) {
                    mIScreen.showEmpty();
                } else {
                    // Any exception while parsing or building ends in showEmpty, including get(0)
                    // failing when no tab could be built.
                    try {
                        Gson gson = new Gson();
                        productsScreen = gson.fromJson(response.toString(),ProductsScreen.class);
                        productsFacet = gson.fromJson(productsScreen.getProductsfacet(),ProductsFacet.class);

                        setProductsFacet();

                        setTagScreen(null);

                        // Opens the first tab with no preselection; setIScreen returns true
                        // whenever it returns, so the view then gets that tab and the full tab
                        // list.
                        if (setIScreen(0,null)){
                            mIScreen.setTab(screenTabList.get(0));
                            mIScreen.setTabList(screenTabList);
                        }
                    }catch (Exception e){
                        mIScreen.showEmpty();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network failures are only logged; the view gets no callback.
                Log.d(TAG,error.toString());
            }
        });
    }

     //选择会加载到这里的  有选择筛选的数据
    public void getScreenData(String url, final ArrayList<ScreenTabData> selectionTabData, final ArrayList<String> selectionNameList,final int tabIndex){

        try {
            // The URL is decoded once before the request; the catch keeps the undecoded URL if
            // decoding fails.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Tabs stay disabled while the request is in flight and are enabled again when it ends.
        mIScreen.tabListEnabled(false);

        Log.d("getScreenData", url);

        screenModel.fetchModelFromRemote(url, new UtilVolley.JsonResponse() {

            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                Gson gson = new Gson();
                productsScreen = gson.fromJson(response.toString(),ProductsScreen.class);
                productsFacet = gson.fromJson(productsScreen.getProductsfacet(),ProductsFacet.class);
                // An answer without facets (an error) is shown as an empty result.
                if (productsFacet == null) {
                    mIScreen.showEmpty();
                    mIScreen.tabListEnabled(true);
                    return;
                }

                setProductsFacet();

                // A tab is reopened when a preselection or a tab index is given; otherwise only
                // the tab list is refreshed and no rows are built.
                if (selectionNameList!=null||tabIndex!=-1){
                    // The tab name must be read before setTagScreen rebuilds screenTabList,
                    // because tabIndex indexes the old list.
                    String name = screenTabList.get(tabIndex).getName();
                    Log.d(TAG,"选择的tab"+name);

                    // If the old tab's name is not found in the new list, the old index is kept.
                    // Example: old tabs [品牌, 价格, 颜色] with tabIndex 2 name 颜色; if the new list is
                    // [品牌, 颜色], the loop picks index 1.
                    int tab = tabIndex;
                    setTagScreen(selectionTabData);
                    for (int i = 0;i<screenTabList.size();i++){
                        if (screenTabList.get(i).getName().equals(name)){
                            tab = i;
                            Log.d(TAG,"选择的tab index"+i);
                            break;
                        }
                    }
                    mIScreen.setTabList(screenTabList);
                    setIScreen(tab, selectionNameList);
                }else {
                    setTagScreen(selectionTabData);
                    mIScreen.setTabList(screenTabList);
                }
                mIScreen.tabListEnabled(true);
            }

            @Override
            public void onError(VolleyError error) {
                Log.d(TAG,error.toString());
                mIScreen.tabListEnabled(true);
            }
        });
    }

    /**
     * Must run after productsFacet is parsed and before setTagScreen, which tests these fields for
     * null to decide which tabs exist.
     */
    private void setProductsFacet(){
        brand_id = productsFacet.getBrand_id();
        location_id = productsFacet.getLocation_id();
        category1_id = productsFacet.getCategory1_id();
        category2_id = productsFacet.getCategory2_id();
        category3_id = productsFacet.getCategory3_id();
        target = productsFacet.getTarget();
        color = productsFacet.getColor();
        measure = productsFacet.getMeasure();
        values = productsFacet.getValues();
        price = productsFacet.getPrice();
    }

    //判断接口满足什么条件添加什么tag
    private void setTagScreen(ArrayList<ScreenTabData> selectionTabData){
        // The tab order set here is the index order used by setIScreen and by the tabIndex
        // argument, so reordering these blocks changes which tab an index points to.
        screenTabList = new ArrayList<>();
        valuesIndex = 0;

        // Each fixed kind gets a tab either from the facets, with a new label, or, when the facets
        // lack that group, from the first tab in selectionTabData with the same value, so a
        // passed-in tab survives a response that no longer lists its group.
        if (brand_id!=null){
            valuesIndex++;
            screenTabList.add(new ScreenTabData("品牌","brand_id"));
        }else if (selectionTabData!=null){
            for (ScreenTabData screenTabData:selectionTabData){
                if (screenTabData.getValue().equals("brand_id")){
                    valuesIndex++;
                    screenTabList.add(screenTabData);
                    break;
                }
            }
        }

        // Any of the three category levels being present yields a single category tab; setCategory
        // later decides which level's ids are sent.
        if (category1_id!=null||category2_id!=null||category3_id!=null){
            valuesIndex++;
            screenTabList.add(new ScreenTabData("分类","category_id"));
        }else if (selectionTabData!=null){
            for (ScreenTabData screenTabData:selectionTabData){
                if (screenTabData.getValue().equals("category_id")){
                    valuesIndex++;
                    screenTabList.add(screenTabData);
                    break;
                }
            }
        }

        if (price!=null){
            valuesIndex++;
            screenTabList.add(new ScreenTabData("价格","price"));
        }else if (selectionTabData!=null){
            for (ScreenTabData screenTabData:selectionTabData){
                if (screenTabData.getValue().equals("price")){
                    valuesIndex++;
                    screenTabList.add(screenTabData);
                    break;
                }
            }
        }

        if (color!=null){
            valuesIndex++;
            screenTabList.add(new ScreenTabData("颜色","color"));
        }else if (selectionTabData!=null){
            for (ScreenTabData screenTabData:selectionTabData){
                if (screenTabData.getValue().equals("color")){
                    valuesIndex++;
                    screenTabList.add(screenTabData);
                    break;
                }
            }
        }

        if (target!=null){
            valuesIndex++;
            screenTabList.add(new ScreenTabData("性别","target"));
        }else if (selectionTabData!=null){
            for (ScreenTabData screenTabData:selectionTabData){
                if (screenTabData.getValue().equals("target")){
                    valuesIndex++;
                    screenTabList.add(screenTabData);
                    break;
                }
            }
        }

        if (measure!=null){
            valuesIndex++;
            screenTabList.add(new ScreenTabData("尺码","measure"));
        }else if (selectionTabData!=null){
            for (ScreenTabData screenTabData:selectionTabData){
                if (screenTabData.getValue().equals("measure")){
                    valuesIndex++;
                    screenTabList.add(screenTabData);
                    break;
                }
            }
        }

        if (location_id!=null){
            valuesIndex++;
            screenTabList.add(new ScreenTabData("发货地","location_id"));
        }else if (selectionTabData!=null){
            for (ScreenTabData screenTabData:selectionTabData){
                if (screenTabData.getValue().equals("location_id")){
                    valuesIndex++;
                    screenTabList.add(screenTabData);
                    break;
                }
            }
        }


        // Every values tab in the selection is carried over, not only the first, and they come
        // before any values tab added from the facets.
        if (selectionTabData!=null){
            for (ScreenTabData screenTabData:selectionTabData){
                if (screenTabData.getValue().equals("values")){
                    screenTabList.add(screenTabData);
                }
            }
        }

        // A facet values group gets a new tab only if no tab of any kind already has its name, so
        // a carried-over tab is not doubled. Example: the selection holds a values tab 风格 and the
        // facets list 风格 and 季节; only 季节 is added.
        if (values!=null){
            for (ProductsFacet.Values value:values){
                Log.d("setTagScreen",value.getName());
                boolean inSelectionTabData = false;
                for (int i = 0;i<screenTabList.size();i++){
                    if (value.getName().equals(screenTabList.get(i).getName())){
                        inSelectionTabData = true;
                        break;
                    }
                }
                //如果选择里面没有找到对应的name 就添加一个新的
                if (!inSelectionTabData)
                    screenTabList.add(new ScreenTabData(value.getName(),"values"));
            }
        }
    }


    /**
     * Shows loading, then fills the list for the tab at index tabIndex. A "location_id" or
     * unmatched value fills nothing.
     */
    public boolean setIScreen(int tabIndex,ArrayList<String> selectionNameList){

        mIScreen.showLoading();
        // tabIndex must lie within screenTabList or get throws; the string switch matches the
        // tab's value exactly.
        switch (screenTabList.get(tabIndex).getValue()){
            case "location_id" : // 选中发货地 不做处理
                break;
            case "category_id"://选中分类 进行判断 分类1 2 3
                setCategory(selectionNameList);
                break;
            case "target"://选中性别 进行判断 target
                setTarget(target,tabIndex,selectionNameList);
                break;
            case "color"://选中颜色 进行判断 color
                setOptions(color,tabIndex,selectionNameList);
                break;
            case "measure"://选中尺码 进行判断 measure
                setMeasure(measure,tabIndex,selectionNameList);
                break;
            case "values"://选中运动 风格 季节 进行只判断name
                setValues(tabIndex,selectionNameList);
                break;
            case "brand_id"://选中品牌 进行判断 品牌

                setBrand(tabIndex,selectionNameList);
                break;
            case "price"://选中价格 进行判断   价格
                setPrice(tabIndex,selectionNameList);
                break;
        }
        // The result is always true when no exception occurs; getScreenData(String) uses it to
        // decide whether to send the first tab.
        return true;
    }


    private void setCategory(final ArrayList<String> selectionNameList){
        Log.d(TAG,"setCategorys");
        screenDataList = new ArrayList<>();
        // categoryList remembers which list this call created, so the callback can tell whether a
        // later tab open replaced screenDataList while names were loading.
        final ArrayList<ScreenData> categoryList = screenDataList;

        // Only one level's ids are sent: level 1 if present, else level 2, else level 3. Each id
        // is followed by a comma, so ids 4 and 9 give "4,9," with the trailing comma kept.
        StringBuffer ids = new StringBuffer();
        if (category1_id!=null){
            for (ProductsFacet.Category category:category1_id){
                ids.append(category.getValue()+",");
            }
        }

        if (category2_id!=null&&category1_id ==null){
            for (ProductsFacet.Category category:category2_id){
                ids.append(category.getValue()+",");
            }
        }

        if (category3_id!=null&&category1_id ==null&&category2_id==null){
            for (ProductsFacet.Category category:category3_id){
                ids.append(category.getValue()+",");
            }
        }

        //根据拿到的ids 获取分类的详细名称 完了以后拼装
        categoryModel.loadCategoryData(ids.toString(), new IModelResponse<CategoryIndexSummary>() {
            @Override
            public void onSuccess(CategoryIndexSummary model, ArrayList<CategoryIndexSummary> list) {
                // Another tab opened meanwhile has its own list now.
                if (screenDataList != categoryList) {
                    return;
                }

                // Rows are built for every level that is present, matching each facet id against
                // the returned summaries; a facet id with no returned summary gets no row.
                if (category1_id!=null){
                    for (ProductsFacet.Category category:category1_id){
                        for (CategoryIndexSummary categoryIndexSummary:list){
                            if (categoryIndexSummary.getId()==category.getValue()){
                                screenDataList.add(new ScreenData(categoryIndexSummary.getName(),category.getCount(),"category1_id",categoryIndexSummary.getId()));
                                break;
                            }
                        }
                    }
                }

                if (category2_id!=null){
                    for (ProductsFacet.Category category:category2_id){
                        for (CategoryIndexSummary categoryIndexSummary:list){
                            if (categoryIndexSummary.getId()==category.getValue()){
                                screenDataList.add(new ScreenData(categoryIndexSummary.getName(),category.getCount(),"category2_id",categoryIndexSummary.getId()));
                                break;
                            }
                        }
                    }
                }

                if (category3_id!=null){
                    for (ProductsFacet.Category category:category3_id){
                        for (CategoryIndexSummary categoryIndexSummary:list){
                            if (categoryIndexSummary.getId()==category.getValue()){
                                screenDataList.add(new ScreenData(categoryIndexSummary.getName(),category.getCount(),"category3_id",categoryIndexSummary.getId()));
                                break;
                            }
                        }
                    }
                }

                // Rows are ordered by count, highest first: counts 5, 12 and 3 come out as 12, 5,
                // 3. Equal counts keep their level order because Collections.sort is stable.
                Collections.sort(screenDataList, new Comparator<ScreenData>() {
                    @Override
                    public int compare(ScreenData data, ScreenData other) {
                        if (data.getCount()>other.getCount())
                            return -1;
                        else if (data.getCount()<other.getCount())
                            return 1;
                        else
                            return 0;
                    }
                });

                // Categories have no initials index, so null is passed.
                mIScreen.setList(screenDataList,null,selectionNameList);
            }

            // A failed name lookup is ignored; the view gets no callback.
            @Override
            public void onError(String msg) {

            }
        });
    }


    /**
     * 当measure tag有多少个选择时 使用此方法来设置数据
     * @param options measureList选项
     * @param tabIndex 当前tab
     */
    private void setMeasure(ArrayList<ProductsFacet.Options> options,int tabIndex,ArrayList<String> selectionNameList){
        Log.d(TAG,"setMeasure");
        // A missing measure group shows empty before screenDataList is replaced, so the previous
        // rows stay in the field.
        if (options == null) {
            mIScreen.showEmpty();
            return;
        }

        // Sorts the measure field itself, in place, by the options' own compareTo; the equals
        // override plays no part in sorting.
        Collections.sort(options, new Comparator<ProductsFacet.Options>() {
            @Override
            public int compare(ProductsFacet.Options option, ProductsFacet.Options other) {
                return option.compareTo(other);
            }

            @Override
            public boolean equals(Object o) {
                return false;
            }

        });


        screenDataList = new ArrayList<>();
        for (ProductsFacet.Options option:options){
            // Each row takes the option value as its label and the tab value, here "measure", as
            // its type.
            screenDataList.add(new ScreenData(option.getValue(),option.getCount(),screenTabList.get(tabIndex).getValue()));
        }
        mIScreen.setList(screenDataList,null,selectionNameList);
    }

    /**
     * 当target tag有多少个选择时 使用此方法来设置数据
     * @param options targetList选项
     * @param tabIndex 当前tab
     */
    private void setTarget(ArrayList<ProductsFacet.Options> options,int tabIndex,ArrayList<String> selectionNameList){
        Log.d(TAG,"setTarget");
        screenDataList = new ArrayList<>();

        ProductsFacet.Options Male = null;
        ProductsFacet.Options Female = null;
        ProductsFacet.Options Children = null;
        ProductsFacet.Options asexuality = null;
        ProductsFacet.Options neutral = null;

        try{

            // Only the five known target values are kept; any other value is dropped, and a value
            // seen twice keeps its last option. A null options list or a null value throws
            // NullPointerException and ends in showEmpty.
            for (ProductsFacet.Options option:options){
                if (option.getValue().equals("男"))
                    Male = option;
                if (option.getValue().equals("女"))
                    Female = option;
                if (option.getValue().equals("儿童"))
                    Children = option;
                if (option.getValue().equals("中性"))
                    neutral = option;
                if (option.getValue().equals("无性别"))
                    asexuality = option;
            }

            // Rows go out in a fixed order, 男, 女, 儿童, 中性, 无性别, whatever order the facets used.
            if (Male!=null)
                screenDataList.add(new ScreenData(Male.getValue(),Male.getCount(),screenTabList.get(tabIndex).getValue()));
            if (Female!=null)
                screenDataList.add(new ScreenData(Female.getValue(),Female.getCount(),screenTabList.get(tabIndex).getValue()));
            if (Children!=null)
                screenDataList.add(new ScreenData(Children.getValue(),Children.getCount(),screenTabList.get(tabIndex).getValue()));
            if (neutral!=null)
                screenDataList.add(new ScreenData(neutral.getValue(),neutral.getCount(),screenTabList.get(tabIndex).getValue()));
            if (asexuality!=null)
                screenDataList.add(new ScreenData(asexuality.getValue(),asexuality.getCount(),screenTabList.get(tabIndex).getValue()));
            mIScreen.setList(screenDataList,null,selectionNameList);

        }catch (NullPointerException e){
            mIScreen.showEmpty();
        }
    }


    /**
     * 当有多少个选择时 使用此方法来设置数据
     * @param options 选项
     * @param tabIndex 当前tab
     */
    private void setOptions(ArrayList<ProductsFacet.Options> options,int tabIndex,ArrayList<String> selectionNameList){
        Log.d(TAG,"setOptions");
        screenDataList = new ArrayList<>();
        // The list is replaced before this check, so a null options list leaves an empty
        // screenDataList behind.
        if (options == null) {
            mIScreen.showEmpty();
            return;
        }
        // Sorts the caller's list in place by count, highest first; for colors this reorders the
        // color field, and for a values tab it reorders that group's own options list.
        Collections.sort(options, new Comparator<ProductsFacet.Options>() {
            @Override
            public int compare(ProductsFacet.Options option, ProductsFacet.Options other) {
                if (option.getCount()>other.getCount())
                return -1;
                else if (option.getCount()<other.getCount())
                    return 1;
                else
                    return 0;
            }
        });

        try{
            for (ProductsFacet.Options option:options){
                // The type stored on each row is the tab value, so rows from a values tab carry
                // "values" while their labels come from the option.
                screenDataList.add(new ScreenData(option.getValue(),option.getCount(),screenTabList.get(tabIndex).getValue()));
            }
            mIScreen.setList(screenDataList,null,selectionNameList);
        }catch (NullPointerException e){
            mIScreen.showEmpty();
        }

    }


    /**
     * 当有多少个选择时 使用此方法来设置数据
     * @param tabIndex 当前tab
     */

    private void setValues(int tabIndex,ArrayList<String> selectionNameList){

        try{
            // Finds the values group whose name equals the tab's name and reuses setOptions with
            // the same tabIndex; if no group matches, nothing is sent to the view. A null values
            // field throws and ends in showEmpty.
            for (ProductsFacet.Values value:values){
                if (screenTabList.get(tabIndex).getName().equals(value.getName())){
                    setOptions(value.getOptions(),tabIndex,selectionNameList);
                    break;
                }
            }
        }catch (NullPointerException e){
            mIScreen.showEmpty();
        }
    }

    /**
     * 当price tag有多少个选择时 使用此方法来设置数据
     * @param tabIndex 当前tab
     */
    private void setPrice(int tabIndex,ArrayList<String> selectionNameList){
        Log.d(TAG,"setPrice");
        screenDataList = new ArrayList<>();

        try{
            // The label joins the first two entries of each price value with a dash, so [100, 200]
            // gives "100-200", and the whole array is stored on the row. Facet order is kept; a
            // null price list throws and ends in showEmpty.
            for (ProductsFacet.Price mprice:price){
                screenDataList.add(new ScreenData(mprice.getValue()[0]+"-"+mprice.getValue()[1],mprice.getCount(),screenTabList.get(tabIndex).getValue(),mprice.getValue()));
            }
            mIScreen.setList(screenDataList,null,selectionNameList);

        }catch (NullPointerException e){
            mIScreen.showEmpty();
        }


    }

    private void setBrand(final int tabIndex , final ArrayList<String> selectionNameList){
        Log.d(TAG,"setBrand");
        screenDataList = new ArrayList<>();
        StringBuffer ids = new StringBuffer();

        // With no brands in the facets there is nothing to list.
        if (brand_id == null || brand_id.isEmpty()) {
            mIScreen.showEmpty();
            return;
        }
        for (ProductsFacet.Brand_id brand:brand_id){
            ids.append(brand.getValue()+",");
        }

        //去除最后的逗号
        ids.deleteCharAt(ids.length()-1);
        //根据 id 获取品牌的名字
        initials = new ArrayList<>();
        brandModel.loadBrandData(ids.toString(), new IModelResponse<BrandPageComplete>() {
            @Override
            public void onSuccess(BrandPageComplete model, ArrayList<BrandPageComplete> list) {
                // Initials are deduplicated only against the last one added, so the list has no
                // repeats only when equal initials are adjacent after this sort. Example: initials
                // A, A, B give [A, B].
                Collections.sort(list);
                for (BrandPageComplete brand:list){
                    int count = 0;

                    // A brand whose initial fails MeasureTextUtil.isValidText adds no initial but
                    // can still get a row below.
                    if (MeasureTextUtil.isValidText(brand.getInitial())){
                        if (initials.size()==0||!initials.get(initials.size()-1).equals(brand.getInitial())){
                            initials.add(brand.getInitial());
                        }
                    }

                    // The count comes from the facet entry with the same id; a returned brand with
                    // no facet entry gets no row.
                    for (ProductsFacet.Brand_id facetbrand:brand_id){
                        if (facetbrand.getValue()==brand.getId()){
                            count = facetbrand.getCount();
                            screenDataList.add(new ScreenData(brand.getName(),count,screenTabList.get(tabIndex).getValue(),brand.getInitial(),brand.getId()));
                            break;
                        }
                    }
                }
                // Rows go out in the sorted brand order, together with the initials for the index.
                mIScreen.setList(screenDataList,initials,selectionNameList);
            }

            @Override
            public void onError(String msg) {
                // A failed brand lookup is only logged; the view gets no callback.
                Log.d(TAG,msg);
            }
        });

    }
}
