/*
 * Pairs the state handled by GenericItem with a ContactDetailsList payload held in value.
 * writeToParcel writes the base state first and the payload second, and readFromParcel reads them
 * back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactDetailsListWrapper extends GenericItem<ContactDetailsList>
{
    public static final Creator<ContactDetailsListWrapper> CREATOR = new Creator<ContactDetailsListWrapper>()
    {
        @Override
        public ContactDetailsListWrapper createFromParcel(Parcel parcel)
        {
            return new ContactDetailsListWrapper(parcel);
        }

        @Override
        public ContactDetailsListWrapper[] newArray(int size)
        {
            return new ContactDetailsListWrapper[size];
        }
    };

    public ContactDetailsListWrapper()
    {
        super();
        // A fresh wrapper has no payload. writeParcelable records the null, and readParcelable
        // returns null for it on the reading side.
        this.value = null;
    }

    protected ContactDetailsListWrapper(Parcel parcel)
    {
        super(parcel);
    }

    @Override
    protected void readFromParcel(Parcel in)
    {
        // The base class's data must be consumed before value, because writeToParcel writes it
        // first.
        super.readFromParcel(in);
        // Passing the ContactDetailsList class loader lets the stored class be resolved when
        // reading.
        this.value = in.readParcelable(ContactDetailsList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
}
