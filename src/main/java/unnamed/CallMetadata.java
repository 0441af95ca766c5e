package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The call id, call type, info text and metadata addresses of one call in an eventData document.
 * The caller side is the calling participant, the destination the called participant; the CLI is
 * the call's info text and the participant id the target address of the last operation.
 */
public class CallMetadata implements Parcelable, Serializable {

    private String callId = null;
    private String callType = null;
    private String info = null;
    private String calledParticipantAddress = null;
    private String callingParticipantAddress = null;
    private String owner = null;
    private String targetAddress = null;

    public CallMetadata() {
    }

    protected CallMetadata(Parcel in) {
        this();
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CallMetadata> CREATOR = new Parcelable.Creator<CallMetadata>() {
        @Override
        public CallMetadata createFromParcel(Parcel in) {
            return new CallMetadata(in);
        }

        @Override
        public CallMetadata[] newArray(int size) {
            return new CallMetadata[size];
        }
    };

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCalledParticipantAddress() {
        return calledParticipantAddress;
    }

    public void setCalledParticipantAddress(String calledParticipantAddress) {
        this.calledParticipantAddress = calledParticipantAddress;
    }

    public String getCallingParticipantAddress() {
        return callingParticipantAddress;
    }

    public void setCallingParticipantAddress(String callingParticipantAddress) {
        this.callingParticipantAddress = callingParticipantAddress;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }

    public String getFrom() {
        return callingParticipantAddress;
    }

    public String getTo() {
        return calledParticipantAddress;
    }

    public String getCli() {
        return info;
    }

    public String getParticipantId() {
        return targetAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private void readFromParcel(Parcel in) {
        // This order must match the order in writeToParcel()
        callId = in.readString();
        callType = in.readString();
        info = in.readString();
        calledParticipantAddress = in.readString();
        callingParticipantAddress = in.readString();
        owner = in.readString();
        targetAddress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the order in readFromParcel()
        out.writeString(callId);
        out.writeString(callType);
        out.writeString(info);
        out.writeString(calledParticipantAddress);
        out.writeString(callingParticipantAddress);
        out.writeString(owner);
        out.writeString(targetAddress);
    }
}
