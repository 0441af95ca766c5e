/*
 * Wraps one Document and parcels it with writeParcelable, which records the class before
 * Document's own fields. For that reason readFromParcel needs Document's class loader to rebuild
 * it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemDetail extends ParcelableValue {

	private Document item = null;

	public ItemDetail() {
		
	}
	
	protected ItemDetail(Parcel in) {
		this();
		this.readFromParcel(in);
	}
	
	public void setItem(Document item) {
		this.item = item;
	}

	@Override
	protected void readFromParcel(Parcel in) {
		this.item = in.readParcelable(Document.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Document's writeToParcel ignores its flags, so this flag changes nothing there, and a
		// null item comes back as null.
		dest.writeParcelable(this.item, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
	
	public static final Parcelable.Creator<ItemDetail> CREATOR = new Parcelable.Creator<ItemDetail>() {
        @Override
        public ItemDetail createFromParcel(final Parcel p) {
            return new ItemDetail(p);
        }

        @Override
        public ItemDetail[] newArray(final int size) {
            return new ItemDetail[size];
        }
    };

}
