/*
 * Hashes a UTF-8 string with MD5 and returns the digest as lowercase hex.
 */
package com.lanvevan.tracker.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * 字符串(UTF-8)的MD5, 32位小写十六进制
     */
    public static String getMD5(String str) {
        if (str == null) {
            // Null input returns "" instead of a hash.
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first. Masking with 0x0f stops a
                // negative byte's sign from corrupting the digit. forDigit gives lowercase
                // letters.
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard Java algorithm, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
