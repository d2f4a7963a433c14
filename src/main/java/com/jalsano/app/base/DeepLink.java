package com.jalsano.app.base;

import android.os.Bundle;

import com.jalsano.app.network.VolleyParams;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureTextUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class DeepLink {
	public static final String PRODUCTGRID = "productGrid";
	public static final String SINGLEPRODUCT = "singleProduct";
	public static final String SUBAPP = "subapp";
	public static final String POPUP = "popup";

	/**
	 * 把deeplink变成bundle
	 * 
	 * @param deeplinkStr
	 *            String
	 * @return bundle
	 */
	public static Bundle parseDeepLinkStrToBundle(String deeplinkStr) {
		Bundle bundle = new Bundle();
		if (MeasureTextUtil.isValidText(deeplinkStr)) {
			// Takes "k=v&k2=v2" and URL-decodes each value. Pairs that do not split into exactly
			// two parts, such as "a=b=c" or "a", are dropped.
			String[] deeplinks = deeplinkStr.split("&");
			for (String deeplink : deeplinks) {
				String[] content = deeplink.split("=");
				if (MeasureTextUtil.isValidText(deeplink) && content.length == 2) {
					try {
						bundle.putString(content[0], URLDecoder.decode(content[1], "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bundle;
	}

	/**
	 * 把以逗号分隔的String转换成bundle
	 * 
	 * @return bundle
	 */
	public static Bundle parseStringToBundle(String s) {
		Bundle bundle = new Bundle();
		if (MeasureTextUtil.isValidText(s)) {
			// Separated by commas instead of "&". Extra "=" parts are ignored, so "a=b=c" stores
			// "b" under "a".
			String[] deeplinks = s.split(",");
			for (String deeplink : deeplinks) {
				String[] content = deeplink.split("=");
				if (MeasureTextUtil.isValidText(deeplink) && content.length > 1) {
					try {
						bundle.putString(content[0], URLDecoder.decode(content[1], "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bundle;
	}

	/**
	 * 把Bundle转成deeplink
	 * 
	 * @param bundle
	 *            bundle
	 * @return String
	 */
	public static String parseBundleToDeepLinkStr(Bundle bundle) {
		if (bundle == null)
			return null;
		final StringBuilder deeplinkStr = new StringBuilder();
		// Values are written as they are, without URL-encoding, and a null value becomes the text
		// "null".
		for (String key : bundle.keySet()) {
			Log.d("ghq", "item==" + key + "\nvalue==" + bundle.getString(key));
			deeplinkStr.append(key).append("=").append(bundle.getString(key)).append("&");
		}

		// Removes the trailing "&". An empty bundle gives "".
		return deeplinkStr.length() == 0 ? "" : deeplinkStr.substring(0, deeplinkStr.length() - 1);
	}

	/**
	 * 通过Volley参数获取对应的deeplink
	 * 
	 * @param params
	 *            volleyparams
	 * 
	 * @return deeplink
	 */
	public static String parseVolleyParamsToDeepLinkStr(VolleyParams params) {
		if (params == null)
			return null;
		final StringBuilder deeplinkStr = new StringBuilder();
		final Iterator mIter = params.keySet().iterator();
		while (mIter.hasNext()) {
			final Object key = mIter.next();
			android.util.Log.d("ghq", "" + key);
			deeplinkStr.append(key).append("=").append(params.get(key)).append("&");
		}
		// Has the same trailing-separator trim as above, so empty params give "" too.
		return deeplinkStr.length() == 0 ? "" : deeplinkStr.substring(0, deeplinkStr.length() - 1);
	}

	/**
	 * 将deeplink的字符串变成一个hashmap,用decode解码
	 * 
	 * @param deeplink
	 * @return
	 */
	public static HashMap<String, String> parseDeeplinkStrToMap(String deeplink) {

		// Splits before decoding, so an encoded "&" or "=" inside a value stays in that value. Each
		// key and value is decoded, and each value then re-encoded, so the map holds encoded values.
		HashMap<String, String> map = new HashMap<String, String>();
		if (MeasureTextUtil.isValidText(deeplink)) {
			String[] deeplinklist = deeplink.split("&");
			for (String content : deeplinklist) {
				String[] item = content.split("=");
				if (item.length < 2) {
					continue;
				}
				try {
					map.put(URLDecoder.decode(item[0], "UTF-8"), URLEncoder.encode(URLDecoder.decode(item[1], "UTF-8"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}
	/**
	 * 是否为单品弹窗, 即 popup 参数为 singleProduct
	 */
	public static boolean isSingleProduct(Bundle bundle) {
		// If POPUP is present with a null value, equals is called on null and throws; the same
		// holds for SUBAPP below.
		return bundle.keySet().contains(POPUP) && bundle.getString(POPUP).equals(SINGLEPRODUCT);
	}

	/**
	 * 是否为列表页, 即 subapp 参数为 productGrid
	 */
	public static boolean isListPage(Bundle bundle) {
		return bundle.keySet().contains(SUBAPP) && bundle.getString(SUBAPP).equals(PRODUCTGRID);
	}

}
