/*
 * Holds a class a homework can be sent to, together with a selected flag that the screen toggles
 * through setSelected, and passes it between screens as a Parcelable. The parcel holds id, name
 * and selected in that order in both writeToParcel and the parcel constructor.
 */
package cn.com.belterix.clover.manager.homeworkdto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class that a homework can be sent to, and whether it is chosen.
 */
public class HWClassesDTO implements Parcelable {

	private String id;
	private String name;
	private boolean selected;

	public HWClassesDTO() {
	}

	protected HWClassesDTO(Parcel in) {
		id = in.readString();
		name = in.readString();
		// The flag travels as an int: writeToParcel writes 1 or 0, and only 1 reads back as
		// chosen.
		selected = in.readInt() == 1;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(selected ? 1 : 0);
	}

	public static final Creator<HWClassesDTO> CREATOR = new Creator<HWClassesDTO>() {
		@Override
		public HWClassesDTO createFromParcel(Parcel in) {
			return new HWClassesDTO(in);
		}

		@Override
		public HWClassesDTO[] newArray(int size) {
			return new HWClassesDTO[size];
		}
	};
}
