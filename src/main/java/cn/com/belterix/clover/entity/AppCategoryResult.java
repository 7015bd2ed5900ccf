package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Reply of the app store categories.
 */
public class AppCategoryResult extends MsgResult {

	private List<String> list;

	public List<String> getList() {
		return list;
	}
}
