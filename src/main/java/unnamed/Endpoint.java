/*
 * Holds an endpoint's type and address of record so it can be passed through an Android Parcel or
 * stored by Java serialization.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Endpoint implements Parcelable, Serializable {
    /**
     * Both fields start as null; Parcel.writeString and readString carry null through unchanged.
     */
    private String type = null;
    private String addressOfRecord = null;

    /**
     * Used by CREATOR: it runs the no-argument constructor, then fills the fields in the order
     * writeToParcel wrote them.
     */
    protected Endpoint(Parcel in) {
        this();
        readFromParcel(in);
    }

    public Endpoint() {
    }

    /**
     * Android looks up this static field to rebuild an Endpoint from a Parcel and to create typed
     * arrays.
     */
    public static final Creator<Endpoint> CREATOR = new Creator<Endpoint>() {
        @Override
        public Endpoint createFromParcel(Parcel in) {
            return new Endpoint(in);
        }

        @Override
        public Endpoint[] newArray(int size) {
            return new Endpoint[size];
        }
    };

    private void readFromParcel(Parcel in) {
        // This order must match the order in writeToParcel()
        type = in.readString();
        addressOfRecord = in.readString();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAddressOfRecord(String addressOfRecord) {
        this.addressOfRecord = addressOfRecord;
    }

    public String getAddressOfRecord() {
        return addressOfRecord;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled form contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the order in readFromParcel()
        out.writeString(type);
        out.writeString(addressOfRecord);
    }
}
