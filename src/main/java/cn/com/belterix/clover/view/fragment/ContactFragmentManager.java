/*
 * Builds and runs the contact detail pages opened from the contacts screen. createFragmentByLevel
 * picks a flat user list for level 0 or a collapsible group tree for deeper levels, and configures
 * the page through the Exector calls before it is shown. Both pages share BaseDetailFragment,
 * which registers with MsgObservable while alive and sets a refresh-tag bit. In forward mode, when
 * there is a message to forward, it turns a user tap into a confirm dialog that opens the chat. In
 * selection mode the pages track how many users are checked in count, show it on the back text,
 * and hand the checked users back through doFinish.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.holder.ContactGroupViewHolder;
import cn.com.belterix.clover.holder.GroupItemViewHolder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.ShareToContactsActivity;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.AndroidTreeView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;

import com.ioc.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ContactFragmentManager {

	/**
	 * Level 0 gives a SimpleListFragment, every positive level a TreeListFragment, and a negative
	 * level throws. Data must be a ContactGroup for the simple page, which casts it unchecked; the
	 * tree page ignores other types and shows an empty layout. Data and forward content are set
	 * before the fragment is attached, so onCreateView can read them.
	 */
	public static Fragment createFragmentByLevel(int level, Object data, XmppMsg content, boolean selectAble) {
		if(level < 0) {
			throw new IllegalArgumentException("level less than 1");
		}
		BaseDetailFragment fragment = null;
		if(level == 0) {
			fragment = new SimpleListFragment();
		} else {
			fragment = new TreeListFragment();
		}
		fragment.bindData(data, selectAble);
		fragment.setForwardContent(content);
		return fragment;
	}

	/**
	 * Shared base for both pages. It holds the forward message, title, selected count and
	 * selection flag that subclasses fill in bindData, and implements the forward dialog, profile
	 * opening and the finish path both pages use.
	 */
	public static class BaseDetailFragment extends BaseFragment implements Exector, Observer {
		FoxConfirmDialog forwardDialog;
		protected XmppMsg forwardContent;
		protected String mTitle;
		protected int count;
		protected boolean selectionModeEnabled;
		protected AppContext appContext;
		protected BitmapManager bmManager;

		/**
		 * The app context and bitmap manager are fetched at construction, so they are ready before
		 * any lifecycle call.
		 */
		public BaseDetailFragment() {
			appContext = AppContext.getInstance();
			bmManager = appContext.getBitmapManager();
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// refresh tag bit 2 marks this contact detail page as open
			appContext.getSettingManager().setRefreshTag(appContext.getSettingManager().getRefreshTag() | 2);
			// Registered here and removed in onDestroy, so update receives MsgObservable
			// notifications only while the fragment exists.
			MsgObservable.getInstance().addObserver(this);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			int tag = appContext.getSettingManager().getRefreshTag();
			// Clears only bit 2 and keeps the others; a tag of 6 becomes 4.
			appContext.getSettingManager().setRefreshTag(tag & ~2);
			MsgObservable.getInstance().deleteObserver(this);
		}

		protected void showTitle(){}

		@Override
		public void bindData(Object data, boolean selectAble) {}

		@Override
		public Object getSelectItem() {
			return null;
		}

		/**
		 * Opens SignatureActivity for the given user, flagged as reached from contacts.
		 */
		protected void seeProfile(String uid, String role, String userName) {
			Intent intent = new Intent();
			intent.putExtra("key_user_center_id", uid);
			intent.putExtra(SignatureActivity.ROLE, role);
			intent.putExtra(SignatureActivity.NAME, userName);
			intent.putExtra(SignatureActivity.CONTACT, true);
			intent.setClass(getActivity(), SignatureActivity.class);

			startActivity(intent);
		}

		public void setForwardContent(XmppMsg forwardContent) {
			this.forwardContent = forwardContent;
		}
		
		/**
		 * Forward mode means having a message to forward; the click handlers check it to show the
		 * forward dialog instead of a profile.
		 */
		protected boolean isShowModel() {
			return forwardContent != null;
		}
		
		/**
		 * Under ShareToContactsActivity, the selected users become that activity's result and it
		 * closes, whatever finishA says. Elsewhere the page is popped; in selection mode the
		 * selection goes to a ContactsFragment target with request code 1, and then the host
		 * activity is closed if finishA is set.
		 */
		protected void doFinish(boolean finishA) {
			// Returns without effect once the fragment is detached, since every branch needs the
			// activity.
			if(getActivity() == null) {
				return;
			}
			Activity activity = getActivity();
			if(activity instanceof ShareToContactsActivity) {
				ShareToContactsActivity ac = (ShareToContactsActivity)activity;
				ac.setChooseResult((ArrayList)getSelectItem());
				ac.finish();
			}else {
				getActivity().getSupportFragmentManager().popBackStack();
				if(selectionModeEnabled) {
					Fragment fragment = getTargetFragment();
					if(fragment != null && fragment instanceof ContactsFragment) {
						((ContactsFragment)fragment).onActivityResult(
								1, 
								Activity.RESULT_OK, getSelectItem());
					}
				}
				if(finishA) {
					getActivity().finish();
				}
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key is consumed and runs the same finish path as the header back button,
			// without closing the activity.
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				doFinish(false);
				return true;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}
		
		/**
		 * Handler that holds the fragment weakly and drops messages once it is gone. What 0 shows
		 * the header. 32768 parses msg.obj as a user id, sends it to a ContactsFragment target
		 * with request code 5 and pops this page.
		 */
		static class MHandler extends WeakReferenceHandler<BaseDetailFragment> {

			public MHandler(BaseDetailFragment t) {
				super(t);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(get() == null) return;
				switch(msg.what) {
				case 0:
					get().showTitle();
					break;
				case 32768:
					// pass the user id back to the contacts page and close this page
					FragmentActivity activity = get().getActivity();
					// msg.obj must print as a decimal number; anything else makes Long.valueOf
					// throw NumberFormatException.
					long userId = Long.valueOf(msg.obj.toString());
					Fragment target = get().getTargetFragment();
					if(target instanceof ContactsFragment)
						((ContactsFragment)target).onActivityResult(
								5, Activity.RESULT_OK, Long.valueOf(userId));
					// The pop happens even when the target is not a ContactsFragment; it is
					// skipped only when the fragment is already detached.
					if(activity != null) {
						activity.getSupportFragmentManager().popBackStack();
					}
					break;
				}
			}
		}

		/**
		 * Shows a confirm dialog with the recipient's avatar and name. Confirming opens the chat
		 * with the forward content and the contact id and name as extras, then calls
		 * doFinish(true) so the page and its host activity close behind the chat.
		 */
		protected void showForwardDialog(final String userName, final String uid) {
			String title = getResources().getString(R.string.dialog_forward_title_info);
			forwardDialog = new FoxConfirmDialog(getActivity(),title, null);
			forwardDialog.hideContentTextView();
			forwardDialog.setHasIconLayoutVisbile();
			ImageView iconImageView = forwardDialog.getIconImageView();
			TextView iconDescription = forwardDialog.getIconDescription();
		    bmManager.displayAvatarImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), iconImageView);
		    iconDescription.setText(userName);
			forwardDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getActivity(), FleafChatView.class);
					Bundle b=new Bundle();
					b.putString("ViewFlag", "forward_view");
					b.putSerializable("ForwardContent", forwardContent);
					intent.putExtras(b);
					intent.putExtra("key_contact_id", uid);
					intent.putExtra("key_contact_name", userName);
					startActivity(intent);
					doFinish(true);
				}
			}).setOnNegativeButtonClickListener(new ForwardNegativeListener(this))
			.setPositiveButtonText(R.string.confirm)
			.setNegativeButtonText(R.string.sys_delete_cancel);
			forwardDialog.setOnCancelListener(new ForwardCancelListener(this));
			forwardDialog.show();
		}

		/**
		 * Observer callback from MsgObservable. Only what 32768 is acted on: a copy made with
		 * Message.obtain(msg) is posted to a new MHandler after 500 ms, so that handler owns its
		 * own Message instance. Other data is ignored.
		 */
		@Override
		public void update(Observable observable, Object data) {
			if(data instanceof Message) {
				Message msg = (Message)data;
				switch(msg.what) {
					case 32768:
						MHandler mHandler = new MHandler(this);
						mHandler.sendMessageDelayed(Message.obtain(msg), 500);
						break;
				}
			}
		}

		/**
		 * Delegates to AppContext with the ancestor group id, the user id and the new checked
		 * state.
		 */
		protected void updateRepName(long ancestor, long user, boolean selected) {
			appContext.updateRepName(ancestor, user, selected);
		}
	}
	
	/**
	 * Flat list of a group's users, with a header, back text and a search box. Row checkboxes, row
	 * taps and search results in selection mode all change count by one per user and refresh the
	 * back text.
	 */
	public static class SimpleListFragment extends BaseDetailFragment implements View.OnClickListener {

		@Bind(R.id.header_back) View back;
		@Bind(R.id.header_title) TextView titleTv;
		@Bind(R.id.search) View search;
		@Bind(R.id.header) View header;
		@Bind(R.id.tv_back) TextView backTv;

		@Bind(R.id.listview) IXListView mListView;
		
		/**
		 * Users shown by the adapter, taken from the group in bindData; their checked flags are
		 * the selection state that getSelectItem reads.
		 */
		List<User> mData;
		ContactGroup group;
		QuickAdapter<User> mAdapter;
		MHandler mHandler;
		SearchDialog mDialog;

		@Override
		protected void showTitle(){
			header.setVisibility(View.VISIBLE);
		}

		@Override
		public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Relies on the bound header and list fields being set once the layout is inflated,
			// since initListView and the header setup use them right away. The back text shows the
			// count only when it is above zero.
			View v = inflater.inflate(R.layout.contacts_fragment, null);
			initListView();
			initSearchDialog(v);
			back.setOnClickListener(this);
			if(mTitle != null)
				titleTv.setText(mTitle);

			if(selectionModeEnabled) {
				backTv.setVisibility(View.VISIBLE);
				backTv.setOnClickListener(this);
				backTv.setText(count > 0 ? AppContext.getInstance()
						.getString(R.string.format_back, count) : "");
			}

			return v;
		}

		private void initSearchDialog(View view) {
			search.setVisibility(View.VISIBLE);
			EditText etSearch = (EditText) view.findViewById(R.id.et_search_keyword);
			// The keyword field is not focusable, so a tap goes to SimpleSearchClickListener
			// instead of letting the user type in place.
			etSearch.setFocusable(false);
			etSearch.setOnClickListener(new SimpleSearchClickListener(this));
		}

		private void initListView() {
			mAdapter = new QuickAdapter<User>(
					AppContext.getInstance(),
					R.layout.item_conversation_contact_child,
					mData) {
				@Override
				protected void convert(BaseAdapterHelper helper, final User item) {
					helper.setText(R.id.view_item_contact_child_tv, item.getName());
					String uid = String.valueOf(item.getUserId());
					CheckBox cb = helper.getView(R.id.cb_user_selected);
					if(selectionModeEnabled) {
						// user id 10 cannot be selected
						if(item.getUserId() == Integer.parseInt("10")) {
							cb.setVisibility(View.GONE);
							cb.setOnCheckedChangeListener(null);
						}else {
							cb.setVisibility(View.VISIBLE);
							// The old listener is removed before setChecked; otherwise restoring a
							// recycled row's state would fire the previous user's listener and
							// change count and that user's flag.
							cb.setOnCheckedChangeListener(null);
							cb.setChecked(item.isChecked());
							cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									updateRepName(group.getId(), item.getUserId(), isChecked);
									item.setChecked(isChecked);
									// Each change moves count by one: with count 3, checking a
									// user makes it 4 and the back text shows 4, while unchecking
									// the last one clears the text.
									if(isChecked) count ++; else count --;
									if(count > 0) {
										backTv.setText(AppContext.getInstance()
												.getString(R.string.format_back, count));
									}else {
										backTv.setText("");
									}
								}
							});
						}
					}
					
					if(item.isHas()) {
						cb.setBackgroundResource(R.drawable.forum_members_checker_enable);
						cb.setEnabled(false);
					}else {
						cb.setBackgroundResource(R.drawable.forum_members_selected);
						cb.setEnabled(true);
					}
					ImageView face = helper.getView(R.id.view_item_contact_child_icon);
					bmManager.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), face, -1);
				}
			};
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// In selection mode a row tap flips the checkbox, which runs the row's
					// listener and so updates count. Rows whose user has isHas set are ignored.
					if(selectionModeEnabled) {
						BaseAdapterHelper helper = (BaseAdapterHelper)view.getTag();
						User user = (User)helper.getAssociatedObject();
						if(user.isHas()) {
							return;
						}
						CheckBox cb = helper.getView(R.id.cb_user_selected);
						cb.setChecked(!cb.isChecked());
					}else {
						// Position includes list header rows, so it is offset: with one header,
						// position 3 is mData index 2.
						User item = mData.get(position - mListView.getHeaderViewsCount());
						String uid = String.valueOf(item.getUserId());
						String role = item.getRole();
						String userName = item.getName();
						if(isShowModel()) {
							showForwardDialog(userName, uid);
						}else {
							if(getActivity() == null) {
								return;
							}
							// user id 10 opens a chat instead of a profile
							if(Integer.parseInt("10") == Long.valueOf(uid)) {
								Intent intent = new Intent(getActivity(), FleafChatView.class);
								intent.putExtra("key_contact_id", uid);
								intent.putExtra("key_contact_name", userName);
								startActivity(intent);
							}else {
								seeProfile(uid, role, userName);
							}
						}
					}
				}
			});
		}

		@Override
		public void bindData(Object data, boolean selectAble) {
			group = (ContactGroup)data;
			mData = group.getList();
			mTitle = group.getName();
			selectionModeEnabled = selectAble;
			count = group.getCheckedCount();
		}

		@Override
		public Object getSelectItem() {
			List<User> selecteds = new ArrayList<>();
			if(!CollectionUtils.isEmpty(mData)) {
				for(User user : mData) {
					if(user.isChecked()) {
						selecteds.add(user);
					}
				}
				return selecteds;
			}
			return selecteds;
		}

		@Override
		public void onClick(View v) {
			doFinish(false);
		}
	}
	
	/**
	 * Group tree page: sub groups become expandable nodes and users become leaves, each with a
	 * checkbox whose change runs onCheckedChanged. Selection counts are recomputed from the tree
	 * rather than adjusted by one.
	 */
	public static class TreeListFragment extends BaseDetailFragment implements Exector, 
	CompoundButton.OnCheckedChangeListener, View.OnClickListener {

		@Bind(R.id.header_back) View backV;
		@Bind(R.id.header_title) TextView mTitleTv;
		@Bind(R.id.search) View search;
		@Bind(R.id.header) View header;
		@Bind(R.id.tv_back) TextView backTv;
		
		/**
		 * Top node of the tree; the ancestor walks in onCheckedChanged and the tree search stop at
		 * it.
		 */
		TreeNode root;
		ContactGroup group;
		SearchDialog mDialog;
		MHandler mHandler;
		AndroidTreeView tView;
		
		@Override
		protected void showTitle(){
			header.setVisibility(View.VISIBLE);
		}

		@Override
		public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.tree_list_fragment, null);
			ViewGroup containerView = (ViewGroup) view.findViewById(R.id.container);
			// Without a group from bindData, the empty layout is returned and tView stays null.
			if(group != null) {
				initHeader(view);
				root = TreeNode.root();
				List<User> users = null;
				if(group.getList() != null) {
					users = new ArrayList<>(group.getList());
				}
				// sub groups first, then the group's own users
				group.setList(null);
				// With two sub groups and three own users, root gets the two sub groups followed
				// by the three users. The second call also puts the users back on the group as its
				// list.
				buildTreeNode(root, group);
				buildTreeNode(root, users);
				tView = new ContactTreeView(this, getActivity(), root);
				tView.setDefaultAnimation(false);
				tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
				tView.setSelectionModeEnabled(selectionModeEnabled);
				ScrollView srollView = (ScrollView) tView.getView();
				// -2 is LayoutParams.WRAP_CONTENT, so the tree is screen-wide and as tall as its
				// content.
				srollView.setLayoutParams(new RelativeLayout.LayoutParams(UIhelper.getScreenWidth(), -2));
				containerView.addView(srollView);
				tView.setDefaultNodeClickListener(nodeClickListener);
				if(savedInstanceState != null) {
					String state = savedInstanceState.getString("tState");
					if(!TextUtils.isEmpty(state)) {
						tView.restoreState(state);
					}
				}
			}

			return view;
		}

		/**
		 * Forward mode wins over selection mode: a user tap opens the forward dialog unless the
		 * user is the logged-in host, who gets a toast instead. Otherwise a plain tap opens the
		 * profile, and in selection mode the node's holder is toggled to the opposite of its
		 * selected state. Taps on group nodes do nothing here.
		 */
		private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
			@Override
			public void onClick(TreeNode node, Object value) {
				if(isShowModel() && value instanceof User) {
					User user = (User) value;
					String uid = String.valueOf(user.getUserId());
					if(!appContext.getHost().getId().equals(uid)) {
						showForwardDialog(user.getName(), uid);
					}else {
						FoxToast.showToast(appContext, R.string.forward_self_enable_tips, 0);
					}
				}else if(!selectionModeEnabled && !isShowModel() && value instanceof User) {
					User item = (User) value;
					String uid = String.valueOf(item.getUserId());
					String role = item.getRole();
					String userName = item.getName();
					seeProfile(uid, role, userName);
				}else if(selectionModeEnabled && !isShowModel() && value instanceof User) {
					boolean toggleTo = !node.isSelected() ? true : false;
					node.getViewHolder().toggle(toggleTo);
				}
			}
		};

		/**
		 * Adds the given users as leaf nodes under parent and sets them back as the group's list.
		 * Each user stores its node, and in selection mode the node starts selected when the user
		 * is checked. A null list adds nothing.
		 */
		private void buildTreeNode(TreeNode parent, List<User> users) {
			if(users != null) {
				group.setList(users);
				for(User user : users) {
					TreeNode node = new TreeNode(user)
							.setViewHolder(new GroupItemViewHolder(getActivity())
							.setOnCheckedChangeListener(this));
					user.setNodeRef(node);
					if(selectionModeEnabled) node.setSelected(user.isChecked());
					parent.addChild(node);
				}
			}
		}

		/**
		 * Depth first: a group's users are added under parent before its sub groups, and each sub
		 * group node is then filled recursively, so the tree mirrors the group hierarchy. Group
		 * nodes get ContactGroupViewHolder and user nodes GroupItemViewHolder; both report
		 * checkbox changes to this fragment.
		 */
		private void buildTreeNode(TreeNode parent, ContactGroup group) {
			if(!CollectionUtils.isEmpty(group.getList())) {
				List<User> users = group.getList();
				for(User user : users) {
					TreeNode node = new TreeNode(user)
							.setViewHolder(new GroupItemViewHolder(getActivity())
									.setOnCheckedChangeListener(this));
					user.setNodeRef(node);
					if(selectionModeEnabled) node.setSelected(user.isChecked());
					parent.addChild(node);
				}
			}
			if(!group.isLeaf()) {
				List<ContactGroup> groups = group.getChilds();
				for(ContactGroup groupItem : groups) {
					TreeNode node = new TreeNode(groupItem)
							.setViewHolder(new ContactGroupViewHolder(getActivity())
							.setOnCheckedChangeListener(this));
					if(selectionModeEnabled) node.setSelected(groupItem.isChecked());
					parent.addChild(node);
					buildTreeNode(node, groupItem);
				}
			}
		}

		/**
		 * Same header setup as the simple page: back button, count text in selection mode, and a
		 * non-focusable search field whose taps go to TreeSearchClickListener.
		 */
		private void initHeader(View view) {
			mTitleTv.setText(mTitle);
			backV.setOnClickListener(this);
			if(selectionModeEnabled) {
				backTv.setVisibility(View.VISIBLE);
				backTv.setOnClickListener(this);
				backTv.setText(count > 0 ? AppContext.getInstance().getString(R.string.format_back, count) : "");
			}
			search.setVisibility(View.VISIBLE);
			EditText etSearch = (EditText) view.findViewById(R.id.et_search_keyword);
			etSearch.setFocusable(false);
			etSearch.setOnClickListener(new TreeSearchClickListener(this));
		}

		@Override
		public void bindData(Object data, boolean selectAble) {
			if(data instanceof ContactGroup) {
				group = (ContactGroup)data;
				mTitle = group.getName();
				count = group.getCheckedCount();
			}
			selectionModeEnabled = selectAble;
		}

		@Override
		public Object getSelectItem() {
			return tView.getSelectedValues(User.class);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			TreeNode node = (TreeNode) buttonView.getTag();
			// refresh the checked state and counts of every ancestor group
			while(node.getParent() != null && node.getParent() != root) {
				node = node.getParent();
				int cCount = 0;
				int nCount = 0;
				if(node.getValue() instanceof ContactGroup) {
					ContactGroup group = (ContactGroup)node.getValue();
					cCount = group.forceRefreshCheckCount();
					nCount = group.getCount();
				}
				TextView title = (TextView) node.getViewHolder().getView()
						.findViewById(R.id.view_item_contact_group_nums);
				CheckBox cb = (CheckBox) node.getViewHolder().getView()
						.findViewById(R.id.cb_all_selected);
				if(cCount == nCount) {
					if(node.getValue() instanceof ContactGroup) ((ContactGroup)node.getValue()).setChecked(true);
					node.setSelected(true);
					cb.setChecked(true);
				}else {
					if(node.getValue() instanceof ContactGroup) ((ContactGroup)node.getValue()).setChecked(false);
					node.setSelected(false);
					cb.setChecked(false);
				}
				if(cCount > 0)
					title.setText(appContext
							.getString(R.string.format_page_index, cCount, nCount));
				else title.setText(String.valueOf(nCount));
			}
			count = tView.getSelectedValues(User.class).size();
			if(count > 0) {
				backTv.setText(AppContext.getInstance()
						.getString(R.string.format_back, count));
			}else {
				backTv.setText("");
			}
		}

		@Override
		public void onClick(View v) {
			doFinish(false);
		}
	}

	/**
	 * Configuration contract used by createFragmentByLevel: bindData sets the page's data and
	 * selection flag before display, and getSelectItem reports the current selection.
	 */
	public interface Exector {
		public void bindData(Object data, boolean selectAble);
		public Object getSelectItem();
	}
}
