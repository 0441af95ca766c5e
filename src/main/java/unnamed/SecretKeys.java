/*
 * Derives three values from one base string and keeps them in static fields: two MD5 strings and a
 * 16-byte array. Each builder picks ten characters from fixed positions in baseKey and hashes them
 * with StringUtil.md5. initKeys must run before the getters, which return null until then, and
 * calling it again overwrites all three.
 */
package unnamed;

import android.content.Context;

public class SecretKeys {
    private static String firstKey = null;
    private static String secondKey = null;
    private static byte[] keyBytes = null;

    public static String getFirstKey() {
        return firstKey;
    }
    public static String getSecondKey() {
        return secondKey;
    }

    public static byte[] getKeyBytes() {
        return keyBytes;
    }

    /**
     * baseKey must have at least 36 characters, because the highest index read is 35. A shorter
     * string makes charAt throw StringIndexOutOfBoundsException partway through, leaving the keys
     * built so far updated and the later ones unchanged.
     */
    public static final void initKeys(final Context context, final String baseKey) {
        buildFirstKey(context, baseKey);
        buildSecondKey(context, baseKey);
        buildKeyBytes(context, baseKey);
    }

    private static final void buildFirstKey(final Context context, final String baseKey) {
        final StringBuilder builder = new StringBuilder();

        // With a null baseKey nothing is appended, so all three values come from the same empty
        // input and firstKey equals secondKey.
        if(baseKey != null) {
            builder.append(baseKey.charAt(16));
            builder.append(baseKey.charAt(14));
            builder.append(baseKey.charAt(20));
            builder.append(baseKey.charAt(13));
            builder.append(baseKey.charAt(26));
            builder.append(baseKey.charAt(17));
            builder.append(baseKey.charAt(32));
            builder.append(baseKey.charAt(0));
            builder.append(baseKey.charAt(25));
            builder.append(baseKey.charAt(6));
        }

        firstKey = StringUtil.md5(builder.toString());
    }

    private static final void buildSecondKey(final Context context, final String baseKey) {
        final StringBuilder builder = new StringBuilder();

        if(baseKey != null) {
            builder.append(baseKey.charAt(35));
            builder.append(baseKey.charAt(30));
            builder.append(baseKey.charAt(5));
            builder.append(baseKey.charAt(19));
            builder.append(baseKey.charAt(17));
            builder.append(baseKey.charAt(8));
            builder.append(baseKey.charAt(18));
            builder.append(baseKey.charAt(26));
            builder.append(baseKey.charAt(28));
            builder.append(baseKey.charAt(22));
        }

        secondKey = StringUtil.md5(builder.toString());
    }

    private static final void buildKeyBytes(final Context context, final String baseKey) {
        final StringBuilder builder = new StringBuilder();

        if(baseKey != null) {
            builder.append(baseKey.charAt(27));
            builder.append(baseKey.charAt(3));
            builder.append(baseKey.charAt(33));
            builder.append(baseKey.charAt(15));
            builder.append(baseKey.charAt(28));
            builder.append(baseKey.charAt(30));
            builder.append(baseKey.charAt(18));
            builder.append(baseKey.charAt(5));
            builder.append(baseKey.charAt(35));
            builder.append(baseKey.charAt(22));
        }

        final String s = StringUtil.md5(builder.toString());
        // Each of the first 16 characters of the hash string is cast to a byte, which keeps its
        // low 8 bits; this requires md5 to return at least 16 characters.
        final byte[] bytes = new byte[16];
        for(int nIndex = 0; nIndex < 16; nIndex++) {
            bytes[nIndex] = (byte)s.charAt(nIndex);
        }
        keyBytes = bytes;
    }
}
