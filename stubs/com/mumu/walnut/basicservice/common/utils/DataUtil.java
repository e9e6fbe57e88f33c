/** Stand-in for the in-house framework's data helpers. */
package com.mumu.walnut.basicservice.common.utils;

import java.security.SecureRandom;

public class DataUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** digits 位随机数字 */
    public static String getRandNum(int digits) {
        StringBuilder sb = new StringBuilder(digits);
        for (int i = 0; i < digits; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
