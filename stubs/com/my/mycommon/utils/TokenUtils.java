/** Stand-in for the in-house framework's token helper: SHA-256 over user id, key and random bytes. */
package com.my.mycommon.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class TokenUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] getToken(String userId, String key) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update((userId + "_" + key).getBytes(StandardCharsets.UTF_8));
            md.update(salt);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
