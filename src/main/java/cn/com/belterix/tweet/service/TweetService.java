package cn.com.belterix.tweet.service;

import android.content.Context;

import cn.com.belterix.clover.entity.AddGroupMemResult;
import cn.com.belterix.clover.manager.dto.ChannelDTO;
import cn.com.belterix.clover.manager.dto.ExamStds;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.dto.ForumMemberDTO;
import cn.com.belterix.clover.manager.dto.MembersDTO;
import cn.com.belterix.clover.manager.dto.TweetCommentsDTO;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知、讨论组、频道、考试与筛选服务 (bean "tweetService").
 */
public interface TweetService {

	/** 通知列表: fills pager's content with the page that pager names. */
	void loadSimpleNoticeList(String userId, Pager<TweetItem> pager, Context context) throws TweetException, HttpException;

	/** The notices cached under cacheName, or null. */
	List<TweetItem> loadTweetFromCache(String cacheName);

	/** 通知回执, JSON SuccessMessageModel */
	String receiptNotification(String mid, String noticeId, Context context) throws HttpException;

	ArrayList<ChannelDTO> loadChannelItem(String type, String userId, int page, int limit, Context context)
			throws TweetException, HttpException;

	ExamStds loadExamStds(String classId, long examId, Context context) throws TweetException, HttpException;

	/** Lists of GradeDTO, SubjectDTO and TeacherDTO under gradLevelList, subjectList, teacherList. */
	HashMap<String, Object> loadSiftOfExam(String userId, Context context) throws TweetException, HttpException;

	HashMap<String, Object> loadSiftOfWeike(String userId, Context context, boolean isMyWeike)
			throws TweetException, HttpException;

	ForumDTO createGroupChat(String userId, String memberIds, Context context) throws TweetException, HttpException;

	AddGroupMemResult forumMemberOperate(String userId, long forumId, String uids, boolean isRemove, boolean isAdmin,
			Context context) throws TweetException, HttpException;

	/** 扫码入群, JSON SuccessMessageModel */
	String addGroupById(Context context, String userId, String groupId, String shareUid) throws HttpException;

	ForumMemberDTO loadForumInfo(String userId, long forumId, long fieldId, Context context)
			throws TweetException, HttpException;

	/** The group as shareUid sees it, for hostId who scanned its code. */
	ForumMemberDTO loadForumInfo(String shareUid, long forumId, long fieldId, Context context, String hostId)
			throws TweetException, HttpException;

	ArrayList<Long> loadForumMemberIds(String userId, long forumId, Context context) throws TweetException, HttpException;

	/** "true" when the host left (or, as creator, dissolved) the group. */
	String leaveForum(String userId, long forumId, Context context) throws HttpException;

	Boolean renameForumName(String userId, long forumId, String name, Context context) throws TweetException, HttpException;

	/** set: 0 receive with alert, 1 receive silently, 2 do not receive; the reply as a map. */
	Map<String, String> sendForumSetting(String userId, long forumId, long fieldId, int set, Context context)
			throws HttpException;

	boolean changeForumAvatar(String userId, long forumId, String avatarPath, Context context)
			throws TweetException, HttpException;

	/** 动态列表: fills pager's content with the page of tweets that pager names. */
	void loadTweetList(String userId, Pager<TweetItem> pager, Context context) throws TweetException, HttpException;

	/**
	 * 发布通知: title, words, type ("school" or "class"), pictures and voice of the notice; classIds
	 * (comma separated) for a class notice. The new notice's id.
	 */
	String publishNotice(TweetItem notice, String classIds, Context context) throws TweetException, HttpException;

	/** The receivers of the notice that have (read true) or have not read it. */
	ArrayList<MembersDTO> loadNoticeReaders(String userId, String noticeId, boolean read, Context context)
			throws TweetException, HttpException;

	/** 动态的评论与赞: the tweet's comments, its like count and whether userId liked it. */
	TweetCommentsDTO loadTweetComments(String userId, String tweetId, Context context)
			throws TweetException, HttpException;

	/**
	 * 评论、赞、举报、转发: action "comment" (with content), "praise" (likes or unlikes), "report"
	 * or "transmit" (the tweet again in userId's name) on one tweet.
	 */
	void operateTweet(String userId, String tweetId, String action, String content, Context context)
			throws TweetException, HttpException;
}
