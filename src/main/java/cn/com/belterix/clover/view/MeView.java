/*
 * A fragment screen showing the signed-in host's avatar, name and role icon, with a credit display
 * for each role: score text for teachers, and a level label and progress bar for students. It also
 * wires the entry rows for class files, album, timetable, groups, drafts and related items. Which
 * rows appear depends on the app list string from AppContext.getApps. onCreateView subscribes an
 * observer to MsgObservable, and onDestroyView removes it. A Message with what 8192 goes to
 * setSignature, which stores credit values in shared preferences and redraws the role-specific
 * views. Results from the profile-completion fragment (request -1) and the learn-beans fragment
 * (requstPay) come back through onActivityResult.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.aipay.LearnBeansFragment;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.model.SignatureModel;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.upload.UploadManager;
import cn.com.belterix.clover.view.fragment.PerfectInfoFragment;
import cn.com.belterix.clover.widget.TextProgressBar;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.entity.Tweet;

import com.ioc.view.BaseFragment;
import com.media.FoxBitmap;
import com.tools.SharedPreferenceUtils;
import com.utils.BitmapManager;
import com.widget.RotateImageView;

import java.util.Observable;
import java.util.Observer;

public class MeView extends BaseFragment {
    public static final int VIEW_STATE_SETTING_ERROR = -1;
    public static final String TAG = "Clover-SettingsView";

    /**
     * Target request code given to LearnBeansFragment. onActivityResult matches it and reads the
     * "amount" extra into beansCount.
     */
    private static final int requstPay = 1; // 请求豆

    private BitmapManager bitmapManager;
    private UploadManager<Tweet> mManager;
    private XmppMsgController msgController;
    /**
     * Set in onCreate by casting the host activity. Used as the Context for intents and to push
     * child fragments with addFragmentToStack.
     */
    private Main activity;
    private AppContext appContext;

    @Bind(R.id.learningView) View learningView; // 智慧学习
    @Bind(R.id.view_activeness_ll) View activenessV; // 活跃度视图

    @Bind(R.id.level_bar) TextProgressBar levelBar; // 进度条
    @Bind(R.id.metalView) View metalView; // 勋章分组
    @Bind(R.id.beansCount) TextView beansCount; // 学习豆数量
    @Bind(R.id.setting_score_tv) TextView scoreTextView; // 教师等级值
    @Bind(R.id.setting_level_tv) TextView levelTextView; // 用户等级值

    @Bind(R.id.view_settings_class_code_ll) LinearLayout llClassCode; // 班级卡
    @Bind(R.id.view_settings_draft_box) LinearLayout draftBox; // 草稿箱
    @Bind(R.id.view_class_file_ll) LinearLayout llClassFile; // 班级文件
    @Bind(R.id.view_settings_user) LinearLayout llUser; // 个人信息完善

    @Bind(R.id.dropbox_msg_count) TextView dropBoxCountView; // 草稿箱数量

    @Bind(R.id.view_settings_photo) ImageView ivPhoto; // 用户头像
    @Bind(R.id.iv_role) ImageView ivRole;
    @Bind(R.id.metalText) TextView metalCount;
    @Bind(R.id.view_class_album_ll) LinearLayout llClassAlbum; // 班级相册
    @Bind(R.id.iv_level) ImageView ivLevel;
    @Bind(R.id.beanView) View beanView;
    @Bind(R.id.view_group_ll) LinearLayout llGroup; // 分组管理
    @Bind(R.id.view_class_timetable_ll) LinearLayout llClassTimetable; // 课程表
    @Bind(R.id.view_settings_related_me_ll) LinearLayout llRelatedMe; // 与我相关

    @Bind(R.id.relatede_me_new_msg_count) TextView relatedCountView;

    @Bind(R.id.view_settings_username) TextView tvUserName;
    /**
     * Cached from appContext.getHost() in onCreateView. onResume, the avatar click and
     * setSignature read it, so it is null until the view has been created.
     */
    private ContactItem host;

    /**
     * Holds the lbCount of the latest signature model, or null when none has arrived or the model
     * was null. The beans click passes it on as the "lbCount" argument only when it is non-null.
     */
    private String lbCount;
    /**
     * Runs on each MsgObservable notification. Only Message data with what 8192 is handled, and
     * its obj must be a SignatureModel or null, since it is cast directly. Any other data or
     * message code is ignored.
     */
    private Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (data instanceof Message) {
                Message msg = (Message) data;
                switch (msg.what) {
                    case 8192:
                        setSignature((SignatureModel) msg.obj);
                        break;
                }
            }
        }
    };

    /**
     * 草稿箱显示状态
     */
    private boolean filter() {
        // Returns false only when the apps string contains both "homeSquare" and "classSquare".
        // setListeners then hides the draft box. For example, "homeSquare,classSquare" gives false
        // and hides the row, while "homeSquare" alone gives true and shows it. Matching is by
        // substring, and getApps must not return null.
        String apps = AppContext.getInstance().getApps();
        if (apps.contains("homeSquare") && apps.contains("classSquare")) {
            return false;
        }
        return true;
    }

    /**
     * 是否有课表
     */
    private boolean hasClassTimeTable() {
        // Returns false when the apps string contains "kebiao" anywhere as a substring, and
        // setListeners then hides the timetable row. Any other string makes the row clickable.
        String apps = AppContext.getInstance().getApps();
        if (apps.contains("kebiao")) {
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the fragment is hosted by any activity other than Main.
        activity = (Main) getActivity();
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Added here and deleted in onDestroyView, so each created view has exactly one
        // subscription while it exists.
        MsgObservable.getInstance().addObserver(observer);
        View view = inflater.inflate(R.layout.view_me, null);
        view.setFadingEdgeLength(0);
        // The bound view fields are used straight after inflate, so they must already be filled
        // when inflate returns.
        appContext = (AppContext) getActivity().getApplication();
        bitmapManager = appContext.getBitmapManager();
        // The same three-way role block is repeated in setSignature. Changes to what a role shows
        // must be made in both places. A role other than these three only gets the rows set up
        // below.
        if ("teacher".equals(appContext.getHostRole())) {// 教师显示等级
            scoreTextView.setVisibility(View.VISIBLE);
            ivLevel.setVisibility(View.VISIBLE);
            scoreTextView.setText(new StringBuilder().append(getString(R.string.level_score)).append(appContext.creditGet()).toString());
            ivRole.setImageResource(R.drawable.icon_role_teacher);
        } else if ("student".equals(appContext.getHostRole())) {// 学生显示进度条,等级
            levelTextView.setVisibility(View.VISIBLE);
            levelTextView.setText("LV." + appContext.creditLevel());// 用户等级设置
            levelBar.setVisibility(View.VISIBLE);
            // Integer.parseInt throws NumberFormatException if either stored credit is null or not
            // numeric. For example, creditGet "30" and creditLast "70" give max 100, progress 30
            // and the centred text "30/100".
            int getToday = Integer.parseInt(appContext.creditGet());
            int getLast = Integer.parseInt(appContext.creditLast());
            int allPoint = getToday + getLast;// 总的进度值
            levelBar.setMax(allPoint);// 设置进度条的总进度
            levelBar.setProgress(getToday);// 用户当前进度
            levelBar.setText(new StringBuilder().append(getToday).append("/").append(allPoint).toString(), Gravity.CENTER);
            ivRole.setImageResource(R.drawable.icon_role_student);
        } else if ("parent".equals(appContext.getHostRole())) {
            ivRole.setImageResource(R.drawable.icon_role_parent);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.belterix.Settings.ACCOUNT_CHANGED");
        filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
        filter.addAction("cn.com.belterix.Message.AT_HAS_NO");
        mManager = appContext.getUploadManager();
        mManager.getUploadJobProvider();
        // 设置
        RotateImageView settingView = ((Main)getActivity()).getHeaderView().getRivSetting();
        settingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        SystemSettingsView.class);
                startActivity(intent);
            }
        });
        // Must run after appContext is set and the views are bound, because it reads getApps,
        // getHost and the row fields.
        setListeners();
        // 消息监听
        msgController = XmppMsgController.Factory.create(3);
        // Bound to this fragment's root view. The album and related-me clicks later call resert on
        // it, and onResume calls refresh.
        msgController.attachView(view);
        host = appContext.getHost();
        FoxBitmap photo = host.getPhoto();
        // With no photo object the default drawable is shown. Otherwise the avatar is loaded from
        // the photo URL by the shared bitmap manager.
        if (photo == null) {
            ivPhoto.setImageResource(R.drawable.photo_default);
        } else {
            bitmapManager.displayAvatarImage(photo.getUrl(), ivPhoto);
        }
        return view;
    }
    /**
     * When appContext.OperAuthorVerify() fails, it shows the join-class dialog and returns false.
     * The class-file, album and timetable clicks then open nothing.
     */
    private boolean operAuthorVerify() {
        if (!appContext.OperAuthorVerify()) {
            UIhelper.showJoinClassDialog(activity, null);
            return false;
        }
        return true;
    }

    private void setListeners() {
        // The class file row is hidden when the apps string contains "banjiwenjian". Otherwise it
        // opens ClassFileView after the authorisation check. The album row below follows the same
        // pattern with "banjixiangce".
        if (!appContext.getApps().contains("banjiwenjian")) {
            // 班级文件
            llClassFile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operAuthorVerify()) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ClassFileView.class);
                        startActivity(intent);
                    }
                }
            });
        } else {
            llClassFile.setVisibility(View.GONE);
        }
        // 班级相册
        if (!appContext.getApps().contains("banjixiangce")) {
            llClassAlbum.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operAuthorVerify()) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ClassPictureView.class);
                        startActivity(intent);
                        // Reached only when the authorisation check passed and the album activity
                        // was started.
                        msgController.resert(SysType.NEW_CLASS_ALBUM);
                    }
                }
            });
        } else {
            llClassAlbum.setVisibility(View.GONE);
        }
        // 课程表
        if (!hasClassTimeTable()) {
            llClassTimetable.setVisibility(View.GONE);
        } else {
            llClassTimetable.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (operAuthorVerify()) {
                        Intent intent = new Intent();
                        intent.setClass(activity, TimeTableActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        // 进入活跃度
        activenessV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        ActivenessMainView.class));
            }
        });


        // 分组管理
        llGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent studentGroup = new Intent(activity, StudentsGroupActivity.class);
                // Started for a result with request code 5, which the switch in onActivityResult
                // has no case for.
                startActivityForResult(studentGroup, 5);
            }
        });
        // 个人头像
        ivPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // SignatureActivity receives the host's id, role and name as extras.
                intent.putExtra("key_user_center_id", host.getId());
                intent.putExtra(SignatureActivity.ROLE, host.getRole());
                intent.putExtra(SignatureActivity.NAME, host.getName());
                intent.setClass(activity, SignatureActivity.class);
                startActivity(intent);
            }
        });
        // 完善个人信息
        llUser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String tel = appContext.getUserMobile();
                // The target request code -1 routes this fragment's result to case -1 in
                // onActivityResult, which refreshes the name and avatar.
                PerfectInfoFragment userChild = PerfectInfoFragment.newInstance(tel,appContext.getHost().getUserName());
                userChild.setTargetFragment(MeView.this, -1);
                activity.addFragmentToStack(userChild);
            }
        });

        llRelatedMe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        RelatedMeActivity.class);
                startActivity(intent);
                // Called after opening RelatedMeActivity, using the NEW_RELATIVE type.
                msgController.resert(SysType.NEW_RELATIVE);
            }
        });

        llClassCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassesCodeActivity.class);
                startActivity(intent);
            }
        });
        // When filter() is false, the draft box is hidden and gets no listener. Otherwise a tap
        // hides the draft count view before opening ViewDraftBox.
        if (!filter()) {
            draftBox.setVisibility(View.GONE);
        } else {
            // 草稿箱
            draftBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dropBoxCountView.setVisibility(View.GONE);
                    Intent intent = new Intent(getActivity(),
                            ViewDraftBox.class);
                    startActivity(intent);
                }
            });
        }
        // Only a student host gets the learning section and the bean and medal click handlers. For
        // any other host the section is hidden and those two views get no listener.
        if (appContext.getHost().isStudent()) {
            learningView.setVisibility(View.VISIBLE);
            // 进入学习豆
            beanView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LearnBeansFragment fragment = new LearnBeansFragment();
                    // lbCount is non-null only after a signature message carried a model, so
                    // before that the fragment opens without arguments.
                    if (lbCount != null) {
                        Bundle args = new Bundle();
                        args.putString("lbCount", lbCount);
                        fragment.setArguments(args);
                    }
                    fragment.setTargetFragment(MeView.this, requstPay);
                    activity.addFragmentToStack(fragment);
                }
            });

            // 进入荣誉墙
            metalView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, HonourWallActivity.class);
                    intent.putExtra("key_user_center_id", appContext.getHost().getId());
                    startActivity(intent);
                }
            });

        } else {
            learningView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onResume() {
        // Refreshes messages only when Main's current tab is ME. The displayed name falls back to
        // the user name when the host's name is null or empty.
        if (((Main) getActivity()).getCurrentType() == ViewType.ME) {
            msgController.refresh();
        }
        String name = host.getName();
        if (!TextUtils.isEmpty(name)) {
            tvUserName.setText(name);
        } else {
            tvUserName.setText(host.getUserName());
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Removes the observer added in onCreateView, so no further messages reach setSignature
        // and the released views.
        MsgObservable.getInstance().deleteObserver(observer);
        super.onDestroyView();
    }

    @SuppressLint("ResourceAsColor")
    private void setSignature(SignatureModel model) {
        // lbCount is updated before the success check, so an unsuccessful model still replaces it,
        // and a null model clears it.
        lbCount = model == null ? null : model.getLbCount();
        if (model == null || !model.isSuccess()) {
            return;
        }
        // Each credit key is removed when the model value is null and stored otherwise. These
        // writes happen before the redraw below, which reads credit values through appContext
        // rather than from the model.
        SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
        AppContext.getInstance().getHost().setStatus(model.getStatus());
        if (model.getCreditGet() == null) {
            prefer.remove("key_creditGet");
        } else {
            prefer.put("key_creditGet", model.getCreditGet());
        }
        if (model.getCreditLast() == null) {
            prefer.remove("key_creditLast");
        } else {
            prefer.put("key_creditLast", model.getCreditLast());
        }
        if (model.getCreditLevel() == null) {
            prefer.remove("key_creditLevel");
        } else {
            prefer.put("key_creditLevel", model.getCreditLevel());
        }

        // host is null until onCreateView runs, so a message arriving before then updates
        // preferences but redraws nothing.
        if (host != null) {
            if ("teacher".equals(appContext.getHostRole())) {// 教师显示等级
                scoreTextView.setVisibility(View.VISIBLE);
                ivLevel.setVisibility(View.VISIBLE);
                scoreTextView.setText(new StringBuilder().append(getString(R.string.level_score)).append(appContext.creditGet()).toString());
                ivRole.setImageResource(R.drawable.icon_role_teacher);
            } else if ("student".equals(appContext.getHostRole())) {// 学生显示进度条,等级
                levelTextView.setVisibility(View.VISIBLE);
                levelTextView.setText("LV." + appContext.creditLevel());// 用户等级设置
                levelBar.setVisibility(View.VISIBLE);
                int getToday = Integer.parseInt(appContext.creditGet());
                int getLast = Integer.parseInt(appContext.creditLast());
                int allPoint = getToday + getLast;// 总的进度值
                levelBar.setMax(allPoint);// 设置进度条的总进度
                levelBar.setProgress(getToday);// 用户当前进度
                levelBar.setText(new StringBuilder().append(getToday).append("/").append(allPoint).toString(), Gravity.CENTER);
                ivRole.setImageResource(R.drawable.icon_role_student);

                // The beans and decoration counts are shown only for students. The decoration
                // count is overwritten only when non-empty, so an empty value keeps the previous
                // text.
                beansCount.setText(model.getLbCount());
                String dCount = model.getDecorationCount();
                if (!TextUtils.isEmpty(dCount)) {
                    metalCount.setText(model.getDecorationCount());
                }
            } else if ("parent".equals(appContext.getHostRole())) {
                ivRole.setImageResource(R.drawable.icon_role_parent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, leaves the screen unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case -1:
                // The name is only overwritten when it is non-null. The avatar is reloaded from the
                // host photo URL, or set to the default drawable when there is no photo.
                if (appContext.getHost().getName() != null)
                    tvUserName.setText(appContext.getHost().getName());
                FoxBitmap newPhoto = appContext.getHost().getPhoto();
                if (newPhoto == null) {
                    ivPhoto.setImageResource(R.drawable.photo_default);
                } else {
                    bitmapManager.displayAvatarImage(newPhoto.getUrl(), ivPhoto);
                }
                break;
            case requstPay:
                // Assumes data is non-null for a RESULT_OK from the beans fragment. A missing
                // "amount" extra gives null, which is passed to setText.
                String amount = data.getStringExtra("amount");
                beansCount.setText(amount);
                break;
        }
    }
}
