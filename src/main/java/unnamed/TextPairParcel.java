/*
 * Holds a key/value string pair for passing through a Parcel or Java serialization. key is always
 * written and read before value, and either may be null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TextPairParcel implements Parcelable, Serializable {

	/**
	 * Android locates this field by name when it unparcels; createFromParcel goes through
	 * newFromParcel to the protected constructor, which reads both strings.
	 */
	public static final Parcelable.Creator<TextPairParcel> CREATOR = new Parcelable.Creator<TextPairParcel>() {
		public TextPairParcel newFromParcel(Parcel parcel) {
			return new TextPairParcel(parcel);
		}

		public TextPairParcel[] newArrayOf(int size) {
			return new TextPairParcel[size];
		}

		@Override
		public TextPairParcel createFromParcel(Parcel parcel) {
			return newFromParcel(parcel);
		}

		@Override
		public TextPairParcel[] newArray(int size) {
			return newArrayOf(size);
		}
	};

	private String key = null;
	private String value = null;

	public TextPairParcel() {}
	protected TextPairParcel(Parcel parcel) {
		this();
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(value);
	}

	private void readFromParcel(Parcel parcel) {
		key = parcel.readString();
		value = parcel.readString();
	}

	/**
	 * The setters accept null, and writeString and readString carry null through the Parcel
	 * unchanged.
	 */
	public void setKey(final String key) {
		this.key = key;
	}

	public void setValue(final String value) {
		this.value = value;
	}
}
