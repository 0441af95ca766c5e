/*
 * Wraps one Attributes2 as a nested Parcelable, written with writeParcelable and read back by
 * readFromParcel. The Parcel constructor that CREATOR uses calls readFromParcel after the
 * no-argument constructor. hasValidAttributes reports whether the wrapped object exists and has
 * both a token and extras.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds an {@link Attributes2} object.
 */
public class AttributesHolder extends ParcelableValue {
	protected AttributesHolder ( Parcel parcel ) {
		this();
		readFromParcel( parcel );
	}


	public static final Parcelable.Creator<AttributesHolder> CREATOR = new Parcelable.Creator<AttributesHolder>() {

		@Override
		public AttributesHolder createFromParcel( Parcel parcel ) {
			return new AttributesHolder( parcel );
		}

		@Override
		public AttributesHolder[] newArray( int size ) {
			return new AttributesHolder[ size ];
		}

	};


	private Attributes2 attributes = null;


	public AttributesHolder () {
		this.attributes = null;
	}


	public Attributes2 getAttributes() {
		return this.attributes;
	}


	public void setAttributes( Attributes2 attributes ) {
		this.attributes = attributes;
	}


	@Override
	protected void readFromParcel( Parcel parcel ) {
		// The class loader lets readParcelable locate Attributes2's CREATOR. A null written by
		// writeToParcel reads back as null.
		this.attributes = parcel.readParcelable( Attributes2.class.getClassLoader() );
	}


	public boolean hasValidAttributes() {
		return ((this.attributes != null) && this.attributes.hasToken() && this.attributes.hasExtras());
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		parcel.writeParcelable( this.attributes, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
	}

}
