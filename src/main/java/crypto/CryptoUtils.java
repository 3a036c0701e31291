package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置的加解密: AES/CBC/PKCS5Padding, the key is the MD5 of the key text, the data is the 16-byte
 * IV followed by the cipher text.
 */
public final class CryptoUtils {
    public static final String CIPHER = "AES/CBC/PKCS5Padding";

    /** The UTF-8 text, or null when data does not decrypt with key. */
    public static String decrypt(String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, secret(key), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static SecretKeySpec secret(String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(md5, "AES");
    }
}
