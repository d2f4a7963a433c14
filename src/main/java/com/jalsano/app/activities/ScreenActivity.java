/*
 * Runs a filter screen: a list of filter tabs beside a list of options for the chosen tab, with
 * the incoming deep-link bundle turned into a base query url by toUrl. Each option click toggles
 * flags in selection, turns them into a per-tab query fragment held in urlMap, and asks
 * ScreenPresenter for data for url plus every fragment. The presenter answers through setList,
 * setTabList, setTab and the loading methods. Confirm saves all state into the ScreenSave
 * singleton, which the next onCreate restores after init has built fresh defaults, and returns the
 * combined url as a Bundle.
 */
package com.jalsano.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jalsano.app.R;
import com.jalsano.app.adapters.ScreenAdapter;
import com.jalsano.app.adapters.ScreenTabAdapter;
import com.jalsano.app.base.DeepLink;
import com.jalsano.app.data.ScreenSave;
import com.jalsano.app.helpers.FilterManager;
import com.jalsano.app.interfaces.IScreen;
import com.jalsano.app.mvpmodels.ScreenData;
import com.jalsano.app.mvpmodels.ScreenTabData;
import com.jalsano.app.network.VolleyParams;
import com.jalsano.app.presenter.ScreenPresenter;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.utils.UActionBar;
import com.jalsano.app.widget.BrandPageSideBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class ScreenActivity extends BaseActivity implements IScreen, View.OnClickListener {
    private final static String TAG = "ScreenActivity";
    /**
     * One flag per row of screenData, 1 when selected and 0 when not; setList reallocates it with
     * each new list, so an index here is a row index in the list currently shown.
     */
    private int[] selection;
    private ArrayList<ScreenTabData> screenTabData;
    /**
     * Rows of the list currently shown; getUrl reads each selected row's value, id or price by its
     * index in selection.
     */
    private ArrayList<ScreenData> screenData;
    private ListView screenlist;
    private ListView screenTabList;
    private VolleyParams mDefaultParams;
    private UActionBar mUActionBar;
    private BrandPageSideBar indexBar;
    private ScreenAdapter adapter;
    private ScreenTabAdapter tabAdapter;
    private ScreenTabData selectTabData;
    private Button resetBut, confirmBut;
    private Bundle bundle;
    private ScreenPresenter screenPresenter;
    private ScreenSave screenSave;

    private HashMap<String, String> urlMap;// 途径标识： 分类＝an=a&b=c&....&
    private HashMap<String, ArrayList<String>> selectionMap;// 途径标识： 找到相同标识并对比内容，从而获得之前选中的item
    private HashMap<String, ArrayList<ScreenData>> screenLastData;// 途径标识：
    // 找到相同标识并对比内容，从而获得之前显示过的信息
    private ArrayList<ScreenTabData> selectionTabListData;// 存放点击过的tab
    /**
     * Base query built once in onCreate; every request and the returned result append the tab
     * fragments to a copy, so this field is not modified afterwards.
     */
    private String url;
    /**
     * Index into screenTabData of the highlighted tab, recomputed by name in setSelectTabPosition
     * whenever the tab list is replaced.
     */
    private int selectTabPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);

        // The same key is used when confirm hands the filtered query back to the caller.
        bundle = getIntent().getBundleExtra("KEY_BUNDLE");
        url = FilterManager.createDeepLink(bundle);
        Log.i("ghq", "url : " + url);
        url = toUrl(url);
        screenSave = ScreenSave.getInstance();
        Log.i("ghq", "url : " + url);
        initActionBar();
        // init must come first: it creates the views and empty maps, then the block below
        // overwrites the maps and presenter with saved ones. init only requests data itself when
        // nothing is saved.
        init();
        if (!screenSave.isEmpty()) {
            screenData = screenSave.getScreenData();
            screenTabData = screenSave.getScreenTabData();
            selection = screenSave.getSelection();
            selectionMap = screenSave.getSelectionMap();
            screenLastData = screenSave.getScreenLastData();
            selectionTabListData = screenSave.getSelectionTabListData();
            urlMap = screenSave.getUrlMap();
            screenPresenter = screenSave.getScreenPresenter();
            // The saved presenter still points at the view that saved it; rebinding sends its
            // callbacks to this instance.
            screenPresenter.setIScreen(ScreenActivity.this, ScreenActivity.this);
            for (ScreenData item : screenData) {
                Log.d("TAG",  item.getValue());
            }
            for (ScreenTabData tab : screenTabData) {
                Log.d("TAG",  tab.getValue());
            }
            for (int i : selection) {
                Log.d("TAG",  i+"");
            }
            selectTabData = screenSave.getSelectTabData();
            Log.d("ghq", selectTabData.getName() + String.valueOf(screenLastData.get(selectTabData.getName())));
            // setList also rewrites the saved tab's fragment in urlMap from the restored flags.
            setList(screenData, getInitials(screenData), selectionMap.get(selectTabData.getName()));
            setTabList(screenTabData);
        }
    }

    /**
     * 初始化控件
     */
    private void init() {
        screenlist = (ListView) findViewById(R.id.search_listview);
        screenTabList = (ListView) findViewById(R.id.screen_tab_list);
        indexBar = (BrandPageSideBar) findViewById(R.id.brands_sidebar);
        // Lets the side bar scroll the option list to an initial's group.
        indexBar.setListView(screenlist);
        resetBut = (Button) findViewById(R.id.reset_but);
        resetBut.setOnClickListener(this);
        confirmBut = (Button) findViewById(R.id.confirm_but);
        confirmBut.setOnClickListener(this);

        screenPresenter = new ScreenPresenter(ScreenActivity.this, this);
        urlMap = new HashMap<>();
        selectionMap = new HashMap<>();
        selectionTabListData = new ArrayList<>();
        screenLastData = new HashMap<>();
        if (screenSave.isEmpty()) {
            screenPresenter.getScreenData(url);
        }
        selectTabPosition = 0;// 下标

        screenlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The "分类" tab allows one choice: every other row is cleared before the clicked
                // one toggles. Other tabs toggle independently. Example: selection {1,0,0}, click
                // row 2 gives {0,0,1} on "分类" and {1,0,1} elsewhere.
                if (selectTabData.getName().equals("分类")) {
                    for (int i = 0; i < selection.length; i++) {
                        if (i != position) {
                            selection[i] = 0;
                            screenData.get(i).setSelected(false);
                        }
                    }
                    if (selection[position] == 0) {
                        selection[position] = 1;
                    } else {
                        selection[position] = 0;
                    }
                    screenData.get(position).setSelected(!screenData.get(position).isSelected());
                } else {
                    if (selection[position] == 0) {
                        selection[position] = 1;
                    } else {
                        selection[position] = 0;
                    }
                    screenData.get(position).setSelected(!screenData.get(position).isSelected());
                }
                adapter.refresh(screenData);
                // Values rather than indexes are kept so that setList can find the same items
                // again in a freshly loaded list.
                ArrayList<String> selectionNameList = new ArrayList<>();
                for (int i = 0; i < selection.length; i++) {
                    if (selection[i] == 1) {
                        selectionNameList.add(screenData.get(i).getValue());
                    }
                }
                selectionMap.put(selectTabData.getName(), selectionNameList);
                // 记录跳转前的url
                if (isSelected()) {
                    Log.d(TAG, "被选择的筛选项：" + selectTabData.getName());
                    // Adds the tab unless it is already the last entry, so repeated clicks in one
                    // tab do not append it twice in a row; entries further back are not checked.
                    if (!(selectionTabListData.size() > 0 && selectionTabListData.get(selectionTabListData.size() - 1)
                            .getName().equals(selectTabData.getName())))
                        selectionTabListData.add(selectTabData);
                    // 记录跳转前显示的数据
                    screenLastData.put(selectTabData.getName(), screenData);

                } else {
                    // Clearing a tab's last choice removes its changed mark, its cached list and
                    // its name from the touched-tab list.
                    screenTabData.get(selectTabPosition).setIschanged(false);
                    screenLastData.remove(selectTabData.getName());

                    for (int i = 0; i < selectionTabListData.size(); i++) {
                        if (selectionTabListData.get(i).getName().equals(screenTabData.get(selectTabPosition).getName())) {
                            selectionTabListData.remove(i);
                        }
                    }

                }
                try {
                    // With nothing selected getUrl returns an empty string, so the tab's entry
                    // remains but adds nothing to the query.
                    urlMap.put(selectTabData.getName(), getUrl(selectTabData, selection));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The base url is followed by each tab's fragment plus "&". HashMap order is not
                // fixed, so parameter order may vary between rebuilds. The final deleteCharAt
                // removes the "&" added after the last fragment.
                StringBuilder newUrl = new StringBuilder();
                newUrl.append(url);
                for (String tabName : urlMap.keySet()) {
                    newUrl.append(urlMap.get(tabName));
                    newUrl.append("&");
                }
                // urlMap holds at least the fragment put above, so the character removed is the
                // "&" appended after it.
                newUrl.deleteCharAt(newUrl.length() - 1);
                // Each option click sends a new request for the base url plus every tab's current
                // fragment.
                screenPresenter.getScreenData(newUrl.toString(), selectionTabListData, null, -1);
            }
        });

        screenTabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTabPosition = position;
                Log.d(TAG, "当前的selectTabPosition==" + selectTabPosition);
                selectTabData = screenTabData.get(selectTabPosition);
                tabAdapter.setSelectPosition(position);
                // 记录点击的tab
                if (isSelected()) {
                    Log.d(TAG, "从选择过的tab跳转");

                    for (String key : urlMap.keySet()) {
                        Log.d("screenTabList", key + "===" + selectTabData.getName());
                        // When the clicked tab has a fragment, it is dropped so the request
                        // carries only the other tabs' filters, and the tab's saved values go
                        // along for reselection. Returning right after remove stops the keySet
                        // loop before its iterator moves on over the changed map.
                        if (selectTabData.getName().equals(key)) {
                            Log.d("screenTabList", "跳转到选择过的tab");
                            urlMap.remove(key);
                            StringBuilder newUrl = new StringBuilder();
                            newUrl.append(url);
                            for (String tabName : urlMap.keySet()) {
                                newUrl.append(urlMap.get(tabName));
                                newUrl.append("&");
                            }
                            // With urlMap now empty no "&" was added, and url must stay whole.
                            if (!urlMap.isEmpty()) {
                                newUrl.deleteCharAt(newUrl.length() - 1);
                            }
                            screenPresenter.getScreenData(newUrl.toString(), selectionTabListData,
                                    selectionMap.get(selectTabData.getName()), position);
                            return;

                        }
                    }
                    Log.d("screenTabList", selectionMap.get(selectTabData.getName()) + "");
                    // The clicked tab has no fragment, so the presenter gets its position and any
                    // saved values, which may be null.
                    screenPresenter.setIScreen(position, selectionMap.get(selectTabData.getName()));
                } else {
                    Log.d(TAG, "未从选择过的tab跳转");
                    // Nothing is selected in the previous list, so a cached list for the clicked
                    // tab is shown directly with its saved choices and no request.
                    for (String key : screenLastData.keySet()) {
                        Log.d(TAG, "KEY:" + key + "\n" + "selectTabData.getName():" + selectTabData.getName());
                        if (key.equals(selectTabData.getName())) {
                            Log.d(TAG, "跳转到选择过的tab");
                            setList(screenLastData.get(key), getInitials(screenLastData.get(key)),
                                    selectionMap.get(key));
                            return;
                        }

                    }

                    // No cache and no selection: the presenter gets the position with no values to
                    // restore.
                    screenPresenter.setIScreen(position, null);
                }
            }
        });

    }

    /**
     * 初始化actionbar
     */

    @Override
    protected void initActionBar() {
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        mUActionBar.setState(2, View.GONE);
        mUActionBar.setState(7, View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUActionBar.setTitle(getTitle().toString());
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void setList(ArrayList<ScreenData> arr, ArrayList<String> initials, ArrayList<String> selectionNameList) {
        Log.d(TAG, "setList=");
        // The empty view follows the new list; the list itself is still installed below.
        if (arr.isEmpty())
            showEmpty();
        else {
            hideEmpty();
        }
        for (ScreenData item : arr) {
            Log.d("TAG",  item.getValue());
        }
        if (adapter == null) {
            adapter = new ScreenAdapter(this, arr);
            screenlist.setAdapter(adapter);
            Log.d("TAG", "screenlist.setAdapter(adapter);\n");
        } else {
            adapter.refresh(arr);
            screenlist.setAdapter(adapter);
            Log.d("TAG", " adapter.refresh(arr);");
        }

        // The side bar appears only when there are more than eight initial groups; getInitials
        // returns null for lists it cannot group, which hides it.
        if (initials != null && initials.size() > 8) {
            indexBar.setVisibility(View.VISIBLE);
            indexBar.setInitials(initials);
        } else {
            indexBar.setVisibility(View.GONE);
        }

        screenData = arr;
        // The new array starts all zeros, so earlier choices are lost unless restored below by
        // value.
        selection = new int[arr.size()];

        // Any non-null list, even an empty one, rewrites the current tab's fragment from the
        // restored flags; null leaves urlMap alone. Matching is by value, so all rows with an
        // equal value get marked. Example: values ["Red"] over rows Blue, Red gives selection
        // {0,1}.
        if (selectionNameList != null && selectionNameList.size() >= 0) {
            Log.d("setList", "恢复选择过的选项");
            // 利用selectItemnames恢复之前的选择项
            for (int i = 0; i < screenData.size(); i++) {
                for (String selectItemName : selectionNameList) {
                    if (selectItemName.equals(screenData.get(i).getValue())) {
                        selection[i] = 1;
                        screenData.get(i).setSelected(true);
                    }
                }
            }
            try {
                // Uses selectTabData, so the tab this list belongs to must already be set, by
                // setTab or the tab click handler.
                urlMap.put(selectTabData.getName(), getUrl(selectTabData, selection));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        hideLoading();
    }

    @Override
    public void setTabList(ArrayList<ScreenTabData> arr) {
        // Each touched tab marks the first tab of the same name in the new list as changed.
        screenTabData = arr;
        for (int i = 0; i < selectionTabListData.size(); i++) {
            for (ScreenTabData tab : screenTabData) {
                if (selectionTabListData.get(i).getName().equals(tab.getName())) {
                    tab.setIschanged(true);
                    break;
                }
            }
        }
        if (tabAdapter == null) {
            tabAdapter = new ScreenTabAdapter(this, screenTabData);
            screenTabList.setAdapter(tabAdapter);
        } else {
            tabAdapter.refreshList(screenTabData);
        }
        // The position is found again by name because the list is new; if the name is missing, the
        // old position stays.
        setSelectTabPosition();
        Log.d(TAG, "当前的selectTabPosition==" + selectTabPosition);
        tabAdapter.setSelectPosition(selectTabPosition);

    }

    @Override
    public void setTab(ScreenTabData tab) {
        this.selectTabData = tab;
    }

    @Override
    public void showLoading() {
        // Tab clicks stay blocked until hideLoading, so selectTabData cannot change while a
        // request is pending.
        screenTabList.setEnabled(false);
        showRequestLoading();
    }

    @Override
    public void tabListEnabled(boolean flag) {
        screenTabList.setEnabled(flag);
    }

    @Override
    public void showEmpty() {
        findViewById(R.id.empty_request).setVisibility(View.VISIBLE);

    }

    public void hideEmpty() {
        findViewById(R.id.empty_request).setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        screenTabList.setEnabled(true);
        hideRequestLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_but:
                showLoading();
                // Clearing the saved state first makes init build a new presenter and empty maps
                // and request the base url again.
                screenSave.clear();
                init();
                break;
            case R.id.confirm_but:
                for (ScreenData item : screenData) {
                    Log.d("TAG",  item.getValue());
                }
                for (ScreenTabData tab : screenTabData) {
                    Log.d("TAG",  tab.getValue());
                }
                for (int i : selection) {
                    Log.d("TAG",  i+"");
                }
                Log.d("TAG", "selectionTabListData" + selectionTabListData.size());
                // Only when some tab was touched is state saved and a result set; otherwise the
                // activity finishes without setResult, so the caller sees RESULT_CANCELED.
                if (selectionTabListData.size() != 0) {
                    // 记录跳转前的筛选信息
                    screenSave.save(screenData, screenTabData, selection, selectionMap, screenLastData,
                            selectionTabListData, urlMap, selectTabData, screenPresenter);
                    // 回传数据
                    Bundle mbundle = new Bundle();
                    // 回传参数拼接
                    StringBuilder newUrl = new StringBuilder();
                    newUrl.append(url);
                    for (String tabName : urlMap.keySet()) {
                        newUrl.append(urlMap.get(tabName));
                        newUrl.append("&");
                    }
                    if (!urlMap.isEmpty()) {
                        newUrl.deleteCharAt(newUrl.length() - 1);
                    }
                    // Replaces the empty Bundle above; the combined query goes back under
                    // "KEY_BUNDLE", the key onCreate reads.
                    mbundle = DeepLink.parseDeepLinkStrToBundle(newUrl.toString());
                    Intent mInent = new Intent();
                    mInent.putExtra("KEY_BUNDLE", mbundle);
                    setResult(RESULT_OK, mInent);
                    finish();
                } else
                    finish();
                break;
        }
    }

    /**
     * Builds one tab's query fragment. The parameter hides the screenTabData field, while rows
     * come from the screenData field, so selection must index the list currently shown.
     */
    private String getUrl(ScreenTabData screenTabData, int[] selection) throws UnsupportedEncodingException {
        StringBuilder newUrl = new StringBuilder();
        newUrl.append("&");
        // The tab's value picks the parameter form: option values, a price range, ids, or the
        // row's own value.
        String tab = screenTabData.getValue();
        if (tab.equals("values")) {
            for (int i = 0; i < selection.length; i++) {
                if (selection[i] == 1) {
                    newUrl.append("values[" + screenTabData.getName() + "][]=" + screenData.get(i).getValue() + "&");
                }
            }
        } else if (tab.equals("price")) {
            for (int i = 0; i < selection.length; i++) {
                if (selection[i] == 1) {
                    // Each selected price row adds a lower and an upper bound. Example: price
                    // {100,200} adds "where[price][][gteq]=100&where[price][][lteq]=200&".
                    newUrl.append("where[price][][gteq]=" + screenData.get(i).getPrice()[0] + "&"
                            + "where[price][][lteq]=" + screenData.get(i).getPrice()[1] + "&");
                }
            }
        } else if (tab.equals("category_id") || tab.equals("location_id") || tab.equals("brand_id")) {
            for (int i = 0; i < selection.length; i++) {
                if (selection[i] == 1) {
                    newUrl.append("where[" + screenData.get(i).getScreentab() + "][]=" + screenData.get(i).getId() + "&");
                }
            }
        } else {
            for (int i = 0; i < selection.length; i++) {
                if (selection[i] == 1) {
                    newUrl.append("where[" + screenData.get(i).getScreentab() + "][]=" + screenData.get(i).getValue()
                            + "&");
                }
            }
        }
        // Removes the last "&". Example: one selected row whose getScreentab is "brand_id" and id
        // 5 turns "&where[brand_id][]=5&" into "&where[brand_id][]=5". With nothing selected, only
        // the leading "&" was there, so the result is empty.
        newUrl.deleteCharAt(newUrl.length() - 1);
        Log.d("getUrl", newUrl.toString());
        return newUrl.toString();

    }

    /**
     * Needs selectTabData set; takes the first tab whose name matches.
     */
    private void setSelectTabPosition() {

        for (int i = 0; i < screenTabData.size(); i++) {
            if (screenTabData.get(i).getName().equals(selectTabData.getName())) {
                selectTabPosition = i;
                break;
            }
        }
    }

    /**
     * Returns null for an empty list or when the first row's initial fails
     * MeasureTextUtil.isValidText, which hides the side bar.
     */
    private ArrayList<String> getInitials(ArrayList<ScreenData> arr) {
        ArrayList<String> initials = new ArrayList<>();
        if (arr.size() == 0)
            initials = null;

        else if (MeasureTextUtil.isValidText(arr.get(0).getInitial())) {
            for (ScreenData item : arr) {
                // Only neighbouring repeats collapse: initials A, A, B, A give A, B, A.
                if (initials.size() == 0 || !initials.get(initials.size() - 1).equals(item.getInitial())) {
                    initials.add(item.getInitial());
                }
            }
        } else
            initials = null;


        return initials;
    }

    /**
     * Reports whether any row of the list currently shown is flagged 1.
     */
    private boolean isSelected() {
        boolean result = false;
        for (int i : selection) {
            if (i == 1) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Splits comma lists into repeated parameters and always appends the stock condition. Example:
     * "brand_id=3,7&sort=new" becomes "brand_id=3&brand_id=7&sort=new&where[unsold_count][gt]=0".
     */
    private String toUrl(String url) {
        String[] params = url.split("&");
        StringBuilder stringBuilder = new StringBuilder();
        String[] pair;
        for (int i = 0; i < params.length; i++) {
            // Skips empty pieces left by a leading, trailing or doubled "&".
            if (params[i].length() > 0) {
                pair = params[i].split("=");
                // A comma at position 0 does not count, so a value such as ",3" is copied
                // unchanged.
                if (pair[1].indexOf(",") > 0) {
                    // 逗号分隔的多个值拆成多个同名参数
                    String[] ids = pair[1].split(",");
                    for (int j = 0; j < ids.length; j++) {
                        stringBuilder.append(pair[0] + "=" + ids[j] + "&");
                    }
                } else {
                    stringBuilder.append(pair[0] + "=" + pair[1] + "&");
                }
            }
        }
        stringBuilder.append("where[unsold_count][gt]=0");// 添加库存字段为了按搜索条件搜索的时候返回的都是有货的商品
        return stringBuilder.toString();
    }
}
