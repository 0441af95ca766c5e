package unnamed;

/**
 * Event message.
 *
 */
public class EventMessage {

    // Source identifier
    private String sourceId = null;

    // Priority
    private int priority;

    // Event type
    private String eventType = null;

    // Call reference
    private String callRef = null;

    // Remote information
    private String remoteInfo = null;

    // Content
    private XmlEvent data = null;

    // Call identifier
    private String callId = null;

    // Status text
    private String statusText = null;

    // Reason text
    private String reasonText = null;

    // Detail
    private String detail = null;

    /**
     * Retrieves source identifier
     * @return Source id
     */
    public String getSourceId() {
        return sourceId;
    }

    /**
     * Set priority
     *
     * @param priority Priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Set data/body
     * @param data Data/body
     */
    public void setData(XmlEvent data) {
        this.data = data;
    }

    /**
     * Set source identifier
     *
     * @param sourceId Source id
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Retrieves Event type
     * @return Event type
     */
    public String getEventType() {
        // CallEventAggregator dispatches on this value, comparing it to CallEventType names while
        // ignoring case. A null or empty value means the message is only logged.
        return eventType;
    }

    /**
     * Set event type
     * @param eventType Event type
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Retrieves call identifier
     * @return Call identifier
     */
    public String getCallId() {
        // TrackedCall.callId stores this value. The tracked-call map is keyed by the call id
        // inside the XML data instead, so the two can differ.
        return callId;
    }

    /**
     * Set call reference
     * @param callRef Call reference
     */
    public void setCallRef(String callRef) {
        this.callRef = callRef;
    }

    /**
     * Retrieves data/body
     * @return Data/body
     */
    public XmlEvent getData() {
        // When this is null, every CallEventAggregator handler returns at once without touching
        // the tracked calls.
        return data;
    }

    /**
     * Set remote info
     *
     * @param remoteInfo Remote info
     */
    public void setRemoteInfo(String remoteInfo) {
        this.remoteInfo = remoteInfo;
    }

    /**
     * Set callId
     *
     * @param callId callId
     */
    public void setCallId(String callId) {
        this.callId = callId;
    }

    /**
     * Set status text
     * @param statusText Status text
     */
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * Set reason text
     *
     * @param reasonText Reason text
     */
    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }

    /**
     * Set detail
     * @param detail Detail
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }
}
