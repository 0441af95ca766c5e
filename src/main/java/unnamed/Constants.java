/*
 * Holds process-wide settings as mutable public static fields: REST resource path templates,
 * connection ports, a timeout, a retry count, and host and credential strings for a primary,
 * alternative and backup server and proxy. None of the fields is final, so any code can overwrite
 * them at runtime and every reader then sees the new value. HttpTransport reads httpPort,
 * httpsPort, timeoutMillis and retryCount each time it builds a client or runs a request, so a
 * change takes effect on the next call rather than on requests already running.
 */
package unnamed;

public class Constants {

    /**
     * Path templates hold tokens such as <USERNAME>, <CALL_ID1>, <BRIDGE_ID> and <CONFERENCE_ID>
     * as literal text, so each token has to be replaced before a path can go into a request URL.
     * deafPath and unDeafPath both act on one conference participant, chosen by <CALL_ID1>.
     */
    public static String deafPath = "/user/<USERNAME>/calls/Conference/<CALL_ID1>/Deaf";
    public static String unDeafPath = "/user/<USERNAME>/calls/Conference/<CALL_ID1>/UnDeaf";
    public static String callLogsPath = "/user/<USERNAME>/directories/CallLogs";
    public static String meetMeServicePath = "/user/<USERNAME>/services/MeetMeConference";
    /**
     * conferenceCallPath, meetMeBridgePath, mutePath and unmutePath start at /meetmeconference
     * instead of /user/<USERNAME>, so they need a bridge id and a conference id but no user name;
     * meetMeConferencePath reaches the same pair under a user's services.
     */
    public static String conferenceCallPath = "/meetmeconference/<BRIDGE_ID>/conference/<CONFERENCE_ID>/calls/<CALL_ID>";
    public static String meetMeBridgePath = "/meetmeconference/<BRIDGE_ID>/conference/<CONFERENCE_ID>";
    public static String meetMeConferencePath = "/user/<USERNAME>/services/MeetMeConference/<BRIDGE_ID>/conference/<CONFERENCE_ID>";
    public static String mutePath = "/meetmeconference/<BRIDGE_ID>/conference/<CONFERENCE_ID>/calls/<CALL_ID>/mute";
    public static String unmutePath = "/meetmeconference/<BRIDGE_ID>/conference/<CONFERENCE_ID>/calls/<CALL_ID>/unmute";

    public static String unsetValue = "-1";
    public static String userAgent = "OneNetMobile/2.0";
    public static String defaultValue = "";

    /**
     * HttpTransport.registerSchemes binds the http scheme to httpPort and the https scheme to
     * httpsPort each time a client is built, so these become the default ports for any request URL
     * that gives no explicit port.
     */
    public static int httpPort = 80;
    public static int httpsPort = 443;
    public static int defaultHttpPort = 80;
    // HttpUtils.createSslFactory builds a PinnedSslSocketFactory only when this is set.
    public static boolean useCustomSslFactory = false;
    // Proxy server parameters
    public static String proxyHost = "";
    public static String proxyUser = "";
    public static String proxyPassword = "";
    public static String proxyScheme = "";
    public static String proxyRealm = "";
    public static int proxyHttpPort = 80;
    public static int proxyHttpsPort = 443;

    // Server parameters. NO default servers
    public static String serverHost = "";
    public static String serverUser = "";
    public static String serverPassword = "";
    public static String serverName = "";
    public static String profilePath = "/user/<USERNAME>/profile";

    /**
     * HttpTransport.createParams uses this value as both the connect timeout and the socket read
     * timeout. A stalled request can therefore wait up to 60000 ms (60 s) to connect and then up
     * to 60 s more between reads before it fails.
     */
    public static int timeoutMillis = 60000;

    /**
     * HttpTransport.execute makes retryCount + 1 attempts. The default of 0 means a single
     * attempt, and 2 would allow up to three. Any attempt that gets an HTTP response ends the
     * loop, so only exceptions lead to a retry.
     */
    public static int retryCount = 0;

    // Alternative server parameters
    public static String altServerHost = "";
    public static String altServerUser = "";
    public static String altServerPassword = "";
    public static String altServerName = "";
    // Alternative proxy parameters
    public static String altProxyHost = "";
    public static String altProxyUser = "";

    // Backup & flags
    public static int backupHttpPort = 80;
    public static int backupHttpsPort = 443;

    public static String backupProxyHost = "";
    public static String backupProxyUser = "";
    public static String backupProxyPassword = "";
    public static String backupProxyScheme = "";
    public static String backupProxyRealm = "";

    public static String backupServerHost = "";
    public static String backupServerUser = "";
    public static String backupServerPassword = "";
    public static String backupServerName = "";

    public static boolean flagOne = false;
    public static boolean flagTwo = false;
    public static boolean flagThree = false;
    public static boolean flagFour = false;
    public static boolean flagDefaultTrue = true;

    public static String extraOne = "";
    public static String extraTwo = "";
    public static String extraThree = "";
    public static String extraFour = "";

    // DEVICE PATHS
    public static String devicePath = "/user/<USERNAME>/profile/device";
    public static String enterprisePath = "/user/<USERNAME>/directories/Enterprise";

    // MISC PATH
    public static String servicesPath = "/user/<USERNAME>/services";

    // SAW PATHS
    public static String anywherePath = "/user/<USERNAME>/services/BroadWorksAnywhere";
    public static String anywhereLocationPath = "/user/<USERNAME>/services/BroadWorksAnywhere/Location";
    public static String remoteOfficePath = "/user/<USERNAME>/services/RemoteOffice";

    // FORWARD PATHS
    public static String callForwardingAlwaysPath = "/user/<USERNAME>/services/CallForwardingAlways";
    public static String callForwardingBusyPath = "/user/<USERNAME>/services/CallForwardingBusy";
    public static String callForwardingNoAnswerPath = "/user/<USERNAME>/services/CallForwardingNoAnswer";
    public static String callForwardingNotReachablePath = "/user/<USERNAME>/services/CallForwardingNotReachable";

    // DO NOT DISTURB PATH
    public static String doNotDisturbPath = "/user/<USERNAME>/services/DoNotDisturb";

    // PRIVACY PATH (CLIR)
    public static String callingLineIdBlockingPath = "/user/<USERNAME>/services/CallingLineIDDeliveryBlocking";

    // SIMRING PATH
    public static String simultaneousRingPath = "/user/<USERNAME>/services/SimultaneousRingPersonal";

    // CALLWAITING PATH
    public static String callWaitingPath = "/user/<USERNAME>/services/CallWaiting";

    // CALL OPERATION PATHS
    public static String callsPath = "/user/<USERNAME>/calls";
    /**
     * heldPath, talkPath and blindTransferPath each need only <CALL_ID1>, while
     * consultTransferPath needs both <CALL_ID1> and <CALL_ID2> filled in.
     */
    public static String heldPath = "/user/<USERNAME>/calls/<CALL_ID1>/Held";
    public static String talkPath = "/user/<USERNAME>/calls/<CALL_ID1>/Talk";
    public static String blindTransferPath = "/user/<USERNAME>/calls/<CALL_ID1>/BlindTransfer";
    public static String consultTransferPath = "/user/<USERNAME>/calls/<CALL_ID1>/ConsultTransfer/<CALL_ID2>";
    public static String callRetrievePath = "/user/<USERNAME>/calls/CallRetrieve";

    // CONFERENCE PATHS
    public static String conferenceCallsPath = "/user/<USERNAME>/calls/Conference";
    public static String conferenceHeldPath = "/user/<USERNAME>/calls/Conference/Held";
    public static String conferenceTalkPath = "/user/<USERNAME>/calls/Conference/Talk";
    public static String conferenceMutePath = "/user/<USERNAME>/calls/Conference/<CALL_ID1>/Mute";
    public static String conferenceUnmutePath = "/user/<USERNAME>/calls/Conference/<CALL_ID1>/UnMute";
}
