/*
 * Describes a content entry by name, description, path and a nested MafFeature source, and is both
 * parcelable and serializable. writeToParcel puts the source first as a self-describing
 * parcelable, then the three strings, and readFromParcel reads them back in that order. Any new
 * field must go at the same position in both methods.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContentItem implements Parcelable, Serializable {

	/**
	 * Pins the serialization stream identity; a non-null source must itself be Serializable, or
	 * writing throws NotSerializableException.
	 */
	private static final long serialVersionUID = -3266786981766859364L;
	private MafFeature source = null;
	private String name = null;
	private String description = null;
	private String path = null;

	protected ContentItem(Parcel source) {
		this();
		this.readFromParcel(source);
	}

	public ContentItem() {
	}

	public MafFeature getSource() {
		return this.source;
	}

	public void setSource(MafFeature source) {
		this.source = source;
	}

	protected void readFromParcel(Parcel in) {
		// The source's class loader lets the class name written by writeParcelable be resolved; a
		// null source that was written out reads back as null.
		this.source = in.readParcelable(MafFeature.class.getClassLoader());
		this.name = in.readString();
		this.description = in.readString();
		this.path = in.readString();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The source's class name goes before its data, which lets readParcelable pick the right
		// creator on the other side.
		dest.writeParcelable(this.source, PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.path);
	}

	public static final Creator<ContentItem> CREATOR = new Creator<ContentItem>() {

		@Override
		public ContentItem createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public ContentItem[] newArray(int size) {
			return createArray(size);
		}

		public ContentItem createInstance(Parcel source) {
			return new ContentItem(source);
		}

		public ContentItem[] createArray(int size) {
			return new ContentItem[size];
		}
	};
}
