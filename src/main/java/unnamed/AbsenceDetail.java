/*
 * Holds one absence entry (a type string, a free-text note and an approval flag) and carries it
 * between components as a Parcel or through Java serialization. writeToParcel and readFromParcel
 * must keep the same field order, type then note then approved, because a Parcel is read back by
 * position, not by name.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AbsenceDetail implements Parcelable, Serializable
{
	/**
	 * Candidate values for the type field; setType accepts any string and does not check it
	 * against these.
	 */
	public static String reasonTravelling = "travelling";
	public static String reasonMeeting = "meeting";
	public static String reasonUnavailable = "unavailable";
	public static String reasonVacation = "vacation";
	public static String reasonSick = "sick";

	private static final long serialVersionUID = -5015718608638757623L;

	public static final Creator<AbsenceDetail> CREATOR = new Creator<AbsenceDetail>()
	{
		@Override
		public AbsenceDetail createFromParcel(Parcel source)
		{
			return new AbsenceDetail(source);
		}

		@Override
		public AbsenceDetail[] newArray(int size)
		{
			return new AbsenceDetail[size];
		}
	};

	private String	type		= null;
	private String	note		= null;
	private boolean	approved	= false;

	public AbsenceDetail()
	{
	}

	protected AbsenceDetail(Parcel parcel)
	{
		this();
		readFromParcel(parcel);
	}

	public String getNote()
	{
		return this.note;
	}

	protected void readFromParcel(Parcel parcel)
	{
		this.type = parcel.readString();
		this.note = parcel.readString();
		// The flag travels as an int, 1 for true and 0 for false, so any other int read back also
		// counts as false.
		this.approved = (parcel.readInt() == 1);
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setApproved(boolean approved)
	{
		this.approved = approved;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public boolean getApproved()
	{
		return this.approved;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(this.type);
		parcel.writeString(this.note);
		parcel.writeInt(this.approved ? 1 : 0);
	}
}
