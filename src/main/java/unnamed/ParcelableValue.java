/*
 * Base for payload values that parcel themselves and read back through readFromParcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ParcelableValue implements Parcelable
{

	protected abstract void readFromParcel(Parcel parcel);

	@Override
	public int describeContents()
	{
		return 0;
	}

}
