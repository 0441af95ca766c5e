package com.ixvoza.onm.service.incall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;

import com.ixvoza.onm.service.ContentsService;

import unnamed.ContentsManager;
import unnamed.TraceLog;

/**
 * Base for in-call services. It holds a lazily created WindowManager and receives ContentsManager
 * command events from onCreate until onDestroy.
 */
public abstract class AbstractService extends Service implements ContentsManager.CommandListener {

    protected WindowManager windowManager;
    protected String logTag;

    public AbstractService() {
        super();
        logTag = getClass().getSimpleName();
    }

    /**
     * Gets the current base context.
     * 
     * @return the base context to retrieve accurate contexts.
     */
    protected Context getContext() {
        // cancel passes this context to ContentsManager. Subclasses may override it to supply
        // another.
        return this;
    }

    /*
     * Initialize the internal window manager to create all required in-call overlays.
     */
    protected WindowManager initWindowManager() {

        // Initializes the window manager.
        if ( windowManager == null ) {
            // Created only once. On failure the exception is printed and the field stays null, so
            // callers must check the returned value.
            try {
                windowManager = (WindowManager) getSystemService( WINDOW_SERVICE );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }

        return windowManager;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.ContentsManager.CommandListener#onCommandCompleted(android.os.Bundle)
     */
    @Override
    public void onCommandCompleted( Bundle bundle ) {
        boolean f;

        // Get command properties.
        String commandId = bundle.getString( "com.ixvoza.onm.service.COMMAND.ID" );
        // The keys match ThreadedService's TAG_SERVICE_* strings. A missing status reads -1 and a
        // missing timestamp reads 0, which is accepted only if the session timestamp is also 0.
        int status = bundle.getInt( "com.ixvoza.onm.service.STATUS", -1 );
        long timestamp = bundle.getLong( "com.ixvoza.onm.service.TIMESTAMP", 0L );

        // Accept the command only if it belongs to the current session.
        f = ( timestamp == ContentsManager.sessionTimestamp );
        if ( f ) {
            // Get current command.
            int extra = bundle.getInt( "com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_UNKNOWN );
        }

        // Log status.
        TraceLog.logDebug( "Service", logTag, "onCommandCompleted", "Command ID:[" + commandId + "] Status:[" + status + "]"
                + " Accepted:[" + f + "]" );
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.ContentsManager.CommandListener#onCommandInitiated(android.os.Bundle)
     */
    @Override
    public void onCommandInitiated( Bundle bundle ) {

        // Get command properties.
        String commandId = bundle.getString( "com.ixvoza.onm.service.COMMAND.ID" );

        // Log status.
        TraceLog.logDebug( "Service", logTag, "onCommandInitiated", "Command ID:[" + commandId + "]" );
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.ContentsManager.CommandListener#onCommandUpdatedID(java.lang.String, java.lang.String)
     */
    @Override
    public void onCommandUpdatedID( String oldId, String newId ) {

        // Log status.
        TraceLog.logDebug( "Service", logTag, "onCommandUpdatedID", "Command ID:[" + oldId + "][" + newId + "]" );
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The window manager is set up before this service registers for command events.
        initWindowManager();

        // Register event listener.
        ContentsManager.getInstance().registerListenerB( this );
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {

        // Unregister event listener.
        ContentsManager.getInstance().unregisterListenerB( this );

        // This runs after unregistering, so no command event reaches the service during teardown.
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.ContentsManager.CommandListener#onServiceStopped()
     */
    @Override
    public void onServiceStopped() {

        // Log status.
        TraceLog.logDebug( "Service", logTag, "onServiceStopped", null );
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onStart(android.content.Intent, int)
     */
    @Deprecated
    @Override
    public void onStart( Intent intent, int startId ) {
        // The deprecated start path reuses onCommand, and its return value is discarded.
        onCommand( intent, startId );
    }

    /**
     * This is the method that can be called to process a start request. Derived classes must use this method to
     * implement their desired behavior.
     * 
     * @param intent
     *            The Intent supplied to startService(Intent), as given. This has been modified by adding the given
     *            startId and flags.
     * @param startId
     *            A unique integer representing this specific request to start. Use with stopSelfResult(int).
     */
    protected abstract int onCommand( final Intent intent, int startId );

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // The subclass's return value sets the restart policy.
        return onCommand( intent, startId );
    }

    /**
     * Cancel an specified running command.
     * 
     * @param commandId
     *            the ID command to be cancelled.
     * @return <code>true</code> if the cancel was successful; <code>false</code> otherwise.
     */
    public boolean cancel( final String commandId ) {
        // Cancellation is delegated to ContentsManager together with this service's context.
        boolean result = ContentsManager.getInstance().cancelCommand( getContext(), commandId );
        String m = "Command ID:[" + commandId + "] Cancel:[" + result + "]";
        TraceLog.logDebug( "Service", logTag, "cancel", m );
        return result;
    }

    /**
     * Check that the command ID has not being completed.
     * 
     * @param commandId
     *            the ID command to be checked.
     * @return <code>true</code> if the command has not being completed; <code>false</code> otherwise.
     */
    public boolean isSubmitted( final String commandId ) {
        // The pending state is kept by ContentsManager, not by this service.
        return ContentsManager.getInstance().isPending( commandId );
    }

}
