/*
 * Groups a contact's display name and its primary and verified flags with one optional address,
 * account, phone and email record, and flattens the whole tree into a Parcel. writeParcelable
 * stores each nested record together with its class, and readParcelable rebuilds it using that
 * record class's loader, so a null member comes back as null. Reads and writes must follow the
 * same order: name, primary, verified, address, account, phone, email.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContactDetails implements Parcelable, Serializable
{
    private static final long serialVersionUID = 7460358024874292538L;

    /**
     * Rebuilds a ContactDetails through the Parcel constructor. This is also what lets
     * ContactDetailsList read its elements with readTypedList.
     */
    public static final Parcelable.Creator<ContactDetails> CREATOR = new Parcelable.Creator<ContactDetails>()
    {
        public ContactDetails createFromParcel(Parcel in)
        {
            return new ContactDetails(in);
        }

        public ContactDetails[] newArray(int size)
        {
            return new ContactDetails[size];
        }
    };

    private String displayName;
    private boolean primary;
    private boolean verified;
    private PostalInfo address;
    private AccountInfo account;
    private PhoneInfo phone;
    private EmailInfo email;

    public ContactDetails()
    {
        this.displayName = null;
        this.primary = false;
        this.verified = false;
        this.address = null;
        this.account = null;
        this.phone = null;
        this.email = null;
    }

    public ContactDetails(Parcel in)
    {
        // Fields start as null or false, and then readFromParcel overwrites them in the order
        // writeToParcel wrote them.
        this();
        this.readFromParcel(in);
    }

    private void readFromParcel(Parcel inputParcel)
    {
        this.displayName = inputParcel.readString();
        // The two flags travel as ints, and only the value 1 reads back as true.
        this.primary = (inputParcel.readInt() == 1);
        this.verified = (inputParcel.readInt() == 1);
        // Each class loader lets the platform turn the stored class into the nested type. The four
        // reads must stay in the same order as the four writes, or a record would be read into the
        // slot meant for another.
        this.address = inputParcel.readParcelable(PostalInfo.class.getClassLoader());
        this.account = inputParcel.readParcelable(AccountInfo.class.getClassLoader());
        this.phone = inputParcel.readParcelable(PhoneInfo.class.getClassLoader());
        this.email = inputParcel.readParcelable(EmailInfo.class.getClassLoader());
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setPhone(PhoneInfo phone)
    {
        this.phone = phone;
    }

    public void setAccount(AccountInfo account)
    {
        this.account = account;
    }

    public void setEmail(EmailInfo email)
    {
        this.email = email;
    }

    public void setAddress(PostalInfo address)
    {
        this.address = address;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setPrimary(boolean primary)
    {
        this.primary = primary;
    }

    public PostalInfo getAddress()
    {
        return this.address;
    }

    public void setVerified(boolean verified)
    {
        this.verified = verified;
    }

    public AccountInfo getAccount()
    {
        return this.account;
    }

    public PhoneInfo getPhone()
    {
        return this.phone;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public EmailInfo getEmail()
    {
        return this.email;
    }

    @Override
    public void writeToParcel(Parcel outputParcel, int flags)
    {
        outputParcel.writeString(this.displayName);
        outputParcel.writeInt((this.primary) ? 1 : 0);
        outputParcel.writeInt((this.verified) ? 1 : 0);
        // The PARCELABLE_WRITE_RETURN_VALUE flag is passed on to each nested record's
        // writeToParcel. None of the nested classes shown here looks at its flags argument.
        outputParcel.writeParcelable(this.address, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        outputParcel.writeParcelable(this.account, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        outputParcel.writeParcelable(this.phone, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        outputParcel.writeParcelable(this.email, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
}
