/** Stand-in for the in-house framework's Base64 helper (standard alphabet, with padding). */
package com.my.mycommon.utils;

import java.util.Base64;

public class Base64Util {

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
