/*
 * Wraps a list of ContactDetails as a ParcelableValue and parcels it as a typed list whose
 * elements are rebuilt with ContactDetails.CREATOR.
 */
package unnamed;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsList extends ParcelableValue
{
    public static final Creator<ContactDetailsList> CREATOR = new Creator<ContactDetailsList>()
    {
        @Override
        public ContactDetailsList createFromParcel(Parcel parcel)
        {
            return new ContactDetailsList(parcel);
        }

        @Override
        public ContactDetailsList[] newArray(int size)
        {
            return new ContactDetailsList[size];
        }
    };

    private List<ContactDetails> details;

    public ContactDetailsList()
    {
        // The list starts empty rather than null, and the parcel constructor depends on that.
        details = new ArrayList<>();
    }

    protected ContactDetailsList(Parcel in)
    {
        this();
        this.readFromParcel(in);
    }

    @Override
    protected void readFromParcel(Parcel in)
    {
        // readTypedList fills the existing list in place, which is why the parcel constructor
        // calls this() first to create it.
        in.readTypedList(this.details, ContactDetails.CREATOR);
    }

    public void setDetails(List<ContactDetails> details)
    {
        // The given list is stored by reference, so later changes the caller makes to it show up
        // in what gets parceled.
        this.details = details;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(this.details);
    }
}
