/*
 * Holds a list of Option objects and moves it through a Parcel as a typed list, with
 * Option.CREATOR rebuilding each element on read.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to wrap a list of options.
 */
public class OptionList extends ParcelableValue {
	protected OptionList ( Parcel parcel ) {
		this();
		readFromParcel( parcel );
	}


	public static final Parcelable.Creator<OptionList> CREATOR = new Parcelable.Creator<OptionList>() {

		@Override
		public OptionList createFromParcel( Parcel parcel ) {
			return new OptionList( parcel );
		}

		@Override
		public OptionList[] newArray( int size ) {
			return new OptionList[ size ];
		}

	};


	private List<Option> options = null;


	public OptionList () {
		// The empty list matters because the Parcel constructor calls readFromParcel right after
		// this, and readTypedList fills the list it is given.
		this.options = new ArrayList<Option>();
	}


	@Override
	protected void readFromParcel( Parcel parcel ) {
		parcel.readTypedList( this.options, Option.CREATOR );
	}


	public void setOptions( List<Option> options ) {
		this.options = options;
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		parcel.writeTypedList( this.options );
	}

}
