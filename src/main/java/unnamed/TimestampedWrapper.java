/*
 * Wraps an AttributesHolder inside a GenericItem and adds a long timestamp. The parcel layout is
 * the superclass's part, then the timestamp, then the nested AttributesHolder. readFromParcel and
 * writeToParcel follow that sequence, so the three steps must stay aligned.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around an {@link AttributesHolder} with a timestamp.
 */
public class TimestampedWrapper extends GenericItem<AttributesHolder> {
	protected TimestampedWrapper ( Parcel parcel ) {
		super( parcel );
	}


	public static final Parcelable.Creator<TimestampedWrapper> CREATOR = new Parcelable.Creator<TimestampedWrapper>() {

		@Override
		public TimestampedWrapper createFromParcel( Parcel parcel ) {
			return new TimestampedWrapper( parcel );
		}

		@Override
		public TimestampedWrapper[] newArray( int size ) {
			return new TimestampedWrapper[ size ];
		}

	};


	protected long timestamp;


	public TimestampedWrapper () {
		this.timestamp = 0;
		this.value = null;
	}


	@Override
	protected void readFromParcel( Parcel parcel ) {
		super.readFromParcel( parcel );

		// The timestamp is read before the holder because writeToParcel writes it first. Swapping
		// the order on either side alone would misread both values.
		this.timestamp = parcel.readLong();
		this.value = parcel.readParcelable( AttributesHolder.class.getClassLoader() );
	}


	public void setTimestamp( long timestamp ) {
		this.timestamp = timestamp;
	}


	public long getTimestamp() {
		return this.timestamp;
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		super.writeToParcel( parcel, flags );

		parcel.writeLong( this.timestamp );
		parcel.writeParcelable( value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
	}

}
