package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Asset lookup reply for a room (name "fj"): the property in it.
 */
public class CaptureResultFj {

	private String name;
	private List<CaptureEquip> value;
}
