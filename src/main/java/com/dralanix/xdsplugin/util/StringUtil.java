/*
 * Formats numbers, dates and paces for display, validates and counts characters in input text,
 * masks phone numbers and other strings, trims text to a UTF-8 byte limit, and converts kilometres
 * to miles. The sortUi formatters treat a negative value as missing and return a dash placeholder,
 * with the unit appended where one is given. Date methods format epoch milliseconds with
 * SimpleDateFormat in the default time zone, and several read their pattern or placeholder from
 * string resources through XdsApplication. All methods are static, and the only state is constants
 * and precompiled patterns.
 */
package com.dralanix.xdsplugin.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;

import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtil {
    private static final String TAG = StringUtil.class.getSimpleName() + "_DEBUG";

    // 0-- 无小数
    // 0.0-- 有1位小数
    // 0.00-- 有2位小数
    // 不自动转化单位[单位值是否有效]
    public static String sortUiLong(long value, String unit) {
        // Negative input prints as "--" plus the unit, so (-1, "km") gives "--km". A null unit
        // becomes empty so that "null" is never printed.
        if (value < 0) {
            if (unit == null) {
                unit = "";
            }
            return "--" + unit;
        }
        if (unit == null) {
            unit = "";
        }
        return value + unit;
    }

    public static String sortUiLong(long value) {
        if (value < 0) {
            return "--";
        }
        return String.valueOf(value);
    }

    public static String sortUiDouble0(double value, String unit) {
        if (value < 0) {
            if (unit == null) {
                unit = "";
            }
            return "--" + unit;
        }
        // "#" keeps no fraction digits, and DecimalFormat rounds HALF_EVEN by default, so 2.5
        // gives "2" and 3.5 gives "4".
        DecimalFormat df0 = new DecimalFormat("#");
        if (unit == null) {
            unit = "";
        }
        return df0.format(value) + unit;
    }


    public static String sortUiDouble1(double value) {
        if (value < 0) {
            return "--";
        }
        // "#0.0" always prints one decimal and at least one integer digit, so 0.25 gives "0.2"
        // under HALF_EVEN. The decimal separator follows the default locale.
        DecimalFormat df0 = new DecimalFormat("#0.0");
        return df0.format(value);
    }

    public static String sortUiDouble1NoRound(double value) {
        if (value < 0) {
            return "--";
        }
        DecimalFormat df0 = new DecimalFormat("#0.0");
        // Negatives have already returned, so FLOOR simply cuts off extra digits: 3.99 gives "3.9"
        // where the rounding version gives "4.0".
        df0.setRoundingMode(RoundingMode.FLOOR);// 不四舍五入，直接进行截断
        return df0.format(value);
    }

    public static String sortUiDouble1(double value, String unit) {
        if (value < 0) {
            if (unit == null) {
                unit = "";
            }
            return "--" + unit;
        }
        DecimalFormat df0 = new DecimalFormat("#0.0");
        if (unit == null) {
            unit = "";
        }
        return df0.format(value) + unit;
    }

    public static String sortUiDouble2(double value) {
        if (value < 0) {
            return "--";
        }
        // Always two decimals, so 1.5 gives "1.50".
        DecimalFormat df0 = new DecimalFormat("#0.00");
        return df0.format(value);
    }

    public static String sortUiDouble2(double value, String unit) {
        if (value < 0) {
            if (unit == null) {
                unit = "";
            }
            return "--" + unit;
        }
        DecimalFormat df0 = new DecimalFormat("#0.00");
        if (unit == null) {
            unit = "";
        }
        return df0.format(value) + unit;
    }

    //unix时间格式化，月份补零与不补零，日期补零与不补零
    public static String sortUiUnixTimeMsToMD(long unixTime, boolean isReg) {
        if (unixTime < 0) {
            return "--/--";
        }
        // isReg pads month and day to two digits, so 5 March gives "03/05" when true and "3/5"
        // when false.
        SimpleDateFormat sdf = new SimpleDateFormat(isReg ? "MM/dd" : "M/d", Locale.ENGLISH);
        return sdf.format(new Date(unixTime));
    }

    public static String sortUiUnixTimeMsYMDHM(long unixTime) {
        try {
            String formatStr;
            if (unixTime < 0) {
                // For a negative time, the resource text itself is returned as the placeholder,
                // not formatted.
                formatStr = XdsApplication.get().getResStr(R.string.date_time_dft_00);
                return formatStr;
            }
            // The pattern comes from resources, so an invalid pattern there makes SimpleDateFormat
            // throw. That is logged, and an empty string is returned.
            formatStr = XdsApplication.get().getResStr(R.string.fmt_data_time_01);
            SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.ENGLISH);
            return sdf.format(new Date(unixTime));
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return "";
    }

    public static String sortUiUnixTimeMsYMDHM_noSpace(long unixTime) {
        try {
            String formatStr = XdsApplication.get().getResStr(R.string.fmt_data_time_01);
            if (unixTime < 0) {
                // For negative input, the fmt_data_time_02 text is returned as the result rather
                // than used as a pattern. Otherwise fmt_data_time_01 is the pattern.
                formatStr = XdsApplication.get().getResStr(R.string.fmt_data_time_02);
                return formatStr;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.ENGLISH);
            return sdf.format(new Date(unixTime));
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return "";
    }

    public static String sortUiUnixTimeMsMDHM(long unixTime) {
        try {
            String formatStr;
            if (unixTime < 0) {
                formatStr = XdsApplication.get().getResStr(R.string.car_last_pos_date_dft);
                return formatStr;
            }
            formatStr = XdsApplication.get().getResStr(R.string.fmt_data_time_03);
            SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.ENGLISH);
            return sdf.format(new Date(unixTime));
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return "";
    }

    public static String sortUiUnixTimeMsYMDHM_A(long unixTime) {
        try {
            // The pattern is fixed here, so the output depends only on the default time zone, not
            // on resources.
            String formatStr = "yyyy/MM/dd HH:mm";
            if (unixTime < 0) {
                return "--/--/-- --:--";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.ENGLISH);
            return sdf.format(new Date(unixTime));
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return "";
    }

    //以速度值取配速显示(min/km单位速度时可设置speed单位km/h,min/mile单位速度时可设置speed单位mile/h)
    public static String sortReciprocalSpeed(double speed){
        if(speed < 0){
            return "--'--\'\'";
        }
        //速度接近0时，反馈一个无穷大
        if(speed < 0.001){
            // A speed between 0 and 0.001 would give a pace of at least 3.6 million seconds, so
            // infinity symbols are shown instead.
            return "∞'∞\'\'";
        }
        // Pace is 3600 / speed seconds per unit, split into minutes and seconds. Speed 12 gives
        // 300 seconds, printed 5'0''. Speed 7 gives 514.28 seconds, printed 8'34''.
        double secondsPerHour = 60 * 60;
        double secondsPerUnit = secondsPerHour / speed;
        long min = (long) (secondsPerUnit / 60);
        // Both parts are truncated rather than rounded, so 59.9 leftover seconds print as 59.
        long sec = (long) (secondsPerUnit % 60);
        return min + "'" + sec + "\'\'";
    }

    // 设置DIN字体
    public static void setType(Context context, TextView numTextView) {
        // The font asset is loaded again on each call. A missing asset makes createFromAsset
        // throw, and nothing here catches it.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Medium.otf");
        numTextView.setTypeface(tf);
    }

    /**
     * 验证手机号码
     * 国内号码
     */
    public static boolean isChinaCellphoneLegal(String phoneNumber) {
        // The length must be exactly 11 first. The pattern then requires a leading 1, a second
        // digit from 3 to 9, and nine more digits, so a number starting "12" fails.
        if (phoneNumber == null || phoneNumber.length() != 11) {
            return false;
        }
        try {
            String regex = "^1[3-9]\\d{9}$";
            Pattern phonePattern = Pattern.compile(regex);
            Matcher matcher = phonePattern.matcher(phoneNumber);
            return matcher.matches();
        }catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
        }
        return false;
    }

    //参数校验相关(以下方法不建议擅自删除修改,以免造成不可预知问题)
    //————————————————————
    private static final Pattern PATTERN_NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
    /**
     * PATTERN_NUMBER accepts an optional minus sign and digits with an optional fraction, so
     * "-3.5" matches but ".5" and "3." do not. PATTERN_NUM_ENG allows only ASCII letters and
     * digits.
     */
    private static final Pattern PATTERN_NUM_ENG = Pattern.compile("^[A-Za-z0-9]+$");
    /**
     * Adds the ideographs U+4E00 to U+9FA5 and the underscore to the ASCII letters and digits.
     */
    private static final Pattern PATTERN_NUM_ENG_CHS = Pattern.compile("^[\\u4E00-\\u9FA5A-Za-z0-9_]+$");
    /**
     * Null returns false and the empty string returns true. matches() requires the whole string to
     * fit the pattern.
     */
    public static boolean isNumberOrEmpty(String content){
        if(content == null){
            return false;
        }
        try {
            if ("".equals(content)) {
                return true;
            }
            return PATTERN_NUMBER.matcher(content).matches();
        } catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
        }
        return false;
    }
    public static boolean isNumEngOrEmpty(String content){
        if(content == null){
            return false;
        }
        try {
            if ("".equals(content)) {
                return true;
            }
            return PATTERN_NUM_ENG.matcher(content).matches();
        } catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
        }
        return false;
    }
    public static boolean isNumEngChsOrEmpty(String content){
        if(content == null){
            return false;
        }
        try {
            if ("".equals(content)) {
                return true;
            }
            return PATTERN_NUM_ENG_CHS.matcher(content).matches();
        }catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
        }
        return false;
    }
    //统计字符串中汉字的数量
    public static int calcChineseCharactersCount(String input) {
        int count = 0;
        try {
            if (input != null && !input.isEmpty()) {
                // Counts each char in U+4E00 to U+9FA5. Other CJK blocks and full-width
                // punctuation are not counted.
                String regex = "[\\u4e00-\\u9fa5]";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(input);
                while (matcher.find()) {
                    count++;
                }
            }
        }catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
        }
        return count;
    }
    //统计字符串中ascii码字符数量,不含汉字
    public static int calcAsciiCharactersCount(String input) {
        int count = 0;
        if (input != null && !input.isEmpty()) {
            for (int i = 0; i < input.length(); i++) {
                // Any char at or below 255 counts, so Latin-1 letters count along with ASCII. Both
                // halves of a surrogate pair are above 255, so neither counts.
                if ((int) input.charAt(i) <= 255) {
                    count++;
                }
            }
            return count;
        }
        return count;
    }
    public static String formatFloat1Decimal(float value){
        try {
            // "#.#" drops trailing zeros and allows zero integer digits, so 2.0f gives "2" and
            // 0.5f gives ".5". Rounding is HALF_EVEN.
            DecimalFormat df = new DecimalFormat("#.#");
            return df.format(value);
        }catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
        }
        return "";
    }
    public static String formatFloat2Decimal(float value){
        try {
            DecimalFormat df = new DecimalFormat("#.##");
            return df.format(value);
        }catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
        }
        return "";
    }

    //小数后边只保留一位小数
    public static String formatDouble1Decimal(double value){
        try {
            DecimalFormat df = new DecimalFormat("#.#");
            return df.format(value);
        }catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
        }
        return "";
    }
    
    //小数后只保留两位
    public static String formatDouble2Decimal(double value){
        try {
            DecimalFormat df = new DecimalFormat("#.##");
            return df.format(value);
        }catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
        }
        return "";
    }

    //限制utf-8文本编码实际字节不超过xlen
    public static String limitUtf8StringBytesLength(String src, int xlen){
        // Null, empty or a non-positive limit give "". Text that already fits in xlen bytes is
        // returned unchanged.
        if(src == null || src.isEmpty()){
            return "";
        }
        if(xlen <= 0){
            return "";
        }
        String sResult = "";
        try {
            byte[] xBytes = src.getBytes(StandardCharsets.UTF_8);
            int byteCnt = xBytes.length;
            if(byteCnt <= xlen){
                sResult = src;
                return sResult;
            }
            // Each char encodes to at least one byte, so cutting to xlen chars can only shrink the
            // text toward the limit.
            if(src.length() <= xlen){
                sResult = src;
            }else{
                sResult = src.substring(0, xlen);
            }
            byteCnt = sResult.getBytes(StandardCharsets.UTF_8).length;
            if(byteCnt <= xlen){
                return sResult;
            }
            int nOverByte = byteCnt - xlen;
            // Removing nOverByte / 4 chars makes a first cut, and the loop below then drops one
            // char at a time until the text fits. Example: 10 three-byte chars with xlen 10 are 30
            // bytes. The overflow of 20 removes 5 chars, leaving 15 bytes, and the loop removes 2
            // more, ending at 9 bytes.
            int nEstOverSub = nOverByte / 4;
            sResult = sResult.substring(0, sResult.length() - nEstOverSub);
            byteCnt = sResult.getBytes(StandardCharsets.UTF_8).length;
            while(byteCnt > xlen){
                sResult = sResult.substring(0, sResult.length() - 1);
                byteCnt = sResult.getBytes(StandardCharsets.UTF_8).length;
            }
        }catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
            sResult = "";
        }
        return sResult;
    }
    
    //————————————————————

    //生成手机面码,第4-7位用*代替
    public static String getTelephoneMask(String telephone){
        if(telephone == null){
            return "";
        }
        if(telephone.length() <= 3){
            return telephone;
        }
        char[] telChar = telephone.toCharArray();
        // Replaces positions 3 to 6 where they exist. An 11-digit number keeps its first three and
        // last four characters, and a 5-char input becomes its first three followed by "**".
        for(int i=3; i<7; i++){
            if(i < telChar.length){
                telChar[i] = '*';
            }
        }
        return String.valueOf(telChar);
    }

    //清理json字符串中的转义字符
    public static String clearEscapeCharForJsonStr(String src){
        String retStr = src;
        try {
            // Strips one leading and one trailing quote and then every backslash. The JSONObject
            // parse only tests the result, which is returned whether or not it parses. A null src
            // throws inside the try and comes back as null.
            if(retStr.startsWith("\"")){
                retStr = retStr.substring(1);
            }
            if(retStr.endsWith("\"")){
                retStr = retStr.substring(0, retStr.length() -1);
            }
            retStr = retStr.replace("\\", "");
            JSONObject jsonObject = new JSONObject(retStr);
            if(jsonObject.length() > 0){
                return retStr;
            }
        }catch (Exception e){
            LogUtil.writeLog(TAG, "exception when clear escape char.(" + e.toString() + ")");
        }

        return retStr;
    }
    
    // 按长度保留首尾部分字符，中间加***
    public static String addMask(String str) {
        String xReturn = "***";
        if (str == null) {
            return "***";
        }
        try {
            int nLen = str.length();
            // The longer the input, the more characters are kept at each end. Lengths up to 3 give
            // "***", length 5 "abcde" gives "***de", length 8 "abcdefgh" gives "ab***gh", and
            // lengths 11 to 12 keep 3 characters per end.
            if (nLen <= 3) {
                return xReturn;
            }
            if (nLen <= 6) {
                xReturn = "***" + str.substring(nLen - 2, nLen);
            } else if (nLen <= 9) {
                xReturn = str.substring(0, 2);
                xReturn += "***";
                xReturn += str.substring(nLen - 2, nLen);
            } else if (nLen <= 12) {
                xReturn = str.substring(0, 3);
                xReturn += "***";
                xReturn += str.substring(nLen - 3, nLen);
            }else if(nLen <= 18) {
                xReturn = str.substring(0, 4);
                xReturn += "***";
                xReturn += str.substring(nLen - 4, nLen);
            }else if(nLen <= 30) {
                xReturn = str.substring(0, 5);
                xReturn += "***";
                xReturn += str.substring(nLen - 5, nLen);
            }else{
                xReturn = str.substring(0, 9);
                xReturn += "***";
                xReturn += str.substring(nLen - 9, nLen);
            }
        }catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
        }
        return xReturn;
    }

    //单位符号米公里转英里符号英里
    private final static double MILE_PER_KILOMETER = 0.621371192237;
    /**
     * Multiplies by miles per kilometre, so 10 km gives about 6.214 miles.
     */
    public static double chgKilometersToMiles(double kilometers){
        return kilometers * MILE_PER_KILOMETER;
    }
}
