/*
 * Device helpers: a persistent random device id, a build-info log line, and string encryption that
 * decrypt reverses when given the same key string. encrypt and decrypt share the layout Base64(IV
 * followed by cipher text) and the key derivation in secretKey.
 */
package com.bradalix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.bradalix.pay.virtual.utils.LOG;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DeviceUtil {

    private static final String TAG = "DeviceUtil";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * 设备唯一标识：首次生成后保存在 DEVICE_ID 偏好里
     */
    public static String getDeviceId(Context context) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
        String deviceId = preferenceUtil.getString(PreferenceUtil.DEVICE_ID, "");
        // An empty stored value counts as absent, so a new id is made and saved; after that every
        // call returns the saved one.
        if (TextUtils.isEmpty(deviceId)) {
            // A random UUID without its four dashes leaves 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            preferenceUtil.saveString(PreferenceUtil.DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    public static void collectDeviceInfo(Activity activity) {
        // Only logs build details; nothing is returned or stored.
        LOG.d(TAG, "设备信息: brand=" + Build.BRAND + " model=" + Build.MODEL
                + " android=" + Build.VERSION.RELEASE + " sdk=" + Build.VERSION.SDK_INT);
    }

    /**
     * AES-128/CBC with a key derived (SHA-256) from the key string; Base64 of IV + cipher text.
     */
    public static String encrypt(String data, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV per call makes two encryptions of the same text differ.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // Example: "hello" is 5 UTF-8 bytes, padded to one 16-byte block, so out holds 32
            // bytes and the Base64 text has 44 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null data or key, surfaces as IllegalStateException with
            // the cause attached.
            throw new IllegalStateException("加密失败", e);
        }
    }

    public static String decrypt(String data, String key) {
        try {
            byte[] in = Base64.decode(data.trim(), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 decoded bytes are the IV and the rest is cipher text; input shorter
            // than 16 bytes, or a wrong key that fails the padding check, ends in the
            // IllegalStateException below.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("解密失败", e);
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 digest bytes are kept, giving a 128-bit AES key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
