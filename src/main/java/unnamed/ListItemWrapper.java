/*
 * Extends GenericItem with an ItemDetail as its value, and parcels that value after the fields the
 * superclass writes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ListItemWrapper extends GenericItem<ItemDetail> {
	
	
	public ListItemWrapper() {
		this.value = null;
	}
	
	protected ListItemWrapper(Parcel in) {
		this();
		this.readFromParcel(in);
	}
	
	@Override
	protected void readFromParcel(final Parcel in) {
		// The superclass's fields must be read first because writeToParcel writes them before the
		// value. The ItemDetail class loader lets readParcelable find the class it recorded.
		super.readFromParcel(in);
		this.value = in.readParcelable(ItemDetail.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeParcelable(this.value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
	
	public static final Parcelable.Creator<ListItemWrapper> CREATOR = new Parcelable.Creator<ListItemWrapper>() {
        @Override
        public ListItemWrapper createFromParcel(final Parcel p) {
            return new ListItemWrapper(p);
        }

        @Override
        public ListItemWrapper[] newArray(final int size) {
            return new ListItemWrapper[size];
        }
    };

}
