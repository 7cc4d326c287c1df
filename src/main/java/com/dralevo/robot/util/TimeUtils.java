/*
 * Converts timestamps and durations to display text and builds the option lists for an hour and
 * minute picker. Most methods take epoch milliseconds, but timeParse takes seconds, and formatting
 * uses the device's default locale and time zone. The day-window check measures "today" from the
 * server time held by MyApplication rather than the device clock.
 */
package com.dralevo.robot.util;

import android.support.annotation.NonNull;

import com.dralevo.robot.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * Creates a new SimpleDateFormat on every call; time is epoch milliseconds and is rendered in
     * the default time zone.
     */
    public static String formatTime(@NonNull long time, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        return df.format(new Date(time));
    }

    /**
     * 获取 00 05 10 15 20 25 30 35 40 45 50 55
     */
    public static ArrayList<String> getMinData(){
        // Twelve entries in 5-minute steps, zero-padded to two digits so they line up with the
        // strings from getHourData.
        ArrayList<String> strings = new ArrayList<>();
        strings.add("00");
        strings.add("05");
        strings.add("10");
        strings.add("15");
        strings.add("20");
        strings.add("25");
        strings.add("30");
        strings.add("35");
        strings.add("40");
        strings.add("45");
        strings.add("50");
        strings.add("55");

        return strings;
    }

    public static ArrayList<String> getHourData(){
        ArrayList<String> strings = new ArrayList<>();
        // Produces "00" through "23", which is 24 entries, with single digits given a leading
        // zero.
        for (int i = 0; i <= 23 ; i++) {
            if (i < 10) {
                strings.add("0" + i);
            } else {
                strings.add("" + i);
            }
        }
        return strings;
    }

    public static ArrayList<String> getSymbol(){
        ArrayList<String> strings = new ArrayList<>();
        // Returns 24 ":" entries, one per row of getHourData, so a separator column has the same
        // length as the hour column.
        for (int i = 0; i <= 23 ; i++) {
            strings.add(":");
        }
        return strings;
    }

    public static Integer[] cutDate(Date date){
        // Slots: 0 day of month, 1 month counted from 1, 2 year, 3 days in that month, 4 week of
        // year, 5 hour on the 12-hour clock (0–11), 6 hour on the 24-hour clock, 7 minute.
        // Example: 14:30 in February of a non-leap year gives slot 3 = 28, slot 5 = 2, slot 6 = 14
        // and slot 7 = 30.
        Integer[] timers = new Integer[8];

        Calendar canlendar = Calendar.getInstance();//使用日历类
        canlendar.setTime(date);
        int dayNow = canlendar.get(Calendar.DAY_OF_MONTH);
        timers[0] = dayNow;//当前日
        // Calendar.MONTH counts from 0, hence the +1.
        timers[1] = canlendar.get(Calendar.MONTH) + 1;//当前月
        timers[2] = canlendar.get(Calendar.YEAR);//当前年
        int endDate = canlendar.getActualMaximum(Calendar.DATE);
        timers[3] = endDate;//获取月的自然天数
        int dayWeek = canlendar.get(Calendar.WEEK_OF_YEAR);//第几个星期
        timers[4] = dayWeek;

        timers[5] = canlendar.get(Calendar.HOUR);//时
        timers[6] = canlendar.get(Calendar.HOUR_OF_DAY);//时
        timers[7] = canlendar.get(Calendar.MINUTE);//分

        return timers;
    }

    public static String getHour(long datetime) {
        Date date = new Date(datetime);
        // HH is the 24-hour field, so an evening time prints as "21:05" rather than "09:05"; no
        // locale is given, so the default one applies.
        SimpleDateFormat dataformat = new SimpleDateFormat("HH:mm");
        return dataformat.format(date);
    }

    /**
     * 判断时间戳是否是几天内的时间
     * @param times
     * @param days
     * @return
     */
    public static boolean isInServeralDay(long times,int days) {
        Date date = new Date(times);
        return isInServeralDay(date,days);
    }

    /**
     * 判断时间是否是几天内的时间
     * @param date
     * @param days
     * @return
     */
    public static boolean isInServeralDay(Date date,int days) {
        // A negative days value is turned into its absolute size, so the window always reaches
        // back from today.
        int max;
        if(days<0){
            max = days*-1;
        }else{
            max = days;
        }
        Calendar nowDay = Calendar.getInstance();
        // Today comes from the server time in MyApplication, not System.currentTimeMillis().
        nowDay.setTime(new Date(MyApplication.getInstance().getServerTime()));
        int nowYear = nowDay.get(Calendar.YEAR);
        int nowMonth = nowDay.get(Calendar.MONTH);
        int nowDate = nowDay.get(Calendar.DAY_OF_MONTH);
        Calendar targetDay = Calendar.getInstance();
        targetDay.setTime(date);
        int targetYear = targetDay.get(Calendar.YEAR);
        int targetMonth = targetDay.get(Calendar.MONTH);
        int targetDate = targetDay.get(Calendar.DAY_OF_MONTH);
        //对比时间在今天，直接返回true
        if(nowYear == targetYear && nowMonth == targetMonth && nowDate == targetDate){
            return true;
        }
        // Hour, minute and second are zeroed on both calendars so whole days are compared. A
        // target after today skips the block below and returns false.
        nowDay.set(nowYear,nowMonth,nowDate,0,0,0);
        long tempNow = nowDay.getTimeInMillis();
        targetDay.set(targetYear,targetMonth,targetDate,0,0,0);
        long tempTime = targetDay.getTimeInMillis();
        if(tempTime < tempNow){
            //对比时间比今天早
            //减去n天，判断是否大于
            nowDay.add(Calendar.DAY_OF_MONTH,-max);
            int tempYear = nowDay.get(Calendar.YEAR);
            int tempMonth = nowDay.get(Calendar.MONTH);
            int tempDate = nowDay.get(Calendar.DAY_OF_MONTH);
            if(tempYear == targetYear && tempMonth == targetMonth && tempDate == targetDate){
                return true;
            }else{
                if(nowDay.getTimeInMillis() <= tempTime){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * time is in milliseconds and is shown as minutes:seconds with no hour part. So 125000 gives
     * "2:05" and 3700000 gives "61:40", while zero or a negative value gives "0:00".
     */
    public static String getTimeFromInt(long time) {
        if (time <= 0)
            return "0:00";
        long allSecond = time / 1000;
        long minute = allSecond / 60;
        long seconds = allSecond % 60;
        return String.valueOf(minute) + ":" + (seconds >= 10 ? String.valueOf(seconds) : "0" + String.valueOf(seconds));
    }

    //格式化时间，转换成“00:00:00”格式
    public static String timeParse(long duration) {
        String time = "";
        long hour = 0;
        long minute = 0;
        long second = 0;
        // duration is in seconds. Example: 3725 gives hour 1 and a leftover of 125, which splits
        // into minute 2 and second 5, printed as "01:02:05". Under an hour the hour part is
        // dropped, so 125 prints as "02:05".
        if (duration >= 3600) {
            hour = duration / 3600;
            if (duration % 3600 != 0) {
                long leave = duration % 3600;
                if (leave >= 60) {
                    minute = leave / 60;
                    if (leave % 60 != 0) {
                        second = leave % 60;
                    }
                } else {
                    second = leave;
                }
            }

        } else {
            minute = duration / 60;
            if (duration % 60 != 0) {
                second = duration % 60;
            }
        }
        String h = "";
        if (hour != 0) {
            if (hour < 10) {
                h = "0" + String.valueOf(hour);
            } else
                h = String.valueOf(hour);
        }
        String m;
        if (minute < 10) {
            m = "0" + String.valueOf(minute);
        } else {
            m = String.valueOf(minute);
        }
        String s;
        if (second < 10) {
            s = "0" + String.valueOf(second);
        } else {
            s = String.valueOf(second);
        }

        if (hour == 0) {
            time = m + ":" + s;
        } else
            time = h + ":" + m + ":" + s;
        return time;
    }
}
