package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.ixvoza.onm.application.OneNetMobile;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.message.BasicNameValuePair;

/**
 * Server base URLs, connectivity checks and the headers every request carries. The base URL is the
 * string resource server_base_url; the system property onm.server.url overrides it.
 */
public class NetworkHelper {

    public static final String BASE_URL_PROPERTY = "onm.server.url";

    /** Header names of the session id and the SIM card id. */
    public static final String HEADER_SESSION_ID = "sessionID";
    public static final String HEADER_SIM_CARD_ID = "simCardID";
    public static final String HEADER_VERSION = "appVersion";
    public static final String HEADER_INSTALL_ID = "installID";

    private static String appVersion = null;
    private static String installId = null;

    private NetworkHelper() {
        // do nothing
    }

    /**
     * Keeps the application version and installation id sent as headers.
     */
    public static void init(Context context, String version, String installUuid) {
        appVersion = version;
        installId = installUuid;
    }

    public static boolean isConnectionAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    /**
     * The server base without a trailing "/". Wi-Fi and mobile use the same server.
     */
    private static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (StringUtil.isEmpty(url)) {
            Context context = OneNetMobile.getContext();
            url = context != null ? context.getString(R.string.server_base_url) : "";
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** Base of the JSON API; callers append "/name.json". */
    public static String getEndpointUrl(boolean wifi) {
        return getBaseUrl();
    }

    /** Base of the XML call requests (subscription, transfer, conference, acknowledgement). */
    public static String getUrl(boolean wifi) {
        return getBaseUrl() + "/calls";
    }

    /** Base of the event channels. */
    public static String getAlternateUrl(boolean wifi) {
        return getBaseUrl() + "/channels";
    }

    /** The proxy URL; null means no proxy. */
    public static String getProxyUrl(boolean wifi) {
        return null;
    }

    /** Headers of the XML requests, with the stored session id. */
    public static Bundle createDeviceBundle() {
        Bundle headers = new Bundle();
        for (NameValuePair pair : getRequestParams(Constants.unsetValue,
                DeviceUtil.getSimSerialId(OneNetMobile.getContext(), ""))) {
            headers.putString(pair.getName(), pair.getValue());
        }
        return headers;
    }

    /** Headers of the JSON requests. Null values are left out. */
    public static List<NameValuePair> getRequestParams(String sessionId, String simSerial) {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        addHeader(headers, HEADER_SESSION_ID, sessionId);
        addHeader(headers, HEADER_SIM_CARD_ID, simSerial);
        addHeader(headers, HEADER_VERSION, appVersion);
        addHeader(headers, HEADER_INSTALL_ID, installId);
        return headers;
    }

    private static void addHeader(List<NameValuePair> headers, String name, String value) {
        if (value != null) {
            headers.add(new BasicNameValuePair(name, value));
        }
    }

    public static List<NameValuePair> bundleToParams(Bundle params) {
        return ApiRequest.bundleToNameValuePairs(params);
    }

    public static SSLSocketFactory getSSLSocketFactory(String url) {
        return HttpUtils.createSslFactory(url);
    }

    /** Null or empty gives null (no proxy). */
    public static URI createUri(String url) throws URISyntaxException, MalformedURLException {
        return HttpUtils.parseHttpUri(url);
    }
}
