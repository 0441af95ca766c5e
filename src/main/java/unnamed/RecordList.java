/*
 * Wraps a list of TimedRecord objects as one parcelable value. It is written as a typed list and
 * read back with TimedRecord.CREATOR into the list made by the field initializer.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RecordList extends ParcelableValue {

	private List<TimedRecord> records = new ArrayList<TimedRecord>();

	protected RecordList(Parcel source) {
		this();
		this.readFromParcel(source);
	}

	public RecordList() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.records);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		// Element order is preserved, since a typed list carries its items in sequence.
		source.readTypedList(this.records, TimedRecord.CREATOR);
	}

	/**
	 * Stores the passed list itself, without copying; the next writeToParcel writes that list.
	 */
	public void setRecords(List<TimedRecord> records) {
		this.records = records;
	}

	public static final Parcelable.Creator<RecordList> CREATOR = new Parcelable.Creator<RecordList>() {

		@Override
		public RecordList createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public RecordList[] newArray(int size) {
			return createArray(size);
		}

		public RecordList createInstance(Parcel source) {
			return new RecordList(source);
		}

		public RecordList[] createArray(int size) {
			return new RecordList[size];
		}
	};
}
