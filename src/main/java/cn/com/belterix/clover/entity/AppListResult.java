package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Reply of the app store list.
 */
public class AppListResult extends MsgResult implements PagedReply<ClassApp> {

	private List<ClassApp> list;

	public List<ClassApp> getList() {
		return list;
	}
}
