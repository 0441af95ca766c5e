/*
 * Wraps a list of ProfileInfo objects as one parcelable value. It is written as a typed list and
 * read back with ProfileInfo.CREATOR into the list made by the field initializer.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SectionItems extends ParcelableValue {

	private List<ProfileInfo> items = new ArrayList<ProfileInfo>();

	protected SectionItems(Parcel source) {
		this();
		this.readFromParcel(source);
	}

	public SectionItems() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.items);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		// The initializer's list is still empty when the Parcel constructor gets here, so it ends
		// up holding exactly the parceled items.
		source.readTypedList(this.items, ProfileInfo.CREATOR);
	}

	/**
	 * Stores the passed list itself, without copying.
	 */
	public void setItems(List<ProfileInfo> items) {
		this.items = items;
	}

	public static final Parcelable.Creator<SectionItems> CREATOR = new Parcelable.Creator<SectionItems>() {

		@Override
		public SectionItems createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public SectionItems[] newArray(int size) {
			return createArray(size);
		}

		public SectionItems createInstance(Parcel source) {
			return new SectionItems(source);
		}

		public SectionItems[] createArray(int size) {
			return new SectionItems[size];
		}
	};
}
