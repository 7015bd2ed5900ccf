/*
 * Declares the school-server online-disk calls. These are paged listings of all files under a
 * parent and of received files, a received item's detail, saving, deleting from the received list
 * and sharing. getDownloadURL only builds a URL and is the one call that declares no
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.OnlineDiskFileListResult;
import cn.com.belterix.clover.entity.OnlineDiskMsgResult;
import cn.com.belterix.clover.entity.OnlineDiskReceiveDetail;

/**
 * 在线网盘接口 (学校服务器).
 */
public interface OnlineDiskApi {

	OnlineDiskFileListResult getAllFileList(String parentId, int page, int limit) throws AlbumConnectException;

	OnlineDiskFileListResult getReceiveFileList(int page, int limit) throws AlbumConnectException;

	OnlineDiskReceiveDetail getReceiveDetail(String id, String fileType) throws AlbumConnectException;

	OnlineDiskMsgResult saveFileToOnlineDisk(String ids, String fileType) throws AlbumConnectException;

	OnlineDiskMsgResult deleteFileFromMyReceive(String ids, String fileType) throws AlbumConnectException;

	String getDownloadURL(String fileId);

	OnlineDiskMsgResult shareFile(String fileIds, String folderIds, String shareUidJson, String remark)
			throws AlbumConnectException;
}
