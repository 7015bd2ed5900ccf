package cn.com.belterix.clover.bean;

import java.util.List;

/**
 * Detail of one announcement: its text (information), attachments and whether the reading statistics may be shown ("show").
 */
public class AnnouncementDetail {

	private Information information;
	private List<AnnouncementAttachFile> attachs;
	private String readStatus;

	public Information getInformation() {
		return information;
	}

	public List<AnnouncementAttachFile> getAttachs() {
		return attachs;
	}

	public String getReadStatus() {
		return readStatus;
	}

	/** Title (xxbt), sender (fjrsf), publish time (fbsj) and HTML body (info). */
	public static class Information {
		private String xxbt;
		private String fjrsf;
		private String fbsj;
		private String info;

		public String getXxbt() {
			return xxbt;
		}

		public String getFjrsf() {
			return fjrsf;
		}

		public String getFbsj() {
			return fbsj;
		}

		public String getInfo() {
			return info;
		}
	}

}
