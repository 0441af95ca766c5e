/*
 * Turns command Intents into HTTP requests against a server and reports each outcome through a
 * ResultReceiver carried in the Intent. executeCommand reads the integer COMMAND extra and runs
 * one handler, while onCommand intercepts cancel requests before they are passed on to
 * super.onCommand. Every handler follows the same order: store the Intent's receiver in the
 * inherited resultReceiver field, copy the Intent extras into a reply Bundle, send code 0 with
 * that Bundle, perform the request, then send code 1 with a STATUS int and, where there is one, a
 * RESULT. STATUS is 0 for success, the HTTP code for any reply other than 200 or 201, -6 for
 * missing inputs, -5 when the reply cannot be read or parsed, -4 on OutOfMemoryError and -3 on any
 * other exception. Account-setting handlers use HttpRequestSender with a server URL, session ID
 * and parameter bundle, while call-control handlers use HttpTransport with an ApiRequest and
 * follow one 301 or 302 redirect.
 */
package com.ixvoza.onm.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;

import unnamed.AbsenceReasonResponseParser;
import unnamed.ApiRequest;
import unnamed.AppStoreResponseParser;
import unnamed.CallForwardResponseParser;
import unnamed.CallLog;
import unnamed.CallLogsParser;
import unnamed.CallStartInfoParser;
import unnamed.CallWaitingParser;
import unnamed.CallerIdResponseParser;
import unnamed.CallsParser;
import unnamed.ConferenceXmlParser;
import unnamed.DoNotDisturbParser;
import unnamed.ExtensionsParser;
import unnamed.FeatureResponseParser;
import unnamed.FollowMeResponseParser;
import unnamed.GroupParcel;
import unnamed.GroupsResponseParser;
import unnamed.HttpRequestSender;
import unnamed.HttpResponse2;
import unnamed.HttpTransport;
import unnamed.HttpUtils;
import unnamed.ItemListWrapper;
import unnamed.LanguageResponseParser;
import unnamed.Log2;
import unnamed.MafsParser;
import unnamed.ManagerSecretaryResponseParser;
import unnamed.NetworkHelper;
import unnamed.ParcelUtil;
import unnamed.RbwfParser;
import unnamed.RequestConfig;
import unnamed.RingingParser;
import unnamed.StatusResponseParser;
import unnamed.StatusResponseParser2;
import unnamed.StoreResponseParser;
import unnamed.StringPairParcel;
import unnamed.StringUtil;
import unnamed.TraceLog;

public class ContentsService extends ThreadedService
{

    /**
     * Log tag passed to every Log, Log2 and TraceLog call in this class; it is assigned in the
     * static block below rather than at its declaration.
     */
    protected static final String TAG;

    public static final int SAVE_TO_INTERNAL_CACHE_FOLDER = 0;
    public static final int SAVE_TO_INTERNAL_FILES_FOLDER = 1;


    /**
     * Extra keys read by the HttpRequestSender handlers: the server URL, which must be present,
     * the proxy host handed to setProxyHost, the nested Bundle of request parameters, and the
     * RequestConfig that only the POST handlers pass to postRequest.
     */
    public static final String TAG_HTTP_URL_SERVER = "com.ixvoza.onm.service.http.URL.SERVER";
    public static final String TAG_HTTP_URL_PROXY  = "com.ixvoza.onm.service.http.URL.PROXY";
    public static final String TAG_HTTP_PARAMETERS = "com.ixvoza.onm.service.http.PARAMETERS";
    public static final String TAG_HTTP_CONFIG     = "com.ixvoza.onm.service.http.CONFIG";
    /**
     * Key of the ApiRequest extra that every HttpTransport handler needs; when it is absent the
     * handler replies with STATUS -6 before it creates a transport.
     */
    public static final String TAG_HTTP_SETTINGS   = "com.ixvoza.onm.HTTP.SETTINGS";
    /**
     * A nested Bundle and the key inside it that hold a Parcelable which
     * handleRemoveStandardCallSubscription and handleNewConferenceCall hand back as RESULT,
     * whatever the HTTP outcome.
     */
    public static final String TAG_EXTRAS          = "com.ixvoza.onm.EXTRAS";
    public static final String TAG_EXTRA_RESULT  = "com.ixvoza.onm.EXTRA.RESULT";
    /**
     * Key of the participant id string that handleChangeConferenceCallParticipant writes into its
     * reply Bundle.
     */
    public static final String TAG_EXTRA_ID1  = "com.ixvoza.onm.EXTRA.ID1";
    public static final String TAG_EXTRA_ID2  = "com.ixvoza.onm.EXTRA.ID2";
    
    /**
     * Values of the integer extra com.ixvoza.onm.service.COMMAND. A getter and its setter share a
     * decade, for example 60 reads and 61 writes call forwarding. The value 0 is consumed by
     * onCommand and has no case in executeCommand.
     */
    public static final int COMMAND_CANCEL              = 0;
    /**
     * Runs a GET parsed by StatusResponseParser.
     */
    public static final int COMMAND_CHECK_SESSION_ID   = 10;
    public static final int COMMAND_GET_AUTHENTICATION = 20;
    /**
     * Codes 20 and 21 both run handleGetAuthentication, so the COMMAND value copied into the reply
     * Bundle is the only thing that tells the two replies apart.
     */
    public static final int COMMAND_GET_NEW_SESSION_ID = 21;
    public static final int COMMAND_GET_LANGUAGES      = 30;    

    /**
     * Get codes in this range run GET requests, and their paired set codes run POST requests whose
     * reply is parsed by MafsParser.
     */
    public static final int COMMAND_GET_ABSENCE_REASON = 40;
    public static final int COMMAND_SET_ABSENCE_REASON = 41;

    public static final int COMMAND_GET_CALLER_ID      = 50;
    public static final int COMMAND_SET_CALLER_ID      = 51;

    public static final int COMMAND_GET_CALL_FORWARD   = 60;
    public static final int COMMAND_SET_CALL_FORWARD   = 61;

    public static final int COMMAND_GET_CALL_WAITING   = 70;
    public static final int COMMAND_SET_CALL_WAITING   = 71;

    public static final int COMMAND_GET_DO_NOT_DISTURB = 80;
    public static final int COMMAND_SET_DO_NOT_DISTURB = 81;
    
    public static final int COMMAND_GET_EXTENSIONS     = 90;
       
    /**
     * Despite being a get code, 100 runs a POST with a RequestConfig, not a GET.
     */
    public static final int COMMAND_GET_FEATURES       = 100;

    public static final int COMMAND_GET_FOLLOW_ME      = 110;
    public static final int COMMAND_SET_FOLLOW_ME      = 111;
    
    public static final int COMMAND_GET_HUNT_GROUPS    = 120;
    public static final int COMMAND_SET_HUNT_GROUPS    = 121;  
    
    /**
     * 131 and 132 run the same handler, which never reads the command; any difference between the
     * two requests comes only from the parameters and config the caller supplies.
     */
    public static final int COMMAND_GET_MANAGER_SECRETARY = 130;
    public static final int COMMAND_SET_MANAGER           = 131;   
    public static final int COMMAND_SET_SECRETARY         = 132;   
    
    public static final int COMMAND_GET_RING_BACK     = 140;
    public static final int COMMAND_SET_RING_BACK     = 141;    
    
    public static final int COMMAND_GET_RING_CONTROL  = 150;
    public static final int COMMAND_SET_RING_CONTROL  = 151; 
    
    /**
     * Both PIN codes send POST requests; 160 parses the reply with StatusResponseParser2 and 161
     * with StoreResponseParser.
     */
    public static final int COMMAND_REQUEST_PIN  = 160; 
    public static final int COMMAND_CONFIRM_PIN  = 161; 
    
    /**
     * From here on, every code runs an HttpTransport handler driven by the ApiRequest under
     * TAG_HTTP_SETTINGS.
     */
    public static final int COMMAND_CREATE_STANDARD_CALL_SUBSCRIPTION = 200; 
    public static final int COMMAND_REMOVE_STANDARD_CALL_SUBSCRIPTION = 201; 
    
    /**
     * 300 sends GET and parses the body with CallsParser; 301 sends DELETE; 310 and 311 both send
     * PUT and differ only in the ApiRequest the caller builds.
     */
    public static final int COMMAND_GET_STANDARD_CALL  = 300; 
    public static final int COMMAND_END_STANDARD_CALL  = 301; 
    public static final int COMMAND_HOLD_STANDARD_CALL = 310; 
    public static final int COMMAND_TALK_STANDARD_CALL = 311; 
    
    /**
     * Both transfer codes send POST and return no RESULT; 330 also sends POST but parses the body
     * with CallStartInfoParser.
     */
    public static final int COMMAND_TRANSFER_STANDARD_CALL_BLINDED = 320; 
    public static final int COMMAND_TRANSFER_STANDARD_CALL_CONSULT = 321;
    public static final int COMMAND_RETRIEVE_STANDARD_CALL         = 330;  
    
    /**
     * 340 sends GET and parses with ConferenceXmlParser; 341 sends POST and echoes a GroupParcel;
     * 342 sends DELETE; 350 and 351 send PUT.
     */
    public static final int COMMAND_GET_CONFERENCE_CALL    = 340;
    public static final int COMMAND_NEW_CONFERENCE_CALL    = 341; 
    public static final int COMMAND_END_CONFERENCE_CALL    = 342;
    public static final int COMMAND_HOLD_CONFERENCE_CALL   = 350;
    public static final int COMMAND_TALK_CONFERENCE_CALL   = 351;
    /**
     * 360 and 361 share handleChangeConferenceCallParticipant, which sends POST; the mute and deaf
     * codes from 370 to 381 each run their own handler, all sending PUT.
     */
    public static final int COMMAND_ADD_CONFERENCE_CALL_PARTICIPANT    = 360; 
    public static final int COMMAND_REMOVE_CONFERENCE_CALL_PARTICIPANT = 361;
    public static final int COMMAND_SET_CONFERENCE_PARTICIPANT_MUTE    = 370;
    public static final int COMMAND_END_CONFERENCE_PARTICIPANT_MUTE    = 371;
    public static final int COMMAND_SET_CONFERENCE_PARTICIPANT_DEAF    = 380;
    public static final int COMMAND_END_CONFERENCE_PARTICIPANT_DEAF    = 381;
    
    /**
     * Sends GET and returns a sorted CallLog array rather than a single Parcelable.
     */
    public static final int COMMAND_GET_CALL_LOGS    = 390; 
    
    /**
     * Sends PUT and reports only a status.
     */
    public static final int COMMAND_COMET_HEARTBEAT    = 391; 
    
    
    /**
     * Value getIntExtra yields when the COMMAND extra is missing; it reaches the default branch of
     * executeCommand and is only logged.
     */
    public static final int COMMAND_UNKNOWN = -2;
    /**
     * Makes executeCommand call stopSelf; no request is made and no reply is sent.
     */
    public static final int COMMAND_STOP_ALL = -1;

    public static final String TAG_EXTRA_ARGUMENTS = "com.ixvoza.onm.service.extra.ARGUMENTS";

    /**
     * Session ID is required by every HttpRequestSender handler, and a null value gives STATUS -6;
     * the SIM card ID is not checked and is passed on to NetworkHelper.getRequestParams even when
     * null.
     */
    public static final String TAG_HTTP_SESSION_ID = "com.ixvoza.onm.service.http.SESSION.ID";
    public static final String TAG_SIM_CARD_ID     = "com.ixvoza.onm.service.http.SIM.CARD.ID";

    static
    {
        TAG = "ContentsService";
    } // static

    /**
     * The reply starts as a new Bundle holding every extra the caller sent, including COMMAND and
     * the receiver, so each reply carries the request's own extras back. A null Intent yields
     * null, but every handler has already called getParcelableExtra on the Intent before reaching
     * this.
     */
    private Bundle copyExtras(final Intent intent)
    {
        if(intent == null)
        {
            return null;
        } // if ..

        Bundle bundle = intent.getExtras();

        return(new Bundle(bundle));

    } // copyExtras ..

    /**
     * Closes a stream and discards any exception from close, so a failed close cannot change the
     * STATUS being reported; a null argument does nothing. The HttpTransport handlers use this,
     * while the HttpRequestSender handlers close their error streams directly.
     */
    private void closeQuietly(final Closeable closeable)
    {
        if(closeable == null)
        {
            return;
        } // if ..

        try
        {
            closeable.close();
        } // try ..
        catch(Exception e)
        {
        } // catch ..

    } // closeQuietly ..

    /**
     * Sends a POST with the parameter bundle and RequestConfig to the server URL, reads the whole
     * body into a String, parses it with StatusResponseParser2 and returns the parsed response as
     * RESULT. Any HTTP status other than 200 or 201 is passed back unchanged as STATUS with no
     * RESULT; for example a 403 reply gives STATUS 403.
     */
    protected void handleRequestPin(final Intent intent)
    {
        // The receiver goes into the inherited resultReceiver field before the first sendMessage
        // call; each handler overwrites this field with the receiver of its own Intent.
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        // Without a receiver there is nowhere to report, so the handler only logs and returns; no
        // message of either code is sent and no request is made.
        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "requestPIN", null);

            return;
        } // if ..

        // STATUS, RESULT and MESSAGE are added on top of this copy of the caller's extras.
        final Bundle bundle = copyExtras(intent);

        // Code 0 goes out before any network work and carries only the copied extras; each path
        // below ends by sending code 1 with a STATUS.
        sendMessage(0, bundle);

        try
        {
            // Only url and sessionID are checked below; simCardID may be null.
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            // A missing URL or session ID is reported as STATUS -6 before a sender is created, so
            // this path has nothing to shut down.
            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // The parameters arrive as a nested Bundle extra and are converted to name/value pairs
            // for postRequest.
            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final RequestConfig config = intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream stream;

            // The SSL socket factory is derived from the URL and the proxy host comes from its own
            // extra; both are set on the sender before postRequest is called.
            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            // The finally block below shuts the sender down on every exit from this try, including
            // the early returns and any exception thrown by postRequest.
            try
            {
                // The session and SIM card IDs travel apart from the body parameters, through
                // NetworkHelper.getRequestParams.
                final HttpResponse2 response = sender.postRequest(url, params, config,
                            NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                // Only 200 and 201 count as success; a 302 or a 500, for example, is reported as
                // that number in STATUS and the body is discarded.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    // The error body is closed unread; if close throws, the outer catch reports -3
                    // instead of the HTTP status.
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                // Read and parse failures stay inside this try and become STATUS -5 with the
                // exception text in MESSAGE; an OutOfMemoryError is not an Exception, so it skips
                // this catch and reaches the outer one as -4.
                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    // The full response body is written to the log at info level before it is
                    // parsed.
                    Log2.info(TAG, content);

                    final StatusResponseParser2 parser= new StatusResponseParser2();

                    parser.parse(content);

                    // RESULT holds whatever getResponse returns after parse, and STATUS 0 marks
                    // success.
                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    // This return still runs the finally block, so the sender is shut down after
                    // the reply has gone out.
                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                // Reached only after the inner catch has set -5, and sends that reply.
                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            // An OutOfMemoryError raised anywhere in the outer try, including during parsing, is
            // reported as STATUS -4 with its text in MESSAGE.
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            // Any other exception, such as one from getSSLSocketFactory, postRequest or closing an
            // error stream, becomes STATUS -3 with its text in MESSAGE.
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleRequestPin ..

    /**
     * Same POST flow as handleRequestPin, except that the body is parsed by StoreResponseParser,
     * and RESULT is that parser's response. Success needs a 200 or 201, a missing URL or session
     * ID gives -6, and a 404 reply, for example, comes back as STATUS 404 with no RESULT.
     */
    protected void handleConfirmPin(final Intent intent)
    {
        // Stored before the null check, so a null receiver also overwrites the field left by the
        // previous handler.
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "confirmPIN", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        // The code 0 message goes out before the URL and session checks, so even a request
        // rejected with -6 first produces a code 0 message.
        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            // Both values are checked for null only; an empty string passes this check.
            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            // The RequestConfig may be absent and is then passed to postRequest as null.
            final RequestConfig config= intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            // The sender is shut down in finally on every exit from this try.
            try
            {
                final HttpResponse2 response = sender.postRequest(url, params, config,
                            NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                // A 201 is accepted in the same way as a 200.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    // The error body is closed only when getContent returns a stream; a null
                    // stream is skipped.
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    // The stream is read fully into a String by HttpResponse2.readStream before
                    // parsing, so a read failure and a parse failure both end up as -5.
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    final StoreResponseParser parser= new StoreResponseParser();

                    parser.parse(content);

                    // The parsed response becomes RESULT alongside STATUS 0 and is sent as code 1
                    // right away.
                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    // The exception text is put in MESSAGE before STATUS here, which does not
                    // change the resulting Bundle.
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                // Sends the -5 reply built by the catch above; the finally block then shuts the
                // sender down.
                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            // OutOfMemoryError from any step maps to -4.
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            // Failures outside the body parsing, for example while setting up SSL, map to -3.
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleConfirmPin ..

    /**
     * POSTs the ApiRequest from TAG_HTTP_SETTINGS through an HttpTransport, following at most one
     * 301 or 302 redirect, and reports only a STATUS: 0 for 200 or 201, otherwise the final HTTP
     * code. No body is parsed; on success RESULT is not set, and on HTTP failure it is set to
     * null.
     */
    protected void handleCreateStandardCallSubscription(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            // This handler logs through android.util.Log, but the outcome is the same early return
            // with nothing sent.
            Log.e(TAG, "[doCreateStandardCallSubscription] Nullable receiver");

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // The ApiRequest holds the URL and whatever HttpTransport.post sends; when it is
            // missing, STATUS -6 is sent before a transport exists.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // Created after the -6 check, so the finally block below only runs once there is a
            // transport to shut down.
            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                // The SSL factory is built from the settings URL before the first post.
                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                response = transport.post(settings);

                int responseStatus = response.getStatusCode();

                // Only 301 and 302 trigger a redirect, and only once. If the second reply is also
                // a redirect, its 301 or 302 falls into the error branch and is reported as
                // STATUS.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    // The redirect body is discarded before the Location header is read.
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    // An empty or missing Location keeps the first response, so a 302 without a
                    // Location is reported as STATUS 302.
                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doCreateStandardCallSubscription] Redirecting to:" + location);

                        // The redirected request is the ApiRequest returned by
                        // ParcelUtil.copyParcelable, given the Location URL. Example: a 302 whose
                        // Location names another host is posted again to that location, and the
                        // second reply's status replaces 302.
                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        // The same transport is reused, with a socket factory built from the
                        // Location URL rather than the one made for the first URL.
                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.post(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // After any redirect, 200 and 201 mean success; anything else, including a
                // redirect that was not followed, becomes STATUS with a null RESULT.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // Success carries STATUS 0 only.
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                } // else ..

                // Both branches meet here, so a success and an HTTP error are each sent from this
                // one call.
                sendMessage(1, bundle);

            } // try ..
            finally
            {
                // shutdown runs on every exit from this try, including exceptions from post or
                // from building the redirect.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            // An OutOfMemoryError is reported as -4 with its text in MESSAGE.
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            // Every other exception, for example from createSslFactory or transport.post, is
            // reported as -3.
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleCreateStandardCallSubscription ..

    /**
     * Sends the ApiRequest as a DELETE, following one 301 or 302 redirect, and hands back the
     * caller's own StringPairParcel as RESULT in every reply sent after the request, so the
     * receiver gets the value it supplied whether STATUS is 0, an HTTP code or -5. No response
     * body is parsed.
     */
    protected void handleRemoveStandardCallSubscription(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver ==  null)
        {
            // Logs a warning through Log2 and returns without sending anything.
            Log2.warn(TAG, "[doRemoveStandardCallSubscription] Nullable receiver");

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // A missing ApiRequest gives STATUS -6 before the extras below are read.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // TAG_EXTRAS must be present: if it is null, getParcelable throws before the transport
            // is created, and the outer catch reports -3.
            final Bundle bundlex = intent.getParcelableExtra(TAG_EXTRAS);
            final StringPairParcel value = bundlex.getParcelable(TAG_EXTRA_RESULT);
            final HttpTransport   transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // The first request uses DELETE, and so does the redirected one below.
                response = transport.delete(settings);

                int responseStatus = response.getStatusCode();

                // One redirect hop at most; for example, a 301 followed by a 200 ends as STATUS 0.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doRemoveStandardCallSubscription] Redirecting to:" + location);

                        // The redirected request is a copy of the settings returned by
                        // copyParcelable, with only its URL replaced by the Location value.
                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.delete(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // Any final status other than 200 or 201 is reported as is, still with the echoed
                // value as RESULT.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());
                    // The caller's value is echoed as RESULT even when the HTTP request fails.
                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", value);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // A successful reply carries no parsed body; the stream is closed and RESULT
                    // is the same echoed value.
                    try
                    {
                        closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", value);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	// The catch closes the stream a second time and reports -5; closeQuietly
                    	// swallows any exception from that repeated close.
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", value);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                // Sends the reply built by the error branch or by the inner catch.
                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down after the reply is sent, or when an exception leaves
                // this try.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            // -4 on OutOfMemoryError; RESULT is not set on this path.
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            // -3 on any other exception, including the one a missing TAG_EXTRAS causes.
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleRemoveStandardCallSubscription ..

    /**
     * Sends the ApiRequest as a GET, following one 301 or 302 redirect, and parses a 200 or 201
     * body with CallsParser, whose return value becomes RESULT. Any other final status gives a
     * null RESULT with that status, and a parse failure gives -5 with a null RESULT.
     */
    protected void handleGetStandardCall(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            // Warns and returns without any reply when no receiver was supplied.
            Log2.warn(TAG, "[doGetStandardCall] Nullable receiver");

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // The ApiRequest is required; null gives -6.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;
                InputStream       stream;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // GET is used for the first request and for the redirect alike.
                response = transport.get(settings);

                int responseStatus = response.getStatusCode();

                // Redirect handling matches the other transport handlers: one hop, only for 301
                // and 302, and only when Location is not empty.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doGetStandardCall] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.get(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // A 204 reply, for example, is not in the accepted set and comes back as STATUS
                // 204 with RESULT null.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    try
                    {
                        // The body stream goes straight to CallsParser, without first being read
                        // into a String, and nothing is logged.
                        stream = response.getContent();

                        // RESULT is whatever CallsParser.parse returns, stored as a Parcelable.
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", new CallsParser().parse(stream));
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        // This return still runs the finally block, so the transport is shut down
                        // after the reply.
                        return;
                    } // try ..
                    catch(Exception e)
                    {
                        // On a parse failure the stream is closed, RESULT is cleared and STATUS is
                        // -5 with the exception text.
                        closeQuietly(response.getContent());

                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                        bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                // Sends the error-branch or parse-failure reply.
                sendMessage(1, bundle);
            } // try ..
            finally
            {
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            // -4 on OutOfMemoryError, which can also come from CallsParser, since the inner catch
            // takes only Exception.
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            // -3 for other failures before or during the request.
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleGetStandardCall ..

    /**
     * Sends the ApiRequest as a DELETE, following one 301 or 302 redirect, and replies with STATUS
     * alone: 0 for 200 or 201, otherwise the final HTTP code. RESULT is null in every reply sent
     * after the request.
     */
    protected void handleEndStandardCall(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            Log2.warn(TAG, "[doEndStandardCall] Nullable receiver");

            return;
        } // if ..

        // The reply Bundle begins as a copy of the caller's extras.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // A missing ApiRequest gives -6 with no network call.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // DELETE is used for both the first and the redirected request.
                response = transport.delete(settings);

                int responseStatus = response.getStatusCode();

                // A 302 with a usable Location is retried once at that Location.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doEndStandardCall] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.delete(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // Error branch: the body is closed and the final HTTP code goes into STATUS.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // The success path only closes the body; nothing in it is parsed.
                    try
                    {
                        closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	// The catch mirrors the success path but reports -5; it is reached only if
                    	// closing or filling the Bundle throws.
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } //catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // Shutdown follows every exit from the request block.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleEndStandardCall ..

    /**
     * Sends the ApiRequest as a PUT, following one 301 or 302 redirect, and reports the final
     * status with RESULT null. The handler does not read a call id itself; the call to act on
     * comes only from the ApiRequest the caller built.
     */
    protected void handleHoldStandardCall(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            Log2.warn(TAG, "[doHoldStandardCall] Nullable receiver");

            return;
        } // if ..

        // The caller's extras are copied into the reply before any check.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // Null settings give -6.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // PUT is sent to the settings URL, and again to the Location URL on a redirect.
                response = transport.put(settings);

                int responseStatus = response.getStatusCode();

                // Example: a 301 with an empty Location is not followed, so the reply carries
                // STATUS 301.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doHoldStandardCall] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.put(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // Anything but 200 or 201 after the redirect step is an HTTP error reply.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // Success closes the body unread and reports STATUS 0.
                    try
                    {
                        closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } //catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down on every way out of the request block.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleHoldStandardCall ..

    /**
     * Same PUT flow as handleHoldStandardCall; what the server does differs only through the
     * ApiRequest the caller supplies. STATUS is 0 for 200 or 201, otherwise the final HTTP code,
     * and RESULT is null in every reply sent after the request.
     */
    protected void handleTalkStandardCall(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            Log2.warn(TAG, "[doTalkStandardCall] Nullable receiver");

            return;
        } // if ..

        // Reply extras start as a copy of the request extras, so COMMAND 311 comes back with the
        // result.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // A null ApiRequest ends the handler with -6.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // First PUT to the settings URL.
                response = transport.put(settings);

                int responseStatus = response.getStatusCode();

                // One redirect hop for 301 or 302; a 303, for example, is not followed and is
                // reported as 303.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doTalkStandardCall] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        // The redirected PUT uses the copied request with the Location URL.
                        response = transport.put(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // The error reply keeps the HTTP code in STATUS.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // The success reply keeps STATUS 0 and a null RESULT.
                    try
                    {
                        closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is always shut down once it has been created.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleTalkStandardCall ..

    /**
     * POSTs the ApiRequest, following one 301 or 302 redirect, and replies with STATUS only: 0 for
     * 200 or 201, otherwise the final HTTP code. RESULT is null after the request, and the
     * transfer target travels only inside the ApiRequest.
     */
    protected void handleTransferStandardCallBlinded(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");
    	
        if(resultReceiver == null)
        {
            Log2.warn(TAG, "[doTransferStandardCallBlinded] Nullable receiver");

            return;
        } // if ..

        // The reply copies the request extras.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // A missing ApiRequest yields -6.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // POST to the settings URL.
                response = transport.post(settings);

                int responseStatus = response.getStatusCode();

                // A 301 or 302 with a non-empty Location is posted once more to that Location.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doTransferStandardCallBlinded] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.post(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // Non-success statuses are reported as received, after closing the body.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // Success closes the body unread and reports 0.
                    try
                    {
                        closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down after the reply or the exception.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleTransferStandardCallBlinded ..
    

    /**
     * Same POST flow as handleTransferStandardCallBlinded; how a consult transfer differs from a
     * blind one is decided by the ApiRequest the caller builds, not by this handler. STATUS is 0
     * for 200 or 201, otherwise the final HTTP code, and RESULT is null after the request.
     */
    protected void handleTransferStandardCallConsult(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");
    	
        if(resultReceiver == null)
        {
            Log2.warn(TAG, "[doTransferStandardCallConsult] Nullable receiver");

            return;
        } // if ..

        // The copied extras come back with every reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // Null settings give -6.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // POST, repeated once at the Location URL after a 301 or 302.
                response = transport.post(settings);

                int responseStatus = response.getStatusCode();

                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doTransferStandardCallConsult] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.post(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // Error replies carry the HTTP code and a null RESULT.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // Success carries STATUS 0 and a null RESULT.
                    try
                    {
                        closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleTransferStandardCallConsult ..

    /**
     * POSTs the ApiRequest, following one 301 or 302 redirect, and on 200 or 201 parses the body
     * with CallStartInfoParser, whose return value becomes RESULT. Other statuses give a null
     * RESULT with that code; a parse failure gives -5.
     */
    protected void handleRetrieveStandardCall(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            Log2.warn(TAG, "[doRetrieveStandardCall] Nullable receiver");

            return;
        } // if ..

        // Reply extras are a copy of the request extras.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // -6 when the ApiRequest is missing.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;
                InputStream       stream;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // Unlike the other POST call handlers, this one reads the response body.
                response = transport.post(settings);

                int responseStatus = response.getStatusCode();

                // One redirect, for 301 or 302 only.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doRetrieveStandardCall] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.post(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // Error branch: the body is closed and RESULT stays null.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    try
                    {
                        // The stream goes straight to CallStartInfoParser.
                        stream = response.getContent();

                        // The parsed value becomes RESULT with STATUS 0.
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", new CallStartInfoParser().parse(stream));
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	// Parse failure: the body is closed, RESULT is cleared and STATUS is -5.
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // Shutdown happens after the reply.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleRetrieveStandardCall ..
    
    
    /**
     * GETs the ApiRequest, following one 301 or 302 redirect, and on 200 or 201 parses the body
     * with ConferenceXmlParser into RESULT. Other final statuses give a null RESULT with that
     * code, a parse failure gives -5, and an OutOfMemoryError during parsing gives -4.
     */
    protected void handleGetConferenceCall(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver ==  null)
        {
            Log2.warn(TAG, "[doGetConferenceCall] Nullable receiver");

            return;
        } // if ..

        // The copied extras start the reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // -6 when no ApiRequest is supplied.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport= new HttpTransport();

            try
            {
                HttpResponse2  response;
                InputStream       stream;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // GET to the settings URL, repeated at the Location URL after a redirect.
                response = transport.get(settings);

                int responseStatus = response.getStatusCode();

                // For example, a 302 followed by a 200 goes on to parsing, while a 302 followed by
                // a 302 is reported as 302.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doGetConferenceCall] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.get(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // A final status other than 200 or 201 skips parsing.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    try
                    {
                        // The stream is handed to ConferenceXmlParser unread.
                        stream = response.getContent();

                        // The parsed conference value becomes RESULT with STATUS 0.
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", new ConferenceXmlParser().parse(stream));
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	// Parse failure: RESULT null, STATUS -5, exception text in MESSAGE.
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleGetConferenceCall ..
    
    
    /**
     * POSTs the ApiRequest, following one 301 or 302 redirect, and hands the caller's GroupParcel
     * back as RESULT with the final STATUS, in the same way handleRemoveStandardCallSubscription
     * echoes its value. No response body is parsed.
     */
    protected void handleNewConferenceCall(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");
    	
        if(resultReceiver == null)
        {
            Log2.warn(TAG, "[doNewConferenceCall] Nullable receiver");

            return;
        } // if ..

        // The copied extras start the reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // A missing ApiRequest gives -6 before TAG_EXTRAS is read.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // TAG_EXTRAS must be present; a null Bundle makes the next line throw, and the outer
            // catch reports -3 without any request being made.
            final Bundle bundlex = intent.getParcelableExtra(TAG_EXTRAS);
            // The Parcelable under TAG_EXTRA_RESULT is read as a GroupParcel and echoed in every
            // reply sent after the request.
            final GroupParcel value = bundlex.getParcelable(TAG_EXTRA_RESULT);
            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // POST to the settings URL, repeated once at a redirect Location.
                response = transport.post(settings);

                int responseStatus = response.getStatusCode();

                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doNewConferenceCall] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.post(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // An HTTP error still returns the GroupParcel alongside the error code.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", value);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // Success closes the body unread and returns the GroupParcel with STATUS 0.
                    try
                    {
                        closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", value);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	// The -5 path also keeps the GroupParcel in RESULT.
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", value);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleNewConferenceCall ..
    
    /**
     * Sends the ApiRequest as a DELETE, following one 301 or 302 redirect, and reports only the
     * final status, with RESULT null after the request. 200 and 201 give STATUS 0; a 404, for
     * example, gives STATUS 404.
     */
    protected void handleEndConferenceCall(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver ==  null)
        {
            Log2.warn(TAG, "[doEndConferenceCall] Nullable receiver");

            return;
        } // if ..

        // The copied extras start the reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // -6 when the ApiRequest is missing.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // DELETE for both the first and the redirected request.
                response = transport.delete(settings);

                int responseStatus = response.getStatusCode();

                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doEndConferenceCall] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.delete(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // Non-success is reported with its HTTP code.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // Success only closes the body and reports 0.
                    try
                    {
                        closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleEndConferenceCall ..

    /**
     * Sends the ApiRequest as a PUT with one 301 or 302 redirect and reports the final status,
     * with RESULT null after the request. This is the same flow as handleHoldStandardCall, and
     * which conference it acts on depends only on the ApiRequest.
     */
    protected void handleHoldConferenceCall(final Intent intent)
    {
    	resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver ==  null)
        {
            Log2.warn(TAG, "[doHoldConferenceCall] Nullable receiver");

            return;
        } // if ..

        // The copied extras start the reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // -6 for a missing ApiRequest.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // PUT to the settings URL.
                response = transport.put(settings);

                int responseStatus = response.getStatusCode();

                // A redirect is followed once, and only when Location is not empty.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doHoldConferenceCall] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.put(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // Status codes other than 200 or 201 are passed through.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // Success carries no parsed data.
                    try
                    {
                        closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } //catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleHoldConferenceCall ..

    /**
     * Same PUT flow as handleHoldConferenceCall, differing only in its log text; the server-side
     * effect is set by the ApiRequest. STATUS is 0 for 200 or 201, otherwise the final HTTP code,
     * and RESULT is null after the request.
     */
    protected void handleTalkConferenceCall(final Intent intent)
    {
    	resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver ==  null)
        {
            Log2.warn(TAG, "[doTalkConferenceCall] Nullable receiver");

            return;
        } // if ..

        // The copied extras start the reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // -6 for a missing ApiRequest.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // PUT to the settings URL, then once to the Location after a 301 or 302.
                response = transport.put(settings);

                int responseStatus = response.getStatusCode();

                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doTalkConferenceCall] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.put(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // The error reply carries the HTTP code.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // The success reply carries STATUS 0.
                    try
                    {
                        closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleTalkConferenceCall ..
    
    /**
     * Serves both add-participant and remove-participant commands with a POST of the ApiRequest,
     * following one 301 or 302 redirect. The reply carries the final STATUS, RESULT null after the
     * request, and the participant id string under TAG_EXTRA_ID1; the COMMAND value in the copied
     * extras shows which of the two was asked for.
     */
    protected void handleChangeConferenceCallParticipant(final Intent intent)
    {
    	resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver ==  null)
        {
            Log2.warn(TAG, "[doChangeConferenceCallParticipant] Nullable receiver");

            return;
        } // if ..

        // The copied extras start the reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // -6 for a missing ApiRequest; in that case TAG_EXTRA_ID1 is not written by the line
            // below.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            // Writes the Intent's TAG_EXTRA_ID1 string into the reply, or null when the Intent has
            // none.
            bundle.putString(TAG_EXTRA_ID1, intent.getStringExtra(TAG_EXTRA_ID1));
            
            
            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // POST to the settings URL.
                response = transport.post(settings);

                int responseStatus = response.getStatusCode();

                // One redirect hop for 301 or 302.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doChangeConferenceCallParticipant] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.post(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // An HTTP error returns the code, with the participant id still in the Bundle.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    try
                    {
                        // Success closes the body unread; the id written earlier stays in the
                        // reply.
                        closeQuietly(response.getContent());
                        
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleChangeConferenceCallParticipant ..
    
    
    /**
     * Sends the ApiRequest as a PUT with one 301 or 302 redirect and reports the final status,
     * with RESULT null after the request. Which participant is muted comes from the ApiRequest;
     * this handler reads no participant id.
     */
    protected void handleSetConferenceCallParticipantMute(final Intent intent)
    {
    	resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver ==  null)
        {
            Log2.warn(TAG, "[doSetConferenceCallParticipantMute] Nullable receiver");

            return;
        } // if ..

        // The copied extras start the reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // -6 for a missing ApiRequest.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // PUT to the settings URL.
                response = transport.put(settings);

                int responseStatus = response.getStatusCode();

                // A 301 or 302 with a Location is retried there once.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doSetConferenceCallParticipantMute] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.put(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // A non-success status is reported unchanged.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // Success reports 0 with no parsed body.
                    try
                    {
                        closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleSetConferenceCallParticipantMute ..
    
    /**
     * Same PUT flow as handleSetConferenceCallParticipantMute, differing only in its log text; the
     * request content comes entirely from the ApiRequest. STATUS is 0 for 200 or 201, otherwise
     * the final HTTP code, with RESULT null after the request.
     */
    protected void handleEndConferenceCallParticipantMute(final Intent intent)
    {
    	resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver ==  null)
        {
            Log2.warn(TAG, "[doEndConferenceCallParticipantMute] Nullable receiver");

            return;
        } // if ..

        // The copied extras start the reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // -6 for a missing ApiRequest.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // PUT to the settings URL.
                response = transport.put(settings);

                int responseStatus = response.getStatusCode();

                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doEndConferenceCallParticipantMute] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.put(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // A non-success status is reported unchanged.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());
                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // Success reports 0 with no parsed body.
                    try
                    {
                        closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleEndConferenceCallParticipantMute ..
    
    
    /**
     * Sends the ApiRequest as a PUT with one 301 or 302 redirect, reporting STATUS 0 for 200 or
     * 201 and otherwise the final HTTP code, with RESULT null after the request. Same structure as
     * the mute handlers; the ApiRequest decides what the server changes.
     */
    protected void handleSetConferenceCallParticipantDeaf(final Intent intent)
    {
    	resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver ==  null)
        {
            Log2.warn(TAG, "[doSetConferenceCallParticipantDeaf] Nullable receiver");

            return;
        } // if ..

        // The copied extras start the reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // -6 for a missing ApiRequest.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // PUT to the settings URL.
                response = transport.put(settings);

                int responseStatus = response.getStatusCode();

                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doSetConferenceCallParticipantDeaf] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.put(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // A non-success status is reported unchanged.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // Success reports 0 with no parsed body.
                    try
                    {
                        closeQuietly(response.getContent());

                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleSetConferenceCallParticipantDeaf ..
    
    /**
     * Same PUT flow as handleSetConferenceCallParticipantDeaf, differing only in its log text.
     * STATUS is 0 for 200 or 201, otherwise the final HTTP code, and RESULT is null after the
     * request.
     */
    protected void handleEndConferenceCallParticipantDeaf(final Intent intent)
    {
    	resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver ==  null)
        {
            Log2.warn(TAG, "[doEndConferenceCallParticipantDeaf] Nullable receiver");

            return;
        } // if ..

        // The copied extras start the reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // -6 for a missing ApiRequest.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // PUT to the settings URL.
                response = transport.put(settings);

                int responseStatus = response.getStatusCode();

                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doEndConferenceCallParticipantDeaf] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.put(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // A non-success status is reported unchanged.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // Success reports 0 with no parsed body.
                    try
                    {
                        closeQuietly(response.getContent());

                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleEndConferenceCallParticipantDeaf ..
    
    /**
     * GETs the ApiRequest, following one 301 or 302 redirect, and on 200 or 201 parses the body
     * with CallLogsParser into a list, copies it into a CallLog array sorted by CallLog.COMPARATOR
     * and returns that array as RESULT through putParcelableArray. Other final statuses give a
     * null RESULT with that code, and a parse failure gives -5.
     */
    protected void handleGetCallLogs(final Intent intent)
    {
    	resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver ==  null)
        {
            Log2.warn(TAG, "[doGetCallLogs] Nullable receiver");

            return;
        } // if ..

        // The copied extras start the reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // -6 for a missing ApiRequest.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;
                InputStream       stream;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // GET to the settings URL.
                response = transport.get(settings);
                int responseStatus = response.getStatusCode();

                // One redirect hop for 301 or 302 with a non-empty Location.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doGetCallLogs] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.get(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // Error branch: RESULT is set to a null Parcelable, not an empty array.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    try
                    {
                        // The stream is passed to CallLogsParser unread.
                        stream = response.getContent();
                        
                        final CallLogsParser parser = new CallLogsParser();                        
                        // The parser may return null; that case is turned into an empty array
                        // below rather than an error.
                        final List<CallLog> list = parser.parse(stream);                       
                        // Sizes the array from the list, using 0 for a null list. Example: 3
                        // parsed entries give a length-3 array; a null list gives a length-0 array
                        // that is still sent with STATUS 0.
                        final CallLog[] value = new CallLog[list == null ? 0 : list.size()];
                        
                        if(list != null)
                        {
                            // The entries are copied into the pre-sized array and then sorted in
                            // place, so RESULT follows COMPARATOR order, not the order of the
                            // server's reply.
                            list.toArray(value);
                            Arrays.sort(value, CallLog.COMPARATOR);
                        } // if ..
                        
                        // The array is stored with putParcelableArray, so receivers must read
                        // RESULT as an array.
                        bundle.putParcelableArray("com.ixvoza.onm.service.RESULT", value);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	// Parse or sort failure: the body is closed, RESULT is set to null and
                    	// STATUS is -5.
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleGetCallLogs ..
     
    /**
     * Sends the ApiRequest as a PUT with one 301 or 302 redirect and reports only a status: 0 for
     * 200 or 201, otherwise the final HTTP code, with RESULT null after the request. The body is
     * closed unread.
     */
    protected void handleCometHeartbeat(final Intent intent)
    {
    	resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver ==  null)
        {
            Log2.warn(TAG, "[doCometHeartbeat] Nullable receiver");

            return;
        } // if ..

        // The copied extras start the reply.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // -6 for a missing ApiRequest.
            final ApiRequest settings = intent.getParcelableExtra(TAG_HTTP_SETTINGS);

            if(settings == null)
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final HttpTransport transport = new HttpTransport();

            try
            {
                HttpResponse2  response;

                transport.setSocketFactory(HttpUtils.createSslFactory(settings.getUrl()));

                // PUT to the settings URL.
                response = transport.put(settings);

                int responseStatus = response.getStatusCode();

                // Example: a 302 pointing elsewhere is followed once, and a 200 from there yields
                // STATUS 0.
                if((responseStatus == HttpURLConnection.HTTP_MOVED_PERM) ||
                            (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP))
                {
                    closeQuietly(response.getContent());

                    final String location = HttpUtils.getLocationHeader(response.getHeaders());

                    if(StringUtil.isEmpty(location) == false)
                    {
                        Log2.info(TAG, "[doCometHeartbeat] Redirecting to:" + location);

                        final ApiRequest redirection = ParcelUtil.copyParcelable(settings, ApiRequest.CREATOR);

                        redirection.setUrl(location);

                        transport.setSocketFactory(HttpUtils.createSslFactory(location));

                        response = transport.put(redirection);

                        responseStatus = response.getStatusCode();
                    } // if ..
                } // if ..

                // A non-success status is reported unchanged.
                if( (responseStatus != HttpURLConnection.HTTP_OK)  && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    closeQuietly(response.getContent());

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);
                } // if ..
                else
                {
                    // Success reports 0 with nothing parsed.
                    try
                    {
                        closeQuietly(response.getContent());
                        
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                        bundle.putInt("com.ixvoza.onm.service.STATUS", 0);
                        sendMessage(1, bundle);

                        return;
                    } // try ..
                    catch(Exception e)
                    {
                    	closeQuietly(response.getContent());
                        bundle.putParcelable("com.ixvoza.onm.service.RESULT", null);
                    	bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                    	bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    } // catch ..
                } // else ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The transport is shut down in finally.
                transport.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());

            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());

            sendMessage(1, bundle);
        } // catch ..

    } // handleCometHeartbeat ..
    
    /**
     * Runs the handler chosen by the COMMAND extra, directly within this call. A missing extra
     * reads as COMMAND_UNKNOWN (-2) and only logs an error. COMMAND_CANCEL (0) has no case here;
     * onCommand handles it before calling super.onCommand, and if it did reach this method it
     * would fall to the default branch.
     */
    @Override
    protected void executeCommand(final Intent intent)
    {
        switch(intent.getIntExtra("com.ixvoza.onm.service.COMMAND", COMMAND_UNKNOWN))
        {
            // Stops the service and sends no reply to any receiver.
            case COMMAND_STOP_ALL:
                stopSelf();
                break;

            case COMMAND_CHECK_SESSION_ID:
                handleCheckSessionId(intent);
                break;

            // Session renewal and authentication share one GET handler; the reply's copied COMMAND
            // extra still shows which code was sent.
            case COMMAND_GET_NEW_SESSION_ID:
            case COMMAND_GET_AUTHENTICATION:
                handleGetAuthentication(intent);
                break;

            case COMMAND_GET_LANGUAGES:
                handleGetLanguages(intent);
                break;

            case COMMAND_GET_ABSENCE_REASON:
                handleGetAbsenceReason(intent);
                break;

            case COMMAND_SET_ABSENCE_REASON:
                handleSetAbsenceReason(intent);
                break;

            case COMMAND_GET_CALLER_ID:
                handleGetCallerId(intent);
                break;

            case COMMAND_SET_CALLER_ID:
                handleSetCallerId(intent);
                break;

            case COMMAND_GET_CALL_FORWARD:
                handleGetCallForward(intent);
                break;

            case COMMAND_SET_CALL_FORWARD:
                handleSetCallForward(intent);
                break;

            case COMMAND_GET_CALL_WAITING:
                handleGetCallWaiting(intent);
                break;

            case COMMAND_SET_CALL_WAITING:
                handleSetCallWaiting(intent);
                break;

            case COMMAND_GET_DO_NOT_DISTURB:
            	handleGetDoNotDisturb(intent);                
                break;

            case COMMAND_SET_DO_NOT_DISTURB:
            	handleSetDoNotDisturb(intent);
                break;

            case COMMAND_GET_EXTENSIONS:
                handleGetExtensions(intent);                
                break;

            case COMMAND_GET_FEATURES:
                handleGetFeatures(intent);                
                break;

            case COMMAND_GET_FOLLOW_ME:
                handleGetFollowMe(intent);
                break;

            case COMMAND_SET_FOLLOW_ME:
                handleSetFollowMe(intent);
                break;
                
            case COMMAND_GET_HUNT_GROUPS:
            	handleGetHuntGroups(intent);
                break;

            case COMMAND_SET_HUNT_GROUPS:
            	handleSetHuntGroups(intent);
                break;
               
            case COMMAND_GET_MANAGER_SECRETARY:
            	handleGetManagerSecretary(intent);
                break;
                
            // Manager and secretary updates share one POST handler.
            case COMMAND_SET_MANAGER:
            case COMMAND_SET_SECRETARY:
            	handleSetManagerSecretary(intent);
                break;            
                
            case COMMAND_GET_RING_BACK:
            	handleGetRingBack(intent);
                break;
                
            case COMMAND_SET_RING_BACK:
            	handleSetRingBack(intent);
                break;              
            
            case COMMAND_GET_RING_CONTROL:
            	handleGetRingControl(intent);                
                break;
                
            case COMMAND_SET_RING_CONTROL:
            	handleSetRingControl(intent);
                break;   
                
            case COMMAND_REQUEST_PIN:
            	handleRequestPin(intent);
                break;  
                
            case COMMAND_CONFIRM_PIN:
            	handleConfirmPin(intent);
                break;  
            
            case COMMAND_CREATE_STANDARD_CALL_SUBSCRIPTION:
            	handleCreateStandardCallSubscription(intent);
            	break;
            	
            case COMMAND_REMOVE_STANDARD_CALL_SUBSCRIPTION:
                handleRemoveStandardCallSubscription(intent);
                break;
                
            case COMMAND_GET_STANDARD_CALL:            	
                handleGetStandardCall(intent);
                break;
                
            case COMMAND_END_STANDARD_CALL:
                handleEndStandardCall(intent);
                break;
                
            case COMMAND_HOLD_STANDARD_CALL:
                handleHoldStandardCall(intent);
                break;
                
            case COMMAND_TALK_STANDARD_CALL:
                handleTalkStandardCall(intent);
                break;
                
            case COMMAND_TRANSFER_STANDARD_CALL_BLINDED:
                handleTransferStandardCallBlinded(intent);
                break;
                
            case COMMAND_TRANSFER_STANDARD_CALL_CONSULT:
                handleTransferStandardCallConsult(intent);            
                break;
                
            case COMMAND_RETRIEVE_STANDARD_CALL:
                handleRetrieveStandardCall(intent);
                break;
                
            case COMMAND_GET_CONFERENCE_CALL:
                handleGetConferenceCall(intent);
                break;
                
            case COMMAND_NEW_CONFERENCE_CALL:
                handleNewConferenceCall(intent);
                break;
                
            case COMMAND_END_CONFERENCE_CALL:
                handleEndConferenceCall(intent);
                break;
                
            case COMMAND_HOLD_CONFERENCE_CALL:
                handleHoldConferenceCall(intent);
                break;
                
            case COMMAND_TALK_CONFERENCE_CALL:
                handleTalkConferenceCall(intent);
                break;
                
            // Add and remove participant share one POST handler; the handler also copies
            // TAG_EXTRA_ID1 into its reply.
            case COMMAND_ADD_CONFERENCE_CALL_PARTICIPANT:
            case COMMAND_REMOVE_CONFERENCE_CALL_PARTICIPANT:
                handleChangeConferenceCallParticipant(intent);
                break;
                
            case COMMAND_SET_CONFERENCE_PARTICIPANT_MUTE:
                handleSetConferenceCallParticipantMute(intent);
                break;
                
            case COMMAND_END_CONFERENCE_PARTICIPANT_MUTE:
                handleEndConferenceCallParticipantMute(intent);
                break;
                
            case COMMAND_SET_CONFERENCE_PARTICIPANT_DEAF:
                handleSetConferenceCallParticipantDeaf(intent);
                break;
                
            case COMMAND_END_CONFERENCE_PARTICIPANT_DEAF:
                handleEndConferenceCallParticipantDeaf(intent);
                break;
                
            case COMMAND_GET_CALL_LOGS:
                handleGetCallLogs(intent);
                break;
                
            case COMMAND_COMET_HEARTBEAT:
            	handleCometHeartbeat(intent);
            	break;
                

            // Unknown codes, including the -2 default, are logged with no reply, so their receiver
            // gets no message.
            default:
                TraceLog.logError("Service", TAG, "execute", "Unknown command.");
                break;
        } // switch ..

    } // executeCommand ..

    /**
     * Handles cancel requests itself: when the COMMAND extra is COMMAND_CANCEL (0), it passes the
     * COMMAND.ID string extra to cancel and returns without calling super.onCommand. Every other
     * Intent, including a null one, goes to super.onCommand with its startId.
     */
    @Override
    protected void onCommand(final Intent intent, final int startId)
    {
        // The null check comes first because getIntExtra cannot be called on a null Intent; a null
        // Intent skips cancellation and is handed to super.onCommand.
        if((intent != null) && (intent.getIntExtra("com.ixvoza.onm.service.COMMAND", COMMAND_UNKNOWN) == COMMAND_CANCEL))
        {
            // The id is passed on as is, null when the extra is absent.
            final String commandId = intent.getStringExtra("com.ixvoza.onm.service.COMMAND.ID");

            cancel(commandId);

            return;
        } // if ..

        super.onCommand(intent, startId);

    } // onCommand ..
    
    /**
     * Sends a GET to the server URL with the session and SIM card IDs and the parameter bundle,
     * reads the body into a String, parses it with StatusResponseParser and returns the parsed
     * response as RESULT with STATUS 0. A reply other than 200 or 201 is sent as STATUS with no
     * RESULT; a missing URL or session ID gives -6.
     */
    protected void handleCheckSessionId(final Intent intent)
    {
        // The receiver is stored in the shared field before the null check.
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        // No receiver means no reply and no request.
        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doCheckSessionID", null);

            return;
        } // if ..

        // The copied request extras form the reply Bundle.
        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // Only url and sessionID are checked; simCardID may be null.
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            // For example, an Intent without TAG_HTTP_SESSION_ID is answered with STATUS -6 after
            // the code 0 message.
            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);

                sendMessage(1, bundle);

                return;
            } // if ..

            // The parameter Bundle is converted to name/value pairs; GET handlers pass no
            // RequestConfig.
            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender = new HttpRequestSender();
            InputStream              stream;

            // The SSL factory comes from the URL and the proxy host from its own extra.
            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
            	
                // getRequest receives the URL, the converted parameters and the session and SIM
                // card headers from NetworkHelper.getRequestParams.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                // Only 200 and 201 reach the parser; a 401, for example, is returned as STATUS
                // 401.
                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    // The error body is closed when present; an exception from close becomes -3 in
                    // the outer catch.
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                // Failures while reading or parsing the body become -5.
                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    // The raw body is logged at info level before parsing.
                    Log2.info(TAG, content);

                    final StatusResponseParser parser = new StatusResponseParser();

                    parser.parse(content);

                    // RESULT is the parser's response, with STATUS 0.
                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    // The exception text goes into MESSAGE alongside STATUS -5.
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                // Sends the -5 reply built by the catch above.
                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The sender is shut down on every exit from the request block.
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            // -4 on OutOfMemoryError, including one raised during parsing.
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            // -3 on other exceptions, such as a failed request.
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleCheckSessionId ..

    /**
     * Runs for both COMMAND_GET_AUTHENTICATION and COMMAND_GET_NEW_SESSION_ID. It sends a GET with
     * the session and SIM card IDs and the parameter bundle, parses the body with
     * AppStoreResponseParser and returns the parsed response as RESULT. Other HTTP codes are
     * returned as STATUS, a missing URL or session ID gives -6, and read or parse failures give
     * -5.
     */
    protected void handleGetAuthentication(final Intent intent)
    {
        // Stored in the inherited field before the null check.
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetAuthentication", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            // Even a request for a new session must carry an existing session ID, because a null
            // sessionID is rejected below.
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            // -6 is sent without creating a sender.
            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // The parameters come from the nested Bundle.
            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            // The SSL factory and proxy are set before getRequest.
            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET with the session headers.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                // Any status other than 200 or 201 is returned unchanged.
                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    // The error body is closed unread.
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    // A successful body is read fully into a String.
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // The body is parsed by AppStoreResponseParser.
                    final AppStoreResponseParser parser= new AppStoreResponseParser();

                    parser.parse(content);

                    // The parsed response becomes RESULT with STATUS 0.
                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    // A read or parse failure becomes -5 with the exception text.
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                // The sender is shut down in finally.
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetAuthentication ..

    /**
     * Sends a GET with the session headers and parameter bundle, parses the body with
     * LanguageResponseParser and returns the parsed response as RESULT with STATUS 0. Other HTTP
     * codes are returned as STATUS, a missing URL or session ID gives -6, read or parse failures
     * give -5, OutOfMemoryError gives -4 and any other exception gives -3.
     */
    protected void handleGetLanguages(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetLanguages", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // The parameter Bundle is converted to pairs for the GET.
            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET to the server URL.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                // Only 200 and 201 go on to parsing.
                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // LanguageResponseParser parses the logged body.
                    final LanguageResponseParser parser = new LanguageResponseParser();

                    parser.parse(content);

                    // The parsed language data becomes RESULT.
                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetLanguages ..

    /**
     * Sends a GET with the session headers and parameter bundle, parses the body with
     * AbsenceReasonResponseParser and returns its response as RESULT with STATUS 0; the error
     * mapping is the same as in the other GET handlers, for example -6 for a missing URL and the
     * HTTP code for a 500 reply.
     */
    protected void handleGetAbsenceReason(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetAbsenceReason", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET to the server URL.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                // A 500 reply, for example, is returned as STATUS 500 with no RESULT.
                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // AbsenceReasonResponseParser parses the logged body.
                    final AbsenceReasonResponseParser parser= new AbsenceReasonResponseParser();

                    parser.parse(content);

                    // The parsed response becomes RESULT.
                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetAbsenceReason ..

    

    /**
     * POSTs the parameter bundle with its RequestConfig, parses the reply with MafsParser and,
     * before returning it as RESULT, attaches the same parameter Bundle to the parsed value with
     * setExtras, so the reply carries both the server's answer and the values that were sent.
     * Other HTTP codes are returned as STATUS; a missing URL or session ID gives -6.
     */
    protected void handleSetAbsenceReason(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doSetAbsenceReason", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // Kept in a local because the same Bundle is used both to build the request and to tag
            // the result below.
            final Bundle bParams = (Bundle) intent.getParcelableExtra(TAG_HTTP_PARAMETERS);
            // The parameter Bundle is converted to name/value pairs for postRequest.
            final List<NameValuePair> params  = NetworkHelper.bundleToParams(bParams);
            // The RequestConfig is passed to postRequest, as null when the extra is missing.
            final RequestConfig config = intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));            

            try
            {
                // POST with the session and SIM card headers.
                final HttpResponse2 response = sender.postRequest(url, params, config,
                                                                 NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                // A reply other than 200 or 201 is returned unchanged, with no RESULT.
                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // MafsParser reads the reply of this and every other set handler.
                    final MafsParser parser= new MafsParser();

                    parser.parse(content);

                    // If getResponse or its getValue returns null, the next line throws inside
                    // this try and the reply becomes -5.
                    final ItemListWrapper instance = parser.getResponse();

                    // Attaches the request parameters to the parsed value; a null parameter Bundle
                    // is passed on as null.
                    instance.getValue().setExtras(bParams);

                    // The wrapper, now carrying the request parameters, becomes RESULT with STATUS
                    // 0.
                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", instance);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleSetAbsenceReason ..

    /**
     * Sends a GET with the session headers and parameter bundle, parses the body with
     * CallerIdResponseParser and returns the parsed response as RESULT with STATUS 0. Other HTTP
     * codes are returned as STATUS with no RESULT, and a missing URL or session ID gives -6.
     */
    protected void handleGetCallerId(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetCallerID", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET to the server URL.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // CallerIdResponseParser parses the logged body.
                    final CallerIdResponseParser parser= new CallerIdResponseParser();

                    parser.parse(content);

                    // The parsed caller ID data becomes RESULT.
                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetCallerId ..

    /**
     * POSTs the parameter bundle with its RequestConfig, parses the reply with MafsParser and
     * attaches the sent parameters to the parsed value before returning it as RESULT with STATUS
     * 0. A reply other than 200 or 201 is returned as STATUS, and a parse failure or a null parsed
     * value gives -5.
     */
    protected void handleSetCallerId(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doSetCallerID", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // Used twice: to build the request and to tag the result.
            final Bundle bParams = (Bundle) intent.getParcelableExtra(TAG_HTTP_PARAMETERS);
            final List<NameValuePair> params  = NetworkHelper.bundleToParams(bParams);
            final RequestConfig config = intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // POST with the session and SIM card headers.
                final HttpResponse2 response = sender.postRequest(url, params, config,
                                                                 NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // MafsParser handles this set reply.
                    final MafsParser parser= new MafsParser();

                    parser.parse(content);

                    // A null wrapper or value makes the next line throw, which gives -5.
                    final ItemListWrapper instance = parser.getResponse();

                    // The sent parameters travel back inside RESULT.
                    instance.getValue().setExtras(bParams);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", instance);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleSetCallerId ..

    /**
     * Sends a GET with the session headers and parameter bundle, parses the body with
     * CallForwardResponseParser and returns the parsed response as RESULT. Other HTTP codes are
     * returned as STATUS, a missing URL or session ID gives -6, and read or parse failures give
     * -5.
     */
    protected void handleGetCallForward(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");
        
        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetCallForward", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET to the server URL.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // CallForwardResponseParser parses the logged body.
                    final CallForwardResponseParser parser= new CallForwardResponseParser();

                    parser.parse(content);

                    // The parsed forwarding data becomes RESULT.
                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetCallForward ..

    /**
     * POSTs the parameter bundle with its RequestConfig, parses the reply with MafsParser and
     * attaches the sent parameters to the parsed value before returning it as RESULT. A 200 or 201
     * with a parseable body gives STATUS 0; any other HTTP code is returned unchanged.
     */
    protected void handleSetCallForward(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doSetCallForward", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // The same Bundle builds the request and tags the result.
            final Bundle bParams = (Bundle) intent.getParcelableExtra(TAG_HTTP_PARAMETERS);
            final List<NameValuePair> params  = NetworkHelper.bundleToParams(bParams);
            final RequestConfig config = intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // POST with the session and SIM card headers.
                final HttpResponse2 response = sender.postRequest(url, params, config,
                                                                 NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // MafsParser parses the logged body.
                    final MafsParser parser= new MafsParser();

                    parser.parse(content);

                    // A null wrapper or value makes the next line throw, which gives -5.
                    final ItemListWrapper instance = parser.getResponse();

                    // The request parameters are attached to the parsed value.
                    instance.getValue().setExtras(bParams);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", instance);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleSetCallForward ..

    /**
     * Sends a GET with the session headers and parameter bundle, parses the body with
     * CallWaitingParser and returns the parsed response as RESULT with STATUS 0. Other HTTP codes
     * are returned as STATUS, and a missing URL or session ID gives -6.
     */
    protected void handleGetCallWaiting(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetCallWaiting", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET to the server URL.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // CallWaitingParser parses the logged body.
                    final CallWaitingParser parser= new CallWaitingParser();

                    parser.parse(content);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetCallWaiting ..

    /**
     * POSTs the parameter bundle with its RequestConfig, parses the reply with MafsParser and
     * attaches the sent parameters to the parsed value before returning it as RESULT with STATUS
     * 0. Failures follow the shared mapping: the HTTP code, -6, -5, -4 or -3.
     */
    protected void handleSetCallWaiting(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doSetCallWaiting", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // The same Bundle builds the request and tags the result.
            final Bundle bParams = (Bundle) intent.getParcelableExtra(TAG_HTTP_PARAMETERS);
            final List<NameValuePair> params  = NetworkHelper.bundleToParams(bParams);
            final RequestConfig config = intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // POST with the session and SIM card headers.
                final HttpResponse2 response = sender.postRequest(url, params, config,
                                                                 NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // MafsParser parses the logged body.
                    final MafsParser parser= new MafsParser();

                    parser.parse(content);

                    // A null wrapper or value makes the next line throw, which gives -5.
                    final ItemListWrapper instance = parser.getResponse();

                    // The request parameters are attached to the parsed value.
                    instance.getValue().setExtras(bParams);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", instance);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleSetCallWaiting ..

    /**
     * Sends a GET with the session headers and parameter bundle, parses the body with
     * DoNotDisturbParser and returns the parsed response as RESULT with STATUS 0. Other HTTP codes
     * are returned as STATUS, and a missing URL or session ID gives -6.
     */
    protected void handleGetDoNotDisturb(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetDoNotDisturb", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET to the server URL.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // DoNotDisturbParser parses the logged body.
                    final DoNotDisturbParser parser= new DoNotDisturbParser();

                    parser.parse(content);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetDoNotDisturb ..

    /**
     * POSTs the parameter bundle with its RequestConfig, parses the reply with MafsParser and
     * attaches the sent parameters to the parsed value before returning it as RESULT with STATUS
     * 0. Other HTTP codes are returned as STATUS with no RESULT.
     */
    protected void handleSetDoNotDisturb(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doSetDoNotDisturb", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // The same Bundle builds the request and tags the result.
            final Bundle bParams = (Bundle) intent.getParcelableExtra(TAG_HTTP_PARAMETERS);
            final List<NameValuePair> params  = NetworkHelper.bundleToParams(bParams);
            final RequestConfig config = intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // POST with the session and SIM card headers.
                final HttpResponse2 response = sender.postRequest(url, params, config,
                                                                 NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // MafsParser parses the logged body.
                    final MafsParser parser= new MafsParser();

                    parser.parse(content);

                    // A null wrapper or value makes the next line throw, which gives -5.
                    final ItemListWrapper instance = parser.getResponse();

                    // The request parameters are attached to the parsed value.
                    instance.getValue().setExtras(bParams);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", instance);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleSetDoNotDisturb ..

    /**
     * Sends a GET with the session headers and parameter bundle, parses the body with
     * ExtensionsParser and returns the parsed response as RESULT with STATUS 0. Other HTTP codes
     * are returned as STATUS, a missing URL or session ID gives -6, and read or parse failures
     * give -5.
     */
    protected void handleGetExtensions(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetExtensions", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET to the server URL.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // ExtensionsParser parses the logged body.
                    final ExtensionsParser parser= new ExtensionsParser();

                    parser.parse(content);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetExtensions ..
    
    
    /**
     * Fetches the feature data with a POST, not a GET: it sends the parameter bundle and
     * RequestConfig, parses the body with FeatureResponseParser and returns the parsed response as
     * RESULT. Unlike the set handlers, it does not attach the parameters to the result. Other HTTP
     * codes are returned as STATUS.
     */
    protected void handleGetFeatures(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetFeatures", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // The parameters are converted straight from the extra, because no copy of the Bundle
            // is needed afterwards.
            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            // This read handler reads a RequestConfig because it posts.
            final RequestConfig config = intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // POST with the session and SIM card headers.
                final HttpResponse2 response = sender.postRequest(url, params, config,
                                                                 NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // FeatureResponseParser parses the logged body.
                    final FeatureResponseParser parser= new FeatureResponseParser();

                    parser.parse(content);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetFeatures ..
    
    
    /**
     * Sends a GET with the session headers and parameter bundle, parses the body with
     * FollowMeResponseParser and returns the parsed response as RESULT with STATUS 0. Other HTTP
     * codes are returned as STATUS, and a missing URL or session ID gives -6.
     */
    protected void handleGetFollowMe(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetFollowMe", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET to the server URL.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // FollowMeResponseParser parses the logged body.
                    final FollowMeResponseParser parser= new FollowMeResponseParser();

                    parser.parse(content);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetFollowMe ..

    /**
     * POSTs the parameter bundle with its RequestConfig, parses the reply with MafsParser and
     * attaches the sent parameters to the parsed value before returning it as RESULT with STATUS
     * 0. Other HTTP codes are returned as STATUS with no RESULT.
     */
    protected void handleSetFollowMe(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doSetFollowMe", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // The same Bundle builds the request and tags the result.
            final Bundle bParams = (Bundle) intent.getParcelableExtra(TAG_HTTP_PARAMETERS);
            final List<NameValuePair> params  = NetworkHelper.bundleToParams(bParams);
            final RequestConfig config = intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // POST with the session and SIM card headers.
                final HttpResponse2 response = sender.postRequest(url, params, config,
                                                                 NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // MafsParser parses the logged body.
                    final MafsParser parser= new MafsParser();

                    parser.parse(content);

                    final ItemListWrapper instance = parser.getResponse();

                    // The request parameters are attached to the parsed value; a null value here
                    // gives -5.
                    instance.getValue().setExtras(bParams);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", instance);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleSetFollowMe ..

    /**
     * Sends a GET with the session headers and parameter bundle, parses the body with
     * GroupsResponseParser and returns the parsed response as RESULT with STATUS 0. Other HTTP
     * codes are returned as STATUS, and a missing URL or session ID gives -6.
     */
    protected void handleGetHuntGroups(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetHuntGroups", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET to the server URL.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // GroupsResponseParser parses the logged body.
                    final GroupsResponseParser parser= new GroupsResponseParser();

                    parser.parse(content);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetHuntGroups ..
    
    
    /**
     * POSTs the parameter bundle with its RequestConfig, parses the reply with MafsParser and
     * attaches the sent parameters to the parsed value before returning it as RESULT with STATUS
     * 0. Other HTTP codes are returned as STATUS with no RESULT.
     */
    protected void handleSetHuntGroups(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doSetHuntGroups", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // The same Bundle builds the request and tags the result.
            final Bundle bParams = (Bundle) intent.getParcelableExtra(TAG_HTTP_PARAMETERS);
            final List<NameValuePair> params  = NetworkHelper.bundleToParams(bParams);
            final RequestConfig config = intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // POST with the session and SIM card headers.
                final HttpResponse2 response = sender.postRequest(url, params, config,
                                                                 NetworkHelper.getRequestParams(sessionID, simCardID));
                
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // MafsParser parses the logged body.
                    final MafsParser parser= new MafsParser();

                    parser.parse(content);

                    final ItemListWrapper instance = parser.getResponse();

                    // The request parameters are attached to the parsed value; a null value here
                    // gives -5.
                    instance.getValue().setExtras(bParams);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", instance);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleSetHuntGroups ..
    
    
    
    /**
     * Sends a GET with the session headers and parameter bundle, parses the body with
     * ManagerSecretaryResponseParser and returns the parsed response as RESULT with STATUS 0.
     * Other HTTP codes are returned as STATUS, and a missing URL or session ID gives -6.
     */
    protected void handleGetManagerSecretary(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetManagerSecretary", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET to the server URL.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // ManagerSecretaryResponseParser parses the logged body.
                    final ManagerSecretaryResponseParser parser= new ManagerSecretaryResponseParser();

                    parser.parse(content);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetManagerSecretary ..
    
    /**
     * Serves both COMMAND_SET_MANAGER and COMMAND_SET_SECRETARY without reading the command. It
     * POSTs the parameter bundle with its RequestConfig, parses the reply with MafsParser and
     * attaches the sent parameters to the parsed value before returning it as RESULT, so any
     * difference between the two commands lies in those parameters.
     */
    protected void handleSetManagerSecretary(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doSetManagerSecretary", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // The same Bundle builds the request and tags the result.
            final Bundle bParams = (Bundle) intent.getParcelableExtra(TAG_HTTP_PARAMETERS);
            final List<NameValuePair> params  = NetworkHelper.bundleToParams(bParams);
            final RequestConfig config = intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // POST with the session and SIM card headers.
                final HttpResponse2 response = sender.postRequest(url, params, config,
                                                                 NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // MafsParser parses the logged body.
                    final MafsParser parser= new MafsParser();

                    parser.parse(content);

                    final ItemListWrapper instance = parser.getResponse();

                    // The request parameters are attached to the parsed value; a null value here
                    // gives -5.
                    instance.getValue().setExtras(bParams);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", instance);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleSetManagerSecretary ..
    
    
    /**
     * Sends a GET with the session headers and parameter bundle, parses the body with RbwfParser
     * and returns the parsed response as RESULT with STATUS 0. Other HTTP codes are returned as
     * STATUS, and a missing URL or session ID gives -6.
     */
    protected void handleGetRingBack(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetRingBack", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET to the server URL.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // RbwfParser parses the logged body.
                    final RbwfParser parser= new RbwfParser();

                    parser.parse(content);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetRingBack ..
    
    
    /**
     * POSTs the parameter bundle with its RequestConfig, parses the reply with MafsParser and
     * attaches the sent parameters to the parsed value before returning it as RESULT with STATUS
     * 0. Other HTTP codes are returned as STATUS with no RESULT.
     */
    protected void handleSetRingBack(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doSetRingBack", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // The same Bundle builds the request and tags the result.
            final Bundle bParams = (Bundle) intent.getParcelableExtra(TAG_HTTP_PARAMETERS);
            final List<NameValuePair> params  = NetworkHelper.bundleToParams(bParams);
            final RequestConfig config = intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // POST with the session and SIM card headers.
                final HttpResponse2 response = sender.postRequest(url, params, config,
                                                                 NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // MafsParser parses the logged body.
                    final MafsParser parser= new MafsParser();

                    parser.parse(content);

                    final ItemListWrapper instance = parser.getResponse();

                    // The request parameters are attached to the parsed value; a null value here
                    // gives -5.
                    instance.getValue().setExtras(bParams);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", instance);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleSetRingBack ..
    
    
    /**
     * Sends a GET with the session headers and parameter bundle, parses the body with
     * RingingParser and returns the parsed response as RESULT with STATUS 0. Other HTTP codes are
     * returned as STATUS, and a missing URL or session ID gives -6.
     */
    protected void handleGetRingControl(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doGetRingControl", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            final List<NameValuePair> params = NetworkHelper.bundleToParams((Bundle) intent.getParcelableExtra(
                        TAG_HTTP_PARAMETERS));
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // GET to the server URL.
                final HttpResponse2 response = sender.getRequest(url, params,
                                                                NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // RingingParser parses the logged body.
                    final RingingParser parser= new RingingParser();

                    parser.parse(content);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", parser.getResponse());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleGetRingControl ..
    
    
    /**
     * POSTs the parameter bundle with its RequestConfig, parses the reply with MafsParser and
     * attaches the sent parameters to the parsed value before returning it as RESULT with STATUS
     * 0. Other HTTP codes are returned as STATUS with no RESULT, and read or parse failures give
     * -5.
     */
    protected void handleSetRingControl(final Intent intent)
    {
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.ixvoza.onm.service.RECEIVER");

        if(resultReceiver == null)
        {
            TraceLog.logError("Service", TAG, "doSetRingControl", null);

            return;
        } // if ..

        final Bundle bundle = copyExtras(intent);

        sendMessage(0, bundle);

        try
        {
            final String simCardID          = intent.getStringExtra(TAG_SIM_CARD_ID);
            final String sessionID          = intent.getStringExtra(TAG_HTTP_SESSION_ID);
            final String url                = intent.getStringExtra(TAG_HTTP_URL_SERVER);

            if((url == null) || (sessionID == null))
            {
                bundle.putInt("com.ixvoza.onm.service.STATUS", -6);
                sendMessage(1, bundle);

                return;
            } // if ..

            // The same Bundle builds the request and tags the result.
            final Bundle bParams = (Bundle) intent.getParcelableExtra(TAG_HTTP_PARAMETERS);
            final List<NameValuePair> params  = NetworkHelper.bundleToParams(bParams);
            final RequestConfig config = intent.getParcelableExtra(TAG_HTTP_CONFIG);
            final HttpRequestSender sender   = new HttpRequestSender();
            InputStream              stream;

            sender.setSslSocketFactory(NetworkHelper.getSSLSocketFactory(url));
            sender.setProxyHost(intent.getStringExtra(TAG_HTTP_URL_PROXY));

            try
            {
                // POST with the session and SIM card headers.
                final HttpResponse2 response = sender.postRequest(url, params, config,
                                                                 NetworkHelper.getRequestParams(sessionID, simCardID));
                final int responseStatus = response.getStatusCode();

                if((responseStatus != HttpURLConnection.HTTP_OK) && (responseStatus != HttpURLConnection.HTTP_CREATED))
                {
                    stream = response.getContent();

                    if(stream != null)
                    {
                        stream.close();
                    } // if..

                    bundle.putInt("com.ixvoza.onm.service.STATUS", responseStatus);

                    sendMessage(1, bundle);

                    return;
                } // if ..

                try
                {
                    stream = response.getContent();

                    final String content = HttpResponse2.readStream(stream);

                    Log2.info(TAG, content);

                    // MafsParser parses the logged body.
                    final MafsParser parser= new MafsParser();

                    parser.parse(content);

                    final ItemListWrapper instance = parser.getResponse();

                    // The request parameters are attached to the parsed value; a null value here
                    // gives -5.
                    instance.getValue().setExtras(bParams);

                    bundle.putParcelable("com.ixvoza.onm.service.RESULT", instance);
                    bundle.putInt("com.ixvoza.onm.service.STATUS", 0);

                    sendMessage(1, bundle);

                    return;
                } // try ..
                catch(Exception e)
                {
                    bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
                    bundle.putInt("com.ixvoza.onm.service.STATUS", -5);
                } // catch ..

                sendMessage(1, bundle);
            } // try ..
            finally
            {
                sender.shutdown();
            } // finally ..
        } // try ..
        catch(OutOfMemoryError oom)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", oom.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -4);
            sendMessage(1, bundle);
        } // catch ..
        catch(Exception e)
        {
            bundle.putString("com.ixvoza.onm.service.MESSAGE", e.toString());
            bundle.putInt("com.ixvoza.onm.service.STATUS", -3);
            sendMessage(1, bundle);
        } // catch ..

    } // handleSetRingControl ..
    
}
