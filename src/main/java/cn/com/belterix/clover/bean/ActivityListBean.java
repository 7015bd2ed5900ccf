package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.PagedReply;

import java.util.List;

/**
 * Reply of the activity calls (list of activities, or a posted comment).
 */
public class ActivityListBean implements PagedReply<ActivityListItemBean> {

	private boolean success;
	private String msg;
	private List<ActivityListItemBean> list;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public List<ActivityListItemBean> getList() {
		return list;
	}
}
