/*
 * Holds one email address with a primary flag, a label and a normalized form, and writes them to a
 * Parcel for transfer between components. The class is also Serializable. The Parcel constructor
 * and writeToParcel must handle the four fields in the same order: address, primary as an int,
 * label, normalized address.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EmailInfo implements Parcelable, Serializable
{
    private static final long serialVersionUID = -3527045451911996168L;

    /**
     * ContactDetails reads its email slot through this creator, with readParcelable and the
     * EmailInfo class loader.
     */
    public static final Parcelable.Creator<EmailInfo> CREATOR = new Parcelable.Creator<EmailInfo>()
    {
        public EmailInfo createFromParcel(Parcel in)
        {
            return new EmailInfo(in);
        }

        public EmailInfo[] newArray(int size)
        {
            return new EmailInfo[size];
        }
    };

    private String address;
    private boolean primary;
    private String label;
    private String normalizedAddress;

    public EmailInfo()
    {
        this.address = null;
        this.primary = false;
        this.label = null;
        this.normalizedAddress = null;
    }

    public EmailInfo(Parcel in)
    {
        // Defaults are set first, and then every field is overwritten from the parcel.
        this();
        this.readFromParcel(in);
    }

    private void readFromParcel(Parcel inputParcel)
    {
        this.address = inputParcel.readString();
        // Only 1 reads back as true. writeToParcel writes 1 or 0, so the flag round-trips exactly.
        this.primary = (inputParcel.readInt() == 1);
        this.label = inputParcel.readString();
        this.normalizedAddress = inputParcel.readString();
    }

    /**
     * Only the address and primary flag have getters. The label and normalized address can be set
     * but are not read here.
     */
    public String getAddress()
    {
        return this.address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setPrimary(boolean primary)
    {
        this.primary = primary;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public boolean isPrimary()
    {
        return this.primary;
    }

    public void setNormalizedAddress(String normalizedAddress)
    {
        this.normalizedAddress = normalizedAddress;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outputParcel, int flags)
    {
        // Changing this order without changing readFromParcel the same way would shift each value
        // into the wrong field.
        outputParcel.writeString(this.address);
        outputParcel.writeInt((this.primary) ? 1 : 0);
        outputParcel.writeString(this.label);
        outputParcel.writeString(this.normalizedAddress);
    }
}
