package unnamed;

import android.util.Log;

/**
 * Tag-and-message logging used by the channel, transport and XML parsing classes; forwards to
 * android.util.Log.
 */
public final class Log2 {
	private Log2() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable t) {
		Log.i(tag, msg, t);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void log(String tag, String msg, Throwable t) {
		Log.v(tag, msg, t);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void logException(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
