package cn.com.belterix.clover.widget.xlistview;

/** 加载更多回调 */
public interface IXListViewLoadMore {
	void onLoadMore();
}
