/*
 * Carries a list of MafFeature items together with a Bundle of extras as a ParcelableValue. The
 * list is written first and the extras second, and readFromParcel reads them in the same order.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class ItemList extends ParcelableValue
{
    public static final Creator<ItemList> CREATOR = new Creator<ItemList>()
    {
        @Override
        public ItemList createFromParcel(Parcel parcel)
        {
            return new ItemList(parcel);
        }

        @Override
        public ItemList[] newArray(int size)
        {
            return new ItemList[size];
        }
    };

    private Bundle extras;

    private List<MafFeature> items;

    public ItemList()
    {
        // Both fields start non-null, so a fresh instance parcels an empty list and an empty
        // bundle.
        extras = new Bundle();
        items = new ArrayList<>();
    }

    protected ItemList(Parcel in)
    {
        this();
        // The typed-list read fills the list that this() just created.
        this.readFromParcel(in);
    }

    public Bundle getExtras()
    {
        return this.extras;
    }

    public void setExtras(Bundle extras)
    {
        this.extras = extras;
    }

    @Override
    protected void readFromParcel(Parcel in)
    {
        in.readTypedList(this.items, MafFeature.CREATOR);
        // The bundle read replaces the default bundle with the one from the parcel.
        this.extras = in.readBundle();
    }

    public void setItems(List<MafFeature> items)
    {
        // Stored by reference, so the caller's list is what gets parceled.
        this.items = items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(this.items);
        dest.writeBundle(this.extras);
    }
}
