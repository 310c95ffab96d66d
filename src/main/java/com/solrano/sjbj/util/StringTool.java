/*
 * Offers string helpers: removing every match of a regex from content, mapping color names to hex
 * strings, and splitting a float's text at the decimal point.
 */
package com.solrano.sjbj.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTool {

    /**
     * Non-greedy patterns that match "(img/)…(/img)" and "(url=…(/url)" blocks, each match as
     * short as possible.
     */
    public static String pattern_img = "\\(img/\\).*?\\(/img\\)";
    public static String pattern_url = "\\(url=.*?\\(/url\\)";

    /**
     * DOTALL lets a match span line breaks. Each match is logged and replaced with nothing. If the
     * pattern is invalid or content is null, the exception is printed and content is returned
     * unchanged.
     */
    public static String replace2Null(String pattern, String content) {
        try {
            StringBuffer sb = new StringBuffer();
            Pattern r = Pattern.compile(pattern, Pattern.DOTALL);
            Matcher m = r.matcher(content);
            while (m.find()) {
                Log.v("replace2Null", m.group());
                m.appendReplacement(sb, "");
            }
            m.appendTail(sb);
            Log.v("replace2Null", "sb  = " + sb.toString());
            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 解析客户端使用的颜色值
     *
     * @param color
     * @return
     */
    public static String parseColor(String color) {
        // Any name other than red, green or orange maps to an empty string.
        if ("red".equals(color)) {
            return "#FF0000";
        } else if ("green".equals(color)) {
            return "#00FF00";
        } else if ("orange".equals(color)) {
            return "#FF7F00";
        } else {
            return "";
        }
    }

    /**
     * Splits the float's text on the dot: 3.5f gives ["3","5"]. Exponent forms keep the exponent
     * in the second part: 1.0E10 gives ["1","0E10"].
     */
    public static String[] spiltFloat(float num) {
        try {
            String a = num + "";
            return a.split("\\.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
