/*
 * Converts between epoch milliseconds, second-count strings, formatted date strings and Date
 * objects, and derives relative-age labels, month lengths and period start dates. The long-taking
 * formatters and getStartDateByPosition print in GMT+8, while every parser reads in the device's
 * default zone, so a round trip shifts the clock when the device is not on GMT+8. The parsing
 * helpers print a failure and return an empty string, 0 or null instead of throwing. The
 * compareTime overloads pad missing fields and all end in getTimeDifferent.
 */
package com.almevel.android.hscomm3.util;

import android.text.TextUtils;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    /**
     * The output zone is fixed, so 0 renders as 1970-01-01 08:00:00 on any device.
     */
    public static String formatDateTime( long time ) {
        Date currentdate = new Date( time );
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format( currentdate );
    }

    /** 转化时间格式：yyyy-MM-dd'T'HH:mm:ss.SSS => yyyy-MM-dd HH:mm:ss（GMT+8）*/
    public static String formatDateTime(String time) {
        String date = "";
        // The input is read in the device's zone and printed in GMT+8, so on a UTC device
        // "2015-10-18T00:00:00.000" becomes "2015-10-18 08:00:00"; text without the .SSS part, or
        // null, lands in the catch and yields "".
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            Date currentdate = s.parse(time);
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            date = sdf.format(currentdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatDate( long time ){
        Date currentdate = new Date( time );
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format( currentdate );
    }

    public static String formatTime( long time ){
        Date currentdate = new Date( time );
        SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format( currentdate );
    }

    /**
     * Same as formatTime but with hyphens, e.g. 13-30-15, so the result contains no colons.
     */
    public static String formatTimeHorizontal( long time ){
        Date currentdate = new Date( time );
        SimpleDateFormat sdf = new SimpleDateFormat( "HH-mm-ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format( currentdate );
    }

    /**
     *本地时间的string 转化为long
     * */
    public static long st2lt(String df, String stringdate) {
        // An unparseable string returns 0, which looks the same as the epoch instant itself.
        long longdate = 0;
        SimpleDateFormat sd = new SimpleDateFormat( df );
        try {
            Date date = sd.parse(stringdate); // 将字符串转成时间！
            longdate = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longdate;
    }

    // 秒 转毫秒
    public static long sd2lt( String sTime ) {
        // Appending "000" multiplies by 1000 as text: "1445126400" becomes 1445126400000. Null or
        // empty gives 0; a decimal or non-numeric string throws NumberFormatException out of this
        // method.
        return TextUtils.isEmpty( sTime ) ? 0 : Long.parseLong( sTime+"000" );
    }

    /**
     * Since sd2lt maps empty input to 0, the sd2 methods print the epoch, such as 1970-01-01
     * 08:00:00, rather than an empty string.
     */
    public static String sd2DateTime( String sTime ) {
        return formatDateTime( sd2lt( sTime ) );
    }

    public static String sd2Date( String sTime ) {
        return formatDate( sd2lt( sTime ) );
    }

    public static String sd2Time( String sTime ) {
        return formatTime( sd2lt( sTime ) );
    }

    public static String split2Date(String sTime){
        // Keeps the part before the first space: "2015-10-18 13:30:15.0" gives "2015-10-18"; text
        // without a space comes back whole.
        return  TextUtils.isEmpty(sTime)?"" : sTime.split(" ")[0];
    }

    public static String split2Time(String sTime){
        if(TextUtils.isEmpty(sTime)){
            return "";
        }else{
            // The input must contain a space; with none, index 1 is out of bounds and throws.
            sTime = sTime.split(" ")[1];
            // Trims to the first eight characters, HH:mm:ss, so "13:30:15.0" becomes "13:30:15".
            if(sTime.length()>7){
                sTime = sTime.substring(0,8);
            }
        }

        return sTime;
    }
    /**
     * 根据传入的日期返回明天的日期 (传入日期的格式要与format的格式一致）
     * 2015-9-10 13:30:15 => 2015-9-11 13:30:15
     */
    public static String getTomorrow(String format, String date) {
        // One pattern both parses and formats, so the result keeps the input's layout; adding to
        // DAY_OF_YEAR carries into month and year, so 2015-12-31 gives 2016-01-01. Unparseable
        // input gives "".
        SimpleDateFormat df = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        String ret = "";
        try {
            calendar.setTime(df.parse(date));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            ret = df.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @param startDate 起始日期
     * @return 距今的描述（如“5分钟前”），较久的返回日期
     */
    public static String getDateDistance(Date startDate) {
        String mDateTime;
        Date endDate = Calendar.getInstance().getTime();

        if (startDate != null && endDate != null) {
            // Each bucket truncates: 150000 ms is 2分钟前 and 7199999 ms is 1小时前. A start in the
            // future makes the difference negative, which falls into the seconds branch.
            long timeLong = endDate.getTime() - startDate.getTime();
            if (timeLong < 60000) {
                timeLong = timeLong / 1000;
                mDateTime = timeLong + "秒前";
            } else if (timeLong < 3600000) {
                timeLong = timeLong / 1000 / 60;
                mDateTime = timeLong + "分钟前";
            } else if (timeLong < 86400000) {
                timeLong = timeLong / 60 / 60 / 1000;
                mDateTime = timeLong + "小时前";
            } else if (timeLong < 360L * 86400000L) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd号");
                mDateTime = sdf.format(startDate);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                mDateTime = sdf.format(startDate);
            }
        } else {
            mDateTime = "";
        }
        return mDateTime;
    }

    /**
     * 将字符串转为时间
     *
     * @param dateString 日期将字符串
     * @param pattern    格式化模式，如：yyyy-MM-dd HH:mm:ss等
     */
    public static Date stringToDate(String dateString, String pattern) {
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over (month 13
            // becomes January of the next year) instead of failing; only unmatched text returns
            // null.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将字符串转为时间
     *
     * @param dateString 日期将字符串
     */
    public static Date stringToDate(String dateString) {
        return stringToDate(dateString, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 格式化字符串中的时间 2015-10-18 => 2015年10月18日
     */
    public static String formatDate(String dateString) {
        // Input must parse as yyyy-MM-dd. It is read at local midnight and printed in GMT+8, so on
        // a GMT+9 device "2015-10-18" prints as 2015年10月17日.
        Date date = stringToDate(dateString, "yyyy-MM-dd");
        String ret;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        ret = sdf.format(date);

        return ret;
    }

    public static boolean isSameDay(String starTime) {
        Date star = stringToDate(starTime, "yyyy-MM-dd HH:mm:ss");
        Date endDate = Calendar.getInstance().getTime();
        // Both calendars use the device's zone and only year, month and day are compared, so any
        // time on today's date counts; the input must parse as yyyy-MM-dd HH:mm:ss.
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(star);
        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(endDate);

        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
    }

    public static long getTimeDifferent(String date1,String date2){
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long different = 0;
        try {
            Date d1 = df.parse(date1);
            Date d2 = df.parse(date2);
            // The result is date1 minus date2: 2015-10-18 10:00:00 minus 2015-10-18 09:00:00 is
            // 3600000. If either fails to parse the result is 0, the same as for equal times.
            different = d1.getTime() - d2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return different;
    }

    public static int getDateCount(int year,int month){
        // Gregorian rule: divisible by 4 but not by 100, or divisible by 400, so 2000 is leap and
        // 1900 is not.
        boolean b = ((year % 4 == 0) && ((year % 100) != 0)) || ((year % 400)== 0);
        int count = 0;
        if(b){
            // Months are 1-based (2 is February); any value outside the listed months, including 0
            // or 13, falls to default and gets 30.
            switch (month){
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    count = 31;
                    break;
                case 2:
                    count = 29;
                    break;
                default:
                    count = 30;
            }
        }else{
            switch (month){
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    count = 31;
                    break;
                case 2:
                    count = 28;
                    break;
                default:
                    count = 30;
            }
        }
        return count;
    }

    public static int[] getCurrentTime(){
        // Holds year, month, day, hour and minute in local time; Time.month counts from 0, so
        // adding 1 makes the month 1-based as getDateCount expects.
        int[] times = new int[5];
        Time t= new Time();
        t.setToNow();
        times[0] = t.year;
        times[1] = t.month + 1;
        times[2] = t.monthDay;
        times[3] = t.hour;
        times[4] = t.minute;
        return times;
    }


    /**
     * 0 - 当月
     * 1 - 半年
     * 2 - 全年
     * 其他返回空串
     */

    public static String getStartDateByPosition(int index){
        String startDay = "";
        if(index<0 || index>2){
            return startDay;
        }

        Calendar current = Calendar.getInstance();
        switch (index){
            case 0:
                current.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case 1:
                int month = current.get(Calendar.MONTH);
                // Calendar months are 0-based, so 0 to 5 is January to June; in September the half
                // year starts on yyyy-07-01.
                if(month >= 0 && month <= 5){
                    current.set(Calendar.MONTH, 0);
                }else{
                    current.set(Calendar.MONTH, 6);
                }
                current.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case 2:
                current.set(Calendar.DAY_OF_MONTH, 1);
                current.set(Calendar.MONTH, Calendar.JANUARY);
                break;
        }
        // Zeroing hour, minute and second puts the moment at local midnight, which is printed in
        // GMT+8; on a device east of GMT+8 that moment is still the previous day in GMT+8, so the
        // date shown can be one day earlier.
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        Date needValue = current.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        startDay =  sdf.format( needValue );


        return startDay;
    }

    public static String getLableByPosition(int index){
        // Index meanings match getStartDateByPosition, so the label at an index names the period
        // whose start date that method returns for the same index.
        String lable = "";
        if(index<0 || index>2){
            return lable;
        }

        switch (index){
            case 0:
                lable = "当月";
                break;
            case 1:
                lable = "半年";
                break;
            case 2:
                lable = "全年";
                break;
        }
        return lable;
    }

    /**
     * @param startyear  2015
     * @param endyear    2016
     */
    public static long compareTime(String startyear,String endyear){
        // Each overload fills its missing fields with defaults, "1" for month and day and "0" for
        // hour, minute and second, then delegates. compareTime("2015","2016") is 2015-1-1 0:0:0
        // minus 2016-1-1 0:0:0, or -31536000000.
        return compareTime(startyear,"1",endyear,"1");
    }

    /**
     * @param startyear  2015
     * @param startMonth 10
     * @param endyear    2016
     * @param endMonth   11
     */
    public static long compareTime(String startyear,String startMonth,String endyear,String endMonth){
        return compareTime(startyear,startMonth,"1",endyear,endMonth,"1");
    }

    /**
     * @param startyear  2015
     * @param startMonth 10
     * @param startDay   18
     * @param endyear    2016
     * @param endMonth   10
     * @param endDay     18
     */
    public static long compareTime(String startyear,String startMonth,String startDay,String endyear,String endMonth,String endDay){
        return compareTime(startyear,startMonth,startDay,"0",endyear,endMonth,endDay,"0");
    }

    public static long compareTime(String startyear,String startMonth,String startDay,String startHour,
                                   String endyear,String endMonth,String endDay,String endHour){
        return compareTime(startyear,startMonth,startDay,startHour,"0",endyear,endMonth,endDay,endHour,"0");
    }

    public static long compareTime(String startyear,String startMonth,String startDay,String startHour,String startMin,
                                   String endyear,String endMonth,String endDay,String endHour,String endMin){
        return compareTime(startyear,startMonth,startDay,startHour,startMin,"0",
                endyear,endMonth,endDay,endHour,endMin,"0");
    }

    /**
     * 返回开始时间与结束时间的毫秒差（开始 - 结束）
     */
    public static long compareTime(String startyear,String startMonth,String startDay,String startHour,String startMin,String statSec,
                                   String endyear,String endMonth,String endDay,String endHour,String endMin,String endSec){
        // Fields are joined unpadded, as in 2015-10-1 0:0:0; the parser accepts single digits and,
        // being lenient, rolls values such as month 13 forward.
        return getTimeDifferent(startyear + "-" + startMonth + "-" + startDay + " " + startHour + ":" + startMin + ":" + statSec,
                endyear + "-" + endMonth + "-" + endDay + " " + endHour + ":" + endMin + ":" + endSec);
    }
}
