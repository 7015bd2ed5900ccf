/*
 * Holds an exam's id and title and carries it between screens as a Parcelable. The parcel
 * constructor reads a long id and then a string title, the same order in which writeToParcel
 * writes them. Changing one order without the other would misread the parcel.
 */
package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An exam (class test) that a teacher gave: its id and title.
 */
public class ExamDTO implements Parcelable {

	private long id;
	private String title;

	public ExamDTO() {
	}

	protected ExamDTO(Parcel in) {
		id = in.readLong();
		title = in.readString();
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
	}

	public static final Creator<ExamDTO> CREATOR = new Creator<ExamDTO>() {
		@Override
		public ExamDTO createFromParcel(Parcel in) {
			return new ExamDTO(in);
		}

		@Override
		public ExamDTO[] newArray(int size) {
			return new ExamDTO[size];
		}
	};
}
