package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Organization and signature requests under services/lexin. The bean and host are resolved on
 * every call, and the raw body is returned unparsed.
 */
public class GroupApiImpl {

	/**
	 * 学校组织机构 (同事), JSON Organization: a tree of groups and users, or a flat teacher list.
	 */
	public String getOrganization() throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		ContactItem host = AppContext.getInstance().getHost();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/school/")
				.append(host.getSchoolId()).append("/organization").toString();
		Map<String, Object> params = new HashMap<>();
		params.put("uid", host.getId());
		url = httpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}

	/**
	 * 刷新签名与头像信息, JSON SignatureModel.
	 */
	public String freshSinature(Context context) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/user/")
				.append(uid).append("/signature").toString();
		return httpUtils.httpGetForString(context, url);
	}

	/**
	 * 群公告, JSON [GroupNoticeActivity.GroupNotice], newest first.
	 */
	public String loadForumNotices(long forumId, int page, int limit) throws HttpException {
		return getForumList(forumId, "notice/list", page, limit);
	}

	/**
	 * 群文件, JSON [GroupFileView.GroupFile], newest first.
	 */
	public String loadForumFiles(long forumId, int page, int limit) throws HttpException {
		return getForumList(forumId, "file/list", page, limit);
	}

	/**
	 * 群相册, JSON [GroupAlbumListModel].
	 */
	public String loadForumAlbums(long forumId, int page, int limit) throws HttpException {
		return getForumList(forumId, "album/list", page, limit);
	}

	/**
	 * 群相册的图片, JSON [GroupPicActivity.GroupPicture].
	 */
	public String loadAlbumPictures(long forumId, long albumId, int page, int limit) throws HttpException {
		return getForumList(forumId, "album/" + albumId + "/pictures", page, limit);
	}

	/** GET services/lexin/forum/{uid}/{forumId}/{path} with page and limit. */
	private String getForumList(long forumId, String path, int page, int limit) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/forum/")
				.append(uid).append('/').append(forumId).append('/').append(path).toString();
		Map<String, Object> params = new HashMap<>();
		params.put("page", page);
		params.put("limit", limit);
		return httpUtils.httpGetForString(AppContext.getInstance(), httpUtils.formatUrl(url, params));
	}
}
