/*
 * String helpers: lenient number parsing with defaults, emptiness and digit checks on trimmed
 * text, the byte XOR masking that CryptoUtil uses, hashing, URL encoding, random strings, and
 * normalization of phone numbers that carry the 351 prefix. Most methods accept null and return
 * false, a default or the input unchanged. Parse failures are logged through TraceLog instead of
 * thrown.
 */
package unnamed;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

@SuppressWarnings("MagicNumber")
public final class StringUtil {

    private static final String logTag = "aoi";

    // Private constructor
    private StringUtil() {
    }

    /**
     * Safely converts a string to an int
     */
    public static int toInteger(String aNumber, int aDefault) {
        int number = aDefault;
        // Blank input returns the default without logging, but the parse itself is untrimmed, so "
        // 12 " logs an error and returns aDefault.
        if (isEmpty(aNumber)) return number;
        try {
            number = Integer.parseInt(aNumber);
        } catch (Exception e) {
            TraceLog.logError("Util", logTag, "toInteger", e);
        }
        return number;
    }

    /**
     * Safely converts a string to a long
     */
    public static long toLong(String aNumber, long aDefault) {
        long number = aDefault;
        // As in toInteger, surrounding spaces make the parse fail and give aDefault.
        if (isEmpty(aNumber)) return number;
        try {
            number = Long.parseLong(aNumber);
        } catch (Exception e) {
            TraceLog.logError("Util", logTag, "toLong", e);
        }
        return number;
    }

    /**
     * Generates a random UUID string
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String randomAlphanumeric(int length) {
        String possibleChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int lengthPossibleChars = possibleChars.length();
        // Each character is drawn uniformly from the 62 letters and digits; a zero or negative
        // length gives an empty string.
        Random rng = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(possibleChars.charAt(rng.nextInt(lengthPossibleChars)));
        }
        return builder.toString();
    }

    /**
     * Checks if a given string is empty. This method will first "trim"
     * the string
     *
     * @param aString The string to be checked
     * @return true if the string is empty, false otherwise
     */
    public static boolean isEmpty(final String aString) {
        // trim removes characters at or below U+0020, so whitespace-only strings count as empty.
        return aString == null || aString.trim().length() == 0;
    }

    public static boolean isDigitsInRange(String aString, int aMin, int anMax) {
        if (aString == null) {
            return false;
        }
        aString = aString.trim();
        // The quantifier is built from the bounds: with 4 and 6, "1234" and "123456" match but
        // "123" and "1234567" don't, because matches() needs the whole string.
        Pattern pattern = Pattern.compile("[0-9]{" + aMin + "," + anMax + "}");
        return pattern.matcher(aString).matches();
    }

    /**
     * Checks if two strings are the same
     *
     * @param aString  The first string
     * @param aString1 The second string
     * @return true if the strings are the same, false otherwise
     */
    public static boolean isEqual(final String aString, final String aString1) {
        // Two nulls are equal, and a null compared with a non-null string is not.
        return (aString != null && aString1 != null)
                ? aString.compareTo(aString1) == 0
                : (aString == null && aString1 == null);
    }

    // XORs even positions with 0x5a and odd positions with 0xa5
    public static byte[] xorBytes(final byte[] storedBytes) {
        // Null input gives an empty array. Applying the mask twice restores the input, so the same
        // call both masks and unmasks; for example, 0x5a at an even index becomes 0x00 and back.
        final int length = (storedBytes != null) ? storedBytes.length : 0;
        final byte[] processedBytes = new byte[length];
        for (int i = 0; i < length; i++) {
            if (i % 2 == 0) {
                processedBytes[i] = (byte) (storedBytes[i] ^ 0x5a);
            } else {
                processedBytes[i] = (byte) (storedBytes[i] ^ 0xa5);
            }
        }
        return processedBytes;
    }

    /**
     * Calculates the MD5 hash of the string
     *
     * @param aString String to be hashed
     */
    public static String md5(final String aString) {
        String result = aString;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null argument throws here and is caught, so the method then returns null; bytes
            // use the default charset.
            byte[] array = digest.digest(aString.getBytes());
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                builder.append(Integer.toHexString(0xFF & array[i]));
            }
            result = builder.toString();
        } catch (Exception e) {
            TraceLog.logError("Util", logTag, "toMD5", e);
        }
        return result;
    }

    public static String bytesToString(byte[] content) {
        String result = null;
        // Null content returns null, as does the unlikely missing-UTF-8 case.
        if (content != null) {
            try {
                result = new String(content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                TraceLog.logError("Util", logTag, "toString", e);
            }
        }
        return result;
    }

    public static boolean isEqualNonNull(final String aString, final String aString1) {
        // Unlike isEqual, two nulls give false here.
        return (aString != null && aString1 != null && aString.compareTo(aString1) == 0);
    }

    public static String defaultIfEmpty(final String aString, final String aDefaultString) {
        return isEmpty(aString) ? aDefaultString : aString;
    }

    public static boolean isNumeric(String aString) {
        if (aString == null) {
            return false;
        }
        aString = aString.trim();
        // After trimming, an empty string fails because + needs at least one digit.
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(aString).matches();
    }

    public static String urlEncode(final String aString, final String aEncoding) {
        String result = aString;
        try {
            // An unknown encoding name is caught and the input is returned unencoded.
            result = URLEncoder.encode(aString, aEncoding);
        } catch (Exception e) {
            TraceLog.logError("Util", logTag, "encode", e);
        }
        return result;
    }

    public static boolean isSixDigitCode(String aString) {
        if (aString == null) {
            return false;
        }
        aString = aString.trim();
        // Six ASCII digits after trimming; the anchors change nothing because matches() already
        // spans the whole string.
        Pattern pattern = Pattern.compile("^[0-9]{6}$");
        return pattern.matcher(aString).matches();
    }

    public static boolean isValidMobileNumber(String aString) {
        if (aString == null) {
            return false;
        }
        aString = aString.trim();
        // An optional 00351 or +351 prefix is followed by 9 and eight more digits: "+351912345678"
        // and "912345678" pass, "812345678" fails.
        Pattern pattern = Pattern.compile("^(00351|\\+351|)9[0-9]{8}$");
        return pattern.matcher(aString).matches();
    }

    public static String stripInternationalPrefix(String aPhoneNumber) {
        if (aPhoneNumber != null) {
            aPhoneNumber = aPhoneNumber.trim();
            // "00" is removed before "+", so "00+1" becomes "1".
            aPhoneNumber = aPhoneNumber.replaceFirst("^00", "");
            aPhoneNumber = aPhoneNumber.replaceFirst("^\\+", "");
        }
        return aPhoneNumber;
    }

    public static String normalizePhoneNumber(String aPhoneNumber) {
        if (aPhoneNumber != null) {
            aPhoneNumber = aPhoneNumber.trim();
            // Only nine-digit numbers that start with 9 get "+351" added back: "00351912345678"
            // becomes "+351912345678", while "00351212345678" becomes "212345678".
            aPhoneNumber = aPhoneNumber.replaceFirst("^00351", "");
            aPhoneNumber = aPhoneNumber.replaceFirst("^\\+351", "");
            Pattern pattern = Pattern.compile("^9[0-9]{8}$");
            if (pattern.matcher(aPhoneNumber).matches()) {
                aPhoneNumber = "+351" + aPhoneNumber;
            }
        }
        return aPhoneNumber;
    }

    public static String normalizePhoneNumberNoPlus(String aPhoneNumber) {
        if (aPhoneNumber != null) {
            aPhoneNumber = aPhoneNumber.trim();
            aPhoneNumber = aPhoneNumber.replaceFirst("^00351", "");
            aPhoneNumber = aPhoneNumber.replaceFirst("^\\+351", "");
            Pattern pattern = Pattern.compile("^9[0-9]{8}$");
            if (pattern.matcher(aPhoneNumber).matches()) {
                aPhoneNumber = "+351" + aPhoneNumber;
            }
            // Repeats the normalization above and then drops the plus, so "912345678" becomes
            // "351912345678".
            aPhoneNumber = aPhoneNumber.trim();
            aPhoneNumber = aPhoneNumber.replaceFirst("^00", "");
            aPhoneNumber = aPhoneNumber.replaceFirst("^\\+", "");
        }
        return aPhoneNumber;
    }

    public static boolean isLong(String aString) {
        try {
            // Null throws NumberFormatException and gives false; there's no trim, so " 5" also
            // gives false.
            Long.valueOf(aString);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        // Flag 0 is Html.FROM_HTML_MODE_LEGACY, which keeps the older single-argument parsing
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, 0);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
