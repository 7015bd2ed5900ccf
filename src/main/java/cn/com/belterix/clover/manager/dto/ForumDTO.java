package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat group (forum) as the server lists or creates it. fieldId 3 is a group that users made;
 * other field ids are system groups. set is the message setting (2 = blocked). Passed between
 * screens as a Parcelable.
 */
public class ForumDTO implements Parcelable {

	private boolean success;
	private String msg;
	private long id;
	private long forumId;
	private String name;
	private long fieldId;
	private int total;
	private String memberType;
	private int set;

	public ForumDTO() {
	}

	protected ForumDTO(Parcel in) {
		success = in.readInt() == 1;
		msg = in.readString();
		id = in.readLong();
		forumId = in.readLong();
		name = in.readString();
		fieldId = in.readLong();
		total = in.readInt();
		memberType = in.readString();
		set = in.readInt();
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The forum id of a created group; a reply that gives only "id" answers with that.
	 */
	public long getForumId() {
		return forumId != 0 ? forumId : id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public int getSet() {
		return set;
	}

	public void setSet(int set) {
		this.set = set;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(success ? 1 : 0);
		dest.writeString(msg);
		dest.writeLong(id);
		dest.writeLong(forumId);
		dest.writeString(name);
		dest.writeLong(fieldId);
		dest.writeInt(total);
		dest.writeString(memberType);
		dest.writeInt(set);
	}

	public static final Creator<ForumDTO> CREATOR = new Creator<ForumDTO>() {
		@Override
		public ForumDTO createFromParcel(Parcel in) {
			return new ForumDTO(in);
		}

		@Override
		public ForumDTO[] newArray(int size) {
			return new ForumDTO[size];
		}
	};
}
