package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One entry of the server's call logs. callType is 1 for placed, 2 for missed and 3 for received
 * calls.
 */
public class CallLog implements Parcelable, Serializable {

    /**
     * Newest first by the time text; entries without a time go last.
     */
    public static final Comparator<CallLog> COMPARATOR = new Comparator<CallLog>() {
        @Override
        public int compare(CallLog c1, CallLog c2) {
            String t1 = c1.time == null ? "" : c1.time;
            String t2 = c2.time == null ? "" : c2.time;
            return t2.compareTo(t1);
        }
    };

    private String callLogId = null;
    private String name = null;
    private String time = null;
    private String phoneNumber = null;
    private String countryCode = null;
    private int callType = 0;

    public CallLog() {
    }

    protected CallLog(Parcel in) {
        this();
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CallLog> CREATOR = new Parcelable.Creator<CallLog>() {
        @Override
        public CallLog createFromParcel(Parcel in) {
            return new CallLog(in);
        }

        @Override
        public CallLog[] newArray(int size) {
            return new CallLog[size];
        }
    };

    public void setCallLogId(String callLogId) {
        this.callLogId = callLogId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private void readFromParcel(Parcel in) {
        // This order must match the order in writeToParcel()
        callLogId = in.readString();
        name = in.readString();
        time = in.readString();
        phoneNumber = in.readString();
        countryCode = in.readString();
        callType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the order in readFromParcel()
        out.writeString(callLogId);
        out.writeString(name);
        out.writeString(time);
        out.writeString(phoneNumber);
        out.writeString(countryCode);
        out.writeInt(callType);
    }
}
