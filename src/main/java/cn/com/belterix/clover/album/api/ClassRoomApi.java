package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.exception.HttpException;

import http.WebCallback;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Each method returns the raw server response as a String for the caller to parse. All throw
 * HttpException except getExamClasses, which throws AlbumConnectException. syncGroupFile reports
 * through its callback, and statisWeikeTimes returns nothing. For varargs methods, the documented
 * parameter list gives the order of the values. uploadHomework takes a LinkedHashMap and a
 * LinkedList, so new and existing images keep the order they were added in.
 */
public interface ClassRoomApi {
	/**
	 * Arguments are Object varargs, so the compiler checks neither their count nor their types.
	 * Caller and implementation must agree on both.
	 */
	String saveVideoPlayHistory(Context ctx,Object... params) throws HttpException;
	/**
	 * 收益列表
	 * @param context
	 * @param params userId,pageSize,pageIndex
	 * @return
	 * @throws HttpException
	 */
	String loadBillRecord(Context context,Integer... params) throws HttpException;
	/**
	 * 教学资源-老师
	 * @param context
	 * @param params id,subject
	 * @return
	 * @throws HttpException
	 */
	String loadTaResource(Context context,String... params) throws HttpException;
	/**
	 * 加载通讯录
	 * @param context
	 * @return
	 * @throws HttpException
	 */
	String loadContacts(Context context) throws HttpException;
	/**
	 * 微课
	 * @param context
	 * @param params subjectId,type
	 * @return
	 * @throws HttpException
	 */
	String loadTaWeiKeItems(Context context,String... params) throws HttpException;
	/**
	 * 首页推荐微课
	 * @param context
	 * @param page
	 * @param size
	 * @return
	 * @throws HttpException 
	 */
	String loadHomeWeiKeItems(Context context,int page,int size)throws HttpException;
	/**
	 * 课程信息
	 * @param context
	 * @return
	 * @throws HttpException
	 */
	String loadTaCourseInfo(Context context) throws HttpException;
	/**
	 * 加密URI
	 * @param params
	 * @return
	 * @throws HttpException 
	 */
	String getYoyaUri(String params) throws HttpException;
	
	/**
	 * 进入我的班级
	 * @param context
	 * @param classId
	 * @return
	 */
	String joinMyClass(Context context,String classId)throws HttpException;
	/**
	 * 加入班级
	 * @param context
	 * @param childId
	 * @param classId
	 * @return
	 */
	String joinChildrenClass(Context context,String childId,String classId)throws HttpException;
	/**
	 * 获取充值订单信息
	 * @param context
	 * @param amount
	 * @return
	 */
	String recharge(Context context,String amount)throws HttpException;
	/**
	 * 获取支付宝交易流水号
	 * @param context
	 * @param tradeNo
	 * @param amount
	 * @return
	 */
	String loadTradeNo(Context context,String tradeNo,String amount)throws HttpException;
	/**
	 * 获取智慧币配置
	 * @param context
	 * @return
	 */
	String learningBeanConfig(Context context) throws HttpException;
	
	/**
	 * 个人信息加载
	 * @param context
	 * @return
	 */
	String loadPersonalInfo(Context context)throws HttpException;
	/**
	 * 完善个人信息
	 * @param params mobile,district,sex
	 * @return
	 */
	String perfectPerInfo(Context context,String... params)throws HttpException;
	/**
	 * 考试班级
	 * @param ctx
	 * @param param
	 * @return
	 */
	String getExamClasses(Context ctx,String param) throws AlbumConnectException;
	/**
	 * 加载成绩单
	 * @param ctx
	 * @param param
	 * @return
	 */
	String loadScore(Context ctx,String...param) throws HttpException;
	
	/**
	 * 老师加载自己课程的资源
	 * @param ctx
	 * @param param
	 * @return
	 */
	String loadCourseWeikeExceptSelf(Context ctx,String param) throws HttpException;

	
	/**
	 * 获取素养事件列表
	 * @param context
	 * @param userId
	 * @return
	 * @throws HttpException
	 */
	String getGrowthRecord(Context context, String userId) throws HttpException;
	/**
	 * 汇聊群组同步打包文件
	 * @param context
	 * @param groupKey
	 * @param eventKey
	 * @param ids
	 * @param callback
	 * @throws HttpException
	 */
	void syncGroupFile(Context context, String groupKey, String eventKey, List<File> ids, WebCallback<Object> callback) throws HttpException;
	
	/**
	 * 同组数据
	 * @param context
	 * @param classId
	 * @return
	 * @throws HttpException
	 */
	String loadClassMembers(Context context, String classId) throws HttpException;
	/**
	 * 互动会话的详情
	 * @param context
	 * @param classId
	 * @param sessionId
	 * @param page
	 * @return
	 * @throws HttpException
	 */
	String loadSituations(Context context, String classId, String sessionId, int page) throws HttpException;
	
	/**
	 * 获取常用的班级行为评价列表
	 * @param classId
	 * @param userId
	 * @return
	 */
	public String getBehaviorEvaluateList(Context context,String classId,String userId) throws HttpException;
	
	/**
	 * 获取班级评价排名
	 * @param classId
	 * @param semesterId
	 * @return
	 */
	String getClassEvaluateRanking(Context context, String classId, String semesterId)throws HttpException;
	/**
	 * 获取当前学期
	 * @param context
	 * @return
	 */
	String loadSchedulerInfo(Context context) throws HttpException;


	/**
	 * 老师加载成绩单
	 * @param ctx
	 * @param param
	 * @throws HttpException
	 * @return
	 */
	String loadExamResults(Context ctx,String... param) throws HttpException;
	
	/**
	 * 微课详情1
	 * @param ctx
	 * @param weikeId
	 * @return
	 * @throws HttpException
	 */
	String loadWeikeInfo1(Context ctx,String weikeId) throws HttpException;

	/**
	 * 微课详情2
	 * @param ctx
	 * @param weikeId
	 * @return
	 * @throws HttpException
	 */
	String loadWeikeInfo2(Context ctx,String weikeId) throws HttpException;
	
	/**
	 * 微课统计次数
	 * @param ctx
	 * @param weikeId
	 * @param type
	 * @throws HttpException
	 */
	void statisWeikeTimes(Context ctx,String weikeId,String type) throws HttpException;	
	
	/**
	 * 查询推荐微课
	 * @param ctx
	 * @param type
	 * @return
	 * @throws HttpException
	 */
	String loadRecommendWeike(Context ctx,String type) throws HttpException;

	/**
	 * 上传作业
	 * @param ctx
	 * @param routerId
	 * @param receiptId
	 * @param newImages 取作业文件流
	 * @param oldImages 取作业文件id
	 * @param content
	 * @return
	 * @throws HttpException
	 */
	String uploadHomework(Context ctx, String routerId, String receiptId, LinkedHashMap<String, File> newImages, LinkedList<String> oldImages, String content) throws HttpException;
}
