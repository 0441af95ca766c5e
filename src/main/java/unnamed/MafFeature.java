package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One MAF status entry of an extension: the message key ("maf0001".."maf0009"), the number the
 * message names and the extension's msisdn, with status and visible flags. Serializable because
 * cached ContentItem lists are written through an ObjectOutputStream.
 */
public class MafFeature implements Parcelable, Serializable {
	public static final Parcelable.Creator<MafFeature> CREATOR = new Parcelable.Creator<MafFeature>() {
		@Override
		public MafFeature createFromParcel(Parcel parcel) {
			return new MafFeature(parcel);
		}

		@Override
		public MafFeature[] newArray(int size) {
			return new MafFeature[size];
		}
	};

	private String messageDestination = null;
	private String msisdn = null;
	private String statusMessage = null;
	private boolean status = false;
	private boolean visible = false;

	public MafFeature() {}

	protected MafFeature(Parcel parcel) {
		this();
		messageDestination = parcel.readString();
		msisdn = parcel.readString();
		statusMessage = parcel.readString();
		status = (parcel.readInt() == 1);
		visible = (parcel.readInt() == 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(messageDestination);
		dest.writeString(msisdn);
		dest.writeString(statusMessage);
		dest.writeInt((status) ? 1 : 0);
		dest.writeInt((visible) ? 1 : 0);
	}

	/** The message key, e.g. "maf0001". */
	public String getId() {
		return statusMessage;
	}

	/** The number put in place of "_number_" in the message. */
	public String getNumber() {
		return messageDestination;
	}

	public void setMessageDestination(String messageDestination) {
		this.messageDestination = messageDestination;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
