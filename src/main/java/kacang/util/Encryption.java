package kacang.util;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex encodings of text: encrypt(text) is a one-way digest, used for stored passwords;
 * encrypt(text, key) is a value keyed by the given key. Hex is safe in urls and cookies.
 */
public class Encryption {

    public String encrypt(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest(text.getBytes("UTF-8")));
        }
        catch (Exception e) {
            throw new RuntimeException(e.toString(), e);
        }
    }

    public static String encrypt(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            return toHex(mac.doFinal(text.getBytes("UTF-8")));
        }
        catch (Exception e) {
            throw new RuntimeException(e.toString(), e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buffer.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
        }
        return buffer.toString();
    }
}
