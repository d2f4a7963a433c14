/*
 * Builds a search screen: a custom action bar holding an autocomplete text field with a clear
 * icon, over a two-tab pager whose titles come from CONTENT. Every text change sends the current
 * text to the server through SearchModel, and setData rebuilds the drop-down from the category and
 * brand names returned, showing at most ten. Pressing Enter on non-empty text puts the term at the
 * front of a comma-joined list in the "seach_history" preferences, then routes to the product list
 * with the term as KEYWORD. onStart reads the same list to pick the first tab. onStop clears the
 * field, hides the keyboard and gives the action bar a plain title view, while onStart puts the
 * search view back.
 */
package com.jalsano.app.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.helpers.RouteHelper;
import com.jalsano.app.models.SearchModel;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.widget.PagerSlidingTabStrip;
import com.jalsano.app.widget.ResizeLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPageFragment extends BaseFragment {

	/**
	 * Replaced on every suggestion response by setData; the item click listener reads from it.
	 */
	SearchPipeiAdapter aPipeiAdapter;

	PagerSlidingTabStrip indicator;
	private FragmentPagerAdapter adapter;
	// 输入联想实现的AutoCompleteTextView
	private AutoCompleteTextView mEditText;
	private ImageView mImageView;
	private View mView;
	private ViewPager pager;
	/**
	 * Tab titles; their order fixes the page indexes onStart uses: 0 for history, 1 for
	 * recommendations.
	 */
	private static final String[] CONTENT = new String[] {"搜索历史", "热门推荐"};
	public static final String KEYWORD = "keyword";
	public static boolean hasShowDrawer = false;
	private static final int HEIGHT_THREADHOLD = 30;
	private static final String HISTORY_FILED = "history";
	private ArrayAdapter<String> arrayadapter;
	private static final int MSG_RESIZE = 1;
	private ArrayAdapter<String> historyarrayadapter;
	private String[] hisArrays;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	ActionBar actionBar ;
	private View customView ;
	
	/**
	 * Id and parent id lists from the latest suggestion response, kept whole even when the
	 * drop-down shows only ten names.
	 */
	private ArrayList<String> allIds ;
	private ArrayList<String> allParentIds;
	private ResizeLayout searchLayout ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The action bar fetched here is reused by onViewCreated, onStart and onStop to swap the
		// custom view in and out.
		actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.seach_page_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d("SPF" , "created");
		// These views are looked up through the activity, not the fragment view, so the layout
		// must already be attached when this runs.
		searchLayout = (ResizeLayout) getActivity().findViewById(R.id.seach_page_id);
		pager = (ViewPager) getActivity().findViewById(R.id.search_pager);
		//初始化自定义actionbar,就是actionbar中有一个edittext控件和一个ImageView控件
		customView = LayoutInflater.from(getActivity()).inflate(R.layout.seach_custom_actionbar, null);
		mEditText = (AutoCompleteTextView) customView.findViewById(R.id.seach_custom_actionbar_edit);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//软键盘的回车键显示为“搜索”
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		// Threshold 0 lets the drop-down open even for very short text, so it can show when the
		// field is almost empty.
		mEditText.setThreshold(0);
		mEditText.setCursorVisible(true);
		// Sizes scale with screen width: on a 1080 px screen the side padding is 37 px, the field
		// 864 px wide, the right margin 54 px and the left margin 43 px.
		mEditText.setPadding((int)(MeasureUtil.getScreenWidth()*0.035), 0, (int)(MeasureUtil.getScreenWidth()*0.035), MeasureUtil.dip2px(7));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int)(MeasureUtil.getScreenWidth()*0.8),
				RelativeLayout.LayoutParams.WRAP_CONTENT);//重新设置EditText的长度
		lp.rightMargin = (int)(MeasureUtil.getScreenWidth()*0.05);
		lp.leftMargin = (int)(MeasureUtil.getScreenWidth()*0.04);
		lp.bottomMargin = MeasureUtil.dip2px(11);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mEditText.setLayoutParams(lp);
		//这一段代码实现在EditText的上面添加一个Icon，并且作为hint
		Drawable drawable = getResources().getDrawable(R.drawable.search_edit_icon);    
		drawable.setBounds(0, 0, MeasureUtil.dip2px(13), MeasureUtil.dip2px(13));
	    SpannableString spannable = new SpannableString("[smile]寻找商品/品牌");//[smile]为图片占位的字符串
	    ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
	    // The span covers the seven placeholder characters, so the icon draws in their place
	    // before the hint text.
	    spannable.setSpan(span, 0, "[smile]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
	    //将该图片替换字符串中规定的位置中
	    mEditText.setHint(spannable);
		mImageView = (ImageView) customView.findViewById(R.id.seach_DeleteText);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(customView);
		// Tapping the page background drops focus from the field and hides the soft keyboard.
		mView = view.findViewById(R.id.seach_page_id);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("guanbijianpan" , "chufaguanbi");
				mEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例后隐藏软键盘
				imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
			}
		});
		adapter = new SearchPageFragmentPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		indicator = (PagerSlidingTabStrip) view.findViewById(R.id.search_tab);
		indicator.setViewPager(pager);
		indicator.setIsSearch(true);
		// With two pages, a limit of 1 keeps both pages in memory.
		pager.setOffscreenPageLimit(1);
	
		// Every edit shows the clear icon and the drop-down, then hides the icon again if the
		// field became empty. A new server request goes out for every change, including one that
		// empties the field.
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				mImageView.setVisibility(View.VISIBLE);
				mEditText.showDropDown();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mEditText.getText().toString().equals("")) {
					mImageView.setVisibility(View.GONE);
				} 
				initHistory();
			}
		});
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key down of Enter searches, so one press saves history and changes
				// page once.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					 if (TextUtils.isEmpty(mEditText.getText().toString())) {
						 MeasureToast.showToast("请输入要搜索的内容");
					} else {
						saveHistory("history", mEditText);
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						// 跳转到商品列表
						Bundle args = new Bundle() ; 
						args.putString("channel", "productList") ;
						args.putString(KEYWORD, mEditText.getText().toString());
						RouteHelper.changePage(args, 0);
					}
				}
				// Returning false lets the field handle the key itself as well.
				return false;
			}
		});
		// The tapped suggestion is read from the adapter current at the time of the tap.
		mEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String keyword = aPipeiAdapter.getItem(position);
				Log.d("medittext的点击事件", "调用。。。");
			}
		});
	
	
	}

	private void trackSearch(String term) {

	}

	@Override
	public void onStart() {
		super.onStart();
		actionBar.setCustomView(customView);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling the keyboard here opens it with the field focused as the page becomes visible.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// 显示出热门推荐搜索还是历史记录搜索
		String[] hisArrays = getActivity().getSharedPreferences(
				"seach_history", Context.MODE_PRIVATE)
				.getString(SearchPageFragment.HISTORY_FILED, "")
				.split(",");
		Log.d("SearchPageFragment" , "hisArray[0] = " + hisArrays[0]);
		if (!hisArrays[0].equals("")) {
			pager.setCurrentItem(0);
		} else {
			pager.setCurrentItem(1);
		}
	}

	/**
	 * Waits 100 ms on the main thread before showing or hiding the keyboard according to hasFocus.
	 */
	private void onFocusChange(final boolean hasFocus) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				InputMethodManager imm = (InputMethodManager) mEditText
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
				}

			}
		}, 100);

	}
	/**
	 * 自动补全: 根据输入的关键字从服务器获取分类和品牌的联想词
	 */
	private void initHistory() {
		// The text is captured once, so the request uses the text as it was when the change fired.
		final String editText = mEditText.getText().toString() ;
		SearchModel searchModel = new SearchModel() ;
		Map<String, String> params = new HashMap<String, String>() ;
		params.put("keyword", URLEncoder.encode(editText)) ;
		// The response must hold both "category_search" and "brands_search" arrays; if either is
		// missing, the exception is caught and the old suggestions stay.
		searchModel.fetchModelFromRemote(params, new UtilVolley.JsonResponse() {
			
			@Override
			public void onSuccess(JSONObject response, JSONArray responseArray) {
				try {
					JSONArray categoryArray = response.getJSONArray("category_search");
					JSONArray brandArray = response.getJSONArray("brands_search");
					/**
					 * 名字列表
					 */
					ArrayList<String> names = new ArrayList<String>() ;
					// id列表
					ArrayList<String> ids = new ArrayList<String>() ;
					// parentid列表
					ArrayList<String> parentIds = new ArrayList<String>() ;
					Log.d("SearchPageFragment..." , responseArray.toString());
					// For each category the id and parent id are collected, but a name that is
					// exactly " > root" is left out of the names.
					if (categoryArray.length() > 0)
					{
						for (int i = 0; i < categoryArray.length(); i++) {
								String name = categoryArray.getJSONObject(i).getString("name") ;
								String id = categoryArray.getJSONObject(i).getString("id") ;
								String parentId = categoryArray.getJSONObject(i).getString("parent_id") ;
								ids.add(id) ;
								parentIds.add(parentId) ;
								if (!name.equals(" > root"))
									names.add(name) ;
							}
							
					}
					if (brandArray != null)
					{
						// Brands have no parent, so null is added to keep parentIds the same
						// length as ids.
						for (int i = 0; i < brandArray.length(); i++) {
							String name = brandArray.getJSONObject(i).getString("name") ;
							String id = brandArray.getJSONObject(i).getString("id") ;
							ids.add(id) ;
							parentIds.add(null) ;
							names.add(name) ;
						}
					}
					String[] s_names = new String[names.size()] ;
					setData(names.toArray(s_names), ids, parentIds) ;
				
				} catch (Exception e) {
				}
			}

			@Override
			public void onError(VolleyError error) {
				
			}
		}) ;
	}
	/**
	 * 联想词库的adapter
	 */
	private void setData(String []s_names, ArrayList<String> idList, ArrayList<String> parentIds)
	{
		// The id lists are kept in full while the names may be cut down below.
		allIds =  idList;
		allParentIds = parentIds ;
		// 只取前10个
		if (s_names.length > 10) {
			String []newArrays = new String[10] ;
			System.arraycopy(s_names, 0, newArrays, 0, 10);
			Log.d("hishorys_listdata", newArrays.toString());
			aPipeiAdapter = new SearchPipeiAdapter(getActivity(), R.layout.history_text, newArrays);
		} else {
			aPipeiAdapter = new SearchPipeiAdapter(getActivity(), R.layout.history_text, s_names);	
		}
		System.out.println("diaoyong初始化方法");
		// A new adapter replaces the old one on every response, so the drop-down always shows the
		// latest result.
		mEditText.setAdapter(aPipeiAdapter);
		aPipeiAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 把输入的字段缓存到SharedPreferen文件中
	 * 
	 * @param field
	 *            字段
	 * @param auto
	 *            editText
	 */
	@SuppressWarnings("static-access")
	private void saveHistory(String field, EditText auto) {
		// Example: stored "b,a," with text "a" contains "a,", so it becomes "b," and then "a,b,".
		// A repeated term moves to the front instead of appearing twice.
		String text = auto.getText().toString();
		SharedPreferences sp = getActivity().getSharedPreferences(
				"seach_history", getActivity().MODE_PRIVATE);
		String longhistory = sp.getString(field, "");
		if (longhistory.contains(text + ",")) {
			longhistory = longhistory.replace(text + ",", "");
		}
		StringBuilder sb = new StringBuilder(longhistory);
		sb.insert(0, text + ",");
		Log.d("SearchPageFragment.", sb.toString());
		// commit writes synchronously, so onStart reads the new list on the next visit.
		sp.edit().putString(field, sb.toString()).commit();
	}
	class SearchPageFragmentPagerAdapter extends FragmentPagerAdapter {
		public SearchPageFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return null ;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position within the two titles.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	
	}
	@Override
	public void onStop() {
		super.onStop();
		// Clearing the text also fires the watcher, which hides the clear icon.
		mEditText.setText("");
		InputMethodManager imm = (InputMethodManager) mEditText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
		// The plain title layout replaces the search field while the fragment is stopped; onStart
		// restores the search field.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_title_layout, null) ;
		// 切换回普通标题栏
		actionBar.setCustomView(view);
	}
	@Override
	public void onDestroy() {
		super.onDestroy(); 
	}
	 class SearchPipeiAdapter extends ArrayAdapter<String> {

		private Context context;

		
		public SearchPipeiAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout textListView;
			// A recycled row is reused as the LinearLayout built here; otherwise history_text is
			// inflated into a new one.
			if (convertView == null) {
				textListView = new LinearLayout(getContext());
				LayoutInflater.from(context).inflate(R.layout.history_text, textListView, true) ; 
			} else {
				textListView = (LinearLayout)convertView ;
			}
			String str = getItem(position);
			Log.d("区分大小写", "" + str.equalsIgnoreCase(str));
			Log.d("name" , str) ;
	     
	    	TextView mTextView = (TextView)textListView.findViewById(android.R.id.text1) ;
	    	SpannableString msp = new SpannableString(str);  
	    	// 模糊匹配，所有匹配到关键字的位置都变黑
	        for(int i= 0;i<str.length();) {  
	            final int start = str.toLowerCase().indexOf(mEditText.getText().toString().toLowerCase(), i);  
	            if(start != -1) {  
	                msp.setSpan(new ForegroundColorSpan(Color.BLACK), start, mEditText.getText().toString().length()+start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
	             
	                i = start + 1 ;  
	            } else {
	                break ;  
	            }  
	        }  
	      
	        // The base colour is set on the view, while the black spans override it only over the
	        // matched ranges.
	        mTextView.setTextColor(context.getResources().getColor(R.color.qianhuise));  
	        mTextView.setText(msp) ; 
			return textListView ;
	    }
	}
}
