package unnamed;

import com.ixvoza.onm.application.OneNetMobile;

/**
 * Each URL is the network-dependent base plus fixed host and path constants. The base depends on
 * whether Wi-Fi is available at the moment of the call.
 */
public class WebChannelUrls {

    private WebChannelUrls() {
        // do nothing
    }

    private static final String LOG_TAG = "apc";

    public static String getProxyHostUrl(){
        StringBuilder url = new StringBuilder();
        final boolean isWifiAvailable = NetworkHelper.isWifiAvailable(OneNetMobile.getContext());
        url.append(NetworkHelper.getUrl(isWifiAvailable));
        url.append(Constants.altServerHost);
        url.append(Constants.altProxyHost);
        return url.toString();
    }

    /**
     * userAddress is not used, so every argument gives the same URL.
     */
    public static String getServerNameUrl(String userAddress){
        StringBuilder url = new StringBuilder();
        final boolean isWifiAvailable = NetworkHelper.isWifiAvailable(OneNetMobile.getContext());
        url.append(NetworkHelper.getUrl(isWifiAvailable));
        url.append(Constants.altServerHost);
        url.append(Constants.altServerName);
        return url.toString();
    }
    
    public static String getProxyUserUrl(){
        StringBuilder url = new StringBuilder();
        final boolean isWifiAvailable = NetworkHelper.isWifiAvailable(OneNetMobile.getContext());
        url.append(NetworkHelper.getUrl(isWifiAvailable));
        url.append(Constants.altServerHost);
        url.append(Constants.altProxyUser);
        return url.toString();
    }
    
}
