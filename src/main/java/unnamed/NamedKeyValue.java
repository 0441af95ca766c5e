/*
 * Adds no fields to KeyValue and reuses its parcel methods; its own CREATOR lets readParcelable
 * rebuild it as a NamedKeyValue rather than as a KeyValue.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class NamedKeyValue extends KeyValue {

	/**
	 * Runs the no-argument constructor, then the inherited readFromParcel: key, then value.
	 */
	protected NamedKeyValue(Parcel source) {
		this();
		this.readFromParcel(source);
	}

	public NamedKeyValue() {
	}

	public static final Parcelable.Creator<NamedKeyValue> CREATOR = new Parcelable.Creator<NamedKeyValue>() {

		@Override
		public NamedKeyValue createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public NamedKeyValue[] newArray(int size) {
			return createArray(size);
		}

		public NamedKeyValue createInstance(Parcel source) {
			return new NamedKeyValue(source);
		}

		public NamedKeyValue[] createArray(int size) {
			return new NamedKeyValue[size];
		}
	};
}
