/*
 * Wraps a single reference string, set directly or through setReference, which travels through a
 * Parcel as one string and reads back as null when null was written.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ReferenceInfo implements Parcelable, Serializable {

    /**
     * Public, so callers may read or change it without the setter; whatever it holds when the
     * object is parceled is what gets written.
     */
    public String reference = null;

    public ReferenceInfo() {
    }

    public void setReference(String reference) {

        this.reference = reference;
    }

    protected ReferenceInfo(Parcel in) {
        this();
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.reference = in.readString();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public static final Parcelable.Creator<ReferenceInfo> CREATOR = new Parcelable.Creator() {
        public ReferenceInfo create(Parcel in) {

            return new ReferenceInfo(in);
        }

        public ReferenceInfo[] createArray(int size) {

            return new ReferenceInfo[size];
        }

        @Override
        public ReferenceInfo createFromParcel(Parcel in) {

            return create(in);
        }

        @Override
        public ReferenceInfo[] newArray(int size) {

            return createArray(size);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(reference);

    }
}
