/*
 * Deep-copies Parcelables by writing them to a pooled Parcel and reading them back with the
 * supplied Creator, and casts objects only when they are instances of the requested class.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtil {

    /**
     * Copies a parcelable
     *
     * @param parcelable  The parcelable to be copied
     * @param tCreator The creator
     * @param <T>      The parcelable's type
     * @return A new parcelable copy of the given one, or null if the parcelable is null or the copy fails
     */
    public static <T extends Parcelable> T copyParcelable(final T parcelable, final Parcelable.Creator<T> tCreator) {
        if (parcelable == null) {
            return null;
        }
        T copy = null;
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcelable.writeToParcel(parcel, 0);
            // Rewinds to the start; without this the creator would read from the end of the
            // written data.
            parcel.setDataPosition(0);
            copy = tCreator.createFromParcel(parcel);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
        return copy;
    }

    public static <T> T castIfInstance(final Object object, final Class<T> tClass) {
        // A null object fails isInstance, so the result is null.
        return (tClass.isInstance(object)) ? tClass.cast(object) : null;
    }

}
