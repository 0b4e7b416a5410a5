package com.hc.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes account data before it is sent to the server.
 * <ul>
 * <li>md5_16bytes: the middle 16 characters (index 8 to 23) of the lower-case hex MD5 of the
 * UTF-8 text.</li>
 * <li>encryptHashCode: a 16-byte AES key, the MD5 of the int written big-endian in 4 bytes.</li>
 * <li>aesEncrypt: AES/ECB/PKCS5Padding over the UTF-8 text, as Base64 without line breaks.</li>
 * <li>ecrypClearUserName: the clear name encrypted with the key made of the 16 ASCII
 * characters of md5_16bytes(name), so the server can decrypt it with the hashed name it also
 * receives.</li>
 * </ul>
 */
public class EcsEncryptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Returns null for null text.
     */
    public static String md5_16bytes(String text) {
        if (text == null) {
            return null;
        }
        String md5 = toHex(md5(text.getBytes(UTF8)));
        return md5.substring(8, 24);
    }

    public static byte[] encryptHashCode(int hashCode) {
        byte[] src = new byte[] { (byte) (hashCode >>> 24), (byte) (hashCode >>> 16),
                (byte) (hashCode >>> 8), (byte) hashCode };
        return md5(src);
    }

    /**
     * The key must be 16, 24 or 32 bytes long.
     */
    public static String aesEncrypt(String content, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] encrypted = cipher.doFinal(content.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Returns null when the name is null or cannot be encrypted.
     */
    public static String ecrypClearUserName(String userName) {
        if (userName == null) {
            return null;
        }
        try {
            return aesEncrypt(userName, md5_16bytes(userName).getBytes(UTF8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] md5(byte[] src) {
        try {
            return MessageDigest.getInstance("MD5").digest(src);
        } catch (Exception e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
