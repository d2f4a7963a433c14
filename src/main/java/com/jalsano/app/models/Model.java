/*
 * Serves as the base for the app's models. Every instance sends HTTP requests through one static
 * UtilVolley, which init must create before any request method runs, since getVolley returns null
 * until then. A subclass may call enableCache with an OrmLite Dao and an entity class; the private
 * local fetches then query that Dao by id, and otherwise they yield empty lists. Static and
 * instance helpers pull values out of loopj RequestParams strings, join id lists with commas,
 * parse day dates and load JSON from assets. The per-instance flags mEnableCache and
 * mNeedDefaultParams switch on the cache lookup and the default request parameters.
 */
package com.jalsano.app.models;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.jalsano.app.helpers.DatabaseHelper;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.network.UtilVolley.JsonResponse;
import com.jalsano.app.network.UtilVolley.StringResponse;
import com.jalsano.app.network.VolleyParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Model {

    public static final String RESPONSE = "response";
    public static final String SUMMARY = "summary";
    public final static String ID = "id";
    public final static String UPDATED_AT = "updated_at";
    public final static String IDS = "ids";
    public static final String SIMPLE = "simple";

    /**
     * Shared by all Model instances and replaced each time init runs.
     */
    private static UtilVolley mVolley = null;
    private static String TAG = Model.class.getSimpleName();

    protected boolean mEnableCache = false;
    protected boolean mNeedDefaultParams = false;
    protected DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance();
    protected Dao mDao = null;
    protected Class<?> mClass = null;

    public void Model(){

    }

    public static UtilVolley getVolley() {
        return mVolley;
    }

    public static synchronized void init(Context context) {
        mVolley = new UtilVolley(context);
    }

    /**
     * A null dao or class leaves the cache off and keeps the earlier Dao and class; otherwise all
     * three fields are set together, so fetchCollectionFromLocal and isFullData can rely on them.
     */
    protected void enableCache(Dao dao, Class<?> forObj) {
        if (dao == null || forObj == null) {
            Log.w(TAG , "EnableCache error: dao is null");
            return ;
        }

        Log.i(TAG , "EnableCache");
        mDao = dao;
        mClass = forObj;
        mEnableCache = true;
    }

    public void post(String url, Map<String, String> params, JsonResponse response) {
        getVolley().post(url, params, response);
    }

    public void put(String url, Map<String, String> params, JsonResponse response) {
        getVolley().put(url, params, response);
    }

    public void post(String url, VolleyParams params, JsonResponse response) {
        getVolley().post(url, params, response);
    }

    public void delete(String url, Map<String, String> params, JsonResponse response) {
        getVolley().delete(url, params, response);
    }

    public void get(String url, Map<String, String> params, JsonResponse response) {
        getVolley().get(url, params, response);
    }

    public void get(String url, StringResponse response) {
        getVolley().get(url, response);
    }

    public void get(String url, VolleyParams params, JsonResponse response) {
        getVolley().get(url, params, response);
    }

    /**
     * Wraps one id in a list so that the single and batch lookups share the same query.
     */
    private List<Object> fetchModelFromLocal(long id) throws SQLException {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(id);

        return fetchCollectionFromLocal(ids);
    }

    private List<Object> fetchCollectionFromLocal(ArrayList<Long> ids) throws SQLException {
        List list;

        // With the cache off, an empty list is returned rather than null, so callers can iterate
        // without a check.
        if(!mEnableCache) {
            Log.w(TAG,"Not Enable Cache or mDao is null");
            list = new ArrayList<>();
        }
        else {
            Log.d(TAG, "fetchCollectionFromLocal ids :" + ids);
            // Matches rows whose id column holds any of the ids through an OrmLite IN clause; the
            // rows come back as the Dao's entity type.
            list = mDao.queryBuilder().where().in(ID, ids).query();
        }

        return list;
    }

    /**
     * 从请求参数串中取出指定参数的值
     * @param params
     * @param paramKey
     * @return
     */
    public String getRequestParamsValue(RequestParams params, String paramKey){
        String returnVal = "";

        String paramsStr = params.toString();
        Log.d(TAG, "RequestParams=" + params.toString());

        // Scans params.toString(), which loopj renders as key=value pairs joined by '&'. For
        // "ids=1,2,3&page=1" and key "ids", start is 0 and end is 9, which gives "ids=1,2,3"; the
        // '=' and the key are then stripped to leave "1,2,3".
        int valueStartIndex = paramsStr.indexOf(paramKey);
        int valueEndIndex = paramsStr.indexOf("&", valueStartIndex);

        // The last pair has no trailing '&', so its value runs to the end of the string.
        if(valueEndIndex == -1){
            valueEndIndex = paramsStr.length();
        }

        // If the key is absent, start is -1 and substring throws, which is caught and turned into
        // an empty result.
        try {
            String subStr = paramsStr.substring(valueStartIndex, valueEndIndex);
            returnVal = subStr.replace("=", "");
            returnVal = returnVal.replace(paramKey, "");
            returnVal = returnVal.trim();

        } catch (StringIndexOutOfBoundsException strEx){
            strEx.printStackTrace();
            return "";
        }

        return returnVal;
    }

    public ArrayList<Long> getIds(RequestParams params){
        ArrayList<Long> ids = new ArrayList<>();

        // 获取ids参数的值 : "1,2,3"
        String idsStr = getRequestParamsValue(params, IDS);

        // 分割
        String[] idsStrArr = idsStr.split(",");

        // An empty or missing ids value splits to one empty string, which fails parseLong, so the
        // list comes back empty; a bad entry stops parsing there and keeps the ids already added.
        try {
            for(int i = 0; i < idsStrArr.length; i ++){
                ids.add(Long.parseLong(idsStrArr[i]));
            }
        } catch(NumberFormatException numFormatEx){
            numFormatEx.printStackTrace();
        }

        return ids;
    }

    public static String join(ArrayList<Long> ids) {
        String str = "";

        if(ids == null || ids.isEmpty()){
            Log.w(TAG, "join: ids is null or empty");
            return str;
        }

        // Each id is followed by a comma and the last comma is cut off: [1, 2, 3] builds "1,2,3,"
        // and returns "1,2,3".
        StringBuilder sb = new StringBuilder();
        for (long id : ids) {
            sb.append(id);
            sb.append(",");
        }

        str = sb.substring(0, sb.length() - 1);

        return str;
    }

    /**
     * 时间字符串转为日期
     * @param str
     * @return
     */
    public static Date StrToDate(String str){
        // 去掉后面的时间
        if(str.indexOf("T") >= 0)
            str = str.substring(0, str.indexOf("T"));

        // 时间字符串转为日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Everything from the first 'T' on has been cut, so a date-time keeps only its day part
        // and the result is midnight in the default time zone; an unparseable string yields null,
        // and a null str throws at indexOf.
        Date date = null;
        try {
            date = formatter.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * 校验数据是不是完整的
     * @param obj
     * @return
     */
    private boolean isFullData(Object obj){
        boolean isTrue = true;

        // mClass must already be set by enableCache, because equals is called on it. Only
        // ProductComplete objects are checked: they count as incomplete when their image list is
        // empty, and objects of any other class count as complete.
        if(mClass.equals(ProductComplete.class)){
            ProductComplete product = (ProductComplete) obj;

            Log.d(TAG, "product Images:" + product.getImages());

            Log.d(TAG, "product " + obj);

            if(product.getImages().isEmpty()){
                isTrue = false;
            }
        }

        return isTrue;
    }

    /**
     * 添加默认参数
     * @param params
     */
    private void addDefaultParams(RequestParams params){
        // Each default is added only when its name appears nowhere in the rendered parameter
        // string, so the name showing up anywhere, even inside a longer key or a value, keeps the
        // default out.
        if(mNeedDefaultParams){
            if(!params.toString().contains("unsold_count"))
                params.add("where[unsold_count][gt]", "0");
            if(!params.toString().contains("mall_id"))
                params.add("where[mall_id]", "1");
            if(!params.toString().contains("solr"))
                params.add("solr", "1");
        }
    }

    public static JSONObject getLocalJSON(Context activity, String file_name){
        JSONObject temp = null;

        // 读取
        StringBuilder stringBuilder = new StringBuilder();

        BufferedReader bf;
        try {
            // Lines are appended without their line breaks; a read failure is logged and leaves
            // whatever was read so far.
            bf = new BufferedReader(new InputStreamReader(
                    activity.getAssets().open(file_name)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            // Empty or malformed text makes this constructor throw, and the method then returns
            // null.
            temp = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "localjson :" + temp);

        return temp;
    }
}
