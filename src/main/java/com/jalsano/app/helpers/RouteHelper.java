/*
 * Routes the app between screens from deep-link style query strings such as
 * "channel=index&popup=login", or from Bundles holding the same keys. The String overloads parse
 * the query into a Bundle with parseRouteStr. Every changePage overload then reaches the Bundle
 * overload that takes a Context. That overload picks a target Activity from the channel, popup and
 * subapp keys and records the deep link. It then either starts the Activity for a result from the
 * given Activity or hands the Intent to the listener registered by init. All state is static and
 * shared, and Intents are built from the Context stored by init, so init must run before any
 * navigation.
 */
package com.jalsano.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.activities.Login;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.RegisterPassword;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.exceptions.RouteArgumentsErrorException;
import com.jalsano.app.fragments.BaseFragment;
import com.jalsano.app.interfaces.onChangePageListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class RouteHelper {
    private final static String TAG = "RouteHelper";
    /**
     * Request codes handed to startActivityForResult when a Context is supplied, so its
     * onActivityResult can tell which single-product action opened the screen; overloads without
     * one use REQUEST_CODE_DEFAULT.
     */
    public static final int REQUEST_CODE_FROM_SINGLE_PRODUCT_STARMENU = 1003;
    public static final int REQUEST_CODE_FROM_SINGLE_PRODUCT_CARTBUTTON = 1004;
    public static final int REQUEST_CODE_FROM_SINGLE_PRODUCT_CARTBUTTON_HAS_CONSUME = 1005;
    public static final int REQUEST_CODE_FROM_SINGLE_PRODUCT_CARTBUTTON_NOW_BUY = 1006;
    public static final int REQUEST_CODE_DEFAULT = 0;

    /**
     * Values for animateType, which is passed unchanged to onChangePageListener.onChangePage; the
     * listener decides what each one looks like.
     */
    public final static int ANIMATE_BACK = 2;
    public final static int ANIMATE_NORMAL = 1;
    public final static int ANIMATE_NONE = 0;

    public final static String ITEM = "item";

    /**
     * Intent extra key under which the whole routing Bundle is attached to each started Activity.
     */
    public final static String PAGE_PARAMS = "page_params";
    public final static String NEXT_PAGE_PARAMS = "next_page_params";

    // path
    public final static String INDEX = "index";
    public final static String HOME = "home";
    /**
     * Some keys share their string with another constant (ACTIVITY and Activity, CONTACES and
     * Contacts, BRAND and Brand), so a match on one is a match on the other.
     */
    public final static String ACTIVITY = "activity";
    public final static String CONTACES = "contacts";
    public final static String Customize = "customize";
    public final static String ImageSearchCategory = "imageSearchCategory";
    public final static String RECENT = "recent";
    public final static String SEARCH = "search";

    public final static String CategoryDetail = "categoryDetail";
    public final static String ActivitiesDescription = "activitiesDescription";
    public final static String HelpDetail = "helpDetail";
    public final static String BrandDescription = "brandDescription";
    public final static String ProductDetail = "productDetail";
    public final static String ManagerDetail = "managerDetail";
    public final static String AddContact = "addContact";
    public final static String SingleProduct = "singleProduct";
    public final static String About = "about";
    public final static String ImageSearchHistory = "imageSearchHistory";

    // subapp
    public final static String SUBAPP = "subapp";
    public final static String Activity = "activity";
    public final static String Cart = "cart";
    public final static String Delivery = "delivery";
    public final static String BuyManager = "buyManager";
    public final static String Help = "help";
    public final static String Contacts = "contacts";
    public final static String SelectPayMode = "selectPayMode";
    public final static String PayWeb = "payWeb";
    public final static String PayMode = "payMode";
    public final static String Filter = "filter";
    public final static String Category = "category";
    public final static String ProductSize = "productSize";
    public final static String Vouchers = "vouchers";
    public final static String AddVoucher = "addVoucher";
    public final static String SubFilter = "subFilter";
    public final static String ProductImage = "productImage";

    // Common Params
    public static final String KEYWORD = "keyword";
    public static final String ARRIVED_AT = "arrivedAt";
    public static final String DATE_LIMIT = "date_limit";
    public static final String CATEGORY1_ID = "category1_id";
    public static final String CATEGORY2_ID = "category2_id";
    public static final String MALLID = "mallid";
    public static final String TARGET = "target";
    public static final String TITLE= "title";
    public static final String BRAND = "brand";
    public static final String PRODUCT_ID = "productId";
    public final static String POP_UP = "popup";
    public final static String POP_DOWN = "popdown";
    public final static String LOGIN = "login";
    public final static String REGISTER = "register";
    public final static String CHANNEL = "channel";
    public final static String PAGES = "pages";
    public final static String FAVORITE = "favorite";
    public final static String Brand = "brand";
    public final static String BrandCollect = "brandCollect";

    // 筛选参数
    public final static String F_SIZE = "fsize";
    public final static String F_COLOUR = "fcolour";
    public final static String F_PRICE = "fprice";
    public final static String F_CAT = "fcat";
    public final static String F_TARGET = "ftarget";
    public final static String F_V = "fc";

    public static final String PRODUCT_GRID = "productGrid";

    /**
     * Set by init to the same object as mActivity; it receives the Intent or fragment whenever no
     * Context is passed.
     */
    private static onChangePageListener mOnChangePageHandler;
    /**
     * Context from init, used as the package context of every Intent built below; held statically
     * until init runs again.
     */
    private static Context mActivity = null;
    /**
     * Holds the last routed deep link: the String overloads store the raw URL, and the Bundle
     * overload then replaces it with the bundleToDeepLink form.
     */
    private static String mCurrentPageDeepLink = ""; // 当前页面的深度链接
    private static Bundle currentPageParams = null;
    /**
     * Starts as HOME and changes only in the fragment branch of the router.
     */
    private static String mCurrentPageName = HOME;

    /**
     * mActivity is assigned before the cast, so it stays set even when this throws; the rethrown
     * exception names the Context that lacks onChangePageListener.
     */
    public static void init(Context activity) {
        mActivity = activity;

        try {
            mOnChangePageHandler = (onChangePageListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onChangePageListener");
        }
    }

    /**
     * onlyFragment is forwarded into the isNotBackToMainFromTop slot, and with no Context the
     * Intent goes to the listener registered by init.
     */
    public static void changePage(Bundle params, int animateType, boolean onlyFragment) {
        changePage(null, params, animateType, RouteHelper.REQUEST_CODE_DEFAULT, onlyFragment);
    }

    public static void changePage(Bundle params, int animateType) {
        changePage(params, animateType, false);
    }

    public static void changePage(Context context, Bundle params, int animateType, int requestCode) {
        changePage(context, params, animateType, requestCode, false);
    }

    /**
     * params must be non-null, since it is logged and read before any check. A non-null context
     * must be an Activity, because the Intent is started from it for a result.
     */
    public static void changePage(Context context, Bundle params,
                                  int animateType, int requestCode, boolean isNotBackToMainFromTop) {
        Log.d(TAG, "ChangePage Params:" + params.toString());
        currentPageParams = params;

        // get params
        String channel = params.getString(RouteHelper.CHANNEL);
        Log.i(TAG, "channel:" + channel);

        String target = params.getString(RouteHelper.TARGET);
        String subapp = params.getString(RouteHelper.SUBAPP);
        String popup = params.getString(RouteHelper.POP_UP);
        String popdown = params.getString(RouteHelper.POP_DOWN);
        String pages = params.getString(RouteHelper.PAGES);

        String keyword = params.getString(RouteHelper.KEYWORD);
        String search = params.getString(RouteHelper.SEARCH);

        BaseFragment fragment = null;
        Bundle pageParams = new Bundle();
        Intent intent = null;

        // Missing channel, subapp and popup become "" so the equals chain below cannot throw on
        // them.
        if (channel == null) {
            Log.w(TAG, "changePage :params channel is null");
            channel = "";
        }

        if (channel == null) {
            channel = "";
        }
        if (subapp == null) {
            subapp = "";
        }
        if (popup == null) {
            popup = "";
        }

        // The first match wins, and channel is tested before popup or subapp. So
        // "channel=index&popup=login" opens MainActivity, while "popup=login" alone opens Login.
        // The channels home, productList and recent, and any unmatched input, leave both intent
        // and fragment null and fall through to the error branch.
        if (channel.equals(RouteHelper.HOME)) {
        } else if (channel.equals(RouteHelper.INDEX)) {
            intent = new Intent(mActivity, MainActivity.class);
        } else if (channel.equals(RouteHelper.REGISTER)) {
            intent = new Intent(mActivity, RegisterPassword.class);
        } else if (channel.equals(RouteHelper.LOGIN) || popup.equals(RouteHelper.LOGIN)) {
            intent = new Intent(mActivity, Login.class);
        } else if (popup.equals(RouteHelper.SingleProduct)) {
            intent = new Intent(mActivity, SingleProductActivity.class);
        } else if (subapp.equals(RouteHelper.PRODUCT_GRID)) {
            intent = new Intent(mActivity, ListPageActivity.class);
        } else if (channel.equals("productList")) {
        } else if (channel.equals(RouteHelper.RECENT)) {
        }

        // Replaces the raw URL stored by the String overloads with the re-serialised Bundle. Its
        // key order follows the Bundle rather than the original string.
        mCurrentPageDeepLink = bundleToDeepLink(params);

        if (intent != null) {
            // Just use params
            intent.putExtra(RouteHelper.PAGE_PARAMS, params);
            // CLEAR_TOP finishes any activities stacked above an existing instance of the target,
            // so repeated routes to the same screen do not keep growing the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With a Context, the result returns to that Activity's onActivityResult under
            // requestCode; without one, the listener shows the Intent using animateType.
            if (context != null) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                mOnChangePageHandler.onChangePage(intent, animateType);
            }
        } else if (fragment != null) {
            // Just use params
            fragment.setArguments(params);
            fragment.setPageName(channel);

            mCurrentPageDeepLink = bundleToDeepLink(params);
            fragment.setPageDeepLink(mCurrentPageDeepLink);

            mCurrentPageName = channel;

            // Unless isNotBackToMainFromTop is set, a caller with a Context first brings
            // MainActivity back to the top, clearing what lies above it. It passes the deep link
            // as target_page, and only then does the listener show the fragment.
            if (context != null && !isNotBackToMainFromTop) {
                Intent mIntent = new Intent(context, MainActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("target_page", mCurrentPageDeepLink);
                context.startActivity(mIntent);
            }

            mOnChangePageHandler.onChangePage(fragment, pageParams, animateType);
        } else {
            // error
            try {
                // The exception is thrown and caught at once only to log a stack trace; nothing is
                // shown and the call simply returns.
                throw new RouteArgumentsErrorException();
            } catch (RouteArgumentsErrorException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty urls are logged and ignored. Otherwise the url is parsed and routed with no
     * Context, so the listener from init handles the result.
     */
    public static void changePage(String url, int animateType, boolean onlyFragment) {
        if (url == null || url.isEmpty()) {
            Log.w(TAG, "changePage Error: url is null or empty!\n url:" + url);
            return;
        }

        Bundle params = parseRouteStr(url);
        mCurrentPageDeepLink = url;
        changePage(params, animateType, onlyFragment);
    }

    public static void changePage(String url, int animateType) {
        changePage(url, animateType, false);
    }

    /**
     * Like the url overload above, but the screen is started from context for a result under
     * requestCode; here requestCode comes before animateType in the arguments.
     */
    public static void changePage(Context context, String url, int requestCode, int animateType, boolean onlyFragment) {
        if (url == null || url.isEmpty()) {
            Log.w(TAG, "changePage Error: url is null or empty!\n url:" + url);
            return;
        }

        Bundle params = parseRouteStr(url);
        mCurrentPageDeepLink = url;
        changePage(context, params, animateType, requestCode, onlyFragment);
    }

    public static void changePage(Context context, String url, int requestCode, int animateType) {
        changePage(context, url, requestCode, animateType, false);
    }

    /**
     * Defaults animateType to ANIMATE_NORMAL; the shorter overload below also defaults requestCode
     * to REQUEST_CODE_DEFAULT.
     */
    public static void changePage(Context context, String url, int requestCode) {
        changePage(context, url, requestCode, RouteHelper.ANIMATE_NORMAL);
    }

    public static void changePage(Context context, String url) {
        changePage(context, url, RouteHelper.REQUEST_CODE_DEFAULT);
    }

    public static void changePageFromSingleProduct(Context context, String url, boolean isFromSingleProduct) {

    }

    /**
     * Routes with ANIMATE_NONE and no Context, through the listener from init.
     */
    public static void changePage(String url) {
        changePage(url, RouteHelper.ANIMATE_NONE);
    }

    public static void changePage(String url, boolean onlyFragment) {
        changePage(url, RouteHelper.ANIMATE_NONE, onlyFragment);
    }


    public static void changePage(Context context, String url, boolean onlyFragment) {
        changePage(context, url, RouteHelper.REQUEST_CODE_DEFAULT, RouteHelper.ANIMATE_NORMAL, onlyFragment);
    }

    public static void changePage(String url, Bundle params) {
        changePage(null, url, params);
    }

    /**
     * Merges the parsed url into params in place, so the caller's Bundle is changed and url keys
     * win on duplicates. For example, params {channel=home} with url "channel=index" routes to
     * index. A null url adds nothing.
     */
    public static void changePage(Context context, String url, Bundle params) {
        Bundle tmpParams = parseRouteStr(url);
        if (params != null) {
            params.putAll(tmpParams);
        } else {
            params = tmpParams;
        }

        changePage(context, params, RouteHelper.ANIMATE_NORMAL, RouteHelper.REQUEST_CODE_DEFAULT);
    }

    /**
     * Same merge as the overload above, with an explicit request code; here the Bundle comes
     * before the url in the arguments.
     */
    public static void changePage(Context context, Bundle params, String url, int requestCode) {
        Bundle tmpParams = parseRouteStr(url);
        if (params != null) {
            params.putAll(tmpParams);
        } else {
            params = tmpParams;
        }

        changePage(context, params, RouteHelper.ANIMATE_NORMAL, requestCode);
    }


    // 当前页面
    public static String getCurrentPageName() {
        return mCurrentPageName;
    }

    /**
     * Returns whatever the last route stored; before the first route it is the initial empty
     * value.
     */
    public static String getCurrentPageDeepLink() {
        return mCurrentPageDeepLink;
    }

    /**
     * Decodes with the platform default charset, strips a leading '#' and any '!' after it, turns
     * each '&' into ',' and wraps the result in braces. '=' is left as is, so the output is JSON
     * only when pairs are already written as "key":value. For example, "#!%22a%22:1&%22b%22:2"
     * becomes {"a":1,"b":2}. Because decoding runs first, an encoded %26 also becomes a comma. A
     * malformed '%' escape throws IllegalArgumentException.
     */
    public static String parseUrlToJsonStr(String urlStr) {
        Log.d(TAG, "Url:" + urlStr);
        String url = URLDecoder.decode(urlStr); // parse url
        Log.d(TAG, "Url :" + url);
        // delete "#!" and "&" ,  add { } formate to json str
        return "{" + url.replaceAll("^#!*", "").replaceAll("&", ",") + "}";
    }

    /**
     * Splits on '&' and then on the first '='. Segments without '=' are skipped, and a repeated
     * key keeps its last value. Values are URL-decoded twice, so "a=x%2526y" gives a="x&y"; a
     * value encoded once whose '%' then fails the second decode keeps its first decode, so
     * "a=50%25" gives a="50%".
     */
    public static Bundle parseRouteStr(String deeplink) {
        Bundle params = new Bundle();

        // A null deeplink yields an empty Bundle.
        if (deeplink != null) {
            String[] data = Pattern.compile("&").split(deeplink);
            for (int i = 0; i < data.length; i++) {
                if (data[i].indexOf("=") != -1) {
                    try {
                        // Unlike the second decode, a malformed '%' here, or in the key, throws
                        // IllegalArgumentException out of this method.
                        String value = URLDecoder.decode(data[i].substring(data[i].indexOf("=") + 1), "utf-8");
                        try {
                            value = URLDecoder.decode(value, "utf-8");
                        } catch (IllegalArgumentException e) {
                            // encoded once: the first decode stands
                        }
                        // Keys are decoded only once, so a double-encoded key keeps one level of
                        // escapes.
                        params.putString(
                                URLDecoder.decode(data[i].substring(0, data[i].indexOf("=")), "utf-8"),
                                value);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return params;
    }

    /**
     * Joins the Bundle's entries as key=value pairs separated by '&', in the Bundle's key order. A
     * null Bundle gives "" after a log line, and so does any exception raised while building.
     */
    private static String bundleToDeepLink(Bundle bundle) {
        String deepLink = "";
        if (bundle == null) {
            // error
            Log.d(TAG, "参数为空");
        } else {
            StringBuilder deepLinkBuilder = new StringBuilder();

            try {
                for (String key : bundle.keySet()) {
                    String value = "";
                    // Only values whose text contains '&' are URL-encoded. For example,
                    // {channel=index, q=a&b} gives "channel=index&q=a%26b". Other values go out
                    // raw, so '=' or '%' inside them pass through unescaped. A null value, or a
                    // non-String value containing '&', throws and the result is "".
                    if (bundle.get(key).toString().indexOf("&") != -1) {
                        try {
                            value = URLEncoder.encode(bundle.getString(key), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        value = bundle.get(key).toString();
                    }

                    deepLinkBuilder.append(key).append("=").append(value).append("&");
                }

                // remove last '&'
                deepLink = deepLinkBuilder.substring(0, deepLinkBuilder.length() - 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return  deepLink;
    }
}
