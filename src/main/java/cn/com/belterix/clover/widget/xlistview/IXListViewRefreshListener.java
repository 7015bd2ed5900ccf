package cn.com.belterix.clover.widget.xlistview;

/** 下拉刷新回调 */
public interface IXListViewRefreshListener {
	void onRefresh();
}
