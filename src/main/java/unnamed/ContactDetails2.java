/*
 * Holds a set of address and contact strings plus primary, verified and enabled flags, and moves
 * them through a Parcel or Java serialization. writeToParcel emits the nine values in a fixed
 * order. readFromParcel, run by the Parcel constructor that CREATOR calls, consumes them in the
 * same order, so any change to one method needs the same change to the other. Person keeps a list
 * of these and parcels it with writeTypedList.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Holds address / contact details.
 */
public class ContactDetails2 implements Parcelable, Serializable {
	private static final long serialVersionUID = 5496531314958860126L;


	private String title = null;

	private boolean primary = false;

	private boolean verified = false;

	private String street = null;

	private String city = null;

	private String zip = null;

	private String country = null;

	private String region = null;

	private boolean enabled = false;


	public ContactDetails2 () {
		this.title = null;
		this.primary = false;
		this.verified = false;
		this.street = null;
		this.city = null;
		this.zip = null;
		this.country = null;
		this.region = null;
		this.enabled = false;
	}


	public ContactDetails2( Parcel parcel ) {
		this();
		readFromParcel( parcel );
	}


	public static final Parcelable.Creator<ContactDetails2> CREATOR = new Parcelable.Creator<ContactDetails2>() {

		@Override
		public ContactDetails2 createFromParcel( Parcel parcel ) {
			return new ContactDetails2( parcel );
		}

		@Override
		public ContactDetails2[] newArray( int size ) {
			return new ContactDetails2[ size ];
		}

	};


	/**
	 * Each boolean arrives as an int, and only 1 reads as true, which matches the 1 or 0 that
	 * writeToParcel emits. The nine reads must match that method's writes one for one, or every
	 * later field receives the wrong value.
	 */
	private void readFromParcel( Parcel parcel ) {
		this.title = parcel.readString();
		this.primary = (parcel.readInt() == 1);
		this.verified = (parcel.readInt() == 1);
		this.street = parcel.readString();
		this.city = parcel.readString();
		this.zip = parcel.readString();
		this.enabled = (parcel.readInt() == 1);
		this.country = parcel.readString();
		this.region = parcel.readString();
	}


	public void setTitle( String title ) {
		this.title = title;
	}


	public void setPrimary( boolean primary ) {
		this.primary = primary;
	}


	public boolean isPrimary() {
		return this.primary;
	}


	public void setStreet( String street ) {
		this.street = street;
	}


	public void setVerified( boolean verified ) {
		this.verified = verified;
	}


	public boolean isVerified() {
		return this.verified;
	}


	public String getStreet() {
		return this.street;
	}


	public void setCity( String city ) {
		this.city = city;
	}


	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}


	public String getCity() {
		return this.city;
	}


	public void setZip( String zip ) {
		this.zip = zip;
	}


	public String getZip() {
		return this.zip;
	}


	public void setCountry( String country ) {
		this.country = country;
	}


	public void setRegion( String region ) {
		this.region = region;
	}


	public boolean isEnabled() {
		return this.enabled;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		parcel.writeString( this.title );
		parcel.writeInt( (this.primary ? 1 : 0) );
		parcel.writeInt( (this.verified ? 1 : 0) );
		parcel.writeString( this.street );
		parcel.writeString( this.city );
		parcel.writeString( this.zip );
		// enabled is written after zip and before country, not next to the other two flags.
		// readFromParcel expects it at exactly this position, so moving it here alone would shift
		// country and region.
		parcel.writeInt( (this.enabled ? 1 : 0) );
		parcel.writeString( this.country );
		parcel.writeString( this.region );
	}

}
