/*
 * Describes one call: its ids, state, type, appearance, lifecycle timestamps, remote parties,
 * operation names, endpoint, error and response metadata, and carries all of it through an Android
 * Parcel or Java serialization. The state travels in the parcel as its label, and fromLabel turns
 * it back into a constant, so labels must stay distinct. writeToParcel and readFromParcel must
 * keep the same field order because the parcel holds values without names. toString builds a
 * multi-line dump for logging.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallRecord implements Parcelable, Serializable {

    /**
     * Both lists are created here and filled by addRemoteParty and addOperation, which skip nulls,
     * or by readFromParcel; the getters hand out these live lists.
     */
    private List<RemoteParty> remoteParties = new ArrayList<RemoteParty>();

    private List<String> operations = new ArrayList<String>();

    public CallRecord() {

        remoteParties.clear();
        operations.clear();

        endpoint = null;
        operationError = null;
        responseMetadata = null;
    }

    private String callId = null;

    private String trackingId = null;

    private String personality = null;

    private CallState state = null;

    private String type = null;

    /**
     * Appearance and all five timestamps hold -1 until a setter or the parcel fills them.
     */
    private int appearance = -1;

    private long startTime = -1;

    private long answerTime = -1;

    private long connectingTime = -1;

    private long disconnectTime = -1;

    private long releaseTime = -1;

    private Endpoint endpoint;

    private OperationError operationError;

    private CallMetadata responseMetadata;

    /**
     * Each constant carries a display label, an Android string resource and a state key. Several
     * constants share a resource and key, so Ringing and Alerting, Active and Connected, the three
     * held states and the three released states display alike while keeping distinct labels.
     */
    public enum CallState {

        Unknown("Unknown", R.string.L2_MonitorCallList_Unknown, "android.r2.1.ongoingcalls.call.state.1"),
        Ringing("Ringing", R.string.L1_CallDisplay_CallStateAlerting, "android.r2.1.ongoingcalls.call.state.2"),
        Alerting("Alerting", R.string.L1_CallDisplay_CallStateAlerting, "android.r2.1.ongoingcalls.call.state.2"),
        Connecting("Connecting", R.string.L1_CallDisplay_CallStateConnecting, "android.r2.1.ongoingcalls.call.state.3"),
        Active("Active", R.string.L2_MonitorRequestor_Active, "android.r2.1.ongoingcalls.call.state.4"),
        Connected("Connected", R.string.L2_MonitorRequestor_Active, "android.r2.1.ongoingcalls.call.state.4"),
        Held("Held", R.string.L2_MonitorRequestor_Held, "android.r2.1.ongoingcalls.call.state.5"),
        Hold("Hold", R.string.L2_MonitorRequestor_Held, "android.r2.1.ongoingcalls.call.state.5"),
        Remote_Held("Remote Held", R.string.L2_MonitorRequestor_Held, "android.r2.1.ongoingcalls.call.state.5"),
        Detached("Detached", R.string.L2_CallDisplay_CallStateReleased, "android.r2.1.ongoingcalls.call.state.6"),
        Disconnected("Disconnected", R.string.L2_CallDisplay_CallStateReleased, "android.r2.1.ongoingcalls.call.state.6"),
        Released("Released", R.string.L2_CallDisplay_CallStateReleased, "android.r2.1.ongoingcalls.call.state.6"),
        Transferring("Transferring", R.string.L1_MonitorRequester_Transferring, "android.r2.1.ongoingcalls.call.state.7"),
        Transferred("Transferred", R.string.L1_MonitorRequester_Transferred, "android.r2.1.ongoingcalls.call.state.9"),

        /**
         * FailedEvent uses the one-argument constructor, so its resource id stays 0 and its state
         * key stays null.
         */
        FailedEvent("FailedEvent");

        private String stateKey;

        private String label;

        private int resourceId;

        CallState(String label) {

            this.label = label;
        }

        CallState(String label, int resourceId, String stateKey) {

            this.label = label;
            this.resourceId = resourceId;
            this.stateKey = stateKey;
        }

        public String getLabel() {

            return label;
        }

        public int getResourceId() {

            return resourceId;
        }
    }

    public enum OperationType {

        Blind, AddParticipant, RemoveParticipant, Transfer
    }

    /**
     * Scans the constants in declaration order and returns the first whose label matches ignoring
     * case. For example, "remote held" gives Remote_Held, while "Remote_Held" gives Unknown
     * because that label contains a space. A null label matches nothing and also gives Unknown.
     */
    public static CallState fromLabel(String label) {

        for (CallState state : CallState.values()) {
            if (state.getLabel().equalsIgnoreCase(label)) {
                return state;
            }
        }
        return CallState.Unknown;
    }

    /**
     * Compares each party's address with remoteAddress by exact, case-sensitive equals and skips
     * parties with no address. The loop walks the whole list without stopping early and returns
     * true if any party matched. A null remoteAddress returns false.
     */
    public boolean hasRemoteParty(String remoteAddress) {

        if (remoteParties == null || remoteParties.isEmpty()) {
            return false;
        }

        boolean hasRemoteParty = false;
        for (int i = 0; i < remoteParties.size(); i++) {
            if (remoteParties.get(i).getAddress() != null &&
                    remoteParties.get(i).getAddress().equals(remoteAddress)) {
                hasRemoteParty = true;
            }
        }
        return hasRemoteParty;
    }

    public CallMetadata getResponseMetadata() {

        return responseMetadata;
    }

    public long getReleaseTime() {

        return releaseTime;
    }

    public OperationError getOperationError() {

        return operationError;
    }

    public void setResponseMetadata(CallMetadata metadata) {

        this.responseMetadata = metadata;
    }

    /**
     * Null operation names are dropped here.
     */
    public void addOperation(String operation) {

        if (operation != null) {
            operations.add(operation);
        }
    }

    public void setCallId(String callId) {

        this.callId = callId;
    }

    public void setTrackingId(String trackingId) {

        this.trackingId = trackingId;
    }

    public void setPersonality(String personality) {

        this.personality = personality;
    }

    public void setAppearance(int appearance) {

        this.appearance = appearance;
    }

    public void setStartTime(long startTime) {

        this.startTime = startTime;
    }

    public void setAnswerTime(long answerTime) {

        this.answerTime = answerTime;
    }

    public void setConnectingTime(long connectingTime) {

        this.connectingTime = connectingTime;
    }

    public void setDisconnectTime(long disconnectTime) {

        this.disconnectTime = disconnectTime;
    }

    public void setReleaseTime(long releaseTime) {

        this.releaseTime = releaseTime;
    }

    public void setType(String type) {

        this.type = type;
    }

    public void setState(CallState state) {

        this.state = state;
    }

    /**
     * Runs the default constructor first, so both lists exist and are empty before readFromParcel
     * fills them.
     */
    protected CallRecord(Parcel in) {
        this();
        readFromParcel(in);
    }

    /**
     * Parcel uses this creator to rebuild records, including the records nested in CallList and
     * CallSnapshot. createFromParcel and newArray only forward to create and createArray.
     */
    public static final Parcelable.Creator<CallRecord> CREATOR = new Parcelable.Creator() {

        public CallRecord create(Parcel in) {

            return new CallRecord(in);
        }

        public CallRecord[] createArray(int size) {

            return new CallRecord[size];
        }

        @Override
        public CallRecord createFromParcel(Parcel in) {

            return create(in);
        }

        @Override
        public CallRecord[] newArray(int size) {

            return createArray(size);
        }
    };

    public void setEndpoint(Endpoint endpoint) {

        this.endpoint = endpoint;
    }

    public void setOperationError(OperationError opeError) {

        this.operationError = opeError;
    }

    public CallState getState() {

        return state;
    }

    public long getStartTime() {

        return startTime;
    }

    public long getAnswerTime() {

        return answerTime;
    }

    public long getConnectingTime() {

        return connectingTime;
    }

    public long getDisconnectTime() {

        return disconnectTime;
    }

    public String getType() {

        return type;
    }

    public String getCallId() {

        return callId;
    }

    public void addRemoteParty(RemoteParty remoteParty) {

        if (remoteParty != null) {
            remoteParties.add(remoteParty);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or adding a field on one
     * side without the other shifts every later value. The state string goes through fromLabel,
     * and the nested endpoint, error and metadata come back null when null was written.
     */
    private void readFromParcel(Parcel in) {

        this.callId = in.readString();
        this.trackingId = in.readString();
        this.personality = in.readString();
        this.state = fromLabel(in.readString());
        this.type = in.readString();
        this.appearance = in.readInt();
        this.startTime = in.readLong();
        this.answerTime = in.readLong();
        this.connectingTime = in.readLong();
        this.disconnectTime = in.readLong();
        this.releaseTime = in.readLong();
        // Fills the list, created empty by the constructor, with parties built by
        // RemoteParty.CREATOR.
        in.readTypedList(remoteParties, RemoteParty.CREATOR);
        in.readStringList(operations);
        this.endpoint = in.readParcelable(Endpoint.class.getClassLoader());
        this.operationError = in.readParcelable(OperationError.class.getClassLoader());
        this.responseMetadata = in.readParcelable(CallMetadata.class.getClassLoader());
    }

    public List<RemoteParty> getRemoteParties() {

        return remoteParties;
    }

    public List<String> getOperations() {

        return operations;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Builds a newline-separated dump in this order: the fixed fields, the state label when
     * present, one block per remote party and one line per operation (each numbered from 0), then
     * the endpoint, error and metadata details only when they are set.
     */
    @Override
    public String toString() {

        String str =
                "\n callID: " + callId + "\n trackingID: " + trackingId + "\n personality: " +
                        personality + "\n type: " + type + "\n appearence: " + appearance +
                        "\n startTime: " + startTime + "\n answerTime: " + answerTime +
                        "\n releaseTime: " + releaseTime;
        // A record built without setState has a null state, so the label is added only when a
        // state is set.
        if (state != null) {
            str = str.concat("\n state: " + state.getLabel());
        }

        if (remoteParties != null) {
            for (int i = 0; i < remoteParties.size(); i++) {
                RemoteParty remoteParty = remoteParties.get(i);
                str = str.concat("\n remoteParty " + i + ": " + "\n name " + remoteParty.getName() +
                        "\n address " + remoteParty.getAddress() + "\n userID " +
                        remoteParty.getUserId() + "\n userDN " + remoteParty.getUserDn() +
                        "\n countryCode " + remoteParty.getCountryCode() + "\n calltype " +
                        remoteParty.getCallType());
            }
        }

        if (operations != null) {
            for (int i = 0; i < operations.size(); i++) {
                str = str.concat("\noperation " + i + ": " + operations.get(i));
            }
        }
        if (endpoint != null) {
            str = str.concat("\n endpoint: " + "\n addressOfRecord " + endpoint.getAddressOfRecord());
        }
        if (operationError != null) {
            str = str.concat("\n operationError: " + "\n operationType " +
                    operationError.getOperationType() + "\n failType " +
                    operationError.getFailType() + "\n cause " + operationError.getCause() +
                    "\n stringKey " + operationError.getStringKey());

        }

        if (responseMetadata != null) {
            str = str.concat("\n responseMetadata: " + "\n calledParticipantAddress " +
                    responseMetadata.getCalledParticipantAddress() +
                    "\n callingParticipantAddress " +
                    responseMetadata.getCallingParticipantAddress() +
                    "\n owner " + responseMetadata.getOwner() + "\n targetAddress " +
                    responseMetadata.getTargetAddress());

        }

        return str;
    }

    /**
     * Writes fields in the order readFromParcel expects. The three nested parcelables are written
     * with their class name so that readParcelable can find the matching creator.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(callId);
        dest.writeString(trackingId);
        dest.writeString(personality);
        // a missing state is read back as Unknown
        dest.writeString(state != null ? state.getLabel() : null);
        dest.writeString(type);
        dest.writeInt(appearance);
        dest.writeLong(startTime);
        dest.writeLong(answerTime);
        dest.writeLong(connectingTime);
        dest.writeLong(disconnectTime);
        dest.writeLong(releaseTime);
        // A typed list writes its elements without class names, so the reader must name
        // RemoteParty.CREATOR explicitly.
        dest.writeTypedList(remoteParties);
        dest.writeStringList(operations);
        dest.writeParcelable(endpoint, 1);
        dest.writeParcelable(operationError, 1);
        dest.writeParcelable(responseMetadata, 1);
    }

}
