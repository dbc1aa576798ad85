/*
 * Null-tolerant conversions and formatting. The safeTo* helpers turn any object's trimmed text
 * into a number or string and return 0 or an empty string instead of throwing; parse failures are
 * only printed. The other helpers format coordinates and distances, compare strings, join ids, and
 * map recharge card type and operation codes to localized labels.
 */
package com.lanvevan.tracker.utils;

import android.content.Context;

import com.lanvevan.tracker.R;

import java.text.DecimalFormat;
import java.util.List;

public class ItStringUtil {
    public static boolean isEmpty(String str) {
        return (str == null || str.length() == 0) ? true : false;
    }

    /**
     * Parses the trimmed toString() as a decimal int: " 42 " gives 42, while "4.2" or "abc" give
     * 0.
     */
    public static int safeToInt(Object obj) {
        if (obj == null) {
            return 0;
        }
        try {
            return Integer.valueOf(obj.toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Follows the same rules as safeToInt but for long, so "4.2" also gives 0L.
     */
    public static long safeToLong(Object obj) {
        if (obj == null) {
            return 0L;
        }
        try {
            return Long.valueOf(obj.toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Goes through safeToString, so null and blank text both give 0.0 without printing a trace.
     */
    public static Double nullToDouble(Object obj) {
        String str = safeToString(obj);
        if ("".equals(str)) {
            return 0.0;
        }
        try {
            return Double.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    public static float safeToFloat(Object obj) {
        String str = safeToString(obj);
        if ("".equals(str)) {
            return 0.0f;
        }
        try {
            return Float.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    public static String safeToString(Object obj) {
        if (obj == null) {
            return "";
        }
        return obj.toString().trim();
    }

    /**
     * Always writes six decimals, e.g. 22.5 gives "22.500000"; the decimal separator follows the
     * default locale.
     */
    public static String formatLatLng(double latlng) {
        DecimalFormat df = new DecimalFormat("0.000000");
        return df.format(latlng);
    }

    /**
     * Writes two decimals, e.g. 3.456 gives "3.46" under DecimalFormat's default half-even
     * rounding.
     */
    public static String formatDistance(double mileage) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(mileage);
    }

    /**
     * The emptiness test runs before trimming, so whitespace-only input returns an empty string
     * rather than defaultValue.
     */
    public static String safeToString(Object obj, String defaultValue) {
        if (obj == null || isEmpty(obj.toString())) {
            return defaultValue;
        }
        return obj.toString().trim();
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null.
     */
    public static boolean stringEqual(String str1, String str2) {

        if (str1 == null && str2 == null) {
            return true;
        }

        if (str1 == null && str2 != null) {
            return false;
        }

        if (str1 != null && str2 == null) {
            return false;
        }

        return str1.equals(str2);
    }

    /**
     * Joins with commas and no spaces, e.g. [3, 7, 9] gives "3,7,9"; null or an empty list gives
     * "".
     */
    public static String joinArray(List<Integer> ids) {
        if (ids == null || ids.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) sb.append(",");
            sb.append(ids.get(i));
        }
        return sb.toString();
    }

    /**
     * 充值卡 类型 名称
     */
    public static String getCardDescription(Context context, int type) {
        // The unknown label stays for 0 and for any type not listed.
        String nameStr = context.getString(R.string.unknown);
        switch (type) {
            case 1:
                nameStr = context.getString(R.string.newCard);
                break;
            case 2:
                nameStr = context.getString(R.string.annualCard);
                break;
            case 3:
                nameStr = context.getString(R.string.lifeLongCard);
                break;
            case 4:
                nameStr = context.getString(R.string.newCardLifelong);
                break;
            case 0:
            default:
                break;
        }
        return nameStr;
    }

    /**
     * 充值卡操作名称
     */
    public static String getCardOperation(Context context, int operationType, int cardType) {

        // Unlisted operation types keep the unknown label.
        String OperationStr = context.getString(R.string.unknown);
        switch (operationType) {
            case 1:
                //生成
                OperationStr = context.getString(R.string.create);
                break;
            case 2:
                //转出
                OperationStr = context.getString(R.string.transferOut);
                break;
            case 3:
                //使用
                OperationStr = context.getString(R.string.use);
                //根据充值卡类型决定操作名称
                switch (cardType) {
                    case 1:
                    case 4:
                        //加时
                        OperationStr = context.getString(R.string.addTarget);
                        break;
                    case 2:
                    case 3:
                        //充值
                        OperationStr = context.getString(R.string.recharge);
                        break;
                }

                break;
            case 4:
                //转入
                OperationStr = context.getString(R.string.transferIn);
                break;
            // Types 5 and 6 share the same label.
            case 5:
                //退卡
                OperationStr = context.getString(R.string.returnFirst);
                break;
            case 6:
                //退卡
                OperationStr = context.getString(R.string.returnFirst);
                break;
        }

        return OperationStr;
    }

    /**
     * Whole numbers drop the decimal part: 5.0 gives "5" and 5.5 gives "5.5".
     */
    public static String cardNumberToString(double number) {
        double v = number % 1;
        if (v == 0) {
            return String.valueOf((long) number);
        } else {
            return String.valueOf(number);
        }
    }


}
