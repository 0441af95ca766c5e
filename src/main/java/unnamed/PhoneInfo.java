/*
 * Holds one phone number with a primary flag, a label and a normalized form, and writes them to a
 * Parcel for transfer between components. The class is also Serializable. The Parcel constructor
 * and writeToParcel must handle the four fields in the same order: number, primary as an int,
 * label, normalized number.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PhoneInfo implements Parcelable, Serializable
{
    private static final long serialVersionUID = 913329119406108389L;

    /**
     * ContactDetails reads its phone slot through this creator, with readParcelable and the
     * PhoneInfo class loader.
     */
    public static final Parcelable.Creator<PhoneInfo> CREATOR = new Parcelable.Creator<PhoneInfo>()
    {
        public PhoneInfo createFromParcel(Parcel in)
        {
            return new PhoneInfo(in);
        }

        public PhoneInfo[] newArray(int size)
        {
            return new PhoneInfo[size];
        }
    };

    private String number;
    private boolean primary;
    private String label;
    private String normalizedNumber;

    public PhoneInfo()
    {
        this.number = null;
        this.primary = false;
        this.label = null;
        this.normalizedNumber = null;
    }

    public PhoneInfo(Parcel in)
    {
        // Defaults are set first, and then every field is overwritten from the parcel.
        this();
        this.readFromParcel(in);
    }

    private void readFromParcel(Parcel inputParcel)
    {
        this.number = inputParcel.readString();
        // Only 1 reads back as true. writeToParcel writes 1 or 0, so the flag round-trips exactly.
        this.primary = (inputParcel.readInt() == 1);
        this.label = inputParcel.readString();
        this.normalizedNumber = inputParcel.readString();
    }

    /**
     * Only the number and primary flag have getters. The label and normalized number can be set
     * but are not read here.
     */
    public String getNumber()
    {
        return this.number;
    }

    public void setNumber(String number)
    {
        this.number = number;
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

    public void setNormalizedNumber(String normalizedNumber)
    {
        this.normalizedNumber = normalizedNumber;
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
        outputParcel.writeString(this.number);
        outputParcel.writeInt((this.primary) ? 1 : 0);
        outputParcel.writeString(this.label);
        outputParcel.writeString(this.normalizedNumber);
    }
}
