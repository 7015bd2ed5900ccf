/*
 * Holds a grade filter choice and passes it between screens as a Parcelable. writeToParcel writes
 * levelId, grade and levelGradeName as three strings, and the parcel constructor reads them back
 * in that same order. Because all three are strings, a mismatched order would not fail; it would
 * silently swap the values. CREATOR is what lets Android rebuild single instances and arrays.
 */
package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A grade to filter by: the school level (levelId), the grade within it, and the name shown (levelGradeName).
 */
public class GradeDTO implements Parcelable {

	private String levelId;
	private String grade;
	private String levelGradeName;

	public GradeDTO() {
	}

	protected GradeDTO(Parcel in) {
		levelId = in.readString();
		grade = in.readString();
		levelGradeName = in.readString();
	}

	public String getLevelId() {
		return levelId;
	}

	public String getGrade() {
		return grade;
	}

	public String getLevelGradeName() {
		return levelGradeName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(levelId);
		dest.writeString(grade);
		dest.writeString(levelGradeName);
	}

	public static final Creator<GradeDTO> CREATOR = new Creator<GradeDTO>() {
		@Override
		public GradeDTO createFromParcel(Parcel in) {
			return new GradeDTO(in);
		}

		@Override
		public GradeDTO[] newArray(int size) {
			return new GradeDTO[size];
		}
	};
}
