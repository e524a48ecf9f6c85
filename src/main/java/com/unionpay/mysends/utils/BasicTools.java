/*
 * Static helpers for the app's screens: a centered short toast, current-time strings in three
 * formats, a 32-character random id, coloring one substring, empty and date checks, picking an
 * icon address by substring match on a name, turning a status code into a colored label on a
 * TextView, and checking that a string is 8 to 13 digits. No method keeps state between calls, and
 * each date formatter is created fresh for its call.
 */
package com.unionpay.mysends.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class BasicTools {
    public static int ORANGE = Color.rgb(255, 119, 18);// 橙色

    public static int GRAY = Color.rgb(200, 200, 200);// 灰色
    /**
     * Private color used only by status() for the six codes it groups with "11".
     */
    private static int DarkGreen = Color.rgb(0, 100, 0);// 深绿色


    /**
     * 显示吐司
     *
     * @param context
     * @param text
     */
    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Centers the toast on screen instead of the default position, with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 获取系统时间
     *
     * @return
     */
    public static String getDate() {
        // Gives 14 digits with no separators, year through seconds, in the device's default time
        // zone; a new formatter per call avoids sharing SimpleDateFormat, which is not
        // thread-safe.
        SimpleDateFormat sformat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        return sformat.format(date);
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static String getCurrentTime() {
        // Same clock as getDate() but readable: 19 characters with dashes, a space and colons.
        SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return sformat.format(date);
    }


    /**
     * 获取UUID
     *
     * @return
     */
    public static String getUUID() {
        // A random UUID prints as 36 characters with 4 hyphens; removing them leaves 32 hex
        // digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 设置指定文字颜色
     *
     * @param color  颜色ffff
     * @param arg0   完整的字符串
     * @param arg1   指定的字符串
     * @return
     */
    public static SpannableStringBuilder setColor(int color, String arg0, String arg1) {
        // Only the first occurrence is colored, and arg1 must occur in arg0 so that start is not
        // -1. Example: arg0 "Total 100" and arg1 "100" give start 6 and end 9.
        int start = arg0.indexOf(arg1);
        int end = start + arg1.length();
        SpannableStringBuilder style = new SpannableStringBuilder(arg0);
        // EXCLUSIVE_INCLUSIVE means text later inserted right after the span takes the color,
        // while text inserted right before it does not.
        style.setSpan(new ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * 判断字符串是否为空
     *
     * @param str
     * @return 空(true),非空(false)
     */
    public static boolean isNull(String str) {
        // 首先判断是否为空
        if ((str == null) || str.equals(""))
            return true;
        // Only null and "" count as empty; a string of spaces returns false.
        return false;
    }

    /**
     * @param str_input
     * @param rDateFormat
     * @return
     * @说明 判断是否是日期
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isDate(String str_input, String rDateFormat) {
        if (!isNull(str_input)) {
            SimpleDateFormat formatter = new SimpleDateFormat(rDateFormat);
            // Non-lenient parsing rejects out-of-range fields such as month 13 or day 32 instead
            // of rolling them into a later month or year.
            formatter.setLenient(false);
            try {
                // Only whether parse throws matters; the formatted result is discarded, and any
                // exception yields false.
                formatter.format(formatter.parse(str_input));
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * @param logisticsName
     * @return
     * @说明 根据物流公司名称获取图标地址
     */
    public static String getImageUrl(String logisticsName) {
        String str = "http://files.example:4444/files/";
        // Branches are tested in order and the first substring match wins; a name matching none
        // gets the default icon file.
        if (logisticsName.contains("圆通")) {
            str += "YTO.png";
        } else if (logisticsName.contains("申通")) {
            str += "STO.png";
        } else if (logisticsName.contains("如风达")) {
            str += "RFD.png";
        } else {
            str += "YESRUNNER.png";
        }
        return str;
    }

    /**
     * @param textView
     * @param status
     * @return
     * @说明设置状态
     */
    public static String status(TextView textView, String status) {
        // Colors are set first: four codes red, six dark green, two orange; any other code leaves
        // the TextView's current color unchanged.
        if (status.equals("12") || status.equals("14") || status.equals("16")|| status.equals("19")) {
            textView.setTextColor(Color.RED);
        } else if (status.equals("11") || status.equals("13") || status.equals("15")
                || status.equals("17") || status.equals("18") || status.equals("22")) {
            textView.setTextColor(DarkGreen);
        } else if (status.equals("20") || status.equals("21")) {
            textView.setTextColor(ORANGE);
        }
        // Labels are looked up separately from coloring; codes 11 through 22 each map to a label,
        // and anything else returns "", so "23" gives "" with the color untouched.
        String str = "";
        if (status.equals("11")) {
            // 已下单
            str = "已下单";
        } else if (status.equals("12")) {
            // 下单失败
            str = "下单失败";
        } else if (status.equals("13")) {
            // 已接单
            str = "已接单";
        } else if (status.equals("14")) {
            // 不接单
            str = "不接单";
        } else if (status.equals("15")) {
            // 已揽件
            str = "已揽件";
        } else if (status.equals("16")) {
            // 揽件失败
            str = "揽件失败";
        } else if (status.equals("17")) {
            // 派件中
            str = "派件中";
        } else if (status.equals("18")) {
            // 已签收
            str = "已签收";
        } else if (status.equals("19")) {
            // 签收失败
            str = "签收失败";
        } else if (status.equals("20")) {
            // 订单取消
            str = "已取消";
        } else if (status.equals("21")) {
            // 人工处理
            str = "人工处理";
        } else if (status.equals("22")) {
            // 已支付
            str = "已支付";
        }
        return str;
    }


    /**
     * @return 得到系统时间 yyyyMMddHHmm
     */
    public static String getSystemDate() {
        // Like getDate() but stops at minutes, giving 12 digits.
        SimpleDateFormat sformat = new SimpleDateFormat("yyyyMMddHHmm");
        Date date = new Date(System.currentTimeMillis());
        return sformat.format(date);
    }


    /**
     * 正則解析服务热线
     *
     * @param input
     * @return
     */
    public static boolean telPattern(String input) {
        L.i("BasicTools", "input == "+input);
        // The whole input must be 8 to 13 digits: "12345678" passes, "010-12345678" fails on the
        // hyphen, and 7 digits is too short.
        String pattern = "(\\d{8,13})";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        L.i("BasicTools", "结果 == " + m.matches());
        return m.matches();
    }
}
