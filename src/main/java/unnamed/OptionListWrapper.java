/*
 * Wraps an OptionList inside a GenericItem for parcelling. The superclass's part is written and
 * read first, followed by the nested OptionList, which is handled with writeParcelable and
 * readParcelable.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around an {@link OptionList}.
 */
public class OptionListWrapper extends GenericItem<OptionList> {
	protected OptionListWrapper ( Parcel parcel ) {
		// Unlike the other wrappers, this constructor runs the no-argument constructor and then
		// calls readFromParcel itself, instead of passing the parcel to the superclass
		// constructor.
		this();
		readFromParcel( parcel );
	}


	public static final Parcelable.Creator<OptionListWrapper> CREATOR = new Parcelable.Creator<OptionListWrapper>() {

		@Override
		public OptionListWrapper createFromParcel( Parcel parcel ) {
			return new OptionListWrapper( parcel );
		}

		@Override
		public OptionListWrapper[] newArray( int size ) {
			return new OptionListWrapper[ size ];
		}

	};


	public OptionListWrapper() {
		this.value = null;
	}


	@Override
	protected void readFromParcel( Parcel parcel ) {
		super.readFromParcel( parcel );
		this.value = parcel.readParcelable( OptionList.class.getClassLoader() );
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		super.writeToParcel( parcel, flags );
		parcel.writeParcelable( this.value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
	}

}
