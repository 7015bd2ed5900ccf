/*
 * One entry of an announcement column list, with title, publish time and sender read-only. Only
 * the column id and the read mark can be set, so a screen can note which column an item came from
 * and mark it read locally.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;

/**
 * One school announcement of a column list; ydbj is "1" once read, "0" before.
 */
public class SchoolAnnouncement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String columnId;
	private String xxbt;
	private String fbsj;
	private String fjrsf;
	private String ydbj;

	public String getId() {
		return id;
	}

	public String getXxbt() {
		return xxbt;
	}

	public String getFbsj() {
		return fbsj;
	}

	public String getFjrsf() {
		return fjrsf;
	}

	public String getYdbj() {
		return ydbj;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public void setYdbj(String ydbj) {
		this.ydbj = ydbj;
	}
}
