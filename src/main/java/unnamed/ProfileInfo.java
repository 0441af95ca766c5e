package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Profile with a title, subtitle, three flags and a list of CallerIdEntry items. Parcel layout is
 * title, subtitle, then active, hidden and pinned as 1/0 ints, then the typed entry list.
 */
public class ProfileInfo implements Parcelable, Serializable
{
    /**
     * Keep this fixed so previously serialized instances stay readable; change it only when the
     * serialized form is meant to break.
     */
    private static final long serialVersionUID = 3803602290487679296L;

    public static final Parcelable.Creator<ProfileInfo> CREATOR = new Parcelable.Creator<ProfileInfo>()
    {
        public ProfileInfo createFromParcel(Parcel in)
        {
            return new ProfileInfo(in);
        }

        public ProfileInfo[] newArray(int size)
        {
            return new ProfileInfo[size];
        }
    };

    private String title;
    private String subtitle;
    private boolean active;
    private boolean hidden;
    private boolean pinned;
    private List<CallerIdEntry> entries;

    public ProfileInfo()
    {
        this.title = null;
        this.subtitle = null;
        this.active = false;
        this.hidden = false;
        this.pinned = false;
        // Starts non-null so that readTypedList has a list to fill.
        this.entries = new ArrayList<>();
    }

    protected ProfileInfo(Parcel in)
    {
        this();
        this.readFromParcel(in);
    }

    /**
     * Gets the profile's title.
     *
     * @return The profile's title.
     */
    public String getTitle()
    {
        return this.title;
    }

    /**
     * Sets the entries of this profile.
     *
     * @param entries
     *            The entries of this profile.
     */
    public void setEntries(List<CallerIdEntry> entries)
    {
        // Stores the given list itself, so later changes by the caller show up here; null is
        // accepted.
        this.entries = entries;
    }

    protected void readFromParcel(Parcel in)
    {
        this.title = in.readString();
        this.subtitle = in.readString();
        // Only 1 reads as true; writeToParcel always writes 1 or 0.
        this.active = (in.readInt() == 1);
        this.hidden = (in.readInt() == 1);
        this.pinned = (in.readInt() == 1);
        // Entries are read last and fill the list made by this() in place. A null list written by
        // writeTypedList reads back as empty.
        in.readTypedList(this.entries, CallerIdEntry.CREATOR);
    }

    /**
     * Sets the profile's title.
     *
     * @param title
     *            The profile's title.
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Gets the profile's subtitle.
     *
     * @return The profile's subtitle.
     */
    public String getSubtitle()
    {
        return this.subtitle;
    }

    /**
     * Sets the profile's subtitle.
     *
     * @param subtitle
     *            The profile's subtitle.
     */
    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    /**
     * Sets the hidden flag.
     *
     * @param hidden
     *            The hidden flag.
     */
    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    /**
     * Sets the pin flag.
     *
     * @param pinned
     *            The pin flag.
     */
    public void setPinned(boolean pinned)
    {
        this.pinned = pinned;
    }

    /**
     * Indicates whether the profile is active.
     *
     * @return A boolean indicating whether the profile is active.
     */
    public boolean isActive()
    {
        return this.active;
    }

    /**
     * Gets the entries of this profile.
     *
     * @return The entries of this profile.
     */
    public List<CallerIdEntry> getEntries()
    {
        // Returns the live list, not a copy.
        return this.entries;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outputParcel, int flags)
    {
        outputParcel.writeString(this.title);
        outputParcel.writeString(this.subtitle);
        outputParcel.writeInt((this.active) ? 1 : 0);
        outputParcel.writeInt((this.hidden) ? 1 : 0);
        outputParcel.writeInt((this.pinned) ? 1 : 0);
        outputParcel.writeTypedList(this.entries);
    }
}
