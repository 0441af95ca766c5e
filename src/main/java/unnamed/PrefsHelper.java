/*
 * Thin wrappers that read and write single values in one private SharedPreferences file named
 * "settings", plus an encrypted string pair that passes values through CryptoUtil. Each save opens
 * an editor, applies one change and commits it synchronously. context must be non-null, because
 * getPrefs calls a method on it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private static final String TAG = "aop";

	public static void savePrefString(final Context context, final String id, final String str) {
		final SharedPreferences sp = getPrefs(context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString(id, str);

		// commit writes to disk before it returns; its boolean result is discarded.
		editor.commit();
	}

	public static void savePrefLong(final Context context, final String id, final long lv) {
		final SharedPreferences sp = getPrefs(context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putLong(id, lv);

		editor.commit();
	}

	public static void savePrefBoolean(final Context context, final String id, final boolean status) {
		final SharedPreferences sp = getPrefs(context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(id, status);

		editor.commit();
	}

	public static String loadPrefString(final Context context, final String id, final String defaultValue) {
		final SharedPreferences sp = getPrefs(context);
		return sp.getString(id, defaultValue);
	}

	public static boolean loadPrefBoolean(final Context context, final String id, final boolean defaultValue) {
		final SharedPreferences sp = getPrefs(context);
		return sp.getBoolean(id, defaultValue);
	}

	public static void savePrefEncrypted(final Context context, final String id, final String data) {
		final SharedPreferences sp = getPrefs(context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString(id, CryptoUtil.encrypt(data));

		editor.commit();
	}

	/**
	 * The stored string is decrypted on the way out, and so is defaultValue when id is absent, so
	 * defaultValue must be something CryptoUtil.decrypt accepts.
	 */
	public static String loadPrefEncrypted(final Context context, final String id, final String defaultValue) {
		final SharedPreferences sp = getPrefs(context);
		final String encrypted = sp.getString(id, defaultValue);
		final String value = CryptoUtil.decrypt(encrypted);

		return value;
	}

	public static void removePref(final Context context, final String id) {
		final SharedPreferences sp = getPrefs(context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.remove(id);

		editor.commit();
	}

	/**
	 * Removes every key in the "settings" file, including the encrypted entries, not only those
	 * written by one method.
	 */
	public static void clearPrefs(final Context context) {
		final SharedPreferences sp = getPrefs(context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.clear();

		editor.commit();
	}

	/**
	 * MODE_PRIVATE limits the file to this app. Every method here shares this one file, so ids
	 * must be unique across all value types.
	 */
	private static SharedPreferences getPrefs(final Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
}
