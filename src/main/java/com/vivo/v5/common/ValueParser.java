/*
 * Converts loosely typed values, either boxed numbers or strings, to int, long, float, double,
 * boolean or String, giving -1 or false instead of throwing. The int, long and float parsers all
 * go through parseDouble and narrow its result, so parseInt("3.9") gives 3.
 */
package com.vivo.v5.common;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * a class which contains some tools to parse values.
 */

public class ValueParser {
    /**
     * Matches an optional sign, then either an integer with an optional l, d or f suffix or a
     * decimal with an optional d or f suffix. Input is lowercased first, so "12L" matches.
     */
    private static Pattern mNumberPattern = Pattern.compile("[-+]?([0-9]+[ldfLDF]?|[0-9]+\\.[0-9]+[dfDF]?)");
    private static Pattern mBooleanPattern = Pattern.compile("(true|false)");
    
    public static int parseInt(Object value) {
        if (value == null) {
            return -1;
        }
        
        return (int) parseDouble(value);
    }
    
    public static long parseLong(Object value) {
        if (value == null) {
            return -1;
        }
        
        return (long) parseDouble(value);
    }
    
    public static float parseFloat(Object value) {
        if (value == null) {
            return -1;
        }
    
        return (float) parseDouble(value);
    }
    
    public static double parseDouble(Object value) {
        if (value == null) {
            return -1;
        }
        
        // Only the boxed Integer, Float, Double and Long types match here; a Short, for example,
        // is not a String either and ends at -1.
        if (isNumberClass(value.getClass())) {
            return new Double(value.toString());
        }
        
        if (String.class.equals(value.getClass())) {
            String str = ((String) value).toLowerCase();
            if (TextUtils.isEmpty(str)) {
                return -1;
            }
            Matcher matcher = mNumberPattern.matcher(str);
            if (matcher.matches()) {
                // The suffix is stripped before parsing, so "-12l" gives -12.0. Null, empty and
                // unmatched strings give -1.
                if (str.endsWith("l") || str.endsWith("d") || str.endsWith("f")) {
                    str = str.substring(0, str.length() - 1);
                }
                return Double.parseDouble(str);
            }
        }
        
        return -1;
    }
    
    public static boolean parseBoolean(Object value) {
        boolean result = false;
        if (value == null) {
            return result;
        }
    
        if (isNumberClass(value.getClass())) {
            double number = new Double(value.toString());
            // Any non-zero number is true, so 0.5 gives true and 0 gives false.
            if (number != 0.0f) {
                result = true;
            }
    
            return result;
        }
    
        if (String.class.equals(value.getClass())) {
            String str = ((String) value).toLowerCase();
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            Matcher matcher = mBooleanPattern.matcher(str);
            // Only "true" or "false" in any letter case match; every other string stays false.
            if (matcher.matches()) {
                result = Boolean.parseBoolean(str);
                return result;
            }
        }
        
        return result;
    }
    
    public static String parseString(Object value) {
        // String.valueOf gives "null" for a null value.
        return String.valueOf(value);
    }
    
    private static boolean isNumberClass(Class clz) {
        return int.class.equals(clz) || Integer.class.equals(clz) ||
                float.class.equals(clz) || Float.class.equals(clz) ||
                double.class.equals(clz) || Double.class.equals(clz) ||
                long.class.equals(clz) || Long.class.equals(clz);
    }
}
