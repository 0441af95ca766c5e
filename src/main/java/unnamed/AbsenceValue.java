/*
 * Wraps a single AbsenceSchedule as the parcelable payload carried by AbsenceItem. The schedule is
 * written as a nested parcelable, so it may be null, and it is read back with its own class loader
 * when the Parcel constructor runs.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class AbsenceValue extends ParcelableValue
{
	public static final Creator<AbsenceValue> CREATOR = new Creator<AbsenceValue>()
	{
		@Override
		public AbsenceValue createFromParcel(Parcel source)
		{
			return new AbsenceValue(source);
		}

		@Override
		public AbsenceValue[] newArray(int size)
		{
			return new AbsenceValue[size];
		}
	};

	private AbsenceSchedule schedule = null;

	public AbsenceValue()
	{
	}

	protected AbsenceValue(Parcel parcel)
	{
		this();
		readFromParcel(parcel);
	}

	public void setSchedule(AbsenceSchedule schedule)
	{
		this.schedule = schedule;
	}

	@Override
	protected void readFromParcel(Parcel parcel)
	{
		// Reached through the Parcel constructor, which the CREATOR calls.
		this.schedule = parcel.readParcelable(AbsenceSchedule.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeParcelable(this.schedule, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
}
