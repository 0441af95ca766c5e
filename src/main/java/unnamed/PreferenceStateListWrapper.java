/*
 * Pairs the state handled by GenericItem with a PreferenceStateList payload held in value.
 * writeToParcel writes the base state first and the payload second, and readFromParcel reads them
 * back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class PreferenceStateListWrapper extends GenericItem<PreferenceStateList>
{
    public static final Creator<PreferenceStateListWrapper> CREATOR = new Creator<PreferenceStateListWrapper>()
    {
        @Override
        public PreferenceStateListWrapper createFromParcel(Parcel parcel)
        {
            return new PreferenceStateListWrapper(parcel);
        }

        @Override
        public PreferenceStateListWrapper[] newArray(int size)
        {
            return new PreferenceStateListWrapper[size];
        }
    };

    public PreferenceStateListWrapper()
    {
        super();
        // A fresh wrapper has no payload. writeParcelable records the null, and readParcelable
        // returns null for it on the reading side.
        this.value = null;
    }

    protected PreferenceStateListWrapper(Parcel parcel)
    {
        super(parcel);
    }

    @Override
    protected void readFromParcel(Parcel in)
    {
        // The base class's data must be consumed before value, because writeToParcel writes it
        // first.
        super.readFromParcel(in);
        // Passing the PreferenceStateList class loader lets the stored class be resolved when
        // reading.
        this.value = in.readParcelable(PreferenceStateList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
}
