/*
 * Wraps a list of PreferenceState entries as a ParcelableValue and parcels it as a typed list
 * whose elements are rebuilt with PreferenceState.CREATOR.
 */
package unnamed;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class PreferenceStateList extends ParcelableValue
{
    public static final Creator<PreferenceStateList> CREATOR = new Creator<PreferenceStateList>()
    {
        @Override
        public PreferenceStateList createFromParcel(Parcel parcel)
        {
            return new PreferenceStateList(parcel);
        }

        @Override
        public PreferenceStateList[] newArray(int size)
        {
            return new PreferenceStateList[size];
        }
    };

    private List<PreferenceState> states;

    public PreferenceStateList()
    {
        // The list starts empty rather than null, and the parcel constructor depends on that.
        states = new ArrayList<>();
    }

    protected PreferenceStateList(Parcel in)
    {
        this();
        this.readFromParcel(in);
    }

    @Override
    protected void readFromParcel(Parcel in)
    {
        // readTypedList fills the existing list in place, which is why the parcel constructor
        // calls this() first to create it.
        in.readTypedList(this.states, PreferenceState.CREATOR);
    }

    public void setStates(List<PreferenceState> states)
    {
        // The given list is stored by reference, so later changes the caller makes to it show up
        // in what gets parceled.
        this.states = states;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(this.states);
    }
}
