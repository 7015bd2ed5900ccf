/*
 * Holds one asset record as plain text fields, each read through its own getter. There are no
 * setters and no constructor that takes values, so the fields can only be filled by reflection or
 * deserialization. A field missing from the source data reads back as null.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * A piece of school property (equipment) found by its asset code.
 */
public class CaptureEquip implements Serializable {

	/**
	 * The version is fixed so that stored serialized copies stay readable while the fields stay
	 * compatible. Changing it makes older copies fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String and none is parsed here, so callers that need a number or a date
	 * must convert the text themselves.
	 */
	private String sbmc;
	private String teacherName;
	private String roomName;
	private String departmentName;
	private String xkjbmmc;
	private String sfjrkdzc;
	private String pp;
	private String yqdm;
	private String gzrq;
	private String gcclf;
	private String ggxh;
	private String jldw;
	private String rksj;
	private String dj;
	private String zjjbr;
	private String gdzcbh;
	private String ctsbkch;
	private String kch;
	private String gys;
	private String jhczyf;
	private String zjfs;
	private String zjpdh;
	private String bz;

	public String getSbmc() {
		return sbmc;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getXkjbmmc() {
		return xkjbmmc;
	}

	public String getSfjrkdzc() {
		return sfjrkdzc;
	}

	public String getPp() {
		return pp;
	}

	public String getYqdm() {
		return yqdm;
	}

	public String getGzrq() {
		return gzrq;
	}

	public String getGcclf() {
		return gcclf;
	}

	public String getGgxh() {
		return ggxh;
	}

	public String getJldw() {
		return jldw;
	}

	public String getRksj() {
		return rksj;
	}

	public String getDj() {
		return dj;
	}

	public String getZjjbr() {
		return zjjbr;
	}

	public String getGdzcbh() {
		return gdzcbh;
	}

	public String getCtsbkch() {
		return ctsbkch;
	}

	public String getKch() {
		return kch;
	}

	public String getGys() {
		return gys;
	}

	public String getJhczyf() {
		return jhczyf;
	}

	public String getZjfs() {
		return zjfs;
	}

	public String getZjpdh() {
		return zjpdh;
	}

	public String getBz() {
		return bz;
	}
}
