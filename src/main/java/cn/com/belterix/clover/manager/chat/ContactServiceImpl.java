/*
 * Client calls for contacts, login and friend management. Each call builds a URL from the lazily
 * fetched HttpUtils host and maps the reply with one shared Gson. Login puts an encrypted JSON of
 * the credentials into the URL path and saves the returned info to settings. It then sets the
 * static Constants.isMatching flag by comparing the account's role with the build's app role. The
 * two contact loaders give an empty result on an empty or malformed reply, while the friend calls
 * use the host user's id from AppContext and wrap any failure in AlbumConnectException.
 */
package cn.com.belterix.clover.manager.chat;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.dto.ContactDTO;
import cn.com.belterix.clover.manager.dto.ReceiversDTO;
import cn.com.belterix.clover.manager.dto.RelativeContactDto;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.Addfriend;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.NewFriend;
import cn.com.belterix.clover.utils.CustomPrivateKeyCipher;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Receivers;
import cn.com.belterix.lechat.core.exception.ContactLoginException;
import cn.com.belterix.lechat.core.service.ContactService;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactServiceImpl implements ContactService {

	public static final  String TAG = "LeChat-ContactServiceImpl";
    private HttpUtils httpUtils;
    /**
     * One Gson instance serves every parse here and also builds the credential JSON in
     * getPrivateCipherAuthKey.
     */
    private Gson  gsonNormal = new Gson();

	/**
	 * The lookup runs only while httpUtils is null, so every method shares one instance after the
	 * first call.
	 */
	private void initBeans(Context context){
		if(httpUtils == null)
	        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		
	}
	/**
	 * Each group is set on the Receivers only when it has entries, so a missing or empty group
	 * stays at the Receivers default. A request failure becomes a server-not-responding
	 * HttpException, and an empty or malformed reply returns the unfilled Receivers.
	 */
	@Override
	public Receivers loadContacts(String userId, Context context)
			throws HttpException {
		
		List<ContactItem> clazz = new ArrayList<ContactItem>();
		List<ContactItem> frend = new ArrayList<ContactItem>();
		Receivers receiver = new Receivers();
		initBeans(context);
		String result = null;
		try {
			// String.valueOf turns a null host into the text "null" instead of throwing, and the
			// same pattern recurs in the other methods.
			result = httpUtils.httpGetForString(context, new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/pm/").append(userId).append("/receivers/classify").toString());
		} catch (HttpException e) {
			throw new HttpException(R.string.ex_login_failed_server_not_response,context);
		}
		if(!StringUtils.isEmpty(result)){
			try{
				ReceiversDTO contactDTOs = gsonNormal.fromJson(result, ReceiversDTO.class);
				ContactItem contact = null;
				if(!CollectionUtils.isEmpty(contactDTOs.getClazz())) { 
					for(ContactDTO dto : contactDTOs.getClazz()){
						contact = dto.toContact();
						clazz.add(contact);
					}
					receiver.setClazz(clazz);
				}
				if(!CollectionUtils.isEmpty(contactDTOs.getFriend())){
					for(ContactDTO dto : contactDTOs.getFriend()){
						contact = dto.toContact();
						frend.add(contact);
					}
					receiver.setFriend(frend);
				}
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return receiver;
	}

	/**
	 * Encrypts the credential JSON that login places directly in the URL path.
	 */
	private final CustomPrivateKeyCipher privateKeyCipher=new CustomPrivateKeyCipher("CIPHER_KEY_PLACEHOLDER");
	/**
	 * An HttpException maps to the server-not-responding login error. Any other failure while
	 * building the URL or requesting maps to the invalid-credentials error. Returns null when the
	 * reply is empty or not valid JSON.
	 */
	@Override
	public Account login(String username, String password, Context context)
			throws ContactLoginException {
		initBeans(context);
		String result = null;
		Account contact = null;
		try {
			String url=new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/login/").append(getPrivateCipherAuthKey(username, password)).toString();
			// noSchoolLogin and noVerifyLogin are always sent. role carries the build's AppType
			// text only when it is not NORM.
			Map<String,Object> params=new HashMap<>();
            params.put("noSchoolLogin","true");
            params.put("noVerifyLogin","true");
            if(Constants.DEVICE_APP_ROLE!=AppType.NORM){
            	params.put("role",Constants.DEVICE_APP_ROLE.toString());
            }
			if(Constants.SCHOOL_TYPE == CustomVersion.DAXING)
				params.put("from", "daxing");
			url=httpUtils.formatUrl(url, params);

			result = httpUtils.httpGetForString(context, url);
		} catch (HttpException e) {
			throw new ContactLoginException(context,R.string.ex_login_failed_server_not_response);
		} catch (Exception e){
			throw new ContactLoginException(context,R.string.ex_login_failed_username_or_password_invalide);
		}
		// Reset to true before parsing, so an empty reply or a parse failure leaves it true, and
		// only the role checks below can clear it.
		Constants.isMatching = true;
		if(!StringUtils.isEmpty(result)){
			try{
				ContactDTO contactDTO = gsonNormal.fromJson(result,ContactDTO.class);
                // A reply without userId counts as a rejection: the server's message is shown when
                // present, otherwise the generic invalid-credentials text.
                if (TextUtils.isEmpty(contactDTO.getUserId()) ){
					if (StringUtils.isEmpty(contactDTO.getMessage())){
                       throw new  ContactLoginException(context, R.string.ex_login_failed_username_or_password_invalide);
					} else {
						throw new  ContactLoginException(contactDTO.getMessage());
					}
				}
				// Settings are written before the Account is built, for every reply that carries a
				// userId.
				AppContext.getInstance().getSettingManager().saveLoginInfos(contactDTO);
				if(StringUtils.isEmpty(contactDTO.getUserId())){
					throw new  ContactLoginException(context, R.string.ex_login_failed_username_or_password_invalide);
				}

				contact = contactDTO.toAccount();
				// NORM builds flag a parent account as a mismatch, and role builds flag any
				// non-parent account (one whose response carries no role too).
				if(Constants.DEVICE_APP_ROLE == AppType.NORM){
					if("parent".equals(contactDTO.getRole())){
						Constants.isMatching = false;
					}
				}else{
					if(!"parent".equals(contactDTO.getRole())){
						Constants.isMatching = false;
					}
				}
				
			}catch (JsonSyntaxException e) {
				// contact is still null here because only fromJson throws this, so malformed JSON
				// returns null with isMatching left true.
				return contact;
			}
		}
		return contact;
	}

	/**
	 * Reads the postMessage/essay recipient endpoint for userId and converts each
	 * RelativeContactDto into a ContactItem. Request errors behave as in loadContacts, and an
	 * empty or malformed reply gives an empty list.
	 */
	@Override
	public List<ContactItem> loadRelativeContacts(String userId,
			Context context) throws HttpException {
		List<ContactItem> contacts = new ArrayList<ContactItem>();
		initBeans(context);
		String result = null;
		try {
			result = httpUtils.httpGetForString(context, new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/postMessage/essay/").append(userId).append("/recipient").toString());
		} catch (HttpException e) {
			throw new HttpException(R.string.ex_login_failed_server_not_response,context);
		}
		if(!StringUtils.isEmpty(result)){
			try{
				// The TypeToken keeps the List element type at runtime, so Gson builds
				// RelativeContactDto objects instead of generic maps.
				List<RelativeContactDto> relativeContactDTOs = gsonNormal.fromJson(result,new TypeToken<List<RelativeContactDto>>(){}.getType());
				ContactItem contact = null;
				if(!CollectionUtils.isEmpty(relativeContactDTOs)) {
					for(RelativeContactDto relativeDto : relativeContactDTOs){
						contact = relativeDto.toContact();
						contacts.add(contact);
					}
				}
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return contacts;
	}
	/**
	 * Serializes the two credentials as a JSON object, e.g. {"username":"a","password":"b"} with
	 * key order left to HashMap iteration. It returns the encrypted text, which login appends to
	 * the URL path.
	 */
	private String getPrivateCipherAuthKey(String username, String password){
		Map<String, String> map = new HashMap<>();
		map.put("username", username);
		map.put("password", password);
		String authKey = gsonNormal.toJson(map);
		return privateKeyCipher.encrypt(authKey);
	}

	/**
	 * Lists friend applications for the host user. version=1 is added only when version is true,
	 * and ids only when non-empty. A non-JSON reply returns the empty list, while any request or
	 * parse error becomes AlbumConnectException.
	 */
	@Override
	public List<NewFriend> getNewFriends(boolean version, String ids)
			throws AlbumConnectException {
		AppContext appContext = AppContext.getInstance();
		initBeans(AppContext.getInstance());
		String userId = appContext.getHost().getId();
		List<NewFriend> result = new ArrayList<NewFriend>();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/friend/")
		.append(userId).append("/apply/list").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		if(version){
			params.put("version", 1);
		}
		if(!TextUtils.isEmpty(ids)){
			params.put("ids", ids);
		}
		url = httpUtils.formatUrl(url, params);
		String jsonString = null;
		try {
			jsonString = httpUtils.httpGetForString(AppContext.getInstance(),url);
			if(StringUtils.isJson(jsonString)){
				result = gsonNormal.fromJson(jsonString, 
						new TypeToken<List<NewFriend>>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	/**
	 * Accepts or rejects the applications named in ids by sending ids and agree as query
	 * parameters on a GET, and returns the raw reply text. ids is added without the emptiness
	 * check that getNewFriends applies.
	 */
	@Override
	public String dealFriendApply(String ids, boolean agree)
			throws AlbumConnectException {
		AppContext appContext = AppContext.getInstance();
		initBeans(AppContext.getInstance());
		String userId = appContext.getHost().getId();
		String result = null;
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/friend/")
		.append(userId).append("/apply/deel").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("ids", ids);
		params.put("agree", agree);
		url = httpUtils.formatUrl(url, params);
		try {
			result = httpUtils.httpGetForString(
					AppContext.getInstance(), url);
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	/**
	 * POSTs the search text with the host user's id and returns the parsed user list. Unlike
	 * getNewFriends, a non-JSON reply yields null rather than an empty list.
	 */
	@Override
	public List<Addfriend> searchUsers(String search)
			throws AlbumConnectException {
		AppContext appContext = AppContext.getInstance();
		initBeans(AppContext.getInstance());
		String userId = appContext.getHost().getId();
		List<Addfriend> result = null;
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/")
		.append(userId).append("/search/users").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("search", search);
		params.put("uid", userId);
		String jsonString = null;
		try {
			jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				result = gsonNormal.fromJson(jsonString, 
						new TypeToken<List<Addfriend>>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	/**
	 * fuid and the host user id appear both in the URL path and as form parameters, alongside
	 * script. A non-JSON reply returns null, and any failure is wrapped in AlbumConnectException.
	 */
	@Override
	public Result postFriendApply(String fuid, String script)
			throws AlbumConnectException {
		AppContext appContext = AppContext.getInstance();
		initBeans(AppContext.getInstance());
		String userId = appContext.getHost().getId();
		Result result = null;
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/")
		.append(userId).append("/friend/").append(fuid).append("/apply").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fuid", fuid);
		params.put("uid", userId);
		params.put("script", script);
		String jsonString = null;
		try {
			jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				result = gsonNormal.fromJson(jsonString,new TypeToken<Result>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	/**
	 * Same request shape as postFriendApply but against the remove path and without script. A
	 * non-JSON reply gives null.
	 */
	@Override
	public Result removeFriend(String fuid) throws AlbumConnectException {
		AppContext appContext = AppContext.getInstance();
		initBeans(AppContext.getInstance());
		String userId = appContext.getHost().getId();
		Result result = null;
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/")
		.append(userId).append("/friend/").append(fuid).append("/remove").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fuid", fuid);
		params.put("uid", userId);
		String jsonString = null;
		try {
			jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				result = gsonNormal.fromJson(jsonString,new TypeToken<Result>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

}
