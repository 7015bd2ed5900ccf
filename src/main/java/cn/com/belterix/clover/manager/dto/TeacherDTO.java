/*
 * Holds a teacher filter choice and passes it between screens as a Parcelable. teacherId and then
 * authorName are written and read as two strings in the same order. Reordering only one of the two
 * methods would quietly exchange the id and the shown name.
 */
package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A teacher (author) to filter by.
 */
public class TeacherDTO implements Parcelable {

	private String teacherId;
	private String authorName;

	public TeacherDTO() {
	}

	protected TeacherDTO(Parcel in) {
		teacherId = in.readString();
		authorName = in.readString();
	}

	public String getTeacherId() {
		return teacherId;
	}

	public String getAuthorName() {
		return authorName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(teacherId);
		dest.writeString(authorName);
	}

	public static final Creator<TeacherDTO> CREATOR = new Creator<TeacherDTO>() {
		@Override
		public TeacherDTO createFromParcel(Parcel in) {
			return new TeacherDTO(in);
		}

		@Override
		public TeacherDTO[] newArray(int size) {
			return new TeacherDTO[size];
		}
	};
}
