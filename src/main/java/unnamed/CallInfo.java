/*
 * Holds one reported call: its id, numbers, contact names, caller label, formatted time, caller
 * contact categories and a CallType. All fields are set once in the constructor and read through
 * getters. CallEventAggregator builds these and stores them through ContactCallDatabase.
 */
package unnamed;

import unnamed.ContactSource.ContactSourceType;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

public class CallInfo {

    /**
     * Each type carries a string resource id. fromName matches HuntGroup and Conference
     * case-insensitively and maps any other value, including null, to Transfer; "conference" gives
     * Conference and "group" gives Transfer.
     */
    public static enum CallType {
        Transfer(R.string.call_status_transfer_call),
        Conference(R.string.call_status_conference_call),
        HuntGroup(R.string.call_status_huntgroup_call);

        public final int resId;

        CallType(int resId) {
            this.resId = resId;
        }

        public static CallType fromName(String name){
            if (HuntGroup.name().equalsIgnoreCase(name)) {
                return HuntGroup;
            }
            if (Conference.name().equalsIgnoreCase(name)) {
                return  Conference;
            }
            // Return default
            return Transfer;
        }
    }


    /**
     * A 24-hour clock with seconds, then day/month/four-digit year, in the default locale and time
     * zone; CallEventAggregator uses it for each CallInfo timestamp.
     */
    public static final SimpleDateFormat FULL_FORMAT = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");

    public static final SimpleDateFormat SHORT_FORMAT = new SimpleDateFormat("HH:mm dd/MM/yyyy");

    private String callId;

    private String fromNumber;

    private String toNumber;


    private String fromName;

    private String toName;


    /**
     * Holds the call's cli as passed by CallEventAggregator, or "" when the metadata had none.
     */
    private String displayName;

    private String timestamp;

    /**
     * The caller contact's categories; null when no contact or no categories were found.
     */
    private List<ContactSourceType> participants;

    private CallType type;

    public CallInfo(String callId, String fromNumber, String toNumber,
                    String fromName, String toName, String displayName,
                    String timestamp, List<ContactSourceType> participants, CallType type) {
        this.callId = callId;
        this.fromNumber = fromNumber;
        this.toNumber = toNumber;
        this.fromName = fromName;
        this.toName = toName;
        this.displayName = displayName;
        this.timestamp = timestamp;
        this.participants = participants;
        this.type = type;
    }

    public String getCallId() {
        return callId;
    }

    public String getFromNumber() {
        return fromNumber;
    }

    public String getToNumber() {
        return toNumber;
    }

    public String getFromName() {
        return fromName;
    }

    public String getToName() {
        return toName;
    }

    public String getDisplayName() {
        return displayName;
    }


    public String getTimestamp() {
        return timestamp;
    }

    public List<ContactSourceType> getParticipants() {
        return participants;
    }

    /**
     * Appends each enum name followed by ';', so the categories X and Y give "X;Y;". A null or
     * empty list gives "".
     */
    public String getParticipantNames() {
        if (participants != null && !participants.isEmpty()) {
            String names = "";
            Iterator<ContactSourceType> iterator = participants.iterator();
            while (iterator.hasNext()) {
                names += iterator.next().name() + ";";
            }
            return names;
        }
        return "";
    }

    public CallType getType() {
        return type;
    }

}
