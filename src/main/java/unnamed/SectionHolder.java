/*
 * Carries a SectionItems as the value of a GenericItem, null until set, parceled after whatever
 * the base class writes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class SectionHolder extends GenericItem<SectionItems> {

	protected SectionHolder(Parcel source) {
		super(source);
	}

	public SectionHolder() {
		this.value = null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written with its class name, or as a null marker when unset; readFromParcel reads it
		// back after super, in the same order.
		dest.writeParcelable(this.value, PARCELABLE_WRITE_RETURN_VALUE);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// SectionItems' class loader resolves the written class name.
		this.value = source.readParcelable(SectionItems.class.getClassLoader());
	}

	public static final Parcelable.Creator<SectionHolder> CREATOR = new Parcelable.Creator<SectionHolder>() {

		@Override
		public SectionHolder createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public SectionHolder[] newArray(int size) {
			return createArray(size);
		}

		public SectionHolder createInstance(Parcel source) {
			return new SectionHolder(source);
		}

		public SectionHolder[] createArray(int size) {
			return new SectionHolder[size];
		}
	};
}
