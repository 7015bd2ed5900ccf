/*
 * Wraps the server's account endpoints in blocking HTTP calls for changing the password, mobile
 * number and email, requesting SMS captchas, and recovering a password by SMS or mail. Every
 * method first calls initBeans, which lazily resolves the shared HttpUtils bean and caches the
 * service base URL and the current host's id. Each method then builds a parameter map, POSTs it,
 * and parses the reply with Gson into a Result or PasscodeRetrieve. A reply that is not JSON
 * yields a freshly constructed default object instead of null. Any exception from the request or
 * parsing is rethrown wrapped in AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.PasscodeRetrieve;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AccountApiImpl implements AccountApi {
	
	/**
	 * baseUrl and uid are assigned together with httpUtils inside initBeans and stay null until
	 * the first API call runs it.
	 */
	private String baseUrl;
	private String uid;
	private HttpUtils httpUtils;
	
	/**
	 * The null check on httpUtils makes the bean lookup and the URL and uid snapshot happen once
	 * per instance, so a host id that changes later in AppContext is not seen by this object.
	 */
	private void initBeans(Context ctx) {
		if(httpUtils==null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	@Override
	public Result updatePassword(String oldPsw, String newPsw) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		// This default is returned when the reply fails the isJson check, so callers get an empty
		// Result rather than null.
		Result result = new Result();
        // The cached uid goes into the path, so uid 42 gives ".../user/42/update/password".
        String url = baseUrl + "/user/" + uid + "/update/password";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("oldPwd", oldPsw);
        params.put("newPwd", newPsw);
        try {
        	String json = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
        	if(StringUtils.isJson(json)) {
	    		result = new Gson().fromJson(json, new TypeToken<Result>(){}.getType());
	    	}
        	return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
	}

	@Override
	public Result requestCaptcha(String viewFlag, String userId, String mobile)
			throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		Result result = new Result();
		String url;
        Map<String, Object> params = new HashMap<String, Object>();
		// The account-screen flag selects the mobile-change captcha endpoint and adds a fixed
		// shielding marker. Any other flag, including null, selects the password-recovery captcha
		// endpoint.
		if("myaccount_view_flag".equals(viewFlag)) {
	        url = baseUrl + "/user/update/mobile/captcha";
	        params.put("shielding", "shielding");
		} else {
	        url = baseUrl + "/user/password/captcha";
		}
        // Empty or null values are left out of the map instead of being sent as blank parameters.
        if(!StringUtils.isEmpty(mobile)) {
	        params.put("mobile", mobile);
        }
        if(!StringUtils.isEmpty(userId)) {
	        params.put("userId", userId);
        }
        try {
        	String json = httpUtils.httpPostForString(AppContext.getInstance(),url,params);
        	if(StringUtils.isJson(json)) {
	    		result = new Gson().fromJson(json, new TypeToken<Result>(){}.getType());
	    	}
        	return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
	}

	@Override
	public Result updateMobile(String mobile, String captcha, String shielding)
			throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		Result result = new Result();
        // Changing the mobile number is bound to the logged-in uid in the path, while the number
        // and captcha travel as parameters.
        String url = baseUrl + "/user/" + uid + "/update/mobile";
        Map<String, Object> params = new HashMap<String, Object>();
        if(!StringUtils.isEmpty(mobile)) {
	        params.put("mobile", mobile);
        }
        if(!StringUtils.isEmpty(captcha)) {
	        params.put("captcha", captcha);
        }
    	// Unlike mobile and captcha, shielding is put even when null or empty, and a HashMap holds
    	// a null value as is.
    	params.put("shielding", shielding);
        try {
        	String json = httpUtils.httpPostForString(AppContext.getInstance(),url,params);
        	if(StringUtils.isJson(json)) {
	    		result = new Gson().fromJson(json, new TypeToken<Result>(){}.getType());
	    	}
        	return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
	}

	@Override
	public Result retrievePasswordBySms(String userId, String mobile, String captcha)
			throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		Result result = new Result();
        // Recovery is not tied to the cached uid; the account is identified only by the userId,
        // mobile and captcha parameters.
        String url = baseUrl + "/user/password/mobile";
        Map<String, Object> params = new HashMap<String, Object>();
        if(!StringUtils.isEmpty(mobile)) {
	        params.put("mobile", mobile);
        }
        if(!StringUtils.isEmpty(captcha)) {
	        params.put("captcha", captcha);
        }
        if(!StringUtils.isEmpty(userId)) {
	        params.put("userId", userId);
        }
        try {
        	String json = httpUtils.httpPostForString(AppContext.getInstance(),url,params);
        	if(StringUtils.isJson(json)) {
	    		result = new Gson().fromJson(json, new TypeToken<Result>(){}.getType());
	    	}
        	return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
	}

	@Override
	public Result retrievePasswordByMail(String userId, String email)
			throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		Result result = new Result();
        // Sends only email and userId, each omitted when empty, so with both empty the POST
        // carries no parameters.
        String url = baseUrl + "/user/password/email";
        Map<String, Object> params = new HashMap<String, Object>();
        if(!StringUtils.isEmpty(email)) {
	        params.put("email", email);
        }
        if(!StringUtils.isEmpty(userId)) {
	        params.put("userId", userId);
        }
        try {
        	String json = httpUtils.httpPostForString(AppContext.getInstance(),url,params);
        	if(StringUtils.isJson(json)) {
	    		result = new Gson().fromJson(json, new TypeToken<Result>(){}.getType());
	    	}
        	return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
	}

	@Override
	public Result updateEmail(String email) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		Result result = new Result();
        // The uid is part of the path, and an empty email is dropped, leaving the server to judge
        // a request without it.
        String url = baseUrl + "/user/" + uid + "/update/email";
        Map<String, Object> params = new HashMap<String, Object>();
        if(!StringUtils.isEmpty(email)) {
	        params.put("email", email);
        }
        try {
        	String json = httpUtils.httpPostForString(AppContext.getInstance(),url,params);
        	if(StringUtils.isJson(json)) {
	    		result = new Gson().fromJson(json, new TypeToken<Result>(){}.getType());
	    	}
        	return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
	}

	@Override
	public PasscodeRetrieve getRetrieveInfo(String account, String role) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		// The flow matches the Result methods, but the reply maps to PasscodeRetrieve, and this
		// empty instance is returned when the reply is not JSON.
		PasscodeRetrieve result = new PasscodeRetrieve();
        String url = baseUrl + "/user/password";
        Map<String, Object> params = new HashMap<String, Object>();
        if(!StringUtils.isEmpty(account)) {
	        params.put("account", account);
        }
        if(!StringUtils.isEmpty(role)) {
	        params.put("role", role);
        }
        try {
        	String json = httpUtils.httpPostForString(AppContext.getInstance(),url,params);
        	if(StringUtils.isJson(json)) {
	    		result = new Gson().fromJson(json, new TypeToken<PasscodeRetrieve>(){}.getType());
	    	}
        	return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
	}

}
