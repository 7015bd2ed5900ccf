package cn.com.belterix.clover.common.listener;

/**
 * Told when a notice has been published, so the notice list can refresh.
 */
public interface OnPubNoticeListener {

	void onPub();
}
