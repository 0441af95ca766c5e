/*
 * Static helpers for HTTP code: URL-encoding that falls back to the input, finding a Location
 * header, choosing a pinned SSL socket factory for HTTPS hosts, and parsing a URL string into a
 * checked http or https URI. createSslFactory relies on parseHttpUri to read the scheme and port.
 * The private constructor keeps the class from being instantiated.
 */
package unnamed;

import com.ixvoza.onm.application.OneNetMobile;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpUtils
{
  protected static final String logTag = "ams";

  private HttpUtils()
  {
  }

  /**
   * If encoding throws, for example for an unknown charset, the error is logged and the input is
   * returned unchanged; spaces become "+".
   */
  public static String urlEncode(String contents, String charSet)
  {
    try
    {
      contents = URLEncoder.encode(contents, charSet);
    }
    catch (Exception e)
    {
      Log2.error(logTag, "encodeURL", e);
    }
    return contents;
  }

  /**
   * Returns the first header whose name matches "location" in any case, or null when the array is
   * null or holds none.
   */
  public static String getLocationHeader(Header[] headers)
  {
    String locationUrl = null;

    int totalHeader = headers != null ? headers.length : 0;
    for (int i = 0; i < totalHeader; i++)
    {
      Header header = headers[i];
      if ("location".equalsIgnoreCase(header.getName()))
      {
        locationUrl = header.getValue();
        break;
      }
    }

    return locationUrl;
  }

  /**
   * Returns a pinned factory only when Constants.useCustomSslFactory is on, the scheme is https
   * and the port equals Constants.httpsPort, reading whether pinning is forced from a boolean
   * resource. Any exception, or any other case, yields null, so callers fall back to the default
   * factory.
   */
  public static SSLSocketFactory createSslFactory(String destHost)
  {
    boolean enabled = Constants.useCustomSslFactory;

    SSLSocketFactory factory = null;
    if (enabled)
    {
      try
      {
        URI uri = parseHttpUri(destHost);
        String scheme = uri.getScheme();
        if ("https".equalsIgnoreCase(scheme))
        {
          // Because parseHttpUri keeps the port as given, a URL with no explicit port yields -1
          // here.
          int port = uri.getPort();
          if (Constants.httpsPort == port)
          {
            boolean forceResource = OneNetMobile.getContext().getResources().getBoolean(R.bool.network_enableSslKeyPin);
            factory = PinnedSslSocketFactory.create(forceResource);
          }
        }
      }
      catch (Exception e)
      {
      }
    }

    return factory;
  }

  /**
   * Empty input returns null. The URL is split and rebuilt with the multi-part URI constructor,
   * which quotes characters that are illegal in the path or query; user info and fragment are
   * dropped. A scheme other than http or https, or a missing host or path, throws
   * URISyntaxException, and so does any parse failure, unchecked through rethrow although it is
   * not declared.
   */
  public static URI parseHttpUri(String urlStr)
  {
    URI uri = null;
    try
    {
      if (StringUtil.isEmpty(urlStr))
      {
        return null;
      }

      URL u = new URL(urlStr);
      uri = new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null);

      String scheme = uri.getScheme();
      if (scheme == null)
      {
        throw new URISyntaxException(urlStr, "URL scheme may not be null");
      }
      if (!(scheme.equalsIgnoreCase("http") | scheme.equalsIgnoreCase("https")))
      {
        throw new URISyntaxException(urlStr, "Invalid URL scheme:[" + scheme + "]");
      }

      String host = uri.getHost();
      if (host == null)
      {
        throw new URISyntaxException(urlStr, "URL host may not be null");
      }

      String path = uri.getPath();
      if (path == null)
      {
        throw new URISyntaxException(urlStr, "URL path may not be null");
      }

      int port = uri.getPort();
      String query = uri.getQuery();
      if (query == null)
      {
        Log2.debug(logTag, "createURI:[" + scheme + "][" + host + "][" + port + "][" + path + "]" + "[]");
      }
      else
      {
        Log2.debug(logTag, "createURI:[" + scheme + "][" + host + "][" + port + "][" + path + "][" + query + "]");
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }

    return uri;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // At the call site T is inferred as RuntimeException, so the cast is never checked and the
    // original throwable is thrown unchanged; the return type lets callers write "throw
    // rethrow(e)".
    throw (T) thrown;
  }
}
