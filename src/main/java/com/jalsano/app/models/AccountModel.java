/*
 * Builds account endpoint URLs from AppConfig.getApiHost and sends requests to them, either
 * through the get, post and put inherited from Model or directly through
 * BaseApplication.getVolley(). Most methods pass the caller's map and UtilVolley.JsonResponse
 * straight through, so parameter names and response parsing belong to the caller; fetchActivated
 * builds its own query instead.
 */
package com.jalsano.app.models;

import com.jalsano.app.base.AppConfig;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.network.UtilVolley;

import java.util.HashMap;
import java.util.Map;

public class AccountModel extends Model {

	private String TAG = "Account";
	/**
	 * These URLs are built once, when the instance's fields are initialised, so an instance does
	 * not see a host change in AppConfig made after it was constructed.
	 */
	private String url = AppConfig.getApiHost() + "accounts/0.json";
	private String url_get_captcha = AppConfig.getApiHost()
			+ "accounts/captcha_image.json";
	private String url_check_captcha = AppConfig.getApiHost()
			+ "accounts/validate_captcha.json";
	private String url_create = AppConfig.getApiHost() + "accounts.json";
	private String url_modified = AppConfig.getApiHost() + "accounts";
	private String url_resend_activation = AppConfig.getApiHost()
			+ "accounts/resend_activation_code.json";

	public void fetchEmail(Map<String, String> body, UtilVolley.JsonResponse responseHandler) {
		get(url, body, responseHandler);
	}
	/**
	 * Hits the same accounts/0.json endpoint as fetchEmail, with account[login] set to the phone
	 * and id fixed to "0".
	 */
	public void fetchActivated(String phone,UtilVolley.JsonResponse responseHandler){
		Map<String, String> map = new HashMap<String,String>();
		map.put("account[login]",phone);
		map.put("id", "0");
		get(url, map, responseHandler);
	}
	public void isNeedCaptcha(Map<String, String> map, UtilVolley.JsonResponse jsonResponse) {
		get(url, map, jsonResponse);
	}
	public void fetchModelFromRemote_get_captcha(Map<String, String> params ,UtilVolley.JsonResponse responseHandler) {
		get(url_get_captcha, null, responseHandler);
	}

    /**
     * Same URL as fetchModelFromRemote_get_captcha, but it skips Model.get and calls the shared
     * Volley helper directly.
     */
    public void volleyGetCaptchaUrl(UtilVolley.JsonResponse jsonResponse) {
        BaseApplication.getVolley().get(url_get_captcha,jsonResponse);
    }

	public void check_captcha(Map<String, String> body, UtilVolley.JsonResponse responseHandler) {
		post(url_check_captcha, body, responseHandler);
	}

    public void volleyValidateCaptcha(Map<String,String> request, UtilVolley.JsonResponse jsonResponse) {
        BaseApplication.getVolley().post(url_check_captcha,request,jsonResponse);
    }

	/**
	 * check_captcha, volleyValidateCaptcha and checkCaptcha all post to the same URL; the first
	 * goes through Model.post, the other two straight to the shared Volley instance.
	 */
	public void checkCaptcha(Map<String, String> param, UtilVolley.JsonResponse response) {
		BaseApplication.getVolley().post(url_check_captcha,param,response);
	}
	public void create(Map<String, String> body, UtilVolley.JsonResponse responseHandler) {

		post(url_create, body, responseHandler);

	}
	/**
	 * The id is spliced into the path; for example id 42 sends a PUT to <apiHost>accounts/42.json.
	 */
	public void modified(int id, Map<String, String> body,UtilVolley.JsonResponse jsonResponse) {

		put(url_modified + "/" + id + ".json", body, jsonResponse);

	}
	public void resendActivation(Map<String, String> body,UtilVolley.JsonResponse responseHandler){
		post(url_resend_activation, body, responseHandler);
	}
	/**
	 * With id 42 the PUT goes to <apiHost>accounts/42/activate.json.
	 */
	public void activate(int id, Map<String, String> body,UtilVolley.JsonResponse responseHandler) {
		put(url_modified + "/" + id + "/activate.json", body, responseHandler);
	}
}
