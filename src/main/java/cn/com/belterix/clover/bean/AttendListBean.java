/*
 * One page of activity attendees, offered through PagedReply as a success flag, a message and the
 * AttendBean entries.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.PagedReply;

import java.util.List;

/**
 * Reply of the attendee list of an activity.
 */
public class AttendListBean implements PagedReply<AttendBean> {

	private boolean success;
	private String msg;
	private List<AttendBean> list;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public List<AttendBean> getList() {
		return list;
	}
}
