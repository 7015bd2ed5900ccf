package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Who received a shared file, and the remark sent with it.
 */
public class OnlineDiskReceiveDetail {

	private String remark;
	private List<OnlineDiskReceiverInfo> receivePersonList;

	public String getRemark() {
		return remark;
	}

	public List<OnlineDiskReceiverInfo> getReceivePersonList() {
		return receivePersonList;
	}
}
