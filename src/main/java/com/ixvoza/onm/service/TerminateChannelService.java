package com.ixvoza.onm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.ixvoza.onm.application.OneNetMobile;

import java.net.HttpURLConnection;

import unnamed.ApiRequest;
import unnamed.CacheManager;
import unnamed.HttpResponse2;
import unnamed.HttpTransport;
import unnamed.HttpUtils;
import unnamed.Log2;
import unnamed.NetworkHelper;
import unnamed.ParcelUtil;
import unnamed.StringUtil;
import unnamed.XmlLoader;

/**
 * Started service that deletes the stored channel on the server from a background HandlerThread,
 * once per start command.
 */
public class TerminateChannelService extends Service {

    private static final String TAG = TerminateChannelService.class.getSimpleName();

    private HttpTransport channel;
    private Looper looper;
    private ChannelHandler handler;

    /**
     * Execute delete command in channel communications.
     * 
     * @param httpChannel
     *            connection channel.
     * @param request
     *            the command to be executed.
     * @return an object which contains the command results.
     */
    private HttpResponse2 deleteChannel( final HttpTransport httpChannel, ApiRequest request ) {
        // Null is returned when the transport or the request is missing. Otherwise the returned
        // response's content stream has already been closed.
        HttpResponse2 response = null;

        if ( httpChannel == null || request == null ) {
            Log2.d( TAG, "[deleteChannel] Invalid running conditions." );
            return response;
        }

        // The session ID field carries the target URL here. buildRequest fills it from the channel
        // config path.
        String url = request.getUrl();
        int status;

        // Set SSL configuration.
        httpChannel.setSocketFactory( HttpUtils.createSslFactory( url ) );

        // Execute the command in the server.
        response = httpChannel.delete( request );
        status = response.getStatusCode();

        // Clear stored channel info.
        CacheManager c = CacheManager.getInstance();
        // The cached channel info is cleared whatever status the server returned.
        c.setChannelInfo( null, null );
        Log.d( TAG, "[deleteChannel] url: " + url + " ; "
                + "Status:" + status + " " + "Headers:\n" + request.getHeaders().toString() );

        // Only 301 and 302 are followed, and only once. A further redirect is returned as it is.
        // An empty Location keeps the first response.
        if ( status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP ) {
            // Closes stream
            HttpResponse2.closeQuietly( response.getContent() );

            String location = HttpUtils.getLocationHeader( response.getHeaders() );

            if ( !StringUtil.isEmpty( location ) ) {
                Log.d( TAG, "[deleteChannel] Redirecting to:" + location );

                // The request is copied through a Parcel, so the original keeps its URL while the
                // copy takes the Location value.
                ApiRequest request2 = ParcelUtil.copyParcelable( request, ApiRequest.CREATOR );
                request2.setUrl( location );

                // The SSL factory is rebuilt for the redirect target before the second call.
                httpChannel.setSocketFactory( HttpUtils.createSslFactory( location ) );

                // Execute the command in the server.
                response = httpChannel.delete( request2 );
            }
        }

        // Cierra flujo cacheado
        HttpResponse2.closeQuietly( response.getContent() );
        return response;
    }

    /**
     * Shutdown failures are only logged, so the finally block in handleMessage does not throw.
     */
    private void closeCommand() {
        try {
            if ( channel != null ) {
                channel.shutdown();
            }
        } catch ( Exception e ) {
            Log2.logException( TAG, "[closeCommand]", e );
        }
    }

    /**
     * Prepare the internal command object which has all passed data.
     * 
     * @return the internal command object.
     */
    private ApiRequest buildRequest() {
        CacheManager c = CacheManager.getInstance();
        // The URL, network headers and device ID are all read fresh on each run, from CacheManager
        // and the current connectivity.
        final String cid = c.getChannelId();
        String urlChannel = XmlLoader.buildConfigPath( cid );

        ApiRequest request = new ApiRequest();
        request.setUrl( urlChannel );

        // Proxy.
        final Context context = OneNetMobile.getContext();
        final boolean wifiConnectivity = NetworkHelper.isWifiAvailable( context );
        final String proxyUrl = NetworkHelper.getProxyUrl( wifiConnectivity );

        // The proxy stays unset when the helper returns null.
        if ( proxyUrl != null ) {
            request.setProxyUrl( proxyUrl );
        }

        // Set headers.
        Bundle networkHeaders = c.getNetworkHeaders();
        request.setHeaders( networkHeaders );
        request.setCharset( "UTF-8" );
        request.setContentType( "application/xml" );
        return request;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {

        // Start up the thread running the service. Note that we create a separate thread because the service normally
        // runs in the process's main thread, which we don't want to block. We also make it background priority
        // so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread( "ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND );
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler.
        looper = thread.getLooper();
        // All start commands queue on this single looper, so deletions run one at a time, in
        // order.
        handler = new ChannelHandler( looper );
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        looper.quit();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {

        // For each start request, send a message to start a job and deliver the
        // start ID so we know which request we're stopping when we finish the
        // job.
        Message msg = handler.obtainMessage();
        // startId travels in arg1 so that handleMessage can stop the service with the matching ID.
        msg.arg1 = startId;
        handler.sendMessage( msg );

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    final class ChannelHandler extends Handler {

        public ChannelHandler( Looper looper ) {
            super( looper );
        }

        @Override
        public void handleMessage( Message msg ) {
            try {
                // A new transport is created per message. Because the looper is single-threaded,
                // closeCommand always shuts down the one just used.
                channel = new HttpTransport();
                ApiRequest request = buildRequest();

                // Delete channel in server.
                deleteChannel( channel, request );

            } catch ( Exception e ) {
                Log2.logException( TAG, "[run]", e );
            } finally {
                closeCommand();
            }

            // Stop the service using the startId, so that we don't stop the service in the middle of handling another
            // job
            stopSelf( msg.arg1 );
        }
    };

}
