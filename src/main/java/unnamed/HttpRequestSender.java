/*
 * Sends GET, POST, PUT and DELETE requests through an Apache HttpClient and reports the result as
 * an HttpResponse2 holding a status code, cookies, content length and the response stream.
 * executeRequest rebuilds the client on each call through initClient (schemes, connection manager,
 * cookies, redirects, proxy), then makes up to Constants.retryCount + 1 attempts, creating a fresh
 * request each time through createRequest. createRequest picks a builder by method ID (0 GET, 1
 * POST, 2 PUT, 3 DELETE): GET and DELETE put parameters in the query string, and POST and PUT fill
 * a body through applyEntity. The sslSocketFactory, proxyHost and cookieStore fields are read
 * whenever a client is built, so setters take effect on the next request. Negative status codes
 * mark local failures.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpRequestSender
{

  private final String logTag = getClass().getSimpleName();

  private String proxyHost = null;
  private SSLSocketFactory sslSocketFactory = null;
  private RedirectHandler redirectHandler = null;
  private DefaultHttpClient httpClient = null;
  private CookieStore cookieStore = null;

  /**
   * Status -1 means the request failed or was never sent, and -8 means the destination or proxy
   * address could not be parsed; any other value is the server's HTTP status.
   */
  protected HttpResponse2 executeRequest(int methodID, String destUrl, List<NameValuePair> params, RequestConfig config,
      List<NameValuePair> headers)
  {
    HttpResponse2 res = new HttpResponse2();
    res.setStatusCode(-1);
    res.setContent(null);

    try
    {
      URI dest = NetworkHelper.createUri(destUrl);
      // The client is rebuilt on every call, so a changed proxy or SSL factory is picked up before
      // the first attempt.
      initClient(NetworkHelper.createUri(proxyHost));

      // With a retryCount of 2 this makes three attempts; only attempts 1 and 2 log "Retrying",
      // and the loop stops at the first attempt that gets any response, whatever its status.
      int totalRetry = Constants.retryCount + 1;
      for (int i = 0; i < totalRetry; i++)
      {
        if (0 != i)
        {
          TraceLog.debug("Network", logTag, "execute", "Retrying... [#" + i + "]");
        }
        // Built outside the inner try, so an unsupported method ID skips the retries and reaches
        // the outer catch with status -1.
        HttpRequestBase method = createRequest(methodID, dest, params, config, headers);
        try
        {
          long startMillis = System.currentTimeMillis();
          TraceLog.debug("Network", logTag, "execute", "Send " + getMethodName(methodID) + " request to ["
              + method.getURI().toString() + "]");
          HttpResponse response = httpClient.execute(method);

          int code = response.getStatusLine().getStatusCode();
          res.setStatusCode(code);
          res.setCookies(httpClient.getCookieStore());
          long contentLength = -1;
          Header length = response.getLastHeader("Content-Length");
          if (null != length)
          {
            // Stays -1 when the header is missing or not numeric.
            contentLength = StringUtil.toLong(length.getValue(), -1);
          }
          res.setContentLength(contentLength);

          long elapsedMs = System.currentTimeMillis() - startMillis;
          TraceLog.debug("Network", logTag, "execute", "Got response [" + code + "] in [" + elapsedMs + "][ms] from ["
              + method.getURI().toString() + "]");

          HttpEntity entity = response.getEntity();
          if (null != entity)
          {
            InputStream stream = entity.getContent();
            if (null != stream)
            {
              try
              {
                res.setContent(stream);
              }
              catch (Exception e)
              {
                TraceLog.error("Network", logTag, "execute", e);
              }
            }
          }
          // A response of any status code ends the retries; only thrown exceptions or errors lead
          // to another attempt.
          break;
        }
        catch (Exception e)
        {
          // Resets the code so a failure on the final attempt is reported as -1.
          res.setStatusCode(-1);
          TraceLog.error("Network", logTag, "execute", e);
        }
        catch (Error e)
        {
          res.setStatusCode(-1);
          TraceLog.error("Network", logTag, "execute", e);
        }
      }
      return res;
    }
    catch (MalformedURLException e)
    {
      res.setStatusCode(-8);
      TraceLog.error("Network", logTag, "execute", e);
    }
    catch (URISyntaxException e)
    {
      res.setStatusCode(-8);
      TraceLog.error("Network", logTag, "execute", e);
    }
    catch (Exception e)
    {
      res.setStatusCode(-1);
      TraceLog.error("Network", logTag, "execute", e);
    }

    return res;
  }

  public HttpResponse2 postRequest(String destUrl, List<NameValuePair> params, RequestConfig config,
      List<NameValuePair> headers)
  {
    return executeRequest(1, destUrl, params, config, headers);
  }

  public HttpResponse2 getRequest(String url, List<NameValuePair> params, List<NameValuePair> headers)
  {
    return executeRequest(0, url, params, null, headers);
  }

  /**
   * Returns the name used in log lines, or an empty string for IDs outside 0 to 3.
   */
  protected String getMethodName(int id)
  {
    String result = "";

    switch (id)
    {
      case 0:
        result = "GET";
        break;
      case 1:
        result = "POST";
        break;
      case 2:
        result = "PUT";
        break;
      case 3:
        result = "DELETE";
        break;
      default:
        break;
    }

    return result;
  }

  /**
   * Each request gets its own fresh parameter set from createHttpParams; an unknown ID throws
   * MethodNotSupportedException.
   */
  protected HttpRequestBase createRequest(int methodId, URI destUri, List<NameValuePair> params, RequestConfig config,
      List<NameValuePair> headers) throws MethodNotSupportedException
  {
    // create method
    HttpRequestBase method = null;
    switch (methodId)
    {
      case 0:
        method = createGetRequest(destUri, params, headers);
        break;
      case 1:
        method = createPostRequest(destUri, params, config, headers);
        break;
      case 2:
        method = createPutRequest(destUri, params, config, headers);
        break;
      case 3:
        method = createDeleteRequest(destUri, params, headers);
        break;
      default:
        throw new MethodNotSupportedException("Unsuported method ID:[" + methodId + "]");
    }
    method.setParams(createHttpParams());
    return method;
  }

  protected HttpRequestBase createPostRequest(URI destUri, List<NameValuePair> params, RequestConfig config,
      List<NameValuePair> headers)
  {
    // create method
    String url = destUri.toString();
    HttpPost method = new HttpPost(url);

    // If building the body throws IOException, the error is logged and the request is still
    // returned and sent without that body.
    try
    {
      applyEntity(method, config, params);
    }
    catch (IOException e)
    {
      TraceLog.error("Network", logTag, "createPostRequest", e);
    }

    // set headers
    if (null != headers && headers.size() > 0)
    {
      for (NameValuePair header : headers)
      {
        // setHeader replaces an earlier header of the same name, so when names repeat in the list
        // the last value wins.
        method.setHeader(header.getName(), header.getValue());
        TraceLog.debug("Network", logTag, "createPostRequest", "Header:[" + header.getName() + ", "
            + header.getValue() + "]");
      }
    }

    return method;
  }

  protected HttpRequestBase createGetRequest(URI destUri, List<NameValuePair> params, List<NameValuePair> headers)
  {
    // create method
    String query = destUri.getQuery();
    String url = destUri.toString();
    if (null != params && params.size() > 0)
    {
      StringBuilder sb = new StringBuilder(url);
      int cnt = (null == query) ? 0 : 1;
      for (NameValuePair param : params)
      {
        sb.append((cnt <= 0) ? "?" : "&");
        // Names and values are always URL-encoded as UTF-8, whatever charset the request config
        // names.
        sb.append(StringUtil.urlEncode(param.getName(), HTTP.UTF_8));
        sb.append("=");
        sb.append(StringUtil.urlEncode(param.getValue(), HTTP.UTF_8));
        cnt++;
      }
      url = sb.toString();
    }

    HttpGet method = new HttpGet(url);

    // set headers
    if (null != headers && headers.size() > 0)
    {
      for (NameValuePair header : headers)
      {
        method.setHeader(header.getName(), header.getValue());
        TraceLog.debug("Network", logTag, "createGetRequest", "Header:[" + header.getName() + ", "
            + header.getValue() + "]");
      }
    }

    return method;
  }

  /**
   * After this the next executeRequest still works, because initClient builds a new client.
   */
  public void shutdown()
  {
    if (null != httpClient)
    {
      ClientConnectionManager manager = httpClient.getConnectionManager();
      if (null != manager)
      {
        manager.shutdown();
      }
    }
    httpClient = null;
  }

  public void setProxyHost(String proxyHost)
  {
    this.proxyHost = proxyHost;
  }

  protected void configProxy(URI proxyUri)
  {
    if (null != proxyUri)
    {
      // A port of -1, when the proxy URI names none, tells HttpHost to use the scheme's default
      // port.
      HttpHost proxy = new HttpHost(proxyUri.getHost(), proxyUri.getPort(), proxyUri.getScheme());
      httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
      TraceLog.debug("Network", logTag, "configProxyHost", "Proxy Host:[" + proxyUri.toString() + "]");
    }
  }

  /**
   * A null config sends params as a UTF-8 url-encoded form. Type NONE sends the first param's
   * value as the raw body with the config's charset and content type. Type METHOD_GET uploads the
   * file whose path is the first param's value as a multipart part named "file". Any other type
   * sends a url-encoded form in the config's charset. NONE and METHOD_GET need at least one param.
   */
  protected void applyEntity(HttpEntityEnclosingRequestBase method, RequestConfig config, List<NameValuePair> params)
      throws IOException
  {
    HttpEntity entity = null;

    if (null == config)
    {
      UrlEncodedFormEntity urlEncodedEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
      entity = urlEncodedEntity;
      urlEncodedEntity.setContentEncoding(HTTP.UTF_8);
    }
    else
    {

      int type = config.getMethod();
      String charset = config.getCharset();
      String contentType = config.getContentType();

      if (type == RequestConfig.NONE)
      {
        NameValuePair param = params.get(0);
        StringEntity strEntity = new StringEntity(param.getValue(), charset);
        strEntity.setContentType(contentType);
        strEntity.setContentEncoding(charset);

        method.setEntity(strEntity);
        // Returns early because this branch sets the entity itself; the shared setEntity below is
        // for the other branches.
        return;
      }
      else if (type == RequestConfig.METHOD_GET)
      {
        NameValuePair param = params.get(0);
        File file = new File(param.getValue());
        FileBody fileBody = new FileBody(file);

        MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
        multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        multipartEntity.addPart("file", fileBody);

        entity = multipartEntity.build();
      }
      else
      {
        UrlEncodedFormEntity urlEncodedEntity = new UrlEncodedFormEntity(params, charset);
        entity = urlEncodedEntity;
        urlEncodedEntity.setContentEncoding(charset);
      }
    }

    method.setEntity(entity);
  }

  protected void registerSchemes(SchemeRegistry schemeRegistry)
  {
    if (null == schemeRegistry)
    {
      return;
    }

    // http scheme
    Scheme httpScheme = new Scheme("http", PlainSocketFactory.getSocketFactory(), Constants.httpPort);
    schemeRegistry.register(httpScheme);

    Scheme httpsScheme = null;
    // A default factory created here is kept in the field, so later client rebuilds reuse it until
    // setSslSocketFactory replaces it.
    if (null != sslSocketFactory)
    {
      httpsScheme = new Scheme("https", sslSocketFactory, Constants.httpsPort);
    }
    else
    {
      sslSocketFactory = SSLSocketFactory.getSocketFactory();
      httpsScheme = new Scheme("https", sslSocketFactory, Constants.httpsPort);
    }
    schemeRegistry.register(httpsScheme);
  }

  public void setSslSocketFactory(SSLSocketFactory factory)
  {
    this.sslSocketFactory = factory;
  }

  protected HttpRequestBase createPutRequest(URI destUri, List<NameValuePair> params, RequestConfig config,
      List<NameValuePair> headers)
  {
    // create method
    String url = destUri.toString();
    HttpPut method = new HttpPut(url);

    try
    {
      applyEntity(method, config, params);
    }
    catch (IOException e)
    {
      TraceLog.error("Network", logTag, "createPostRequest", e.getMessage());
    }

    // set headers
    if (null != headers && headers.size() > 0)
    {
      for (NameValuePair header : headers)
      {
        method.setHeader(header.getName(), header.getValue());
      }
    }

    return method;
  }

  protected HttpRequestBase createDeleteRequest(URI destUri, List<NameValuePair> params, List<NameValuePair> headers)
  {
    // create method
    String query = destUri.getQuery();
    String url = destUri.toString();
    if (null != params && params.size() > 0)
    {
      StringBuilder sb = new StringBuilder(url);
      int cnt = (null == query) ? 0 : 1;
      for (NameValuePair param : params)
      {
        sb.append((cnt <= 0) ? "?" : "&");
        sb.append(StringUtil.urlEncode(param.getName(), HTTP.UTF_8));
        sb.append("=");
        sb.append(StringUtil.urlEncode(param.getValue(), HTTP.UTF_8));
        cnt++;
      }
      url = sb.toString();
    }

    HttpDelete method = new HttpDelete(url);

    // set headers
    if (null != headers && headers.size() > 0)
    {
      for (NameValuePair header : headers)
      {
        method.setHeader(header.getName(), header.getValue());
        TraceLog.debug("Network", logTag, "createDeleteRequest", "Header:[" + header.getName() + ", "
            + header.getValue() + "]");
      }
    }

    return method;
  }

  protected HttpParams createHttpParams()
  {
    HttpParams params = new BasicHttpParams();

    // basic parameters
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
    // Enables the Expect: 100-continue handshake, so bodies are sent after the server's interim
    // reply; stale-connection checks are off and both connect and read use
    // Constants.timeoutMillis.
    HttpProtocolParams.setUseExpectContinue(params, true);

    // HttpConnectionParams
    HttpConnectionParams.setStaleCheckingEnabled(params, false);
    HttpConnectionParams.setConnectionTimeout(params, Constants.timeoutMillis);
    HttpConnectionParams.setSoTimeout(params, Constants.timeoutMillis);

    return params;
  }

  protected void initClient(URI proxyUri)
  {
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    registerSchemes(schemeRegistry);

    // An idle time of 0 closes every idle connection of the client about to be replaced.
    if (null != httpClient && null != httpClient.getConnectionManager())
    {
      httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }

    HttpParams params = createHttpParams();
    ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
    httpClient = new DefaultHttpClient(manager, params);

    // These three steps read the client assigned just above, so they must run after it is created.
    applyCookieStore();
    configRedirectHandler();
    configProxy(proxyUri);
  }

  protected void configRedirectHandler()
  {
    // Redirects are always turned on for the client, whatever followRedirects says on an
    // ApiRequest.
    HttpClientParams.setRedirecting(httpClient.getParams(), true);

    if (null != redirectHandler)
    {
      httpClient.setRedirectHandler(redirectHandler);
    }
    else
    {
      httpClient.setRedirectHandler(new DefaultRedirectHandler());
    }
  }

  protected void applyCookieStore()
  {
    // When a store is set it is handed to each rebuilt client, so cookies carry over from one
    // request to the next.
    if (null != cookieStore)
    {
      httpClient.setCookieStore(cookieStore);
    }
  }
}
