package cn.com.belterix.clover.entity;

/**
 * Asset lookup reply for a piece of property (name "zc").
 */
public class CaptureResultZc {

	private String name;
	private CaptureEquip value;

	public CaptureEquip getValue() {
		return value;
	}
}
