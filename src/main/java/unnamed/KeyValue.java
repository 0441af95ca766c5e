/*
 * A string key and a string value that parcel as two strings, key first. readFromParcel must read
 * them in the same order, and subclasses inherit both methods.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyValue extends ParcelableValue {

	private String key = null;
	private String value = null;

	protected KeyValue(Parcel source) {
		this();
		this.readFromParcel(source);
	}

	public KeyValue() {
	}

	public String getKey() {
		return this.key;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.key);
		dest.writeString(this.value);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		this.key = source.readString();
		// Null strings survive the round trip as null.
		this.value = source.readString();
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * readParcelable finds this creator by class name, so a subclass needs its own creator to come
	 * back as its own type.
	 */
	public static final Parcelable.Creator<KeyValue> CREATOR = new Parcelable.Creator<KeyValue>() {

		@Override
		public KeyValue createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public KeyValue[] newArray(int size) {
			return createArray(size);
		}

		public KeyValue createInstance(Parcel source) {
			return new KeyValue(source);
		}

		public KeyValue[] createArray(int size) {
			return new KeyValue[size];
		}
	};
}
