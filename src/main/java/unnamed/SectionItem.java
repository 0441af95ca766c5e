/*
 * One entry of a Section, made of five strings and a required flag, that can be parcelled or
 * serialized. writeToParcel writes name, description, category, code, the flag as an int, then
 * note. readFromParcel, run by the Parcel constructor that CREATOR calls, reads them back in
 * exactly that order. Section parcels lists of these through CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Section item representation.
 */
public class SectionItem implements Parcelable, Serializable {
	private static final long serialVersionUID = 2108405961432566901L;


	private String name = null;

	private String description = null;

	private String category = null;

	private String code = null;

	private boolean required = false;

	private String note = null;


	public SectionItem () {
		this.name = null;
		this.description = null;
		this.category = null;
		this.code = null;
		this.required = false;
		this.note = null;
	}


	protected SectionItem ( Parcel parcel ) {
		this();
		readFromParcel( parcel );
	}


	public static final Parcelable.Creator<SectionItem> CREATOR = new Parcelable.Creator<SectionItem>() {

		@Override
		public SectionItem createFromParcel( Parcel parcel ) {
			return new SectionItem( parcel );
		}

		@Override
		public SectionItem[] newArray( int size ) {
			return new SectionItem[ size ];
		}

	};


	public String getName() {
		return this.name;
	}


	protected void readFromParcel( Parcel parcel ) {
		this.name = parcel.readString();
		this.description = parcel.readString();
		this.category = parcel.readString();
		this.code = parcel.readString();
		// required sits between code and note in the parcel. Only an int of 1 reads as true, so
		// the 1 or 0 written by writeToParcel round-trips.
		this.required = (parcel.readInt() == 1);
		this.note = parcel.readString();
	}


	public void setName( String name ) {
		this.name = name;
	}


	public void setRequired( boolean required ) {
		this.required = required;
	}


	public String getCode() {
		return this.code;
	}


	public void setDescription( String description ) {
		this.description = description;
	}


	/**
	 * The value passed as helper is stored in category, which travels as the third string in the
	 * parcel.
	 */
	public void setCategory( String helper ) {
		this.category = helper;
	}


	public boolean isRequired() {
		return this.required;
	}


	public void setCode( String code ) {
		this.code = code;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	public void setNote( String note ) {
		this.note = note;
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		parcel.writeString( this.name );
		parcel.writeString( this.description );
		parcel.writeString( this.category );
		parcel.writeString( this.code );
		parcel.writeInt( (this.required ? 1 : 0) );
		parcel.writeString( this.note );
	}

}
