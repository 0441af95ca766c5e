/*
 * Wraps an EntryList inside a GenericItem, adding it after whatever the superclass puts in a
 * Parcel. Both readFromParcel and writeToParcel call the superclass first and then handle the
 * nested EntryList, so the superclass data precedes it in the parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around an {@link EntryList}.
 */
public class EntryListWrapper extends GenericItem<EntryList> {
	protected EntryListWrapper ( Parcel parcel ) {
		super( parcel );
	}


	public static final Parcelable.Creator<EntryListWrapper> CREATOR = new Parcelable.Creator<EntryListWrapper>() {

		@Override
		public EntryListWrapper createFromParcel( Parcel parcel ) {
			return new EntryListWrapper( parcel );
		}

		@Override
		public EntryListWrapper[] newArray( int size ) {
			return new EntryListWrapper[ size ];
		}

	};


	public EntryListWrapper () {
		this.value = null;
	}


	@Override
	protected void readFromParcel( Parcel parcel ) {
		super.readFromParcel( parcel );

		// EntryList's class loader lets readParcelable resolve its CREATOR. A null written by
		// writeParcelable comes back as null.
		this.value = parcel.readParcelable( EntryList.class.getClassLoader() );
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		super.writeToParcel( parcel, flags );

		parcel.writeParcelable( value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
	}

}
