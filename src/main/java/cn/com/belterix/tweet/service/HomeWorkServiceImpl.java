/*
 * Wraps the homework endpoints under services/lexin/homework. Each public method builds its
 * address with url(), sends a GET through get() or a POST through HttpUtils, and reads the body
 * with parse() into DTOs or with checked() into a JsonObject whose success flag has been tested.
 * url() is also where the HttpUtils bean is first fetched, so every method builds its URL before
 * any request goes out. The Gson instance and the bean reference are held per instance and shared
 * by all calls.
 */
package cn.com.belterix.tweet.service;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksDTO;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksList;
import cn.com.belterix.clover.manager.homeworkdto.HWTeacherSiftDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkContentDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkDTO;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HomeWorkService over services/lexin, in the way of ContactServiceImpl. A reply that is not
 * JSON, or one with "success":false, is a TweetException carrying the server's message.
 */
public class HomeWorkServiceImpl implements HomeWorkService {

	/**
	 * Fetched lazily in url(). get() and the POST calls read it without a null check, so each
	 * method must build its URL before sending anything.
	 */
	private HttpUtils httpUtils;
	private Gson gson = new Gson();

	/**
	 * Joins the host, the fixed homework prefix and each segment with "/": url("u1", "list") gives
	 * host + services/lexin/homework/u1/list. The host is joined to "services" with no separator
	 * of its own.
	 */
	private String url(Object... segments) {
		if (httpUtils == null)
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		StringBuilder sb = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/homework");
		for (Object segment : segments) {
			sb.append("/").append(segment);
		}
		return sb.toString();
	}

	private String get(Context context, String url, Map<String, Object> params) throws HttpException {
		// A null or empty params map sends url unchanged; otherwise HttpUtils.formatUrl adds the
		// parameters to it.
		if (params != null && params.size() > 0) {
			url = httpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, url);
	}

	private <T> T parse(String json, Type type) throws TweetException {
		// A body that StringUtils does not take as JSON becomes the exception message, so an error
		// page reaches the caller as text; a null body gives the message "null".
		if (!StringUtils.isJson(json)) {
			throw new TweetException(String.valueOf(json));
		}
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			throw new TweetException(e.getMessage(), e);
		}
	}

	/** A {"success":false,"msg"|"message"} reply becomes a TweetException. */
	private JsonObject checked(String json) throws TweetException {
		JsonObject object = parse(json, JsonObject.class);
		JsonElement success = object.get("success");
		// Only a present, non-null success whose text is not "true" fails, so a reply without
		// success passes as it is. For example, {"success":false,"msg":"closed"} throws
		// TweetException("closed"). When msg is present but null, or neither key is present, the
		// whole body becomes the message.
		if (success != null && !success.isJsonNull() && !"true".equals(success.getAsString())) {
			JsonElement msg = object.has("msg") ? object.get("msg") : object.get("message");
			throw new TweetException(msg == null || msg.isJsonNull() ? json : msg.getAsString());
		}
		return object;
	}

	@Override
	public ArrayList<HomeWorkDTO> loadHomeWorks(String userId, String teacherIds, int type, int page, int limit,
			Context context) throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		// teacherIds is left out when StringUtils finds it empty, so no teacher filter is sent;
		// type, page and limit are always sent.
		if (!StringUtils.isEmpty(teacherIds)) {
			params.put("teacherIds", teacherIds);
		}
		params.put("type", type);
		params.put("page", page);
		params.put("limit", limit);
		return parse(get(context, url(userId, "list"), params), new TypeToken<ArrayList<HomeWorkDTO>>(){}.getType());
	}

	@Override
	public HomeWorkContentDTO loadHomeWorkContent(String userId, String homeWorkId, Context context)
			throws TweetException, HttpException {
		return parse(get(context, url(userId, homeWorkId, "content"), null), HomeWorkContentDTO.class);
	}

	@Override
	public boolean markStar(String userId, String homeWorkId, int starFlag, Context context)
			throws TweetException, HttpException {
		String url = url(userId, homeWorkId, "star");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("star", starFlag);
		// The reply is checked only for refusal; its content is not read.
		checked(httpUtils.httpPostForString(context, url, params));
		// Refusals leave as a TweetException from checked(), so a normal return is always true.
		return true;
	}

	@Override
	public ArrayList<HWTeacherSiftDTO> loadHomeWorkSift(String userId, Context context)
			throws TweetException, HttpException {
		return parse(get(context, url(userId, "teachers"), null), new TypeToken<ArrayList<HWTeacherSiftDTO>>(){}.getType());
	}

	@Override
	public HWStudentWorksList loadStudentWorks(String classId, String userId, String homeWorkId, int page, int limit,
			Context context) throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("classId", classId);
		params.put("page", page);
		params.put("limit", limit);
		return parse(get(context, url(userId, homeWorkId, "works"), params), HWStudentWorksList.class);
	}

	@Override
	public HWStudentWorksDTO loadHomeWorkAttach(String userId, String homeWorkId, Context context)
			throws TweetException, HttpException {
		return parse(get(context, url(userId, homeWorkId, "work"), null), HWStudentWorksDTO.class);
	}

	@Override
	public String sendHomeWorks(TweetItem homework, String classIds, String studentIds, Context context)
			throws TweetException, HttpException {
		if (context == null) {
			context = AppContext.getInstance();
		}
		// The publishing user is the logged-in host, not homework.getUid(); the host id also names
		// the URL path.
		String uid = AppContext.getInstance().getHost().getId();
		String url = url(uid, "publish");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", homework.getWords());
		if (!StringUtils.isEmpty(classIds)) {
			params.put("classIds", classIds);
		}
		if (!StringUtils.isEmpty(studentIds)) {
			params.put("studentIds", studentIds);
		}
		// Pictures first, then the voice, each part keyed by its file name.
		Map<String, File> files = new LinkedHashMap<String, File>();
		if (homework.getPictures() != null) {
			for (FoxBitmap picture : homework.getPictures()) {
				File file = new File(picture.getUri());
				// A picture whose file no longer exists is skipped without error. Two files with
				// the same name share one key, so only the later file is sent, in the earlier
				// file's place.
				if (file.exists()) {
					files.put(file.getName(), file);
				}
			}
		}
		FoxAudio voice = homework.getVoice();
		if (voice != null && voice.getUri() != null) {
			File file = new File(voice.getUri());
			if (file.exists()) {
				files.put(file.getName(), file);
				// duration is sent only when the voice file is actually attached.
				params.put("duration", voice.getLength());
			}
		}
		JsonObject object = checked(httpUtils.httpPostForString(context, url, params, files));
		JsonElement id = object.get("id");
		// A reply without an id, or with a null id, gives null rather than an error.
		return id == null || id.isJsonNull() ? null : id.getAsString();
	}
}
