/*
 * Pairs a call id with its CallRecord so that entries in the aggregator's map can be copied
 * through a Parcel. writeToParcel and readFromParcel must use the same field order: the id string
 * first, then the record.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TrackedCall implements Parcelable, Serializable {
    // Parcelable creator
    public static final Parcelable.Creator<TrackedCall> CREATOR =
            new Parcelable.Creator<TrackedCall>() {

                @Override
                public TrackedCall createFromParcel(Parcel source) {
                    return new TrackedCall(source);
                }

                @Override
                public TrackedCall[] newArray(int size) {
                    return new TrackedCall[size];
                }
            };

    /**
     * Set from the event message's call id, which can differ from the record's own call id that
     * keys the aggregator's map.
     */
    private String callId = null;

    private CallRecord callDetails = null;

    public TrackedCall() {
    }

    /**
     * Used by CREATOR. Reads the fields in the order writeToParcel wrote them, so changing one
     * side without the other misreads the parcel.
     */
    protected TrackedCall(final Parcel source) {
        this();
        readFromParcel(source);
    }

    private void readFromParcel(final Parcel source) {
        callId = source.readString();
        callDetails = (CallRecord)source.readParcelable(
                CallRecord.class.getClassLoader());
    }


    public CallRecord getCallDetails() {
        return callDetails;
    }

    public void setCallDetails(CallRecord callDetails) {
        this.callDetails = callDetails;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callId);
        // A null record is written as null by Parcel.writeParcelable and read back as null.
        dest.writeParcelable(callDetails, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
}
