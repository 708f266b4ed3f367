/*
 * Stand-in for the game SDK's request signer (a game SDK, not rebuilt here; its key can't be had):
 * the signature of the first length characters of the request body, as the lowercase hex MD5 of
 * their UTF-8 bytes. Computed in Java; the native library native-gamesdk (stubs/jni) is only loaded.
 */
package com.gm.commonlib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class gpvm {
    public static String stringFromJNI(String params, int length) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(params.substring(0, length).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
