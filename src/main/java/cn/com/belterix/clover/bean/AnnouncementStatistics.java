package cn.com.belterix.clover.bean;

import java.util.List;
import java.util.Map;

/**
 * Reading statistics of an announcement: counts, and the readers grouped under the keys of keyList.
 */
public class AnnouncementStatistics {

	private int readCount;
	private int notreadCount;
	private List<String> keyList;
	private Map<String, List<String>> gyMap;

	public int getReadCount() {
		return readCount;
	}

	public int getNotreadCount() {
		return notreadCount;
	}

	public List<String> getKeyList() {
		return keyList;
	}

	public Map<String, List<String>> getGyMap() {
		return gyMap;
	}
}
