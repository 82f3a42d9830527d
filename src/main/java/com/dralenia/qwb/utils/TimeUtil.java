package com.dralenia.qwb.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 转换为时间的帮助类
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    /**
     * 聊天时间显示
     *
     * @param time long time
     * @return string
     */
    public static String getTimeinChat(long time) {
        String[] days = new String[]{"星期日 ", "星期一 ", "星期二 ", "星期三 ", "星期四 ", "星期五 ", "星期六 "};
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
        Date postDate = new Date(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(postDate);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so i indexes days from 星期日 at 0.
        int i = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (i < 0) {
            i = 0;
        }

        String result;
        int dayDiff = daysAgo(time);
        // A difference of 3 to 6 days shows the weekday. A difference of 7 or more, or a negative
        // one, falls back to month and day.
        switch (dayDiff) {
            case 0:
                result = "";
                break;
            case 1:
                result = "昨天 ";
                break;
            case 2:
                result = "前天 ";
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                result = days[i] + " ";
                break;
            default:
                result = getDate(time);
                break;
        }

        // The period word uses the 24-hour hour, e.g. 13 gives 中午. The time appended below uses
        // the 12-hour clock, so 15:30 becomes 下午 03:30.
        int hour = Integer.parseInt(hourFormat.format(postDate));
        if (hour < 6) {
            result = result + "凌晨 ";
        } else if (hour < 12) {
            result = result + "上午 ";
        } else if (hour < 14) {
            result = result + "中午 ";
        } else if (hour < 18) {
            result = result + "下午 ";
        } else {
            result = result + "晚上 ";
        }

        result = result + getHourAndMin(time);
        return result;
    }

    /**
     * Calendar days from the day of time to today in the local zone, across years too. For
     * example, Dec 31 seen on Jan 1 gives 1, shown as 昨天.
     */
    private static int daysAgo(long time) {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        return (int) ((now + zone.getOffset(now)) / day - (time + zone.getOffset(time)) / day);
    }

    /**
     * 帖子时间显示
     *
     * @param time long time
     * @return String
     */
    public static String getTimeinTalk(long time) {
        String result;
        long currentTime = System.currentTimeMillis();
        // A future time gives a negative difference, which falls under one minute and reads as 刚刚.
        long curTemp = currentTime - time;
        long dayTemp = 24 * 3600 * 1000;
        long minTemp = 60 * 1000;
        long hourTemp = 3600 * 1000;
        // Integer division truncates, e.g. 90 minutes is 5,400,000 ms and gives 1小时前. Anything
        // from 24 hours up to under 48 hours gives 昨天.
        if (curTemp < dayTemp) {
            if (curTemp < hourTemp) {
                if (curTemp < minTemp) {
                    result = "刚刚";
                } else {
                    result = (curTemp / minTemp) + "分钟前";
                }
            } else {
                result = (curTemp / hourTemp) + "小时前";
            }
        } else if (curTemp < 2 * dayTemp) {
            result = "昨天";
        } else {
            result = (curTemp / dayTemp) + "天前";
        }
        return result;

    }

    /**
     * 获取小时和分钟
     *
     * @param time long time
     * @return String
     */
    public static String getHourAndMin(long time) {
        // hh is the 12-hour clock (01 to 12) with no AM/PM marker. getHourAndMin2 gives the
        // 24-hour form.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm");
        return format.format(new Date(time));
    }

    /**
     * 获取小时和分钟
     *
     * @param time long time
     * @return String
     */
    public static String getHourAndMin2(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(time));
    }

    /**
     * 获取天
     *
     * @param time time
     * @return string
     */
    public static String getDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 ");
        return format.format(new Date(time));
    }

    public static String getDate2(long time) {
        // This uses the same calendar-day difference as getTimeinChat: 0 gives 今天, 1 gives 昨天, and
        // anything else gives MM/dd.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
        String result;
        int dayDiff = daysAgo(time);
        switch (dayDiff) {
            case 0:
                result = "今天";
                break;
            case 1:
                result = "昨天";
                break;
            default:
                result = dateFormat.format(new Date(time));
                break;
        }
        return result;
    }

    /**
     * 获取月份
     *
     * @param time time
     * @return string
     */
    public static String getMonth(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM月");
        return format.format(new Date(time));
    }

    /**
     * 获取日期和时间
     *
     * @param time long time
     * @return string
     */
    public static String getDateAndTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
        return format.format(new Date(time));
    }

    /**
     * 针对机器预估时间
     *
     * @param time 时间戳，结果为其后十天
     * @return string
     */
    public static String getCodeTime(long time) {
        // 10 days is 864,000,000 ms, which still fits in an int before it widens to long. The
        // HH:00:00 pattern zeroes minutes and seconds, e.g. 14:37 gives 14:00:00.
        long tenDays = 10 * 24 * 3600 * 1000;
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:00:00");
        return format.format(new Date(tenDays + time));
    }

    /**
     * 获取时间
     *
     * @param time long time
     * @return string
     */
    public static String getTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        // time is a span (time left), not an instant: no zone offset
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }


    /**
     * 获取日期
     *
     * @param time long time
     * @return string
     */
    public static String getDateWithYear(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(new Date(time));
    }


    /**
     * 获取日期或时间
     *
     * @param time long time
     * @return string
     */
    public static String getDateOrTime(long time) {
        Date date = new Date(time);
        Date nowDate = new Date();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat format2;

        // Full yyyy/MM/dd strings are compared, so only the same calendar day, year included,
        // shows HH:mm. Any other day shows MM/dd.
        if (format.format(date).equals(format.format(nowDate))) {
            format2 = new SimpleDateFormat("HH:mm");
        } else {
            format2 = new SimpleDateFormat("MM/dd");
        }
        return format2.format(date);
    }

}
