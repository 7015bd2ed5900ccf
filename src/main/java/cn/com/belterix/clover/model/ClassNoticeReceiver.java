package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * A class that a school notice can be sent to, and whether it is ticked.
 */
public class ClassNoticeReceiver implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private boolean checked;

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
