/*
 * Runs one chat screen. onCreate picks the conversation from the intent (a group's ForumDTO, or
 * else a contact id) and sets groupId and friendAccount, which key every database query and every
 * filter afterwards. loadPage fills datas from XmppDbTool backwards, one page at a time, while the
 * receiver appends broadcast messages and updates send status. Sending goes through newMessage and
 * then send, which stores and shows the message on the main thread; on the app executor it then
 * uploads any attachment and delivers the JSON body over the Smack connection. Voice recording,
 * audio playback and downloads all share datas and the adapter, and downloader callbacks are
 * reposted to the main looper through handler.
 */
package cn.com.belterix.clover.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ChatAdapter;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.entity.GroupAlbumExtra;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.XmppDto;
import cn.com.belterix.clover.manager.chat.ChatMessageServiceImpl;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.service.xmpp.extension.SimplePacketExtension;
import cn.com.belterix.clover.utils.download.DownLoaderProxy;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.tools.FileUtils;
import com.tools.PhoneUtils;
import com.utils.StringUtils;
import com.utils.VoiceRecorder;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The chat with a contact (extras "key_contact_id", "key_contact_name") or a group
 * ("key_forum_dto", a ForumDTO). It shows the stored conversation a page (20) at a time, marks it
 * read, sends text, pictures, files and voice over the chat connection (each stored first as a
 * sent message, status 0 sending), and adds the messages of this conversation that the chat
 * service broadcasts. With "ViewFlag" "forward_view" it sends "ForwardContent" at once.
 * A message's body is the JSON {t, msg, size, sys, sysType, extras, name} (msg is the uploaded
 * file's URL for t 1-3); a group message carries the group trailer and goes to every member.
 */
public class FleafChatView extends BaseActivity implements View.OnClickListener, InputAcitonListener,
		DownLoaderProxy.DownloadObserver, Observer {

	/**
	 * Broadcast that carries an XmppMsg under "message". The receiver appends it only when it
	 * belongs to this chat and its uuid is not already shown.
	 */
	private static final String ACTION_NEW_MESSAGE = "cn.com.belterix.clover.xm.newMessage";
	/**
	 * Broadcast that carries a message's "uuid". The receiver sets the status of that shown
	 * message to -2.
	 */
	private static final String ACTION_SEND_SUCCESS = "cn.com.belterix.clover.xm.send.success";
	/**
	 * Request code of the contact's settings screen. Any result from it, a cancel included,
	 * reloads the conversation.
	 */
	private static final int REQUEST_CHAT_SETTING = 20;
	/**
	 * Lower-case extensions. A picked file whose lower-cased extension is in this list is sent as
	 * a picture (t 1); any other file is sent as a file (t 3).
	 */
	private static final String[] PICTURE_EXTS = { "jpg", "jpeg", "png", "gif", "bmp" };

	/**
	 * Builds the account names used here: the group id, the shared group friend id, and friend
	 * accounts made from user ids.
	 */
	private final ServiceBuilder sb = new ServiceBuilder();
	/**
	 * The messages shown, oldest first. The adapter reads this list, so every change here is
	 * followed by notifyDataSetChanged on the main thread.
	 */
	private final List<XmppMsg> datas = new ArrayList<XmppMsg>();
	/**
	 * Carries work from background threads, such as send failures and download callbacks, onto the
	 * UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AppContext appContext;
	private XmppDbTool db;
	private ChatAdapter adapter;

	/**
	 * If forumDTO is present it decides the chat, even when a contact id was also passed.
	 */
	private String contactId;
	private String contactName;
	private ForumDTO forumDTO;
	/** The group's id in messages (null for a contact), and the other side's account. */
	private String groupId;
	private String friendAccount;
	/** Members of the group, fetched once for the first message sent. */
	private List<Long> memberIds;

	private ListView listView;
	private TextView tvEarlier;
	private EditText etInput;
	private Button btnSend;
	private Button btnVoice;
	private View vMorePanel;
	private View vRecorderBox;
	private ImageView ivRecorderLevel;

	/**
	 * The file the camera was asked to write. It is kept until onActivityResult sends it.
	 */
	private String cameraPath;
	/**
	 * The .amr file being recorded. discardVoice deletes the file and clears this field.
	 */
	private String voicePath;
	private VoiceRecorder voiceRecorder;
	/**
	 * The player of the one voice that is playing. stopAudio releases it before another voice
	 * starts.
	 */
	private MediaPlayer mediaPlayer;
	private XmppMsg playing;

	/**
	 * The receiver is registered in onCreate without a handler, so it runs on the main thread and
	 * can touch datas and the adapter directly.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_NEW_MESSAGE.equals(intent.getAction())) {
				XmppMsg msg = (XmppMsg) intent.getSerializableExtra("message");
				// A message is dropped if it has sys 2, belongs to another conversation, or has a
				// uuid already in the list.
				if (msg != null && msg.getSys() != 2 && isOfThisChat(msg) && indexOf(msg.getUuid()) < 0) {
					datas.add(msg);
					adapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
					// The new message is on screen now, so the conversation is marked read again.
					markRead();
				}
			} else if (ACTION_SEND_SUCCESS.equals(intent.getAction())) {
				// The shown message is found by uuid. An unknown or missing uuid gives -1 and is
				// ignored.
				int i = indexOf(intent.getStringExtra("uuid"));
				if (i >= 0) {
					datas.get(i).setStatus(-2);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If there is neither a group nor a contact id, the screen closes before views, the
		// receiver or the observers are set up. onDestroy relies on adapter still being null in
		// that case.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_fleaf_chat);
		appContext = AppContext.getInstance();
		db = XmppDbTool.getInstance(this);
		Intent intent = getIntent();
		forumDTO = intent.getParcelableExtra("key_forum_dto");
		contactId = intent.getStringExtra("key_contact_id");
		contactName = intent.getStringExtra("key_contact_name");
		if (forumDTO != null) {
			// A group is keyed by its group id plus the shared group friend account. A contact is
			// keyed by the account built from its id.
			groupId = sb.getGroupId(forumDTO);
			friendAccount = sb.getGroupFriendId();
			// When no name was passed, the group's name becomes the title.
			if (TextUtils.isEmpty(contactName)) {
				contactName = forumDTO.getName();
			}
		} else if (!TextUtils.isEmpty(contactId)) {
			friendAccount = sb.buildFriendAccount(contactId);
		} else {
			finish();
			return;
		}
		initViews();
		// The first call loads the newest page and scrolls to its end, and the conversation is
		// then marked read.
		loadPage();
		markRead();

		IntentFilter filter = new IntentFilter(ACTION_NEW_MESSAGE);
		filter.addAction(ACTION_SEND_SUCCESS);
		registerReceiver(receiver, filter);
		// Each of these three registrations is undone in onDestroy.
		MsgObservable.getInstance().addObserver(this);
		DownLoaderProxy.getDownloader(this).registerDownloadObserver(this);

		// The forward runs after views and the list exist, because send appends to datas and
		// scrolls the list.
		if ("forward_view".equals(intent.getStringExtra("ViewFlag"))) {
			XmppMsg content = (XmppMsg) intent.getSerializableExtra("ForwardContent");
			if (content != null) {
				forward(content);
			}
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_title)).setText(contactName == null ? "" : contactName);
		findViewById(R.id.header_back).setOnClickListener(this);
		TextView operate = (TextView) findViewById(R.id.header_operate);
		operate.setText(forumDTO != null ? R.string.view_title_group_info : R.string.chat_setting);
		operate.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.chat_list);
		tvEarlier = new TextView(this);
		tvEarlier.setText(R.string.chat_load_earlier);
		tvEarlier.setPadding(0, 16, 0, 16);
		tvEarlier.setGravity(android.view.Gravity.CENTER);
		tvEarlier.setOnClickListener(this);
		// The header is added as not selectable and takes list position 0. Every message row is
		// therefore one position after its index in datas, and loadPage's setSelection counts on
		// that.
		listView.addHeaderView(tvEarlier, null, false);
		adapter = new ChatAdapter(this, datas);
		adapter.setOnInputListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The header's item is null, so it fails the instanceof check. Only messages with
				// sys 0 open the menu.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof XmppMsg && ((XmppMsg) item).getSys() == 0) {
					showMessageMenu((XmppMsg) item);
					return true;
				}
				return false;
			}
		});

		etInput = (EditText) findViewById(R.id.chat_input);
		btnSend = (Button) findViewById(R.id.chat_send);
		btnVoice = (Button) findViewById(R.id.chat_voice_btn);
		vMorePanel = findViewById(R.id.chat_more_panel);
		vRecorderBox = findViewById(R.id.chat_recorder_box);
		ivRecorderLevel = (ImageView) findViewById(R.id.chat_recorder_level);
		btnSend.setOnClickListener(this);
		findViewById(R.id.chat_voice_switch).setOnClickListener(this);
		findViewById(R.id.chat_more).setOnClickListener(this);
		findViewById(R.id.chat_more_camera).setOnClickListener(this);
		findViewById(R.id.chat_more_file).setOnClickListener(this);
		// Hold to talk: down starts recording, up sends the recording, and cancel discards it.
		// Returning true for every event keeps the later move and up events coming to this button.
		btnVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecording();
					break;
				case MotionEvent.ACTION_UP:
					stopRecording(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					stopRecording(false);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_back) {
			finish();
		} else if (id == R.id.header_operate) {
			openChatSetting();
		} else if (v == tvEarlier) {
			loadPage();
		} else if (id == R.id.chat_send) {
			String text = etInput.getText().toString();
			// Input that is only whitespace is neither sent nor cleared. Text that is sent keeps
			// its surrounding spaces.
			if (text.trim().length() > 0) {
				XmppMsg msg = newMessage(0);
				msg.setMessage(text);
				etInput.setText("");
				send(msg);
			}
		} else if (id == R.id.chat_voice_switch) {
			// The toggle is decided by the voice button's visibility: showing the voice button
			// hides the text box and the send button, and the reverse.
			boolean toVoice = btnVoice.getVisibility() != View.VISIBLE;
			btnVoice.setVisibility(toVoice ? View.VISIBLE : View.GONE);
			etInput.setVisibility(toVoice ? View.GONE : View.VISIBLE);
			btnSend.setVisibility(toVoice ? View.GONE : View.VISIBLE);
			if (toVoice) {
				UIhelper.hideSoftInput(this);
			}
		} else if (id == R.id.chat_more) {
			vMorePanel.setVisibility(vMorePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.chat_more_camera) {
			vMorePanel.setVisibility(View.GONE);
			// The returned path is kept so that onActivityResult can send the picture at that
			// path.
			cameraPath = UIhelper.startActionCamera(this, getClass().getName());
		} else if (id == R.id.chat_more_file) {
			vMorePanel.setVisibility(View.GONE);
			UIhelper.startSelectFile(this, 0);
		}
	}

	/** The group's info screen (which comes back to a new chat), or the contact's chat settings. */
	private void openChatSetting() {
		// For a group, this chat closes behind the group screen. A contact's settings return
		// through onActivityResult instead, which reloads.
		if (forumDTO != null) {
			Intent intent = new Intent(this, GroupInfoActivity.class);
			intent.putExtra("key_forum_dto", forumDTO);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, PersonalInfoActivity.class);
			intent.putExtra("key_uid", contactId);
			intent.putExtra("key_username", contactName);
			startActivityForResult(intent, REQUEST_CHAT_SETTING);
		}
	}

	// ------------------------------------------------------------------ history

	/** Puts the page of messages before the oldest shown in front (the newest page at first). */
	private void loadPage() {
		// The time of the oldest shown message is the bound. It is null on the first call; after
		// that, each call fetches only messages strictly earlier ("<") than that time.
		Date before = datas.isEmpty() ? null : datas.get(0).getTranstime();
		List<XmppMsg> page;
		try {
			page = db.selectMsgRecord(groupId, friendAccount, null, "<", before);
		} catch (DbException e) {
			page = new ArrayList<XmppMsg>();
		}
		boolean first = datas.isEmpty();
		datas.addAll(0, page);
		// A page shorter than PAGE_SIZE means nothing older is left. A full page keeps the header
		// visible, so if exactly PAGE_SIZE messages remained, one more click loads an empty page
		// and then hides the header.
		tvEarlier.setVisibility(page.size() < XmppDbTool.PAGE_SIZE ? View.GONE : View.VISIBLE);
		adapter.notifyDataSetChanged();
		// On the first load, the last row is selected. On later loads, with a page of 20 put in
		// front, position 20 is datas index 19, the newest of that page. That row goes to the top,
		// with the previously oldest row just below it.
		listView.setSelection(first ? listView.getCount() - 1 : page.size());
	}

	private void reload() {
		// Starts over from the newest page. It runs when the contact's settings screen returns.
		datas.clear();
		loadPage();
		markRead();
	}

	/** Marks the conversation read and recounts the unread badges. */
	private void markRead() {
		// Uses the same groupId and friendAccount key as the page queries.
		db.updateConversationRead(groupId, friendAccount);
		db.selectNotReadMessageCount(sb.getAccountName());
		Intent intent = new Intent(Constants.ACTION_NEW_MSG_COUNT);
		// setPackage limits this broadcast to receivers in this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private boolean isOfThisChat(XmppMsg msg) {
		// A group chat matches on the group id alone. A contact chat needs an empty group id and
		// the same friend account, so the contact's group messages do not show here.
		if (groupId != null) {
			return groupId.equals(msg.getGroupId());
		}
		return TextUtils.isEmpty(msg.getGroupId()) && friendAccount.equals(msg.getFriendid());
	}

	private int indexOf(String uuid) {
		// This is a linear search of datas. A null uuid, or one that is not present, gives -1.
		if (uuid != null) {
			for (int i = 0; i < datas.size(); i++) {
				if (uuid.equals(datas.get(i).getUuid())) {
					return i;
				}
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------ sending

	/** A message of the host to this conversation, of type t (0 text, 1 picture, 2 voice, 3 file). */
	private XmppMsg newMessage(int t) {
		XmppMsg msg = new XmppMsg();
		// The uuid is the message's key everywhere: in send-status broadcasts, duplicate checks,
		// downloads and the cb packet extension.
		msg.setUuid(StringUtils.getUUID());
		msg.setUserid(sb.getAccountName());
		msg.setFriendid(friendAccount);
		if (forumDTO != null) {
			msg.setGroupId(groupId);
			msg.setGroupName(contactName);
			msg.setUserName(appContext.getHost().getName());
		} else {
			// a contact's conversation is named after the contact in the chat list
			msg.setUserName(contactName);
		}
		// Every outgoing message starts with type 1, status 0 and isread 0. Later, the
		// send-success receiver sets status -2 and a failed send sets -1.
		msg.setMessageType(t);
		msg.setType(1);
		msg.setStatus(0);
		msg.setIsread(0);
		// The current time places the message after older ones, and later serves as loadPage's
		// bound.
		msg.setTranstime(new Date());
		return msg;
	}

	/** Sends the local file at path as a picture, voice (length in seconds) or file. */
	private void sendFile(String path, int t, int length) {
		File file = new File(path);
		// If the file is missing, a toast is shown and nothing is stored or shown.
		if (!file.exists()) {
			FoxToast.showToast(this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
			return;
		}
		XmppMsg msg = newMessage(t);
		msg.setLocalPath(path);
		msg.setName(file.getName());
		// A voice stores its length in seconds; other types store their size in bytes. For
		// example, a 2048-byte picture gets length 2048.
		msg.setLength(t == 2 ? length : (int) file.length());
		send(msg);
	}

	/** Sends a copy of a message (its attachment stays where it was uploaded). */
	private void forward(XmppMsg content) {
		XmppMsg msg = newMessage(content.getMessageType());
		// The attachment's URL is source when that is set, and otherwise message, which upload
		// also sets to the URL. A text keeps its own message and gets no source.
		String url = !TextUtils.isEmpty(content.getSource()) ? content.getSource() : content.getMessage();
		msg.setMessage(content.getMessageType() == 0 ? content.getMessage() : url);
		if (content.getMessageType() != 0) {
			// Because a non-text copy already has a source, send skips the upload.
			msg.setSource(url);
			msg.setThumb(content.getThumb());
		}
		msg.setName(content.getName());
		msg.setLength(content.getLength());
		// The local path is copied so that playing or opening the copy uses the file already on
		// the device.
		msg.setLocalPath(content.getLocalPath());
		send(msg);
	}

	/** Stores and shows msg, then uploads its file (if any) and sends it in the background. */
	private void send(final XmppMsg msg) {
		// The message is stored and shown before any network work, so it appears at once with
		// status 0. The background task changes the status only when something fails.
		db.insertInnerMessage(msg);
		datas.add(msg);
		adapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
		// Upload and delivery run on the app's executor, off the main thread.
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// An upload happens only for a non-text message that has no URL yet; forwarded
					// copies already have one.
					if (msg.getMessageType() != 0 && TextUtils.isEmpty(msg.getSource())) {
						upload(msg);
					}
					deliver(msg);
				} catch (Exception e) {
					// Any failure, from the upload, the connection, the member fetch or the
					// sending, marks the message -1 both in memory and in the database. The toast
					// is posted to the UI thread.
					msg.setStatus(-1);
					db.updateSendMessageStatus(msg.getUuid(), null, -1);
					handler.post(new Runnable() {
						@Override
						public void run() {
							FoxToast.showToast(FleafChatView.this, R.string.chat_send_failed, Toast.LENGTH_SHORT);
						}
					});
				}
			}
		});
	}

	private void upload(final XmppMsg msg) throws Exception {
		XmppDto dto = new ChatMessageServiceImpl().uploadAttachment(msg, this, null);
		// A reply without a source counts as a failure. The reply's msg becomes the exception
		// text, or "no upload reply" when there is no reply at all.
		if (dto == null || TextUtils.isEmpty(dto.getSource())) {
			throw new IOException(dto == null ? "no upload reply" : dto.getMsg());
		}
		msg.setSource(dto.getSource());
		// The URL goes into both source and message, so the body's "msg" field carries it.
		msg.setMessage(dto.getSource());
		// The thumb is the reply's thumb if it has one. Otherwise a picture uses its own URL, and
		// any other type gets null.
		msg.setThumb(dto.getThumb() != null ? dto.getThumb() : msg.getMessageType() == 1 ? dto.getSource() : null);
		// Stores the message again, now with its URL fields filled in.
		db.insertInnerMessage(msg);
	}

	/** Sends msg's body with its uuid (cb) to the contact, or to every other member of the group. */
	private void deliver(XmppMsg msg) throws Exception {
		XMPPConnection connection = XmppConnectTool.getInstance(this).getConnection();
		// A connection that is missing, disconnected or not authenticated throws here, and send
		// turns that into status -1.
		if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
			throw new XMPPException("not logged in to chat");
		}
		JSONObject json = new JSONObject();
		json.put("t", msg.getMessageType());
		json.put("msg", msg.getMessage());
		json.put("size", msg.getLength());
		json.put("fileName", msg.getName());
		json.put("sys", 0);
		json.put("sysType", "");
		json.put("extras", "");
		json.put("name", appContext.getHost().getName());
		String body = json.toString();
		List<String> targets = new ArrayList<String>();
		if (forumDTO == null) {
			targets.add(friendAccount);
		} else {
			// The group trailer is appended after the JSON. For example, group id G and name N
			// give body + "[$#G[#$#]N#$]true".
			body = body + "[$#" + groupId + "[#$#]" + contactName + "#$]true";
			String hostId = appContext.getHost().getId();
			for (Long uid : groupMembers()) {
				// Null ids are skipped, and so is the host, matched by comparing id strings.
				if (uid != null && !String.valueOf(uid).equals(hostId)) {
					targets.add(sb.buildFriendAccount(String.valueOf(uid)));
				}
			}
		}
		// Each target gets its own chat packet with the same body. An exception on one target
		// stops the loop, so packets already sent to earlier targets stay sent.
		for (String to : targets) {
			org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message(to,
					org.jivesoftware.smack.packet.Message.Type.chat);
			packet.setBody(body);
			SimplePacketExtension cb = new SimplePacketExtension("cb");
			// The message's uuid travels as the namespace of an extension named "cb".
			cb.setNamespace(msg.getUuid());
			packet.addExtension(cb);
			connection.sendPacket(packet);
		}
	}

	/**
	 * This is synchronized because executor threads may call it at the same time. Members are
	 * fetched once and cached for as long as the screen is open. A null result throws and leaves
	 * memberIds null, so the next send tries the fetch again.
	 */
	private synchronized List<Long> groupMembers() throws Exception {
		if (memberIds == null) {
			TweetService service = (TweetService) BeanFactoryProxy.getBean("tweetService");
			List<Long> ids = service.loadForumMemberIds(appContext.getHost().getId(), forumDTO.getId(), this);
			if (ids == null) {
				throw new IOException("no group members");
			}
			memberIds = ids;
		}
		return memberIds;
	}

	// ------------------------------------------------------------------ voice

	private void startRecording() {
		try {
			File dir = new File(Constants.buildFilePath());
			dir.mkdirs();
			// Each recording gets a new uuid-named file in the app's file directory, which is
			// created first if needed.
			voicePath = new File(dir, StringUtils.getUUID() + ".amr").getPath();
			MediaRecorder recorder = Constants.buildMediaRecorder(voicePath);
			voiceRecorder = new VoiceRecorder(recorder, ivRecorderLevel, FleafMediaRecorder.recorderEffectPicResources);
			voiceRecorder.startRecording();
			vRecorderBox.setVisibility(View.VISIBLE);
			btnVoice.setText(R.string.chat_release_to_send);
		} catch (Exception e) {
			// Any failure while starting deletes the partial file and hides the recorder box.
			discardVoice();
		}
	}

	private void stopRecording(boolean keep) {
		// This runs on finger up (keep), on cancel and from onDestroy (not keep). It resets the
		// box and the button first, even when nothing is recording.
		vRecorderBox.setVisibility(View.GONE);
		btnVoice.setText(R.string.chat_hold_to_talk);
		if (voiceRecorder == null) {
			return;
		}
		try {
			voiceRecorder.stopRecording();
		} catch (RuntimeException e) {
			// If stopping throws, the file is deleted and nothing is sent.
			discardVoice();
			return;
		}
		long length = voiceRecorder.getRecordDuration();
		// The recorder is cleared here, so a later up or cancel event returns early.
		voiceRecorder = null;
		if (!keep) {
			discardVoice();
		} else if (length < 1) {
			discardVoice();
			FoxToast.showToast(this, R.string.ex_audio_not_length_enough, Toast.LENGTH_SHORT);
		} else {
			// voicePath is not cleared here, so the sent file stays on disk.
			sendFile(voicePath, 2, (int) length);
		}
	}

	private void discardVoice() {
		voiceRecorder = null;
		vRecorderBox.setVisibility(View.GONE);
		if (voicePath != null) {
			FileUtils.deleteFile(voicePath);
			voicePath = null;
		}
	}

	private void playVoice(XmppMsg item) {
		// Tapping a voice that is playing stops it. A voice with a local file plays it. Otherwise
		// the voice is downloaded, and statusChanged plays it when the download finishes.
		if (item.isPlayAudio()) {
			stopAudio();
		} else if (item.getLocalPath() != null && new File(item.getLocalPath()).exists()) {
			playAudio(item);
		} else {
			DownLoaderProxy.getDownloader(this).start(item);
		}
	}

	private void playAudio(final XmppMsg item) {
		// Only one voice plays at a time; any other voice is stopped and its flag cleared first.
		stopAudio();
		playing = item;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion, the player is released and the row's play flag is reset.
				stopAudio();
			}
		});
		try {
			PhoneUtils.playAudio(mediaPlayer, item.getLocalPath());
			item.setPlayAudio(true);
			item.setIsread(0);
		} catch (Exception e) {
			FoxToast.showToast(this, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}
		// The list is refreshed even when playback failed to start.
		adapter.notifyDataSetChanged();
	}

	private void stopAudio() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// not started
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (playing != null) {
			playing.setPlayAudio(false);
			playing = null;
			adapter.notifyDataSetChanged();
		}
	}

	// ------------------------------------------------------------------ rows

	@Override
	public void onInputListener(InputAction action, Object... args) {
		// These actions come from the adapter's rows, with the row's message or extra in args[0].
		switch (action) {
		case ACTION_1:
			playVoice((XmppMsg) args[0]);
			break;
		case ACTION_3:
			XmppMsg file = (XmppMsg) args[0];
			if (file.getLocalPath() != null && new File(file.getLocalPath()).exists()) {
				try {
					// The extension taken from the message's name decides how the file is opened.
					FileUtils.openFile(file.getLocalPath(), FileUtils.getExt(file.getName()), this);
				} catch (Exception e) {
					FoxToast.showToast(this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
				}
			} else {
				DownLoaderProxy.getDownloader(this).start(file);
			}
			break;
		case ACTION_JUMP_GROUP_FILE:
			// The group file, notice and album screens open only in a group chat, because
			// openGroupPart returns otherwise.
			openGroupPart(GroupFileView.class, null);
			break;
		case ACTION_JUMP_GROUP_NOTICE:
			openGroupPart(GroupNoticeActivity.class, null);
			break;
		case ACTION_JUMP_GROUP_ALBUM:
			GroupAlbumExtra extra = (GroupAlbumExtra) args[0];
			GroupAlbumListModel album = new GroupAlbumListModel();
			try {
				album.setId(Long.parseLong(extra.getId()));
			} catch (NumberFormatException e) {
				// An album id that is not a number opens nothing.
				return;
			}
			album.setName(extra.getAlbumName());
			album.setUid(extra.getUid());
			openGroupPart(GroupPicActivity.class, album);
			break;
		default:
			break;
		}
	}

	private void openGroupPart(Class<?> screen, GroupAlbumListModel album) {
		if (forumDTO == null) {
			return;
		}
		Intent intent = new Intent(this, screen);
		intent.putExtra("key_forum_dto", forumDTO);
		if (album != null) {
			intent.putExtra("album", album);
		}
		startActivity(intent);
	}

	/** Copy (text) and forward for a long-pressed message. */
	private void showMessageMenu(final XmppMsg msg) {
		// A text message gets Copy at index 0 and Forward at 1. Other messages get only Forward at
		// 0, so which == 0 means copy only for text.
		final boolean text = msg.getMessageType() == 0;
		String[] items = text ? new String[] { getString(R.string.widget_copy), getString(R.string.online_disk_operate_transmit) }
				: new String[] { getString(R.string.online_disk_operate_transmit) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (text && which == 0) {
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText(null, msg.getMessage()));
				} else {
					Intent intent = new Intent(FleafChatView.this, ForwardViewActivity.class);
					intent.putExtra("ForwardContent", msg);
					startActivity(intent);
				}
			}
		}).show();
	}

	/** Download states of voices and files (from the downloader's thread). */
	@Override
	public void statusChanged(final Object... args) {
		// Downloader callbacks come from the downloader's thread, so all work is moved to the main
		// looper before touching datas.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Anything with fewer than two arguments, or any callback after the screen began
				// finishing, is ignored.
				if (args.length < 2 || isFinishing()) {
					return;
				}
				// For RUNNING, args[1] is the percent done, and the row is found through the
				// downloader's current download id, matched against uuids.
				if (args[0] == OperatingStatus.RUNNING) {
					int i = indexOf(DownLoaderProxy.getDownloader(FleafChatView.this).getDownloadId());
					if (i >= 0) {
						datas.get(i).setProgress((Integer) args[1]);
						adapter.notifyDataSetChanged();
					}
					return;
				}
				// Every other state needs the message itself in args[1], and that message must
				// still be shown.
				if (!(args[1] instanceof XmppMsg)) {
					return;
				}
				XmppMsg done = (XmppMsg) args[1];
				int i = indexOf(done.getUuid());
				if (i < 0) {
					return;
				}
				XmppMsg item = datas.get(i);
				if (args[0] == OperatingStatus.ERRED) {
					FoxToast.showToast(FleafChatView.this, R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
					return;
				}
				// The path is built from the file directory and the message's name. It is stored
				// in the database under the message's user id and uuid.
				String path = new File(Constants.buildFilePath(), item.getName()).getPath();
				item.setLocalPath(path);
				item.setProgress(100);
				db.updateLocalPath(item.getUserid(), item.getUuid(), path);
				adapter.notifyDataSetChanged();
				if (item.getMessageType() == 2) {
					// A finished voice download plays at once.
					playAudio(item);
				}
			}
		});
	}

	/** Closes when the contact was removed (what 32768 with the contact's id). */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Message) {
			Message msg = (Message) data;
			// msg.obj is compared as a string with contactId. A chat without a contactId ignores
			// this message.
			if (msg.what == 32768 && contactId != null && contactId.equals(String.valueOf(msg.obj))) {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This check comes before the RESULT_OK check, so a cancel from the settings screen
		// reloads too.
		if (requestCode == REQUEST_CHAT_SETTING) {
			reload();
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		// A camera result is sent only if a path was recorded when the camera was started.
		if (requestCode == UIhelper.REQUEST_CAMERA && cameraPath != null) {
			sendFile(cameraPath, 1, 0);
			cameraPath = null;
		} else if (requestCode == UIhelper.REQUEST_SELECT_FILE && data != null) {
			ArrayList<String> paths = data.getStringArrayListExtra(FileExp.FILES_DATA);
			if (paths != null) {
				for (String path : paths) {
					// For example, an extension "JPG" becomes "jpg" and is sent as a picture (1),
					// while "pdf" is sent as a file (3).
					String ext = FileUtils.getExt(path).toLowerCase(Locale.getDefault());
					boolean picture = false;
					for (String e : PICTURE_EXTS) {
						picture |= e.equals(ext);
					}
					// Each picked path becomes its own message, sent separately.
					sendFile(path, picture ? 1 : 3, 0);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK first closes the more panel when it is showing, and only after that reaches the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && vMorePanel != null && vMorePanel.getVisibility() == View.VISIBLE) {
			vMorePanel.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// adapter is null only when onCreate returned early, before anything was registered. The
		// catch covers the receiver not being registered.
		if (adapter != null) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// not registered
			}
			MsgObservable.getInstance().deleteObserver(this);
			DownLoaderProxy.getDownloader(this).deregisterDownloadObserver(this);
			// Releases any player. A recording still in progress is stopped and its file deleted.
			stopAudio();
			if (voiceRecorder != null) {
				stopRecording(false);
			}
		}
		super.onDestroy();
	}
}
