/*
 * Groups a list of call records with optional conference and reference details and carries them
 * through a Parcel. The constructor leaves the list empty and both details null. The parcel holds
 * the typed call list, then the conference, then the reference, and readFromParcel and
 * writeToParcel must share that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallSnapshot implements Parcelable, Serializable {

    private final List<CallRecord> calls = new ArrayList<CallRecord>();
    private ConferenceInfo conference ;
    private ReferenceInfo reference ;

    public CallSnapshot() {

        calls.clear();
        conference = null;
        reference = null;
    }

    /**
     * Calls the default constructor first, so the list is empty before readTypedList fills it.
     */
    protected CallSnapshot(Parcel in) {
        this();
        readFromParcel(in);
    }

    public void addCall(CallRecord call) {

        if (call != null) {
            calls.add(call);
        }
    }

    public void setConference(ConferenceInfo info) {

        this.conference = info;
    }

    public void setReference(ReferenceInfo referenceInfo) {

        this.reference = referenceInfo;
    }

    /**
     * Either nested object reads back as null when null was written, so a snapshot without a
     * conference or reference survives the round trip.
     */
    private void readFromParcel(Parcel in) {

        in.readTypedList(calls, CallRecord.CREATOR);
        this.conference = in.readParcelable(ConferenceInfo.class.getClassLoader());
        this.reference = in.readParcelable(ReferenceInfo.class.getClassLoader());
    }

    /**
     * Returns the live list; addCall drops nulls before they reach it.
     */
    public List<CallRecord> getCalls() {

        return calls;
    }

    public ConferenceInfo getConference() {

        return conference;
    }

    @Override
    public int describeContents() {

        return 0;
    }
    public static final Parcelable.Creator<CallSnapshot> CREATOR = new Parcelable.Creator() {
        public CallSnapshot create(Parcel in) {

            return new CallSnapshot(in);
        }

        public CallSnapshot[] createArray(int size) {

            return new CallSnapshot[size];
        }

        @Override
        public CallSnapshot createFromParcel(Parcel in) {

            return create(in);
        }

        @Override
        public CallSnapshot[] newArray(int size) {

            return createArray(size);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeTypedList(calls);
        dest.writeParcelable(conference, 1);
        dest.writeParcelable(reference, 1);
    }

}
