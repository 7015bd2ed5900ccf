package cn.com.belterix.clover.entity;

/**
 * An entry of a popup menu: its text and icon resources.
 */
public class OperItem {

	private int strId;
	private int drawableId;

	public OperItem(int strId, int drawableId) {
		this.strId = strId;
		this.drawableId = drawableId;
	}

	public int getStrId() {
		return strId;
	}

	public int getDrawableId() {
		return drawableId;
	}
}
