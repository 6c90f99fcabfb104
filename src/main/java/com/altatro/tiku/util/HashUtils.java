/*
 * Turns bytes into an MD5 hex string and rethrows the checked missing-algorithm exception as an
 * unchecked one.
 */
package com.altatro.tiku.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * Lowercase MD5 hex of the bytes (32 characters).
     */
    public static String hexDigest(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x pads to two digits and prints a negative byte as unsigned: 5 gives 05 and
                // -1 gives ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
