package cn.com.belterix.clover.manager.dto;

/**
 * An article of the teachers' or parents' channel: its thread id (tid) and subject.
 */
public class ChannelDTO {

	private String tid;
	private String subject;

	public String getTid() {
		return tid;
	}

	public String getSubject() {
		return subject;
	}
}
