package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One caller id a terminal may show: its msisdn, short code and type ("ePhone", "lync" or
 * another). Kept in ProfileInfo lists.
 */
public class CallerIdEntry implements Parcelable, Serializable {
	public static final Parcelable.Creator<CallerIdEntry> CREATOR = new Parcelable.Creator<CallerIdEntry>() {
		@Override
		public CallerIdEntry createFromParcel(Parcel parcel) {
			return new CallerIdEntry(parcel);
		}

		@Override
		public CallerIdEntry[] newArray(int size) {
			return new CallerIdEntry[size];
		}
	};

	private String msisdn = null;
	private String shortCode = null;
	private String type = null;

	public CallerIdEntry() {}

	protected CallerIdEntry(Parcel parcel) {
		this();
		msisdn = parcel.readString();
		shortCode = parcel.readString();
		type = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msisdn);
		dest.writeString(shortCode);
		dest.writeString(type);
	}

	/** The msisdn, sent as the new caller id. */
	public String getValue() {
		return msisdn;
	}

	/** The msisdn, shown when the type has no short-code text. */
	public String getName() {
		return msisdn;
	}

	/** The short code. */
	public String getDescription() {
		return shortCode;
	}

	public String getPath() {
		return type;
	}

	public String getType() {
		return type;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	public void setType(String type) {
		this.type = type;
	}
}
