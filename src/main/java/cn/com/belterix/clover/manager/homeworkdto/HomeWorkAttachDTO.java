package cn.com.belterix.clover.manager.homeworkdto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file attached to a homework, an answer or a reference answer: its id, the id of the stored
 * file (resourceId, from which the download address is built), name, suffix, kind and, for a
 * voice, its length in seconds.
 */
public class HomeWorkAttachDTO implements Parcelable {

	private String id;
	private String resourceId;
	private String name;
	private String suffix;
	private int fileType;
	private long length;

	public HomeWorkAttachDTO() {
	}

	protected HomeWorkAttachDTO(Parcel in) {
		id = in.readString();
		resourceId = in.readString();
		name = in.readString();
		suffix = in.readString();
		fileType = in.readInt();
		length = in.readLong();
	}

	public String getId() {
		return id;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getName() {
		return name;
	}

	public String getSuffix() {
		return suffix;
	}

	public long getLength() {
		return length;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(resourceId);
		dest.writeString(name);
		dest.writeString(suffix);
		dest.writeInt(fileType);
		dest.writeLong(length);
	}

	public static final Creator<HomeWorkAttachDTO> CREATOR = new Creator<HomeWorkAttachDTO>() {
		@Override
		public HomeWorkAttachDTO createFromParcel(Parcel in) {
			return new HomeWorkAttachDTO(in);
		}

		@Override
		public HomeWorkAttachDTO[] newArray(int size) {
			return new HomeWorkAttachDTO[size];
		}
	};
}
