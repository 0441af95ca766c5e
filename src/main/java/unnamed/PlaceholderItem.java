/*
 * Parcelable value with no state: writeToParcel writes nothing and readFromParcel reads nothing,
 * so every instance parcels identically.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceholderItem extends ParcelableValue {

	/**
	 * Reads nothing, so the result is the same as a default-constructed instance.
	 */
	protected PlaceholderItem(Parcel source) {
		this();
		this.readFromParcel(source);
	}

	public PlaceholderItem() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	@Override
	protected void readFromParcel(Parcel source) {
	}

	public static final Parcelable.Creator<PlaceholderItem> CREATOR = new Parcelable.Creator<PlaceholderItem>() {

		@Override
		public PlaceholderItem createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public PlaceholderItem[] newArray(int size) {
			return createArray(size);
		}

		public PlaceholderItem createInstance(Parcel source) {
			return new PlaceholderItem(source);
		}

		public PlaceholderItem[] createArray(int size) {
			return new PlaceholderItem[size];
		}
	};
}
