/*
 * Carries a RecordList as the value of a GenericItem, null until set, parceled after whatever the
 * base class writes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordListHolder extends GenericItem<RecordList> {

	protected RecordListHolder(Parcel source) {
		super(source);
	}

	public RecordListHolder() {
		this.value = null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The value goes out with its class name, or as a null marker when unset, in which case it
		// reads back as null.
		dest.writeParcelable(this.value, PARCELABLE_WRITE_RETURN_VALUE);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// Read after super with RecordList's class loader, matching the write order.
		this.value = source.readParcelable(RecordList.class.getClassLoader());
	}

	public static final Parcelable.Creator<RecordListHolder> CREATOR = new Parcelable.Creator<RecordListHolder>() {

		@Override
		public RecordListHolder createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public RecordListHolder[] newArray(int size) {
			return createArray(size);
		}

		public RecordListHolder createInstance(Parcel source) {
			return new RecordListHolder(source);
		}

		public RecordListHolder[] createArray(int size) {
			return new RecordListHolder[size];
		}
	};
}
