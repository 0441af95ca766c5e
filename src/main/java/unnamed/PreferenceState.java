/*
 * Holds a label and four flags (muted, hidden, pinned, archived) and writes them to a Parcel for
 * transfer between components. The class is also Serializable. The parcel layout is muted, hidden,
 * label, pinned, archived, with each flag stored as an int of 1 or 0. readFromParcel and
 * writeToParcel must keep that exact sequence.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PreferenceState implements Parcelable, Serializable
{
    private static final long serialVersionUID = 2126881218805348294L;

    /**
     * PreferenceStateList reads its elements through this creator, with readTypedList.
     */
    public static final Parcelable.Creator<PreferenceState> CREATOR = new Parcelable.Creator<PreferenceState>()
    {
        public PreferenceState createFromParcel(Parcel in)
        {
            return new PreferenceState(in);
        }

        public PreferenceState[] newArray(int size)
        {
            return new PreferenceState[size];
        }
    };

    private boolean muted;
    private boolean hidden;
    private String label;
    private boolean pinned;
    private boolean archived;

    public PreferenceState()
    {
        this.muted = false;
        this.hidden = false;
        this.label = null;
        this.pinned = false;
        this.archived = false;
    }

    protected PreferenceState(Parcel in)
    {
        // All flags start false and the label starts null, and then the parcel values overwrite
        // them.
        this();
        this.readFromParcel(in);
    }

    /**
     * Gets the label.
     *
     * @return The label.
     */
    public String getLabel()
    {
        return this.label;
    }

    /**
     * This method is protected rather than private, so a subclass can override it. An override
     * must still read the fields in the order writeToParcel writes them.
     */
    protected void readFromParcel(Parcel in)
    {
        // Only 1 reads back as true, so any other stored int gives false.
        this.muted = (in.readInt() == 1);
        this.hidden = (in.readInt() == 1);
        // The label sits between the second and third flags. Reading it at any other position
        // would misread both the label and the flags after it.
        this.label = in.readString();
        this.pinned = (in.readInt() == 1);
        this.archived = (in.readInt() == 1);
    }

    /**
     * Sets the label.
     *
     * @param label
     *         The label.
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setMuted(boolean muted)
    {
        this.muted = muted;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    /**
     * archived is the only flag with a getter. The muted, hidden and pinned flags can be set and
     * are parceled, but they are not read back here.
     */
    public boolean isArchived()
    {
        return archived;
    }

    public void setPinned(boolean pinned)
    {
        this.pinned = pinned;
    }

    public void setArchived(boolean archived)
    {
        this.archived = archived;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outputParcel, int flags)
    {
        // This is the parcel layout, and it must match readFromParcel exactly.
        outputParcel.writeInt((this.muted) ? 1 : 0);
        outputParcel.writeInt((this.hidden) ? 1 : 0);
        outputParcel.writeString(this.label);
        outputParcel.writeInt((this.pinned) ? 1 : 0);
        outputParcel.writeInt((this.archived) ? 1 : 0);
    }
}
