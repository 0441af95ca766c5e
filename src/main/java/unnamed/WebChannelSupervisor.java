package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.ixvoza.onm.application.OneNetMobile;
import com.ixvoza.onm.service.ContentsService;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A singleton class used to cancel web channels when the supervised activity is destroyed.
 */
public class WebChannelSupervisor {

    protected final String logTag = getClass().getSimpleName();

    /**
     * All changes happen under synchronized(this), so the update and the check that follows act as
     * one step.
     */
    private AtomicInteger activeCount = new AtomicInteger(0);
    /**
     * Handler() binds to the looper of the thread that first calls getInstance(), and throws if
     * that thread has no looper.
     */
    private final Handler handler = new Handler();

    private AtomicInteger pendingCount = new AtomicInteger(0);
    private String commandId;

    static class SupervisorHolder {
        public static final WebChannelSupervisor instance = new WebChannelSupervisor();
    }

    public static WebChannelSupervisor getInstance() {
        return (SupervisorHolder.instance);
    }

// =============================================================================================
//
// Instantiation
//

    private WebChannelSupervisor() {
        Log2.log(logTag, "[WebChannelSupervisor]");
    }

    public void onActivityCreate() {
        Log2.log(logTag, "[hookActivityOnCreate]");
    }

    public void onActivityStart() {
        Log2.log(logTag, "[hookActivityOnStart]");
        hookOnStartup();
    }

    public void onActivityStop() {
        Log2.log(logTag, "[hookActivityOnStop]");
    }

    public void onActivityDestroy() {
        Log2.log(logTag, "[hookActivityOnDestroy]");
        hookOnRelease();
    }

    public void onChannelClosed() {

        synchronized (this) {

            // Shares the counter with activity destroy. Either event can trigger shutdown.
            int activeTotal = activeCount.decrementAndGet();

            if (activeTotal < 1) {
                // Clamped to 0, so extra close or destroy calls never leave the counter negative.
                activeCount.set(0);
                clearPending();
                shutdownOnChannelClosed();
            }

            Log2.log(logTag, "[hookOnChannelClosed]: " + activeTotal);
        }
    }

    private void hookOnStartup() {

        Context context = OneNetMobile.getContext();
        // Activities are counted only when IN_CALL_MODE is true. If the preference is unset, the
        // default is true.
        if (PrefsHelper.loadPrefBoolean(context, "IN_CALL_MODE", true)) {

            synchronized (this) {

                // The channel is held from the first start until destroy or close, so a restart of
                // the activity adds no count that destroy would not take back.
                if (activeCount.get() > 0) {
                    return;
                }

                int activeTotal = activeCount.incrementAndGet();

                // The listener is registered and the channel opened only on the 0→1 transition, so
                // each happens once.
                if (activeTotal == 1) {
                    clearPending();
                    registerCallback();
                    WebChannelManager.getInstance().openChannel();
                }
                Log2.log(logTag, "[hookOnStartup]: " + activeTotal);
            }
        }
    }

    private void hookOnRelease() {

        synchronized (this) {

            int activeTotal = activeCount.decrementAndGet();

            if (activeTotal < 1) {
                activeCount.set(0);
                clearPending();
                shutdownChannels();
            }

            Log2.log(logTag, "[hookOnRelease]: " + activeTotal);
        }
    }

    private void clearPending() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        pendingCount.set(0);
    }

    private void shutdownChannels() {

        WebChannelManager channels = WebChannelManager.getInstance();
        ContentsManager contents = ContentsManager.getInstance();

        channels.shutdown();
        // Unlike shutdownOnChannelClosed(), this also starts remote termination of the connectors.
        contents.unregisterListenerB(commandCallback);
    }

    private void shutdownOnChannelClosed() {

        WebChannelManager channels = WebChannelManager.getInstance();
        ContentsManager contents = ContentsManager.getInstance();

        channels.shutdownOnChannelClosed();
        contents.unregisterListenerB(commandCallback);
    }

    private void registerCallback() {
        ContentsManager contents = ContentsManager.getInstance();
        contents.registerListenerB(commandCallback);
    }
    
    private final ContentsManager.CommandListener commandCallback = new ContentsManager.CommandListener() {

        @Override
        public void onCommandCompleted(Bundle data) {

            String id = data.getString("com.ixvoza.onm.service.COMMAND.ID");
            int status = data.getInt("com.ixvoza.onm.service.STATUS", -1);

            long timestamp = data.getLong("com.ixvoza.onm.service.TIMESTAMP", 0L);
            // Results from another session are ignored. A missing timestamp reads as 0.
            final boolean isCurrent = timestamp == ContentsManager.sessionTimestamp;

            if (isCurrent) {

                int command = data.getInt("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_UNKNOWN);

                switch (command) {
                // Only command 200 is handled. Other commands are only logged.
                case ContentsService.COMMAND_CREATE_STANDARD_CALL_SUBSCRIPTION:
                    Object parcel = data.get("com.ixvoza.onm.service.RESULT");
                    StringPairParcel pair = ParcelUtil.castIfInstance(parcel, StringPairParcel.class);
                    onSubscriptionCreated(id, status, pair);
                    break;
                default:
                	break;
                }
            }
            Log2.log(logTag, "[onCommandCompleted] Command ID:[" + id + "]");
        }

        @Override
        public void onCommandInitiated(Bundle data) {
            String id = data.getString("com.ixvoza.onm.service.COMMAND.ID");
            Log2.log(logTag, "[onCommandInitiated] Command ID:[" + id + "]");
        }

        @Override
        public void onCommandUpdatedID(String current, String updated) {
            Log2.log(logTag, "[onCommandUpdatedID] Current ID:[" + current + "] Command ID:[" + updated + "]");
        }

        @Override
        public void onServiceStopped() {
            Log2.log(logTag, "[onServiceStopped]");
        }
    };

    /**
     * Empty here. Called with the result of a call subscription request (command 200).
     */
    protected void onSubscriptionCreated(String commandId, int status, StringPairParcel pair) {

    }

    public String getCommandId() {
        return commandId;
    }
}
