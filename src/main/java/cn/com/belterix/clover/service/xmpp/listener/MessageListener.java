/*
 * Handles packets delivered by Smack, acting only on Message packets. Each message with a body is
 * acknowledged to its sender, deduplicated by the uuid in its "cb" extension through MsgCache, and
 * parsed by ServiceBuilder into an XmppMsg. That XmppMsg is then stored, counted in
 * XmppMsgController, broadcast inside the app and shown as a notification. A message without a
 * body is taken as the server's confirmation of a message this client sent. A jabber:x:delay stamp
 * marks a message as offline, which suppresses broadcasts and batches notifications behind a
 * 3-second timer whose flags are shared with the packet thread.
 */
package cn.com.belterix.clover.service.xmpp.listener;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.api.LettersApi;
import cn.com.belterix.clover.album.api.LettersApiImpl;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.bean.LetterList;
import cn.com.belterix.clover.bean.PreloadBean;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.MsgCache;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.entity.ApplyExtra;
import cn.com.belterix.clover.entity.NewApply;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TweetModel;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppDbEngine;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.service.xmpp.XmppService;
import cn.com.belterix.clover.service.xmpp.extension.SimplePacketExtension;
import cn.com.belterix.clover.service.xmpp.filter.MessageFilter;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListener implements PacketListener {
    
    /**
     * Set again for every message with a body, from whether it carries a delay stamp; the later
     * steps of processPacket read it for the current message.
     */
    private volatile boolean isOffline;
    private AppContext appContext;
    private XmppService xmppService;
    private ServiceBuilder beanBuilder;
    /**
     * These three extension objects are created once and reused: their namespaces are overwritten
     * before each acknowledgement, so the values written for one message replace those of the
     * previous one.
     */
    private SimplePacketExtension cbExtension;
    private SimplePacketExtension ffExtension;
    private SimplePacketExtension toExtension;
    /**
     * Delay in milliseconds before the batched offline notification is shown.
     */
    private static final int OFFLINE_DELAY_TIME = 3000;
    /**
     * Set when the message that starts an offline batch is a NEW_PM or NOTICE_RECEIPT;
     * showExtraMsg reads and clears them on the timer thread.
     */
    private volatile boolean hasNewNotice;
    private volatile boolean hasNoticeReceipt;
    private XmppDbEngine dbEngine;
    /**
     * processPacket goes on past the acknowledgement only when add returns true for the uuid.
     */
    private MsgCache cache;

    /**
     * The service must already provide its DbEngine, because it is fetched once here and used for
     * all later writes.
     */
    public MessageListener(XmppService xmppService) {
        this.xmppService = xmppService;
        this.dbEngine = xmppService.getDbEngine();
        this.beanBuilder = new ServiceBuilder();
        initSPExtensions();
        appContext = AppContext.getInstance();
        cache = new MsgCache();
    }
    // group ids of forums set to 2 (blocked); their messages get shield status 2
    private List<String> blackList = new ArrayList<String>();
    /**
     * Clears the list before refilling, so repeated calls rebuild it instead of piling up
     * duplicate group ids.
     */
    private void fillList(List<ForumDTO> forums) {
    	blackList.clear();
    	for (ForumDTO forum : forums) {
            if(2 == forum.getSet()){
            	blackList.add(beanBuilder.getGroupId(forum));
            }
        }
    }
    /**
     * Tries the cached forum list first; if it is null, it forces one refresh and tries again. If
     * both are null the message keeps its shield status. It only ever sets status 2 and never
     * clears it. An HttpException from the refresh reaches doFilter, which swallows it.
     */
    private void groupMsgFilter(XmppMsg msg) throws HttpException {
    	resertList();
        List<ForumDTO> forums = appContext.getForumList();
        if(forums != null){
        	fillList(forums);
        	if(blackList.contains(msg.getGroupId())){
        		msg.setShieldStatus(2);
        	}
        }else{
            appContext.refreshForumList(true);
            forums = appContext.getForumList();
            if(forums != null){
            	fillList(forums);
            	if(blackList.contains(msg.getGroupId())){
            		msg.setShieldStatus(2);
            	}
            }
        }
    }
    private void resertList(){
    	blackList.clear();
    }
    
    /**
     * Starts a one-shot Timer thread. After 3000 ms it shows the offline notification for the
     * message that opened the batch, clears isRunning so a later offline message can schedule
     * again, and cancels its own thread. Example: offline messages A, B and C arrive within 3 s; A
     * schedules, B and C are skipped, and only A is notified.
     */
    private void sendOfflineNotify(final XmppMsg xMsg) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showNotification(xMsg, true);
                isRunning = false;
                timer.cancel();
            }
        }, OFFLINE_DELAY_TIME);
    }
    
    /**
     * The names "cb", "ff" and "to" are the element names the acknowledgement carries; their
     * namespaces are set per message.
     */
    private void initSPExtensions() {
        cbExtension = new SimplePacketExtension("cb");
        ffExtension = new SimplePacketExtension("ff");
        toExtension = new SimplePacketExtension("to");
    }
    
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof Message) {
            Message msg = (Message) packet;
            // The timestamp comes from the "st" extension, or the current time if there is none; a
            // delay stamp below can replace it.
            String timeStamp = getServerTimer(msg);
            // The uuid is an empty string when the message has no "cb" extension.
            String uuid = setCallBackIQ(msg, timeStamp);
            if (msg.getBody() != null) {
                // A delay extension means the server stored the message while the client was away;
                // its stamp becomes the message time.
                DelayInformation extenion = (DelayInformation) 
                        msg.getExtension("x", "jabber:x:delay");
                if (extenion != null) {
                    isOffline = true;
                    timeStamp = DateUtils.formatDate(extenion.getStamp(), "yyyy-MM-dd HH:mm:ss.SSS");
                } else {
                    isOffline = false;
                }
                // ffExtension is shared, so its namespace has to be set here, before
                // sendFeedbackMsg attaches it.
                boolean groupUserType = MessageFilter.isGroupMessage(msg.getBody());
                if (groupUserType) {
                    ffExtension.setNamespace("c2g");
                } else {
                    ffExtension.setNamespace("c2c");
                }
                // The acknowledgement goes out before the duplicate check, so a resent duplicate
                // is still acknowledged but not processed again.
                sendFeedbackMsg(msg.getFrom(), uuid);
                if(cache.add(uuid)) {
                    XmppMsg xMsg = beanBuilder.parseMessage(msg, uuid, timeStamp);
                    // A message with sys == 2 carries a comma-separated list handed to
                    // updateReceiptStatus, so "a,b" updates two entries. Such messages are never
                    // stored, counted or notified.
                    if (xMsg.getSys() == 2) {
                        dbEngine.updateReceiptStatus(xMsg.getMessage().split(","));
                        if(!isOffline){
                            sendReceiveMessageBroadCast(xMsg);
                        }
                    } else {
                        // doFilter returns true only for FEED_DEL, which ends all further
                        // handling. Group messages pass through it but may come back with shield
                        // status 2.
                        if(!doFilter(xMsg)) {
                            if(xMsg != null) {
                                xMsg.setIsread(1);
                                if(SysType.APPLY_SUCCESS.getSysTypeValue().equals(xMsg.getSysType())) {
                                    // For APPLY_SUCCESS, transApplyMsg is tried first. A new row
                                    // is inserted only when it returns false.
                                    if(!dbEngine.transApplyMsg(xMsg)) {
                                        dbEngine.insertInnerMessage(xMsg);
                                    }
                                } else if(SysType.LETTER.getSysTypeValue().equals(xMsg.getSysType())) {
                                    // LETTER and APP_MSG messages are dropped entirely when
                                    // offline. When online, the pushed message is replaced by the
                                    // latest one fetched from the server, and a null result stops
                                    // handling.
                                    if(isOffline) {
                                        return;
                                    } else {
                                        xMsg = saveLetterMsg(xMsg);
                                        if(xMsg == null) {
                                            return;
                                        }
                                    }
                                } else if(SysType.APP_MSG.getSysTypeValue().equals(xMsg.getSysType())) {
                                    if(isOffline) {
                                        return;
                                    } else {
                                        xMsg = saveAppMsg(xMsg);
                                        if(xMsg == null) {
                                            return;
                                        }
                                    }
                                } else {
                                    dbEngine.insertInnerMessage(xMsg);
                                }
                                // Because this is a single &, doSysMessageAction runs for every
                                // message, shielded ones included, so removals and broadcasts
                                // still happen. The counter rises only when the message is
                                // unshielded and the action returned false.
                                if(xMsg.getShieldStatus() != 2
                                        & !doSysMessageAction(xMsg,isOffline)) {
                                    messageCount(xMsg.getSysType(), xMsg.getSys());
                                }
                                if (!isOffline) {
                                    sendReceiveMessageBroadCast(xMsg);
                                }
                                // A CLASS_REMOVE message stops here because IsClassRemoveMsg has
                                // already shown its own notification.
                                if(IsClassRemoveMsg(xMsg)) {
                                    return;
                                }
                            }
                            // Only shield status 0 notifies; a message set to 2 by the group
                            // blocklist stays silent.
                            if(xMsg != null && 
                                    xMsg.getShieldStatus() == 0) {
                                if(!isOffline) {
                                    showNotification(xMsg, false);
                                } else if (SysType.APPLY_FAIL.getSysTypeValue().equals(xMsg.getSysType())) {
                                    NotificationUtils.showNotification(xmppService, xMsg);
                                } else if (SysType.GIFT_SEND_OUT.getSysTypeValue().equals(xMsg.getSysType())) {    
                                    NotificationUtils.showNotification(xmppService, xMsg);
                                } else if(!isRunning){
                                    isRunning = true;
                                    sendOfflineNotify(xMsg);
                                    if (SysType.NOTICE_RECEIPT.getSysTypeValue().equals(xMsg.getSysType())) {
                                        hasNoticeReceipt = true;
                                    } else if (SysType.NEW_PM.getSysTypeValue().equals(xMsg.getSysType())) {
                                        hasNewNotice = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // A bodyless message confirms a sent message: it is stored with status -2 and the
                // server timestamp. The success broadcast is sent only if a row was updated.
                if (dbEngine.updateSendMessageStatus(uuid, timeStamp, -2)) {
                    sendMsgSuccessBroadcast(uuid, timeStamp);
                }
            }
        }
    }

    /**
     * The pushed message is not used. The method calls loadLetters(1, 1, -1), takes the first
     * listed letter, converts it, marks it read and writes it. Any exception or an empty list
     * returns null, which makes processPacket stop.
     */
    private XmppMsg saveLetterMsg(XmppMsg xMsg) {
        XmppMsg msg = null;
        LettersApi api = new LettersApiImpl();
        try {
            String json = api.loadLetters(1, 1, -1);
            LetterList letter = new Gson().fromJson(json, LetterList.class);
            if(letter != null && !CollectionUtils.isEmpty(letter.getList())) {
                msg = letter.getList().get(0).convert();
                msg.setIsread(1);
                dbEngine.updateXmppMsg(msg);
            }
        } catch (Exception e) {} 
        return msg;
    }

    /**
     * Fetches the "notice_center" preload config and converts its message. appMsgCounter rises
     * only when updateXmppMsg reports success; otherwise, or on any exception, it returns null so
     * processPacket stops.
     */
    private XmppMsg saveAppMsg(XmppMsg xMsg) {
        XmppMsg msg = null;
        SettingApiImpl impl = new SettingApiImpl();
        try {
            String json = impl.preLoadConfig("notice_center");
            PreloadBean configs = new Gson().fromJson(json, PreloadBean.class);
            if(configs != null && configs.getNoticeCenterMap() != null) {
                msg = configs.getNoticeCenterMap().getMessage().convert();
                msg.setIsread(1);
                if(dbEngine.updateXmppMsg(msg)) {
                    XmppMsgController.appMsgCounter.incrementAndGet();
                } else {
                    msg = null;
                }
            }
        } catch (Exception e) {}
        return msg;
    }

    /**
     * The group id is checked first, so a FEED_DEL that carries a group id is treated as a group
     * message and not filtered. Group messages always return false.
     */
    private boolean doFilter(XmppMsg xMsg) {
        if(xMsg.getGroupId() != null) {
            try {
                groupMsgFilter(xMsg);
            }catch (HttpException e) {    }    
        } else if (SysType.FEED_DEL.getSysTypeValue().equals(xMsg.getSysType())) {
            String extras = xMsg.getExtras();
            try {
                if (extras != null) {
                    JSONObject jObj = new JSONObject(xMsg.getExtras());
                    // With no observers registered, the tweet cache is refreshed directly by id.
                    // Otherwise an android Message with what 8 and the id is passed to the
                    // observers.
                    if (MsgObservable.getInstance().countObservers() == 0) {
                        TweetModel model = new TweetModel();
                        model.refreshOTweetCache(jObj.getString("id"));
                    } else {
                        android.os.Message msg = new android.os.Message();
                        msg.what = 8;
                        msg.obj = jObj.getString("id");
                        MsgObservable.getInstance().notifyMsgObservers(msg);
                    }
                }
            } catch (JSONException e) {}
            // This returns true even when the extras are null or not valid JSON, so feed deletions
            // are never stored or notified.
            return true;
        }
        return false;
    }

    private boolean IsClassRemoveMsg(XmppMsg xMsg) {
        if (SysType.CLASS_REMOVE.getSysTypeValue().equals(xMsg.getSysType())) {
            // A teacher whose comma-separated class id lists more than one class, as in "12,34"
            // which splits into 2, keeps the session. Anyone else, as with "12", gets the relogin
            // broadcast.
            ContactItem contactItem  = NativeUtils.getInstance(xmppService).getHost();
            if (contactItem.isTeacher() && contactItem.getClassId().split(",").length > 1) {
                
            } else {
                Intent i = new Intent("action.main.relogin");
                i.setPackage(appContext.getPackageName());
                appContext.sendBroadcast(i);
            }
            Intent intent = new Intent();
            // The state notification with id 36 and the message text is shown in both cases, and
            // true tells processPacket to stop.
            NotificationUtils.showMsgState(36, xMsg.getMessage(), intent, xmppService);
            return true;
        }
        return false;
    }

    /**
     * Only the first matching branch counts, so each message raises one category, except
     * NEW_APPLY, which raises both the new-friend and message counters. sys == 0 is tested before
     * the letter and feed lists, so a letter-type sysType with sys 0 counts as a message.
     */
    private void messageCount(String sysType, int sys) {
        if(SysType.NEW_APPLY.getSysTypeValue().equals(sysType)) {
            XmppMsgController.newFriendCounter.incrementAndGet();
            XmppMsgController.msgCounter.incrementAndGet();
        }
 else if (CollectionUtils.isContain(Constants.pm, sysType) || sys == 0) {
            XmppMsgController.msgCounter.incrementAndGet();
        } else if (CollectionUtils.isContain(Constants.letter, sysType)) {
            XmppMsgController.letterCounter.incrementAndGet();
        } else if (CollectionUtils.isContain(Constants.feed, sysType)) {
            XmppMsgController.tweetCounter.incrementAndGet();
        } else if (SysType.NEW_NOTICE.getSysTypeValue().equals(sysType)) {
            XmppMsgController.noticeCounter.incrementAndGet();
        } else if (CollectionUtils.isContain(Constants.homework, sysType)) {
            XmppMsgController.zuoyCounter.incrementAndGet();
        } else if (CollectionUtils.isContain(Constants.exam, sysType)) {
            XmppMsgController.ceyCounter.incrementAndGet();
        } else if (SysType.NEW_MICRO.getSysTypeValue().equals(sysType)) {
            XmppMsgController.weikCounter.incrementAndGet();
        } else if (CollectionUtils.isContain(Constants.relatedMe, sysType)) {
            XmppMsgController.relativeCounter.incrementAndGet();
        } else if (SysType.SCORE_PUBLISH.getSysTypeValue().equals(sysType)) {
            XmppMsgController.chengjdCounter.incrementAndGet();
        } else if (SysType.NEW_CLASS_ALBUM.getSysTypeValue().equals(sysType)) {
            XmppMsgController.classAlbumCounter.incrementAndGet();
        } else if (SysType.NEW_CLASS_FILE.getSysTypeValue().equals(sysType)) {
            XmppMsgController.classfileCounter.incrementAndGet();
        }
    }

    /**
     * The isOffline parameter hides the field: the timer passes true and the online path passes
     * false, whatever the field holds by then.
     */
    private void showNotification(XmppMsg xMsg, boolean isOffline) {
        if (!isOffline) {
            NotificationUtils.showNotification(xmppService, xMsg);
        } else {
            NotificationUtils.showOfflineNotification(xmppService, xMsg);
            showExtraMsg();
        }
    }
    /**
     * True from scheduling an offline timer until it fires. It is set on the packet thread and
     * cleared on the timer thread, hence volatile, and it keeps at most one timer pending.
     */
    private volatile boolean isRunning = false;
    /**
     * If both flags are set, the new-notice text wins because it is assigned second; both set the
     * same view type. Nothing is shown when neither flag is set.
     */
    private void showExtraMsg() {
        Intent intent = new Intent(xmppService, Main.class);
        String msg = null;
        if (hasNoticeReceipt) {
            hasNoticeReceipt = false;
            intent.putExtra("key_view_type", ViewType.TWEET.toString());
            msg = xmppService.getString(R.string.has_notice_receipt);
        }
        if (hasNewNotice) {
            hasNewNotice = false;
            intent.putExtra("key_view_type", ViewType.TWEET.toString());
            msg = xmppService.getString(R.string.has_new_notice);
        }
        if(msg != null) {
            NotificationUtils.showMsgState(33, msg, intent, xmppService);
        }
    }
    
    /**
     * The broadcast is limited to the app's own package.
     */
    private void sendReceiveMessageBroadCast(XmppMsg msg) {
        Intent intent = new Intent("cn.com.belterix.clover.xm.newMessage");
        intent.putExtra("message", msg);
        intent.setPackage(appContext.getPackageName());
        xmppService.sendBroadcast(intent);
    }
    
    /**
     * Only the first "st" extension counts, and its namespace holds the time. A value containing T
     * or Z is treated as UTC and converted to local time; any other value, empty included, is
     * returned unchanged.
     */
    private String getServerTimer(Message ms) {
        String st;
        for (PacketExtension p : ms.getExtensions()) {
            if (!"st".equals(p.getElementName())) {
                continue;
            }
            st = p.getNamespace();
            if (!StringUtils.isEmpty(st) && (st.contains("T") || st.contains("Z"))) {
                st = DateUtils.UTC2LocalTime(st);
            }
            return st;
        }
        st = DateUtils.formatNowDate();
        return st;
    }
    
    private synchronized String setCallBackIQ(Message ms, String transtime) {
        String uuid = "";
        // If several "cb" extensions are present, the last one's namespace wins.
        for (PacketExtension p : ms.getExtensions()) {
            if ("cb".equals(p.getElementName())) {
                uuid = p.getNamespace();
            } 
        }
        return uuid;
    }
    
    // acknowledges receipt of a message back to its sender
    private void sendFeedbackMsg(String From, String uuid) {
        // The reply goes to the original sender through setTo, carrying the uuid in "cb", the chat
        // kind in "ff" and the host id in "to". It is sent only when a chat manager exists and the
        // host has a non-empty id; otherwise nothing is sent.
        try {
            ChatManager chatManager = XmppConnectTool.getInstance(xmppService).getChatManager();
            if (chatManager != null) {
                Chat newchat = chatManager.createChat("", null);
                Message feedbackMsg = new Message();
                feedbackMsg.setTo(From);
                cbExtension.setNamespace(uuid);
                feedbackMsg.addExtension(cbExtension);
                feedbackMsg.addExtension(ffExtension);
                ContactItem host  = AppContext.getInstance().getHost();
                if (host != null && !TextUtils.isEmpty(host.getId())) {
                    String mto = host.getId();
                    if (!StringUtils.isEmpty(mto)) {
                        toExtension.setNamespace(mto);
                        feedbackMsg.addExtension(toExtension);
                    }
                    newchat.sendMessage(feedbackMsg);
                }
            }
        } catch (XMPPException e) {
            // A failed acknowledgement is only logged; processPacket goes on handling the message.
            LogUtils.e("FeedbackMsg fail-->：" + e.getMessage());
            e.printStackTrace();
        }
    }
        /**
         * Tells the sending screens that the message with this uuid was confirmed, along with the
         * server timestamp now stored for it.
         */
        private void sendMsgSuccessBroadcast(String id, String timeStamp) {
            Intent intent = new Intent("cn.com.belterix.clover.xm.send.success");
            intent.putExtra("uuid", id);
            intent.putExtra("timeStamp", timeStamp);
            intent.setPackage(appContext.getPackageName());
            xmppService.sendBroadcast(intent);
        }
        /**
         * Returns true only when a conversation was deleted, because the current user was removed
         * from a group or the group was dissolved; processPacket then skips the counter. Messages
         * with sys <= 0 return false at once, and every other type returns false after its side
         * effect.
         */
        private boolean doSysMessageAction(XmppMsg xmppMsg, boolean isOffline) {
        	if(xmppMsg.getSys()<=0){
        		return false;
        	}
            if (SysType.GROUP_MEM_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())) {
            	if(TextUtils.isEmpty(xmppMsg.getExtras())){
            		return false;
            	}
            	ApplyExtra extra = new Gson().fromJson(xmppMsg.getExtras(), ApplyExtra.class);
            	// The local conversation and group are deleted only when the removed uid is the
            	// host's own id.
            	if(NativeUtils.getInstance(xmppService).getHost().getId().equals(extra.getUid())){
            		dbEngine.deleteOneConversation(xmppMsg);
                    if (!TextUtils.isEmpty(xmppMsg.getGroupId())) {
                     dbEngine.deleteGroupById(xmppMsg.getGroupId());
                    }
            		return true;
            	}
                return false;
            } else if (SysType.GROUP_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())) {
                dbEngine.deleteOneConversation(xmppMsg);
                if (!TextUtils.isEmpty(xmppMsg.getGroupId())) {
                    dbEngine.deleteGroupById(xmppMsg.getGroupId());
                }
                return true;
            } else if (SysType.GROUP_NAME_CHANGE.getSysTypeValue().equals(xmppMsg.getSysType())) {
                if (!TextUtils.isEmpty(xmppMsg.getGroupId()) && !TextUtils.isEmpty(xmppMsg.getGroupName())) {
                    dbEngine.groupNamesChange(xmppMsg.getGroupId(), xmppMsg.getGroupName());
                }
            } else if (SysType.FRIEND_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())) {
                // The friend is removed from the AppContext contacts first, then searched for in
                // the first contact group. On a match, the list entry, count, contact row and
                // messages are removed.
                if (!TextUtils.isEmpty(xmppMsg.getExtras())) {
                    NewApply user = new Gson().fromJson(xmppMsg.getExtras(), NewApply.class);
                    if(appContext != null) {
                        if (appContext.getContactItem(user.getUid()) != null) {
                            appContext.deleteFriend(user.getUid());
                        }
                    }
                    List<ContactGroup> grouplist = appContext.getGroupList();
                    if (!CollectionUtils.isEmpty(grouplist)) {
                        ContactGroup friends = grouplist.get(0);
                        for (User friend : friends.getList()) {
                            if (friend.getUserId() == Long.valueOf(user.getUid())) {
                                friends.getList().remove(friend);
                                friends.refreshCount(friend.getUserId(), false);
                                DBContactsHelper.getInstance().delete(user.getUid());
                                dbEngine.deleteFriendMessage(beanBuilder.buildFriendAccount(user.getUid()));
                                // Returning right after removing from the list being iterated ends
                                // the for-each loop, so iteration never continues over the changed
                                // list.
                                return false;
                            }
                        }
                    }
                }
            } else if (SysType.MAIL_CHANGE.getSysTypeValue().equals(xmppMsg.getSysType())) {
                Intent intent = new Intent();
                intent.setAction("action_mail_change");
                intent.setPackage(xmppService.getPackageName());
                xmppService.sendBroadcast(intent);
            } else if (SysType.USER_REMOVED.getSysTypeValue().equals(xmppMsg.getSysType())) {
                Intent intent = new Intent();
                intent.setAction("cn.com.belterix.Settings.USER_REMOVED");
                intent.putExtra("msg", xmppMsg.getMessage());
                intent.setPackage(xmppService.getPackageName());
                xmppService.sendBroadcast(intent);
            } else if (!isOffline && SysType.CHANGE_PASSWORD.getSysTypeValue().equals(xmppMsg.getSysType())) {
                Intent intent = new Intent();
                intent.setAction("action.main.logout");
                intent.putExtra("msg", xmppMsg.getMessage());
                intent.setPackage(xmppService.getPackageName());
                xmppService.sendBroadcast(intent);
            }
            return false;
        }
    

}
