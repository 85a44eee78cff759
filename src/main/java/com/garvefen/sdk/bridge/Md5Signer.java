/*
 * Builds a request signature: a lower-case hex MD5 over the sorted non-empty fields plus a fixed
 * secret, from one lazily created shared instance.
 */
package com.garvefen.sdk.bridge;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: lower-case hex MD5 of the non-empty fields except "sign", sorted by key as
 * k=v joined with '&', followed by "&key=" and the secret.
 */
public class Md5Signer {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private static Md5Signer instance;

    private Md5Signer() {
    }

    public static synchronized Md5Signer getInstance() {
        if (instance == null) {
            instance = new Md5Signer();
        }
        return instance;
    }

    /**
     * Fields are copied into a TreeMap, so keys come out in natural String order, with upper case
     * before lower case, and a null key throws. Example: {b=2, a=1, sign=x, c=""} gives
     * "a=1&b=2&key=" plus the secret. When no field is kept, the text starts with "&key=".
     */
    public String sign(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            String value = String.valueOf(entry.getValue());
            if (value.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        sb.append("&key=").append(SIGN_KEY);
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number non-negative. %032x puts back the leading zeros that
            // BigInteger drops, so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
