/*
 * Keeps a list of Attachment entries and parcels it as a typed list. The no-argument constructor
 * creates an empty ArrayList so that readFromParcel, called by the Parcel constructor right after
 * it, has a list to fill.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to represent a list of entries.
 */
public class EntryList extends ParcelableValue {
	protected EntryList ( Parcel parcel ) {
		this();
		readFromParcel( parcel );
	}


	public static final Parcelable.Creator<EntryList> CREATOR = new Parcelable.Creator<EntryList>() {

		@Override
		public EntryList createFromParcel( Parcel parcel ) {
			return new EntryList( parcel );
		}

		@Override
		public EntryList[] newArray( int size ) {
			return new EntryList[ size ];
		}

	};


	private List<Attachment> entries = null;


	public EntryList () {
		this.entries = new ArrayList<Attachment>();
	}


	@Override
	protected void readFromParcel( Parcel parcel ) {
		// Attachment.CREATOR rebuilds each element into the list currently held in entries.
		parcel.readTypedList( this.entries, Attachment.CREATOR );
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		parcel.writeTypedList( this.entries );
	}


	public void setEntries( List<Attachment> entries ) {
		this.entries = entries;
	}

}
