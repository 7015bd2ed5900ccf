/*
 * Shows one group's details and lets the current member manage it: name, avatar, member previews,
 * message setting, and leaving or dissolving the group. onCreate reads a ForumDTO from the
 * launching intent, finishes if there is none, and wires click handlers. onResume and the contacts
 * callback both call requestDatas, whose background task loads the member's view of the group and
 * hands it to initView to rebuild the role-dependent controls and the member strip. Rename,
 * setting change, leave and avatar upload each run a BaseTask that calls TweetService off the main
 * thread, then apply the change locally in its success listener. The avatar flow chains activity
 * results: pick or capture (request 0 or 1), crop (request 6), then upload from tmpAvatarPath.
 */
package cn.com.belterix.clover.view;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.dto.ForumMemberDTO;
import cn.com.belterix.clover.manager.dto.MembersDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.fragment.ChatFilesFragment;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.GroupSettingPopupWindow;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tools.BitmapUtils;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as View.OnClickListener for the bound rows and as ContactsFragment.FCallback, whose call
 * method reloads the group.
 */
public class GroupInfoActivity extends BaseActivity implements View.OnClickListener, ContactsFragment.FCallback {
    
	/**
	 * Member-type codes compared against ForumMemberDTO.getMemberType. "2" allows rename, avatar
	 * change and dissolving. "1" and "0" get the leave action instead. "2" and "1" also get the
	 * add-member button.
	 */
	private static final String FORUM_ROLE_CREATER = "2";
	private static final String FORUM_ROLE_ADMIN = "1";
	private static final String FORUM_ROLE_PERSONAL = "0";
	
	/**
	 * Setting popup anchored on parent_layout. Its noticeRefresh receives the set index whenever
	 * the setting is loaded or changed.
	 */
	private GroupSettingPopupWindow window;
	private AppContext appContext;
	/**
	 * Bitmap decoded for the last avatar upload, kept so onDestroy can recycle it.
	 */
	private Bitmap originPic;
	private String memberCount;
	private String ungroupStr;
	private String leavingGroupStr;
	private Resources res;
	/**
	 * Pixel side length of each member preview avatar and of the add button.
	 */
	private int iconSize;
	/**
	 * Group passed in by the caller. It is also what the chat, notice, file, album and code
	 * screens receive, and updateForumsCache copies the loaded name and total into it.
	 */
	private ForumDTO forumDTO;
    /**
     * Latest result of requestDatas, null until the first load succeeds. Its member type is copied
     * into forumDTO before the notice, file or album screen opens.
     */
    private ForumMemberDTO forumMember;
	/**
	 * Filled by getScreenWidth and used to turn the h4 dimension back into a text size.
	 */
	private float density;
	private HeaderView headerView;
	private RotateImageView headerBack;
	/**
	 * Used only to post the delayed crop after a camera capture.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	private FoxConfirmDialog renameGroupDialog;
	/**
	 * Setting labels indexed by the forum set value.
	 */
	private String[] settingStr;
	private BitmapManager bitmapManager;
	@Bind(R.id.groupChatTv)
    TextView groupChatTv;
	@Bind(R.id.im_arrow_right)
	ImageView im_arrow_right;
	@Bind(R.id.tv_group_info_setting)
	TextView tv_group_info_setting;
	@Bind(R.id.member_layout)
	LinearLayout member_layout;
	
	@Bind(R.id.group_avatar)
	ImageView groupAvatar;
	@Bind(R.id.group_file)
	View groupFileView;
	@Bind(R.id.group_notice)
	View groupNoticeView;
	@Bind(R.id.tv_group_name)
	TextView tv_group_name;
	@Bind(R.id.group_pic)
	View groupPicView;
	@Bind(R.id.group_member_count)
	TextView group_member_count;
	
	@Bind(R.id.chatFilesTv)
    TextView chatFilesTv;
	@Bind(R.id.group_name_layout) 
	RelativeLayout group_name_layout;
	
	@Bind(R.id.group_code_ll) 
	View groupCodeLl;
	
	@Bind(R.id.tv_operate_group) 
	TextView tv_operate_group;
	@Bind(R.id.group_avatar_layout) 
	View group_avatar_layout;
	@Bind(R.id.parent_layout) 
	LinearLayout parent_layout;
	@Bind(R.id.group_info_setting_layout) 
	RelativeLayout group_info_setting_layout;
	@Bind(R.id.group_member_layout_title) 
	RelativeLayout group_member_layout_title;
	@Bind(R.id.group_member_layout) 
	LinearLayout group_member_layout;
	
	/**
	 * Text size for member names under the preview avatars, computed in onCreate.
	 */
	private int tvNameSize;
	/**
	 * Set in onCreate: false when the field id is 3, true otherwise. When true, the operate button
	 * is hidden, the add button is not shown, and taps on the name and avatar rows do nothing.
	 */
	private boolean isSystemForum = false;
	
	private FoxListViewDialog dialogOperater;
    private FoxConfirmDialog dialogUngroup;
    private FoxConfirmDialog dialogLeaving;
    
	/**
	 * Random file name chosen once per activity instance. The crop output path and the persisted
	 * upload copy both derive from it, so repeated uploads from one screen reuse the same names.
	 */
	private String avatarName = StringUtils.getUUID() + ".png";
	private String tmpAvatarPath = Constants.buildOriginPictureName(avatarName);
	public HttpUtils httpUtils;
	/**
	 * Member data last passed to initView. The add button reads its total, and getCacheMembers
	 * reads its member list.
	 */
	private ForumMemberDTO fd;
	/**
	 * Member type from the last load; null before any load or when the server sends none.
	 */
	private String forumRole;
	
	private TweetService tweetService;

	private Uri origUri;
	
	/**
	 * Member ids handed to ContactsFragment through setCacheHasMembers before it is shown. They
	 * come either from fd's preview list or from the server.
	 */
	private ArrayList<Long> uids = new ArrayList<Long>(0);
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.char_group_info_layout);
        res = getResources();
        appContext = (AppContext)getApplication();
        httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
        tweetService = (TweetService)BeanFactoryProxy.getBean("tweetService");
        
		// Called only for its side effect of setting density. The tvNameSize calculation below
		// divides by density, so this call has to stay before it.
		getScreenWidth();
		
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(res.getString(R.string.view_title_group_info));
        headerBack = headerView.getRivBack();
         
        iconSize = res.getDimensionPixelSize(R.dimen.group_icon_size);
        memberCount = res.getString(R.string.view_title_group_member_count);
        settingStr = res.getStringArray(R.array.group_msg_setting_arrary);
    	ungroupStr = res.getString(R.string.tv_group_info_ungroup);
    	
    	leavingGroupStr = res.getString(R.string.tv_group_info_leaving_group);
        // Converts the h4 size from pixels back to scaled units and subtracts two. For example, 36
        // px at density 2 gives 36 / 2 - 2 = 16, which is later passed to setTextSize.
        tvNameSize = (int)(res.getDimension(R.dimen.h4)/density)-2;
        
        bitmapManager = appContext.getBitmapManager();
        
        // Registers listeners on the bound rows before the forum check below, so they are set even
        // on the path that finishes at once.
        initEvent();
        
        // A missing extras bundle leaves forumDTO null, and the activity finishes below. Field id
        // 3 marks the group as not a system forum.
        Bundle b = getIntent().getExtras();
        if (b != null) {
			forumDTO = (ForumDTO) b.get("key_forum_dto");
			if(3L==forumDTO.getFieldId())
			{
				isSystemForum = false;
			} else {
				isSystemForum = true;
			}
		}
        
        if(forumDTO != null){
            tv_group_name.setText( forumDTO.getName() + "");
            // Drops the memory and disk copies of the avatar for this URL before displaying it, so
            // a changed avatar is fetched again rather than shown from cache.
            clearCache();
            String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(),
                    String.valueOf(forumDTO.getId()));
            bitmapManager.displayForumAvatarImage(avatarUrl , groupAvatar);
        }
        
        if(forumDTO == null) {
            finish();
            return;
        }
        
        // The header back arrow does the same as the hardware back key: it opens this group's chat
        // and finishes.
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoChatView(forumDTO);
            }
        });
        window = new GroupSettingPopupWindow(this, parent_layout);
        
        // The notice, file and album screens get forumDTO with the member type of the last load
        // copied in, when a load has succeeded. They therefore receive the caller's role along
        // with the group.
        groupNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (null != forumMember) {
                    forumDTO.setMemberType(forumMember.getMemberType());
                }
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupInfoActivity.this, GroupNoticeActivity.class);
                startActivity(intent);
            }
        });
        
        groupFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (null != forumMember) {
                    forumDTO.setMemberType(forumMember.getMemberType());
                }
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupInfoActivity.this, GroupFileView.class);
                startActivity(intent);
            }
        });
        
        groupPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (null != forumMember) {
                    forumDTO.setMemberType(forumMember.getMemberType());
                }
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupInfoActivity.this, GroupAlbumActivity.class);
                startActivity(intent);
            }
        });
        // The group code row only appears for field id 3, the same case in which isSystemForum is
        // false.
        if(forumDTO.getFieldId()!=3)
        {
        	groupCodeLl.setVisibility(View.GONE);
        }
        
        groupCodeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupInfoActivity.this, GroupCodeActivity.class);
                startActivity(intent);
            }
        });
       
        
        groupChatTv.setOnClickListener(this);
        chatFilesTv.setOnClickListener(this);
    }
	
	/**
	 * Reloads the group every time the screen returns to the front. Changes made on the notice,
	 * file or member screens therefore show up without extra wiring.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        requestDatas();
    }

    /**
     * Rebuilds everything that depends on the member's view of the group: it stores the data as
     * fd, clears and refills the member strip, and sets the operate button by role. A role other
     * than "0", "1" or "2" leaves the button visible, with its text and the arrow as they were
     * before.
     */
    private void initView(ForumMemberDTO fm){
    	
    	this.fd = fm;
    	member_layout.removeAllViews();
    	 
    	forumRole = fm.getMemberType();
    	
    	if(forumRole==null || isSystemForum)
    	{
    		tv_operate_group.setVisibility(View.GONE);
    	} else {
    		tv_operate_group.setVisibility(View.VISIBLE);
			if(FORUM_ROLE_CREATER.equals(forumRole)) {
				tv_operate_group.setText(ungroupStr);
				im_arrow_right.setVisibility(View.VISIBLE);
			} else if (FORUM_ROLE_ADMIN.equals(forumRole)) {
				im_arrow_right.setVisibility(View.GONE);
				tv_operate_group.setText(leavingGroupStr);
			} else if (FORUM_ROLE_PERSONAL.equals(forumRole)) {
				im_arrow_right.setVisibility(View.GONE);
				tv_operate_group.setText(leavingGroupStr);
			}
    	}
        tv_group_name.setText(fm.getName());
        // An out-of-range set falls back to the first label. With three labels, a set of 5 shows
        // settingStr[0].
        tv_group_info_setting.setText(settingStr[fm.getSet()>=settingStr.length?0:fm.getSet()]);
        
        if (window != null) {
			window.noticeRefresh(fm.getSet());
		}
        // memberCount is a format string that receives the server's total, not the number of
        // previews drawn below.
        group_member_count.setText(String.format(memberCount, fm.getTotal()));
        ArrayList<MembersDTO> members = fm.getMembers();
		// Without a member list, the strip stays empty and no add button is added.
		if (members == null) {
			return;
		}
		int membersSize = members.size();
		// Shows at most five previews: i starts at 0 and the loop breaks when it reaches 5. A
		// group of 12 therefore shows members 0 to 4.
		for (int i = 0; i < membersSize; i++) {
			if (i > 4) {
				break;
			}
			LinearLayout parentLayout = new LinearLayout(GroupInfoActivity.this);
		    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		    		LinearLayout.LayoutParams.WRAP_CONTENT,
		    		LinearLayout.LayoutParams.WRAP_CONTENT);
		    parentLayout.setLayoutParams(layoutParams);
		    parentLayout.setOrientation(LinearLayout.VERTICAL);
		    
		    ImageView im = new ImageView(GroupInfoActivity.this);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize,iconSize);
		    params.setMargins(5, 10, 5, 0);
		    params.gravity = Gravity.CENTER_VERTICAL;
			im.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// Each preview loads the avatar URL built from the host and the member's uid.
			bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), 
					String.valueOf(members.get(i).getUid())),im);
			
			im.setFocusable(false);
		    im.setLayoutParams(params);
		    // Tapping any preview opens the full member list.
		    im.setOnClickListener(new View.OnClickListener() {
		    
				@Override
				public void onClick(View v) {
					gotoGroupMembers();
				}
			});
		    
	    
		    TextView tvName = new TextView(GroupInfoActivity.this);
		    tvName.setGravity(Gravity.CENTER_HORIZONTAL);
		    tvName.setTextColor(res.getColor(R.color.brief));
		    tvName.setTextSize(tvNameSize);
		    tvName.setSingleLine(true);
		    tvName.setText(members.get(i).getName());
		    // Names wider than about four ems are cut with a trailing ellipsis on a single line.
		    tvName.setMaxEms(4);
		    tvName.setEllipsize(TextUtils.TruncateAt.END);
		    
		    parentLayout.addView(im);
		    parentLayout.addView(tvName);
		    
		    member_layout.addView(parentLayout,layoutParams);
		    
		}
		 // Only the creator or an admin of a non-system group gets the trailing add button.
		 if (null != forumRole && (FORUM_ROLE_CREATER.equals(forumRole)
               || FORUM_ROLE_ADMIN.equals(forumRole)) && !isSystemForum) {
			ImageView imgAddMembers = new ImageView(GroupInfoActivity.this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			layoutParams.setMargins(5, 10, 5, 0);
			imgAddMembers.setScaleType(ImageView.ScaleType.FIT_XY);
			imgAddMembers.setBackgroundResource(R.drawable.icon_addpic_unfocused);
			imgAddMembers.setLayoutParams(layoutParams);
			imgAddMembers.setOnClickListener(new View.OnClickListener() {
		    
				@Override
				public void onClick(View v) {
					
					int membersSize = fd.getTotal();
					//群成员不超过5人 直接打开通讯录选人
					if(membersSize<=5) {
						// getCacheMembers reads fd's member list. Here that list holds every
						// member, because the total is at most five.
						uids = getCacheMembers();
						gotoAddGroupMembers();
					} else {//群成员人数超过5人 要从服务器获取成员id，打开通讯录选人（剔除重复）
						refreshMembers();
					}
				}
			});
			member_layout.addView(imgAddMembers);
		}
     }
    
    /**
     * Loads all member ids of the group in the background. A non-empty list is stored in uids and
     * the contacts picker opens. If the call throws, the exception goes to publishProgress and the
     * empty list is returned, which onSucess ignores.
     */
    private void refreshMembers() {
    	BaseTask<Void, ArrayList<Long>> refreshMembersTask = 
		new BaseTask<Void, ArrayList<Long>>(){
			protected ArrayList<Long> doInBackground(Void... params) {
				ArrayList<Long> data = new ArrayList<Long>();
				try {
					data = tweetService.loadForumMemberIds(appContext.getHost().getId(), 
							forumDTO.getId(), GroupInfoActivity.this);
				} catch(Exception e){
					 publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		
		if(refreshMembersTask != null && refreshMembersTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshMembersTask.cancel(true);
		}
		refreshMembersTask.setTaskListener(new TaskListener<ArrayList<Long>>(){
			@Override
			public void onSucess(ArrayList<Long> result) {
				if(result != null && result.size() > 0) {
					uids = result;
					gotoAddGroupMembers();
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		refreshMembersTask.execute();
    }
    
    /**
     * Each of these rows routes to onClick below, which dispatches on the view id.
     */
    void initEvent() {
         group_member_layout.setOnClickListener(this);
         group_name_layout.setOnClickListener(this);
         tv_operate_group.setOnClickListener(this);
         group_member_layout_title.setOnClickListener(this);
         group_info_setting_layout.setOnClickListener(this);
         group_avatar_layout.setOnClickListener(this);
    }
    
    /**
     * Reads the default display's metrics, stores density as a side effect and returns the width
     * in pixels.
     */
    private int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;

		return metrics.widthPixels;
	}
    
    /**
     * Fetches the member's view of the group for the current user, this forum id and this field
     * id. A non-null result becomes forumMember and drives initView. Its set value, name and total
     * are then written into the cached forum list. A null result only shows a no-data toast.
     */
    private void requestDatas(){
    	BaseTask<Void, ForumMemberDTO> loadInfoTask = new BaseTask<Void, ForumMemberDTO>(){
			protected ForumMemberDTO doInBackground(Void... params) {
				// If the service call throws, this freshly built empty ForumMemberDTO is returned
				// after the exception goes to publishProgress.
				ForumMemberDTO data = new ForumMemberDTO();
				try {
					data = tweetService.loadForumInfo(appContext.getHost().getId(), 
							forumDTO.getId(), forumDTO.getFieldId(), GroupInfoActivity.this);
				} catch(Exception e){
					 publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		
		if(loadInfoTask != null && loadInfoTask.getStatus() == AsyncTask.Status.RUNNING){
			loadInfoTask.cancel(true);
		}
		loadInfoTask.setTaskListener(new TaskListener<ForumMemberDTO>(){
			@Override
			public void onSucess(ForumMemberDTO result) {
				if(result == null){
					FoxToast.showToast(appContext, getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
				}else{
					forumMember = result;
					initView(forumMember);
					updateForumsCache(forumMember.getSet());
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		loadInfoTask.execute();
    }

    /**
     * Used both for leaving and for dissolving the group; the server call is the same and only the
     * confirm dialog differs. The answer counts as success only when it is the string "true". Then
     * this group's conversation and group record are deleted from the local XMPP database, the
     * group is removed from AppContext's forum list, and the activity finishes. Any other answer
     * shows a network-error warning.
     */
    private void leavingForum(){
    	BaseTask<Void, String> leavingTask = new BaseTask<Void, String>(){
			protected String doInBackground(Void... params) {
				String data = "";
				try{
					data = tweetService.leaveForum(appContext.getHost().getId(), forumDTO.getId(), GroupInfoActivity.this);
				} catch(Exception e){
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		
		if(leavingTask != null && leavingTask.getStatus() == AsyncTask.Status.RUNNING){
			leavingTask.cancel(true);
		}
		leavingTask.setTaskListener(new TaskListener<String>(){
			@Override
			public void onSucess(String result) {
				if(!StringUtils.isEmpty(result) && "true".equals(result) ){
					if (!StringUtils.isEmpty("" + forumDTO.getId())) {
						XmppDbTool dbEngine = XmppDbTool.getInstance(appContext);
						XmppMsg msg = new XmppMsg();
						ServiceBuilder builder = new ServiceBuilder();
						// Group id derived by ServiceBuilder from the forum; the same id keys the
						// local conversation and group record.
						String groupId = builder.getGroupId(forumDTO);
						msg.setGroupId(groupId);
						dbEngine.deleteOneConversation(msg);
						dbEngine.deleteGroupById(groupId);
						List<ForumDTO> groupList = appContext.getForumList();
						if (groupList != null) {
							for (ForumDTO item : groupList) {
								if (item.getId() == forumDTO.getId()) {
									// Breaking right after remove keeps the for-each loop from
									// advancing over the changed list. For lists whose iterators
									// check for concurrent changes, advancing would throw
									// ConcurrentModificationException.
									groupList.remove(item);
									break;
								}
							}
						}
					}
					finish();
				} else  {
					FoxToast.showWarning(appContext, getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		leavingTask.execute();
    }
    
    /**
     * On a true answer, the new name is saved in the local group table, a system message
     * announcing the rename is stored in the group's chat, and the name label is updated. A false
     * answer shows the rename-failed warning.
     */
    private void renameForumName(final String newName){
    	BaseTask<Void, Boolean> renameTask = new BaseTask<Void, Boolean>(){
			protected Boolean doInBackground(Void... params) {
				Boolean data = false ;
				try {
					data = tweetService.renameForumName(appContext.getHost().getId(), 
							forumDTO.getId(), newName, GroupInfoActivity.this);
				} catch(Exception e){
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		if(renameTask != null && renameTask.getStatus() == AsyncTask.Status.RUNNING){
			renameTask.cancel(true);
		}
		renameTask.setTaskListener(new TaskListener<Boolean>(){
			@Override
			public void onSucess(Boolean result) {
				if (result) {
					XmppDbTool dbEngine = XmppDbTool.getInstance(appContext);
					dbEngine.groupNamesChange(forumDTO.getId() + "", newName);
					// A fresh UUID as the message id, so each rename adds a separate chat entry.
					final String uuid = StringUtils.getUUID();
					ServiceBuilder builder = new ServiceBuilder();
					final XmppMsg xMsg = new XmppMsg(uuid, builder.getAccountName(),
							"" + forumDTO.getId(), newName, builder.getGroupFriendId(), 
							"你修改群名为“" + newName + "”",new Date(), 1, 0, 3, 0);
					xMsg.setSys(1);
					dbEngine.insertInnerMessage(xMsg);
					// The label matters beyond display: gotoChatView copies it into the forum
					// passed to the chat screen.
					tv_group_name.setText(newName);
				} else {
					FoxToast.showWarning(appContext, getResources().getString(R.string.forum_rename_fail), Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		renameTask.execute();
    }

    /**
     * Passes the member screen the ids, the role and the isSystemForum flag as separate extras
     * rather than the DTO.
     */
    private void gotoGroupMembers() {
    	Intent intent = new Intent(GroupInfoActivity.this, GroupMemberActivity.class);
		Bundle b = new Bundle();
		b.putLong("Id", forumDTO.getId());
    	b.putLong("FieldId", forumDTO.getFieldId());
    	b.putString("ForumRole", forumRole);
   		b.putBoolean("ForumFlag", isSystemForum);
   		b.putString("groupName", forumDTO.getName());
    	intent.putExtras(b);
    	startActivity(intent);
    }
    
    /**
     * Pushes a ContactsFragment in group_info_view mode for this forum. setCacheHasMembers
     * receives uids as it stands at that moment.
     */
    private void gotoAddGroupMembers() {
    	Bundle b = new Bundle();
    	b.putString("ViewFlag", "group_info_view");
    	b.putLong("ForumId", forumDTO.getId());
    	b.putString("groupName", forumDTO.getName());
		
    	ContactsFragment f = new ContactsFragment();
		f.setCacheHasMembers(uids);
        f.setArguments(b);
        UIhelper.addFragmentToStack(GroupInfoActivity.this, f);
    }
    
    /**
     * Only as complete as fd's member list, which initView relies on only when the total is five
     * or fewer.
     */
    private ArrayList<Long> getCacheMembers() {
    	ArrayList<Long> members = new ArrayList<Long>();
    	for (MembersDTO member : fd.getMembers()) {
    		members.add(member.getUid());
    	}
    	return members;
    }
    
	/**
	 * Rename and avatar change apply only to the creator of a non-system group. For anyone else,
	 * taps on those rows do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.group_avatar_layout:
		    if(!isSystemForum) {
		        if(forumRole!=null && FORUM_ROLE_CREATER.equals(forumRole)) {
		            showChangeAvatarDialog();
		        } 
			}
			break;
		case R.id.group_name_layout:
			if(!isSystemForum) {
				if(forumRole!=null && FORUM_ROLE_CREATER.equals(forumRole)) {
				    showRenameGroupDialog(tv_group_name.getText()+"");
				} 
			}
			break;
		case R.id.group_member_layout:
		case R.id.group_member_layout_title:
			gotoGroupMembers();
			break;
		// Pushes the chat list fragment with the whole forumDTO as its "data" parcelable.
		case R.id.groupChatTv:
		    PersonalInfoActivity.ChatListFragment f = new PersonalInfoActivity.ChatListFragment();
            Bundle args = new Bundle();
            args.putParcelable("data", forumDTO);
            f.setArguments(args);
            UIhelper.addFragmentToStack(GroupInfoActivity.this, f);
		    break;
		case R.id.chatFilesTv:
		    gotoChatFiles();
		    break;
		case R.id.group_info_setting_layout:
			window.show();
			break;
		// ll_cancel, ll_receive_alert and ll_unreceive are not among the views bound here. The
		// last two send set values 0 and 2, which are the settingStr indexes the popup and the
		// label then show.
		case R.id.ll_cancel:
			window.hide();
			break;
		// Creators get the dissolve dialog, while admins and ordinary members get the leave
		// dialog. With no role loaded yet, the tap does nothing.
		case R.id.tv_operate_group:
			if(forumRole!=null) {
			    if (FORUM_ROLE_CREATER.equals(forumRole)) {
					//有群主有解散功能
					showUngroupDialog();
				} else if (FORUM_ROLE_ADMIN.equals(forumRole) || FORUM_ROLE_PERSONAL.equals(forumRole)) {
					//其他都有退出功能
					showLeavingDialog();
				} 
			}
			break;
		case R.id.ll_receive_alert:
			sendForumSetting(0);
			window.hide();
			break;
		case R.id.ll_unreceive:
			sendForumSetting(2);
			window.hide();
			break;
		default:
			break;
		}
	  }

    /**
     * Pushes the chat files fragment, keyed by the XMPP group id that ServiceBuilder derives from
     * forumDTO.
     */
    private void gotoChatFiles() {
        ChatFilesFragment fragment = new ChatFilesFragment();
        Bundle args = new Bundle();
        args.putString("groupId", new ServiceBuilder().getGroupId(forumDTO));
        fragment.setArguments(args);
        UIhelper.addFragmentToStack(GroupInfoActivity.this, fragment);
    }
	
	/**
	 * Sends a new message setting for this group. The cached forum list is updated with set inside
	 * the background task before the request goes out, so the cache holds the new value whatever
	 * the server answers. Success needs a map whose "success" entry is "true"; then the popup and
	 * the label show settingStr[set]. Any other answer shows the network-error toast.
	 */
	private void sendForumSetting(final int set){
		BaseTask<Void, Boolean> sendSettingTask = new BaseTask<Void, Boolean>(){
			protected Boolean doInBackground(Void... params) {
				updateForumsCache(set);
				Boolean data = false;
				try {
					Map<String,String> map = tweetService.sendForumSetting(appContext.getHost().getId(), forumDTO.getId(), 
							forumDTO.getFieldId(), set, GroupInfoActivity.this);
					if(map != null){
						String isSet = map.get("success");
						if("true".equals(isSet))
						{
							data = true ;
						}
					}
				} catch(Exception e){
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		if(sendSettingTask != null && sendSettingTask.getStatus() == AsyncTask.Status.RUNNING){
			sendSettingTask.cancel(true);
		}
		sendSettingTask.setTaskListener(new TaskListener<Boolean>(){
			@Override
			public void onSucess(Boolean result) {
			    if(result) {
					if (window != null) {
						window.noticeRefresh(set);
					}
					tv_group_info_setting.setText(settingStr[set]);
				} else {
					FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		sendSettingTask.execute();
	}
	
	/**
	 * Finds cached entries matching both the id and the field id. Each match stores set and, once
	 * a member load has happened, gets the loaded name and total copied into both the entry and
	 * forumDTO. If nothing matched and the network is up, AppContext is asked to refresh its forum
	 * list instead. When called from sendForumSetting, this runs on a background thread.
	 */
	private void updateForumsCache(int set) {
	    List <ForumDTO> forums = appContext.getForumList();
	    boolean hit = false;
	    if(forums != null){
	        for (ForumDTO forum : forums) {
                if(forum.getId() == forumDTO.getId() && forum.getFieldId() == forumDTO.getFieldId()){
                    forum.setSet(set);
                    //update forum info
                    if(forumMember != null){
                        forum.setName(forumMember.getName());
                        forum.setTotal(forumMember.getTotal());
                        forumDTO.setName(forumMember.getName());
                        forumDTO.setTotal(forumMember.getTotal());
                    }
                    hit = true;
                }
            }
	    }
	    if(!hit && appContext.isNetworkConnected()){
	        appContext.refreshForumList(false);
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a rename dialog that is still open and recycles the upload bitmap once the
		// activity goes away.
		if (renameGroupDialog != null) {
            renameGroupDialog.dismiss();
            renameGroupDialog = null;
        }
		if(originPic != null)
			originPic.recycle();
	}
	
	/**
	 * The back key goes first to a fragment in fragment_container, which decides the return value.
	 * With no fragment there, the activity opens the chat view and consumes the key. Other keys
	 * take the default path.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Any fragment placed in fragment_container has to be a BaseFragment, or this cast
	        // throws.
	        BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(fragment != null){
                return fragment.onKeyDown(keyCode, event);
            }else{
                gotoChatView(forumDTO);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The positive button validates before calling renameForumName. An empty name, or one longer
	 * than 16 characters, keeps the dialog open and shows the reason in its content area; a
	 * 17-character name gets the too-long message.
	 */
	private void showRenameGroupDialog(String groupName) {
        renameGroupDialog = new FoxConfirmDialog(this, getResources().getString(R.string.dialog_rename_group_name_title), null);
        final EditText et = renameGroupDialog.setEditTextVisbile();
        et.setMaxLines(100);
        et.setMaxEms(100);
        et.setText(groupName);
        renameGroupDialog.hideContentTextView();
        renameGroupDialog.setTextViewContentMinLines(1);
        renameGroupDialog.setDismissDisable();
        renameGroupDialog
            .setOnPositiveButtonClickListener(
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = et.getText()+"";
                        if(StringUtils.isEmpty(newName)){
                            renameGroupDialog.setContent(getResources().getString(R.string.forum_new_name_is_null));
                            return;
                        }else if(newName.length() > 16){
                            renameGroupDialog.setContent(getResources().getString(R.string.forum_new_name_too_long));
                            return;
						}else {
                            renameForumName(newName);
                            renameGroupDialog.hide();
                        }
                    }
                })
            .setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (renameGroupDialog != null)
				            renameGroupDialog.hide();
                    }
                })
            .setPositiveButtonText(R.string.confirm)
            .setNegativeButtonText(R.string.sys_delete_cancel);
        // Cancelling drops the reference, so the next tap builds a new dialog.
        renameGroupDialog.setOnCancelListener(
            new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (renameGroupDialog != null) {
                        renameGroupDialog = null;
                    }
                }
            });
        renameGroupDialog.show();
	}
	
	/**
	 * Confirmation for dissolving the group. Confirming calls leavingForum, the same server call
	 * used for leaving.
	 */
	private void showUngroupDialog() {
        dialogUngroup = 
            new FoxConfirmDialog(this,
                    R.string.tv_group_info_ungroup,
                    R.string.dialog_ungroup);
        dialogUngroup
            .setOnPositiveButtonClickListener(
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            leavingForum();
                            dialogUngroup.hide();
                        }
                    })
            .setOnNegativeButtonClickListener(
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialogUngroup.hide();
                        }
                    })
            .setPositiveButtonText(R.string.confirm)
            .setNegativeButtonText(R.string.sys_delete_cancel);
        dialogUngroup.setOnCancelListener(
        		new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (dialogUngroup != null) {
                        	dialogUngroup = null;
                        }
                    }
                });
        dialogUngroup.show();
    }
	
	/**
	 * Confirmation for leaving the group. Confirming calls leavingForum, and the dialog reference
	 * is dropped on cancel.
	 */
	private void showLeavingDialog() {
        dialogLeaving = 
            new FoxConfirmDialog(this,
                    R.string.tv_group_info_leaving_group,
                    R.string.dialog_leaving_group);
        dialogLeaving
            .setOnPositiveButtonClickListener(
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            leavingForum();
                            dialogLeaving.hide();
                        }
                    })
            .setOnNegativeButtonClickListener(
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialogLeaving.hide();
                        }
                    })
            .setPositiveButtonText(R.string.confirm)
            .setNegativeButtonText(R.string.sys_delete_cancel);
        dialogLeaving.setOnCancelListener(
        		new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (dialogLeaving != null) {
                        	dialogLeaving = null;
                        }
                    }
                });
        dialogLeaving.show();
    }

    /**
     * Copies the displayed name into forum so a rename made here reaches the chat screen. It then
     * opens the chat keyed by the forum id string, suppresses the transition animation and
     * finishes.
     */
    private void gotoChatView(ForumDTO forum) {
        forum.setName(tv_group_name.getText() + "");
        UIUtils.toChatView(GroupInfoActivity.this, forum.getId() + "", forum);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Holds the activity through a WeakReference, so the handler itself does not keep a finished
     * activity reachable. handleMessage has no cases and only passes on to the default handling
     * while the activity is still alive.
     */
    static class MyHandler extends Handler {
        WeakReference<GroupInfoActivity> reference;
        public MyHandler(GroupInfoActivity contactsView){
            reference = new WeakReference<GroupInfoActivity>(contactsView);
        }
        @Override
        public void handleMessage(Message msg) {
        	GroupInfoActivity activity = reference.get();
        if(activity != null){
            switch (msg.what) {
            default:
                break;
            }
            super.handleMessage(msg);
        }
        }
    }

    /**
     * Reloads the group from the server, the same as onResume does.
     */
    @Override
    public void call(Object obj) {
        requestDatas();
    }

    /**
     * Declares a single callback that takes the setting index.
     */
    public interface RefreshWindowState {
        void noticeRefresh(int set);
    }
    
    /**
     * Builds a two-entry chooser. Position 0 opens an image picker with request code 0, and
     * position 1 opens the camera with request code 1, writing to the temp file. The dialog hides
     * after any tap; if no picker app is installed, the tap only closes the dialog.
     */
    @SuppressWarnings("unchecked")
    private void initChangeAvatarDialog(){
        List<TagItem> operationsList = new ArrayList<TagItem>();
        operationsList.add(new TagItem(getString(R.string.from_album)));
        operationsList.add(new TagItem(getString(R.string.from_camara)));
        ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList,false, this, false);
        dialogOperater = new FoxListViewDialog(this, R.string.view_settings_head_change, adtReceiver);
        dialogOperater.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
                        intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        try {
                            startActivityForResult(intentAlbum, 0);
                        } catch (ActivityNotFoundException e) {
                            // no gallery app available
                        }
                        break;
                    case 1:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("orientation", false);
                        // The capture is written to the uri from getCameraTempFile, which also
                        // stores it in origUri for the crop step.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
                        startActivityForResult(intent, 1);
                        break;
                    default:
                        break;
                }
                hideChangeAvatarDialog();
            }
        });
    }
    
    private void hideChangeAvatarDialog() {
        if (dialogOperater != null) {
            dialogOperater.hide();
        }
    }
    
    /**
     * Built on first use and reused for later taps.
     */
    private void showChangeAvatarDialog() {
        if (dialogOperater == null) {
            initChangeAvatarDialog();
        }
        dialogOperater.show(false);
    }
    
    
    /**
     * Keeps the uri in origUri, because the camera result is not read for a uri; request code 1
     * crops from origUri.
     */
    private Uri getCameraTempFile() {
    	File tempPhoto = new File(tmpAvatarPath);
    	final Uri uri = Uri.fromFile(tempPhoto);
    	origUri = uri;
        return uri;
    }
    
	/**
	 * Decodes the cropped file at a quarter of its width and height (inSampleSize 4, so 600×600
	 * becomes 150×150). It rotates the image by the picture's recorded degree when that is
	 * non-zero, saves it as avatarName under the contact photo folder, and uploads that copy in
	 * the background. On success, the avatar caches are cleared and the image reloaded.
	 */
	private void uploadGroupAvatarToServer(String picturePath) {
		BitmapFactory.Options opts = BitmapUtils.unOomOpts();
        opts.inSampleSize = 4;
        originPic = BitmapFactory.decodeFile(picturePath, opts);
        int degree = PhoneUtils.readPictureDegree(picturePath);
        if(degree != 0)
            originPic = BitmapUtils.rotateBitmap(originPic, degree);
		String filePath = Constants.buildContactPhotoPath()+avatarName;
		BitmapUtils.persistImageToSdCard(Constants.buildContactPhotoPath(), avatarName, originPic);
		
		BaseTask<String, Boolean> mTask = new BaseTask<String, Boolean>(){
			@Override
			protected Boolean doInBackground(String... params) {
				boolean result = false;
				try {
					result = tweetService.changeForumAvatar(appContext.getHost().getId(),
							forumDTO.getId(), params[0], GroupInfoActivity.this);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return result;
			}
		};
		mTask.setTaskListener(new TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				if(result) {
				    clearCache();
    			    String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(),
    			            String.valueOf(forumDTO.getId()));
    			    bitmapManager.displayForumAvatarImage(avatarUrl , groupAvatar);
					FoxToast.showToast(GroupInfoActivity.this, R.string.class_pictures_upload_suc, Toast.LENGTH_SHORT);
				} else {
					FoxToast.showWarning(GroupInfoActivity.this, R.string.class_pictures_upload_fail, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(GroupInfoActivity.this, exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		mTask.execute(filePath);
	}
	
	/**
	 * Removes both the memory entry, keyed by the URL plus the view's current width and height,
	 * and the disk entry for this group's avatar URL.
	 */
	private void clearCache() {
        ImageSize targetSize = new ImageSize(groupAvatar.getWidth(), groupAvatar.getHeight());
        String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(),
                String.valueOf(forumDTO.getId()));
        String memoryCacheKey = MemoryCacheUtils.generateKey(avatarUrl, targetSize);
        bitmapManager.clearMemoryCache(memoryCacheKey);
        bitmapManager.removeDiskCache(avatarUrl);
	}
	
    /**
     * Asks CropperActivity for a 150×150 crop at quality 100, with tmpAvatarPath as EXTRA_OUTPUT.
     * Its result arrives with request code 6.
     */
    private void startActionCrop(Uri uri) {
        Intent intent = new Intent(this, CropperActivity.class);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpAvatarPath);
        intent.putExtra("uri", uri);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("quality", 100);
        startActivityForResult(intent, 6);
    }
    
    /**
     * Results other than RESULT_OK, including a cancelled pick or capture, are ignored. Code 0
     * takes the picked image's uri. Code 1 crops the camera file after a 10 ms post through
     * mHandler. Code 6 uploads the crop from tmpAvatarPath.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    origUri = data.getData();
                    startActionCrop(origUri);
                    break;
                case 1:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActionCrop(origUri);
                        }
                    }, 10);
                    break;
                case 6:
                	uploadGroupAvatarToServer(tmpAvatarPath);
                	break;
                default:
                    break;
            }
        }
    }

}
