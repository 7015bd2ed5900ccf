package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.bean.ActivityListBean;
import cn.com.belterix.clover.bean.AttendListBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Client for the school "activity" (event) endpoints under services/lexin: attendees, comments,
 * sign-in and the upload of activity works. A reply that is not JSON gives null, and any
 * exception is rethrown as AlbumConnectException.
 */
public class ActivityApiImpl {

	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;

	/** Runs once per instance, like AccountApiImpl. */
	private void initBeans(Context ctx) {
		if(httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	/**
	 * 活动参与人列表
	 */
	public AttendListBean requestAttendList(long activityId, int page, int limit) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/activity/" + activityId + "/attend/list";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("page", page);
		params.put("limit", limit);
		return get(url, params, AttendListBean.class);
	}

	/**
	 * 活动列表. Each filter (the ids of ActivitySift's choices) is left out when empty.
	 */
	public ActivityListBean requestActivityList(String aboutMe, String ranking, String time, String status,
			int page, int limit) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/activity/" + uid + "/list";
		Map<String, Object> params = new HashMap<String, Object>();
		putIfNotEmpty(params, "aboutMe", aboutMe);
		putIfNotEmpty(params, "ranking", ranking);
		putIfNotEmpty(params, "time", time);
		putIfNotEmpty(params, "status", status);
		params.put("page", page);
		params.put("limit", limit);
		return get(url, params, ActivityListBean.class);
	}

	/** GET url with params; the JSON reply as type, or null when the reply is no JSON. */
	private <T> T get(String url, Map<String, Object> params, Class<T> type) throws AlbumConnectException {
		try {
			String json = httpUtils.httpGetForString(AppContext.getInstance(), httpUtils.formatUrl(url, params));
			return StringUtils.isJson(json) ? new Gson().fromJson(json, type) : null;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * 发布 (activityId 0) 或修改活动. The reply's list holds the saved activity.
	 */
	public ActivityListBean saveActivity(long activityId, String title, String start, String end,
			String location, String description) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		ActivityListBean result = null;
		String url = baseUrl + "/activity/" + uid + "/save";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		if(activityId > 0) {
			params.put("activityId", activityId);
		}
		params.put("title", title);
		params.put("start", start);
		params.put("end", end);
		putIfNotEmpty(params, "location", location);
		putIfNotEmpty(params, "description", description);
		try {
			String json = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(json)) {
				result = new Gson().fromJson(json, new TypeToken<ActivityListBean>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	private static void putIfNotEmpty(Map<String, Object> params, String key, String value) {
		if(!StringUtils.isEmpty(value)) {
			params.put(key, value);
		}
	}

	/**
	 * 发表活动评论: text, pictures and at most one voice. duration is -1 when there is no voice;
	 * annexMap may be null.
	 */
	public ActivityListBean publishComment(long activityId, String content, long duration, Map<String, File> annexMap)
			throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		ActivityListBean result = null;
		String url = baseUrl + "/activity/" + activityId + "/comment";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		if(!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if(duration >= 0) {
			params.put("duration", duration);
		}
		try {
			String json = httpUtils.httpPostForString(AppContext.getInstance(), url, params, annexMap);
			if(StringUtils.isJson(json)) {
				result = new Gson().fromJson(json, new TypeToken<ActivityListBean>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	/**
	 * 扫码签到
	 */
	public MsgResult signIn(String activityId) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		MsgResult result = null;
		String url = baseUrl + "/activity/" + activityId + "/signin";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("activityId", activityId);
		try {
			String json = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(json)) {
				result = new Gson().fromJson(json, new TypeToken<MsgResult>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	/**
	 * 上传活动作品. Sends nothing itself: the file is queued on the RemoteManager as an upload job
	 * (model 5 for opus results, 3 otherwise, the ids that ClassFilesDown lists), so it may be
	 * called on the UI thread.
	 */
	public void uploadOpus(boolean isOpusResult, long activityId, int fileType, ClassFilePathDTO pathDTO) {
		initBeans(AppContext.getInstance());
		ClassFileDTO classFileDTO = new ClassFileDTO();
		classFileDTO.setModelId(isOpusResult ? 5 : 3);
		classFileDTO.setUrl(baseUrl + "/activity/" + activityId + "/opus/upload");
		classFileDTO.setFilePath(pathDTO.getPath());
		classFileDTO.setAction("upload");
		classFileDTO.setResName(pathDTO.getName());
		classFileDTO.setSuffix(pathDTO.getSuffix());
		classFileDTO.setId(UUID.randomUUID().toString());
		classFileDTO.setSize(pathDTO.getSize());
		classFileDTO.setFileType(fileType);
		classFileDTO.setUid(uid);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("activityId", activityId);
		map.put("isResult", isOpusResult ? 1 : 0);
		classFileDTO.setParamas(map);
		AppContext.getInstance().getRemoteManager().remoteLoad(classFileDTO);
	}
}
