package unnamed;

/**
 * Holds the event type and data of a processed message
 *
 */
public class ProcessMessageHook {

    // Event type
    private String eventType = null;

    // Data
    private String data = null;

    /**
     * Retrieves Event type
     * @return Event type
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * Sets the Event Type
     * @param eventType Event type
     */
    public void setEventType(String eventType) {
        // Stored as given; nothing here trims it or changes its case.
        this.eventType = eventType;
    }

    /**
     * Sets some data/body
     * @param data Data
     */
    public void setData(String data) {
        // Kept as a raw string, unlike EventMessage, which holds its body as an XmlEvent.
        this.data = data;
    }
}
