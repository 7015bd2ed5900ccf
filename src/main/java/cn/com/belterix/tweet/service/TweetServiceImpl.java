/*
 * Client for the notice, tweet, channel, exam, weike and forum endpoints under services/lexin.
 * Each method builds a path with url(), which also fetches the HttpUtils bean on first use. It
 * then sends a GET through get(), a form POST through post(), or calls HttpUtils directly when
 * files are attached. parse() turns replies into DTOs, list endpoints replace a null result with
 * an empty list, and pager loads write into the given Pager instead of returning. Some methods
 * return the raw body or a boolean instead of throwing on refusal, so callers must read what each
 * returns.
 */
package cn.com.belterix.tweet.service;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.AddGroupMemResult;
import cn.com.belterix.clover.entity.TweetList;
import cn.com.belterix.clover.manager.dto.ChannelDTO;
import cn.com.belterix.clover.manager.dto.ExamStds;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.dto.ForumMemberDTO;
import cn.com.belterix.clover.manager.dto.MembersDTO;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.manager.dto.TeacherDTO;
import cn.com.belterix.clover.manager.dto.TweetCommentsDTO;
import cn.com.belterix.clover.manager.dto.TweetDTO;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.CacheUtils;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * TweetService over services/lexin, in the way of ContactServiceImpl: the HttpUtils bean is
 * looked up once, replies are parsed with Gson, and a reply that is not JSON where JSON is
 * expected is a TweetException carrying the reply.
 */
public class TweetServiceImpl implements TweetService {

	/**
	 * Null until initBeans runs. Methods that call httpUtils directly call initBeans first; the
	 * rest reach it through url() or post().
	 */
	private HttpUtils httpUtils;
	private Gson gson = new Gson();

	/**
	 * Can be called any number of times: the bean is looked up only while the field is still null.
	 */
	private void initBeans() {
		if (httpUtils == null)
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	/**
	 * url("forum", "u1", 7L, "info") gives host + services/lexin/forum/u1/7/info. StringBuilder
	 * turns each segment into text, so long ids need no conversion.
	 */
	private String url(Object... segments) {
		initBeans();
		StringBuilder sb = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin");
		for (Object segment : segments) {
			sb.append("/").append(segment);
		}
		return sb.toString();
	}

	private String get(Context context, String url, Map<String, Object> params) throws HttpException {
		// The url argument is built, and httpUtils set, before this body runs. Empty params leave
		// the url as it is.
		if (params != null && params.size() > 0) {
			url = httpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, url);
	}

	private <T> T parse(String json, Type type) throws TweetException {
		// Non-JSON bodies, including a null one (message "null"), fail here before Gson sees them.
		if (!StringUtils.isJson(json)) {
			throw new TweetException(String.valueOf(json));
		}
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			throw new TweetException(e.getMessage(), e);
		}
	}

	@Override
	public void loadSimpleNoticeList(String userId, Pager<TweetItem> pager, Context context)
			throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", pager.getCurrentPage());
		params.put("limit", pager.getPageSize());
		String json = get(context, url("notice", userId, "list"), params);
		List<TweetDTO> dtos = parse(json, new TypeToken<List<TweetDTO>>(){}.getType());
		List<TweetItem> items = new ArrayList<TweetItem>();
		// A null result from Gson leaves the pager with an empty list rather than null.
		if (dtos != null) {
			for (TweetDTO dto : dtos) {
				items.add(dto.toTweetItem());
			}
		}
		// The pager is filled in place. Its current page and page size chose the request, so
		// callers set them before calling.
		pager.setContent(items);
	}

	/** Reads the TweetList that NoticeFragment saved in the "cacheUtilsForTweet" cache. */
	@Override
	public List<TweetItem> loadTweetFromCache(String cacheName) {
		// The cache bean is looked up on every call. A missing entry, or an entry of any type
		// other than TweetList, gives null.
		CacheUtils cacheUtils = (CacheUtils) BeanFactoryProxy.getBean("cacheUtilsForTweet");
		Object cached = cacheUtils.readObject(cacheName);
		if (cached instanceof TweetList) {
			return ((TweetList) cached).getList();
		}
		return null;
	}

	@Override
	public String receiptNotification(String mid, String noticeId, Context context) throws HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", mid);
		params.put("noticeId", noticeId);
		// mid goes both into the path and into the uid field. The body is returned unparsed, for
		// the caller to read.
		return post(url("notice", mid, noticeId, "receipt"), context, params);
	}

	@Override
	public ArrayList<ChannelDTO> loadChannelItem(String type, String userId, int page, int limit, Context context)
			throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("page", page);
		params.put("limit", limit);
		String json = get(context, url("channel", type, "list"), params);
		ArrayList<ChannelDTO> result = parse(json, new TypeToken<ArrayList<ChannelDTO>>(){}.getType());
		// Never null: a null parse result becomes an empty list.
		return result == null ? new ArrayList<ChannelDTO>() : result;
	}

	@Override
	public ExamStds loadExamStds(String classId, long examId, Context context) throws TweetException, HttpException {
		String json = get(context, url("exam", examId, "class", classId, "students"), null);
		return parse(json, ExamStds.class);
	}

	@Override
	public HashMap<String, Object> loadSiftOfExam(String userId, Context context) throws TweetException, HttpException {
		return parseSift(get(context, url("exam", userId, "sift"), null));
	}

	@Override
	public HashMap<String, Object> loadSiftOfWeike(String userId, Context context, boolean isMyWeike)
			throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		// isMy is always sent, for both values of isMyWeike.
		params.put("isMy", isMyWeike);
		return parseSift(get(context, url("course", userId, "weike", "sift"), params));
	}

	/** A missing list comes back empty, since SiftView adds each list as it is. */
	private HashMap<String, Object> parseSift(String json) throws TweetException {
		// The map always holds all three keys, each with an ArrayList, even when the reply lacks a
		// key.
		JsonObject object = parse(json, JsonObject.class);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("gradLevelList", list(object.get("gradLevelList"), new TypeToken<ArrayList<GradeDTO>>(){}.getType()));
		map.put("subjectList", list(object.get("subjectList"), new TypeToken<ArrayList<SubjectDTO>>(){}.getType()));
		map.put("teacherList", list(object.get("teacherList"), new TypeToken<ArrayList<TeacherDTO>>(){}.getType()));
		return map;
	}

	private ArrayList<?> list(JsonElement element, Type type) {
		// An absent key or a JSON null gives an empty list; otherwise Gson builds a list of the
		// element type that type names. The cast is unchecked, so type must describe an ArrayList.
		ArrayList<?> list = element == null || element.isJsonNull() ? null : (ArrayList<?>) gson.fromJson(element, type);
		return list == null ? new ArrayList<Object>() : list;
	}

	@Override
	public ForumDTO createGroupChat(String userId, String memberIds, Context context) throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("memberIds", memberIds);
		// The creator is both the owner in the path and the uid field.
		return parse(post(url("forum", userId, "create"), context, params), ForumDTO.class);
	}

	@Override
	public AddGroupMemResult forumMemberOperate(String userId, long forumId, String uids, boolean isRemove,
			boolean isAdmin, Context context) throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uids", uids);
		params.put("remove", isRemove);
		params.put("admin", isAdmin);
		// remove and admin are always sent, so the server receives both flags on every call.
		return parse(post(url("forum", userId, forumId, "members"), context, params), AddGroupMemResult.class);
	}

	@Override
	public String addGroupById(Context context, String userId, String groupId, String shareUid) throws HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("shareUid", shareUid);
		// Here the group id, not the user, names the path. The raw body goes back to the caller.
		return post(url("forum", groupId, "join"), context, params);
	}

	@Override
	public ForumMemberDTO loadForumInfo(String userId, long forumId, long fieldId, Context context)
			throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fieldId", fieldId);
		return parse(get(context, url("forum", userId, forumId, "info"), params), ForumMemberDTO.class);
	}

	@Override
	public ForumMemberDTO loadForumInfo(String shareUid, long forumId, long fieldId, Context context, String hostId)
			throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fieldId", fieldId);
		// This overload differs from the other only in the path owner, shareUid, and the extra
		// hostId parameter.
		params.put("hostId", hostId);
		return parse(get(context, url("forum", shareUid, forumId, "info"), params), ForumMemberDTO.class);
	}

	@Override
	public ArrayList<Long> loadForumMemberIds(String userId, long forumId, Context context)
			throws TweetException, HttpException {
		String json = get(context, url("forum", userId, forumId, "member", "ids"), null);
		ArrayList<Long> ids = parse(json, new TypeToken<ArrayList<Long>>(){}.getType());
		// An empty list stands for a null reply, so callers can iterate without a check.
		return ids == null ? new ArrayList<Long>() : ids;
	}

	@Override
	public String leaveForum(String userId, long forumId, Context context) throws HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		String result = post(url("forum", userId, forumId, "leave"), context, params);
		// Trimmed so that a body such as "true" followed by a newline still equals "true". A null
		// body stays null.
		return result == null ? null : result.trim();
	}

	@Override
	public Boolean renameForumName(String userId, long forumId, String name, Context context)
			throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		JsonObject object = parse(post(url("forum", userId, forumId, "rename"), context, params), JsonObject.class);
		// A refusal returns false rather than throwing; only a non-JSON body throws.
		return success(object);
	}

	@Override
	public Map<String, String> sendForumSetting(String userId, long forumId, long fieldId, int set, Context context)
			throws HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fieldId", fieldId);
		params.put("set", set);
		String json = post(url("forum", userId, forumId, "setting"), context, params);
		// A non-JSON body gives null instead of an exception. Values are read as strings, so
		// numeric fields come back as text.
		if (!StringUtils.isJson(json)) {
			return null;
		}
		return gson.fromJson(json, new TypeToken<Map<String, String>>(){}.getType());
	}

	@Override
	public boolean changeForumAvatar(String userId, long forumId, String avatarPath, Context context)
			throws TweetException, HttpException {
		Map<String, File> files = new HashMap<String, File>();
		File avatar = new File(avatarPath);
		// When the file is missing, the POST still goes out, with no file part.
		if (avatar.exists()) {
			files.put(avatar.getName(), avatar);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		// Needed here because httpUtils is read as the call target before the url(...) argument
		// runs, so on a first call it would still be null.
		initBeans();
		String json = httpUtils.httpPostForString(context, url("forum", userId, forumId, "avatar"), params, files);
		return success(parse(json, JsonObject.class));
	}

	private static boolean success(JsonObject object) {
		JsonElement success = object.get("success");
		// Only a primitive whose text is "true" counts, which covers both true and "true". A
		// missing key, or an object or array, is a failure.
		return success != null && success.isJsonPrimitive() && "true".equals(success.getAsString());
	}

	/** POSTs the form; the raw body. */
	private String post(String url, Context context, Map<String, Object> params) throws HttpException {
		// post may be the first request this instance makes, so the bean is made ready here.
		initBeans();
		return httpUtils.httpPostForString(context, url, params);
	}

	@Override
	public void loadTweetList(String userId, Pager<TweetItem> pager, Context context)
			throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", pager.getCurrentPage());
		params.put("limit", pager.getPageSize());
		List<TweetDTO> dtos = parse(get(context, url("tweet", userId, "list"), params),
				new TypeToken<List<TweetDTO>>(){}.getType());
		List<TweetItem> items = new ArrayList<TweetItem>();
		if (dtos != null) {
			for (TweetDTO dto : dtos) {
				items.add(dto.toTweetItem());
			}
		}
		// Same paging rule as loadSimpleNoticeList, against the tweet list path.
		pager.setContent(items);
	}

	/** Pictures first, then the voice, each part keyed by its file name. */
	@Override
	public String publishNotice(TweetItem notice, String classIds, Context context)
			throws TweetException, HttpException {
		// The notice's own uid names both the path and the uid field.
		String uid = notice.getUid();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("title", notice.getTitle());
		params.put("words", notice.getWords());
		params.put("type", notice.getType());
		if (!StringUtils.isEmpty(classIds)) {
			params.put("classIds", classIds);
		}
		Map<String, File> files = new LinkedHashMap<String, File>();
		if (notice.getPictures() != null) {
			for (FoxBitmap picture : notice.getPictures()) {
				File file = new File(picture.getUri());
				if (file.exists()) {
					files.put(file.getName(), file);
				}
			}
		}
		FoxAudio voice = notice.getVoice();
		// The voice, with its duration, is attached only when its file exists. Pictures with
		// missing files were dropped the same way above.
		if (voice != null && voice.getUri() != null && new File(voice.getUri()).exists()) {
			File file = new File(voice.getUri());
			files.put(file.getName(), file);
			params.put("duration", voice.getLength());
		}
		// Required for the same reason as in changeForumAvatar: the call target is read before the
		// url(...) argument is evaluated.
		initBeans();
		JsonObject object = parse(httpUtils.httpPostForString(context, url("notice", uid, "publish"), params, files),
				JsonObject.class);
		// Unlike renameForumName, a refusal throws. The message is msg, or the whole reply when
		// msg is missing or null; a "message" key is not read here.
		if (!success(object)) {
			JsonElement msg = object.get("msg");
			throw new TweetException(msg == null || msg.isJsonNull() ? String.valueOf(object) : msg.getAsString());
		}
		JsonElement id = object.get("id");
		return id == null || id.isJsonNull() ? null : id.getAsString();
	}

	@Override
	public ArrayList<MembersDTO> loadNoticeReaders(String userId, String noticeId, boolean read, Context context)
			throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		// read picks the receivers who have read the notice (true) or those who have not (false).
		params.put("read", read);
		ArrayList<MembersDTO> list = parse(get(context, url("notice", userId, noticeId, "readers"), params),
				new TypeToken<ArrayList<MembersDTO>>(){}.getType());
		return list == null ? new ArrayList<MembersDTO>() : list;
	}

	@Override
	public TweetCommentsDTO loadTweetComments(String userId, String tweetId, Context context)
			throws TweetException, HttpException {
		TweetCommentsDTO dto = parse(get(context, url("tweet", userId, tweetId, "comments"), null),
				TweetCommentsDTO.class);
		// The reply's own success flag is checked through the DTO. A null DTO gives an empty
		// message.
		if (dto == null || !dto.isSuccess()) {
			throw new TweetException(dto == null ? "" : dto.getMsg());
		}
		return dto;
	}

	@Override
	public void operateTweet(String userId, String tweetId, String action, String content, Context context)
			throws TweetException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		// content is sent only when it is not null, so a call without content posts uid alone.
		if (content != null) {
			params.put("content", content);
		}
		// action becomes the last path segment, for example tweet/u1/t9/praise, so its value picks
		// the operation.
		JsonObject object = parse(post(url("tweet", userId, tweetId, action), context, params), JsonObject.class);
		if (!success(object)) {
			JsonElement msg = object.get("msg");
			throw new TweetException(msg == null || msg.isJsonNull() ? String.valueOf(object) : msg.getAsString());
		}
	}
}
