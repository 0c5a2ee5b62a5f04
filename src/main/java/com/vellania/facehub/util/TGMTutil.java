/*
 * Small string helpers: one joins a list with a delimiter, and one formats an integer with
 * grouping separators.
 */
package com.vellania.facehub.util;

import java.util.ArrayList;

public class TGMTutil {

    public static String JoinString(ArrayList<String> stringList, String delimiter) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String value : stringList) {
            stringBuilder.append(value).append(delimiter);
        }
        //Remove last delimiter
        String rt = stringBuilder.toString();
        // Each value is followed by the delimiter and one trailing copy is then cut off, so
        // ["a","b"] with ", " gives "a, b". An empty list gives an empty string.
        if (delimiter != null && !delimiter.isEmpty() && rt.endsWith(delimiter))
            rt = rt.substring(0, rt.length() - delimiter.length());
        return rt;
    }
    public static String FormatDecimal(int value)
    {
        // Grouping follows the default locale, so 1234567 gives "1,234,567" in an English locale.
        return String.format("%,d", value);
    }
}
