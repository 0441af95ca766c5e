/*
 * Wraps a SectionList inside a GenericItem for parcelling. Both readFromParcel and writeToParcel
 * handle the superclass's part first and the nested SectionList second, and that order must stay
 * the same in both methods.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around a {@link SectionList}.
 */
public class SectionListWrapper extends GenericItem<SectionList> {
	protected SectionListWrapper ( Parcel parcel ) {
		super( parcel );
	}


	public static final Parcelable.Creator<SectionListWrapper> CREATOR = new Parcelable.Creator<SectionListWrapper>() {

		@Override
		public SectionListWrapper createFromParcel( Parcel parcel ) {
			return new SectionListWrapper( parcel );
		}

		@Override
		public SectionListWrapper[] newArray( int size ) {
			return new SectionListWrapper[ size ];
		}

	};


	public SectionListWrapper () {
		this.value = null;
	}


	@Override
	protected void readFromParcel( Parcel parcel ) {
		super.readFromParcel( parcel );

		// SectionList's class loader lets readParcelable resolve its CREATOR. A null value written
		// by writeToParcel comes back as null.
		this.value = parcel.readParcelable( SectionList.class.getClassLoader() );
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		super.writeToParcel( parcel, flags );

		parcel.writeParcelable( value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
	}

}
