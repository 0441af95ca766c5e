/*
 * Pairs the shared status fields of GenericItem with an AbsenceValue payload for parceling. The
 * base class writes and reads its three fields first and this class appends the value after them,
 * so both directions keep the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class AbsenceItem extends GenericItem<AbsenceValue>
{
	public static final Creator<AbsenceItem> CREATOR = new Creator<AbsenceItem>()
	{
		@Override
		public AbsenceItem createFromParcel(Parcel source)
		{
			return new AbsenceItem(source);
		}

		@Override
		public AbsenceItem[] newArray(int size)
		{
			return new AbsenceItem[size];
		}
	};

	public AbsenceItem()
	{
		super();
		this.value = null;
	}

	protected AbsenceItem(Parcel parcel)
	{
		super(parcel);
	}

	@Override
	protected void readFromParcel(Parcel parcel)
	{
		super.readFromParcel(parcel);
		// Runs inside the base Parcel constructor, after super has consumed the status fields.
		this.value = parcel.readParcelable(AbsenceValue.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		super.writeToParcel(parcel, flags);
		parcel.writeParcelable(this.value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
}
