/*
 * Formats millisecond timestamps in three display patterns and counts whole days between
 * yyyy-MM-dd strings. Every method builds its own SimpleDateFormat, so no instance of that
 * non-thread-safe class is shared between calls.
 */
package com.brilelio.zhiyi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具：毫秒时间转换为显示用的日期字符串，以及按天计算的日期差
 */
public class DateUtil {

    /**
     * 86,400,000 milliseconds in one day.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    //日期+时间，例如 2019-05-20 14:30（浏览历史、收藏时间、会员有效期）
    public static String getDateTime(long time) {
        // Uses the device's default time zone, so the same timestamp can print a different
        // wall-clock time on another device.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    //只有日期，例如 2019-05-20（文章发布时间）
    public static String getDateTimeFour(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    //中文日期，例如 2019年05月20日（会员到期日）
    public static String getDateTimeFive(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(time));
    }

    //当前日期，格式 yyyy-MM-dd，getDiffDays 按同样的格式解析
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    //两个 yyyy-MM-dd 日期相差的天数（endDate - startDate），例如今天和明天相差1天
    public static int getDiffDays(String startDate, String endDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        //按UTC解析，每天都是整24小时，不受夏令时影响
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long start = format.parse(startDate).getTime();
            long end = format.parse(endDate).getTime();
            // Both dates parse to UTC midnight, so the difference is an exact multiple of ONE_DAY;
            // a startDate later than endDate gives a negative count.
            return (int) ((end - start) / ONE_DAY);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable string also yields 0, which is the same value as two equal dates.
            return 0;
        }
    }
}
