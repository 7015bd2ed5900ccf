/*
 * Builds each classroom request as a path of segments under services/lexin on the HttpUtils host,
 * usually with the host user's id as one segment. It sends that path as a GET with query params or
 * a POST with form params. The params helper pairs keys with values and drops null values. The arg
 * helper reads optional varargs by position, so a missing trailing argument just leaves its key
 * out. Most methods return the raw body. Only getExamClasses wraps failures in
 * AlbumConnectException, and two methods also post files as multipart parts.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.tools.HttpUtils;

import http.WebCallback;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * ClassRoomApi over services/lexin. Like SettingApiImpl, the bean and the host id are resolved on
 * every call, and each method returns the raw body for its caller to parse.
 */
public class ClassRoomApiImpl implements ClassRoomApi {

	private HttpUtils httpUtils() {
		return (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	private String uid() {
		return AppContext.getInstance().getHost().getId();
	}

	private String url(HttpUtils httpUtils, Object... segments) {
		// services/lexin is appended straight after the host, so the host must end with a slash;
		// e.g. segments "course", 7, "info" give {host}services/lexin/course/7/info.
		StringBuilder sb = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin");
		for (Object segment : segments) {
			// Segments go through append(Object), so a null segment becomes the text null inside
			// the path.
			sb.append("/").append(segment);
		}
		return sb.toString();
	}

	/** GET with the params folded into the query; params may be null. */
	private String get(Context context, Map<String, Object> params, Object... segments) throws HttpException {
		HttpUtils httpUtils = httpUtils();
		String url = url(httpUtils, segments);
		// A null or empty map skips formatUrl, so the request goes to the bare path.
		if (params != null && params.size() > 0) {
			url = httpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, url);
	}

	private String post(Context context, Map<String, Object> params, Object... segments) throws HttpException {
		HttpUtils httpUtils = httpUtils();
		// params become the form body; nothing is added to the query string here.
		return httpUtils.httpPostForString(context, url(httpUtils, segments), params);
	}

	private static Map<String, Object> params(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Walks key/value pairs; the i + 1 bound drops an unpaired trailing key, e.g. ("a", 1,
		// "b") yields {a=1}.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			// Null values are skipped, so an optional argument that arg returned as null just
			// omits its key.
			if (keyValues[i + 1] != null) {
				// Keys are turned into strings; a repeated key keeps the last non-null value.
				map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
			}
		}
		return map;
	}

	private static <T> T arg(T[] values, int index) {
		// A null array or an index past the end gives null instead of throwing, e.g. two params
		// and index 3 give null.
		return values != null && values.length > index ? values[index] : null;
	}

	/** params: weikeId, played seconds */
	@Override
	public String saveVideoPlayHistory(Context ctx, Object... params) throws HttpException {
		// With only a weikeId given, time is null and is left out of the form.
		return post(ctx, params("weikeId", arg(params, 0), "time", arg(params, 1)), "weike", uid(), "play", "history");
	}

	/** params: userId, pageSize, pageIndex */
	@Override
	public String loadBillRecord(Context context, Integer... params) throws HttpException {
		// The first Integer is a path segment, so without a userId the path holds null, while
		// pageSize and pageIndex go out as limit and page.
		return get(context, params("limit", arg(params, 1), "page", arg(params, 2)), "bean", arg(params, 0), "bill", "list");
	}

	/** params: id, subject */
	@Override
	public String loadTaResource(Context context, String... params) throws HttpException {
		// The teacher id is a path segment; subject is sent only when given.
		return get(context, params("subject", arg(params, 1)), "resource", "teacher", arg(params, 0), "list");
	}

	@Override
	public String loadContacts(Context context) throws HttpException {
		return get(context, null, "pm", uid(), "receivers", "classify");
	}

	/** params: subjectId, type */
	@Override
	public String loadTaWeiKeItems(Context context, String... params) throws HttpException {
		return get(context, params("subjectId", arg(params, 0), "type", arg(params, 1)), "course", uid(), "weike", "list");
	}

	@Override
	public String loadHomeWeiKeItems(Context context, int page, int size) throws HttpException {
		// Boxed primitives are never null, so page and limit are always sent.
		return get(context, params("page", page, "limit", size), "course", uid(), "weike", "recommend", "home");
	}

	@Override
	public String loadTaCourseInfo(Context context) throws HttpException {
		return get(context, null, "course", uid(), "info");
	}

	@Override
	public String getYoyaUri(String params) throws HttpException {
		// No Context is passed in, so the application context is used.
		return get(AppContext.getInstance(), params("uid", uid(), "params", params), "yoya", "uri");
	}

	@Override
	public String joinMyClass(Context context, String classId) throws HttpException {
		// The class id is both a path segment and a form field, and so is the host uid.
		return post(context, params("uid", uid(), "classId", classId), "class", uid(), classId, "enter");
	}

	@Override
	public String joinChildrenClass(Context context, String childId, String classId) throws HttpException {
		// The child's id, not the host's, is the path segment; the host uid still goes as a form
		// field.
		return post(context, params("uid", uid(), "childId", childId, "classId", classId), "class", childId, classId, "join");
	}

	@Override
	public String recharge(Context context, String amount) throws HttpException {
		return post(context, params("uid", uid(), "amount", amount), "bean", uid(), "recharge");
	}

	@Override
	public String loadTradeNo(Context context, String tradeNo, String amount) throws HttpException {
		return post(context, params("uid", uid(), "tradeNo", tradeNo, "amount", amount), "bean", uid(), "alipay", "tradeNo");
	}

	@Override
	public String learningBeanConfig(Context context) throws HttpException {
		return get(context, null, "bean", uid(), "config");
	}

	@Override
	public String loadPersonalInfo(Context context) throws HttpException {
		return get(context, null, "user", uid(), "info");
	}

	/** params: mobile, district, sex, and the user's name (optional, left out when not given) */
	@Override
	public String perfectPerInfo(Context context, String... params) throws HttpException {
		return post(context, params("mobile", arg(params, 0), "district", arg(params, 1), "sex", arg(params, 2),
				"name", arg(params, 3)), "user", uid(), "info", "perfect");
	}

	@Override
	public String getExamClasses(Context ctx, String param) throws AlbumConnectException {
		try {
			return get(ctx, params("examId", param), "exam", uid(), "classes");
		} catch (Exception e) {
			// Catches Exception, so runtime errors such as a missing host are wrapped as well.
			throw new AlbumConnectException(e);
		}
	}

	/** param: examId */
	@Override
	public String loadScore(Context ctx, String... param) throws HttpException {
		return get(ctx, params("examId", arg(param, 0)), "exam", uid(), "score");
	}

	@Override
	public String loadCourseWeikeExceptSelf(Context ctx, String param) throws HttpException {
		return get(ctx, params("courseId", param), "course", uid(), "weike", "others");
	}

	/**
	 * The one caller, GrowthRecordActivity, passes the year to show (not a user id); the record
	 * is the host's.
	 */
	@Override
	public String getGrowthRecord(Context context, String year) throws HttpException {
		return get(context, params("year", year), "growth", uid(), "record");
	}

	@Override
	public void syncGroupFile(Context context, String groupKey, String eventKey, List<File> ids,
			WebCallback<Object> callback) throws HttpException {
		HttpUtils httpUtils = httpUtils();
		// LinkedHashMap keeps the list order for the parts; two files with the same name collide
		// and only the last one is kept.
		Map<String, File> files = new LinkedHashMap<String, File>();
		// A null list sends the request with no file parts.
		if (ids != null) {
			for (File file : ids) {
				files.put(file.getName(), file);
			}
		}
		// Any return value is ignored; the caller learns the outcome only through callback.
		httpUtils.httpPostForString(context, url(httpUtils, "forum", groupKey, "file", "sync"),
				params("uid", uid(), "eventKey", eventKey), files, callback);
	}

	@Override
	public String loadClassMembers(Context context, String classId) throws HttpException {
		return get(context, null, "class", classId, "members");
	}

	@Override
	public String loadSituations(Context context, String classId, String sessionId, int page) throws HttpException {
		// Only page goes in the query; the class and session ids are path segments.
		return get(context, params("page", page), "class", classId, "session", sessionId, "situations");
	}

	/**
	 * The one caller, BehaviorFragment, passes the host id and a date (yyyy-MM-dd), not a class
	 * and a user: the list is that user's evaluations on that day.
	 */
	@Override
	public String getBehaviorEvaluateList(Context context, String userId, String date) throws HttpException {
		return get(context, params("date", date), "behavior", userId, "evaluate", "list");
	}

	@Override
	public String getClassEvaluateRanking(Context context, String classId, String semesterId) throws HttpException {
		return get(context, params("semesterId", semesterId), "behavior", "class", classId, "ranking");
	}

	@Override
	public String loadSchedulerInfo(Context context) throws HttpException {
		// The school id comes from the host, not from an argument; if it is null, params drops the
		// key.
		return get(context, params("schoolId", AppContext.getInstance().getHost().getSchoolId()), "semester", "current");
	}

	/** param: examId, classId */
	@Override
	public String loadExamResults(Context ctx, String... param) throws HttpException {
		return get(ctx, params("examId", arg(param, 0), "classId", arg(param, 1)), "exam", uid(), "results");
	}

	@Override
	public String loadWeikeInfo1(Context ctx, String weikeId) throws HttpException {
		return get(ctx, null, "course", "weike", weikeId, "info");
	}

	@Override
	public String loadWeikeInfo2(Context ctx, String weikeId) throws HttpException {
		return get(ctx, null, "course", "weike", weikeId, "detail");
	}

	@Override
	public void statisWeikeTimes(Context ctx, String weikeId, String type) throws HttpException {
		// The reply body is discarded, so only an HttpException signals failure.
		post(ctx, params("uid", uid(), "type", type), "course", "weike", weikeId, "statis");
	}

	@Override
	public String loadRecommendWeike(Context ctx, String type) throws HttpException {
		return get(ctx, params("type", type), "course", uid(), "weike", "recommend");
	}

	/**
	 * Follows its one caller, HomeWorkPubView: (homework id, answer text, files keyed by local
	 * path, their display names in the same order, the answer's uuid). The names go as a JSON
	 * array "fileNames", matching the file parts by position.
	 */
	@Override
	public String uploadHomework(Context ctx, String homeWorkId, String content,
			LinkedHashMap<String, File> newImages, LinkedList<String> fileNames, String uuid) throws HttpException {
		HttpUtils httpUtils = httpUtils();
		// params drops a null content or uuid, but fileNames is always sent, as [] when the list
		// is null.
		Map<String, Object> params = params("uid", uid(), "content", content, "uuid", uuid,
				"fileNames", new Gson().toJson(fileNames == null ? new LinkedList<String>() : fileNames));
		// A null image map becomes an empty one, so the multipart overload always gets a map.
		return httpUtils.httpPostForString(ctx, url(httpUtils, "homework", uid(), homeWorkId, "submit"), params,
				newImages == null ? new LinkedHashMap<String, File>() : newImages);
	}
}
