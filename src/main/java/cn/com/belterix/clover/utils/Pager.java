package cn.com.belterix.clover.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged list: the page asked for and, once loaded, its content.
 */
public class Pager<T> {

	private final int pageSize;
	private final int currentPage;
	private List<T> content = new ArrayList<T>();

	public Pager(int pageSize, int currentPage) {
		this.pageSize = pageSize;
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public List<T> getContent() {
		return content;
	}

	public void setContent(List<T> content) {
		this.content = content == null ? new ArrayList<T>() : content;
	}
}
