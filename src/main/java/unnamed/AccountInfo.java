/*
 * Holds one account's id, name, enabled flag, type and domain so the record can be passed between
 * Android components as a Parcel, and it also implements Java serialization. The Parcel
 * constructor and writeToParcel must handle the same five fields in the same order: a long id,
 * then name, then enabled as an int, then type, then domain.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AccountInfo implements Parcelable, Serializable
{
    private static final long serialVersionUID = -2426152288273002762L;

    /**
     * Android finds this static field by name when it unparcels the type, for example through
     * readParcelable in ContactDetails. It builds each instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>()
    {
        public AccountInfo createFromParcel(Parcel in)
        {
            return new AccountInfo(in);
        }

        public AccountInfo[] newArray(int size)
        {
            return new AccountInfo[size];
        }
    };

    private long id;
    private String name;
    private boolean enabled;
    private String type;
    private String domain;

    public AccountInfo()
    {
        this.id = 0L;
        this.name = null;
        this.enabled = false;
        this.type = null;
        this.domain = null;
    }

    public AccountInfo(Parcel in)
    {
        // Every field starts at its default before the parcel values overwrite it.
        this();
        this.readFromParcel(in);
    }

    private void readFromParcel(Parcel inputParcel)
    {
        this.id = inputParcel.readLong();
        this.name = inputParcel.readString();
        // Only 1 becomes true. Any other int, including the 0 that writeToParcel stores for false,
        // becomes false.
        this.enabled = (inputParcel.readInt() == 1);
        this.type = inputParcel.readString();
        this.domain = inputParcel.readString();
    }

    public String getName()
    {
        return this.name;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outputParcel, int flags)
    {
        // This order is the parcel layout; a new field must be added at the same position in
        // readFromParcel.
        outputParcel.writeLong(this.id);
        outputParcel.writeString(this.name);
        outputParcel.writeInt((this.enabled) ? 1 : 0);
        outputParcel.writeString(this.type);
        outputParcel.writeString(this.domain);
    }
}
