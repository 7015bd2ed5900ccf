package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * A receiver of a shared file.
 */
public class OnlineDiskReceiverInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getName() {
		return name;
	}
}
