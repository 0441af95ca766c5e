/*
 * Holds one postal address value with a primary flag, a label and a normalized form, and writes
 * them to a Parcel for transfer between components. The class is also Serializable. The Parcel
 * constructor and writeToParcel must handle the four fields in the same order: value, primary as
 * an int, label, normalized value.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PostalInfo implements Parcelable, Serializable
{
    private static final long serialVersionUID = 4695964808893169839L;

    /**
     * ContactDetails reads its address slot through this creator, with readParcelable and the
     * PostalInfo class loader.
     */
    public static final Parcelable.Creator<PostalInfo> CREATOR = new Parcelable.Creator<PostalInfo>()
    {
        @Override
        public PostalInfo createFromParcel(Parcel source)
        {
            return new PostalInfo(source);
        }

        @Override
        public PostalInfo[] newArray(int i)
        {
            return new PostalInfo[i];
        }
    };

    private String value;
    private boolean primary;
    private String label;
    private String normalizedValue;

    public PostalInfo()
    {
        this.value = null;
        this.primary = false;
        this.label = null;
        this.normalizedValue = null;
    }

    public PostalInfo(Parcel in)
    {
        // Defaults are set first, and then every field is overwritten from the parcel.
        this();
        this.readFromParcel(in);
    }

    private void readFromParcel(Parcel inputParcel)
    {
        this.value = inputParcel.readString();
        // Only 1 reads back as true. writeToParcel writes 1 or 0, so the flag round-trips exactly.
        this.primary = (inputParcel.readInt() == 1);
        this.label = inputParcel.readString();
        this.normalizedValue = inputParcel.readString();
    }

    /**
     * Only the value and primary flag have getters. The label and normalized value can be set but
     * are not read here.
     */
    public String getValue()
    {
        return this.value;
    }

    public void setValue(String value)
    {
        this.value = value;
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

    public void setNormalizedValue(String normalizedValue)
    {
        this.normalizedValue = normalizedValue;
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
        outputParcel.writeString(this.value);
        outputParcel.writeInt((this.primary) ? 1 : 0);
        outputParcel.writeString(this.label);
        outputParcel.writeString(this.normalizedValue);
    }
}
