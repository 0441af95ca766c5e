/*
 * Carries a NamedKeyValue as the value of a GenericItem; the value starts as null and is written
 * after whatever the base class writes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class NamedKeyValueHolder extends GenericItem<NamedKeyValue> {

	protected NamedKeyValueHolder(Parcel source) {
		super(source);
	}

	public NamedKeyValueHolder() {
		this.value = null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Base data comes first and the value second; readFromParcel must keep the same sequence,
		// or it reads base data as the value's class name.
		dest.writeParcelable(this.value, PARCELABLE_WRITE_RETURN_VALUE);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// NamedKeyValue's class loader resolves the written class name.
		this.value = source.readParcelable(NamedKeyValue.class.getClassLoader());
	}

	public static final Parcelable.Creator<NamedKeyValueHolder> CREATOR = new Parcelable.Creator<NamedKeyValueHolder>() {

		@Override
		public NamedKeyValueHolder createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public NamedKeyValueHolder[] newArray(int size) {
			return createArray(size);
		}

		public NamedKeyValueHolder createInstance(Parcel source) {
			return new NamedKeyValueHolder(source);
		}

		public NamedKeyValueHolder[] createArray(int size) {
			return new NamedKeyValueHolder[size];
		}
	};
}
