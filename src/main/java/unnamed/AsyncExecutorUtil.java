/*
 * Runs AsyncTasks and removes global-layout listeners through platform methods found by
 * reflection, and falls back to the older direct calls when a lookup or invocation fails. Each
 * public method first calls its lazy init method, which caches the looked-up members in static
 * fields. A failed lookup leaves those fields null, so the lookup is tried again on the next call.
 * A local success flag decides whether the fallback call runs after the reflective attempt.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.ViewTreeObserver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class AsyncExecutorUtil {

    /**
     * Executor read from AsyncTask.THREAD_POOL_EXECUTOR; it stays null until a lookup succeeds,
     * and only then is the reflective path taken.
     */
    private static Object threadPoolExecutor;
    private static Method executeOnExecutorMethod;
    private static final String logTag = "aoe";
    private static Method removeListenerMethod;

    private AsyncExecutorUtil() {
    }

    // Looks up AsyncTask.THREAD_POOL_EXECUTOR and AsyncTask.executeOnExecutor by reflection
    private static void initExecuteOnExecutor() {
        // Both members must be present; if either is still null the whole lookup repeats on every
        // call.
        if (threadPoolExecutor == null || executeOnExecutorMethod == null) {
            try {
                Field threadPoolExecutorField = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
                // THREAD_POOL_EXECUTOR is a static field, so the object passed to get is ignored.
                threadPoolExecutor = threadPoolExecutorField.get(AsyncTask.class);
                executeOnExecutorMethod = AsyncTask.class.getMethod("executeOnExecutor", Executor.class, Object[].class);
            } catch (Exception e) {
                TraceLog.logDebug("Util", logTag, "getExecuteOnExecutor", "Failed to load method [executeOnExecutor]");
            }
        }
    }

    public static <T> void executeTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        initExecuteOnExecutor();
        // Stays false when the reflective path is unavailable or throws, which routes the task to
        // plain execute below.
        boolean success = false;
        if (executeOnExecutorMethod != null && threadPoolExecutor != null) {
            try {
                if (asyncTask != null) {
                    // Reflection's varargs wraps the executor and the params array as the two
                    // arguments of executeOnExecutor.
                    executeOnExecutorMethod.invoke(asyncTask, threadPoolExecutor, params);
                }
                TraceLog.logDebug("Util", logTag, "executeOnExecutor", "[executeOnExecutor]");
                // Set even when asyncTask is null, so a null task skips both paths and only logs.
                success = true;
            } catch (Exception e) {
                TraceLog.logError("Util", logTag, "executeOnExecutor", e);
            }
        }
        // AsyncTask.execute uses the platform default executor rather than the thread pool.
        if (!success) {
            if (asyncTask != null) {
                asyncTask.execute(params);
            }
            TraceLog.logDebug("Util", logTag, "executeOnExecutor", "[execute]");
        }
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver aViewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener aGlobalLayoutListener) {
        initRemoveListener();
        boolean success = false;
        // The cached Method is used only after initRemoveListener has found it.
        if (removeListenerMethod != null) {
            try {
                if (aViewTreeObserver != null) {
                    removeListenerMethod.invoke(aViewTreeObserver, aGlobalLayoutListener);
                }
                TraceLog.logDebug("Util", logTag, "removeOnGlobalLayoutListener", "[removeOnGlobalLayoutListener]");
                // Set even when the observer is null, so the fallback below is skipped in that
                // case.
                success = true;
            } catch (Exception e) {
                TraceLog.logError("Util", logTag, "removeOnGlobalLayoutListener", e);
            }
        }
        if (!success) {
            aViewTreeObserver.removeGlobalOnLayoutListener(aGlobalLayoutListener);
            TraceLog.logDebug("Util", logTag, "removeOnGlobalLayoutListener", "[removeGlobalOnLayoutListener]");
        }
    }

    // Looks up ViewTreeObserver.removeOnGlobalLayoutListener by reflection
    private static void initRemoveListener() {
        // Once the method is found it is cached and never looked up again.
        if (removeListenerMethod == null) {
            try {
                removeListenerMethod = ViewTreeObserver.class.getMethod("removeOnGlobalLayoutListener", ViewTreeObserver.OnGlobalLayoutListener.class);
            } catch (Exception e) {
                TraceLog.logDebug("Util", logTag, "getRemoveOnGlobalLayoutListener", "Failed to load method [removeOnGlobalLayoutListener]");
            }
        }
    }
}
