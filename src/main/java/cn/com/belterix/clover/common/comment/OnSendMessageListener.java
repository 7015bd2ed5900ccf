package cn.com.belterix.clover.common.comment;

import java.util.Map;

/**
 * Receives the text typed in ViewSoftInput (keys "words" and "sendFlag").
 */
public interface OnSendMessageListener {

	void onSend(Map<String, Object> datas);
}
