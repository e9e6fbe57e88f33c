/** Stand-in for the in-house framework's time helpers (local time zone). */
package com.my.mycommon.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class TimeUtils {

    public static final int DAY_SECONDS = 86400;// 一天的秒数
    public static final int SECONDS_HOUR = 3600;// 一小时的秒数
    public static final long SECOND = 1000L;// 一秒的毫秒数
    public static final long MIN = 60 * SECOND;// 一分钟的毫秒数

    private static final DateTimeFormatter YMDHMS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter YMDHM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public static String formatYMDHMSTime(long ms) {
        return format(YMDHMS, ms);
    }

    public static String formatYMDHMTime(long ms) {
        return format(YMDHM, ms);
    }

    public static String formatYMDTime(long ms) {
        return format(YMD, ms);
    }

    /** 当天零点（毫秒） */
    public static long getBeginOfDay(long ms) {
        ZoneId zone = ZoneId.systemDefault();
        return Instant.ofEpochMilli(ms).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
    }

    private static String format(DateTimeFormatter f, long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).format(f);
    }
}
