/*
 * Sends GET, POST, PUT and DELETE requests described by an ApiRequest through Apache HttpClient
 * and returns the outcome as an HttpResponse2. Each public verb method passes a method id (0 GET,
 * 1 POST, 2 PUT, 3 DELETE) to execute. execute rebuilds the client through initClient, which sets
 * schemes, params, cookie store, redirect policy and proxy. It then builds the request in
 * createRequest with headers, a query string and, for POST and PUT, a body, and sends it, retrying
 * on exceptions up to Constants.retryCount times. Any final status other than 200 or 201 is
 * broadcast as an Intent, with a user-facing message that ErrorMessage.resolve picks from the
 * response body.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import com.ixvoza.onm.R;
import com.ixvoza.onm.application.OneNetMobile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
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
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpTransport {
    private RedirectHandler redirectHandler = null;

    /**
     * Replaced by every initClient call and set to null by shutdown. setProxy, configureRedirects
     * and applyCookieStore all dereference it, so they can only run after initClient has assigned
     * a new client.
     */
    private DefaultHttpClient httpClient = null;

    private CookieStore cookieStore = null;

    /** Class logger. */
    protected final String logTag = getClass().getSimpleName();

    /**
     * registerSchemes fills this with the library's default factory when setSocketFactory has
     * supplied nothing. From then on every later client reuses the stored factory.
     */
    private SSLSocketFactory sslSocketFactory = null;

    public HttpTransport() {
    }

    /**
     * Reads the whole response body as text and maps it to a localized message through
     * ErrorMessage.resolve. It then sends that message as the STATUS_CODE_MESSAGE extra of a
     * broadcast. When the response has no content, for example after an exception left it null,
     * the no-network message is sent instead. Nothing is sent when no application context is
     * available.
     */
    private void broadcastErrorStatus(HttpResponse2 httpResponse) {
        if (httpResponse.getStatusCode() != HttpStatus.SC_OK && httpResponse.getStatusCode() != HttpStatus.SC_CREATED) {
            if (OneNetMobile.getContext() != null) {
                Intent statusCodeIntent = new Intent("com.ixvoza.onm.STATUS_CODE");

                String serviceErrorMessage = "";

                if(httpResponse.getContent() != null) {

                    String line;
                    StringBuilder total = new StringBuilder();
                    try {
                        // If reading fails partway, total keeps whatever was read so far. resolve
                        // still runs on that partial or empty text, and an empty string matches no
                        // error name, so it falls back to the no-network message.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getContent()), 65728);

                        while ((line = reader.readLine()) != null) {
                            total.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d(logTag,"Got content:[" + total.toString() + "]");
                    serviceErrorMessage = ErrorMessage.resolve(total.toString());
                } else {
                    serviceErrorMessage = ErrorMessage.noNetworkMessage();
                }

                statusCodeIntent.putExtra("STATUS_CODE_MESSAGE", serviceErrorMessage);
                OneNetMobile.getContext().sendBroadcast(statusCodeIntent);
            }
        }
    }

    /**
     * Id 0 selects GET both in createRequest and in methodName.
     */
    public HttpResponse2 get(ApiRequest request) {
        return execute(0, request);
    }

    /**
     * Supplies the verb for log lines. An id outside 0 to 3 yields an empty string rather than an
     * error.
     */
    protected String methodName(int methodId) {
        String method = "";

        switch (methodId) {
            case 0:
                method = "GET";
                break;
            case 1:
                method = "POST";
                break;
            case 2:
                method = "PUT";
                break;
            case 3:
                method = "DELETE";
                break;
        }
        return method;
    }

    /**
     * Returns the value of the pair at index, or null when the list is null or shorter than index
     * + 1. setBody uses index 0 to get the raw body for protocol version 0.
     */
    protected String getParamValue(List<NameValuePair> pairs, int index) {
        if (pairs == null)
            return null;
        if (pairs.size() > index)
            return pairs.get(index).getValue();
        return null;
    }

    /**
     * Uses the same ids as methodName, and any other id throws MethodNotSupportedException. Every
     * request gets its own fresh createParams result, so it carries the protocol and timeout
     * settings in force when it is built.
     */
    protected HttpRequestBase createRequest(int methodId, ApiRequest apiRequest) throws Exception {
        HttpRequestBase requestBase = null;

        switch (methodId) {
            case 0:
                requestBase = newHttpGet(apiRequest);
                break;
            case 1:
                requestBase = newHttpPost(apiRequest);
                break;
            case 2:
                requestBase = newHttpPut(apiRequest);
                break;
            case 3:
                requestBase = newHttpDelete(apiRequest);
                break;
            default:
                throw new MethodNotSupportedException("Unsuported method ID:[" + methodId + "]");
        }

        // set parameters
        requestBase.setParams(createParams());

        return requestBase;
    }

    /**
     * Shuts down the connection manager, which closes its pooled connections, and then drops the
     * client. The next execute builds a new client through initClient.
     */
    public void shutdown() {
        if (httpClient != null) {
            ClientConnectionManager connectionManager = httpClient.getConnectionManager();

            if (connectionManager != null)
                connectionManager.shutdown();

            httpClient = null;
        }
    }

    /**
     * A null proxyUri leaves the client on a direct route. The port is taken straight from the
     * URI, so a proxy URL with no explicit port gives -1, which HttpHost treats as the default
     * port of its scheme.
     */
    protected void setProxy(URI proxyUri) {
        if (proxyUri != null) {
            HttpHost proxy = new HttpHost(proxyUri.getHost(), proxyUri.getPort(), proxyUri.getScheme());

            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
    }

    /**
     * Builds a new client on every execute. It registers the http and https schemes, creates a
     * thread-safe connection manager with a fresh set of params, and then applies the cookie
     * store, the redirect policy and the proxy. Those last three steps act on httpClient, so they
     * have to follow its assignment.
     */
    protected void initClient(URI proxyUri, boolean followRedirects) {
        // new registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();

        // register the HTTP and HTTPS schemes and ports
        registerSchemes(schemeRegistry);

        // new HTTP parameters
        HttpParams httpParameters = createParams();

        // Before the client is replaced, the previous connection manager's idle connections are
        // closed at once, because an idle time of 0 means none is kept.
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        }

        ClientConnectionManager clientManager = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);

        httpClient = new DefaultHttpClient(clientManager, httpParameters);

        // set the cookie store if one is set
        applyCookieStore();

        // configure if redirecting or not
        configureRedirects(followRedirects);

        // set proxy when use proxy
        setProxy(proxyUri);
    }

    /**
     * Sets the request body parameters if possible.
     */
    protected void setBody(HttpRequestBase requestBase, ApiRequest apiRequest) throws UnsupportedEncodingException {
        // Only entity-enclosing requests get a body, which here means POST and PUT. A GET or
        // DELETE request passes through unchanged.
        if (requestBase instanceof HttpEntityEnclosingRequestBase) {
            HttpEntityEnclosingRequestBase request = (HttpEntityEnclosingRequestBase) requestBase;

            List<NameValuePair> bodyParams = getBodyParams(apiRequest);
            String charSet = apiRequest.getCharset();
            String contentType = apiRequest.getContentType();

            // Protocol version 0 sends the value of the first body parameter as it stands and
            // ignores its name. Any other version form-encodes every body parameter. For example,
            // the params [(x, "abc")] give the body "abc" under version 0 and "x=abc" otherwise.
            if (apiRequest.getProtocolVersion() == 0) {
                String rootParam = getParamValue(bodyParams, 0);
                // A null or empty parameter list gives an empty body rather than no entity.
                if (rootParam == null)
                    rootParam = "";
                Log2.debug(logTag, "Body:[" + rootParam + "]");
                StringEntity entity = new StringEntity(rootParam, charSet);
                entity.setContentType(contentType);
                entity.setContentEncoding(charSet);
                request.setEntity(entity);
            }
            else {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(bodyParams, charSet);
                entity.setContentType(contentType);
                entity.setContentEncoding(charSet);
                request.setEntity(entity);
            }
        }
    }

    /**
     * A null registry is ignored. The https scheme uses the factory set through setSocketFactory
     * when there is one; otherwise the library default is stored in sslSocketFactory, so later
     * calls reuse it until setSocketFactory replaces it.
     */
    protected void registerSchemes(SchemeRegistry schemeRegistry) {
        if (schemeRegistry == null)
            return;

        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), Constants.httpPort));

        Scheme httpsScheme = null;

        if (sslSocketFactory != null) {
            httpsScheme = new Scheme("https", sslSocketFactory, Constants.httpsPort);
        }
        else {
            sslSocketFactory = SSLSocketFactory.getSocketFactory();
            httpsScheme = new Scheme("https", sslSocketFactory, Constants.httpsPort);
        }

        schemeRegistry.register(httpsScheme);
    }

    /**
     * Takes effect on the next execute, because registerSchemes reads the field each time
     * initClient builds a client.
     */
    public void setSocketFactory(SSLSocketFactory sf) {
        sslSocketFactory = sf;
    }

    /**
     * Redirects are followed only when followRedirects is true. The handler is installed either way.
     */
    protected void configureRedirects(boolean followRedirects) {
        HttpClientParams.setRedirecting(httpClient.getParams(), followRedirects);
        httpClient.setRedirectHandler(redirectHandler != null
                ? redirectHandler
                : new DefaultRedirectHandler());
    }

    /**
     * The returned status is the HTTP status whenever a response arrives. It is -3 when the host
     * can't be resolved on the last attempt, -8 when the proxy URL or request URL can't be parsed,
     * and -1 for any other failure. Each attempt overwrites the previous status, so the last
     * attempt decides. For example, with retryCount 1, a first attempt giving -3 and a second
     * giving 404 returns 404, and that 404 is then broadcast.
     */
    @SuppressWarnings("resource")
    protected HttpResponse2 execute(int methodId, ApiRequest request) {
        HttpResponse2 httpResponse2 = new HttpResponse2();

        // These defaults mean a failure before any response leaves status -1 and null content and
        // headers.
        httpResponse2.setStatusCode(-1);
        httpResponse2.setContent(null);
        httpResponse2.setHeaders(null);

        try {
            // The proxy URI is parsed from request.getProxyUrl(). A parse failure lands in the
            // outer catch as -8, with no retry.
            URI proxyUri = HttpUtils.parseHttpUri(request.getProxyUrl());
            initClient(proxyUri, request.isFollowRedirects());

            // Runs retryCount + 1 times. The break after a response means any HTTP status, 4xx and
            // 5xx included, ends the loop, so only exceptions lead to another attempt.
            for (int retries = 0; retries < Constants.retryCount + 1; retries++) {
                if (retries != 0)
                    Log.d(logTag, "[execute] Retrying... [#" + retries + "]");

                // The request is built again for each attempt. createRequest sits outside the
                // inner try, so an exception here is never retried and goes to the outer catch,
                // giving -8 for an unparsable URL and -1 for anything else.
                HttpRequestBase httpRequest = createRequest(methodId, request);

                try {
                    long stime = System.currentTimeMillis();
                    Log.d(logTag, "[execute] Send " + methodName(methodId) + " request to [" + httpRequest.getURI().toString() + "]");

                    HttpContext localContext = new BasicHttpContext();

                    // Credentials apply to any host and any port (-1). They travel in a
                    // per-attempt context rather than on the client, so they affect only this
                    // request.
                    Credentials credentials = getCredentials(request);
                    if (credentials != null) {
                        AuthScope scope = new AuthScope(AuthScope.ANY_HOST, -1);
                        CredentialsProvider credProvider = new BasicCredentialsProvider();
                        credProvider.setCredentials(scope, credentials);
                        // This key is the one HttpClient's ClientContext.CREDS_PROVIDER defines,
                        // so the client's authentication handling reads the provider from this
                        // context.
                        localContext.setAttribute("http.auth.credentials-provider", credProvider);
                    }

                    HttpResponse httpResponse = httpClient.execute(httpRequest, localContext);

                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    httpResponse2.setStatusCode(statusCode);

                    // set cookies
                    httpResponse2.setCookies(httpClient.getCookieStore());

                    // set headers
                    httpResponse2.setHeaders(httpResponse.getAllHeaders());

                    // -1 marks an unknown length. When the header is present, its value is
                    // converted with -1 as the fallback.
                    Header contentLength = httpResponse.getLastHeader("Content-Length");
                    httpResponse2.setContentLength(-1L);
                    if (contentLength != null)
                        httpResponse2.setContentLength(StringUtil.toLong(contentLength.getValue(), -1L));

                    long etime = System.currentTimeMillis() - stime;
                    Log.d(logTag, "[execute] Got response [" + statusCode + "] in [" + etime + "][ms] from [" + httpRequest.getURI().toString() + "]");

                    // get the content stream
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        InputStream content = entity.getContent();

                        if (content != null) {
                            try {
                                httpResponse2.setContent(content);
                            }
                            catch (Exception ex) {
                                Log2.error(logTag, "[execute]", ex);
                            }
                        }
                    }
                    break;
                } catch (UnknownHostException e) {
                    httpResponse2.setStatusCode(-3);
                    Log.e(logTag, "[execute]", e);
                } catch (Exception | Error e) {
                    httpResponse2.setStatusCode(-1);
                    Log.e(logTag, "[execute]", e);
                }
            }
        } catch (MalformedURLException | URISyntaxException e) {
            httpResponse2.setStatusCode(-8);
            Log.e(logTag, "[execute]", e);
        } catch (Exception e) {
            httpResponse2.setStatusCode(-1);
            Log.e(logTag, "[execute]", e);
        }

        // Any status other than 200 or 201 triggers the broadcast, so a 204, or a 3xx when
        // redirects are off, is also reported as an error.
        if (httpResponse2.getStatusCode() != HttpStatus.SC_OK && httpResponse2.getStatusCode() != HttpStatus.SC_CREATED) {
            broadcastErrorStatus(httpResponse2);
        }

        return httpResponse2;
    }

    public HttpResponse2 post(ApiRequest request) {
        return execute(1, request);
    }

    /**
     * Requests use HTTP/1.1 with UTF-8 as the default content charset. Expect: 100-continue is on,
     * so a POST or PUT body waits for the server's interim reply. Stale-connection checking is
     * off, so pooled connections are reused without a check first.
     */
    protected HttpParams createParams() {
        HttpParams params = new BasicHttpParams();

        // HTTP parameters
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, Constants.timeoutMillis);
        HttpConnectionParams.setSoTimeout(params, Constants.timeoutMillis);

        return params;
    }

    public HttpResponse2 put(ApiRequest request) {
        return execute(2, request);
    }

    protected void applyCookieStore() {
        if (cookieStore != null)
            httpClient.setCookieStore(cookieStore);
    }

    public HttpResponse2 delete(ApiRequest request) {
        return execute(3, request);
    }

    /**
     * GET request.
     *
     * @param request
     *            API request object
     * @return HTTP request
     */
    protected HttpRequestBase newHttpGet(ApiRequest request) throws Exception
            {
        String httpUriStr = request.getUrl();
        // The parsed URI is used only to detect an existing query. A parse failure propagates out
        // of here to execute.
        URI httpUri = HttpUtils.parseHttpUri(httpUriStr);
        List<NameValuePair> headers = getHeaders(request);
        List<NameValuePair> params = getQueryParams(request);

        // adding prefix
        String rawQuery = httpUri.getQuery();

        if (params != null && params.size() > 0) {
            StringBuilder sbUri = new StringBuilder(httpUriStr);

            boolean preparedQuery = (rawQuery != null) ? true : false;

            for (NameValuePair np : params) {
                sbUri.append(preparedQuery == false ? "?" : "&");
                sbUri.append(HttpUtils.urlEncode(np.getName(), HTTP.UTF_8));
                sbUri.append("=");
                sbUri.append(HttpUtils.urlEncode(np.getValue(), HTTP.UTF_8));
                preparedQuery = true;
            }

            httpUriStr = sbUri.toString();
        }

        HttpGet httpGet = new HttpGet(httpUriStr);

        // Headers are set rather than added, so a later pair with the same name replaces an
        // earlier one.
        if (headers != null && headers.size() > 0) {
            for (NameValuePair h : headers) {
                httpGet.setHeader(h.getName(), h.getValue());
                TraceLog.logDebug("Network", logTag, "newHttpGet", "Header:[" + h.getName() + ", " + h.getValue() + "]");
            }
        }

        return httpGet;

    }

    /**
     * POST request.
     *
     * @param request
     *            API request object
     * @return HTTP request
     */
    protected HttpRequestBase newHttpPost(ApiRequest request) throws Exception {
        // Builds the URL exactly as newHttpGet does. Query parameters still go into the URL even
        // for POST, while body parameters go into the entity through setBody.
        String httpUriStr = request.getUrl();
        URI httpUri = HttpUtils.parseHttpUri(httpUriStr);
        List<NameValuePair> headers = getHeaders(request);
        List<NameValuePair> params = getQueryParams(request);

        // adding prefix
        String rawQuery = httpUri.getQuery();

        if (params != null && params.size() > 0) {
            StringBuilder sbUri = new StringBuilder(httpUriStr);

            boolean preparedQuery = (rawQuery != null) ? true : false;

            for (NameValuePair np : params) {
                sbUri.append(preparedQuery == false ? "?" : "&");
                sbUri.append(HttpUtils.urlEncode(np.getName(), HTTP.UTF_8));
                sbUri.append("=");
                sbUri.append(HttpUtils.urlEncode(np.getValue(), HTTP.UTF_8));
                preparedQuery = true;
            }

            httpUriStr = sbUri.toString();
        }

        HttpPost httpPost = new HttpPost(httpUriStr);

        if (headers != null && headers.size() > 0) {
            for (NameValuePair h : headers) {
                httpPost.setHeader(h.getName(), h.getValue());
                TraceLog.logDebug("Network", logTag, "newHttpPost", "Header:[" + h.getName() + ", " + h.getValue() + "]");
            }
        }

        // The body is attached after the headers. setBody gives the entity the request's content
        // type and charset.
        setBody(httpPost, request);

        return httpPost;

    }

    /**
     * PUT request.
     *
     * @param request
     *            API request object
     * @return HTTP request
     */
    protected HttpRequestBase newHttpPut(ApiRequest request) throws Exception {
        // Matches newHttpPost except for the request class. Query parameters go into the URL and
        // body parameters go into the entity.
        String httpUriStr = request.getUrl();
        URI httpUri = HttpUtils.parseHttpUri(httpUriStr);
        List<NameValuePair> headers = getHeaders(request);
        List<NameValuePair> params = getQueryParams(request);

        // adding prefix
        String rawQuery = httpUri.getQuery();

        if (params != null && params.size() > 0) {
            StringBuilder sbUri = new StringBuilder(httpUriStr);

            boolean preparedQuery = (rawQuery != null) ? true : false;

            for (NameValuePair np : params) {
                sbUri.append(preparedQuery == false ? "?" : "&");
                sbUri.append(HttpUtils.urlEncode(np.getName(), HTTP.UTF_8));
                sbUri.append("=");
                sbUri.append(HttpUtils.urlEncode(np.getValue(), HTTP.UTF_8));
                preparedQuery = true;
            }

            httpUriStr = sbUri.toString();
        }

        HttpPut httpPut = new HttpPut(httpUriStr);

        if (headers != null && headers.size() > 0) {
            for (NameValuePair h : headers) {
                httpPut.setHeader(h.getName(), h.getValue());
                TraceLog.logDebug("Network", logTag, "newHttpPut", "Header:[" + h.getName() + ", " + h.getValue() + "]");
            }
        }

        setBody(httpPut, request);

        return httpPut;

    }

    /**
     * DELETE request.
     *
     * @param request
     *            API request object
     * @return HTTP request
     */
    protected HttpRequestBase newHttpDelete(ApiRequest request) throws Exception {
        // Builds the URL the same way as the other builders but never calls setBody. HttpDelete is
        // not entity-enclosing in this library, so body parameters on a DELETE are not sent.
        String httpUriStr = request.getUrl();
        URI httpUri = HttpUtils.parseHttpUri(httpUriStr);
        List<NameValuePair> headers = getHeaders(request);
        List<NameValuePair> params = getQueryParams(request);

        // adding prefix
        String rawQuery = httpUri.getQuery();

        if (params != null && params.size() > 0) {
            StringBuilder sbUri = new StringBuilder(httpUriStr);

            boolean preparedQuery = (rawQuery != null) ? true : false;

            for (NameValuePair np : params) {
                sbUri.append(preparedQuery == false ? "?" : "&");
                sbUri.append(HttpUtils.urlEncode(np.getName(), HTTP.UTF_8));
                sbUri.append("=");
                sbUri.append(HttpUtils.urlEncode(np.getValue(), HTTP.UTF_8));
                preparedQuery = true;
            }

            httpUriStr = sbUri.toString();
        }

        HttpDelete httpDelete = new HttpDelete(httpUriStr);

        if (headers != null && headers.size() > 0) {
            for (NameValuePair h : headers) {
                httpDelete.setHeader(h.getName(), h.getValue());
                TraceLog.logDebug("Network", logTag, "newHttpDelete", "Header:[" + h.getName() + ", " + h.getValue() + "]");
            }
        }

        return httpDelete;

    }

    /**
     * Headers come from the request's getHeaders bundle, the query string from getFormParams,
     * and the body from getBodyParams.
     */
    protected List<NameValuePair> getHeaders(ApiRequest request) {
        return ApiRequest.bundleToNameValuePairs(request.getHeaders());
    }

    protected List<NameValuePair> getQueryParams(ApiRequest request) {
        return ApiRequest.bundleToNameValuePairs(request.getFormParams());
    }

    protected List<NameValuePair> getBodyParams(ApiRequest request) {
        return ApiRequest.bundleToNameValuePairs(request.getBodyParams());
    }

    /**
     * Username comes from getUsername and password from getPassword. An empty username means no
     * credentials at all, while a null password is passed through.
     */
    protected Credentials getCredentials(ApiRequest request) {
        String username = request.getUsername();
        String password = request.getPassword();
        return (StringUtil.isEmpty(username) == false
                ? new UsernamePasswordCredentials(username, password)
                : null);
    }

    /**
     * Each constant pairs a message key with a string resource id. resolve looks for the
     * constant's name, such as ERROR_41202, anywhere in the response body text.
     */
    public enum ErrorMessage {
        ERROR_40001("android.r2.1.comet.network.error.bad.request.bad.format", R.string.com_ixvoza_network_error_bad_request_bad_format),
        ERROR_40002("android.r2.1.comet.network.error.bad.request.data.missing", R.string.com_ixvoza_network_error_bad_request_data_missing),

        ERROR_40401("android.r2.1.comet.network.error.not.found", R.string.com_ixvoza_network_error_not_found),

        ERROR_40501("android.r2.1.comet.network.error.not.allowed", R.string.com_ixvoza_network_error_not_allowed),

        ERROR_41201("android.r2.1.comet.network.error.precondition.failed", R.string.com_ixvoza_network_error_precondition_failed),
        ERROR_41202("android.r2.1.comet.network.error.precondition.failed.closed", R.string.com_ixvoza_network_error_precondition_failed_closed),

        ERROR_50001("android.r2.1.comet.network.error.nign", R.string.com_ixvoza_network_error_nign),
        ERROR_50002("android.r2.1.comet.network.error.no.payload", R.string.com_ixvoza_network_error_no_payload),
        ERROR_50003("android.r2.1.comet.network.error.malformed.url", R.string.com_ixvoza_network_error_malformed_url),
        ERROR_50004("android.r2.1.comet.network.error.session.not.found", R.string.com_ixvoza_network_error_session_not_found),
        ERROR_50005("android.r2.1.comet.network.error.property", R.string.com_ixvoza_network_error_property),
        ERROR_50006("android.r2.1.comet.network.error.parser", R.string.com_ixvoza_network_error_parser),
        ERROR_50007("android.r2.1.comet.network.error.event.building", R.string.com_ixvoza_network_error_event_building),

        ERROR_50101("android.r2.1.comet.network.error.not.implemented", R.string.com_ixvoza_network_error_not_implemented);

        private String message;
        private int resId;

        ErrorMessage(String message, int resId) {
            this.message = message;
            this.resId = resId;
        }

        /**
         * Checks the constants in declaration order and takes the first whose name appears in
         * message. A body holding both ERROR_40401 and ERROR_50001 therefore resolves to
         * ERROR_40401. When nothing matches, it returns the no-network text. The text comes from
         * CacheManager.getText, which receives both the key and the resource id. A null message
         * would throw, but broadcastErrorStatus always passes a built string.
         */
        public static String resolve(String message) {
            CacheManager cache = CacheManager.getInstance();

            ErrorMessage errorMessage;
            String messageKey;

            if (message.contains(ERROR_40001.name())) {
                messageKey = ERROR_40001.getMessageKey();
                errorMessage = ERROR_40001;
            } else if (message.contains(ERROR_40002.name())) {
                messageKey = ERROR_40002.getMessageKey();
                errorMessage = ERROR_40002;
            } else if (message.contains(ERROR_40401.name())) {
                messageKey = ERROR_40401.getMessageKey();
                errorMessage  = ERROR_40401;
            } else if (message.contains(ERROR_40501.name())) {
                messageKey = ERROR_40501.getMessageKey();
                errorMessage = ERROR_40501;
            } else if (message.contains(ERROR_41201.name())) {
                messageKey = ERROR_41201.getMessageKey();
                errorMessage  = ERROR_41201;
            } else if (message.contains(ERROR_41202.name())) {
                messageKey = ERROR_41202.getMessageKey();
                errorMessage = ERROR_41202;
            } else if (message.contains(ERROR_50001.name())) {
                messageKey = ERROR_50001.getMessageKey();
                errorMessage = ERROR_50001;
            } else if (message.contains(ERROR_50002.name())) {
                messageKey = ERROR_50002.getMessageKey();
                errorMessage  = ERROR_50002;
            } else if (message.contains(ERROR_50003.name())) {
                messageKey = ERROR_50003.getMessageKey();
                errorMessage = ERROR_50003;
            } else if (message.contains(ERROR_50004.name())) {
                messageKey = ERROR_50004.getMessageKey();
                errorMessage  = ERROR_50004;
            } else if (message.contains(ERROR_50005.name())) {
                messageKey = ERROR_50005.getMessageKey();
                errorMessage  = ERROR_50005;
            } else if (message.contains(ERROR_50006.name())) {
                messageKey = ERROR_50006.getMessageKey();
                errorMessage = ERROR_50006;
            } else if (message.contains(ERROR_50007.name())) {
                messageKey = ERROR_50007.getMessageKey();
                errorMessage  = ERROR_50007;
            } else if (message.contains(ERROR_50101.name())) {
                messageKey = ERROR_50101.getMessageKey();
                errorMessage  = ERROR_50101;
            } else {
                return noNetworkMessage();
            }
            
            return cache.getText(messageKey, errorMessage.getResId());
        }

        /**
         * Used both for bodies that match no constant and for responses that have no content at
         * all.
         */
        public static String noNetworkMessage() {
            return CacheManager.getInstance().getText("android.r2.alert.error.no_network",R.string.com_ixvoza_alert_error_no_network);

        }

        public int getResId() {
            return resId;
        }

        public String getMessageKey() {
            return message;
        }

    }

}
