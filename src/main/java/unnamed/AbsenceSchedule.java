/*
 * Groups a labelled list of AbsenceDetail entries with two flags, and can be parcelled or
 * serialized. The Parcel layout is label, active, flagged, then the typed entry list, and
 * readFromParcel consumes it in that order. Swapping the two flag ints on one side only would
 * silently exchange their values, since both are plain ints.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AbsenceSchedule implements Parcelable, Serializable
{
	private static final long serialVersionUID = 1566939950347034346L;

	public static final Creator<AbsenceSchedule> CREATOR = new Creator<AbsenceSchedule>()
	{
		@Override
		public AbsenceSchedule createFromParcel(Parcel source)
		{
			return new AbsenceSchedule(source);
		}

		@Override
		public AbsenceSchedule[] newArray(int size)
		{
			return new AbsenceSchedule[size];
		}
	};

	private String					label	= null;
	private boolean					flagged	= false;
	private boolean					active	= false;
	/**
	 * Starts as an empty list so readTypedList has a list to fill, and getEntries returns a list
	 * rather than null unless setEntries was given null.
	 */
	private List<AbsenceDetail>		entries	= new ArrayList<AbsenceDetail>();

	public AbsenceSchedule()
	{
	}

	protected AbsenceSchedule(Parcel parcel)
	{
		this();
		readFromParcel(parcel);
	}

	protected void readFromParcel(Parcel parcel)
	{
		this.label = parcel.readString();
		this.active = (parcel.readInt() == 1);
		this.flagged = (parcel.readInt() == 1);
		// Fills the existing list through AbsenceDetail.CREATOR, mirroring writeTypedList, which
		// writes each entry with its own writeToParcel.
		parcel.readTypedList(this.entries, AbsenceDetail.CREATOR);
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setEntries(List<AbsenceDetail> entries)
	{
		this.entries = entries;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean getActive()
	{
		return this.active;
	}

	public List<AbsenceDetail> getEntries()
	{
		return this.entries;
	}

	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(this.label);
		parcel.writeInt(this.active ? 1 : 0);
		parcel.writeInt(this.flagged ? 1 : 0);
		parcel.writeTypedList(this.entries);
	}
}
