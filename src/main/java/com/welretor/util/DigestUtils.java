package com.welretor.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex, used for passwords and the access token header.
 */
public class DigestUtils {

    public static String md5Hex(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte gives two hex digits, high nibble first; the masks drop the sign of
            // negative bytes, so 0xAB gives "ab".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * The MD5 hex of the text's Base64 form (UTF-8, no line breaks).
     */
    public static String md5HexOfBase64(String text) {
        try {
            return md5Hex(Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // UTF-8 and MD5 are required on every Java platform, so these checked exceptions are
            // not declared to callers.
            throw new IllegalStateException(e);
        }
    }
}
