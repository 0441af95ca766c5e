/*
 * Static helpers that build server URLs from the network settings and wrap four XML handlers so
 * that any parse failure returns null instead of throwing.
 */
package unnamed;

import com.ixvoza.onm.application.OneNetMobile;

public class XmlLoader
{
  private static final String TAG = "aql";

  /**
   * A private constructor means the class is only used through its static methods.
   */
  private XmlLoader() {}

  public static String buildConfigPath(String paramString)
  {
    // An empty argument gives a path ending in "/".
    String str = StringUtil.defaultIfEmpty(paramString, "");
    // Whether Wi-Fi is available decides which base URL NetworkHelper returns, and the Constants
    // parts and the name are then appended after it.
    return NetworkHelper.getAlternateUrl(NetworkHelper.isWifiAvailable(OneNetMobile.getContext())) + Constants.altServerHost + Constants.backupServerHost + "/" + str;
  }

  public static String buildDataPath(String paramString)
  {
    return NetworkHelper.getUrl(NetworkHelper.isWifiAvailable(OneNetMobile.getContext())) + Constants.altServerHost + Constants.altServerPassword + "/" + paramString;
  }

  public static ProcessMessageHook parseProcessMessageHook(String paramString) {
    try {
      // Any exception yields null, so callers cannot tell a failed parse from a handler that
      // returned null.
      return new ChannelXmlHandler().parse(paramString);
    } catch (Exception localException) {
    }
    return null;
  }

  public static ChannelHeartBeat parseChannelHeartBeat(String paramString) {
    try {
      return new ChannelHeartBeatXmlHandler().parse(paramString);
    } catch (Exception localException) {
    }
    return null;
  }

  public static StatusInfo parseStatusInfo(String paramString) {
    try {
      // The StatusInfo comes from CloseChannelEventParser.
      return new CloseChannelEventParser().parse(paramString);
    } catch (Exception localException) {
    }
    return null;
  }

  public static EventMessage parseEventMessage(String paramString) {
    try {
      return new EventXmlHandler().parse(paramString);
    } catch (Exception localException) {
    }
    return null;
  }
}
