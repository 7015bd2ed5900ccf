/*
 * Wraps the online-disk HTTP endpoints for listing a folder, listing and inspecting received
 * shares, moving received items into the user's disk, deleting received items, sharing, and
 * building download links. Each network method follows one pattern. It starts from an empty result
 * object, appends a path to baseUrl, and fills a parameter map. It then POSTs the map with the
 * token through the shared HttpUtils bean. The default result is replaced by the Gson-parsed reply
 * only when the body passes StringUtils.isJson. Callers therefore get a parsed object, an empty
 * default, or an AlbumConnectException wrapping whatever failed.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.OnlineDiskFileBean;
import cn.com.belterix.clover.entity.OnlineDiskFileListResult;
import cn.com.belterix.clover.entity.OnlineDiskMsgResult;
import cn.com.belterix.clover.entity.OnlineDiskReceiveDetail;
import cn.com.belterix.clover.manager.utils.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OnlineDiskApiImpl implements OnlineDiskApi {
    
    /**
     * Host and token are copied from Constants once, in the constructor, so an instance keeps the
     * values it saw at creation even if those static fields are later reassigned.
     */
    private String baseUrl;
    private String token;
    private HttpUtils httpUtils;
    
    /**
     * The httpUtils bean is looked up by name and cast here, once per instance, and shared by
     * every request method below.
     */
    public OnlineDiskApiImpl() {
        baseUrl = Constants.leXueHost;
        token = Constants.leXueToken;
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }
    
    /**
     * 获取所有文件列表
     * @param parentId
     * @param page
     * @param limit
     * @return
     * @throws AlbumConnectException
     */
    @Override
    public OnlineDiskFileListResult getAllFileList(String parentId, int page, int limit) throws AlbumConnectException {
        // This empty default is what the caller receives when the reply is not JSON, so a non-JSON
        // body gives an empty list result rather than an exception.
        OnlineDiskFileListResult result = new OnlineDiskFileListResult();
        String url = new StringBuilder(String.valueOf(baseUrl)).append("/resource/personal/folder/content.do").toString();
        Map<String, Object> params = new HashMap<>();
        params.put("folderId", parentId);
        params.put("page", page);
        params.put("limit", limit);
        params.put("mobile", true);//标识是移动端
        // The sort column is fixed here; callers of getAllFileList cannot choose another ordering.
        params.put("orderBy", "xgrq");
        // The catch takes every Exception, so Gson parse failures are wrapped as
        // AlbumConnectException along with transport errors; the same holds in each request method
        // of this class.
        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if(StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<OnlineDiskFileListResult>(){}.getType());
            }
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
        return result;
    }
    
    /**
     * 获取收到文件列表
     * @param page
     * @param limit
     * @return
     * @throws AlbumConnectException
     */
    @Override
    public OnlineDiskFileListResult getReceiveFileList(int page, int limit) throws AlbumConnectException {
        OnlineDiskFileListResult result = new OnlineDiskFileListResult();
        String url = new StringBuilder(String.valueOf(baseUrl)).append("/resource/rcvd/list.do").toString();
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if(StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<OnlineDiskFileListResult>(){}.getType());
            }
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
        return result;
    }
    
    /**
     * 获取收到文件详情
     * @param id
     * @param fileType
     * @return
     * @throws AlbumConnectException
     */
    @Override
    public OnlineDiskReceiveDetail getReceiveDetail(String id, String fileType) throws AlbumConnectException {
        OnlineDiskReceiveDetail result = new OnlineDiskReceiveDetail();
        String url = new StringBuilder(String.valueOf(baseUrl)).append("/desktop/resource/getDesktopShareDetail.do").toString();
        Map<String, Object> params = new HashMap<>();
        // Folder ids go under folderId and anything else under fileId: fileType equal to
        // FILE_TYPE_FOLDER with id "7" sends folderId=7, while a null or any other type sends
        // fileId=7.
        if(OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(fileType))
            params.put("folderId", id);
        else
            params.put("fileId", id);
        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if(StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<OnlineDiskReceiveDetail>(){}.getType());
            }
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
        return result;
    }
    
    /**
     * 收到文件存在 在线用户网盘.
     *
     * @param ids the ids
     * @param fileType the file type
     * @return the message result
     * @throws AlbumConnectException the connect exception
     */
    @Override
    public OnlineDiskMsgResult saveFileToOnlineDisk(String ids, String fileType) throws AlbumConnectException {
        OnlineDiskMsgResult result = new OnlineDiskMsgResult();
        String url = new StringBuilder(String.valueOf(baseUrl)).append("/resource/shift.do").toString();
        Map<String, Object> params = new HashMap<>();
        // Uses the same folder/file switch as getReceiveDetail but with plural keys, and ids is
        // sent unchanged as one string; the destination folderId is always "document".
        if(OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(fileType))
            params.put("folderIds", ids);
        else
            params.put("fileIds", ids);
        params.put("folderId", "document");
        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if(StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<OnlineDiskMsgResult>(){}.getType());
            }
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
        return result;
    }

    /**
     * 删除在线用户的 一个收到文件 不是在线网盘文件
     * @param ids
     * @param fileType
     * @return
     * @throws AlbumConnectException
     */
    @Override
    public OnlineDiskMsgResult deleteFileFromMyReceive(String ids, String fileType) throws AlbumConnectException {
        OnlineDiskMsgResult result = new OnlineDiskMsgResult();
        String url = new StringBuilder(String.valueOf(baseUrl)).append("/resource/rcvd/delete.do").toString();
        Map<String, Object> params = new HashMap<>();
        if(OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(fileType))
            params.put("folderIds", ids);
        else
            params.put("fileIds", ids);
        // The delete also carries the user name of the host logged in at call time, read from
        // AppContext on each call.
        params.put("username", AppContext.getInstance().getHost().getUserName());
        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if(StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<OnlineDiskMsgResult>(){}.getType());
            }
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
        return result;
    }
    
    /**
     * 生成在线用户 下载文件的地址
     * @param fileId
     * @return
     */
    @Override
    public String getDownloadURL(String fileId) {
        // No request is made; fileId "42" gives baseUrl +
        // "/resource/file/download.do?type=downLoad&fileId=42", with the id appended exactly as
        // given.
        return new StringBuilder(String.valueOf(baseUrl)).append("/resource/file/download.do?type=downLoad&fileId=").append(fileId).toString();
    }
    
    /**
     * 分享文件到联系人列表
     * @param fileIds 文件id串 多个用逗号分隔
     * @param folderIds 文件夹id串 多个用逗号分隔
     * @param shareUidJson 分享的联系人id列表 json数组
     * @param remark 留言
     * @return
     * @throws AlbumConnectException
     */
    @Override
    public OnlineDiskMsgResult shareFile(String fileIds, String folderIds, String shareUidJson, String remark)
            throws AlbumConnectException {
        OnlineDiskMsgResult result = new OnlineDiskMsgResult();
        String url = new StringBuilder(String.valueOf(baseUrl)).append("/resource/share.do").toString();
        Map<String, Object> params = new HashMap<>();
        // fileIds, folderIds and remark are left out of the map when empty, but uids is always
        // put, even when shareUidJson is null.
        if(!StringUtils.isEmpty(fileIds))
            params.put("fileIds", fileIds);
        if(!StringUtils.isEmpty(folderIds))
            params.put("folderIds", folderIds);
        params.put("uids", shareUidJson);
        if(!StringUtils.isEmpty(remark))
            params.put("remark", remark);
        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if(StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<OnlineDiskMsgResult>(){}.getType());
            }
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
        return result;
    }

    
}
