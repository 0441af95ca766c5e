/*
 * Logging facade whose logInfo, logDebug and logError bodies are empty, so every call, including
 * those through the debug and error wrappers, does nothing. The enabled flags are not read here.
 */
package unnamed;

public class TraceLog {
	private static boolean infoEnabled = true;
	private static boolean debugEnabled = true;
	public static void logInfo(String TAG, String method, String prefix, Object value) {
	}
	public static void logDebug(String TAG, String method, String prefix, Object value) {
	}
	public static void logError(String LOG_TAG, String prefix, String method, Object message) {
	}
	public static void debug(String TAG, String method, String prefix, Object value) {
		logDebug(TAG, method, prefix, value);
	}
	public static void error(String LOG_TAG, String prefix, String method, Object message) {
		logError(LOG_TAG, prefix, method, message);
	}
}
