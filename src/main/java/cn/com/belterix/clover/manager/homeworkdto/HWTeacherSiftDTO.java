/*
 * Holds a filter teacher's uid and name and passes it between Android components as a Parcelable.
 * The parcel constructor reads the two strings in the same order that writeToParcel writes them,
 * so changing one order without the other swaps the fields.
 */
package cn.com.belterix.clover.manager.homeworkdto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A teacher that the homework list can be filtered by. Two entries are equal when their uids are.
 */
public class HWTeacherSiftDTO implements Parcelable {

	private String uid;
	private String name;

	public HWTeacherSiftDTO() {
	}

	protected HWTeacherSiftDTO(Parcel in) {
		uid = in.readString();
		name = in.readString();
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof HWTeacherSiftDTO))
			return false;
		// Only uid decides equality, and hashCode hashes the same field, so entries with one uid
		// but different names collide in sets and maps; a null uid equals only another null uid.
		String other = ((HWTeacherSiftDTO) o).uid;
		return uid == null ? other == null : uid.equals(other);
	}

	@Override
	public int hashCode() {
		return uid == null ? 0 : uid.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(name);
	}

	public static final Creator<HWTeacherSiftDTO> CREATOR = new Creator<HWTeacherSiftDTO>() {
		@Override
		public HWTeacherSiftDTO createFromParcel(Parcel in) {
			return new HWTeacherSiftDTO(in);
		}

		@Override
		public HWTeacherSiftDTO[] newArray(int size) {
			return new HWTeacherSiftDTO[size];
		}
	};
}
