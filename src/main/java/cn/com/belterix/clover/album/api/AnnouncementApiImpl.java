/*
 * Sends the announcement requests to the school server as form POSTs with the stored token, and
 * turns a JSON reply into the bean type given by a Gson TypeToken. Host, token and the HttpUtils
 * bean are captured once, in the constructor. An instance made before Constants is set therefore
 * keeps the old values. Five read methods go through the private post helper. The reply and praise
 * calls post directly and return the raw body, and buildFileDownloadUrl only builds a string.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.bean.AnnouncementComment;
import cn.com.belterix.clover.bean.AnnouncementDetail;
import cn.com.belterix.clover.bean.AnnouncementOneClassify;
import cn.com.belterix.clover.bean.AnnouncementStatistics;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the school announcement endpoints under Constants.leXueHost, in the way of
 * OnlineDiskApiImpl: every request is a POST carrying the token. A reply that is not JSON gives
 * null, and any exception is rethrown as AlbumConnectException.
 */
public class AnnouncementApiImpl implements AnnouncementApi {

    /**
     * Snapshot of Constants.leXueHost; every request URL and download link is this prefix plus a
     * path.
     */
    private String baseUrl;
    /**
     * Passed as the first argument of every httpPostForString call made here.
     */
    private String token;
    private HttpUtils httpUtils;

    /**
     * Host and token are read from Constants once, here: H5AppsFragment sets them right before it
     * opens the announcement screens.
     */
    public AnnouncementApiImpl() {
        baseUrl = Constants.leXueHost;
        token = Constants.leXueToken;
        // Looked up by bean name; the cast throws ClassCastException if that bean is not an
        // HttpUtils.
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }

    @Override
    public List<AnnouncementOneClassify> getAnnouncementClassify(boolean isCloud) throws AlbumConnectException {
        Map<String, Object> params = new HashMap<>();
        params.put("isCloud", isCloud);
        // The anonymous TypeToken subclass keeps the List element type, which erasure would lose
        // with a plain List.class.
        return post("/announcement/column/list.do", params, new TypeToken<List<AnnouncementOneClassify>>(){}.getType());
    }

    @Override
    public List<SchoolAnnouncement> getSchoolAnnouncement(String title, String columnId, String page, String pageSize)
            throws AlbumConnectException {
        Map<String, Object> params = new HashMap<>();
        // An empty title means no search filter, so it is left out.
        if(!StringUtils.isEmpty(title))
            params.put("title", title);
        params.put("columnId", columnId);
        params.put("page", page);
        // The interface's pageSize is sent under the name limit, e.g. page "2" and pageSize "20"
        // give the form fields page=2 and limit=20.
        params.put("limit", pageSize);
        return post("/announcement/list.do", params, new TypeToken<List<SchoolAnnouncement>>(){}.getType());
    }

    @Override
    public AnnouncementDetail getAnnouncementDetail(String id) throws AlbumConnectException {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        return post("/announcement/detail.do", params, new TypeToken<AnnouncementDetail>(){}.getType());
    }

    @Override
    public String buildFileDownloadUrl(String filePath) {
        // Starts as the raw path so that, if encoding throws, the unencoded value is still used.
        String path = filePath;
        try {
            // Form encoding keeps the path as one query value, e.g. a/b c.doc becomes a%2Fb+c.doc.
            path = URLEncoder.encode(filePath, "UTF-8");
        } catch (Exception e) {
        }
        // String.valueOf turns an unset baseUrl into the text null rather than throwing.
        return new StringBuilder(String.valueOf(baseUrl)).append("/announcement/file/download.do?filePath=").append(path).toString();
    }

    @Override
    public AnnouncementComment getAnnouncementComment(String articleId) throws AlbumConnectException {
        Map<String, Object> params = new HashMap<>();
        params.put("articleId", articleId);
        return post("/announcement/comment/list.do", params, new TypeToken<AnnouncementComment>(){}.getType());
    }

    @Override
    public String replyAnnouncementComment(String articleId, String parentId, String content) throws AlbumConnectException {
        String url = new StringBuilder(String.valueOf(baseUrl)).append("/announcement/comment/save.do").toString();
        Map<String, Object> params = new HashMap<>();
        params.put("articleId", articleId);
        // An empty parentId makes a top-level comment.
        if(!StringUtils.isEmpty(parentId))
            params.put("parentId", parentId);
        params.put("content", content);
        try {
            // No JSON check here: whatever text the server sends is handed to the caller as is.
            return httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
        } catch (Exception e) {
            // Catches Exception, so runtime errors are wrapped too and callers handle only
            // AlbumConnectException.
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public String praiseAnnouncementComment(String commentId) throws AlbumConnectException {
        String url = new StringBuilder(String.valueOf(baseUrl)).append("/announcement/comment/praise.do").toString();
        Map<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        try {
            // Same raw pass-through as the reply call; the caller reads the server's text itself.
            return httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public AnnouncementStatistics getAnnouncementStatistics(String id) throws AlbumConnectException {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        return post("/announcement/read/statistics.do", params, new TypeToken<AnnouncementStatistics>(){}.getType());
    }

    /**
     * POSTs params with the token to baseUrl + path and parses a JSON reply into type; null when
     * the reply is not JSON.
     */
    private <T> T post(String path, Map<String, Object> params, Type type) throws AlbumConnectException {
        // Stays null unless the body passes StringUtils.isJson.
        T result = null;
        String url = new StringBuilder(String.valueOf(baseUrl)).append(path).toString();
        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            // A body that is not JSON, such as an HTML page, yields null instead of a Gson parse
            // error.
            if(StringUtils.isJson(jsonString)) {
                // The Type fixes the result class, e.g. a JSON array becomes
                // List<SchoolAnnouncement> for getSchoolAnnouncement.
                result = new Gson().fromJson(jsonString, type);
            }
        } catch (Exception e) {
            // Connection errors and Gson's JsonSyntaxException alike leave as
            // AlbumConnectException.
            throw new AlbumConnectException(e);
        }
        return result;
    }
}
