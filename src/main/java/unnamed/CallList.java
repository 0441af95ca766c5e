/*
 * Holds an ordered list of call records and carries it through an Android Parcel as one typed
 * list. Records are added one at a time and nulls are dropped. The creator rebuilds an instance by
 * running the normal constructor before it reads the list back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallList implements Parcelable, Serializable {

    public CallList() {
        calls.clear();
    }

    private final List<CallRecord> calls = new ArrayList<CallRecord>();

    /**
     * Returns the live list, so changes a caller makes show up in this object and in anything it
     * later writes to a parcel.
     */
    public List<CallRecord> getCalls() {

        return calls;
    }

    public void addCall(CallRecord call) {

        if (call != null) {
            calls.add(call);
        }
    }

    protected CallList(Parcel in) {
        this();
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        in.readTypedList(calls, CallRecord.CREATOR);
    }

    @Override
    public int describeContents() {

        return 0;
    }


    public static final Parcelable.Creator<CallList> CREATOR = new Parcelable.Creator() {
        public CallList create(Parcel in) {

            return new CallList(in);
        }

        public CallList[] createArray(int size) {

            return new CallList[size];
        }

        @Override
        public CallList createFromParcel(Parcel in) {

            return create(in);
        }

        @Override
        public CallList[] newArray(int size) {

            return createArray(size);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeTypedList(calls);
    }
}
