/*
 * Hashes text, taken as UTF-8 bytes, with MD5 and returns lowercase hex.
 */
package com.dralenia.qwb.utils;

import java.security.MessageDigest;

public class MD5Encryption {

    /** MD5 的 32 位小写十六进制 */
    public static String getEncryption(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps a negative byte into 0..255, and %02x pads it to two digits, so 16
                // digest bytes always give 32 characters; byte 0x0a becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
