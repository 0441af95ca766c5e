/*
 * Wraps a Staff inside a GenericItem for parcelling, writing and reading the superclass's part
 * before the nested Staff. The nested value is written with writeParcelable and read back with
 * Staff's class loader so its CREATOR can be found. A null value round-trips as null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class StaffWrapper extends GenericItem<Staff> {
	public StaffWrapper ( Parcel parcel ) {
		super( parcel );
	}


	public static final Parcelable.Creator<StaffWrapper> CREATOR = new Parcelable.Creator<StaffWrapper>() {

		@Override
		public StaffWrapper createFromParcel( Parcel parcel ) {
			return new StaffWrapper( parcel );
		}

		@Override
		public StaffWrapper[] newArray( int size ) {
			return new StaffWrapper[ size ];
		}

	};


	public StaffWrapper() {
		this.value = null;
	}


	@Override
	protected void readFromParcel( Parcel parcel ) {
		super.readFromParcel( parcel );

		this.value = parcel.readParcelable( Staff.class.getClassLoader() );
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		super.writeToParcel( parcel, flags );

		parcel.writeParcelable( this.value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
	}

}
