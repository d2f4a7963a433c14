/*
 * Search screen: the user picks a keyword by typing it, tapping a hot-keyword chip fetched from
 * the server, tapping a saved history chip or choosing a drop-down suggestion, and each path opens
 * ListPageActivity with that keyword. History is one comma-joined string in the "seach_history"
 * preferences. saveHistory puts each search at the front of it, onStart splits it into chips, and
 * onStop removes those chips so the next onStart does not add them twice. Every text change calls
 * initHistory, which fetches category and brand matches and hands them to setData. setData
 * installs a new SearchPipeiAdapter, which colours each match of the typed text.
 */
package com.jalsano.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.models.SearchModel;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.utils.Util;
import com.jalsano.app.widget.TitleView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SeachActivity extends BaseActivity {
	/**
	 * KEYWORD and KEY_SEARCH are the Bundle keys read by ListPageActivity; every search path here
	 * sets KEY_SEARCH to "true".
	 */
	public static final String KEY_SEARCH = "key_search";
	/**
	 * Set by setData from the latest suggestion response; brand entries have a null parent id.
	 */
	private ArrayList<String> allIds;
	private ArrayList<String> allParentIds;
	public static final String KEYWORD = "keyword";
	/**
	 * Key of the history string inside the "seach_history" preference file.
	 */
	private static final String HISTORY_FILED = "history";
	private TitleView mHistoryTitleView;
	private TitleView mHotTitleView;
	private SpannableString msp = null;
	private AutoCompleteTextView mEditText;
	private ImageView closeSeach;
	private TextView backBtn;
	private View historyAll;
	private ImageView historyBottomLine;
	private ImageView clearHistory;
	/**
	 * Replaced on every suggestion response; the item-click listener reads the chosen name from
	 * whichever adapter is current.
	 */
	private SearchPipeiAdapter aPipeiAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seach);
		mEditText = (AutoCompleteTextView) findViewById(R.id.etSearch);
		mEditText.setDropDownVerticalOffset(MeasureUtil.dip2px(15));//设置下拉列表的垂直偏移
		mEditText.setDropDownWidth(MeasureUtil.getScreenWidth());  //设置下拉列表的宽度  
		backBtn = (TextView) findViewById(R.id.seach_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		historyAll = findViewById(R.id.history_all);
		historyBottomLine = (ImageView) findViewById(R.id.seach_history_bottom_line);
		closeSeach = (ImageView) findViewById(R.id.ivDeleteText);
		clearHistory = (ImageView) findViewById(R.id.clear_history_btn);
		mHistoryTitleView = (TitleView) findViewById(R.id.seach_history_titleview);
		mHotTitleView = (TitleView) findViewById(R.id.seach_hot_titleview);
		UtilVolley volley = new UtilVolley(SeachActivity.this);
		
		// Hot keywords load once per onCreate. Each "name" in the "hotkeyword" array becomes a
		// chip, and each chip's listener finds itself by loop index, which only works if
		// mHotTitleView holds no other children.
		volley.get(AppConfig.getTouchHost()+"/operations/read_operations.json", new UtilVolley.JsonResponse() {
			
			@Override
			public void onSuccess(JSONObject json, JSONArray result) {
				
				try {
					JSONArray hotPoints = json.getJSONArray("hotkeyword");
					for (int i = 0;i < hotPoints.length();i++) {
						final int index = i;
						String hotkeyword = hotPoints.getJSONObject(i).getString("name");
						// Inflated without a parent, so the params passed to addView decide the
						// layout.
						final TextView hotView = (TextView) LayoutInflater.from(SeachActivity.this).inflate(R.layout.seach_textview,null);
						hotView.setText(hotkeyword);
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(MeasureUtil.dip2px(0), MeasureUtil.dip2px(5), MeasureUtil.dip2px(10), MeasureUtil.dip2px(8));
						mHotTitleView.addView(hotView,params);
						mHotTitleView.getChildAt(i).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View view) {
								TextView keywordView = (TextView) mHotTitleView.getChildAt(index);
								
								// Setting the text fires the TextWatcher, so a suggestion request
								// also starts. saveHistory then reads the box, which now holds the
								// chip's keyword.
								mEditText.setText(keywordView.getText());
								mEditText.setSelection(keywordView.getText().length());
								
								Bundle arg = new Bundle();
								arg.putString(KEYWORD,keywordView.getText().toString());
								arg.putString(KEY_SEARCH, "true");
								
								ChangeActivity.changeActivity(SeachActivity.this, arg, ListPageActivity.class);
								// 保存搜索历史
								saveHistory(HISTORY_FILED, mEditText);
								
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onError(VolleyError error) {
				
				Log.d("SeachActivity", "error = " + error.getMessage());
				
			}
		});
		
		// A threshold of 0 lets showDropDown display suggestions even when the box is empty.
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		mEditText.setThreshold(0);//开始自动提示的字数
		mEditText.setCursorVisible(true);
		
		closeSeach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});
		//edittext输入的实时监听事件
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every change, including one that empties the box; afterTextChanged then
				// hides the clear button again.
				closeSeach.setVisibility(View.VISIBLE);
				mEditText.showDropDown();//设置键盘事件的自动完成提示  
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(mEditText.getText().toString().equals("")){
					closeSeach.setVisibility(View.GONE);
				}
				// Every keystroke sends a new suggestion request, even when the box is empty.
				initHistory();
			}
		});
		// 给etsearch控件设置键盘事件
		mEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// The search only runs when Util.isFastDoubleClick(200) returns true. Returning
				// false leaves the key event to the default handling.
				if(keyCode == KeyEvent.KEYCODE_ENTER){
						if (Util.isFastDoubleClick(200)) {
							if(TextUtils.isEmpty(mEditText.getText().toString())){
								MeasureToast.showToast("请输入要搜索的内容");
							}else{
								//保存搜索历史
								saveHistory(HISTORY_FILED,mEditText);
								// Hides the soft keyboard before leaving the screen.
								InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								 
								Bundle arg = new Bundle();
								arg.putString(KEYWORD,mEditText.getText().toString());
								arg.putString(KEY_SEARCH, "true");
								ChangeActivity.changeActivity(SeachActivity.this, arg, ListPageActivity.class);
							}					
						}	
					}
				return false;
				}
			});
		mEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the current adapter's array, which setData limits to ten
				// names.
				String s =aPipeiAdapter.getItem(position);
				Log.d("medittext的点击事件","调用。。。");
				Bundle arg = new Bundle();
				arg.putString(KEYWORD,s);
				
				arg.putString(KEY_SEARCH, "true");
				ChangeActivity.changeActivity(SeachActivity.this, arg, ListPageActivity.class);
				// 保存搜索历史
				saveHistory(HISTORY_FILED, mEditText);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// History is rebuilt on every start, so its chips must have been removed in onStop.
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		SharedPreferences sharedPreferences = SeachActivity.this.getSharedPreferences("seach_history", Context.MODE_PRIVATE);
		String longhistory = sharedPreferences.getString(HISTORY_FILED, "");
		//显示之前缓存的记录历史
		final String[][] hisArrays = new String[1][1];  
		// Splitting drops trailing empty entries, so "shoes,bag," gives ["shoes","bag"], while an
		// empty string gives [""]. That is why an empty first element means there is no history.
		hisArrays[0] = longhistory.split(",");  
		if(hisArrays[0][0]==null||hisArrays[0][0].equals("")){
			historyAll.setVisibility(View.GONE);
			historyBottomLine.setVisibility(View.GONE);
		}else{
			historyAll.setVisibility(View.VISIBLE);
			historyBottomLine.setVisibility(View.VISIBLE);
		}
		Log.d("SearchPageFragment","hisArray[0] = " + hisArrays[0]);
		// With more than ten entries, indices 0 to 10 are shown, so eleven chips at most.
		if(hisArrays[0].length>10){

			setHistoryText(11,hisArrays[0]);
		}else{
			setHistoryText(hisArrays[0].length,hisArrays[0]);
		}
		// Clearing empties the whole preference file and hides the history section; the chips stay
		// in the layout until onStop removes them.
		clearHistory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				clearHistory();
				historyAll.setVisibility(View.GONE);
				historyBottomLine.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * length must not exceed hisArrays.length. The chips are appended, so index i matches its
	 * child only while mHistoryTitleView starts empty, which onStop's removeAllViews ensures.
	 */
	private void setHistoryText(int length,String[] hisArrays){
		for (int i = 0;i < length;i++) {
			final int index = i;
			final TextView hisView = (TextView) LayoutInflater.from(SeachActivity.this).inflate(R.layout.seach_textview,null);
			hisView.setText(hisArrays[i]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(MeasureUtil.dip2px(0), MeasureUtil.dip2px(5), MeasureUtil.dip2px(10), MeasureUtil.dip2px(8));
			mHistoryTitleView.addView(hisView,params);
			
			//点击事件
			mHistoryTitleView.getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					TextView keywordView = (TextView)mHistoryTitleView.getChildAt(index);
					
					mEditText.setText(keywordView.getText());
					mEditText.setSelection(keywordView.getText().length());
					
					Bundle arg = new Bundle();
					arg.putString(KEYWORD,keywordView.getText().toString());
					arg.putString(KEY_SEARCH, "true");
					ChangeActivity.changeActivity(SeachActivity.this, arg, ListPageActivity.class);
					//保存搜索历史
					saveHistory(HISTORY_FILED, mEditText);
					
				}
			});
		} 
	}
	
	@Override
	public void onBackPressed() {
		// When the window's soft-input mode equals SOFT_INPUT_STATE_VISIBLE, the first back press
		// switches it to hidden instead of closing the screen.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if(params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * 获取上下提示
	 */
	private void initHistory() {
		String editText = mEditText.getText().toString();
		SearchModel searchModel = new SearchModel();
		Map<String, String> params = new HashMap<String, String>();
		// The text is URL-encoded with the platform default charset before it becomes the request
		// parameter.
		params.put("keyword", URLEncoder.encode(editText));
		searchModel.fetchModelFromRemote(params,
				new UtilVolley.JsonResponse() {
					
					@Override
					public void onSuccess(JSONObject json, JSONArray result) {
						
						try {
							// Category matches come from "category_search" and brands from
							// "brands_search"; a missing array throws, and the empty catch below
							// leaves the old suggestions in place.
							JSONArray jsonArray = json.getJSONArray("category_search");
							JSONArray jsonOthers = json.getJSONArray("brands_search");
							ArrayList<String> names = new ArrayList<String>();
							ArrayList<String> ids =  new ArrayList<String>();
							ArrayList<String> parentIds  =  new ArrayList<String>();
							Log.d("SearchPageFragment...",result.toString());
							if(jsonArray.length()>0){
								for (int i = 0; i <jsonArray.length(); i++) {
									String name = jsonArray.getJSONObject(i).getString("name");
									String id = jsonArray.getJSONObject(i).getString("id");
									String parentId = jsonArray.getJSONObject(i).getString("parent_id");
									ids.add(id);
									parentIds.add(parentId);
									// A category named " > root" is left out of names, but its id
									// and parent id are still added.
									if(!name.equals(" > root"))
										names.add(name);
								}
							}
							//品牌
							if(jsonOthers!=null){
								for (int i = 0; i < jsonOthers.length(); i++) {
									String name = jsonOthers.getJSONObject(i).getString("name");
									String id = jsonOthers.getJSONObject(i).getString("id");
									ids.add(id);
									// Brands have no parent, so a null keeps parentIds the same
									// length as ids.
									parentIds.add(null);
									names.add(name);
								}
							}
							
							
							setData(names.toArray(new String[names.size()]),ids, parentIds);
						} catch (Exception e) {
							
						}
					}
					
					@Override
					public void onError(VolleyError error) {
					}
				});
			
	}

	/**
	 * With more than ten names only the first ten are kept. For example, 14 names give an adapter
	 * over indices 0 to 9.
	 */
	private void setData(String[] s_names,ArrayList<String> ids,ArrayList<String> parentIds) {
		allIds = ids;
		allParentIds = parentIds;
		//调用比对适配器
		if(s_names.length>10){
			String[] newArrays = new String[10];
			System.arraycopy(s_names, 0, newArrays, 0, 10);
			Log.d("hishorys_listdata",newArrays.toString());
			aPipeiAdapter = new SearchPipeiAdapter(this, R.layout.history_text,newArrays);
		}else{
			aPipeiAdapter = new SearchPipeiAdapter(this, R.layout.history_text,s_names);
		}
		System.out.println("diaoyong初始化方法");
		// A new adapter is installed on every response, replacing the previous suggestion list.
		mEditText.setAdapter(aPipeiAdapter);
		aPipeiAdapter.notifyDataSetChanged();
		
	}

	/**
	 * 保存搜索历史
	 */
	private void saveHistory(String field, EditText auto) {
		// The text is stored as typed, so a text containing a comma later splits into several
		// history entries.
		String text = auto.getText().toString();
		SharedPreferences sp = getSharedPreferences("seach_history", Context.MODE_PRIVATE); // 判断是否含有如果有就替换
		String longhistory = sp.getString(field, "");
		// 只匹配完整的记录项，避免误删包含该文字的其他记录
		String padded = "," + longhistory;
		if (padded.contains("," + text + ",")) {
			longhistory = padded.replace("," + text + ",", ",").substring(1);
		}
		StringBuilder sb = new StringBuilder(longhistory);
		sb.insert(0, text + ",");
		Log.d("SearchPageFragment.",sb.toString());
		// commit writes synchronously, so onStart sees the new entry when returning from the
		// result page.
		sp.edit().putString(field, sb.toString()).commit();

	}

	/**
	 * 清空搜索历史
	 */
	private void clearHistory() {
		SharedPreferences sp = getSharedPreferences("seach_history", Context.MODE_PRIVATE);
		// clear removes every key in the file, not just the history field.
		sp.edit().clear().commit(); // 清空所有记录
	}
    
    /**
	 * 搜索历史数据适配器
	 *
	 */
	class SearchPipeiAdapter extends ArrayAdapter<String> {
		/**
		 * Suggestion adapter whose rows show each name with every case-insensitive match of the
		 * typed text in black.
		 */
		private Context context;
		public SearchPipeiAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout textListView;
			// A recycled row is assumed to be the LinearLayout built here; the inflated row must
			// contain android.R.id.text1.
			if (convertView == null) {
				textListView = new LinearLayout(getContext());
				LayoutInflater.from(context).inflate(R.layout.history_text,
						textListView, true);
			} else {
				textListView = (LinearLayout) convertView;
			}
			String str = getItem(position);
			Log.d("区分大小写", str.equalsIgnoreCase(str) + "");
			Log.d("name", str);

			TextView mTextView = (TextView) textListView
					.findViewById(android.R.id.text1);
			SpannableString msp = new SpannableString(str);
			// 将符合条件的关键字变色
			for (int i = 0; i < str.length();) {
				int c = str.toLowerCase().indexOf(
						mEditText.getText().toString().toLowerCase(), i);
				if (c == -1) {
					break;
				}
				msp.setSpan(new ForegroundColorSpan(Color.BLACK), c, c
						+ mEditText.getText().toString().length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				i = c + 1;
			}

			// The base colour comes from the resource, and the black spans override it on the
			// matched parts.
			mTextView.setTextColor(context.getResources().getColor(
					R.color.qianhuise));
			mTextView.setText(msp);
			return textListView;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the text fires the TextWatcher, so one more suggestion request is sent.
		mEditText.setText("");
		// Removing the history chips keeps onStart from appending them a second time.
		mHistoryTitleView.removeAllViews();
		InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); //强制隐藏键盘
		LayoutInflater.from(this).inflate(R.layout.action_bar_title_layout, null);
	}
}
