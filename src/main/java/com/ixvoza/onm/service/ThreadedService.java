package com.ixvoza.onm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.ExpireTimer;
import unnamed.TraceLog;

/**
 * Base service that runs each start intent on a fixed thread pool, tracks it by its command ID
 * extra and reports through an optional ResultReceiver.
 */
public abstract class ThreadedService extends Service implements ExpireTimer.ExpireListener {

    /**
     * Result codes for the ResultReceiver. onDestroy sends SERVICE_STOPPED.
     */
    public static final int SERVICE_COMMAND_INITIATED = 0;
    public static final int SERVICE_COMMAND_COMPLETED = 1;
    public static final int SERVICE_STOPPED = 2;

    public static final String TAG_SERVICE_RECEIVER = "com.ixvoza.onm.service.RECEIVER";
    public static final String TAG_SERVICE_TIMESTAMP = "com.ixvoza.onm.service.TIMESTAMP";
    public static final String TAG_SERVICE_COMMAND = "com.ixvoza.onm.service.COMMAND";
    public static final String TAG_SERVICE_COMMAND_ID = "com.ixvoza.onm.service.COMMAND.ID";
    public static final String TAG_SERVICE_RESULT = "com.ixvoza.onm.service.RESULT";
    public static final String TAG_SERVICE_STATUS = "com.ixvoza.onm.service.STATUS";
    public static final String TAG_SERVICE_MESSAGE = "com.ixvoza.onm.service.MESSAGE";

    private ThreadPoolExecutor executor;

    protected String tag = getClass().getSimpleName();
    /**
     * Maps a command ID to its Future. The entry is removed when the command finishes or is
     * cancelled.
     */
    private final ConcurrentHashMap<String, Future<?>> commands =
            new ConcurrentHashMap<String, Future<?>>();

    /**
     * Expires 60000 ms (one minute) after the last start request. On expiry this class only logs.
     */
    private final ExpireTimer watchTimer = new ExpireTimer( 60000L, this );
    protected ResultReceiver resultReceiver;

    /**
     * Methods implemented by subclasses in order to execute commands in the actual thread.
     * 
     * @param intent
     *            the command to be executed.
     */
    protected abstract void executeCommand( Intent intent );

    /**
     * Send the specified message using the internal result receiver.
     * 
     * @param resultCode
     *            the specified status.
     * @param resultData
     *            the additional Info.
     */
    protected void sendMessage( int resultCode, Bundle resultData ) {
        // Without a receiver the message is dropped and only logged.
        if ( resultReceiver != null ) {
            resultReceiver.send( resultCode, resultData );
        } else {
            TraceLog.logInfo( "Service", tag, "sendMessage", "Nullable receiver" );
        }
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
    protected void onCommand( final Intent intent, int startId ) {
        CommandRunnable c;
        Future<?> f;
        int n;
        String s;
        String m;

        // Restart the watch timer.
        watchTimer.restart();

        // A null intent is logged with the current command count and then dropped.
        if ( intent == null ) {
            n = commands.size();
            m = "Commands:[" + n + "] Nullable intent.";
            TraceLog.logInfo( "Service", tag, "onCommand", m );
            return;
        }

        // The lock keeps submit, registration and the size read together against concurrent
        // onCommand calls.
        synchronized ( commands ) {
            s = intent.getStringExtra( TAG_SERVICE_COMMAND_ID );

            c = new CommandRunnable( intent );
            // The command is submitted before the ID check. With a duplicate ID it still runs, but
            // only the first Future stays in the map, and cancel reaches only that one.
            f = executor.submit( c );

            // Verify that a command ID is unique.
            if ( s == null || commands.putIfAbsent( s, f ) != null ) {
                n = commands.size();
                m = "Command ID:[" + s + "] Commands:[" + n + "] [ignore]";
            } else {
                n = commands.size();
                m = "Command ID:[" + s + "] Commands:[" + n + "] [submit]";
            }

        }

        // Log result.
        TraceLog.logDebug( "Service", tag, "onStart", m );
    }

    /**
     * Cancel an specified running command.
     * 
     * @param commandId
     *            the ID command to be cancelled.
     * @return <code>true</code> if the cancel was successful; <code>false</code> otherwise.
     */
    public boolean cancel( final String commandId ) {
        Future<?> future = null;
        boolean result = false;
        int size = 0;

        // A null ID cancels nothing and returns false.
        if ( commandId != null ) {
            future = commands.remove( commandId );
        }

        if ( future != null ) {
            // cancel(true) interrupts a running command. Removing it from the queue and purging
            // drops it if it had not started yet.
            result = future.cancel( true );
            executor.getQueue().remove( future );
            executor.purge();
        }

        size = commands.size();

        // Log result.
        String m = "Command ID:[" + commandId + "] Commands:[" + size + "] [" + result + "]";
        TraceLog.logDebug( "Service", tag, "cancel", m );
        return result;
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
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        int size = Runtime.getRuntime().availableProcessors();
        // Clamped to at least 1 so the pool size is valid. For example, 4 cores give 4 threads.
        size = ( size < 1 ) ? 1 : size;

        // Initialize service pool executor.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool( size );
        // Core threads are started now so the first command does not wait for thread creation.
        executor.prestartAllCoreThreads();
        commands.clear();
        resultReceiver = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Shuts down execution of service.
        executor.shutdownNow();
        // shutdownNow interrupts running commands and drops queued ones before SERVICE_STOPPED is
        // sent.
        executor.purge();
        sendMessage( SERVICE_STOPPED, Bundle.EMPTY );
        resultReceiver = null;

        super.onDestroy();

        // Log status.
        TraceLog.logDebug( "Service", tag, "onDestroy", null );
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.ExpireTimer.ExpireListener#onExpireWatchTimer()
     */
    @Override
    public void onExpireWatchTimer() {
        // Log status.
        TraceLog.logDebug( "Service", tag, "onExpireWatchTimer", null );
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onStart(android.content.Intent, int)
     */
    @Override
    public void onStart( Intent intent, int startId ) {
        onCommand( intent, startId );
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        onCommand( intent, startId );
        // START_NOT_STICKY: the service is not recreated after its process is killed.
        return START_NOT_STICKY;
    }

    final class CommandRunnable implements Runnable {

        private Intent intent;

        public CommandRunnable( Intent intent ) {
            this.intent = intent;
        }

        @Override
        public void run() {
            // The ID is read again from the same intent, so it matches the key used in onCommand.
            String id = intent.getStringExtra( TAG_SERVICE_COMMAND_ID );
            int size;
            String m;

            // Run command
            if ( id != null ) {
                // The map entry is removed only after executeCommand returns.
                executeCommand( intent );

                // Remove from command stack.
                commands.remove( id );

                size = commands.size();
                m = "Command ID:[" + id + "] Commands:[" + size + "]";
                TraceLog.logDebug( "Service", tag, "executed", m );
            } else {
                // Without an ID the command is never executed, only logged as an error.
                size = commands.size();
                m = "Command ID:[????] Commands:[" + size + "]";
                TraceLog.logError( "Service", tag, "executed", m );
            }
        }
    }

}
