/*
 * Declares the school-server announcement calls: column tree, paged lists, detail, comments,
 * replies, praise and read statistics. Each call except the download-URL builder throws
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.bean.AnnouncementComment;
import cn.com.belterix.clover.bean.AnnouncementDetail;
import cn.com.belterix.clover.bean.AnnouncementOneClassify;
import cn.com.belterix.clover.bean.AnnouncementStatistics;
import cn.com.belterix.clover.bean.SchoolAnnouncement;

import java.util.List;

/**
 * 学校公告接口 (学校服务器 Constants.leXueHost).
 */
public interface AnnouncementApi {

	/** 公告栏目 (一级栏目及其子栏目) */
	List<AnnouncementOneClassify> getAnnouncementClassify(boolean isCloud) throws AlbumConnectException;

	/** 栏目下的公告, 分页 */
	List<SchoolAnnouncement> getSchoolAnnouncement(String title, String columnId, String page, String pageSize)
			throws AlbumConnectException;

	/**
	 * Full detail of the announcement with this id.
	 */
	AnnouncementDetail getAnnouncementDetail(String id) throws AlbumConnectException;

	/** 附件下载地址, 不发请求 */
	String buildFileDownloadUrl(String filePath);

	/**
	 * All comments of the article with this id, gathered in one AnnouncementComment.
	 */
	AnnouncementComment getAnnouncementComment(String articleId) throws AlbumConnectException;

	/** 发表评论或回复, 返回 JSON {"commentId":...} */
	String replyAnnouncementComment(String articleId, String parentId, String content) throws AlbumConnectException;

	/** 点赞评论, 返回服务器原文 */
	String praiseAnnouncementComment(String commentId) throws AlbumConnectException;

	/**
	 * Read statistics of the announcement with this id.
	 */
	AnnouncementStatistics getAnnouncementStatistics(String id) throws AlbumConnectException;
}
