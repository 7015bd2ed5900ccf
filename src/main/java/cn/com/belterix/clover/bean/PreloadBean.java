package cn.com.belterix.clover.bean;

import java.util.Date;
import java.util.List;

import cn.com.belterix.clover.entity.Advertisement;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

/**
 * Reply of the preload call: the sections asked for (ads, forums, notice settings, notice
 * center); a section not asked for stays null.
 */
public class PreloadBean {

	private boolean success;
	private List<Advertisement> adsList;
	private List<ForumDTO> forumList;
	private NativeSetting noticeConfig;
	private NoticeCenterBean noticeCenterMap;

	public boolean isSuccess() {
		return success;
	}

	public List<Advertisement> getAdsList() {
		return adsList;
	}

	public List<ForumDTO> getForumList() {
		return forumList;
	}

	public NativeSetting getNoticeConfig() {
		return noticeConfig;
	}

	public NoticeCenterBean getNoticeCenterMap() {
		return noticeCenterMap;
	}

	/** The notice center: school server hosts, their token and the newest app message. */
	public static class NoticeCenterBean {
		private String token;
		private String schoolhost;
		private String districthost;
		private NoticeMessage message;

		public String getToken() {
			return token;
		}

		public String getSchoolhost() {
			return schoolhost;
		}

		public String getDistricthost() {
			return districthost;
		}

		public NoticeMessage getMessage() {
			return message;
		}
	}

	/** The newest message of the notice center; dateline is in seconds. */
	public static class NoticeMessage {
		private String id;
		private String title;
		private long dateline;

		/** The message as the system message that stands for the app messages in the chat list. */
		public XmppMsg convert() {
			XmppMsg msg = new XmppMsg();
			msg.setUuid(id);
			msg.setSys(1);
			msg.setSysType(SysType.APP_MSG.getSysTypeValue());
			msg.setMessage(title);
			msg.setUserid(new ServiceBuilder().getAccountName());
			msg.setType(0);
			msg.setTranstime(new Date(dateline * 1000L));
			return msg;
		}
	}
}
