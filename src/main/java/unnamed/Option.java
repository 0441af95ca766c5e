/*
 * Represents one option with a label, a value, and active and locked flags, and can be parcelled
 * or serialized. writeToParcel writes the two strings and then the two flags as ints.
 * readFromParcel, run by the Parcel constructor that CREATOR calls, reads them back in that order.
 * OptionList parcels lists of these through CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Class that represents a single option with a label, a value and flags.
 */
public class Option implements Parcelable, Serializable {
	private static final long serialVersionUID = -5289286233135686229L;


	private String label = null;

	private String value = null;

	private boolean active = false;

	private boolean locked = false;


	public Option () {}


	protected Option ( Parcel parcel ) {
		this();
		readFromParcel( parcel );
	}


	public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {

		@Override
		public Option createFromParcel( Parcel parcel ) {
			return new Option( parcel );
		}

		@Override
		public Option[] newArray( int size ) {
			return new Option[ size ];
		}

	};


	public String getLabel() {
		return this.label;
	}


	protected void readFromParcel( Parcel parcel ) {
		this.label = parcel.readString();
		this.value = parcel.readString();
		// Only an int of 1 counts as true, so the 1 or 0 written by writeToParcel round-trips.
		// active precedes locked in both methods.
		this.active = (parcel.readInt() == 1);
		this.locked = (parcel.readInt() == 1);
	}


	public void setLabel( String label ) {
		this.label = label;
	}


	public void setActive( boolean active ) {
		this.active = active;
	}


	public void setValue( String value ) {
		this.value = value;
	}


	public void setLocked( boolean locked ) {
		this.locked = locked;
	}


	public boolean isActive() {
		return this.active;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		parcel.writeString( this.label );
		parcel.writeString( this.value );
		parcel.writeInt( (this.active ? 1 : 0) );
		parcel.writeInt( (this.locked ? 1 : 0) );
	}

}
