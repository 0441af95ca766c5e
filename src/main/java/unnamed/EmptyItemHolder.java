/*
 * Carries an EmptyItem as the value of a GenericItem; unlike the other holders, its constructor
 * fills in a fresh EmptyItem instead of null, so the value is set from the start.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class EmptyItemHolder extends GenericItem<EmptyItem> {

	protected EmptyItemHolder(Parcel source) {
		super(source);
	}

	public EmptyItemHolder() {
		this.value = new EmptyItem();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after whatever the base class writes, as a class name with no payload;
		// readFromParcel must follow the same order.
		dest.writeParcelable(this.value, PARCELABLE_WRITE_RETURN_VALUE);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		this.value = source.readParcelable(EmptyItem.class.getClassLoader());
	}

	public static final Parcelable.Creator<EmptyItemHolder> CREATOR = new Parcelable.Creator<EmptyItemHolder>() {

		@Override
		public EmptyItemHolder createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public EmptyItemHolder[] newArray(int size) {
			return createArray(size);
		}

		public EmptyItemHolder createInstance(Parcel source) {
			return new EmptyItemHolder(source);
		}

		public EmptyItemHolder[] createArray(int size) {
			return new EmptyItemHolder[size];
		}
	};
}
