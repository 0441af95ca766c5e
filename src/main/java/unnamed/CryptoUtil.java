/*
 * Encrypts and decrypts strings with a symmetric cipher whose key is derived once by
 * password-based key derivation and then kept in a static field. Algorithm names are stored as
 * XOR-masked byte arrays and unmasked with StringUtil.xorBytes and bytesToString just before use.
 * The password, salt and IV inputs come from SecretKeys. encrypt and decrypt both go through
 * encryptDecrypt, which returns its input unchanged on any failure, so callers can't tell a failed
 * transform from the original text.
 */
package unnamed;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    private static final String logTag = "aom";
    /**
     * Derived key, built by initSecretKey on the first transform and reused by every later call.
     */
    private static SecretKey secretKey;

    /**
     * Masked name of the key algorithm; initSecretKey passes it to SecretKeySpec.
     */
    private static final byte[] keyAlgorithmEncoded = new byte[]{
            (byte) 0x1b,
            (byte) 0xe0,
            (byte) 0x09
    };

    /**
     * Masked cipher transformation; encryptDecrypt passes it to Cipher.getInstance.
     */
    private static final byte[] cipherAlgorithmEncoded = new byte[]{
            (byte) 0x1b,
            (byte) 0xe0,
            (byte) 0x09,
            (byte) 0x8a,
            (byte) 0x19,
            (byte) 0xe7,
            (byte) 0x19,
            (byte) 0x8a,
            (byte) 0x0a,
            (byte) 0xee,
            (byte) 0x19,
            (byte) 0xf6,
            (byte) 0x6f,
            (byte) 0xf5,
            (byte) 0x3b,
            (byte) 0xc1,
            (byte) 0x3e,
            (byte) 0xcc,
            (byte) 0x34,
            (byte) 0xc2
    };

    /**
     * Despite its name, initSecretKey unmasks this as the SecretKeyFactory algorithm name; the IV
     * itself comes from getIvBytes.
     */
    private static final byte[] ivEncoded = new byte[]{
            (byte) 0x0a,
            (byte) 0xe7,
            (byte) 0x1f,
            (byte) 0xf2,
            (byte) 0x33,
            (byte) 0xd1,
            (byte) 0x32,
            (byte) 0xf6,
            (byte) 0x12,
            (byte) 0xe4,
            (byte) 0x68,
            (byte) 0x90,
            (byte) 0x6c,
            (byte) 0xe4,
            (byte) 0x34,
            (byte) 0xc1,
            (byte) 0x68,
            (byte) 0x90,
            (byte) 0x6c,
            (byte) 0xe7,
            (byte) 0x33,
            (byte) 0xd1,
            (byte) 0x1b,
            (byte) 0xe0,
            (byte) 0x09,
            (byte) 0x88,
            (byte) 0x19,
            (byte) 0xe7,
            (byte) 0x19,
            (byte) 0x88,
            (byte) 0x18,
            (byte) 0xe6
    };

    /**
     * Returns Base64 ciphertext, or the input unchanged if it is short or the transform fails.
     */
    public static String encrypt(final String key) {
        return encryptDecrypt(key, true);
    }

    /**
     * Encrypts or Decrypts the given key.
     *
     * @param aKey     the key to encrypt or decrypt
     * @param isInfoEncrypted true if to encrypt the data or false to decrypt it.
     * @return the encrypted data or decrypted data.
     */
    private static String encryptDecrypt(final String aKey, final boolean isInfoEncrypted) {
        String resultData = aKey;
        // Null input and strings of two characters or fewer bypass the cipher; for example, "ab"
        // is returned as given.
        if (aKey != null && aKey.length() > 2) {
            try {
                // Key derivation runs inside the try, so a failure here also ends in the catch and
                // returns the input.
                initSecretKey();

                final String cipherInstance = StringUtil.bytesToString(StringUtil.xorBytes(cipherAlgorithmEncoded));
                final Cipher cipher = Cipher.getInstance(cipherInstance);
                final byte[] ivBytes = getIvBytes();
                final IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

                if (isInfoEncrypted) {
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
                    // Plaintext bytes use the platform default charset, and decryption rebuilds
                    // the string with the same default, so both sides depend on it.
                    byte[] array = cipher.doFinal(aKey.getBytes());
                    // Base64.DEFAULT adds line breaks to the output; Base64.decode in the decrypt
                    // branch accepts them.
                    resultData = Base64.encodeToString(array, Base64.DEFAULT);
                } else {
                    byte[] encryptedData = Base64.decode(aKey, Base64.DEFAULT);
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
                    byte[] array = cipher.doFinal(encryptedData);
                    resultData = new String(array);
                }
            } catch (Exception e) {
                // Bad Base64, a padding error or an unavailable algorithm all land here, and
                // resultData still holds the original input.
                TraceLog.logDebug("Util", logTag, "encryptDecrypt", e);
            }
        }
        return resultData;
    }

    private static void initSecretKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (secretKey == null) {
            final String keySeed = getKeySeed();
            final String keySalt = getKeySalt();

            final byte[] decodedKeyFactory = StringUtil.xorBytes(ivEncoded);
            final byte[] decodedKeyAlgorithm = StringUtil.xorBytes(keyAlgorithmEncoded);

            final String keyFactoryStr = StringUtil.bytesToString(decodedKeyFactory);
            final String keyAlgorithmStr = StringUtil.bytesToString(decodedKeyAlgorithm);

            final byte[] keySeedBytes = keySeed.getBytes();
            final char[] saltChars = keySalt.toCharArray();

            // KeySpec iterationCount keyLength
            final PBEKeySpec password = new PBEKeySpec(saltChars, keySeedBytes, 1000, 256);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(keyFactoryStr);
            final SecretKey secretKeyTemp = keyFactory.generateSecret(password);
            // Rewraps the raw derived bytes under the key algorithm name so that the Cipher
            // accepts them for that algorithm.
            secretKey = new SecretKeySpec(secretKeyTemp.getEncoded(), keyAlgorithmStr);
        }
    }

    private static String getKeySeed() {
        return SecretKeys.getFirstKey();
    }

    /**
     * Expects the Base64 text produced by encrypt; on failure it returns the argument unchanged.
     */
    public static String decrypt(final String aEncryptedKey) {
        return encryptDecrypt(aEncryptedKey, false);
    }

    private static String getKeySalt() {
        return SecretKeys.getSecondKey();
    }

    private static byte[] getIvBytes() {
        return SecretKeys.getKeyBytes();
    }
}
