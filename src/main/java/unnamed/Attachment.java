/*
 * Describes an attachment by title, MIME type and cached and read-only flags, and moves it through
 * an Android Parcel or Java serialization. The Parcel constructor runs the no-argument constructor
 * for defaults, then readFromParcel, which must read values in exactly the order writeToParcel
 * writes them: two strings, then two ints standing for the flags.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Attachment implements Parcelable, Serializable {

	/**
	 * Pins the serialization stream identity; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -5038460839025557549L;
	private String title = null;
	private String mimeType = null;
	private boolean cached = false;
	private boolean readOnly = false;

	protected Attachment(Parcel source) {
		this();
		this.readFromParcel(source);
	}

	public Attachment() {
	}

	public String getTitle() {
		return this.title;
	}

	protected void readFromParcel(Parcel in) {
		this.title = in.readString();
		this.mimeType = in.readString();
		// Flags travel as 1 or 0; any other int reads back as false.
		this.cached = in.readInt() == 1;
		this.readOnly = in.readInt() == 1;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isCached() {
		return this.cached;
	}

	public boolean isReadOnly() {
		return this.readOnly;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.mimeType);
		dest.writeInt(this.cached ? 1 : 0);
		dest.writeInt(this.readOnly ? 1 : 0);
	}

	/**
	 * The framework looks this field up by name when unparceling; both methods delegate to
	 * helpers, and createInstance goes through the protected Parcel constructor.
	 */
	public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {

		@Override
		public Attachment createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public Attachment[] newArray(int size) {
			return createArray(size);
		}

		public Attachment createInstance(Parcel source) {
			return new Attachment(source);
		}

		public Attachment[] createArray(int size) {
			return new Attachment[size];
		}
	};
}
