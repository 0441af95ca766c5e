/*
 * Runs a foreground service that draws floating call overlays, driven by start intents whose
 * EXTRA_STATE picks the action. An incoming call shows a hunt-group overlay built from the last
 * call info. An answered or outgoing call replaces it with one in-call overlay, and a finished
 * call removes every overlay and stops the service. The callHandled and inCallMode flags gate
 * these steps, and the overlays stack holds the hunt-group overlay. The static inCallOverlay lets
 * other code toggle its visibility. Each step cancels the tracked command, and each cancel also
 * deactivates the overlays' loading state.
 */
package com.ixvoza.onm.service.incall;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.ixvoza.onm.activity.home.HomeActivity;
import com.ixvoza.onm.widget.overlay.Overlay;
import com.ixvoza.onm.widget.overlay.OverlayHuntGroup;
import com.ixvoza.onm.widget.overlay.OverlayInCall;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import unnamed.CacheManager;
import unnamed.CallEventAggregator;
import unnamed.CallInfo;
import unnamed.Constants;
import unnamed.DeviceUtil;
import unnamed.OverlayHelper;
import unnamed.PrefsHelper;
import unnamed.StringUtil;
import unnamed.TraceLog;
import unnamed.ViewFactory;

import androidx.core.app.NotificationCompat;

/**
 * Create all required in-call overlays.
 * 
 */
public class OverlaysService extends HandlerService {

    /**
     * CALL_WAITING and CALL_IGNORED are only logged by onCommand, while SHOW_OVERLAY and
     * HIDE_OVERLAY have no case and land in its default branch.
     */
    public static final int CHANGE_LANGUAGE = 0;
    public static final int CALL_OUTGOING = 1;
    public static final int CALL_INCOMING = 2;
    public static final int CALL_WAITING = 3;
    public static final int CALL_ANSWERED = 4;
    public static final int CALL_IGNORED = 6;
    public static final int CALL_FINISHED = 7;
    public static final int STOP_SERVICE = 8;
    public static final int SHOW_OVERLAY = 10;
    public static final int HIDE_OVERLAY = 11;

    // Current state.
    private volatile boolean callHandled;
    /**
     * Starts true in onCreate, turns false on an incoming or answered call, and turns true again
     * when the call finishes. Only while it is true does onCommand read the IN_CALL_MODE
     * preference.
     */
    private volatile boolean inCallMode;

    // Current entities.
    private static OverlayInCall inCallOverlay;
    /**
     * Used as a stack through push and peek. Only showHuntGroupOverlay pushes, and it clears the
     * stack first, so it holds at most one overlay.
     */
    private final Deque<Overlay> overlays = new LinkedBlockingDeque<Overlay>();
    /**
     * Reset at the start of every incoming call that reaches the overlay path.
     */
    private final OverlayState state = new OverlayState();

    /**
     * One third of the screen height, worked out when the in-call overlay is built.
     */
    private int overlayTop;
    /**
     * Set to null after each cancel, and replaced in onCommandUpdatedID when the old ID matches.
     */
    private String currentCommandId;

    /**
     * Separate the most relevant properties related to the overlays service state.
     * 
     */
    class OverlayState {
        private String stateLabel;
        private String stateTag;
        private String stateExtra;
        private List<Object> items;
        private int priority;
        private int limit;

        public OverlayState() {
            // The constructor delegates to reset, so new and reset instances start from the same
            // values.
            reset();
        }

        /**
         * Clear all properties to restore the initial values.
         */
        public void reset() {
            stateLabel = null;
            stateTag = null;
            stateExtra = null;
            items = new ArrayList<Object>();
            priority = 1;
            limit = 4;
        }
    }

    private OverlayInCall.Callback inCallCallback = new OverlayInCall.Callback() {

        /*
         * (non-Javadoc)
         * @see com.ixvoza.onm.widget.overlay.OverlayInCall.Callback#onInCallClick(com.ixvoza.onm.widget.overlay.OverlayInCall)
         */
        @Override
        public void onInCallClick( OverlayInCall overlay ) {

            // Cancel current command and forget it.
            cancel( currentCommandId );
            // Clearing the ID keeps later cancels from sending the same ID again.
            currentCommandId = null;
        }
    };

    private OverlayHuntGroup.Callback huntGroupCallback = new OverlayHuntGroup.Callback() {

        @Override
        public void onHuntGroupClick( OverlayHuntGroup overlay ) {
        }

        @Override
        public void onHuntGroupTouch( OverlayHuntGroup overlay, int x, int y ) {
            // If no layout params come back, the touch is ignored.
            WindowManager.LayoutParams params = OverlayHelper.getWindowLayoutParams( overlay );
            if ( params != null ) {
                int height;
                int top;
                int bottom;
                Context context;

                context = getContext();
                // Every size is clamped at zero first, so a bad measurement cannot push the
                // overlay above the screen.
                height = clampNonNegative( overlay.getHeight() );
                top = clampNonNegative( OverlayHelper.getStatusBarHeight( context ) );
                bottom = clampNonNegative( OverlayHelper.getScreenHeight( context ) );
                // bottom is the lowest y at which the whole overlay still fits. For example, a
                // 1920 px screen and a 300 px overlay give 1620.
                bottom = clampNonNegative( bottom - height );
                // Centres the overlay on the finger. With the numbers above, a touch at y=800
                // gives 650.
                y = clampNonNegative( y - ( height / 2 ) );
                y = ( y > bottom ) ? bottom : y;
                // The top clamp comes last, so when the overlay is taller than the space left the
                // status bar edge wins. For example, with a 60 px status bar a touch at 100 gives
                // -50, then 0, then 60.
                y = ( y < top ) ? top : y;
                params.y = y;

                // Sends the changed y to the window manager so the overlay moves.
                OverlayHelper.updateOverlay( windowManager, overlay );
            }
        }
    };

    /**
     * Conditions for processing application overlays.
     * 
     * @return <code>true</code> if the overlays are enabled; <code>false</code> otherwise.
     */
    private boolean isOverlayEnabled() {
        // Overlays are enabled only when Constants.unsetValue parses to zero or more. A value that
        // does not parse takes the -1 fallback and disables them.
        return ( StringUtil.toLong( Constants.unsetValue, -1L ) > -1L );
    }

    private void showHuntGroupOverlay() {
        Context context;
        OverlayHuntGroup overlay;
        CallEventAggregator t;
        String tel;
        boolean f;
        int value;

        // Get the last call info.
        t = CallEventAggregator.getInstance();
        // The info is read before the guards, but it is cleared only once an overlay is shown.
        CallInfo callInfo = t.getLastCallInfo();

        // Skip while a call is handled.
        f = callHandled;
        if ( f ) {
            return;
        }

        // Skip while in call mode.
        f = inCallMode;
        // onCallIncoming sets inCallMode to false just before calling here, so this guard stops
        // only callers that skip that step.
        if ( f ) {
            return;
        }

        // Verifies incoming call info.
        if ( callInfo == null ) {
            return;
        }

        // Verifies incoming call tel.
        tel = callInfo.getDisplayName();
        if ( StringUtil.isEmpty( tel ) ) {
            return;
        }

        // Create new overlay views based on current preferences.
        context = getContext();
        value = OverlayHelper.getScreenHeight( context );
        // The overlay height is one third of the screen, so 1920 px gives 640.
        value /= 3;

        overlay = OverlayHelper.createHuntGroupOverlay( context, value );
        // Removing the old overlay before the push keeps a single hunt-group overlay on screen.
        clearOverlays();

        overlays.push( overlay );
        showOverlay( overlay );

        // Assign new call info and hunt group.
        overlay.setHuntGroup( tel );

        // Clearing the info stops a later incoming event from showing the same caller again.
        t.clearLastCallInfo();
    }
    
    private void hideOverlayLoading() {
        if ( overlays.isEmpty() ) {
            TraceLog.logInfo( "Service", logTag, "hideOverlayLoading", "Empty stack" );
        } else {
            // Only the top of the stack is deactivated.
            Overlay overlay = overlays.peek();
            overlay.deactivate();
        }

        if ( inCallOverlay != null ) {
            inCallOverlay.deactivate();
        }
    }

    /**
     * Hides the in call overlay.
     */
    public static void hideJumpOverlay() {
        // The overlay is null between calls, and then this call does nothing.
        if (inCallOverlay != null) {
            inCallOverlay.setVisibility( View.GONE );
        }
    }

    /**
     * Shows the in call overlay.
     */
    public static void showJumpOverlay() {
        if (inCallOverlay != null) {
            inCallOverlay.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Avoid to set window manager size to negative values.
     * 
     * @param value
     *            amount to be set.
     * @return non negative value.
     */
    protected int clampNonNegative( int value ) {
        return ( value < 0 ) ? 0 : value;
    }

    /*
     * (non-Javadoc)
     * @see com.ixvoza.onm.service.incall.AbstractService#onCommand(android.content.Intent, int)
     */
    @Override
    protected synchronized int onCommand( final Intent intent, int startId ) {
        String phone;
        String label;
        int state;
        boolean f;

        Context context = getContext();
        // Without the draw-over-apps permission the intent is dropped and no state changes, but
        // the service asks to be restarted.
        if ( DeviceUtil.isMarshmallowOrAbove() && !Settings.canDrawOverlays( context ) ) {
            // Overlays are supported only with "Display over other apps".
            return START_STICKY;
        }

        // The in-call preference is checked only while in call mode.
        f = inCallMode ? PrefsHelper.loadPrefBoolean( context, "IN_CALL_MODE", true ) : true;

        // A null intent, as on a sticky restart, changes nothing.
        if ( intent != null ) {
            phone = intent.getStringExtra( "EXTRA_PHONE" );
            // A missing state reads as -1 and falls to the default branch.
            state = intent.getIntExtra( "EXTRA_STATE", -1 );

            switch ( state ) {
                case CHANGE_LANGUAGE:
                    label = "CHANGE_LANGUAGE";
                    TraceLog.logDebug( "Service", logTag, "onCommand", label );
                    onChangeLanguage();
                    break;
                case CALL_INCOMING:
                    label = "CALL_INCOMING";
                    TraceLog.logDebug( "Service", logTag, "onCommand", label );
                    // f gates only the incoming, outgoing and answered cases. CALL_FINISHED runs
                    // unconditionally, so cleanup always happens.
                    if ( f ) {
                        onCallIncoming( phone );
                    }
                    break;
                case CALL_OUTGOING:
                    label = "CALL_OUTGOING";
                    TraceLog.logDebug( "Service", logTag, "onCommand", label );
                    if ( f ) {
                        onCallOutgoing( phone );
                    }
                    break;
                case CALL_WAITING:
                    label = "CALL_WAITING";
                    TraceLog.logDebug( "Service", logTag, "onCommand", label );
                    break;
                case CALL_ANSWERED:
                    label = "CALL_ANSWERED";
                    TraceLog.logDebug( "Service", logTag, "onCommand", label );
                    if ( f ) {
                        onCallAnswered( phone );
                    }
                    break;
                case CALL_IGNORED:
                    label = "CALL_IGNORED";
                    TraceLog.logDebug( "Service", logTag, "onCommand", label );
                    break;
                case CALL_FINISHED:
                    label = "CALL_FINISHED";
                    TraceLog.logDebug( "Service", logTag, "onCommand", label );
                    onCallFinished( phone );
                    break;
                case STOP_SERVICE:
                    label = "STOP_SERVICE";
                    TraceLog.logDebug( "Service", logTag, "onCommand", label );
                    // stopSelf only asks for a stop. The overlays are removed later in onDestroy.
                    stopSelf();
                    break;
                default:
                    label = "DEFAULT";
                    TraceLog.logDebug( "Service", logTag, "onCommand", label );
                    break;
            }
        } 

        return START_STICKY;
    }
    
    private void onChangeLanguage() {
        // The locale is switched before the refresh, so the overlays redraw in the new language.
        DeviceUtil.setLocale( getContext(), CacheManager.getInstance().getCountryCode() );

        // Re-render the current overlays.
        if ( inCallOverlay != null ) {
            inCallOverlay.refresh();
        }

        // Update all existing overlays.
        for ( Overlay overlay : overlays ) {
            overlay.refresh();
        }
    }

    private void onCallFinished( String lastTag ) {
        // Clear overlay state (in call mode).
        inCallMode = true;
        // The cancel runs before clearOverlays, so its loading reset reaches the overlays while
        // they are still attached.
        cancel( currentCommandId );
        currentCommandId = null;
        clearOverlays();
        hideOverlay( inCallOverlay );
        inCallOverlay = null;
        // Resetting callHandled lets the next incoming or answered call be accepted.
        callHandled = false;

        // Stops service
        stopSelf();
    }

    private void onCallAnswered( final String lastTag ) {
        // Only the first answer or outgoing event of a call acts. Later ones, and incoming events,
        // are ignored until CALL_FINISHED resets callHandled.
        if ( !callHandled ) {
            // Modifies internal call state.
            callHandled = true;
            inCallMode = false;

            // Restore overlay state.
            clearOverlays();
            hideOverlay( inCallOverlay );
            inCallOverlay = null;

            // Build a simple view to show over screen.
            if ( isOverlayEnabled() ) {
                Context context;

                cancel( currentCommandId );
                currentCommandId = null;

                context = getContext();
                // overlayTop holds one third of the screen height. For example, 1920 px gives
                // 640.
                overlayTop = OverlayHelper.getScreenHeight( context );
                overlayTop /= 3;
                inCallOverlay = OverlayHelper.createInCallOverlay( context, overlayTop );
                showOverlay( inCallOverlay );
            }
        }
    }

    /**
     * Create a new notification for the mandatory foreground service.
     */
    private void startForegroundNotification() {
        final String channelId = "com.ixvoza.omnc.overlay.service";
        final String name = "Overlays Service";

        // NotificationChannel exists only from Oreo, so onCreate calls this method only on those
        // versions.
        NotificationChannel chan = new NotificationChannel( channelId, name,
                NotificationManager.IMPORTANCE_NONE );
        chan.setLockscreenVisibility( Notification.VISIBILITY_PRIVATE );

        NotificationManager manager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        assert manager != null;
        manager.createNotificationChannel( chan );

        NotificationCompat.Builder builder = new NotificationCompat.Builder( this, channelId );
        builder.setOngoing( true );
        builder.setPriority( NotificationCompat.PRIORITY_HIGH );
        builder.setCategory( NotificationCompat.CATEGORY_SERVICE );

        Notification notification = builder.build();

        // The notification uses ID 2 here and ID 1 on the pre-Oreo path.
        startForeground( 2, notification );
    }

    private void onCallIncoming( final String lastTag ) {
        // Set current in call mode.
        if ( !callHandled ) {
            // inCallMode must be false before showHuntGroupOverlay, which returns early while it
            // is true.
            inCallMode = false;

            if ( isOverlayEnabled() ) {
                state.reset();
                cancel( currentCommandId );
                showHuntGroupOverlay();
            }
        }
    }

    private void onCallOutgoing( final String lastTag ) {
        // An outgoing call skips the hunt-group step and goes straight to the in-call overlay.
        onCallAnswered( lastTag );
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        // super.onCreate sets up the window manager and registers this service as a
        // ContentsManager listener.
        super.onCreate();

        // Initialize variables.
        overlays.clear();
        // The field is static, so a stale overlay left by an earlier instance in the same process
        // is dropped.
        inCallOverlay = null;

        callHandled = false;
        inCallMode = true;

        // Initializes the window manager.
        initWindowManager();

        // Create a foreground service with notification
        if ( DeviceUtil.isOreoOrAbove() ) {
            // Both branches call startForeground from onCreate, before any command is handled.
            startForegroundNotification();
        } else {
            startForeground( 1, new Notification() );
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Clear all required resources.
        cancel( currentCommandId );
        currentCommandId = null;
        clearOverlays();
        // hideOverlay needs windowManager, so these removals must come before it is nulled below.
        hideOverlay( inCallOverlay );
        inCallOverlay = null;
        callHandled = false;
        inCallMode = true;

        // Clear all external references.
        windowManager = null;

        super.onDestroy();
    }

    protected void showOverlay( Overlay overlay ) {
        if ( overlay instanceof OverlayInCall ) {
            OverlayInCall inCall = (OverlayInCall) overlay;
            OverlayHelper.addOverlay( windowManager, inCall );
            inCall.setCallback( inCallCallback );

            // The in-call overlay is attached but hidden while HomeActivity is visible.
            // showJumpOverlay and hideJumpOverlay toggle it later.
            if ( HomeActivity.isVisible ) {
                inCall.setVisibility( View.GONE );
            } else {
                inCall.setVisibility( View.VISIBLE );
            }

        } else if ( overlay instanceof OverlayHuntGroup ) {
            OverlayHuntGroup huntGroup = (OverlayHuntGroup) overlay;
            OverlayHelper.addOverlay( windowManager, huntGroup );
            huntGroup.setCallback( huntGroupCallback );
            huntGroup.setVisibility( View.VISIBLE );
        }
    }

    protected void hideOverlay( Overlay overlay ) {
        // Null is accepted because inCallOverlay is often null when this is called.
        if ( overlay != null ) {
            // Disable callback to ensure that not actions are received.
            overlay.clearCallback();

            // Remove from current overlay container and recycle view.
            OverlayHelper.removeOverlay( windowManager, overlay );
            // The cast assumes every overlay is also a View.
            ViewFactory.recycleView( (View) overlay );
        }
    }

    protected void clearOverlays() {
        for ( Overlay overlay : overlays ) {
            hideOverlay( overlay );
        }

        // The stack is emptied only after every entry has been removed from the window.
        overlays.clear();
    }

    /*
     * (non-Javadoc)
     * @see com.ixvoza.onm.service.incall.AbstractService#onCommandUpdatedID(java.lang.String, java.lang.String)
     */
    @Override
    public void onCommandUpdatedID( String oldId, String newId ) {
        super.onCommandUpdatedID( oldId, newId );

        // Only the tracked command follows the rename. Other commands' ID changes are just logged
        // by the superclass.
        boolean f = StringUtil.isEqualNonNull( oldId, currentCommandId );
        if ( f ) {
            // Save updated command ID
            currentCommandId = newId;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixvoza.onm.service.incall.AbstractService#cancel(java.lang.String)
     */
    @Override
    public boolean cancel( String commandId ) {
        boolean result = super.cancel( commandId );
        // Every cancel, whether from a tap, a call event or onDestroy, also turns off the
        // overlays' loading state.
        hideOverlayLoading();
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.ixvoza.onm.service.incall.AbstractService#onServiceStopped()
     */
    @Override
    public void onServiceStopped() {
        // Called when ContentsManager reports that its service stopped. stopForeground(true) then
        // also removes the notification.
        super.onServiceStopped();

        // Stop foreground service
        stopForeground( true );
    }
}
