package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * A reply holding one page of a list: whether it succeeded, the server's message and the page's items.
 */
public interface PagedReply<T> {

	boolean isSuccess();

	String getMsg();

	List<T> getList();
}
