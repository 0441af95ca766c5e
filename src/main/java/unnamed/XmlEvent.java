package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Handles eventData allowing to process the incoming events
 *  An EventData is represented as a body inside an eventData element
 *
 */
public class XmlEvent {
    private String type = null;
    private String content = null;
    /**
     * The non-greedy [\s\S] lets the body span lines. Only the first eventData element is
     * captured, and any attributes on its opening tag are skipped.
     */
    private static final Pattern EVENT_DATA_PATTERN = Pattern.compile(
            "<eventData[\\s\\S]*?>([\\s\\S]*?)</eventData>"
    );

    /**
     * Returns the inner body of the first eventData element, or null when there is none. A null
     * message throws.
     */
    public static String extractEventData(String message){
        String content = null;
        Matcher matcher = EVENT_DATA_PATTERN.matcher(message);
        if (matcher.find()) {
            content = matcher.group(1);
        }
        return content;
    }

    /**
     * Retrieves eventData type
     * @return eventData Type
     */
    public String getType() {
        return type;
    }

    /**
     * Set eventData Type
     * @param type eventData type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns event data xml string
     * @return Event data xml
     */
    public String toXml() {
        // Wraps the content in an XML declaration and an eventData element, with no escaping. For
        // example, type A gives <eventData type="A">. An empty type or empty content is left out.
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<eventData");
        if (!StringUtil.isEmpty(type)) {
            sb.append(" type=");
            sb.append("\"");
            sb.append(type);
            sb.append("\"");
        }
        sb.append(">");

        if (!StringUtil.isEmpty(content)) {
            sb.append(content);
        }

        sb.append("</eventData>");
        return sb.toString();
    }

    /**
     * Sets event data
     * @param content Event data content
     */
    public void setContent(String content) {
        this.content = content;
    }


}
