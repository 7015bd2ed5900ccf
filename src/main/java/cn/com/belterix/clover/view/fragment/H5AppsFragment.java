/*
 * Builds and drives a grid of application tiles, merging built-in tiles with a server-supplied
 * list and launching the matching screen, web page or external app when a tile is tapped. onResume
 * shows the cached list at once, then loadApps fetches a fresh list on a background task whose
 * success callback rewrites the grid, the cache and the static host addresses. Tiles for external
 * apps that are not installed can start an APK download through the remote manager. Download
 * progress arrives on the observer, is copied into messages and applied to the tiles by a handler,
 * which also triggers installation at 100%.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ClassAppAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.CourseApi;
import cn.com.belterix.clover.album.api.CourseApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.calendar.MonthFragment;
import cn.com.belterix.clover.calendar.WeekFragment;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.entity.H5AppResult;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.view.AnnouncementMainActivity;
import cn.com.belterix.clover.view.AppStoreActivity;
import cn.com.belterix.clover.view.ChannelActivity;
import cn.com.belterix.clover.view.DiscoverActivityActivity;
import cn.com.belterix.clover.view.GrowthRecordActivity;
import cn.com.belterix.clover.view.HomeWorkActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.OnlineDiskActivity;
import cn.com.belterix.clover.view.ParentCourseActivity;
import cn.com.belterix.clover.view.RssListView;
import cn.com.belterix.clover.view.TimeTableActivity;
import cn.com.belterix.clover.view.TweetWeiKeFragmentActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.CaptureActivity;
import com.iflytek.sunflower.FlowerCollector;
import com.ioc.view.BaseFragment;
import com.tools.CacheUtils;
import com.tools.FileUtils;
import com.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tile taps are handled here directly, so every tile in appItems must map to a branch of
 * onItemClick or fall through to its URL.
 */
public class H5AppsFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    /**
     * Terminal-type values compared against ClassApp.getAppTerminalType() to pick native dispatch
     * or a web view.
     */
    private static final String APP_TERMINAL_TYPE_NATIVE = "android";
    private static final String APP_TERMINAL_TYPE_H5 = "h5";
    /**
     * Type value that makes a native tile use districthost instead of schoolhost.
     */
    private static final String CLOUD_APP = "cloud";
    /**
     * Backing list shared with the grid adapter, the message controller and the handler; it is
     * cleared and refilled in place, never replaced, so those holders keep seeing the current
     * tiles.
     */
    private List<ClassApp> appItems = new ArrayList<ClassApp>();
    private GridView mGrid;
    private ClassAppAdapter mGridAdapter;
    private AppContext AppContext;
    private SettingManager setting;
    /**
     * Kept so a later loadApps call can cancel a load that is still running.
     */
    private BaseTask<Void, H5AppResult> mAppTask;
    private CacheUtils cacheUtils;
    private static final String APP_CACHE_NAME = "app_cache";
    /**
     * Built-in tiles, computed once in onCreate and placed first in every rebuild of the grid.
     */
    private ArrayList<ClassApp> defaultList = new ArrayList<ClassApp>();
    private Main mainActivity;
    private ContactItem contact;
    private XmppMsgController msgController;
    /**
     * Handler message codes; MSG_INSTALL_APK carries the APK path in obj, MSG_NOTIFY_PROGRESSBAR
     * carries a list of id/progress copies.
     */
    public static final int MSG_INSTALL_APK               = 7;
    public static final int MSG_NOTIFY_NET_ERROR   = 8;
    public static final int MSG_NOTIFY_PROGRESSBAR = 5;//通知界面刷新进度条

    /**
     * Held as a field so the handler can hide it when a download reaches 100%.
     */
    private FoxConfirmDialog cancleDilaog;

    /**
     * Server hosts filled in by a successful load; native tiles copy one of them into
     * Constants.leXueHost before opening.
     */
    public static String schoolhost;
    public static String districthost;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the hosting activity is Main; any other host throws ClassCastException here.
        mainActivity = (Main) getActivity();
        AppContext = AppContext.getInstance();
        contact = AppContext.getHost();
        setting = AppContext.getSettingManager();
        cacheUtils = AppContext.getCacheUtils();
        // Paired with the deregistration in onDestroy so the observer only posts progress while
        // the fragment exists.
        AppContext.getRemoteManager().registerRemoteObserver(observer);
        defaultList.addAll(loadDefaultApp());
        msgController = XmppMsgController.Factory.create(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppContext.getRemoteManager().deregisterRemoteObserver(observer);
    }

    /**
     * Each built-in tile gets a fixed local id that onItemClick matches on; most are skipped when
     * getApps() already contains the matching key, and some also depend on the user's role or
     * Constants.SCHOOL_TYPE.
     */
    private ArrayList<ClassApp> loadDefaultApp() {
        ArrayList<ClassApp> defaultList = new ArrayList<ClassApp>();
        //作业-家长
        if(!AppContext.getApps().contains("zuoye") && contact.isParent()){
           defaultList.add(createApp(AppContext.getString(R.string.appliction_homework), "1000", R.drawable.ic_homework));
        }
        //课程-家长
        if(!AppContext.getApps().contains("ceyan") && !AppContext.getApps().contains("weike")  && contact.isParent()) {
            // Added only for a parent and only when neither the "ceyan" nor the "weike" key is
            // present.
            defaultList.add(createApp(AppContext.getString(R.string.header_course_student), "1027", R.drawable.ic_course));
        }
        //家校微课
        if(!AppContext.getApps().contains("weike")){
            defaultList.add(createApp(AppContext.getString(R.string.view_weike_title), "10012", R.drawable.ic_weik));
        }
        //活动
        if(!AppContext.getApps().contains("huodong")){
            defaultList.add(createApp(AppContext.getString(R.string.view_action_title), "1026", R.drawable.ic_activity));
        }
        //定制版本加超星应用
        if(Constants.SCHOOL_TYPE.equals(CustomVersion.HUAYANGSHIYAN)){
            defaultList.add(createApp(AppContext.getString(R.string.chaoxing), "1015", R.drawable.ic_chaoxing));
        }
        // Always added, with no key or role check.
        defaultList.add(createApp(AppContext.getString(R.string.school_Report), "1022", R.drawable.ic_school_report));
        //校园课表
        if(!AppContext.getApps().contains("kebiao")){
            defaultList.add(createApp(AppContext.getString(R.string.time_table), "1009", R.drawable.ic_table));
        }
        //成长记录
        if(!AppContext.getHost().isTeacher()){
            // Shown to every host that is not a teacher.
            defaultList.add(createApp(AppContext.getString(R.string.Growth_record), "1021", R.drawable.ic_growth_record));
        }
        //校园咨询+教师频道+家长频道
        if(!AppContext.getApps().contains("xiaoyuanzixun")){
            defaultList.add(createApp(AppContext.getString(R.string.application_rss), "1004", R.drawable.ic_rss));
        }
        // Teacher channel is hidden for parent and student roles and for the MMJY custom version.
        if(!AppContext.getApps().contains("jiaoshipindao") && !"parent".equals(AppContext.getHostRole()) && !"student".equals(AppContext.getHostRole()) && Constants.SCHOOL_TYPE != CustomVersion.MMJY){
            defaultList.add(createApp(AppContext.getString(R.string.channel_teacher_title), "1007", R.drawable.ic_teacher_channel));
        }
        // Parent channel is hidden only for students, so parents and teachers both see it.
        if(!AppContext.getApps().contains("jiazhangpindao") && !"student".equals(AppContext.getHostRole()) && Constants.SCHOOL_TYPE != CustomVersion.MMJY){
            defaultList.add(createApp(AppContext.getString(R.string.channel_parent_title), "1008", R.drawable.ic_parent_channel));
        }
        //讯飞应用
        defaultList.add(createApp(AppContext.getString(R.string.iflytek_zao_wan_ting), "1023", R.drawable.ic_iflytek_zao_wan_ting));
        // These external-app tiles are added unconditionally; tapping them launches another
        // installed app or offers to download it.
        defaultList.add(createApp(AppContext.getString(R.string.iflytek_chiness_stroke), "1024", R.drawable.ic_iflytek_chiness_stroke));
        defaultList.add(createApp(AppContext.getString(R.string.iflytek_composition), "1025", R.drawable.ic_iflytek_composition));
        return defaultList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while Main reports the application view as current, so a resume behind
        // another tab does not trigger a network request.
        if(((Main)getActivity()).getCurrentType() == ViewType.APP) {
            // Cached tiles are shown first so the grid is filled before the network result
            // arrives.
            loadCacheApps();
            loadApps();
        }
    }

    private void loadCacheApps() {
        final ArrayList<ClassApp> list = new ArrayList<ClassApp>();
        list.addAll(defaultList);
        // Reads whatever list the last successful load saved; an empty or missing cache leaves
        // only the built-in tiles.
        List<ClassApp> cacheApps = (ArrayList<ClassApp>) cacheUtils.readObject(APP_CACHE_NAME);
        if(!CollectionUtils.isEmpty(cacheApps)){
            list.addAll(cacheApps);
        }
        // The store tile goes last, after the default and cached tiles.
        ClassApp appStore = createAppStoreIfNeed();
        if(appStore != null){
            list.add(appStore);
        }
        // list.size() is re-read on every pass, so this pads to a multiple of four: with 5 tiles
        // it adds at i=0 (5%4=1), i=1 (6%4=2) and i=2 (7%4=3), stopping at 8 when 8%4=0.
        for(int i = 0; i < list.size() % 4; i++) {
            list.add(new ClassApp());
        }

        // Needs mGridAdapter, which onCreateView creates before onResume runs.
        appItems.clear();
        appItems.addAll(list);
        mGridAdapter.setList(appItems);
    }

    private void loadApps(){
        // Requests cancellation of a load still running before replacing mAppTask with a new one.
        if(mAppTask != null && mAppTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAppTask.cancel(true);
        }
        mAppTask = new BaseTask<Void, H5AppResult>() {

            @Override
            protected H5AppResult doInBackground(Void... params) {
                CourseApi service = new CourseApiImpl();
                try {
                    String json = service.getApps();
                    Gson gson = new Gson();
                    Type type = new TypeToken<H5AppResult>() {}.getType();
                    // Any failure while fetching or parsing is swallowed and the task returns
                    // null.
                    return gson.fromJson(json, type);
                } catch (Exception e) {
                }
                return null;
            }
        };
        mAppTask.setTaskListener(new BaseTask.TaskListener<H5AppResult>() {
            @Override
            public void onSucess(H5AppResult data) {
                // Stores the token with a "Bearer " prefix in the shared Constants for later
                // requests.
                Constants.leXueToken = "Bearer " + data.getToken();
                // Each host gets a fixed scheme and a path suffix; districthost is the one used
                // for tiles whose type is "cloud".
                schoolhost = "http://" + data.getSchoolhost() + "/lexueserver";
                districthost = "http://" + data.getDistricthost() + "/cloudlexueserver";
                final ArrayList<ClassApp> list = new ArrayList<ClassApp>();
                list.addAll(defaultList);

                ArrayList<ClassApp> result = data.getList();

                // A non-empty server list is appended after the defaults and saved for the next
                // loadCacheApps.
                if(!CollectionUtils.isEmpty(result)){
                    list.addAll(result);
                    cacheUtils.saveObject(result, APP_CACHE_NAME);
                }else{
                    // An empty or missing list drops the cache so the next resume shows only
                    // built-in tiles.
                    cacheUtils.deleteCache(APP_CACHE_NAME);
                }

                ClassApp appStore = createAppStoreIfNeed();
                if(appStore != null){
                    list.add(appStore);
                }

                // Same growing-size padding as loadCacheApps, for example 6 tiles gain two blanks
                // to reach 8.
                for(int i = 0; i < list.size() % 4; i++) {
                    list.add(new ClassApp());
                }
                appItems.clear();
                appItems.addAll(list);
                mGridAdapter.setList(appItems);
            }

            @Override
            public void onFailed(AlbumConnectException exception) {

            }
        });
        // Runs on the shared thread pool rather than the serial executor, so it can run alongside
        // other tasks.
        mAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(BaseFragment.BaseLayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h5_apps, null);
        initGridView(view);
        // The controller receives the same appItems list the grid shows, so later refills are
        // visible to it.
        msgController.attachData(appItems);
        mGrid.setTag("tag2");
        msgController.attachView(mGrid);
        // Refresh runs after the view is attached.
        msgController.refresh();
        return view;
    }

    private void initGridView(View v) {
        // Created here, so the list-loading methods rely on onCreateView having run first.
        mGridAdapter = new ClassAppAdapter(getActivity());
        mGridAdapter.setBgResid(R.drawable.bg_h5_app_item);
        mGridAdapter.setImageSize(getResources().getDimensionPixelSize(R.dimen.chat_file_image_size));
        mGrid = (GridView) v.findViewById(R.id.view_application_apps_list);
        mGrid.setAdapter(mGridAdapter);
        mGrid.setOnItemClickListener(this);
    }

    /**
     * Returns the store tile with id "-1" only for a cloud school, otherwise null so callers skip
     * it.
     */
    private ClassApp createAppStoreIfNeed() {
        if(setting.isCloudSchool()){
            return createApp(AppContext.getString(R.string.opmore), "-1", R.drawable.ic_addapp);
        }
        return null;
    }

    /**
     * Tiles made here carry only name, id and icon; they have no URL or terminal type of their
     * own.
     */
    private ClassApp createApp(String appName, String id, int resId) {
        ClassApp app = new ClassApp();
        app.setName(appName);
        app.setId(id);
        app.setResId(resId);
        return app;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent;
        // Position indexes appItems directly, so it must match the list last handed to the
        // adapter.
        ClassApp item = appItems.get(position);
        // Padding tiles have no id or name, so they send no click event; any tracking error is
        // ignored and never blocks navigation.
        if(null!=item && !TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getName())){
            try{
                HashMap<String, String> props = new HashMap<>();
                props.put("schoolName",AppContext.getSettingManager().getString("key_school_name"));
                props.put("app_name", item.getName());
                FlowerCollector.onEvent(AppContext, "event_app_click_mta", props);
            }catch (Exception e){
            }}

        // Terminal type is checked before any local id, so a server tile marked native or h5 never
        // reaches the built-in id branches.
        if(APP_TERMINAL_TYPE_NATIVE.equals(item.getAppTerminalType())) {
            // Native tiles are recognised by fixed ids; a native tile whose id matches none of
            // these branches does nothing.
            if("cc8df4a31af140fdb0168ba682faa67e".equals(item.getId()) || "61c0ebcb685f45cd82f8d7c2bae86e50".equals(item.getId())) {
                // The host is set before the screen opens because that screen reads
                // Constants.leXueHost.
                if(CLOUD_APP.equals(item.getType())){
                    Constants.leXueHost = districthost;
                }else{
                    Constants.leXueHost = schoolhost;
                }
                BaseFragment fragment;
                // The user's calendar setting picks the week or month view.
                if(setting.isWeekCalendar()){
                    fragment = new WeekFragment();
                }else{
                    fragment = new MonthFragment();
                }
                UIhelper.addFragmentToStack(getActivity(), fragment);
            } else if("40c3ff9bbf8a4099a8d91c8fe5ba3787".equals(item.getId()) || "00dd286646df4307977e728fb61cbe4f".equals(item.getId())) {
                intent = new Intent();
                intent.setClass(getActivity(), OnlineDiskActivity.class);
                // Cloud tiles also pass isCloud=true; school tiles pass no extra.
                if("cloud".equals(item.getType())){
                    Constants.leXueHost = districthost;
                    intent.putExtra("isCloud", true);
                }else{
                    Constants.leXueHost = schoolhost;
                }
                startActivity(intent);
            } else if("56bd366e279947a8aa2288f381a55b44".equals(item.getId())){
                intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                intent.putExtra("key_page_type", 1);
                if(CLOUD_APP.equals(item.getType())){
                    Constants.leXueHost = districthost;
                }else{
                    Constants.leXueHost = schoolhost;
                }
                startActivity(intent);
            } else if("3a388f0ed6c7456188866e4eedfe6fa8".equals(item.getId())){
                intent = new Intent();
                intent.setClass(getActivity(), AnnouncementMainActivity.class);
                if(CLOUD_APP.equals(item.getType())){
                    Constants.leXueHost = districthost;
                }else{
                    Constants.leXueHost = schoolhost;
                }
                intent.putExtra("isCloud", setting.isCloudSchool());
                startActivity(intent);
            }
        } else if(APP_TERMINAL_TYPE_H5.equals(item.getAppTerminalType())) {
            // H5 tiles without a URL are ignored.
            if(!TextUtils.isEmpty(item.getUrl())) {
                UIhelper.goToWebView(mainActivity, item.getUrl(), item.getName(), false);
            }
        }else if("1009".equals(item.getId())){
            intent = new Intent();
            intent.setClass(getActivity(), TimeTableActivity.class);
            intent.putExtra("isTeacherTimeTable", true);
            startActivity(intent);
        }else if("1022".equals(item.getId())){
            // Opened as a fragment on Main's stack with this fragment as its target, rather than
            // as a new activity.
            ExamResultsFragment f = new ExamResultsFragment();
            f.setTarget(H5AppsFragment.this);
            mainActivity.addFragmentToStack(f);
        }else if("1021".equals(item.getId())){
            intent = new Intent(getActivity(),GrowthRecordActivity.class);
            startActivity(intent);
        }else if("1023".equals(item.getId())){
            // The tile's URL is overwritten with the APK location so a later download dialog
            // fetches the right file.
            String url= "http://yun.changyan.com/ejx/ZaoWanTing.apk";
            item.setUrl(url);
            Intent i = new Intent();
            // An explicit component is launched, so the call fails with ActivityNotFoundException
            // when that package is not installed.
            i.setComponent(new ComponentName("com.iflytek.zaowanting","com.iflytek.zaowanting.views.SplashActivity"));
            i.putExtra("baseurl", "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
            i.putExtra("token", "YOUR_TOKEN");
            Bundle b =new Bundle();
            b.putString("uid",AppContext.getHost().getUid());
            i.putExtras(b);
            // On failure this offers a download or, if one is already running, its cancellation.
            tryToOpenThirdPartyAPP(item, i);
        }else if("1024".equals(item.getId())){
            String url= "http://yun.changyan.com/ejx/ChineseStroke.apk";
            item.setUrl(url);
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.iflytek.ChineseStroke","com.iflytek.ChineseStroke.MainActivity"));
            i.putExtra("baseurl", "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
            i.putExtra("token", "YOUR_TOKEN");
            Bundle b =new Bundle();
            b.putString("uid",AppContext.getHost().getUid());
            // The class id list is always sent, holding the host's class id or nothing when it is
            // empty.
            ArrayList<String> classIds = new ArrayList<String>();
            String classId = AppContext.getHost().getClassId();
            if (!TextUtils.isEmpty(classId)) {
                classIds.add(classId);
            }
            b.putStringArrayList("classIds",classIds);
            i.putExtras(b);
            tryToOpenThirdPartyAPP(item, i);
        }else if("1025".equals(item.getId())){
            String url= "http://d.changyan.com/jxt/composition.apk";
            item.setUrl(url);
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.iflytek.composition","com.iflytek.composition.views.HomepageView"));
            i.putExtra("baseurl", "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
            i.putExtra("token", "YOUR_TOKEN");
            Bundle b =new Bundle();
            b.putString("uid",AppContext.getHost().getUid());
            i.putExtras(b);
            tryToOpenThirdPartyAPP(item, i);
        }else if("10012".equals(item.getId())){
            intent = new Intent(getActivity(),TweetWeiKeFragmentActivity.class);
            intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
            startActivity(intent);
            msgController.resert(SysType.NEW_MICRO);
            msgController.refresh();
        }else if("1026".equals(item.getId())){
            intent = new Intent(getActivity(),DiscoverActivityActivity.class);
            startActivity(intent);
        }else if("1004".equals(item.getId())){
            intent = new Intent(getActivity(),RssListView.class);
            startActivity(intent);
        }else if("1007".equals(item.getId())){
            intent = new Intent(getActivity(),ChannelActivity.class);
            intent.putExtra("channel_type", "teacher");
            startActivity(intent);
        }else if("1008".equals(item.getId())){
            intent = new Intent(getActivity(),ChannelActivity.class);
            intent.putExtra("channel_type", "parent");
            startActivity(intent);
        }else if("1015".equals(item.getId())){
            // Opened through a custom URI scheme in a new task; when no app handles it a toast
            // asks the user to install it.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("mlopen://"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException activityNotFound) {
                FoxToast.showToast(AppContext, R.string.please_install_chaoxing, 0);
            }
        } else if("-1".equals(item.getId())){
            intent = new Intent();
            intent.setClass(getActivity(), AppStoreActivity.class);
            startActivity(intent);
        }else if("1027".equals(item.getId())){
            intent = new Intent();
            intent.setClass(getActivity(), ParentCourseActivity.class);
            startActivity(intent);
        }else if("1000".equals(item.getId())){
            intent = new Intent(getActivity(),HomeWorkActivity.class);
            intent.putExtra("key_view_type", ViewType.TWEET_HOMEWORK.toString());
            // Started with request code 3.
            startActivityForResult(intent, 3);
        }else if(!TextUtils.isEmpty(item.getUrl())) {
            UIhelper.goToWebView(mainActivity, item.getUrl(), item.getName(), false);
        }
    }

    /**
     * Status 1 marks a download in progress for this tile, so a second tap offers to cancel it
     * rather than start another.
     */
    private void tryToOpenThirdPartyAPP(ClassApp item, Intent i) {
        try{
            startActivity(i);
        }catch (ActivityNotFoundException e){
            if(item.getStatus() == 1){
                showCancleDownloadAPKDialog(item);
            }else{
                showDownloadAPKDialog(item);
            }
        }
    }

    /**
     * Confirming sets status 1 at once and queues a download job under model id 7, the same id the
     * observer and cancel dialog query.
     */
    private void showDownloadAPKDialog(final ClassApp item) {
        FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(),R.string.sys_exit_title,  R.string.app_not_install_tip);
        foxDialog.setCanceledOnTouchOutside(true);

        foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                item.setStatus(1);
                ClassFileDTO classFileDTO = new ClassFileDTO();
                classFileDTO.setId(item.getId());
                classFileDTO.setSuffix("apk");
                classFileDTO.setNotityStatus(2);
                classFileDTO.setUrl(item.getUrl());
                // The file is saved as "<id>.apk" under buildFilePath(), the path the handler
                // rebuilds when it installs the file.
                classFileDTO.setSavePath(Constants.buildFilePath());
                classFileDTO.setSaveName(new StringBuilder().append(classFileDTO.getId()).append(".").append(classFileDTO.getSuffix()).toString());
                classFileDTO.setAction("download");
                classFileDTO.setModelId(7);
                AppContext.getRemoteManager().remoteLoad(classFileDTO);
            }
        });

        foxDialog.setOnNegativeButtonClickListener(null);
        foxDialog.show();
    }

    /**
     * Cancelling searches the model-7 queue for the job whose file id equals the tile id and
     * deletes it; status returns to 0 even if no job was found.
     */
    private void showCancleDownloadAPKDialog(final ClassApp item) {
        cancleDilaog = new FoxConfirmDialog(getActivity(),R.string.sys_exit_title, R.string.app_download_cancle);
        cancleDilaog.setCanceledOnTouchOutside(true);

        cancleDilaog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<RemoteJob> queued = AppContext.getRemoteManager().getQueuedRemotes(7);
                RemoteJob needToCancleJob = null;
                for (RemoteJob job : queued) {
                    if (item.getId().equals(job.getClassFile().getId())) {
                        needToCancleJob = job;
                        break;
                    }
                }
                if(needToCancleJob != null){
                    AppContext.getRemoteManager().deleteRemote(needToCancleJob);
                }
                item.setStatus(0);
                mGridAdapter.notifyDataSetChanged();
            }
        });

        cancleDilaog.setOnNegativeButtonClickListener(null);
        cancleDilaog.show();
    }

    /**
     * Called for every status change in the remote manager, but only acts when model-7 jobs are
     * queued.
     */
    private RemotoObserver observer = new RemotoObserver() {

        @Override
        public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
            ArrayList<RemoteJob> queued = manager.getQueuedRemotes(7);
            if(queued.size() != 0) {
                Message message = mHandler.obtainMessage();
                if(OperatingStatus.ERRED == type) {
                    // Deletes from a separate copy so the loop is not walking a list that
                    // deleteRemote might change.
                    List<RemoteJob> queuedCopy = new ArrayList<>();
                    for (RemoteJob job : queued) {
                        queuedCopy.add(job);
                    }
                    for (RemoteJob job : queuedCopy) {
                        manager.deleteRemote(job);
                    }
                    // On an error every queued download is dropped and the handler is told to
                    // reset all tiles.
                    message.what = MSG_NOTIFY_NET_ERROR;
                }else{
                    // Otherwise only each job's id and progress are copied into new ClassApp
                    // objects and passed on, so the handler never touches the jobs.
                    ArrayList<ClassApp> queuedCopy = new ArrayList<>();
                    for (RemoteJob job : queued) {
                        ClassApp tmp = new ClassApp();
                        tmp.setProgress(job.getProgress());
                        tmp.setId(job.getClassFile().getId());
                        queuedCopy.add(tmp);
                    }
                    message.obj = queuedCopy;
                    message.what = MSG_NOTIFY_PROGRESSBAR;
                }
                // The grid is updated from the handler, not from this callback.
                mHandler.sendMessage(message);
            }
        }
    };

    private Handler mHandler = new MHandler(H5AppsFragment.this);

    /**
     * Static with a weak reference so queued or delayed messages do not keep the fragment alive;
     * once it is collected, messages are dropped.
     */
    private static class MHandler extends Handler {

        WeakReference<H5AppsFragment> ref;

        public MHandler(H5AppsFragment a) {
            this.ref = new WeakReference<H5AppsFragment>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            final H5AppsFragment activity = this.ref.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_NOTIFY_PROGRESSBAR:
                        ArrayList<ClassApp> queuedCopy = (ArrayList<ClassApp>) msg.obj;
                        // Each progress copy is matched by id against every tile; blank padding
                        // tiles are skipped by the empty-id check.
                        for (ClassApp job : queuedCopy) {
                            for (int i = 0; i < activity.appItems.size(); i++) {
                                ClassApp item = activity.appItems.get(i);
                                if (TextUtils.isEmpty(item.getId())) {
                                    continue;
                                }
                                if (item.getId().equals(job.getId())) {
                                    int progress = job.getProgress();
                                    // At 100 the cancel dialog is hidden, status becomes 2 and
                                    // installation is posted; below 100 status stays 1.
                                    if (progress == 100) {
                                        if (activity.cancleDilaog != null && activity.cancleDilaog.isShowing()) {
                                            activity.cancleDilaog.hide();
                                        }
                                        Message ss = obtainMessage();
                                        // Rebuilds the same "<id>.apk" path the download dialog
                                        // saved to, e.g. a tile with id "1023" installs
                                        // buildFilePath()+"1023.apk".
                                        String apkPath = new StringBuilder(String.valueOf(Constants.buildFilePath())).append(job.getId()).append(".apk").toString();
                                        ss.obj = apkPath;
                                        ss.what = MSG_INSTALL_APK;
                                        // Delayed by 500 ms before the file is opened.
                                        sendMessageDelayed(ss, 500);
                                        item.setStatus(2);
                                    } else {
                                        item.setStatus(1);
                                    }
                                    item.setProgress(progress);
                                }
                            }
                        }
                        activity.mGridAdapter.notifyDataSetChanged();
                        break;
                    // Opens the downloaded APK through FileUtils with the fragment's activity.
                    case MSG_INSTALL_APK:
                        String apkPath = (String) msg.obj;
                        FileUtils.openLocalFile(apkPath, null, activity.getActivity());
                        break;
                    case MSG_NOTIFY_NET_ERROR:
                        // A network error resets status and progress on every tile, not only those
                        // that were downloading, then warns the user.
                        for (int i = 0; i < activity.appItems.size(); i++) {
                            ClassApp item = activity.appItems.get(i);
                            item.setStatus(0);
                            item.setProgress(0);
                        }
                        activity.mGridAdapter.notifyDataSetChanged();
                        FoxToast.showWarning(activity.getActivity(), R.string.ex_network_error, 0);
                        break;
                }
            }
        }
    };

}
