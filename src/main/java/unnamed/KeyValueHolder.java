/*
 * Carries a KeyValue as the value of a GenericItem; the value starts as null and is parceled after
 * whatever the base class writes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyValueHolder extends GenericItem<KeyValue> {

	protected KeyValueHolder(Parcel source) {
		super(source);
	}

	public KeyValueHolder() {
		this.value = null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The value is written with its class name, so a subclass instance such as NamedKeyValue
		// comes back as that subclass.
		dest.writeParcelable(this.value, PARCELABLE_WRITE_RETURN_VALUE);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// Read after super, so the order matches writeToParcel.
		this.value = source.readParcelable(KeyValue.class.getClassLoader());
	}

	public static final Parcelable.Creator<KeyValueHolder> CREATOR = new Parcelable.Creator<KeyValueHolder>() {

		@Override
		public KeyValueHolder createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public KeyValueHolder[] newArray(int size) {
			return createArray(size);
		}

		public KeyValueHolder createInstance(Parcel source) {
			return new KeyValueHolder(source);
		}

		public KeyValueHolder[] createArray(int size) {
			return new KeyValueHolder[size];
		}
	};
}
