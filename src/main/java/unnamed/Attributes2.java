/*
 * Carries a token string and an optional map of string extras, and moves them through an Android
 * Parcel or Java serialization. writeToParcel writes the token and then the extras as a Bundle.
 * readFromParcel reads them back in the same order; it is called by the Parcel constructor that
 * CREATOR uses.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Object that contains a token and a map of extra attributes.
 */
public class Attributes2 implements Parcelable, Serializable {
	private static final long serialVersionUID = -1078745581157482252L;


	private String token = null;

	/**
	 * setExtras stores the caller's map and getExtras returns that same map, so changes made
	 * through either one are shared.
	 */
	private Map<String,String> extras = null;


	public Attributes2 () {
		this.token = null;
		this.extras = null;
	}


	protected Attributes2 ( Parcel parcel ) {
		this();
		readFromParcel( parcel );
	}


	public static final Parcelable.Creator<Attributes2> CREATOR = new Parcelable.Creator<Attributes2>() {

		@Override
		public Attributes2 createFromParcel( Parcel parcel ) {
			return new Attributes2( parcel );
		}

		@Override
		public Attributes2[] newArray( int size ) {
			return new Attributes2[ size ];
		}

	};


	public String getToken() {
		return this.token;
	}


	protected void readFromParcel( Parcel parcel ) {
		this.token = parcel.readString();

		Bundle bundle = parcel.readBundle();

		// When writeToParcel wrote a null Bundle, extras stays null. An empty Bundle yields an
		// empty HashMap instead. hasExtras returns false in both cases.
		if( bundle != null ) {
			this.extras = new HashMap<String,String>();

			for( String key : bundle.keySet() ) {
				this.extras.put( key, bundle.getString( key ) );
			}
		}
	}


	public void setToken( String token ) {
		this.token = token;
	}


	public void setExtras( Map<String,String> extras ) {
		this.extras = extras;
	}


	public Map<String,String> getExtras() {
		return this.extras;
	}


	public boolean hasToken() {
		return !StringUtil.isEmpty( this.token );
	}


	public boolean hasExtras() {
		return ((this.extras != null) && (this.extras.size() > 0));
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		// The token goes out before the Bundle, the order readFromParcel reads them in, so the two
		// methods must change together.
		parcel.writeString( this.token );

		if( this.extras != null ) {
			Bundle bundle = new Bundle();

			for( String key : this.extras.keySet() ) {
				bundle.putString( key, this.extras.get( key ) );
			}

			parcel.writeBundle( bundle );
		} else {
			// keeps the parcel layout in step with readFromParcel, which always reads a bundle
			parcel.writeBundle( null );
		}
	}

}
