package cn.com.belterix.clover.bean;

import java.util.Date;
import java.util.List;

import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

/**
 * A page of the host's letters, newest first, as the letters API returns it.
 */
public class LetterList {

	private boolean success;
	private List<Letter> list;

	public List<Letter> getList() {
		return list;
	}

	/** One letter: who sent it (fid, name), its text and when (dateline, in seconds). */
	public static class Letter {
		private String id;
		private String fid;
		private String name;
		private String content;
		private long dateline;

		/** The letter as the system message that stands for the letters in the chat list. */
		public XmppMsg convert() {
			ServiceBuilder sb = new ServiceBuilder();
			XmppMsg msg = new XmppMsg();
			msg.setUuid(id);
			msg.setSys(1);
			msg.setSysType(SysType.LETTER.getSysTypeValue());
			msg.setMessage(content);
			msg.setUserid(sb.getAccountName());
			msg.setFriendid(sb.buildFriendAccount(fid));
			msg.setUserName(name);
			msg.setType(0);
			msg.setTranstime(new Date(dateline * 1000L));
			return msg;
		}
	}
}
