package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.joanzapata.android.BaseAdapterHelper;
import com.tools.FileUtils;
import com.tools.ImageSpanUtils;
import com.utils.DateUtils;

import java.util.List;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.GroupAlbumExtra;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

/**
 * Chat messages, the host's own (type 1) on the right and the others' on the left, with the
 * sender's avatar and name, and the time above a message sent more than
 * {@link #TIME_GAP} after the one before it. Text shows with its emotions; a picture as its
 * thumbnail; a voice as a playing icon and its length (a dot until heard), a tap asks to play it
 * (ACTION_1); a file as its icon, name and download bar, a tap asks to open it (ACTION_3). System
 * messages show centred; those of a new group file, album or notice open it when tapped.
 */
public class ChatAdapter extends ArrayListAdapter<XmppMsg> {

	/** Messages closer than this (ms) share one time label. */
	private static final long TIME_GAP = 5 * 60 * 1000;

	private final ImageSpanUtils spans = new ImageSpanUtils();
	private final ServiceBuilder sb = new ServiceBuilder();
	private InputAcitonListener listener;
	private boolean chatRecord;

	public ChatAdapter(Activity context, List<XmppMsg> list) {
		super(context);
		setList(list);
	}

	public void setOnInputListener(InputAcitonListener listener) {
		this.listener = listener;
	}

	/** True for the history view, which names the sender of every received message. */
	public void setChatRecord(boolean chatRecord) {
		this.chatRecord = chatRecord;
	}

	/**
	 * After count older messages were put in front: whether the message that was first before
	 * (now at index count) still shows its time label.
	 */
	public boolean adjustNeedUpdateTime(int count) {
		return count < mList.size() && needTime(count);
	}

	private boolean needTime(int position) {
		if (position == 0) {
			return true;
		}
		XmppMsg cur = mList.get(position);
		XmppMsg pre = mList.get(position - 1);
		if (cur.getTranstime() == null || pre.getTranstime() == null) {
			return false;
		}
		return cur.getTranstime().getTime() - pre.getTranstime().getTime() > TIME_GAP;
	}

	@Override
	public View getView(final int position, View convertView, android.view.ViewGroup parent) {
		BaseAdapterHelper h = BaseAdapterHelper.get(mContext, convertView, parent, R.layout.item_chat_msg, position);
		final XmppMsg item = mList.get(position);
		boolean showTime = needTime(position) && item.getTranstime() != null;
		h.setVisible(R.id.chat_time_mark, showTime);
		if (showTime) {
			h.setText(R.id.chat_time_mark, DateUtils.getDateToStr(item.getTranstime().getTime()));
		}
		boolean system = item.getSys() != 0;
		h.setVisible(R.id.item_chat_system, system);
		h.setVisible(R.id.item_chat_body, !system);
		if (system) {
			bindSystem(h, item);
			return h.getView();
		}
		boolean mine = item.getType() == 1;
		((LinearLayout) h.getView(R.id.item_chat_body)).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		((LinearLayout) h.getView(R.id.item_chat_bubble)).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		h.setVisible(R.id.item_chat_avatar_left, !mine);
		h.setVisible(R.id.item_chat_avatar_right, mine);
		String uid = mine ? AppContext.getInstance().getHost().getId() : sb.trimFriendId(item.getFriendid());
		ImageView avatar = h.getView(mine ? R.id.item_chat_avatar_right : R.id.item_chat_avatar_left);
		AppContext.getInstance().getBitmapManager().displayRoundImage(
				Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), avatar, -1);
		boolean showName = !mine && (chatRecord || !TextUtils.isEmpty(item.getGroupId()));
		h.setVisible(R.id.item_chat_name, showName);
		h.setText(R.id.item_chat_name, item.getUserName() == null ? "" : item.getUserName());

		int kind = item.getMessageType();
		TextView text = h.getView(R.id.item_chat_text);
		text.setVisibility(kind == 0 ? View.VISIBLE : View.GONE);
		h.setVisible(R.id.item_chat_image, kind == 1);
		h.setVisible(R.id.item_chat_voice, kind == 2);
		h.setVisible(R.id.item_chat_file, kind == 3);
		switch (kind) {
		case 0:
			spans.setImgTextView(text, item.getMessage());
			break;
		case 1:
			ImageView image = h.getView(R.id.item_chat_image);
			String pic = !TextUtils.isEmpty(item.getLocalPath()) ? "file://" + item.getLocalPath()
					: !TextUtils.isEmpty(item.getThumb()) ? item.getThumb() : item.getSource();
			AppContext.getInstance().getBitmapManager().displayImage(pic, image);
			break;
		case 2:
			h.setText(R.id.item_chat_voice_length, item.getLength() + "\"");
			h.setVisible(R.id.image_new_voice, !mine && item.getIsread() == 1);
			h.setOnClickListener(R.id.item_chat_voice, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onInputListener(InputAction.ACTION_1, item, position);
					}
				}
			});
			break;
		case 3:
			h.setText(R.id.item_chat_file_name, item.getName() == null ? "" : item.getName());
			((ImageView) h.getView(R.id.item_chat_file_icon)).setImageBitmap(
					UIhelper.getFileBm(mContext, FileUtils.getExt(item.getName() == null ? "" : item.getName())));
			ProgressBar pb = h.getView(R.id.progress);
			pb.setVisibility(item.getProgress() > 0 && item.getProgress() < 100 ? View.VISIBLE : View.GONE);
			pb.setProgress(item.getProgress());
			h.setOnClickListener(R.id.item_chat_file, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onInputListener(InputAction.ACTION_3, item);
					}
				}
			});
			break;
		default:
			break;
		}
		return h.getView();
	}

	private void bindSystem(BaseAdapterHelper h, final XmppMsg item) {
		h.setText(R.id.item_chat_system, item.getMessage() == null ? "" : item.getMessage());
		final String sysType = item.getSysType();
		View.OnClickListener open = null;
		if (SysType.NEW_GROUP_FILE.getSysTypeValue().equals(sysType)) {
			open = jump(InputAction.ACTION_JUMP_GROUP_FILE, null);
		} else if (SysType.NEW_GROUP_NOTICE.getSysTypeValue().equals(sysType)) {
			open = jump(InputAction.ACTION_JUMP_GROUP_NOTICE, null);
		} else if (SysType.NEW_GROUP_ALBUM.getSysTypeValue().equals(sysType) && !TextUtils.isEmpty(item.getExtras())) {
			try {
				open = jump(InputAction.ACTION_JUMP_GROUP_ALBUM, new Gson().fromJson(item.getExtras(), GroupAlbumExtra.class));
			} catch (RuntimeException e) {
				open = null;
			}
		}
		h.getView(R.id.item_chat_system).setOnClickListener(open);
		h.getView(R.id.item_chat_system).setClickable(open != null);
	}

	private View.OnClickListener jump(final InputAction action, final Object extra) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (extra == null) {
						listener.onInputListener(action);
					} else {
						listener.onInputListener(action, extra);
					}
				}
			}
		};
	}
}
