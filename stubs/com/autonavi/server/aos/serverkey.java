package com.autonavi.server.aos;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's native key library. Hosts and keys come from Java system properties
 * (serverkey.hostTravel, serverkey.hostAosLog, serverkey.hostH5, serverkey.rsaPublicKey,
 * serverkey.requestSignSalt, serverkey.yyEid, serverkey.tencentFaceId, serverkey.tencentLicense);
 * the hosts default to this machine. The V2 codec is a plain hex encoding of the UTF-8 text.
 */
public final class serverkey {
    public static final String LOCAL_HOST = "http://localhost:8080";

    public static String getHostTravel() {
        return System.getProperty("serverkey.hostTravel", LOCAL_HOST);
    }

    public static String getHostAosLog() {
        return System.getProperty("serverkey.hostAosLog", LOCAL_HOST);
    }

    public static String getHostH5() {
        return System.getProperty("serverkey.hostH5", LOCAL_HOST);
    }

    public static String getRSAPublicKey() {
        return System.getProperty("serverkey.rsaPublicKey", "");
    }

    public static String getRequestSignSalt() {
        return System.getProperty("serverkey.requestSignSalt", "");
    }

    public static String getYYEid() {
        return System.getProperty("serverkey.yyEid", "");
    }

    public static String getTencentFaceID() {
        return System.getProperty("serverkey.tencentFaceId", "");
    }

    public static String getTencentLicense() {
        return System.getProperty("serverkey.tencentLicense", "");
    }

    public static String amapEncodeV2(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String amapDecodeV2(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
