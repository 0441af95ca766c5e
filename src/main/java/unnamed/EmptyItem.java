/*
 * Parcelable value with no fields: both parcel methods do nothing, so it adds no bytes of its own
 * beyond what the caller writes, such as a class name from writeParcelable.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class EmptyItem extends ParcelableValue {

	protected EmptyItem(Parcel source) {
		this();
		this.readFromParcel(source);
	}

	public EmptyItem() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	@Override
	protected void readFromParcel(Parcel source) {
	}

	/**
	 * Each call yields a fresh instance, since there is nothing to read.
	 */
	public static final Parcelable.Creator<EmptyItem> CREATOR = new Parcelable.Creator<EmptyItem>() {

		@Override
		public EmptyItem createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public EmptyItem[] newArray(int size) {
			return createArray(size);
		}

		public EmptyItem createInstance(Parcel source) {
			return new EmptyItem(source);
		}

		public EmptyItem[] createArray(int size) {
			return new EmptyItem[size];
		}
	};
}
