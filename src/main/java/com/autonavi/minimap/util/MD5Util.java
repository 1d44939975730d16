/*
 * Computes MD5 digests of UTF-8 text or of a file's contents, and renders both as lowercase hex
 * through one shared encoder.
 */
package com.autonavi.minimap.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex.
 */
public final class MD5Util {
    public static String getStringMD5(String text) {
        MessageDigest md5 = newDigest();
        return toHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return the file's digest, or null when it can't be read
     */
    public static String getFileMD5(String path) {
        MessageDigest md5 = newDigest();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            // Hashes the file in 8 KB chunks so it is never loaded whole, and feeds in only the n
            // bytes each read returned.
            for (int n; (n = in.read(buffer)) != -1; ) {
                md5.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return toHex(md5.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] digest) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x pads each byte to two digits and prints it unsigned, so 0x0f gives 0f and -1
            // gives ff; the 16 digest bytes become 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
