/*
 * Shows the user's contact groups as a list and serves three modes, chosen by the "ViewFlag" and
 * "ForwardContent" arguments: plain browsing, picking members for a new discussion group
 * ("group_view") or for an existing one ("group_info_view"), and picking a recent conversation to
 * forward a message to. A pull-to-refresh rebuilds defaultGroups through loadDefault, runs
 * LoadContactsTask and merges its result into the groupList obtained from AppContext. For
 * teachers, it then schedules an organization fetch on the executor, which fills groupList.get(1)
 * and saves groupList to the local contacts store. Background work reports to the UI thread
 * through ContactsHandler messages. The volatile flags let a newer refresh stop an older fetch and
 * block taps meanwhile. Picked users are kept per group position in checkedCacheList, child
 * fragments report their picks through onActivityResult(int, int, Object), and the confirm button
 * turns the selection into a create-forum or add-members request.
 */
package cn.com.belterix.clover.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.LoadContactsTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.RTListWindow;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.entity.AddGroupMemResult;
import cn.com.belterix.clover.entity.OperItem;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.NewFriend;
import cn.com.belterix.clover.model.Organization;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.AddfriendsView;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.ForwardViewActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.NewfriendsView;
import cn.com.belterix.clover.view.StudentsGroupActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance handles clicks on the back button, the plus button, the new-friends row and the
 * confirm text, told apart by view id in onClick. It also handles row taps on both the group list
 * and the recent-conversation list, told apart by parent id in onItemClick.
 */
public class ContactsFragment extends BaseFragment implements View.OnClickListener, IXListViewRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * ContactsHandler calls call(null) on a hosting activity that implements this interface once
	 * members were added, before leaving the picker.
	 */
	public static interface FCallback {

		public void call(final Object data);

	}

	@Bind(R.id.viewStub)
	ViewStub viewStub;

	@Bind(R.id.header)
	View headerViewLayout;

	@Bind(R.id.header_back)
	ImageView backImage;

	@Bind(R.id.header_title)
	TextView titleText;

	@Bind(R.id.header_operate)
	TextView operateText;

	@Bind(R.id.header_plus)
	ImageView plusV;

	@Bind(R.id.listview)
	IXListView mList;

	private QuickAdapter<ContactGroup> mAdapter;
	private List<ContactGroup> groupList;
	private QuickAdapter<XmppMsg> recAdapter;
	private List<XmppMsg> recList;
	private AppContext appContext = AppContext.getInstance();
	/**
	 * The handler is created with the fragment, so messages posted from executor threads run on
	 * the thread that constructed it.
	 */
	private ContactsHandler mHandler = new ContactsHandler(this);

	/**
	 * Static, so its value is the same for every instance. The first refresh after the class loads
	 * passes false to LoadContactsTask; onRefresh then sets it true, so every later refresh in any
	 * instance is forced, and checkAndExece clears the stored contacts before saving.
	 */
	private static boolean forceRefresh = false;// 是否强制刷新

	/**
	 * Message codes understood by ContactsHandler; code 0 is handled there as well and shows the
	 * title bar again.
	 */
	private static final int LOAD_ORG_SUCESS = 1;
	private static final int CREATE_FOURM_SUCCESS = 2;
	private static final int CREATE_FOURM_ERROR = 3;
	private static final int NETWORK_ERR = -1;
	private static final int DELAY_LOAD_ORG = 4;
	private static final int ADD_MEMBERS_SUCCESS = 5;
	private static final int ADD_MEMBERS_ERROR = 6;
	private static final int ASYN_SHOW_TOAST = 7;

	/**
	 * Read from the "ForumId" argument and sent with the add-members request.
	 */
	private long forumId;//讨论组ID
	private String groupName;

	private List<OperItem> operList;
	private View searchV;
	private ListView recentLv;
	private String viewFlag;//视图内容标记
	private XmppMsg forwardContent;
	private FoxConfirmDialog forwardDialog;
	private RTListWindow mListWindow;
	/**
	 * Makes markHasStatus do its marking at most once per instance.
	 */
	private boolean marked;//是否已经标记好，用来标记是否已选
	/**
	 * resetAllStatus is reached from doBack, onDestroy and both background tasks; this flag lets
	 * only the first of them clear the selections.
	 */
	private volatile boolean hasResetted;//是否已还原状态,防止由AsyncTask或线程池执行的任务，被多次执行

	private BaseTask<Void, List<XmppMsg>> loadMsgTask;
	private XmppDbTool xdb;
	private HttpUtils httpUtils;
	
	private View view;
	/**
	 * A pseudo-group with id 1. The adapter shows it with the group icon and no count, and tapping
	 * it opens StudentsGroupActivity instead of a member list.
	 */
	ContactGroup fixedGroup;//互动群
	private SearchDialog searchDialog;
	private XmppMsgController msgController;
	private TweetService tweetService;
	private ServiceBuilder builder;
	private LoadingWindow mLoading;
	/**
	 * Default group list rebuilt by loadDefault on each refresh. Loaded groups replace the entries
	 * with their id here, in order, before it is copied into groupList.
	 */
	List<ContactGroup> defaultGroups = new ArrayList<ContactGroup>();

	private LinearLayout llNewfriends;
	private LoadContactsTask mTask;
	/**
	 * Read by initListView to hide the new-friends row, so it only takes effect if set before the
	 * view is first created.
	 */
	private boolean callFlag;
	/**
	 * Set by onRefresh and cleared by checkAndExece; a running organization worker checks it
	 * between its steps and stops once it is true.
	 */
	private volatile boolean isInterrupt;

	/**
	 * Id of the newest organization fetch; an older worker stops once it no longer matches.
	 */
	private volatile int orgFetchId;

	/**
	 * True from the start of a pull-to-refresh until the load or fetch ends. While it is set,
	 * teachers' taps on groups are ignored and the organization row shows no count.
	 */
	private volatile boolean interrupt;

	public void setCallFlag(boolean callFlag) {
		this.callFlag = callFlag;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The two services are fetched from BeanFactoryProxy by name; the casts fail if other
		// beans are registered under these names.
		super.onCreate(savedInstanceState);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tweetService = (TweetService)BeanFactoryProxy.getBean("tweetService");
		groupList = appContext.getGroupList();
		fixedGroup = new ContactGroup(appContext.getString(R.string.interaction_group));
		fixedGroup.setId(1L);
		// Every argument is optional; without a bundle the fragment runs in plain browsing mode
		// with its own title bar.
		Bundle bundle = this.getArguments();
		if(bundle != null){
			viewFlag = bundle.getString("ViewFlag");
			forwardContent = (XmppMsg) bundle.getSerializable("ForwardContent");
			forumId = bundle.getLong("ForumId");
			groupName = bundle.getString("groupName");
			// Defaults to true. When false, initHeader, hidenTitleBar and showTitleBar work on
			// Main's header instead of the fragment's own.
			hasTitle = bundle.getBoolean("hasTitle", true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = this.getActivity();
		// An empty group list restarts the list's refresh on each resume.
		if(groupList.size() == 0){
			mList.startRefresh();
		}
		//只有一个联系人页面时才添加互动群
		if(activity != null){
			// Counts the ContactsFragment instances in the activity by simple class name. The
			// interaction group is added only when this is the only one, so pickers opened on top
			// of the list do not append it.
			List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
			int count=0;
			for(Fragment f:fragments){
				if(f != null){
					if(f.getClass().getSimpleName().equals(ContactsFragment.class.getSimpleName())){
						count++;
					}
				}
			}
			if(count == 1){
				if(!groupList.contains(fixedGroup) && viewFlag == null){
					groupList.add(fixedGroup);
				}
			}
		}
		// mAdapter exists only after onCreateView has run once.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. On reuse it is detached by clearing
		// its old parent, and initListView and initHeader do not run again, so the adapters and
		// listeners set the first time stay in place.
		if(view != null){
            if(view.getParent() != null){
                ((ViewGroup)view.getParent()).removeAllViews();
            }
		} else {
			view = inflater.inflate(R.layout.contacts_fragment, null);
			initListView(inflater);
			initHeader();
		}
		return view;
	}

	/**
	 * With its own title bar, the header shows one of three things: the confirm button in the
	 * selection modes, a select-contacts title when forwarding, or otherwise the plus button, when
	 * the host may create forums or is not a parent. Without a title bar, the own header is hidden
	 * and plusV is pointed at Main's header image, so the popup from showListPopup anchors there.
	 */
	private void initHeader() {
		if(hasTitle){
			backImage.setOnClickListener(this);
			if(viewFlag != null){
				operateText.setVisibility(View.VISIBLE);
				operateText.setText(R.string.dialog_ok);
				operateText.setOnClickListener(this);
				// Passed on to the child fragments opened from onItemClick, so that they also let
				// users be picked.
				selectionModeEnabled = true;
				if(viewFlag.equals("group_view")){
					titleText.setText(R.string.pop_create_group);
				} else if("group_info_view".equals(viewFlag)){
					titleText.setText(R.string.popup_add_group_member);
				}
			} else if(forwardContent != null){//获取转发内容
				titleText.setText(R.string.tv_select_contacts);
			} else {
				titleText.setText(R.string.contacts);
				if(appContext.isCreateForum() || !appContext.getHost().isParent()){
					plusV.setVisibility(View.VISIBLE);
					plusV.setOnClickListener(this);
				}
			}
		} else {
			headerViewLayout.setVisibility(View.GONE);
			//重新赋值顶部布局
					Main main = (Main) getActivity();
				if(main != null){
					plusV = main.getHeaderView().getRivPlain();
					plusV.setImageResource(R.drawable.ic_right_plus);
					plusV.setOnClickListener(this);
				}
		}
	}

	/**
	 * Each call clears isInterrupt and claims a new fetch id. The worker re-checks both before
	 * each step, so an onRefresh or a later call makes an older worker stop at its next check.
	 * Example: fetch A takes id 3, then fetch B takes id 4; A's worker sees 3 != 4 and stops,
	 * leaving groupList to B.
	 */
	private void checkAndExece() {
		isInterrupt = false;
		final int fetchId = ++orgFetchId;
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				if (!isInterrupt && fetchId == orgFetchId) {
					GroupApiImpl service = new GroupApiImpl();
					String json;
					try {
						// This network call blocks, which is why the work runs on AppContext's
						// executor and not on the UI thread.
						json = service.getOrganization();
						if (!isInterrupt && fetchId == orgFetchId) {
							Gson gson = new Gson();
							Organization result = gson.fromJson(json, Organization.class);
							// A null or unsuccessful result is reported as NETWORK_ERR, which ends
							// the refresh and shows a warning.
							if (result == null || !result.isSuccess()) {
								mHandler.sendEmptyMessage(NETWORK_ERR);
								return;
							}
							if (!isInterrupt && fetchId == orgFetchId) {
								// Organization data always goes into the second group. For host
								// types 4 and 7 this is loadDefault's id 6 group, which the
								// adapter shows with the organization icon. loadContacts schedules
								// this fetch only when groupList has more than one entry.
								ContactGroup group = groupList.get(1);
								if (result.isTree()) {//已升级
									// A non-null message on a tree result aborts the merge and is
									// shown as a toast instead.
									if (result.getMessage() != null) {
										mHandler.obtainMessage(ASYN_SHOW_TOAST, result.getMessage()).sendToTarget();
										return;
									}
									List<ContactGroup> tempGroupList = new ArrayList<ContactGroup>();
									List<User> tempUserList = new ArrayList<User>();
									// Entries flagged as users become User objects added to the
									// group's users. Every other entry becomes a child group
									// linked to this group by parent reference and parent id.
									for (ContactGroup item : result.getList()) {
										if (item.isUser()) {//未升级前的用户展示在最前面
											User user = new User();
											user.setName(item.getName());
											user.setUserId(item.getId());
											user.setPlatuserid(item.getPlatuserid());
											tempUserList.add(user);
										} else {
											item.setParent(group);
											item.setParentId(group.getId());
											tempGroupList.add(item);
										}
									}
									List<ContactGroup> childs = group.getChilds();
									if (childs == null) {
										childs = new ArrayList<ContactGroup>();
										group.setChilds(childs);
										childs.addAll(tempGroupList);
									} else {
										// Inserting at 0 puts the new organization branches ahead
										// of the existing children, keeping the order of both.
										childs.addAll(0, tempGroupList);
									}
									List<User> list = group.getList();
									if (list == null) {
										group.setList(tempUserList);
									} else {
										list.addAll(tempUserList);
									}
								} else {
									// A flat result supplies only teachers. A leaf group takes
									// them as its user list; otherwise they are wrapped in a new
									// colleague child group.
									if (group.isLeaf()) {
										group.setList(result.getTeacher());
									} else {
										ContactGroup grop = new ContactGroup(appContext.getString(R.string.friends_colleagoe));
										grop.setList(result.getTeacher());
										group.addChild(grop);
									}
								}
								// Marking the group loaded makes later non-forced loads in
								// loadContacts skip this fetch.
								group.resetCount();
								group.setLoaded(true);
								//通知列表刷新
								mHandler.sendEmptyMessage(LOAD_ORG_SUCESS);
								if (!isInterrupt && fetchId == orgFetchId) {
									appContext.initContactSearchItems(true);
									if (!isInterrupt && fetchId == orgFetchId) {
										appContext.sortList();
										markHasStatus();
										if (!isInterrupt && fetchId == orgFetchId) {
											if (forceRefresh) {
												// On forced refreshes the stored contacts are
												// cleared first; then the whole groupList is
												// written.
												DBContactsHelper.getInstance().deleteAll();
											}
											DBContactsHelper.getInstance().saveAll(groupList);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(NETWORK_ERR);
					}
				}
			}
		};
		appContext.getExecutor().execute(runnable);
	}

	/**
	 * Overwritten in onCreate from the "hasTitle" argument before any view code reads it.
	 */
	private boolean hasTitle = true;

	/**
	 * 方法描述： 方法名称：initListView
	 * 
	 * @param inflater
	 * @return void
	 */
	private void initListView(BaseLayoutInflater inflater) {
		// This header holds the search field and the new-friends row and scrolls with the list.
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.layout_conversion_contact_header, null);
		mList.addHeaderView(headerView);
		mList.setPullRefreshEnable(this);
		mList.setOnItemClickListener(this);
		
		// When groupList already holds groups, the list skips its initial refresh. In the two
		// selection modes, if the interaction group is present, it is removed and pull-to-refresh
		// is disabled instead. An empty list starts a refresh right away.
		if(groupList.size() > 0){
			markHasStatus();
			if(!groupList.contains(fixedGroup) && viewFlag == null){
				groupList.add(fixedGroup);
				mList.NotRefreshAtBegin();
			} else if(("group_view".equals(viewFlag) || "group_info_view".equals(viewFlag)) && groupList.contains(fixedGroup)){
				groupList.remove(fixedGroup);
				mList.disablePullRefreash();
			} else {
				mList.NotRefreshAtBegin();
			}
		} else {
			mList.startRefresh();
		}
		// Tells a target fragment with request code -1 and result code 1; a ContactsFragment
		// target answers result code 1 by refreshing its rows.
		Fragment fragment = this.getTargetFragment();
		if( fragment != null){
			fragment.onActivityResult(-1, 1, null);
		}
		mList.setAdapter(createAdapter());

		// Made non-focusable so that a tap opens SearchDialog instead of the soft keyboard.
		searchV = (EditText) headerView.findViewById(R.id.et_search_keyword);
		searchV.setFocusable(false);
		searchV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (searchDialog == null) {
					// The dialog is built once and reused. In the two selection modes its sources
					// are the group contact items instead of the default ones.
					searchDialog = new SearchDialog(getActivity(), mHandler, appContext, viewFlag, null,forwardContent) {
						@Override
						public List<ContactItem> getSources() {
							return !"group_view".equals(ContactsFragment.this.viewFlag) && !"group_info_view".equals(ContactsFragment.this.viewFlag) ? super.getSources() : ContactsFragment.this.appContext.getGroupContactItemList(false);
						}
					};
				}
				searchDialog.setActivity(getActivity(), true);
				searchDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {

					@Override
					public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
						boolean handled = true;
						if(viewFlag != null){
							String uid = item.getUid();
							findUserById(Long.valueOf(uid));
						} else {
							String uid = item.getUid();
							if(forwardContent != null && appContext.getHost().getId().equals(uid)){//禁止转发给自己
								FoxToast.showToast(appContext, R.string.forward_self_enable_tips, Toast.LENGTH_SHORT);
							} else if(appContext.getHost().getId().equals(uid)){
								UIhelper.toSinature(ContactsFragment.this.getActivity(), uid, null, null);
							} else {
								handled = false;
							}
						}
						return handled;
					}
				});
				// Hidden while the dialog shows; ContactsHandler's message 0 calls showTitleBar to
				// bring it back.
				hidenTitleBar();
				searchDialog.show();
			}
		});

		llNewfriends = (LinearLayout) headerView.findViewById(R.id.view_contacts_new_friends_ll);
		// The new-friends row appears only in plain browsing mode for non-parent hosts, and only
		// when callFlag is false.
		if (appContext.getHost().isParent() || viewFlag != null || callFlag || forwardContent != null) {
			llNewfriends.setVisibility(View.GONE);
		} else {
			headerView.findViewById(R.id.blank).setVisibility(View.VISIBLE);
			llNewfriends.setVisibility(View.VISIBLE);
			llNewfriends.setOnClickListener(this);
		}
		
		ImageView iv = (ImageView) headerView.findViewById(R.id.new_friends_icon);
		iv.setTag("tag2");
		// The controller is attached to the new-friends icon, and onClick resets its NEW_APPLY
		// count when the row is tapped.
		msgController = XmppMsgController.Factory.create(2);
		msgController.attachView(iv);
		
		// Forwarding mode inflates the stub that holds the recent-conversation list and fills it
		// asynchronously. An empty result leaves the list empty. Taps on it reach onItemClick with
		// the recListView parent id.
		if(forwardContent != null){
			viewStub.inflate();
			recList = new ArrayList<XmppMsg>();
			recentLv = (ListView) view.findViewById(R.id.recListView);
			recentLv.setAdapter(createRecAdapter());
			loadRecentMsg(new BaseTask.TaskListener<List<XmppMsg>>() {

				@Override
				public void onSucess(List<XmppMsg> result) {
					if(result.size() > 0){
						recList.clear();
						recList.addAll(result);
						recAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailed(AlbumConnectException e) {}
			});
			recentLv.setOnItemClickListener(this);
		}
	}
	
	/**
	 * Checks the user with this id in every group and nested child. Ids "10" and the host's own id
	 * are refused before any search. index follows the top-level position, so that
	 * refreshCheckedCache files each pick under that group's slot. Example: the user is found
	 * under groupList[2], so group 2's checked count is refreshed and the user is appended to
	 * checkedCacheList slot 2.
	 */
	private void findUserById(long uid){
		index = 0;
		isCheck = false;
		
		String id = String.valueOf(uid);
		if("10".equals(id) || appContext.getHost().getId().equals(id)){//不能选择系统管理员和自己
			return;
		}
		
		for(ContactGroup group : groupList){
			findUserById(group, uid);
			if(isCheck){
				group.getCheckCount(true);
			}
			// isCheck is reset only between top-level groups, not inside the recursion.
			isCheck = false;
			index++;
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private int index;
	/**
	 * Picked users keyed by the groupList index of their top-level group. onItemClick derives that
	 * index from the row position, findUserById from its loop counter. Created lazily with
	 * capacity groupList.size() - 1.
	 */
	private SparseArray<List<User>> checkedCacheList;
	
	/**
	 * Sums the picks over all slots. Example: slots of 2 and 3 users give 5, shown through
	 * hw_homework_add_receiver_comfirm; 0 restores the plain OK label.
	 */
	private void refreshOpetateText(){
		int count = 0;
		for(int i=0;i<checkedCacheList.size();i++){
			count += checkedCacheList.valueAt(i).size();
		}
		
		if(count > 0){
			operateText.setText(appContext.getString(R.string.hw_homework_add_receiver_comfirm, count));
		} else {
			operateText.setText(R.string.dialog_ok);
		}
	}
	
	/**
	 * Creates the slot for the current index on first use; later picks are appended to it.
	 */
	private void refreshCheckedCache(User user){
		if(checkedCacheList == null){
			checkedCacheList = new SparseArray<List<User>>(groupList.size() - 1);
		}
		if(checkedCacheList.get(index) == null){
			List<User> list = new ArrayList<User>();
			list.add(user);
			checkedCacheList.append(index, list);
		} else {
			checkedCacheList.get(index).add(user);
		}
		refreshOpetateText();
	}
	
	/**
	 * 根据用户ID选择用户
	 * @param group
	 * @param uid
	 */
	private void findUserById(ContactGroup group, long uid){
		// Searches a group's own users first, then recurses into its children unless it is a leaf.
		// A child's checked count is recomputed after a match has been found.
		if(!CollectionUtils.isEmpty(group.getList())){
			for(User item : group.getList()){
				findUserById(item, uid);
			}
		}
		if(!group.isLeaf()){
			for(ContactGroup item : group.getChilds()){
				findUserById(item, uid);
				if(isCheck){
					item.getCheckCount(true);
				}
			}
		}
	}
	
	private boolean isCheck;
	/**
	 * Matches only users that are not yet checked and not already members, so repeated searches
	 * add no duplicates to the cache and existing members cannot be picked.
	 */
	private void findUserById(User user, long uid){
		if(user.getUserId() == uid && !user.isChecked() && !user.isHas()){
			user.setChecked(true);
			isCheck = true;
			refreshCheckedCache(user);
		}
	}

	/**
	 * Reads the chat conversations of the current XMPP account in doInBackground, opening the
	 * database helper there on first use.
	 */
	private void loadRecentMsg(BaseTask.TaskListener<List<XmppMsg>> listener) {
		loadMsgTask = new BaseTask<Void, List<XmppMsg>>() {
			@Override
			protected List<XmppMsg> doInBackground(Void... params) {
				if(xdb == null){
					xdb = XmppDbTool.getInstance(appContext);
				}
				return xdb.selectChatConversations(NativeUtils.getInstance(appContext).getXmppAccountId());
			}
		};
		loadMsgTask.setTaskListener(listener);
		loadMsgTask.execute();
	}

	/**
	 * Count text: id -1 shows nothing; a group with picks shows "selected/count" through
	 * format_page_index; otherwise the count alone. Example: count 12 with 3 picked passes 3 and
	 * 12 to the format. The id, cast to int, then picks the icon: id 1 clears the count, and id 6
	 * clears it while the count is 0 or a refresh is running.
	 */
	private BaseAdapter createAdapter() {
		mAdapter = new QuickAdapter<ContactGroup>(appContext, R.layout.item_contact_list, groupList) {
			@Override
			protected void convert(BaseAdapterHelper helper, ContactGroup item) {
				int count = 0;
				if (item.getId() == -1L) {
					helper.setText(R.id.view_item_contact_group_nums, "");
				} else {
					count = item.getCount();
					// Recomputed on every bind, so the text follows changes made in child
					// fragments without extra bookkeeping here.
					int selected = item.forceRefreshCheckCount();
					if(selected > 0){
						helper.setText(R.id.view_item_contact_group_nums, appContext.getString(R.string.format_page_index, selected, count));
					} else {
						helper.setText(R.id.view_item_contact_group_nums, String.valueOf(count));
					}
				}
				ImageView icon = (ImageView) helper.getView(R.id.view_item_contact_group_iv);
				helper.setText(R.id.view_item_contact_group_tv, item.getName());

				switch ((int) item.getId()) {
				case 1:
					icon.setImageResource(R.drawable.ic_contact_group);//互动群
					helper.setText(R.id.view_item_contact_group_nums, "");
					break;

				case 2:
					icon.setImageResource(R.drawable.ic_contact_teacher);//老师
					break;
				case 3:
					icon.setImageResource(R.drawable.ic_contact_parent);//家长
					break;

				case 4:
					icon.setImageResource(R.drawable.ic_contact_student);//学生
					break;

				case 5:
					icon.setImageResource(R.drawable.ic_contact_friend);//朋友
					break;

				case 6:
					if(count == 0 || interrupt){
						helper.setText(R.id.view_item_contact_group_nums, "");
					}
					icon.setImageResource(R.drawable.ic_contact_org);//组织架构
					break;

				default:
					break;
				}
			}
		};
		return mAdapter;
	}
	
	/**
	 * A direct chat (empty group id) shows the user's name, or the fixed label for friend id 10,
	 * with an avatar built from the trimmed friend id. A group chat splits "id:fieldId", and
	 * fieldId defaults to 3 without a colon. Only fieldId 3 loads a forum avatar; any other value
	 * uses the interaction-group drawable. Example: "88:5" gives id 88 and fieldId 5, so the
	 * drawable is shown.
	 */
	private BaseAdapter createRecAdapter(){
		recAdapter = new QuickAdapter<XmppMsg>(appContext, R.layout.item_contact_list, recList) {

			@Override
			protected void convert(BaseAdapterHelper helper, XmppMsg msg) {
				if (StringUtils.isEmpty(msg.getGroupId())) {
					if("10".equals(getBuilder().trimFriendId(msg.getFriendid()))){
						helper.setText(R.id.view_item_contact_group_tv, "系统管理员");
					} else {
						helper.setText(R.id.view_item_contact_group_tv, msg.getUserName());
					}
					helper.setRoundImageUrl(R.id.view_item_contact_group_iv, Constants.buildAvatarUrl(httpUtils.getHost(),
							builder.trimFriendId(msg.getFriendid())), -1);
				} else {
					helper.setText(R.id.view_item_contact_group_tv, msg.getGroupName());
					String groupId = msg.getGroupId();
					String id;
					long fieldId;
					if (groupId.contains(":")) {
						String[] arry = groupId.split(":");
						id = arry[0];
						fieldId = Long.parseLong(arry[1]);
					} else {
						fieldId = 3L;
						id = groupId;
					}
					if (fieldId == 3L) {
						helper.setForumAvatarImageUrl(R.id.view_item_contact_group_iv,
								Constants.buildGroupAvatarUrl(httpUtils.getHost(), id));
					} else {
						helper.setImageResource(R.id.view_item_contact_group_iv, R.drawable.interaction_group);
					}
				}
			}
		};
		return recAdapter;
	}

	/** 
	* @Title: loadContacts 
	* @Description: 加载联系人数据 
	* @param @param forceRefresh 是否强制刷新
	* @return void    
	*/ 
	private void loadContacts(final boolean forceRefresh){
		// A still-running load is cancelled so that only the newest task's result is applied.
		if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
			mTask.cancel(true);
		}
		mTask = new LoadContactsTask();
		mTask.setTaskListener(new BaseTask.TaskListener<List<ContactGroup>>() {

			@Override
			public void onSucess(List<ContactGroup> result) {
				boolean needInit = true;
				// An empty result leaves groupList as it was. groupList.get(1) below is read only
				// when there are at least two groups.
				if(result.size() > 0){
					// Each loaded group replaces the default entry with the same id, so groupList
					// keeps loadDefault's order and gains no ids beyond loadDefault's. Example:
					// defaults 5, 6, 4, 3, 1 and a result holding 6 and 4 leave the order
					// unchanged, with those two swapped in.
					for(ContactGroup contactGroup : result){
						for(int index = 0; index < defaultGroups.size(); index++){
							if(defaultGroups.get(index).getId() == contactGroup.getId()){
								defaultGroups.set(index, contactGroup);
							}
						}
					}
					groupList.clear();
					groupList.addAll(defaultGroups);
				}
				// Organization data is needed when the second group is not yet loaded or the
				// refresh is forced. Teachers get checkAndExece after 200 ms through
				// DELAY_LOAD_ORG; the refresh stays open, and initCache is skipped. Other hosts
				// just end the refresh.
				if(groupList.size() > 1 && (!groupList.get(1).isLoaded() || forceRefresh)){
					if(appContext.getHost().isTeacher()){
						needInit = false;
						mHandler.sendEmptyMessageDelayed(DELAY_LOAD_ORG, 200);//延迟加载组织架构
					} else {
						mList.stopRefresh();
						interrupt = false;
					}
				} else {
					markHasStatus();
					mList.stopRefresh();
					interrupt = false;
				}
				mAdapter.notifyDataSetChanged();
				if(needInit){
					initCache();
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				// A failed load ends the refresh and clears interrupt, so row taps work again.
				mList.stopRefresh();
				interrupt = false;
				FoxToast.showWarning(getActivity(), R.string.ex_login_failed_server_not_response,
						Toast.LENGTH_SHORT);
			}
		});
		mTask.execute(forceRefresh);
	}
	
	/**
	 * Sorting and building the search items run on AppContext's executor after a load that needs
	 * no organization fetch.
	 */
	private void initCache() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				appContext.sortList();
				appContext.initContactSearchItems(true);
			}
		};
		appContext.getExecutor().execute(runnable);
	}
	
	/**
	 * 方法描述：隐藏标题栏
	 */
	@SuppressLint("NewApi") 
	protected void hidenTitleBar() {
		// Hides the fragment's own header, or Main's when hasTitle is false; showTitleBar mirrors
		// this.
		if(hasTitle){
			headerViewLayout.setVisibility(View.GONE);
		} else {
			Main main = (Main) getActivity();
			if(main != null){
				main.getHeaderView().setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * 方法描述：显示标题栏
	 */
	public void showTitleBar() {
		if(hasTitle){
			headerViewLayout.setVisibility(View.VISIBLE);
		} else {
			Main main = (Main) getActivity();
			if(main != null){
				main.getHeaderView().setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Clicks that arrive after the fragment has left its activity are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (this.getActivity() == null)
			return;
		switch (v.getId()) {
		case R.id.header_back:
			doBack();
			break;
		//新的朋友
		case R.id.view_contacts_new_friends_ll:
			// 未读消息数设置为0
			msgController.resert(SysType.NEW_APPLY);
			// Resets the unread count of new applications, then opens the new-friends screen with
			// request code 5, which onActivityResult answers.
			msgController.refresh();
			Intent intent = new Intent(getActivity(), NewfriendsView.class);
			startActivityForResult(intent, 5);
			break;
		//添加好友、建立讨论组
		case R.id.header_plus:
		case R.id.widget_header_plain:
			// A parent host allowed to create forums goes straight to group creation. Any other
			// host allowed to create forums gets the popup with both choices, and a non-parent
			// without that right goes to add friend. A parent without the right gets nothing.
			if(appContext.getHost().isParent() && appContext.isCreateForum()){
				gotoCreateGroup();
			} else if(appContext.isCreateForum()) {
				showListPopup();
			} else if(!appContext.getHost().isParent()){
				gotoAddFriend();
			}
			break;
		//确定添加联系人
		case R.id.header_operate:
			operateByFlag();
			break;
		default:
			break;
		}
	}

	/**
	 * 方法描述：Fragment接收返回结果
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// RESULT_OK with code 6, sent when the group-creation picker returns through doBack,
		// re-adds the interaction group. Code 5 merges the "newFriends" extra into the friends
		// group. Any other OK code leaves through doBack. Result code 1 only redraws the rows.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			//创建讨论组
			case 6:
				if(viewFlag == null){
					if(!groupList.contains(fixedGroup)){
						groupList.add(fixedGroup);
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			//新的朋友
			case 5:
				List<NewFriend> newFriends = (List<NewFriend>) intent.getExtras().get("newFriends");
				// The first group is taken as the friends group; loadDefault puts the id 5 friends
				// group first for host types 4, 6 and 7.
				ContactGroup friends = groupList.get(0);
				List<User> myFriends = friends.getList();
				if (myFriends == null){
					myFriends = new ArrayList<User>();
					friends.setList(myFriends);
				}
				User userByuid;
				for (NewFriend nf : newFriends) {
					userByuid = new User();
					userByuid.setUserId(Long.valueOf(nf.getUid()));
					userByuid.setUid(appContext.getHost().getId());
					userByuid.setName(nf.getName());
					userByuid.setRole(nf.getRole());
					// Friends already in the list, as decided by User.equals, are skipped, so the
					// count is only raised for new ones.
					if(!myFriends.contains(userByuid)){
						myFriends.add(userByuid);
						friends.refreshCount(Long.valueOf(nf.getUid()), true);
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			default:
				doBack();
				break;
			}
		} else if (resultCode == 1){
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 方法描述：根据标记，创建讨论组或添加群成员
	 */
	private void operateByFlag() {
		// Both modes need at least one picked user; the loading window stays up until
		// ContactsHandler gets the task's result.
		if("group_view".equals(viewFlag)){
			if(createForum()){
				showLoading();
			} else {
				FoxToast.showWarning(getActivity().getApplicationContext(), R.string.add_group_member_info, Toast.LENGTH_SHORT);
			}
		} else if("group_info_view".equals(viewFlag)){
			if(addGroupMembers()){
				showLoading();
			} else {
				FoxToast.showWarning(getActivity().getApplicationContext(), R.string.add_group_member_info, Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Callback from child fragments. Code 5 passes a user id as text, and that user is removed
	 * from the friends group. Any other code passes the child's list of checked users for
	 * curGroup.
	 */
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode , int resultCode, Object data){
		if(requestCode == 5){
			long uid = Long.valueOf(data.toString());
			ContactGroup friends = groupList.get(0);
			for(User user: friends.getList()){
				if(user.getUserId() == uid){
					// The loop stops right after the removal, because iterating on after changing
					// the list would throw ConcurrentModificationException.
					friends.getList().remove(user);
					friends.refreshCount(uid, false);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		} else {
			List<User> temp = (List<User>) data;
			// Relies on onItemClick having created the slot for curPosition before it opened the
			// child fragment.
			List<User> cache = checkedCacheList.get(curPosition);
			cache.clear();
			if(temp != null){
				for(User user : temp){
					// The slot is refilled only with users not already cached in another slot.
					if(!isContain(user)){
						cache.add(user);
					}
				}
				curGroup.setCheckedCount(temp.size());
				mAdapter.notifyDataSetChanged();
			}
			if(!appContext.getHost().isParent()){
				// For non-parent hosts, unchecked users are dropped from every slot. j and size
				// are stepped back after each removal so that the element shifted into j is not
				// skipped. Example: unchecked a followed by b: a is removed at j 0, j returns to
				// 0, and b is checked next.
				for(int i=0;i<checkedCacheList.size();i++){
					List<User> list = checkedCacheList.valueAt(i);
					int size = list.size();
					for(int j =0;j<size;j++){
						User user = list.get(j);
						if(!user.isChecked()){
							list.remove(user);
							size--;
							j--;
						}
					}
				}
			}
			refreshOpetateText();
		}
 	}
	
	/**
	 * Compares by user id across all slots; empty slots are possible, null ones are skipped.
	 */
	private boolean isContain(User u){
		for(int i=0;i<checkedCacheList.size();i++){
			List<User> list = checkedCacheList.valueAt(i);
			if(list != null){
				for(User user : list){
					if(user.getUserId() == u.getUserId()){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 下拉刷新时执行此方法
	 */
	@Override
	public void onRefresh() {
		// The flags are set first so a running organization fetch stops and taps are blocked.
		// loadDefault must refill defaultGroups before the load's onSucess reads it.
		isInterrupt = true;
		interrupt = true;
		loadDefault();
		loadContacts(forceRefresh);
		forceRefresh = true;//手动下拉刷新，则下次强制刷新
	}
	
	private ContactGroup curGroup;
	private int curPosition;
	/**
	 * Two rows come before the groups, so position - 2 is the groupList index; for example,
	 * position 3 opens groupList.get(1).
	 */
	private int headerCount = 2;//头部数
	
	/**
	 * Set in initHeader when viewFlag is non-null.
	 */
	private boolean selectionModeEnabled;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch(parent.getId()){
		// The recent list has no header rows, so the position indexes recList directly.
		case R.id.recListView:
			XmppMsg xMsg = recList.get(position);
			showForwardDialog(xMsg);
			break;
		default:
			// Taps are ignored while a teacher's refresh runs, or for anyone while the pull header
			// is still visible.
			if(interrupt && appContext.getHost().isTeacher() || mList.getHeaderVisHeight() > 0) return;
			curPosition = position - headerCount;
			curGroup = groupList.get(curPosition);
			// The interaction group opens StudentsGroupActivity. When forwarding, it passes the
			// content with request code 1.
			if(curGroup.getId() == 1L){//互动群
				Intent intent = new Intent(getActivity(), StudentsGroupActivity.class);
				if(forwardContent != null){//直接转发消息
					intent.putExtra("forwardContent", forwardContent);
					intent.putExtra("viewFlag", "forward_view");
					startActivityForResult(intent, 1);
				} else {
					startActivity(intent);
				}
			} else if (curGroup.getCount() != 0) {
				if(checkedCacheList == null){
					checkedCacheList = new SparseArray<List<User>>(groupList.size() - 1);
				}
				if(checkedCacheList.get(curPosition) == null){
					List<User> list = new ArrayList<User>();
					checkedCacheList.append(curPosition, list);
				}
				Fragment fragment;
				if (curGroup.isLeaf()) {		
					fragment = ContactFragmentManager.createFragmentByLevel(0, curGroup, forwardContent, selectionModeEnabled);
				} else {
					fragment = ContactFragmentManager.createFragmentByLevel(1, curGroup, forwardContent, selectionModeEnabled);
				}
				fragment.setTargetFragment(this, 1);		
				UIhelper.addFragmentToStack(getActivity(), fragment, fragment.getClass().getSimpleName());
			}
			break;
		}
	}

	/**
	 * Ids already in the forum. markHasStatus flags these users as members, and findUserById then
	 * refuses to pick them.
	 */
	private ArrayList<Long> cacheHasMembers = null;// 已经在群里面的成员

	public ArrayList<Long> getCacheHasMembers() {
		return cacheHasMembers;
	}

	public void setCacheHasMembers(ArrayList<Long> cacheHasMembers) {
		this.cacheHasMembers = cacheHasMembers;
	}
	/**
	 * 方法描述：初始化时标记信息，例如：群成员信息，需要在群组列表显示选中状态
	 * void
	 */
	private void markHasStatus(){
		// marked is set even when nothing gets marked, so setCacheHasMembers has to be called
		// before the first call from initListView or a finished load.
		if(!marked){
			marked = true;
			if("group_info_view".equals(viewFlag) && cacheHasMembers != null){
				for(ContactGroup group : groupList){
					markeHasStatus(group);
				}
			}
		}
	}
	
	/**
	 * Walks the group's users and then its children, the same way the selection search does.
	 */
	private void markeHasStatus(ContactGroup group){
		if(!CollectionUtils.isEmpty(group.getList())){
			for(User user : group.getList()){
				markeHasStatus(user);
			}
		}
		if(!group.isLeaf()){
			for(ContactGroup groupItem : group.getChilds()){
				markeHasStatus(groupItem);
			}
		}
	}
	
	private void markeHasStatus(User user){
		if(cacheHasMembers.contains(user.getUserId())){
			user.setHas(true);
		}
	}

	/**
	 * Runs on the executor. On success it clears the selections, adds the forum to AppContext's
	 * forum list when that list exists, and stores a system message naming the members. It then
	 * sets the member total before posting the result. A null forum makes setTotal throw, and the
	 * catch reports CREATE_FOURM_ERROR.
	 */
	private class CreateForumTask implements Runnable {

		@Override
		public void run() {
			try {
				String[] ary = getSelectedUidsAndNames();
				String memberId = ary[0];
				ForumDTO forum = tweetService.createGroupChat(appContext.getHost().getId(), memberId, appContext);
				Message msg = new Message();
				if (forum != null && forum.isSuccess()) {
					msg.what = CREATE_FOURM_SUCCESS;
					resetAllStatus();
					List<ForumDTO> groupList = appContext.getForumList();
					if (groupList != null) {
						groupList.add(forum);
					}
					// 添加系统通知
					XmppDbTool dbEngine = XmppDbTool.getInstance(appContext);
					String uuid = StringUtils.getUUID();
					ServiceBuilder builder = new ServiceBuilder();
					XmppMsg _xMsg = new XmppMsg(uuid, // 消息ID
							builder.getAccountName(),
							forum.getId() + "", forum.getName(),
							builder.getGroupFriendId(),
							appContext.getString(R.string.format_create_forum, ary[1]),
							new Date(), 1, 0, 3, 0);
					_xMsg.setSys(1);
					dbEngine.insertInnerMessage(_xMsg);
				} else {
					msg.what = CREATE_FOURM_ERROR;
				}
				// Wrapping both sides in commas matches whole ids only. The host adds one member
				// unless already listed. Example: members "12,34" and host "3": ",12,34," lacks
				// ",3,", so the total is 3.
				if (("," + memberId + ",").contains("," + appContext.getHost().getId() + ",")) {
					forum.setTotal(memberId.split(",").length);
				} else {
					forum.setTotal(memberId.split(",").length + 1);
				}
				msg.obj = forum;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				mHandler.sendEmptyMessage(CREATE_FOURM_ERROR);
			}
		}
	}

	/**
	 * Static, with only a weak reference to the fragment, so queued messages do not keep it
	 * reachable. Messages are dropped once the fragment is gone or detached.
	 */
	private static class ContactsHandler extends Handler {

		WeakReference<ContactsFragment> reference;

		public ContactsHandler(ContactsFragment contactsView) {
			reference = new WeakReference<ContactsFragment>(contactsView);
		}

		@Override
		public void handleMessage(Message msg) {
			ContactsFragment contactsView = reference.get();
			if (contactsView == null || contactsView.getActivity() == null)
				return;
			switch (msg.what) {
			case ADD_MEMBERS_SUCCESS:
				contactsView.hideLoading();
				FragmentActivity activity = contactsView.getActivity();
				if(activity instanceof FCallback){
					((FCallback)activity).call(null);
				}
				contactsView.doBack();
				break;
			case ADD_MEMBERS_ERROR:
				contactsView.hideLoading();
				break;
			case CREATE_FOURM_SUCCESS:
				contactsView.hideLoading();
				final ForumDTO forum = (ForumDTO) msg.obj;
				// After opening the new chat, doBack pops this picker and a second popBackStack
				// removes one more entry.
				UIUtils.toChatView(contactsView.getActivity(), String.valueOf(forum.getForumId()), forum);
				contactsView.doBack();
				contactsView.getActivity().getSupportFragmentManager().popBackStack();
				break;
			case CREATE_FOURM_ERROR:
				contactsView.hideLoading();
				ForumDTO fDto = (ForumDTO) msg.obj;
				// The server's message is shown when a forum object was sent; otherwise the
				// generic failure text.
				FoxToast.showWarning(contactsView.appContext, fDto != null ? fDto.getMsg() : contactsView.getResources().getString(R.string.create_group_fail),
						Toast.LENGTH_SHORT);
				break;
			
			case NETWORK_ERR:
				contactsView.mList.stopRefresh();
				contactsView.interrupt = false;
				FoxToast.showWarning(contactsView.appContext, R.string.ex_login_failed_server_not_response,
						Toast.LENGTH_SHORT);
				break;
				
			case DELAY_LOAD_ORG:
				contactsView.checkAndExece();
				break;
			case LOAD_ORG_SUCESS:
				contactsView.mList.stopRefresh();
				contactsView.interrupt = false;
				contactsView.mAdapter.notifyDataSetChanged();
				break;
			case ASYN_SHOW_TOAST:
				contactsView.mList.stopRefresh();
				contactsView.interrupt = false;
				FoxToast.showToast(contactsView.getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT);
				break;
				
			case 0://显示标题
				contactsView.showTitleBar();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Confirming opens FleafChatView with the forward content and either the contact id or a forum
	 * parsed like the recent list rows, then finishes the activity.
	 */
	private void showForwardDialog(XmppMsg pmClassifyDTO) {
		forwardDialog = new FoxConfirmDialog(getActivity(), getResources().getString(R.string.dialog_forward_title_info), null);
		forwardDialog.hideContentTextView();
		forwardDialog.setHasIconLayoutVisbile();
		ImageView iconImageView = forwardDialog.getIconImageView();
		TextView iconDescription = forwardDialog.getIconDescription();
		if (pmClassifyDTO.getGroupId() != null) {
			appContext.getBitmapManager().displayForumAvatarImage(Constants.buildGroupAvatarUrl(httpUtils.getHost(), pmClassifyDTO.getGroupId()), iconImageView);
		} else {
			appContext.getBitmapManager().displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), getBuilder().trimFriendId(pmClassifyDTO.getFriendid())), iconImageView);
		}
		if (pmClassifyDTO.getGroupId() == null) {
			iconDescription.setText(pmClassifyDTO.getUserName());
		} else {
			iconDescription.setText(pmClassifyDTO.getGroupName());
		}
		forwardDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getActivity(), FleafChatView.class);
				Bundle bundle = new Bundle();
				bundle.putString("ViewFlag", "forward_view");
				bundle.putSerializable("ForwardContent", forwardContent);
				intent.putExtras(bundle);
				if (pmClassifyDTO.getGroupId() == null) {
					// builder was created by getBuilder() when this dialog was built, since that
					// happens in the same no-group case.
					intent.putExtra("key_contact_id", builder.trimFriendId(pmClassifyDTO.getFriendid()));
					intent.putExtra("key_contact_name", pmClassifyDTO.getUserName());
					startActivity(intent);
				} else {
					ForumDTO forumDTO = new ForumDTO();
					String groupId = pmClassifyDTO.getGroupId();
					if (groupId.contains(":")) {
						String[] arry = groupId.split(":");
						forumDTO.setId(Long.parseLong(arry[0]));
						forumDTO.setFieldId(Long.parseLong(arry[1]));
					} else {
						forumDTO.setFieldId(3L);
						forumDTO.setId(Long.parseLong(groupId));
					}
					forumDTO.setName(pmClassifyDTO.getGroupName());
					intent.putExtra("key_forum_dto", forumDTO);
					startActivity(intent);
				}
				getActivity().finish();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				forwardDialog.hide();
			}
		}).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.sys_delete_cancel);
		forwardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Dropping the reference lets the next showForwardDialog build a fresh dialog.
				if (forwardDialog != null)
					forwardDialog = null;
			}
		});
		forwardDialog.show();
	}

	/**
	 * Created on first use; the recent-list rows and the forward dialog rely on it.
	 */
	public ServiceBuilder getBuilder() {
		if (builder == null) {
			builder = new ServiceBuilder();
		}
		return builder;
	}

	/**
	 * Created once, anchored to the title text, and reused for both member tasks.
	 */
	private void showLoading(){
		if(mLoading == null){
			mLoading = new LoadingWindow(getActivity(), titleText);
		}
		mLoading.show();
	}
	
	private void hideLoading(){
		if(mLoading != null){
			mLoading.dismiss();
		}
	}

	/**
	 * Pops this fragment, clears every selection, and tells the target with -1, which equals
	 * Activity.RESULT_OK. A parent that opened this picker with code 6 re-adds the interaction
	 * group in response. Inside ForwardViewActivity the whole activity is finished.
	 */
	private void doBack(){
		getActivity().getSupportFragmentManager().popBackStack();
		resetAllStatus();
		Fragment fragment = this.getTargetFragment();
		if( fragment != null){
			fragment.onActivityResult(this.getTargetRequestCode(), -1, null);
		}
		if(getActivity() instanceof ForwardViewActivity){
			getActivity().finish();
		}
	}
	/**
	 * 方法描述：监听返回键
	 * @see android.support.v4.app.Fragment#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and handled by doBack.
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			doBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 方法描述：通过uids创建讨论组
	 */
	private boolean createForum(){
		// The request runs only when something is picked; the caller shows a warning otherwise.
		if(valiteCache()){
			appContext.getExecutor().execute(new CreateForumTask());
			return true;
		}
		return false;
	}

	/**
	 * True when any slot holds a user; a cache that was never created counts as empty.
	 */
	private boolean valiteCache(){
		int size = 0;
		if(this.checkedCacheList != null){
			for(int i=0;i<checkedCacheList.size();i++){
				size += checkedCacheList.valueAt(i).size();
			}
		}
		return size > 0;
	}
	
	/**
	 * Comma-joins the ids and the names in slot order and drops the trailing comma. Example: users
	 * 12 "A" and 34 "B" give "12,34" and "A,B". With nothing picked, substring(0, -1) throws, so
	 * callers check valiteCache first.
	 */
	private String[] getSelectedUidsAndNames() {
		StringBuilder uid = new StringBuilder();
		StringBuilder name = new StringBuilder();
		for(int i=0;i<checkedCacheList.size();i++){
			List<User> user = checkedCacheList.valueAt(i);
			for(User item : user){
				uid.append(item.getUserId());
				uid.append(",");
				name.append(item.getName());
				name.append(",");
			}
		}
		return new String[] {uid.substring(0, uid.length() - 1), name.substring(0, name.length() - 1)};
	}

	/**
	 * 方法描述：添加群成员
	 */
	private boolean addGroupMembers(){
		if(valiteCache()){
			appContext.getExecutor().execute(new AddMemberTask());
			return true;
		}
		return false;
	}

	/**
	 * Sends the picked ids for forumId. On success it stores a system message naming the added
	 * users, posts ADD_MEMBERS_SUCCESS and clears the selections. A failed result or any exception
	 * from the request posts ADD_MEMBERS_ERROR.
	 */
	private class AddMemberTask implements Runnable {

		@Override
		public void run() {
			String[] ary = getSelectedUidsAndNames();
			String uids = ary[0];//添加的用户id
			try {
				AddGroupMemResult result = tweetService.forumMemberOperate(appContext.getHost().getId(), forumId, uids, false, false, appContext);
				if (result.isSuccess()) {
					String addNames = ary[1];
					XmppDbTool.getInstance(appContext).groupOperateMembers(forumId + "", groupName, appContext.getString(R.string.sys_group_mem_add, addNames),
							SysType.GROUP_MEN_ADD, result.getDateline());
					mHandler.sendEmptyMessage(ADD_MEMBERS_SUCCESS);
					resetAllStatus();
				} else {
					mHandler.sendEmptyMessage(ADD_MEMBERS_ERROR);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(ADD_MEMBERS_ERROR);
			}
		}
	}
	
	/**
	 * Clears the checked and member flags across the whole group tree. After the first call, later
	 * calls do nothing.
	 */
	public void resetAllStatus(){
		if(!hasResetted){
			hasResetted = true;
			for(ContactGroup group : groupList){
				resetGroupStatus(group);
			}
		}
	}
	
	/**
	 * Resets this group's checked state and its users, then recurses into the children unless it
	 * is a leaf.
	 */
	public void resetGroupStatus(ContactGroup group){
		group.setCheckedCount(0);
		group.setChecked(false);
		if(!CollectionUtils.isEmpty(group.getList())){
			group.setCheckedCount(0);
			for(User user : group.getList()){
				resetUserStatus(user);
			}
		}
		if(!group.isLeaf()){
			for(ContactGroup item : group.getChilds()){
				resetGroupStatus(item);
			}
		}
	}
	
	public void resetUserStatus(User user){
		user.setChecked(false);
		user.setHas(false);
	}

	/**
	 * Opens add friend only for verified or authorized teacher accounts; anyone else gets the
	 * join-class dialog.
	 */
	private void gotoAddFriend() {
		if (appContext.OperAuthorVerify() || appContext.isAuthTeacherAccount()) {
			startActivity(new Intent(getActivity(), AddfriendsView.class));
		} else
			UIhelper.showJoinClassDialog(getActivity(), null);
	}
	
	/**
	 * Opens a new instance in group_view mode with this fragment as target under code 6, which
	 * onActivityResult answers.
	 */
	private void gotoCreateGroup() {
			Fragment fragment = new ContactsFragment();
			Bundle bundle = new Bundle();
			bundle.putString("ViewFlag", "group_view");
			fragment.setArguments(bundle);
			fragment.setTargetFragment(this, 6);
			UIhelper.addFragmentToStack(getActivity(), fragment);
	}

	/**
	 * The window is built once. Positions 0 and 1 match the order in which initOperList adds its
	 * two entries.
	 */
	private void showListPopup() {
		if(mListWindow == null){
			mListWindow = new RTListWindow(getActivity());
			mListWindow.setList(initOperList());
			mListWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					if(position == 0){
						gotoAddFriend();
					} else if(position == 1){
						gotoCreateGroup();
					}
					mListWindow.dismiss();
				}
			});
		}
		mListWindow.show(plusV);
	}
	
	/**
	 * Appends two entries on every call; showListPopup calls it only when it first builds the
	 * window.
	 */
	private List<OperItem> initOperList(){
		if(operList == null){
			operList = new ArrayList<OperItem>(2);
		}
		operList.add(new OperItem(R.string.addnewfriends, R.drawable.ic_popup_invite));
		operList.add(new OperItem(R.string.pop_create_group, R.drawable.ic_popup_create_form));
		return operList;
	}

	/**
	 * Removing pending messages stops ContactsHandler from acting after destruction; the
	 * selections are cleared as well.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		resetAllStatus();
	}

	/**创建默认分组列表**/
	public void loadDefault(){
		// Rebuilds the default groups for the host type; their ids match the adapter's icons (2
		// teacher, 3 parent, 4 student, 5 friend, 6 organization). Other types get no groups
		// except the interaction group, which is added last when viewFlag is null.
		defaultGroups.clear();
		ContactItem host = AppContext.getInstance().getHost();
		Resources r = AppContext.getInstance().getResources();
		switch (host.getType()){
			case 4:
			case 7:
				defaultGroups.add(new ContactGroup(r.getString(R.string.friends_friends), 5L));
				defaultGroups.add(new ContactGroup(r.getString(R.string.friends_colleagoe), 6L));
				defaultGroups.add(new ContactGroup(r.getString(R.string.view_note_publish_teacher_visual_for_my_student), 4L));
				defaultGroups.add(new ContactGroup(r.getString(R.string.friends_stuparents), 3L));
				break;
			case 5:
				defaultGroups.add(new ContactGroup(r.getString(R.string.friends_classteacher), 2L));
				defaultGroups.add(new ContactGroup(r.getString(R.string.friends_mychild), 4L));
				defaultGroups.add(new ContactGroup(r.getString(R.string.friends_stuparents), 3L));
				break;
			case 6:
				defaultGroups.add(new ContactGroup(r.getString(R.string.friends_friends), 5L));
				defaultGroups.add(new ContactGroup(r.getString(R.string.friends_myteacher), 2L));
				defaultGroups.add(new ContactGroup(r.getString(R.string.friends_myparent), 3L));
				defaultGroups.add(new ContactGroup(r.getString(R.string.friends_mystudent), 4L));
				break;
			default:
				break;
		}
		if(viewFlag == null){//添加互动群
			defaultGroups.add(fixedGroup);
		}
	}
}
