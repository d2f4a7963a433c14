/*
 * Converts product-list filters between three forms: page arguments in a Bundle (deep-link keys
 * such as fcat, fprice and fv-prefixed keys), server facet JSON, and lists of FilterItem
 * selections. From these it builds VolleyParams request parameters and ampersand-joined query
 * strings. The category level (CATEGORY_1 to CATEGORY_3) comes either from category keys already
 * in the Bundle or from fetching the fcat category through CategoryModel and reading its parent_id
 * and grand_id. That level decides which category facets are dropped and which FilterItemType an
 * fcat value becomes. The callback variants deliver results through ICreateFilterItems or
 * ICreateVolleyParams, and the concat methods merge lists in place into their first argument.
 */
package com.jalsano.app.helpers;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsano.app.models.CategoryModel;
import com.jalsano.app.mvpmodels.DeeplinkKey;
import com.jalsano.app.mvpmodels.FilterItem;
import com.jalsano.app.mvpmodels.FilterItemType;
import com.jalsano.app.mvpmodels.FilterParamsType;
import com.jalsano.app.mvpmodels.FilterPriceSubItem;
import com.jalsano.app.mvpmodels.FilterSubItem;
import com.jalsano.app.mvpmodels.RequestParamsType;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.network.VolleyParams;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no state, so each call works only on its arguments;
 * createFilterItems also removes keys from the facet it is given.
 */
public class FilterManager {

	private static final String TAG = "FilterManager";

	/**
	 * Category levels passed to createFilterItems and the private createFilterItem; CATEGORY_NONE
	 * is the fallback when the level is unknown or the category lookup fails.
	 */
	public static final int CATEGORY_NONE = 0;
	public static final int CATEGORY_1 = 1;
	public static final int CATEGORY_2 = 2;
	public static final int CATEGORY_3 = 3;


	/**
	 * Picks a category level for the facet and hands the built items to the handler, either at
	 * once or after a CategoryModel request when only fcat is known.
	 */
	public static void createFilterItem(Bundle pageArgument,JSONObject facet,ICreateFilterItems handler){
		ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
		// A null facet yields an empty list, and that is the only path that checks handler for
		// null.
		if(facet==null){
			if(handler!=null){
				handler.onCreateSuccess(filterItems);
			}
		}else{
			if(pageArgument!=null){
				// The keys are tested in this order, so category1_id wins when several category
				// keys are present.
				if(pageArgument.containsKey("category1_id")){
					handler.onCreateSuccess(createFilterItems(CATEGORY_1, facet));
				}else if(pageArgument.containsKey("category2_id")){
					handler.onCreateSuccess(createFilterItems(CATEGORY_2, facet));
				}else if(pageArgument.containsKey("category3_id")){
					handler.onCreateSuccess(createFilterItems(CATEGORY_3, facet));
				}else if(pageArgument.containsKey("fcat")){
					// Only the first id of a comma list is looked up: "12,15" fetches category 12.
					// A non-numeric value throws NumberFormatException here.
					new CategoryModel().fetchModel(Integer.parseInt(pageArgument.getString("fcat").split(",")[0]), new UtilVolley.JsonResponse() {
						
						@Override
						public void onSuccess(JSONObject response, JSONArray responseArray) {
							try {
								if(response == null){
									handler.onCreateSuccess(FilterManager.createFilterItems(CATEGORY_NONE,facet));
									return;
								}
								// 根据 parent_id / grand_id 判断类目层级
								if(response.getInt("parent_id")==1){
									// parent_id equal to 1 gives CATEGORY_1. Otherwise a grand_id
									// that is present and not JSON null gives CATEGORY_3, and a
									// missing or null grand_id gives CATEGORY_2.
									handler.onCreateSuccess(FilterManager.createFilterItems(CATEGORY_1,facet));
								}else if(response.getInt("parent_id")!=1 && !response.isNull("grand_id")){
									handler.onCreateSuccess(FilterManager.createFilterItems(CATEGORY_3, facet));
								}else{
									handler.onCreateSuccess(FilterManager.createFilterItems(CATEGORY_2, facet));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A missing parent_id makes getInt throw, so the items are still
								// built, with CATEGORY_NONE.
								handler.onCreateSuccess(FilterManager.createFilterItems(CATEGORY_NONE,facet));
							}
						}
						
						@Override
						public void onError(VolleyError error) {
							// On a network error the handler still receives items, built without a
							// category level.
							handler.onCreateSuccess(FilterManager.createFilterItems(CATEGORY_NONE,facet));
						}
					});
				}else{
					handler.onCreateSuccess(createFilterItems(CATEGORY_NONE,facet));
				}
			}else{
				handler.onCreateSuccess(createFilterItems(CATEGORY_NONE,facet));
			}
		}
	}
	
	/**
	 * Turns each remaining facet key into FilterItems after first dropping the category facets
	 * that don't apply to this level.
	 */
	public static ArrayList<FilterItem> createFilterItems(int category, JSONObject facet){
		ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
		if(facet!=null){
			switch (category) {
			// CATEGORY_1 keeps only the category2_id facet. CATEGORY_2 and CATEGORY_3 keep only
			// category3_id. Any other value keeps only category1_id.
			case CATEGORY_1:
				facet.remove(FilterItemType.category1_id.toString());
				facet.remove(FilterItemType.category3_id.toString());
				break;
			case CATEGORY_2:
				facet.remove(FilterItemType.category1_id.toString());
				facet.remove(FilterItemType.category2_id.toString());
				break;
			case CATEGORY_3:
				facet.remove(FilterItemType.category1_id.toString());
				facet.remove(FilterItemType.category2_id.toString());
				break;
			default:
				Log.w(TAG, "createFilterItems error cateogry type");
				facet.remove(FilterItemType.category2_id.toString());
				facet.remove(FilterItemType.category3_id.toString());
				break;
			}
     		// The keys are read after the removals, so dropped category facets are never visited.
     		Iterator<String> keys = facet.keys();
			while(keys.hasNext()){
				String type = keys.next();
				// valueOf throws IllegalArgumentException for a key with no FilterItemType
				// constant, and nothing here catches it.
				FilterItemType pType = FilterItemType.valueOf(type);
				FilterItem filterItem = null;
				// The values facet is an array of groups, and each group becomes its own
				// FilterItem named by the group's name field.
				if(pType==FilterItemType.values){
					try {
						JSONArray values = facet.getJSONArray("values");
						for(int i=0 ; i<values.length();i++){
							JSONObject valueItem = values.getJSONObject(i);
							filterItem = new FilterItem(valueItem.getString("name"),
									FilterItemType.values);
							// options holds JSON array text that Gson maps into FilterSubItem
							// objects.
							ArrayList<FilterSubItem> filterSubItems = new Gson().fromJson(valueItem.getString("options"),new TypeToken<ArrayList<FilterSubItem>>(){}.getType());
							for(FilterSubItem subItem : filterSubItems){
								subItem.setName(subItem.getValue());
							}
							filterItem.getSubItems().addAll(filterSubItems);
							// Groups are added one by one inside this loop, which is why the add
							// below skips the values type.
							filterItems.add(filterItem);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(pType==FilterItemType.price){
					filterItem = new FilterItem("",FilterItemType.valueOf(type));
					try {
						// Each price entry looks like {"value":[100,200],"count":5} and becomes
						// FilterPriceSubItem(100, 200, 5).
						JSONArray priceItems = facet.getJSONArray(type);
						for(int i=0 ; i<priceItems.length() ; i++){
							JSONObject pItem = priceItems.getJSONObject(i);
							JSONArray pValues = pItem.getJSONArray("value");
							FilterPriceSubItem subItem = new FilterPriceSubItem(pValues.getInt(0),pValues.getInt(1),pItem.getInt("count"));
							filterItem.getSubItems().add(subItem);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					filterItem = new FilterItem("",FilterItemType.valueOf(type));
					try {
						// Every other facet is a JSON array that Gson maps straight into
						// FilterSubItem objects.
						ArrayList<FilterSubItem> filterSubItems = new Gson().fromJson(facet.getString(type),new TypeToken<ArrayList<FilterSubItem>>(){}.getType());
						filterItem.getSubItems().addAll(filterSubItems);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Only the values branch can leave filterItem null, when its array is empty or its
				// first group fails to parse.
				if(filterItem==null){
					Log.w(TAG, pType.toString() + " filterItem is null,创建失败");
				}else{
					if(pType!=FilterItemType.values){
						filterItems.add(filterItem);
					}
					// For these types the display name is the raw value.
					if(pType==FilterItemType.color || pType==FilterItemType.measure || pType==FilterItemType.target){
						for(FilterSubItem item : filterItem.getSubItems()){
							item.setName(item.getValue());
						}
					}
				}
			}
		}
		return filterItems;
	}

	/**
	 * Builds request parameters from page arguments, always starting with filter=true.
	 */
	public static VolleyParams createVolleyParams(Bundle pageArgument,boolean needFilterParams) {
		VolleyParams params = new VolleyParams();
		params.add("filter", "true");
		if (pageArgument != null) {
			Iterator<String> keysIterator = pageArgument.keySet().iterator();
			while (keysIterator.hasNext()) {
				String key = keysIterator.next();
				try {
					// Keys that aren't DeeplinkKey constants throw here and are handled in the
					// catch block.
					DeeplinkKey pType = DeeplinkKey.valueOf(key);
					// 过滤brand
					if (pType.equals(DeeplinkKey.fbrand)
							|| pType.equals(DeeplinkKey.fcat)
							|| pType.equals(DeeplinkKey.fcolor)
							|| pType.equals(DeeplinkKey.fprice)
							|| pType.equals(DeeplinkKey.fsize)
							|| pType.equals(DeeplinkKey.ftarget)) {
						// These six keys add nothing here, and continue also skips the debug log
						// below.
						continue;
					} else if (pType == DeeplinkKey.keyword) {
						params.add(key, pageArgument.getString(key));
					} else if (pType == DeeplinkKey.recent) {
						params.add("where[recommend]", "newest");
						// An empty arrived_at lower bound goes along with the newest ordering.
						params.add("where[arrived_at][gt]", "");
					} else if (pType == DeeplinkKey.fcat) {
						if (!pageArgument.keySet().contains(
								DeeplinkKey.category1_id.toString())) {
							params.add(
									"where[" + pType.getRequestParamsType()
											+ "][]",
									pageArgument.getString(key));
						} else {
							params.add("where["
									+ RequestParamsType.category2_id + "][]",
									pageArgument.getString(key));
						}
					} else {
						// The general case sends where[<request type>][] with the raw value; a
						// comma list stays a single string.
						params.add(
								"where[" + pType.getRequestParamsType() + "][]",
								pageArgument.getString(key));
					}
					Log.d(TAG, pType.getRequestParamsType().toString() + " key = "
							+ pageArgument.getString(key));
				} catch (IllegalArgumentException e) {
					// Only when needFilterParams is set: "fv12" becomes values[12][] and a bare
					// "fv" becomes values[][].
					if (key.startsWith("fv") && needFilterParams) {
						params.add("values[" + (key.length() > 2 ? key.substring(2) : "") + "][]"
								, pageArgument.getString(key));
					} else if (key.equals("arrivedAt")) {
						// arrivedAt counts days back from now: "7" gives now minus 7 ×
						// ONE_DAY_MSEC, formatted by Util.minsecToISODate. A non-numeric count
						// throws, because this runs inside the catch block.
						int count = Integer.parseInt(pageArgument.getString(key));
						long minsec = Util.ONE_DAY_MSEC * count;
						String targetDate = Util.minsecToISODate((new Date()).getTime() - minsec);
						params.add("where[arrived_at][gt]",targetDate);
					} else if (key.equals("brand_id")) {
						params.add("where[brand_id][]",pageArgument.getString(key));
						Log.d(TAG, "key = " + pageArgument.getString(key));
					}
				}
			}
			// Added only when the bundle is non-null, so a null bundle yields just filter=true.
			params.add("where[unsold_count][gt]","0");
		}
		return params;
	}

	/**
	 * Builds a query string that starts with a fixed first pair, so each later pair can simply
	 * begin with "&". The bundle must be non-null.
	 */
	public static String createDeepLink(Bundle bundle) {

		String deeplinkStr = "ghq_extra=invalid";
		Iterator<String> keysIterator = bundle.keySet().iterator();
		while (keysIterator.hasNext()) {
			String key = keysIterator.next();
			Log.i("ghq", "key : " + key);
			// Catching Exception also covers a malformed fprice, not just unknown keys.
			try {
				DeeplinkKey pType = DeeplinkKey.valueOf(key);
				if (pType == DeeplinkKey.keyword) {
					deeplinkStr += "&" + key + "=" + bundle.getString(key);
				} else if (pType == DeeplinkKey.recent) {
					// no empty "where[arrived_at][gt]=": ScreenActivity, ScreenSave and ScreenModel split
					// every pair on "=" and read its value
					deeplinkStr += "&where[recommend]=newest";
				} else if (pType == DeeplinkKey.fcat) {
					// If category1_id is in the bundle, fcat is sent as a category2_id condition;
					// otherwise it uses its own request type.
					if (!bundle.keySet().contains(
							DeeplinkKey.category1_id.toString())) {
						deeplinkStr += "&where[" + pType.getRequestParamsType()
								+ "][]=" + bundle.getString(key);
					} else {
						deeplinkStr += "&where[" + RequestParamsType.category2_id
								+ "][]=" + bundle.getString(key);
					}
				} else if(pType == DeeplinkKey.fprice){
					// "100,300" becomes where[X][gteq]=100&where[X][lteq]=300. With no comma, the
					// second split index throws after the gteq pair is already appended, so only
					// that pair remains.
					deeplinkStr += "&where[" + pType.getRequestParamsType() + "][gteq]="
									+ bundle.getString(key).split(",")[0];
					deeplinkStr += "&where[" + pType.getRequestParamsType() + "][lteq]="
							+ bundle.getString(key).split(",")[1];
				} else {
					deeplinkStr += "&where[" + pType.getRequestParamsType() + "][]="
							+ bundle.getString(key);
				}
			} catch (Exception e) {

				// Same fv mapping as the request parameters, but without the needFilterParams
				// check.
				if (key.startsWith("fv")) {

					deeplinkStr += "&values["
							+ (key.length() > 2 ? key.substring(2) : "") + "][]="
							+ bundle.getString(key);
				} else if ( key.equals("arrivedAt")) {

					// Same day arithmetic as createVolleyParams; a non-numeric count throws out of
					// this method.
					int count = Integer.parseInt(bundle.getString(key));
					long minsec = Util.ONE_DAY_MSEC * count;
					String targetDate = Util.minsecToISODate((new Date())
							.getTime() - minsec);
					deeplinkStr += "&where[arrived_at][gt]=" + targetDate;
				}
			}
		}

		return deeplinkStr;
	}

	/**
	 * Follows createDeepLink except that recent also appends an empty arrived_at pair and
	 * unmatched keys are logged.
	 */
	public static String screenDeepLink(Bundle bundle) {

		String deeplinkStr = "ghq_extra=invalid";
		Iterator<String> keysIterator = bundle.keySet().iterator();
		while (keysIterator.hasNext()) {
			String key = keysIterator.next();
			Log.i("ghq", "key : " + key);
			try {
				DeeplinkKey pType = DeeplinkKey.valueOf(key);
				Log.i("ghq", "pType : " + pType.getRequestParamsType());
				if (pType == DeeplinkKey.keyword) {
					deeplinkStr += "&" + key + "=" + bundle.getString(key);
				} else if (pType == DeeplinkKey.recent) {
					// Unlike createDeepLink, this string keeps the empty where[arrived_at][gt]=
					// value.
					deeplinkStr += "&where[recommend]=newest&where[arrived_at][gt]=";
				} else if (pType == DeeplinkKey.fcat) {
					if (!bundle.keySet().contains(DeeplinkKey.category1_id.toString())) {
						deeplinkStr += "&where[" + pType.getRequestParamsType()
								+ "][]=" + bundle.getString(key);
					} else {
						deeplinkStr += "&where[" + RequestParamsType.category2_id
								+ "][]=" + bundle.getString(key);
					}
				} else if (pType == DeeplinkKey.fprice) {
					deeplinkStr += "&where[" + pType.getRequestParamsType() + "][gteq]="
							+ bundle.getString(key).split(",")[0];
					deeplinkStr += "&where[" + pType.getRequestParamsType() + "][lteq]="
							+ bundle.getString(key).split(",")[1];
				} else {
					deeplinkStr += "&where[" + pType.getRequestParamsType() + "][]="
							+ bundle.getString(key);
				}
			} catch (Exception e) {

				if (key.startsWith("fv")) {

					deeplinkStr += "&values["
							+ (key.length() > 2 ? key.substring(2) : "") + "][]="
							+ bundle.getString(key);
				} else if (key.equals("arrivedAt")) {

					int count = Integer.parseInt(bundle.getString(key));
					long minsec = Util.ONE_DAY_MSEC * count;
					String targetDate = Util.minsecToISODate((new Date())
							.getTime() - minsec);
					deeplinkStr += "&where[arrived_at][gt]=" + targetDate;
				} else {
					Log.i("ghq", "pTypekjey : " + key);
				}
			}
		}

		return deeplinkStr;
	}

	/**
	 * Callback form of createVolleyParams: the handler is called exactly once, on the calling
	 * thread. isCategory1 replaces the bundle lookup for category1_id, and brand_id keys get no
	 * special case.
	 */
	public static void createVolleyParams(Bundle pageArgument,
			boolean needFilterParams, boolean isCategory1,
			ICreateVolleyParams handler) {
		VolleyParams params = new VolleyParams();
		params.add("filter", "true");
		if (pageArgument == null) {
			// A null bundle delivers only filter=true, without the unsold_count condition.
			handler.onCreateSuccess(params);
		} else {
			Iterator<String> keysIterator = pageArgument.keySet().iterator();
			while (keysIterator.hasNext()) {
				String key = keysIterator.next();
				try {
					DeeplinkKey pType = DeeplinkKey.valueOf(key);
					// 过滤brand
					if (pType.equals(DeeplinkKey.fbrand)
							|| pType.equals(DeeplinkKey.fcat)
							|| pType.equals(DeeplinkKey.fcolor)
							|| pType.equals(DeeplinkKey.fprice)
							|| pType.equals(DeeplinkKey.fsize)
							|| pType.equals(DeeplinkKey.ftarget)) {
						// ignore
					} else if (pType == DeeplinkKey.keyword) {
						params.add(key, pageArgument.getString(key));
					} else if (pType == DeeplinkKey.recent) {
						params.add("where[recommend]", "newest");
						params.add("where[arrived_at][gt]", "");
					} else if (pType == DeeplinkKey.fcat) {
						if (!isCategory1) {
							params.add("where[" + pType.getRequestParamsType()
									+ "][]", pageArgument.getString(key));
						}else{
							params.add("where[" + RequestParamsType.category2_id
									+ "][]", pageArgument.getString(key));
						}
					} else {
						params.add("where[" + pType.getRequestParamsType() + "][]",
								pageArgument.getString(key));
					}
				} catch (IllegalArgumentException e) {
					if (key.startsWith("fv") && needFilterParams) {
						params.add(
								"values["
										+ (key.length() > 2 ? key.substring(2) : "")
										+ "][]", pageArgument.getString(key));
					} else if ( key.equals("arrivedAt")) {
						int count = Integer.parseInt(pageArgument.getString(key));
						String targetDate = Util.minsecToISODate((new Date())
								.getTime() - Util.ONE_DAY_MSEC * count);
						params.add("where[arrived_at][gt]",targetDate);
					}
				}
			}
			params.add("where[unsold_count][gt]","0");
			handler.onCreateSuccess(params);
		}
	}

	
	
	/**
	 * Passes needFilterParams as true, so fv keys are included.
	 */
	public static VolleyParams createVolleyParams(Bundle pageArgument) {
		return createVolleyParams(pageArgument, true);
	}
	
	/**
	 * Builds request parameters only from the selected sub items. Unlike the Bundle variants, it
	 * adds neither filter=true nor the unsold_count condition.
	 */
	public static VolleyParams createVolleyParams(ArrayList<FilterItem> filterItems) {
		VolleyParams params = new VolleyParams();
		for (FilterItem filterItem : filterItems) {
			// Types not listed in this switch contribute nothing.
			switch (filterItem.getType()) {
			case color:
			case category1_id:
			case category2_id:
			case category3_id:
			case measure:
			case brand_id:
			case target:
				// Each selection adds one entry: a color item with "red" and "blue" selected gives
				// two where[color][] values.
				for (FilterSubItem filterSubItem : filterItem.getSelectedSubItems()) {
					params.add("where[" + filterItem.getType().toString() + "][]",
							filterSubItem.getValue());
				}
				break;

			case values:
				for (FilterSubItem filterSubItem : filterItem.getSelectedSubItems()) {
					// Attribute groups are keyed by the item's name, mirroring the fv-prefixed
					// page arguments.
					params.add("values[" + filterItem.getName().toString() + "][]",
							filterSubItem.getValue());
				}
				break;
			case price:
				for (FilterSubItem filterSubItem : filterItem.getSelectedSubItems()) {
					// Price selections must be FilterPriceSubItem objects, or this cast throws
					// ClassCastException.
					FilterPriceSubItem priceSubItem = (FilterPriceSubItem) filterSubItem;
					// Each selected range adds one gteq/lteq pair, so several ranges give parallel
					// lists.
					params.add("where[price][][gteq]", "" + priceSubItem.getPriceFrom());
					params.add("where[price][][lteq]", "" + priceSubItem.getPriceTo());
				}
				break;
			}
		}
		return params;
	}

	/**
	 * Rebuilds the selected FilterItems from page arguments synchronously, working out the
	 * category level from the bundle's own keys.
	 */
	public static ArrayList<FilterItem> createFilterItem(Bundle pageArgument) {

		ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();

		if (pageArgument != null) {
			Iterator<String> keysIterator = pageArgument.keySet().iterator();
			while (keysIterator.hasNext()) {
				String key = keysIterator.next();
				try {
					// NumberFormatException from the parseInt calls below is also an
					// IllegalArgumentException, so a value like "a,b" for fprice lands in the
					// catch block and is dropped.
					FilterParamsType pType = FilterParamsType.valueOf(key);
					FilterItem filterItem;
					if(pType == FilterParamsType.fcat){
						// With a category1_id key, fcat selects category2 items; with
						// category2_id, category3 items; with neither, category1 items.
						if (pageArgument.keySet().contains(
								RequestParamsType.category1_id.toString())) {
							filterItem = new FilterItem("", FilterItemType.category2_id);
							filterItem.getSelectedSubItems().addAll(createSubItems(FilterItemType.category2_id, pageArgument.getString(key)));
						}else if(pageArgument.keySet().contains(RequestParamsType.category2_id.toString())){
							filterItem = new FilterItem("", FilterItemType.category3_id);
							filterItem.getSelectedSubItems().addAll(createSubItems(FilterItemType.category3_id, pageArgument.getString(key)));
						}else{
							filterItem = new FilterItem("", FilterItemType.category1_id);
							filterItem.getSelectedSubItems().addAll(createSubItems(FilterItemType.category1_id, pageArgument.getString(key)));
						}
					}else if(pType ==FilterParamsType.fprice){
						filterItem = new FilterItem("", FilterItemType.price);
						String[] prices = pageArgument.getString(key).split(",");
						if(prices.length >= 2){
							// A range from page arguments has no facet count, so the count is 0.
							FilterPriceSubItem priceSubItem = new FilterPriceSubItem(Integer.parseInt(prices[0]), Integer.parseInt(prices[1]), 0);
							filterItem.getSelectedSubItems().add(priceSubItem);
						}else{
							// The price item is still added, but with no selection.
							Log.w(TAG, "页面参数fprice值错误");
						}
					}else{
						filterItem = new FilterItem("", pType.getFilterType());
						filterItem.getSelectedSubItems().addAll(createSubItems(
								pType.getFilterType(), pageArgument.getString(key)));
					}
					if(pType==FilterParamsType.fcolor || pType==FilterParamsType.fsize || pType==FilterParamsType.ftarget){
						for(FilterSubItem item : filterItem.getSubItems()){
							item.setName(item.getValue());
						}
					}
					filterItems.add(filterItem);
				} catch (IllegalArgumentException e) {
					if (key.startsWith("fv")) {
						String s = key.length() > 2 ? key.substring(2) : "";
						// The fv suffix becomes the item name that createVolleyParams later uses
						// as values[name][].
						FilterItem filterItem = new FilterItem(s, FilterItemType.values);
						filterItems.add(filterItem);
						String value = pageArgument.getString(key);
						filterItem.getSelectedSubItems().addAll(
								createSubItems(FilterItemType.values, value));
					}
				}
			}
		}
		return filterItems;
	}

	/**
	 * Splits a comma list into sub items. "3,5" for category2_id gives two items with empty names
	 * and values "3" and "5". An empty string gives one item with an empty value.
	 */
	private static ArrayList<FilterSubItem> createSubItems(FilterItemType type,
			String value) {

		ArrayList<FilterSubItem> filterSubItems = new ArrayList<FilterSubItem>();
		String[] values = value.split(",");

		for (int i = 0; i < values.length; i++) {

			String subItemName = "";

			// Only these types reuse the raw value as the display name; category and brand items
			// get an empty name.
			if (type == FilterItemType.price || type == FilterItemType.color
					|| type == FilterItemType.measure
					|| type == FilterItemType.target
					|| type == FilterItemType.values) {
				subItemName = values[i];
			}

			FilterSubItem selectedSubItem = new FilterSubItem(subItemName, values[i]);
			filterSubItems.add(selectedSubItem);
		}

		return filterSubItems;
	}

	/**
	 * Merges two item lists into itemsA: all of itemsB first, then the items of itemsA that itemsB
	 * lacks, with matches found by FilterItem.equals.
	 */
	public static ArrayList<FilterItem> concatFilterItems(ArrayList<FilterItem> itemsA,
			ArrayList<FilterItem> itemsB) {

		ArrayList<FilterItem> items = new ArrayList<FilterItem>();

		if (itemsA != null && itemsB != null) {
			items.addAll(itemsB);
			for (FilterItem itemA : itemsA) {
				int position = itemsB.indexOf(itemA);

				if (position >= 0) {
					// For a match, both sub-item lists of itemsA's item are merged into the lists
					// of itemsB's item in place, so objects in itemsB change too.
					concatFitlerSubItems(itemsB.get(position).getSelectedSubItems(),
							itemA.getSelectedSubItems());
	                concatFitlerSubItems(itemsB.get(position).getSubItems(),
							itemA.getSubItems());
				} else {
					items.add(itemA);
				}
			}
		}
		// The result replaces the contents of itemsA, so callers holding that list see the merge;
		// if itemsB is null, itemsA ends up empty.
		itemsA.clear();
		itemsA.addAll(items);
		return itemsA;
	}

	/**
	 * Merges two sub-item lists into itemsA: all of itemsB first, then the entries of itemsA that
	 * itemsB doesn't contain. Example: A=[x,y] and B=[y,z] leave A as [y,z,x].
	 */
	public static ArrayList<FilterSubItem> concatFitlerSubItems(ArrayList<FilterSubItem> itemsA,
			ArrayList<FilterSubItem> itemsB) {

		ArrayList<FilterSubItem> items = new ArrayList<FilterSubItem>();

		if (itemsA != null && itemsB != null) {
			items.addAll(itemsB);
			for (FilterSubItem itemA : itemsA) {
				if (!itemsB.contains(itemA)) {
					items.add(itemA);
				}
			}
		}
		itemsA.clear();
		itemsA.addAll(items);
		return itemsA;
	}
	
	/**
	 * Callback form that learns the category level by fetching the fcat category, then builds the
	 * items with the private overload.
	 */
	public static void createFilterItem(final Bundle pageArgument,final ICreateFilterItems handler){
		final ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
		if(pageArgument!=null){
			// -1 marks that no fcat key was found.
			int categoryId = -1;
			Iterator<String> keysIterator = pageArgument.keySet().iterator();
			while (keysIterator.hasNext()) {
				String key = keysIterator.next();
				if (key.equals("fcat")) {
					// fcat may hold a comma-separated list; the first id gives the level.
					categoryId = Integer.parseInt(pageArgument.getString(key).split(",")[0]);
					break;
				}
			}
			if (categoryId != -1) {
				// The level rules match the facet-based createFilterItem above, and every failure
				// path still reaches the handler with CATEGORY_NONE.
				new CategoryModel().fetchModel(categoryId,new UtilVolley.JsonResponse() {
					
					@Override
					public void onSuccess(JSONObject response, JSONArray responseArray) {
						try {
							if(response == null){
								FilterManager.createFilterItem(pageArgument, handler, CATEGORY_NONE);
								return;
							}
							// 根据 parent_id / grand_id 判断类目层级
							if(response.getInt("parent_id")==1){
								FilterManager.createFilterItem(pageArgument, handler, CATEGORY_1);
							}else if(response.getInt("parent_id")!=1 && !response.isNull("grand_id")){
								FilterManager.createFilterItem(pageArgument, handler, CATEGORY_3);
							}else{
								FilterManager.createFilterItem(pageArgument, handler, CATEGORY_2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							FilterManager.createFilterItem(pageArgument, handler, CATEGORY_NONE);
						}
					}
					
					@Override
					public void onError(VolleyError error) {
						FilterManager.createFilterItem(pageArgument, handler, CATEGORY_NONE);
					}
				});
			}else{
				FilterManager.createFilterItem(pageArgument, handler, CATEGORY_NONE);
			}
		}else{
			if(handler!=null){
				handler.onCreateSuccess(filterItems);
			}
		}
		
	}
	
	/**
	 * Builds the items for a known level and always calls the handler once, when it is non-null.
	 */
	private static void createFilterItem(Bundle pageArgument,ICreateFilterItems handler,int category){
		ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
		if(pageArgument==null){
			if(handler!=null){
				handler.onCreateSuccess(filterItems);
			}
		}else{
			Iterator<String> keysIterator = pageArgument.keySet().iterator();
			while (keysIterator.hasNext()) {
				String key = keysIterator.next();
				try {
					FilterParamsType pType = FilterParamsType.valueOf(key);
					FilterItem filterItem;
					if(pType == FilterParamsType.fcat){
						// createSubItems uses the type only to choose names, and every category
						// type gets an empty name, so the type passed there doesn't change the sub
						// items.
						if(category==CATEGORY_1){
							filterItem = new FilterItem("", FilterItemType.category1_id);
							filterItem.getSelectedSubItems().addAll(createSubItems(FilterItemType.category2_id, pageArgument.getString(key)));
						}else if(category==CATEGORY_2){
							filterItem = new FilterItem("", FilterItemType.category2_id);
							filterItem.getSelectedSubItems().addAll(createSubItems(FilterItemType.category3_id, pageArgument.getString(key)));
						}else{
							filterItem = new FilterItem("", FilterItemType.category3_id);
							filterItem.getSelectedSubItems().addAll(createSubItems(FilterItemType.category1_id, pageArgument.getString(key)));
						}
					}else if(pType ==FilterParamsType.fprice){
						filterItem = new FilterItem("", FilterItemType.price);
						String[] prices = pageArgument.getString(key).split(",");
						if(prices.length >= 2){
							FilterPriceSubItem priceSubItem = new FilterPriceSubItem(Integer.parseInt(prices[0]), Integer.parseInt(prices[1]), 0);
							filterItem.getSelectedSubItems().add(priceSubItem);
						}else{
							Log.w(TAG, "页面参数fprice值错误");
						}
					}else{
						filterItem = new FilterItem("", pType.getFilterType());
						filterItem.getSelectedSubItems().addAll(createSubItems(
								pType.getFilterType(), pageArgument.getString(key)));
					}
					if(pType==FilterParamsType.fcolor || pType==FilterParamsType.fsize || pType==FilterParamsType.ftarget){
						for(FilterSubItem item : filterItem.getSubItems()){
							item.setName(item.getValue());
						}
					}
					filterItems.add(filterItem);
				} catch (IllegalArgumentException e) {
					if (key.startsWith("fv")) {
						String s = key.length() > 2 ? key.substring(2) : "";
						FilterItem filterItem = new FilterItem(s, FilterItemType.values);
						filterItems.add(filterItem);
						String value = pageArgument.getString(key);
						filterItem.getSelectedSubItems().addAll(
								createSubItems(FilterItemType.values, value));
					}
				}
			}
			if(handler!=null){
				handler.onCreateSuccess(filterItems);
			}
		}
	}
	
	/**
	 * Receives the request parameters built by the callback form of createVolleyParams.
	 */
	public interface ICreateVolleyParams{
		void onCreateSuccess(VolleyParams params);
	}
	
	/**
	 * Receives the FilterItem list built by the createFilterItem variants, including an empty list
	 * on null input.
	 */
	public interface ICreateFilterItems {
		void onCreateSuccess(ArrayList<FilterItem> items);
	}

}
