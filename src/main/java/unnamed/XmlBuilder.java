/*
 * Builds small UTF-8 XML request bodies for call control (an event subscription, a conference
 * operation, and blind and assisted call transfers) by appending tags to a StringBuilder. The
 * arguments are inserted as given, and a null argument appears as the text "null". The methods
 * share no state and can be called in any order.
 */
package unnamed;

public class XmlBuilder
{
  /**
   * The event is always "Standard Call", and action becomes the channelId.
   */
  public static String buildSubscriptionXml(String sessionId, String action, String callId)
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    buffer.append("<subscription>");
    buffer.append("<event>");
    buffer.append("Standard Call");
    buffer.append("</event>");

    buffer.append("<channelId>");
    buffer.append(action);
    buffer.append("</channelId>");
    buffer.append("</subscription>");

    String result = buffer.toString();
    return result;
  }

  /**
   * value becomes the operation, sid the participant, sessionId the callSessionId and action the
   * target.
   */
  public static String buildConferenceXml(String sessionId, String sid, String action, String value)
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    buffer.append("<conference>");
    buffer.append("<operation>").append(value).append("</operation>");
    buffer.append("<participant>").append(sid).append("</participant>");
    buffer.append("<callSessionId>").append(sessionId).append("</callSessionId>");

    buffer.append("<target>");
    buffer.append(action);
    buffer.append("</target>");
    buffer.append("</conference>");

    String result = buffer.toString();
    return result;
  }

  /**
   * For ("s1", "t9", "p2") the result is the XML declaration followed by
   * <callTransfer><transferType>blind</transferType><callSessionId>s1</callSessionId><participant>p2</participant><target>t9</target></callTransfer>.
   */
  public static String buildBlindTransferXml(String sessionId, String action, String sid)
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    buffer.append("<callTransfer>");
    buffer.append("<transferType>blind</transferType>");
    buffer.append("<callSessionId>").append(sessionId).append("</callSessionId>");

    buffer.append("<participant>");
    buffer.append(sid);
    buffer.append("</participant>");

    buffer.append("<target>");
    buffer.append(action);
    buffer.append("</target>");
    buffer.append("</callTransfer>");

    String result = buffer.toString();
    return result;
  }

  /**
   * Differs from the blind transfer in its transferType and in placing action in affectedSession
   * instead of target.
   */
  public static String buildAssistedTransferXml(String sessionId, String action, String sid)
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    buffer.append("<callTransfer>");
    buffer.append("<transferType>assisted</transferType>");
    buffer.append("<callSessionId>").append(sessionId).append("</callSessionId>");

    buffer.append("<participant>");
    buffer.append(sid);
    buffer.append("</participant>");

    buffer.append("<affectedSession>");
    buffer.append(action);
    buffer.append("</affectedSession>");
    buffer.append("</callTransfer>");

    String result = buffer.toString();
    return result;
  }
}
