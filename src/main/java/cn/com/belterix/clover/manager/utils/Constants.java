/*
 * Holds the app's shared constants plus static helpers that turn them into local storage paths,
 * server URLs and signed access tokens. Most path builders share one rule: when no SD card is
 * present and the static fileDir has been set to an existing directory, they build a path under
 * fileDir without creating it; otherwise they build under the SD card root and create any missing
 * folders. Picture and audio URL builders use a direct VFS address from AppContext when one is
 * available, and otherwise fall back to a host-relative URL signed by resourceToken, which hashes
 * the resource id, the current day and a private key. buildSSO reads the stored server user name
 * and time from shared preferences to sign an auto-login link. The remaining members are broadcast
 * actions, preference and extra keys, request codes and notification type values.
 */
package cn.com.belterix.clover.manager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;

import com.lidroid.xutils.util.LogUtils;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.BitmapUtils;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.MD5;
import com.tools.SdCardUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

/**
 * @describe : 系统常量
 */
public class Constants {

	//校种
	public static final CustomVersion SCHOOL_TYPE = CustomVersion.BJ8Z;
	//应用角色
	public static final AppType DEVICE_APP_ROLE = AppType.PARENT;
	/**
	 * Public mutable statics rather than constants: any caller may reassign them, and every reader
	 * in the process sees the latest value.
	 */
	public static boolean isMatching = true;
	/**
	 * leXueToken and leXueHost are held only in memory and stay null until some code assigns them.
	 */
	public static String leXueToken;
	public static String leXueHost;
	//升级请求地址
	public static final String APP_UPDATE_URI = SCHOOL_TYPE.getAppUpdateUrl();
	//授权key
	public static final String AUTH_KEY = MD5.encode("AUTH_KEY_PLACEHOLDER");
	/**
	 * A compile-time constant, so branches guarded by it are fixed when the code is compiled
	 * rather than at runtime.
	 */
	public static final boolean DEBUG = true;
	/**
	 * Internal fallback directory for most path builders below. It starts null, and until it
	 * points to an existing directory those builders take the SD-card branch even when no card is
	 * present.
	 */
	public static File fileDir = null;

	public static String PictureFromCamaraName;
	
	/** 开始年份 */
	public static int START_YEAR = 1990;
	/** 结束年份 */
	public static int END_YEAR = 2100;
	
	/**
	 * 60 * 1000 gives 60000. It is not final, so callers may change it at runtime.
	 */
	public static int INTERVAL = 60 * 1000;

	//本地数据库
	public static final String DB_NAME = "db_clover.db";
	/**
	 * Two separate database files, each with its own version number, so the main and chat schemas
	 * are versioned independently of each other.
	 */
	public static final String DB_NAME_CHAT = "db_chat.db";
	public static final int DB_VERSION = 20;
	public static final int DB_VERSION_CHAT = 3;

	public static final String ADMIN_ID = "10";
	public static final String APP_NAME = "Clover";
	public static final String FILES = "files";
	public static final String PHOTOS = "photos";
	public static final String IMAGES = "images";
	public static final String METALS = "metals";
	public static final String APP_TAG_ID_SCHOOL = "10013";
	public static final String APP_TAG_ID_CLASS = "10011";
	public static final String APP_TAG_ID_INFOMATION = "10014";
	public static final String APP_TAG_ID_WEIKE = "10012";

	/**
	 * Application ids are all String constants: some are short numeric codes, some are
	 * 32-character hex ids, and APP_ID_APPSTORE is "-1".
	 */
	public static final String APP_ID_RSS = "1004";
	public static final String APP_ID_WEIKE = "1003";
	public static final String APP_ID_CEYAN = "1002";
	public static final String APP_ID_HOMEWORK = "1000";
	public static final String APP_ID_CHANNAL_PARENT ="1008";
	public static final String APP_ID_CHANNAL_TEACHER = "1007";
	public static final String APP_ID_CLASS_FILE = "1006";
	public static final String APP_ID_CLASS_PIC = "1005";
	public static final String APP_ID_RES = "1015";
	public static final String APP_ID_APPSTORE = "-1";
	public static final String APP_ID_ONLINE_DISK_CLOUD = "40c3ff9bbf8a4099a8d91c8fe5ba3787";
	public static final String APP_ID_ONLINE_DISK_SCHOOL = "00dd286646df4307977e728fb61cbe4f";
	public static final String APP_ID_SCHEDULERS_CLOUD = "61c0ebcb685f45cd82f8d7c2bae86e50";
	public static final String APP_ID_SCHEDULERS_SCHOOL = "cc8df4a31af140fdb0168ba682faa67e";
	public static final String APP_ID_TIME_TABLE = "1009";
	public static final String APP_ID_ANNOUNCEMENT = "3a388f0ed6c7456188866e4eedfe6fa8";
	public static final String APP_ID_IFLYTEK_ZAO_WAN_TING = "1023";
	public static final String APP_ID_IFLYTEK_CHINESE_STROKE = "1024";
	public static final String APP_ID_IFLYTEK_COMPOSITION = "1025";
	public static final String APP_ID_ACTIVITY = "1026";
	public static final String APP_ID_WRONG_QUESTION = "1017";
	public static final String APP_ID_SCHOOL_REPORT = "1022";
	public static final String APP_ID_STUDY_STATISTICS = "1020";
	public static final String APP_ID_PROPERTY = "56bd366e279947a8aa2288f381a55b44";
	public static final String APP_ID_GROWTH_RECORD = "1021";
	public static final String APP_ID_BEHAVIOR_PERFORMANCE = "1019";
	public static final String APP_ID_CLASSROOM_PERFORMANCE = "1018";
	public static final String APP_ID_PARENT_COURSE = "1027";
	public static final String APP_ID_CLASSROOM_STATISTICS = "1016";
	//action
	public static final String ACTION_ACCOUNT_CHANGED = "cn.com.belterix.Settings.ACCOUNT_CHANGED";

	/**
	 * Broadcast action strings. The fully qualified ones share the cn.com.belterix prefix, while
	 * short ones such as action_mail_change or bind_school do not, so senders and receivers must
	 * use these constants verbatim.
	 */
	public static final String RECEIVER_MAIL_CHANGE = "action_mail_change";
	public static final String ACTION_ADD_ACCOUNT_SUCCESS = "cn.com.belterix.Settings.ACCOUNT_ADD_SUCCESS";
	public static final String ACTION_ACCOUNT_RELOGIN = "cn.com.belterix.Settings.ACCOUNT_RELOGIN";
	public static final String ACTION_ACCOUNT_EXIT = "cn.com.belterix.Settings.ACCOUNT_EXIT";
	public static final String ACTION_USER_REMOVED = "cn.com.belterix.Settings.USER_REMOVED";
	public static final String ACTION_ACCOUNT_CONFLICT = "cn.com.belterix.ACTION_ACCOUNT_CONFLICT";
	public static final String ACTION_TO_BIND_SCHOOL = "bind_school";
	public static final String ACTION_TO_SELECT_SCHOOL = "select_school";
	public static final String ACTION_TO_JOIN_SCHOOL = "join_school";
	public static final String ACTION_TO_JOIN_CLASS = "join_class";
	public static final String ACTION_OPEN_WEIK = "action_open_weik";
	public static final String ACTION_CUSTOM = "action_custum";
	public static final String RECEIVER_LOGOUT_INTENTFILTER = "action.main.logout";
	public static final String RECEIVER_RELOGIN_INTENTFILTER = "action.main.relogin";
	public static final String ACTION_CONVERSATION_REFRESH_SUCCESS = "cn.com.belterix.conversation_refresh_success";
	public static final String ACTION_NEW_MSG_COUNT = "cn.com.belterix.Message.MESSAGE_RECEIVED";
	public static final String ACTION_AT_HAS_NEW = "cn.com.belterix.Message.AT_HAS_NEW";
	public static final String ACTION_CHAT_HAS_NEW = "cn.com.belterix.Message.CHAT_HAS_NEW";
	public static final String ACTION_HOMEWORK_HAS_NEW = "cn.com.belterix.homework.HAS_NEW";
	public static final String ACTION_TWEET_HAS_NEW = "cn.com.belterix.Message.TWEET_HAS_NEW";
	public static final String ACTION_TWEET_REFRESHED = "cn.com.belterix.Message.TWEET_REFRESHED";
	
	public static final String ACTION_NEW_FRIEND = "cn.com.belterix.ACTION_NEW_FRIEND";
	public static final String ACTION_CONVERSATION_REFRESHED = "cn.com.belterix.Message.CONVERSATION_REFRESHED";
	public static final String ACTION_AT_ME_HAS_NO = "cn.com.belterix.Message.AT_HAS_NO";
	
	public static final String ACTION_AUDIO_PLAY_FINISH = "cn.com.belterix.Audio.PLAY_FINISH";
	
	public static final String ACTION_SERVICE_ON_DESTROY = "cn.com.belterix.service.ON_DESTROY";
	public static final String ALBUM_CREATE = "cn.com.belterix.Album_create";
	public static final String ACTION_ACCOUNT_TRANS = "cn.com.belterix.ACCOUNT_TRANS";
	/**
	 * ACTION_CROP and ACTION_INTERRUPT_UPLOAD are not final. Any code can reassign them, which
	 * changes every later broadcast or filter built from them.
	 */
	public static String ACTION_CROP = "com.belterix.camera.action.CROP";
	public static String ACTION_INTERRUPT_UPLOAD = "com.belterix.interrupt_upload_action";

	public static final String ACCOUNT_DOWNLOAD = "account_download";
	public static final String ACCOUNT_SETTINGS = "account_settings";

	/**
	 * Each array holds five drawable ids, so any index outside 0..4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] CRILE_RESIDS = {R.drawable.shape_crile_1, R.drawable.shape_crile_2,
			R.drawable.shape_crile_3, R.drawable.shape_crile_4, R.drawable.shape_crile_5};
	public static final int[] LINE_RESIDS = {R.drawable.shape_line_1, R.drawable.shape_line_2, R.drawable.shape_line_3,
			R.drawable.shape_line_4, R.drawable.shape_line_5};

	/**
	 * Status codes stored as plain ints. The values run 0, 2, 3, 4 and 5; no constant here uses 1.
	 */
	public static final class OStatus{
		public static final int RECEIVING_AND_REMIND = 0 ;//0：接收并提醒
		public static final int SHIELD = 2; //2：屏蔽
		public static final int SYN = 3;    //同步
		public static final int DOWNLOAD_FAILED = 4;   //下载失败
		public static final int HAS_BEEN_DELETED = 5;  //已删除
	}
	
	/**
	 * @describe 下载联系人头像到本地
	 * @param imageName
	 * @return
	 */
	public static String buildContactPhotoName(String imageName){
		String path = null;
		// Internal branch, taken only when no SD card is present and fileDir exists. Unlike the
		// directory builders, this method never creates the contact_photos folder, so whoever
		// writes the file must make sure the folder is there.
		if(!SdCardUtils.isSdCardExist() && fileDir!=null && fileDir.exists()){
			// This first value only feeds the debug log below; the next assignment replaces it.
			path =  fileDir.toString() + "contact_photos/";
			LogUtils.d(path + imageName);
			// Example: fileDir /data/x/files and imageName a.jpg give
			// /data/x/files/contact_photos/a.jpg.
			path = fileDir.toString() + "/" + "contact_photos/" + imageName;
		}else{
			// SD branch, also taken when fileDir is null or missing. It passes the card root,
			// APP_NAME, IMAGES and contact_photos as folder parts, plus the image name, to
			// FileUtils.buildFileName.
			path =  FileUtils.buildFileName(new String[]{SdCardUtils.getSdCardPath(),APP_NAME,  IMAGES, "contact_photos"},  imageName);
		}
		
		return path;
	}
	
	/**
	 * @describe 在SD卡中建立图片的保存路径
	 * @return
	 */
	public static String buildPicturePath(){
		String picPath ;
		// The internal branch returns images/pictures/ under fileDir, with a trailing slash, but
		// does not create it. Only the card branch calls mkdirs.
		if(!SdCardUtils.isSdCardExist() && fileDir!=null && fileDir.exists()){
			picPath = fileDir.toString() + "/" +  IMAGES  + "/" + "pictures/";
		}else{
			// Each call rebuilds the card path and creates any missing folders before returning
			// it.
			picPath =  FileUtils.buildFilePath(new String[]{SdCardUtils.getSdCardPath(),APP_NAME,  IMAGES, "pictures"});
			File file = new File(picPath);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return picPath ;
	}
	
	/**
	 * @describe 图片的保存文件名
	 * @param imageName 图片名称
	 * @return
	 */
	public static String buildPictureName(String imageName){
		// Calls buildPicturePath on every use, so the directory check and a possible mkdirs run
		// for each name built.
		return FileUtils.buildFileName(new String[]{buildPicturePath()}, imageName);
	}
	
	
	/**
	 * @describe 在SD卡中建立缩略图的保存路径
	 * @return
	 */
	public static String buildThumbPicturePath(){
		String picPath;
		// Same branch rule as buildPicturePath, one level deeper under pictures/thumb/.
		if(!SdCardUtils.isSdCardExist() && fileDir!=null && fileDir.exists()){
			picPath = fileDir.toString() + "/" +  IMAGES  + "/" + "pictures/thumb/";
		}else{
			picPath =  FileUtils.buildFilePath(new String[]{SdCardUtils.getSdCardPath(),APP_NAME,  IMAGES, "pictures" ,  "thumb"});
			File file = new File(picPath);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return picPath ;
	}
	
	/**
	 * @describe 缩略图的保存文件名
	 * @param imageName 图片名称
	 * @return
	 */
	public static String buildThumbPictureName(String imageName){
		return FileUtils.buildFileName(new String[]{buildThumbPicturePath()} , imageName);
	}
	
	/**
	 * @describe 在SD卡中建立原图的保存路径
	 * @return
	 */
	public static String buildOriginPicturePath(){
		String picPath ;
		// Originals live under pictures/origin/, which is also the parent of the crop cache built
		// by buildCropCachPath.
		if(!SdCardUtils.isSdCardExist() && fileDir!=null && fileDir.exists()){
			picPath = fileDir.toString() + "/" +  IMAGES  + "/" + "pictures/origin/";
		}else{
			picPath =  FileUtils.buildFilePath(new String[]{SdCardUtils.getSdCardPath(),APP_NAME,  IMAGES, "pictures" ,  "origin"});
			File file = new File(picPath);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return picPath ;
	}
	
	/**
	 * 闪屏图片Url地址
	 * 
	 * @return 学校id为空时返回null
	 */
	public static String buildSplashUrl() {
		// getHost() must return an object here. A null school id ends the method with null, so no
		// URL is built without a school segment.
		String schoolId = AppContext.getInstance().getHost().getSchoolId();
		if (schoolId == null)
			return null;
		// The screen width and height from UIhelper pick the size-specific image. For example,
		// 1080 and 1920 produce .../mobile/loading/1080_1920.
		long width = UIhelper.getScreenWidth();
		long height = UIhelper.getScreenHeight();
		// The base URL is joined directly, so it must end with a slash. Base b/ and school 7 give
		// b/resource/7/mobile/loading/W_H.
		return SettingManager.getBaseUrl() + "resource/" + schoolId + "/mobile/loading/" + width + "_" + height;
	}
	
	/**
	 * @describe 在SD卡中建立图片的保存路径
	 * @return
	 */
	public static String buildSavePicturePath(){
		String savePath ;
		// Unlike the other builders, this one has no fileDir fallback. It targets the card's DCIM
		// folder and returns null when no card is present, so callers must handle null.
		if(SdCardUtils.isSdCardExist()){
			savePath = FileUtils.buildFilePath(new String[]{ SdCardUtils.getSdCardPath() , "DCIM","四叶草"});
			File file = new File(savePath);
			if(!file.exists()){
				file.mkdirs();
			}
		}else{
			savePath = null;
		}
		return savePath ;
	}

	/**
	 * @describe 原图的保存文件名
	 * @param imageName 图片名称
	 * @return
	 */
	public static String buildOriginPictureName(String imageName){
		return FileUtils.buildFileName(new String[]{buildOriginPicturePath()}, imageName);
	}
	
	/**
	 * Audio files go into the general files directory from buildFilePath, not into a separate
	 * audio folder.
	 */
	public static String buildAudioName(String audioName){
		return FileUtils.buildFileName(new String[]{buildFilePath()}, audioName);
	}
	
	/**
	 * @describe 在SD卡中建立组讯头像的保存路径
	 * @return
	 */
	public static String buildContactPhotoPath(){
		// Same branch rule: images/photos under fileDir, or the images/photos folders under
		// APP_NAME on the card, created only in the card case.
		String filePath ;
		if(!SdCardUtils.isSdCardExist() && fileDir!=null && fileDir.exists()){
			filePath =  fileDir.toString()+"/"+  IMAGES + "/" + PHOTOS + "/";
		}else{
			filePath = FileUtils.buildFilePath(new String[]{SdCardUtils.getSdCardPath(),  APP_NAME, IMAGES, PHOTOS});
			File file = new File(filePath);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return filePath ;
	}

	/**
	 * @describe 在SD卡中建立金身头像的保存路径
	 * @return
	 */
	public static String buildMetalPath(){
		// Medal images follow the same rule, using the METALS folder in place of PHOTOS.
		String filePath ;
		if(!SdCardUtils.isSdCardExist() && fileDir!=null && fileDir.exists()){
			filePath = fileDir.toString()+"/"+  IMAGES + "/" + METALS + "/";
		}else{
			filePath =  FileUtils.buildFilePath(new String[]{SdCardUtils.getSdCardPath(),  APP_NAME,  IMAGES, METALS});
			File file = new File(filePath);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return filePath ;
	}

	/**
	 * @describe 创建带有裁剪功能的缓存目录
	 * @return
	 */
	public static String buildCropCachPath(){
		// The crop cache sits under pictures/origin/crop. The card branch creates the whole folder
		// chain with one mkdirs call.
		String picPath ;
		if(!SdCardUtils.isSdCardExist() && fileDir!=null && fileDir.exists()){
			picPath = fileDir.toString() + "/" +  IMAGES  + "/" + "pictures/origin/crop/";
		}else{
			picPath =  FileUtils.buildFilePath(new String[]{SdCardUtils.getSdCardPath(),APP_NAME,  IMAGES, "pictures","origin" , "crop"});
			File file = new File(picPath);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return picPath ;
	}

	/**
	 * @describe 网盘文件的本地保存路径
	 * @return
	 */
	public static String buildOnlineDiskFilePath(String userId , boolean isCloud){
		// Appends userId and a per-source folder to buildFilePath, joined with File.separator.
		// Example: userId 42 with isCloud true gives <files>42/OnlineDiskCloud/, and false gives
		// <files>42/OnlineDiskSchool/. Neither folder is created here.
		return isCloud ? buildFilePath()+userId+File.separator+"OnlineDiskCloud"+File.separator :buildFilePath()+userId+File.separator+"OnlineDiskSchool"+File.separator;
	}
	
	/**
	 * Returns a configured recorder that has not been prepared. The caller must call prepare() and
	 * start(), then release() it when done. MediaRecorder needs the audio source before the output
	 * format, and the format before the encoder and output file, which is the order used below.
	 */
	public static MediaRecorder buildMediaRecorder(String audioName) throws Exception{
		MediaRecorder mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 8000 Hz, the sampling rate of AMR narrowband, which matches the format and encoder set
		// next.
		mediaRecorder.setAudioSamplingRate(ARM_AUDIO_QUENTITY_LOW);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// audioName is a full file path, for example one returned by buildAudioName.
		mediaRecorder.setOutputFile(audioName);
		return mediaRecorder;
	}
	/************************************************
	 * 				音频设置中常用常量
	 */
	public static final int ARM_AUDIO_QUENTITY_LOW = 8000;
	//录音临时文件名称
	public static final String AUDIO_TEMP_NAME = "audio_temp.temp";
	
	public static final String SETTING_LANGUAGE_DEFAULT = "def";
	
	public static final int 	AUDIO_EFFECTIVE_LENGTH  = 1;
	
	/**
	 * Base folder for the audio and online-disk paths: files/ under fileDir in the internal case,
	 * or APP_NAME/files on the card, created if missing.
	 */
	public static final String buildFilePath(){
		String path;
		if(!SdCardUtils.isSdCardExist() && fileDir!=null && fileDir.exists()){
			path =  fileDir.toString() +"/" +  FILES  + "/";
		}else{
			path =  FileUtils.buildFilePath(new String[]{SdCardUtils.getSdCardPath(),APP_NAME,  FILES});
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return path ;
	}

	/**
	 * @describe 创建图片临时缓存目录
	 * @return
	 */
	public static String buildTempPicturePath(){
		// Always targets the SD card root, with no card check and no fileDir fallback. It resolves
		// to the same folder as the card branch of buildPicturePath.
		String picPath = FileUtils.buildFilePath(new String[]{SdCardUtils.getSdCardPath(),APP_NAME,  IMAGES,  "pictures"});
		File file = new File(picPath);
		if(!file.exists()){
			file.mkdirs();
		}
		return picPath ;
	}
	
	/**
	 * Contact kind ids run 1..6. Each child-id base is 100 times its kind: PARENT_ID 3 gives 300,
	 * STUDENT_ID 4 gives 400 and TONGS_ID 6 gives 600.
	 */
	public static class IDS{
		public static final int GROUP_ID = 1;
		public static final int TEACHER_ID = 2;
		public static final int PARENT_ID = 3;
		public static final int STUDENT_ID = 4;
		public static final int FRIEND_ID = 5;
		public static final int TONGS_ID = 6;
		
		public static final int PARENT_CHILD_ID_S = 300;
		public static final int STUDENT_CHILD_ID_S = 400;
		public static final int TONGS_CHILD_ID_S = 600;
		
	}
	
	/**
	 * The URL builders here that take no host delegate to SCHOOL_TYPE, so the fixed BJ8Z value
	 * decides these addresses.
	 */
	public static final String buildFriendInviteUrl(){
		return SCHOOL_TYPE.getFriendInviteUrl();
	}

	/**
	 * @describe 创建软件升级的地址
	 * @return
	 */
	public static final String buildUpdateAPKUrl(String version){
		return SCHOOL_TYPE.getUpdateAPKUrl(version);
	}

	/**
	 * 首页地址
	 */
	public static final String buildHomepageUrl(){
		return SCHOOL_TYPE.getHomepageUrl();
	}

	/**
	 * @describe 创建软件升级包的保存路径
	 * @return
	 */
	public static final String buildUpdateAPKPath(){
		// Update packages go straight into fileDir or the APP_NAME folder on the card, not into a
		// subfolder.
		String updatePath ;
		if(!SdCardUtils.isSdCardExist() && fileDir!=null && fileDir.exists()){
			updatePath = fileDir.toString() + "/";
		}else{
			updatePath =  FileUtils.buildFilePath(new String[]{SdCardUtils.getSdCardPath(),APP_NAME});
			File file = new File(updatePath);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return updatePath ;
	}
	
	/**
	 * host must end with a slash. Host h/ and zone z give h/services/lexin/user/z/class/lib/save.
	 */
	public static final String buildUpLoadFileUrl(String host,String zone){
		return host+"services/lexin/user/"+zone+"/class/lib/save";
	}
	
	/**
	 * Example: host h/, groupId g, classId 5 and fieldId 7 give
	 * h/services/lexin/forum/g/5/7/lib/save.
	 */
	public static final String buildUpLoadGroupFileUrl(String host,String groupId,long classId,long fieldId){
		return host+"services/lexin/forum/"+groupId+"/"+classId+"/"+fieldId+"/lib/save";
	}
	
	
	/**
	 * Same host-and-zone joining as buildUpLoadFileUrl, ending in the small-class upload path.
	 */
	public static final String buildUpLoadWeikeUrl(String host,String zone){
		return host+"services/lexin/course/"+zone+"/uploadSmallClass";
	}

	/**
	 * The key is the upper-case MD5 of feedId plus a fixed salt, so the same feed id always yields
	 * the same link.
	 */
	public static final String buildShareUrl(String host,String feedId){
		return host+"/feed/share/" + feedId + "?key="+MD5.encode(feedId+"SSO_SALT_PLACEHOLDER").toUpperCase();
	}

  	/** 获取默认分享图片的本地路径，不存在时从资源生成 */
	public static String getDefaultLanucherBitmapPath(Context ctx){
		// A fixed file name means the default image is written once and reused by later calls.
		String fileName = "deflauncher0001";
		String path = buildPicturePath() + fileName;
		// The image is written only when the file is missing. If decoding the resource returns
		// null, nothing is written, yet the path is still returned, so the file may not exist when
		// the caller reads it.
		if(!FileUtils.isFileExist(path)){
			Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.share_default);
			if(bitmap != null){
				BitmapUtils.persistImageToSdCard(buildPicturePath(), fileName, bitmap);
			}
		}
		return path;
	}
	
	/**
	 * This form carries the user id in a query string, and host is joined with /open/... exactly
	 * as given.
	 */
	public static final String buildAvatarUrl4LeXue(String host,String userId){
		return host+"/open/userAvatar.do?userId="+userId;
	}
	
	/**
	 * @describe 根据主机地址和用户中心id，创建用户的头像地址
	 * @param host
	 * @param uid
	 * @return
	 */
	public static final String buildAvatarUrl(String host,String uid){
		// host must end with a slash. Host h/ and uid 5 give h/account/5/avatar; buildBigAvatarUrl
		// adds ?size=big to the same path.
		return host+"account/"+uid+"/avatar";
	}
	
	/**
	 * Every group avatar URL carries default=false.
	 */
	public static final String buildGroupAvatarUrl(String host,String forumId){
		return host + "forum/" + forumId + "/avatar?default=false";
	}
	
	public static final String buildBigAvatarUrl(String host,String uid){
		return host+"account/"+uid+"/avatar?size=big";
	}
	
	public static final String buildLoadBgViewUrl(String host,String id){
		return host+"space/"+id+"/frontcover";
	}
	
	public static final String buildLoadChannelWebUrl(String host,String id){
		return host+"forum/bbs/thread/"+id+"/index";
	}
	
	/**
	 * classId is appended only when it is non-empty, and uid and date go in without encoding.
	 * Example: uid 5, date d and classId 9 give host + app/courseSchedule?uid=5&date=d&classId=9.
	 */
	public static final String buildLoadTimeWebUrl(String host,String uid,String date,String classId){
		String url = host+"app/courseSchedule?uid="+uid+"&date="+date;
		if(!StringUtils.isEmpty(classId)){
			url += "&classId="+classId;
		}
		return url;
	}
	
	/**
	 * @describe 资源模块支付VIP资源WebView
	 * @param host
	 * @return
	 */
	public static final String buildPayForVIPResourceUrl(String host) {
		// Encoding lets the path and its query travel as a single parameter value:
		// /rc/pay/resource?from=pad becomes %2Frc%2Fpay%2Fresource%3Ffrom%3Dpad.
		String forwardUrl = URLEncoder.encode("/rc/pay/resource?from=pad");
		// The encoded path becomes forwardUrl, which buildSSO appends with no further encoding.
		return buildSSO(host, forwardUrl);
	}
	
	/***************************
	 *    				Url
	 */
	public static final String buildThumbPictureUrl(String host,FoxBitmap fob){
		// Two-way choice: a direct VFS URL when both the picture's resPath and the app's VFS URL
		// are non-empty, otherwise a signed host URL built from the picture id.
		String cfHost = AppContext.getInstance().getVfsUrl();
		// Example: VFS URL v/, resPath a/, resName x and thumbSuffix .jpg give
		// v/a/transpic/x.middle.jpg.
		return !StringUtils.isEmpty(fob.getResPath()) && !StringUtils.isEmpty(cfHost)?
				cfHost + fob.getResPath() + "transpic/" + fob.getResName() + ".middle" + fob.getThumbSuffix(): buildThumbPictureUrl(host, fob.getId());
	}
	/**
	 * Requests the medium size (size=m) from the thumbnail endpoint. The token string already
	 * carries its own timestamp and random parameters.
	 */
	public static final String buildThumbPictureUrl(String host,String resModuleId){
		String imageNamePrefix = "resource/view/img_thumb/";
		String picToken = resourceToken(resModuleId);
		return host + imageNamePrefix+resModuleId+"?size=m&token="+picToken;
	}
	/**
	 * Same endpoint as the thumbnail, with size=big.
	 */
	public static final String buildPictureUrl(String host,String resModuleId){
		String imageNamePrefix = "resource/view/img_thumb/";
		String picToken = resourceToken(resModuleId);
		return host + imageNamePrefix+resModuleId+"?size=big&token="+picToken;
	}
	/**
	 * Same choice as the FoxBitmap thumbnail overload, with .big in place of .middle.
	 */
	public static final String buildPictureUrl(String host,FoxBitmap fob){
		String cfHost = AppContext.getInstance().getVfsUrl();
		return !StringUtils.isEmpty(fob.getResPath()) && !StringUtils.isEmpty(cfHost)?
				cfHost + fob.getResPath() + "transpic/" + fob.getResName() + ".big" + fob.getThumbSuffix(): buildPictureUrl(host, fob.getId());
	}

	/**
	 * Uses the img_src endpoint with no size parameter. It is still the fallback of the FoxBitmap
	 * overload below.
	 */
	@Deprecated
	public static final String buildOriginPictureUrl(String host,String resModuleId){
		String imageNamePrefix = "resource/view/img_src/";
		String picToken = resourceToken(resModuleId);
		return host + imageNamePrefix+resModuleId+"?token="+picToken;
	}
	
	public static final String buildOriginPictureUrl(String host,FoxBitmap fb){
		String cfHost = AppContext.getInstance().getVfsUrl();
		// The direct form has no transpic folder and uses the resource suffix rather than the
		// thumbnail suffix: v/ + a/ + x + .png.
		return !StringUtils.isEmpty(fb.getResPath()) && !StringUtils.isEmpty(cfHost)?
				cfHost + fb.getResPath() + fb.getResName() + fb.getResSuffix(): buildOriginPictureUrl(host, fb.getId());
	}
	
	/**
	 * Example: host h/ and id r give h/resource/r/download?token=SIGN&timestamp=DAY&random=100110.
	 */
	public static final String buildFileUrl(String host,String resModuleId){
		String linkPrefix = "resource/";
		String linkSubfix = "/download?token=";
		
		String fileToken = resourceToken(resModuleId);
		
		return host + linkPrefix + resModuleId + linkSubfix + fileToken ;
	}
	
	public static final String buildAudioUrl(String host,FoxAudio audio){
		String cfHost = AppContext.getInstance().getVfsUrl();
		// The fallback casts audio.obj to String as the resource id. In that case obj must hold a
		// String or null, or the cast throws ClassCastException.
		return !StringUtils.isEmpty(audio.getResPath()) && !StringUtils.isEmpty(cfHost)?
				cfHost + audio.getResPath() + audio.getResName() + audio.getResSuffix(): buildFileUrl(host, (String) audio.obj);
	}
	/**
	 * 考试图片的加载路径
	 */
	public static final String buildExamImageUrl(String baseUrl , String resModuleId) {
		// baseUrl is used as the whole path; only the token query is added after it.
		String fileToken = resourceToken(resModuleId);
		return baseUrl+ "?token=" + fileToken ;
	}
	
	/**
	 * 视频缩略图下载地址
	 * 
	 * @param httpUtils 提供主机地址和url格式化
	 * @param resourceId 资源id
	 * @return
	 */
	public static final String buildVideoThumbnailUrl(HttpUtils httpUtils ,final String resourceId) {
		// Both video builders take the host and the query formatting from the HttpUtils instance,
		// and pass the token and size to formatUrl as parameters.
		String baseUrl = httpUtils.getHost();
		String linkPrefix = "resource/";
		String linkSubfix = "view/img_thumb/" + resourceId;
		HashMap<String, Object> params = new HashMap<String, Object>();
		String token = resourceToken(resourceId);
		params.put("token", token);
		params.put("size", "m");
		return httpUtils.formatUrl(baseUrl+linkPrefix+linkSubfix, params);
	}

	
	/**
	 * 视频播放地址
	 * 
	 * @param httpUtils 提供主机地址和url格式化
	 * @param resourceId 资源id
	 * @return
	 */
	public static final String buildVideoPlayUrl(HttpUtils httpUtils ,final String resourceId) {
		// Plays through micro/play, with the resource id and its token as parameters.
		String baseUrl = httpUtils.getHost();
		String linkSubfix = "micro/play";
		String linkUrl = baseUrl+linkSubfix;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", resourceId);
		String token = resourceToken(resourceId);
		params.put("token", token);
		return httpUtils.formatUrl(linkUrl, params);
	}
	
	/**
	 * 视频评论中用户头像地址
	 */
	public static final String buildVideoCommentIconUrl(HttpUtils httpUtils ,String id) {
		// Same account/<id>/avatar form as buildAvatarUrl, with the host taken from httpUtils.
		String baseUrl = httpUtils.getHost();
		String linkPrefix = "account/";
		String linkSubfix = "/avatar";
		return baseUrl + linkPrefix+ id + linkSubfix; 
	}
	
	/**
	 * 用户中心临时访问令牌
	 * 由随机数、资源id、当天日期和私钥做MD5生成
	 * @param key    资源id
	 * @return 用户中心临时访问令牌
	 */
	public static final String resourceToken(String key){
		// A fixed random part. It is both hashed and returned in the query, so the receiver can
		// rebuild the same hash input.
		String random = "100110";
		// The token depends on the local calendar day, so the same resource gets a different sign
		// on each new day.
		String timestamp = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
		// The hash input order is random, resource id, day, private key. Any change to the order
		// or the parts produces a different sign.
		String originKey = random + key + timestamp + ANONYMOUSE_ACCESS_PRIVATE_KEY;
		String sign = MD5.encode(originKey).toUpperCase();
		// Returns more than the sign. Callers append it after token=, which yields
		// token=SIGN&timestamp=DAY&random=100110.
		return sign+"&timestamp="+timestamp+"&random="+random;
	}
	
	/**
	 * @describe 调用用户中心资源文件的私钥
	 */
    private static final String ANONYMOUSE_ACCESS_PRIVATE_KEY = "RESOURCE_PRIVATE_KEY_PLACEHOLDER";
	/*******************************************Url End*******/

	/** 生成自动登录地址 */
	public static String buildSSO(String host,String forwardUrl) {
		// A fresh UUID on each call makes every auto-login link different.
		String rand = StringUtils.getUUID();
		// Prefers the server time stored under KEY_SERVER_TIME. An empty value falls back to
		// today's date from DateUtils.formatDay.
		String date = AppContext.getSharedPreferenceUtils().getString(KEY_SERVER_TIME, "");
        if (StringUtils.isEmpty(date)) {
            date = DateUtils.formatDay(new Date());
        }
        // An empty stored user name is still hashed and sent.
        String userName = AppContext.getSharedPreferenceUtils().getString(KEY_SERVER_USERNAME, "");
		// The hash input is user name, date, rand and salt. The date is only hashed and is not
		// sent in the link.
		String md5 = MD5.encode(userName + date + rand + "SSO_SALT_PLACEHOLDER").toUpperCase();
		String autoLogin = "api/autologin?key=" + md5 + "&username=" + userName + "&rand=" + rand;
		// forwardUrl is appended as given, so it must arrive already encoded, as
		// buildPayForVIPResourceUrl does.
		if (!TextUtils.isEmpty(forwardUrl)) {
			autoLogin += "&forwardUrl=" + forwardUrl;
		}
		// host must end with a slash, because api/autologin is joined directly.
		return host + autoLogin;
	}
	
	/**
	 * Receipt states: -1 marks a message that still needs a receipt, and 1 marks one already
	 * received with its receipt sent.
	 */
	public static final class ReceiptStatus{
		public static final int NEED_RECEIPT = -1;//需要接收后回执
		public static final int HAS_RECEIPT = 1;//接收并已经发送回执
	}

	/**
	 * Public, non-final arrays that group SysType values into message categories. They are filled
	 * once when the class loads, and pm covers applications, membership changes, group names,
	 * notices, files and albums.
	 */
	public static String[] pm = new String[]{SysType.NEW_APPLY.getSysTypeValue(),SysType.APPLY_SUCCESS.getSysTypeValue(),SysType.GROUP_MEM_EXIT.getSysTypeValue(),
			SysType.GROUP_MEM_REMOVE.getSysTypeValue(),SysType.GROUP_MEN_ADD.getSysTypeValue(),SysType.GROUP_NAME_CHANGE.getSysTypeValue()  ,SysType.NEW_GROUP_NOTICE.getSysTypeValue()
	                                     ,SysType.NEW_GROUP_FILE.getSysTypeValue() , SysType.NEW_GROUP_ALBUM.getSysTypeValue()};
	//系统消息
	public static String[] letter = new String[]{SysType.LETTER.getSysTypeValue()};
	//有关联我的消息
	public static String[] relatedMe = new String[]{SysType.NEW_LIKE.getSysTypeValue(), SysType.NEW_REPLY.getSysTypeValue(), SysType.NEW_COMMENT.getSysTypeValue(),
		SysType.NEW_CALL_ME.getSysTypeValue() , SysType.NEW_RELATIVE.getSysTypeValue()};
	/**
	 * Feed and share updates form their own category.
	 */
	public static String[] feed = new String[]{SysType.NEW_FEED.getSysTypeValue() ,SysType.NEW_SHARE.getSysTypeValue()};
	//作业消息
	public static String[] homework = new String[]{SysType.HOMEWORK_REMIND.getSysTypeValue() , SysType.NEW_HOMEWORK.getSysTypeValue() , 
		SysType.HOMEWORK_CORRECTED.getSysTypeValue()};
	//试卷消息
	public static String[] exam = new String[]{SysType.EXAM_REMIND.getSysTypeValue() , SysType.NEW_EXAM.getSysTypeValue()};
	/**
	 * Comments and tweet records both page 15 items at a time.
	 */
	public static final int 	NOTE_EMOTION_BASE_ID = 51;
	public static final int 	TWEET_COMMENT_NUMBER_PER_PAGE = 15;
	public static final int 	TWEET_RECORD_NUMBER_PER_PAGE = 15;
	
	/** 选自系统相册意图 */
	public static final int REQUEST_TYPE_SELECT_PICTURE_FROM_ALBUM = 0x00;
	/** 手机摄像 */
	public static final int REQUEST_TYPE_SELECT_PICTURE_FROM_CAMERA = 0x01;
	/** 选择群发送消息 */
	public static final int REQUEST_TYPE_SELECT_NAME_FROM_GROUP = 0x02;
	/** 乐学云选择班级跳到讯件课程表刷新 */
	public static final int REQUEST_TYPE_SELECT_FLUSH_FROM_CLASSCOURSE = 0x03;
	public static final int REQUEST_TYPE_SELECT_DATA_FROM_HOMEWORK_REPUBLISH = 0x04;
	//刷新缓存
	public static final int REQUEST_FLUSH_CACHE = 0x05;
	// 刷新内页父列表
	public static final int REQUEST_FLUSH_LIST = 0x06;
	//裁剪
	public static final int REQUEST_TYPE_GETIMAGE_BY_CROP = 0x06;
	/** 作业接受地点选择意图 */
	public static final int REQUEST_HOMEWORK_RECEIVER_VIEW = 0x07;
	/** 选择文件意图 */
	public static final int REQUEST_TYPE_SELECT_FILE = 0x08;
	/** 点评 */
	public static final int REQUEST_TYPE_COMMEONS = 0x09;
	/** 选择考试班级*/
	public static final int REQUEST_TYPE_EXAM = 0x0a;
	
	/** 选择班级*/
	public static final int REQUEST_SELECT_CLASS = 0x0b;
	
	/**
	 * Source markers passed between screens. Each is a distinct string.
	 */
	public static final String FROM_GROUP_VIEW ="group_view";
	public static final String FROM_GROUP_MEMBERS_VIEW ="group_members_view";
	public static final String FROM_GROUP_MEMBER_VIEW ="group_member_contancts";
	public static final String FROM_NOTICE_CONTANCTS_VIEW ="notice_contancts";
	public static final String FROM_GROUP_INFO_VIEW ="group_info_view";
	public static final String FROM_EXAM_VIEW ="exam_view";
	public static final String FROM_FORWARD_VIEW ="forward_view";
	public static final String ID_ADD = "aaccb330b7814688af3b0022fea779e3";
	public static final String KEY_MAIN_MENU_ID = "key_main_menu_id";
	
	public static final String CONTROLLER_TYPE = "*r*e*m*o*t*e*c*o*n*t*r*o*l*c*l*i*e*n*t*";
	/** 版本 */
	public static final String KEY_VERSION = "key_version";
	/**
	 * String keys: a value stored under one of them must be read back with the same constant.
	 */
	public static final String KEY_PICTURE_PATH = "key_picture_path";
	public static final String KEY_SETTING_LAGUAGE = "key_setting_language";
	public static final String KEY_FLEAF_VERSION = "fleaf_version";
	public static final String FLEAF_SOCIAL_VERSION = "social";
	public static final String FLEAF_NOIICE_VERSION = "notice";
	public static final String KEY_IS_PAY_WEB = "key_is_pay_web";
	public static final String FLEAF_MISHU_NAME = "系统管理员";
	
	/**
	 * Length limits: 1000 characters for articles, 300 for posts and 8 for user names.
	 */
	public static final int NOTE_WORDS_MAX_LENGTH = 1000;//文章创作的最大字数
	public static final int PUB_WORDS_MAX_LENGTH = 300;//允许发微可输入的最大字数
	public static final int USER_NAME_MAX_LENGTH = 8;

	public static final String KEY_PERM = "key_perm"; 

	public static final String KEY_CENTER_ROOM_UPDATE = "center_room_update"; 

	/**
	 * 权限开关 
	 */
	public static final String KEY_PUBLISH_ESSAY = "key_publishEssay";  //发布
	public static final String KEY_CREATE_CLASS = "key_createClass";    //创建班级
	public static final String KEY_CANJOINCLASS = "key_canJoinClass";   //加入班级
	public static final String KEY_CAN_BOUND = "key_canBindAccount";
	public static final String KEY_INVITE_CODE = "inviteCode";
	public static final String KEY_IS_LOAD_DATA = "loadData";
	public static final String KEY_HAS_SCHOOL_NOTICE = "hasSchoolNotice";
	public static final String KEY_CREDIT_LAST = "key_creditLast";
	public static final String KEY_CREDIT_GET = "key_creditGet";
	public static final String KEY_CREDIT_LEVEL = "key_creditLevel";
	public static final String KEY_CONFIRM_EMAIL = "confirmEmail";
	public static final String KEY_SHARE = "key_share";
	public static final String KEY_CREATE_FORUM = "key_createForum";  //创建讨论区
	/**
	 * The trailing space is part of this key, so only this constant matches it, not a retyped
	 * literal.
	 */
	public static final String KEY_MODIFY_PWD = "canModifyPwd ";  //修改密码
	public static final String KEY_VFS_URL = "key_vfsUrl";
	public static final String KEY_ORGIN_PICTURE = "key_orgin_picture";
	public static final String KEY_PICTURE_INDEX = "key_picture_index";
	public static final String KEY_PICTURE = "key_picture";
	public static final String KEY_PICTURE_ID = "key_picture_id";
	
	public static final String KEY_SCHOOL_NAME = "key_school_name";
	public static final String KEY_APPS = "key_apps";
	public static final String KEY_AD_IS_SHOW = "key_ad_is_show";
	public static final String KEY_IS_ORGIN = "upload_orgin";
	
	public static final String KEY_USER_SCHOOL_ID = "key_user_school_id";
	public static final String KEY_AUTH_TEACHER = "key_auth";
	
	public static final String KEY_UPDATE_VERSION = "key_update_version";
	public static final String KEY_UPDATE_URL = "key_update_url";
	
	public static final String KEY_CONTACT_ITEM = "key_contact_item";
	public static final String KEY_CONTACT_ID = "key_contact_id";
	public static final String KEY_CONTACT_NAME = "key_contact_name";
	public static final String KEY_LAST_SHOW_RANK_TIME = "key_last_show_rank_time";

	public static final String KEY_LAST_UPDATE_TIME = "key_last_update_time";
	public static final String KEY_CHAT_COMMONS = "key_chat_commons";
	public static final String KEY_CHAT_MESSAGE_ID = "key_chat_message_id";

	public static final String KEY_AUDIOS_ITEM_ID = "key_audios_item_id";
	public static final String KEY_AUDIOS_OP = "key_audios_op";
	public static final String KEY_AUDIOS_PATH = "key_audios_path";

	public static final String QR_CLASS_CODE = "classCode";
	public static final String QR_GROUP_CODE = "groupCode";

	/************** 拍照类型 *************/
	/** 聊天拍摄 */
	public static final String CAMERA_CHAT = "start_from_chat";
	/**
	 * Camera start-source values. Each names where a capture started and is a distinct string.
	 */
	public static final String CAMERA_VIDEO = "chat_video";
	/** 群相册拍摄 */
	public static final String CAMERA_GROUP_ALBUM = "start_from_group_album";
	/** 作业批改快照 */
	public static final String OPUS_FILE = "start_from_opus";
	/** 组讯文件拍摄 */
	public static final String CAMERA_FILE = "start_from_file";
	/** 作业提交快照 */
	public static final String CAMERA_HOME_WORK = "start_from_homework";
	/** 创建活动拍摄 */
	public static final String CAMERA_CREATE_ACTIVITY = "start_from_create_activity";
	/** 公告拍摄 */
	public static final String CAMERA_GROUP_NOTICE = "start_from_group_notice";
	/** 发布拍摄 */
	public static final String CAMERA_PUB = "start_from_pub";
	/** 评论拍摄 */
	public static final String CAMERA_COMMENT = "start_from_comment";
	/** 笔记拍摄 */
	public static final String CAMERA_NOTE = "start_from_note";
	/** 作业上传 */
	public static final String CAMERA_UPLOAD_HOMEWORK = "start_from_upload";
	/** 留言拍摄 */
	public static final String CAMERA_TWEET = "start_from_tweet";

	/*******************url schema type*************/
	
	public static final String KEY_URL = "key_url";
	public static final String KEY_TITLE = "key_title";
	
	
	public static final String KEY_TRANSNAME = "key_transname";
	public static final String KEY_IS_CLOUD_SCHOOL = "key_isCloudSchool";
	public static final String KEY_USER_CENTER_ID = "key_user_center_id";
	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_WELCOME_NEED_BACK = "key_welcome_back";
	public static final String KEY_USER_STATUS = "key_user_status";

	/**
	 * The stored key text differs from the constant name; its value is key_isParentViewParent.
	 */
	public static final String KEY_IS_COMMUNICATE = "key_isParentViewParent";

	public static final String KEY_SHARE_ABLE = "key_share_able";

	public static final String KEY_ACCOUNT_NAME = "key_account_name";
	public static final String KEY_PASSWORD = "key_password";

	public static final String KEY_FORUMDTO = "key_forum_dto";
	public static final String KEY_FORUM_VIEW = "forum_view";
	
	/** 作业任务ID值 */
	public final static int ID_PUBLISH_EASSY = 11;
	//家长端——发送礼物
	public final static int ID_MALL_GIFT_SEND_OUT = 35;
	//家长端——移除班级
	public final static int ID_REMOVE_CLASS = 36;
	//家长端——成绩单发布
	public final static int ID_SCORE_PUBLISH = 37;
	//家长端——校信
	public final static int ID_LETTER = 38;
	//消息中心
	public final static int ID_MSG_CENTER = 39;
	//作业已批改
	public final static int ID_HOMEWORK_CORRECTED = 39;
	
	//消息推送
	/**新的动态*/
	public static final int VALUE_NOTIFICATION_NEW_TWEET = 0;
	/**新的聊天消息*/
	public static final int VALUE_NOTIFICATION_CHAT_MESSAGE = 1;
	/**有人回复我*/
	public static final int VALUE_NOTIFICATION_COMMENT_AT_ME = 2;
	/**有人@我*/
	public static final int VALUE_NOTIFICATION_AT_ME = 3;
	/**新的作业*/
	public static final int VALUE_NOTIFICATION_NEW_HOMEWORK = 4;
	/**新的通知*/
	public static final int VALUE_NOTIFICATION_NEW_NOT = 5;
	/**新的微课*/
	public static final int VALUE_NOTIFICATION_MIRCO = 6;
	/**考试测评*/
	public static final int VALUE_NOTIFICATION_EXAM = 7;
	/**班级相册*/
	public static final int VALUE_NOTIFICATION_CLASS_ALBUM = 8;
	/**班级文件*/
	public static final int VALUE_NOTIFICATION_CLASS_FILE = 9;
	/**群通知*/
	public static final int VALUE_NOTIFICATION_GROUP_NOTICE = 10;
	/**群相册*/
	public static final int VALUE_NOTIFICATION_GROUP_ALBUM = 11;
	/**群文件*/
	public static final int VALUE_NOTIFICATION_GROUP_FILE = 12;
	/**资讯*/
	public static final int VALUE_NOTIFICATION_INFOMATION = 13;
	/**公共频道*/
	public static final int VALUE_NOTIFICATION_PARENT_CHANNEL = 14;
	/**老师频道*/
	public static final int VALUE_NOTIFICATION_TEACHER_CHANEL = 15;
	/**新的申请*/
	public static final int VALUE_NOTIFICATION_NEW_APPLY = 16;
	/**新的回复（校信）*/
	public static final int VALUE_NOTIFICATION_NEW_REPLY = 17;
	/**新的分享*/
	public static final int VALUE_NOTIFICATION_NEW_SHARE = 18;
	/**新的评论*/
	public static final int VALUE_NOTIFICATION_NEW_COMMENT = 19;
	/**新的点赞*/
	public static final int VALUE_NOTIFICATION_NEW_LIKE = 20;
	/**新的@了我（社交信息）*/
	public static final int VALUE_NOTIFICATION_NEW_AT_ME = 21;
	/**申请成功*/
	public static final int VALUE_NOTIFICATION_APPLY_SUCESS = 22;
	/**申请失败*/
	public static final int VALUE_NOTIFICATION_APPLY_FAIL = 23;
	/**课堂回顾*/
	public static final int VALUE_NOTIFICATION_CLASS_REVIEW = 24;
	/**新的考试提醒*/
	public static final int VALUE_NOTIFICATION_EAXM_REMIND = 25;
	/**作业提醒*/
	public static final int VALUE_NOTIFICATION_HOMEWORK_REMIND = 26;
	/**群成员移除（老师班级）*/
	public static final int VALUE_NOTIFICATION_GROUPMEM_REMOVE = 27;
	/**群解除（老师班级）*/
	public static final int VALUE_NOTIFICATION_GROUP_REMOVE = 28;
	/**个人信息（老师班级）*/
	public static final int VALUE_NOTIFICATION_PERSON_MESSAGE = 29;
	/**新的亲情号请求*/
	public static final int VALUE_NOTIFICATION_NEW_RELATIVE = 30;	
	/**添加组员（老师班级、讨论组）*/
	public static final int VALUE_NOTIFICATION_GROUPMEM_ADD = 31;
	/**成员退出群（讨论组）*/
	public static final int VALUE_NOTIFICATION_GROUP_MEMBER_EXIT = 32;
	/**回执提醒*/
	public static final int VALUE_NOTIFICATION_NOTICE_RECEIPT = 33;
	/**你有一条私信*/
	public static final int VALUE_NOTIFICATION_NEW_PM = 34;
	
	/**
	 * @describe 打开应用的方式
	 */
	public static final String KEY_ACTIVITY_LAUNCH_MODE = "key_activity_launch_mode";
	/**
	 * 跳转参数值：startActivity(intent)
	 */
	public static final int VALUE_ACTIVITY_LAUNCH_MODE_DIRECT = 0x00;
	/**
	 * 跳转参数值：startActivityForResult(intent...)
	 */
	public static final int VALUE_ACTIVITY_LAUNCH_MODE_FOR_RESULT = 0x04;

	public static final int PUB_WEIKE_RESULTCODE = 0x01;
	public static final int WEIKE_RESULTCODE = 0x00;
	/** 消息推送时间间隔 */
	public static final String KEY_SETTINGS_MESSAGE_INTERVAL = "key_settings_message_interval";
	/** 跳转到聊天 */
	public static final int REQUEST_CODE_JUMP_TO_CHAT = 0x02;

	public static final String KEY_SERVICE_NAME = "service_name";
	
	public static final String KEY_IS_HAVE_NEW = "key_is_have_new";
	
	/** 通知提醒设置 */
	public static final String KEY_SETTINGS_NOTIFICATION_REMIND = "key_settings_notification_remind";
	
	public static final String KEY_CLASS_ID = "key_class_id";
	
	//好友邀请码
	public static final String KEY_FRIEND_INVITE_CODE = "key_friend_invite_code";

   /** 图片下载类型 **/
   public static final String KEY_PICTURE_DOWNLOAD_TYPE = "key_picture_download_type";
   
   /** 获取拍摄、 摄像的文件路径 **/
   public static final String KEY_IMAGEPATH= "key_imagepath";	
    
    /************** more activity **************/
	/** 邮箱 */
	public final static String KEY_EMAIL = "key_email";
	/** 联系电话 */
	public final static String KEY_MOBILE = "key_mobile";
	
	public static final String KEY_CONTACT_FLUSH_BOOLEAN = "key_contact_flush";
	public static final String KEY_APP_FLUSH_BOOLEAN = "key_flush_boolean";
	public static final String KEY_CLASSROOM_ID = "key_classroom_id";
	public static final String EMOTION_TIME = "emotion_time";

	public final static String KEY_NAME = "key_name";
	public final static String KEY_TWEET_MODULE = "key_tweet_module";
	public final static String KEY_TWEET_ID = "key_tweet_id";
	public final static String KEY_TWEET_ENTRY = "key_tweet_entry";
	
    public final static String KEY_NORMAL_SSO = "key_normal_sso";
    //服务器用户名，时间
    public static final String KEY_SERVER_USERNAME = "key_server_username";
	/**
	 * buildSSO reads KEY_SERVER_TIME and KEY_SERVER_USERNAME. Renaming either string leaves values
	 * already stored under the old key unread.
	 */
	public static final String KEY_SERVER_TIME = "key_server_time";
	
	public static final String KEY_DISABLE_ADMIN_PUB_NOTICE_DIALOG = "key_disable_admin_pub_notice_dialog";
	
	//TweetView
	public static final String KEY_TWEET_TYPE = "key_tweet_type";
	public static final String KEY_TWEET_INDEX = "key_tweet_index";
	public static final String KEY_VIEW_TYPE = "key_view_type";
	public static final String KEY_CONTENT = "key_content";
	public static final String KEY_USER_PHOTO = "key_user_photo";
	public static final String KEY_USERNAME = "key_username";
	public static final String KEY_UID = "key_uid";
	public static final String KEY_TARGET_UID = "key_target_uid";
	public static final String KEY_NEED_RELOGIN = "key_need_relogin";
	public static final String KEY_OPEN_REG = "key_open_reg";
	public static final String KEY_USER_ECAMPUS = "key_user_ecampus";
	public static final String KEY_USER_DIRECTOR = "key_user_director";
	
	public static final String KEY_COURSE_CLASSES = "key_course_classes";
	public static final String KEY_COURSE_ID = "key_course_id";
	public static final String KEY_COURSE_SUBJECT_ID = "key_course_subject_id";
	public static final String KEY_COURSE_HOMEWORK_ID = "key_course_homework_id";
	public static final String KEY_COURSE_TITLE = "key_course_title";
	
	public static final String KEY_IS_FREE = "key_is_free";
	public static final String KEY_RELATION = "key_relation";
	/** 首页刷新时间 */
	public static final String KEY_HOME_REFRESH_DATE = "_refresh_date";
	/** 用户身份属性 */
	public static final String KEY_ROLE = "key_role";
    /** 班级数量属性 */
	public static final String KEY_GROUP_INDEX = "key_group_index";
	public static final String KEY_GROUP_PUB_NUMBER = "key_group_pub_number";
	/**
	 * 发布作业时，传输的班级信息
	 */
	public static final String KEY_HOMEWORK_CLASS_DATA = "key_homework_class_data";
	// 新结构课程标志
	public static final String KEY_NEW_STR_C = "newStructCourse";
  	public static final String KEY_SYSTYPE = "systype";
	
}
