/*
 * Carries one record's metadata (flags, text fields, timestamps, a size and two nested objects)
 * between Android components in a Parcel, and through Java serialization. writeToParcel and
 * readFromParcel list the fields in the same fixed order: enabled, five strings, priority, five
 * longs, attachment, owner. Inserting or reordering a field in one method without the other shifts
 * every later read.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RecordInfo implements Parcelable, Serializable {
	public static final Parcelable.Creator<RecordInfo> CREATOR = new Parcelable.Creator<RecordInfo>() {
		public RecordInfo newFromParcel(Parcel parcel) {
			return new RecordInfo(parcel);
		}

		public RecordInfo[] newArrayOf(int size) {
			return new RecordInfo[size];
		}

		@Override
		public RecordInfo createFromParcel(Parcel parcel) {
			return newFromParcel(parcel);
		}

		@Override
		public RecordInfo[] newArray(int size) {
			return newArrayOf(size);
		}
	};

	private boolean enabled = false;
	private String title = null;
	private String author = null;
	private String url = null;
	private String description = null;
	private String path = null;
	/**
	 * -1 is the unset value for priority and for each long below; nothing here enforces any other
	 * range.
	 */
	private int priority = -1;

	private long createdAt = -1L;
	private long updatedAt = -1L;
	private long expiresAt = -1L;
	private long size = -1L;
	private long lastAccess = -1L;

	private RemoteParty attachment = null;
	private Endpoint owner = null;

	public RecordInfo() {}
	protected RecordInfo(Parcel parcel) {
		this();
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// enabled goes first as 1 or 0, and readFromParcel maps only 1 back to true.
		dest.writeInt((enabled) ? 1 : 0);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(url);
		dest.writeString(description);
		dest.writeString(path);
		dest.writeInt(priority);

		dest.writeLong(createdAt);
		dest.writeLong(updatedAt);
		dest.writeLong(expiresAt);
		dest.writeLong(size);
		dest.writeLong(lastAccess);

		// Either nested object may be null; writeParcelable records that, and readParcelable
		// returns null for it.
		dest.writeParcelable(attachment, 1);
		dest.writeParcelable(owner, 1);
	}

	private void readFromParcel(Parcel parcel) {
		enabled = (parcel.readInt() == 1);
		title = parcel.readString();
		author = parcel.readString();
		url = parcel.readString();
		description = parcel.readString();
		path = parcel.readString();
		priority = parcel.readInt();

		createdAt = parcel.readLong();
		updatedAt = parcel.readLong();
		expiresAt = parcel.readLong();
		size = parcel.readLong();
		lastAccess = parcel.readLong();

		// Each nested object is read with its own class's loader, in the order it was written:
		// attachment before owner.
		attachment = parcel.readParcelable(RemoteParty.class.getClassLoader());
		owner = parcel.readParcelable(Endpoint.class.getClassLoader());
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Timestamps are stored as given; no unit, and no ordering among createdAt, updatedAt and
	 * expiresAt, is checked.
	 */
	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setLastAccess(long lastAccess) {
		this.lastAccess = lastAccess;
	}

	public void setAttachment(RemoteParty attachment) {
		this.attachment = attachment;
	}

	public void setOwner(Endpoint owner) {
		this.owner = owner;
	}
}
