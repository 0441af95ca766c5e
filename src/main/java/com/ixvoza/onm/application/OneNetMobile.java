package com.ixvoza.onm.application;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import unnamed.ContactCallDatabase;
import unnamed.ContentsManager;
import unnamed.TraceLog;

/**
 * Application class that keeps a static reference to itself so that code without a Context can
 * reach it.
 */
public class OneNetMobile extends MultiDexApplication {

    private static OneNetMobile instance;
    protected final String logTag;
    private boolean updateIgnored;

    public OneNetMobile() {
        logTag = getClass().getSimpleName();
    }

    /**
     * The database and services are closed while instance is still set. The static reference is
     * cleared last.
     */
    private void releaseResources() {
        // Close internal database.
        ContactCallDatabase.getInstance().closeDatabase();

        // Stop running services.
        ContentsManager.getInstance().stopService( this );

        // Clear singleton instance.
        instance = null;
    }

    private void initialize() {
        // Save singleton instance.
        instance = this;

        // The system update dialog is not ignored by default.
        updateIgnored = false;
    }

    /**
     * Gets the application context of the main instance.
     */
    public static synchronized Context getContext() {
        // Returns null before onCreate and after onTerminate, so callers must handle a null
        // context.
        return ( instance != null ) ? instance.getApplicationContext() : null;
    }

    /**
     * Gets the main instance of this application
     */
    public static synchronized OneNetMobile getInstance() {
        return instance;
    }

    /**
     * Gets a flag to ignore the system update dialog.
     */
    public boolean ignoreUpdate() {
        // Held only in memory, so the flag is false again each time the process starts.
        return updateIgnored;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize.
        initialize();

        // Log status.
        TraceLog.logDebug( "Application", logTag, "onCreate", null );
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate() {
        // Log status.
        TraceLog.logDebug( "Application", logTag, "onTerminate", null );

        // Release used resources.
        releaseResources();

        super.onTerminate();
    }

    /**
     * Sets a flag to ignore the system update dialog.
     * 
     * @param updateIgnored
     *            flag to be set.
     */
    public void setIgnoreUpdate( boolean updateIgnored ) {
        this.updateIgnored = updateIgnored;
    }

}
