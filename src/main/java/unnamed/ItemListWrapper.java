/*
 * Pairs the state handled by GenericItem with an ItemList payload held in value. The base state is
 * written before the payload, and readFromParcel reads them back in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemListWrapper extends GenericItem<ItemList>
{
    public static final Creator<ItemListWrapper> CREATOR = new Creator<ItemListWrapper>()
    {
        @Override
        public ItemListWrapper createFromParcel(Parcel parcel)
        {
            return new ItemListWrapper(parcel);
        }

        @Override
        public ItemListWrapper[] newArray(int size)
        {
            return new ItemListWrapper[size];
        }
    };

    public ItemListWrapper()
    {
        super();
        // Unlike the other list wrappers, a fresh wrapper already holds an empty ItemList. Because
        // of that, it parcels a non-null payload.
        this.value = new ItemList();
    }

    protected ItemListWrapper(Parcel parcel)
    {
        super(parcel);
    }

    @Override
    protected void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        // The base data must be read first, to match the write order. The ItemList class loader
        // resolves the stored payload class.
        this.value = in.readParcelable(ItemList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
}
