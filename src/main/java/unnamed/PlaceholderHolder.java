/*
 * Carries a PlaceholderItem as the value of a GenericItem, null until set; parceling appends it
 * after whatever the base class writes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceholderHolder extends GenericItem<PlaceholderItem> {

	protected PlaceholderHolder(Parcel source) {
		super(source);
	}

	public PlaceholderHolder() {
		this.value = null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// An unset value goes out as a null marker and reads back as null; a set value goes out as
		// its class name with no payload.
		dest.writeParcelable(this.value, PARCELABLE_WRITE_RETURN_VALUE);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// Must follow super to match the write order.
		this.value = source.readParcelable(PlaceholderItem.class.getClassLoader());
	}

	public static final Parcelable.Creator<PlaceholderHolder> CREATOR = new Parcelable.Creator<PlaceholderHolder>() {

		@Override
		public PlaceholderHolder createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public PlaceholderHolder[] newArray(int size) {
			return createArray(size);
		}

		public PlaceholderHolder createInstance(Parcel source) {
			return new PlaceholderHolder(source);
		}

		public PlaceholderHolder[] createArray(int size) {
			return new PlaceholderHolder[size];
		}
	};
}
