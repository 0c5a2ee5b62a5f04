package com.vellania.facehub.util;

public class CashToText {

    /**
     * Spells an amount in Vietnamese words ending in "đồng". Digits are read three at a time from
     * the right. Because tv in Read has four units, at most 12 digits fit; a fifth group throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String numberToString(String soTien){
        String chu = "";
        // Only digits and '.' survive this. A '.' later reaches Integer.parseInt in Read and
        // throws NumberFormatException, so callers pass digits only.
        soTien = soTien.replaceAll("[^\\d.]", "");
        int length = soTien.length();
        String sl = "";
        // Reversed so groups can be cut from the units end: "1234567" becomes "7654321".
        for (int i = length - 1; i >= 0; i--) {
            sl = sl + soTien.charAt(i);
        }

        int x = 0;
        // Cut full groups while more than three digits remain. Each is prepended, so the highest
        // group ends up first. For 1234567 the groups are "765" (x=0), "432" (x=1) and "1" (x=2),
        // giving "Một triệu hai trăm ba mươi bốn ngàn năm trăm sáu mươi bảy đồng".
        while (length > 3) {
            int tu = x * 3;
            String stri = sl.substring(tu, tu + 3);
            chu = Read(stri, x) + chu;
            length -= 3;
            x++;
        }

        int tu = x * 3;
        // The remaining one to three digits form the highest group. For empty input this is "",
        // and the result is just "đồng".
        String stri = sl.substring(tu, length + tu);
        chu = Read(stri, x) + chu;
        // Capitalize the first letter. Only input "0" gets "không"; "000" reads every digit as
        // silent and yields "đồng".
        if (chu.length() > 1) {
            chu = chu.substring(0, 1).toUpperCase() + chu.substring(1);
        }
        else if(chu.isEmpty() && soTien.equals("0"))
        {
            chu= "không ";
        }
        chu = chu + "đồng";
        return chu;
    }

    // x holds one group of up to three digits in reversed order (units first);
    // comma selects the group's unit (none, thousand, million, billion)
    static String Read
            (String x, int comma)
    {
        String tv[] =
                {
                        "",
                        "ngàn ",
                        "triệu ",
                        "tỷ "
                };
        String ch[] =
                {
                        "không ",
                        "một ",
                        "hai ",
                        "ba ",
                        "bốn ",
                        "năm ",
                        "sáu ",
                        "bảy ",
                        "tám ",
                        "chín "
                };
        String hto[] =
                {
                        "",
                        "mươi ",
                        "trăm "
                };
        int length3 = x.length();
        String s = "";
        int i = 0;
        while (i < length3)
        {
            String strChar = "" + x.charAt(i);
            int ch1 = Integer.parseInt(strChar);
            // Zeros are mostly silent. A zero tens digit before a nonzero unit says "lẻ" (105
            // gives "một trăm lẻ năm"). A zero hundred is said only when units and tens are both
            // nonzero (1025 gives "một ngàn không trăm hai mươi lăm").
            if (ch1 == 0)
            {
                if (i == 1){
                    if (Integer.parseInt("" + x.charAt(0)) != 0){
                        s = "lẻ " + s;
                    }
                }
                else if(i == 2){
                    if (Integer.parseInt("" + x.charAt(0)) != 0 && Integer.parseInt("" + x.charAt(1)) != 0){
                        s = "không trăm " + s;
                    }
                }
            }
            else if (ch1 == 1)
            {
                // A tens digit of 1 is "mười" rather than "một mươi".
                if (i == 1)
                {
                    s = "mười " + s;
                }
                else
                {
                    s = "một " + hto[i] + s;
                }
            }
            else if (ch1 == 5)
            {
                // A units 5 is "lăm" after a nonzero tens digit (15 gives "mười lăm") and "năm"
                // otherwise.
                if (i == 0)
                {
                    if(x.length() <= 1 || Integer.parseInt("" + x.charAt(1)) == 0){
                        s = "năm " + s;
                    }else{
                        s = "lăm " + s;
                    }
                }
                else
                {
                    s = "năm " + hto[i] + s;
                }
            }
            else
            {
                s = ch[ch1] + hto[i] + s;
            }
            ++i;
        }
        // An all-zero group adds no unit word, so 1000000 reads "một triệu" with no "ngàn".
        if (s.length() > 0)
        {
            s = s + tv[comma];
        }
        return s;
    }



    /**
     * Same steps as numberToString, but the words carry no diacritics.
     */
    public static String numberToStringAscii(String soTien){
        String chu = "";
        soTien = soTien.replaceAll("[^\\d.]", "");
        int length = soTien.length();
        String sl = "";
        for (int i = length - 1; i >= 0; i--) {
            sl = sl + soTien.charAt(i);
        }

        int x = 0;
        while (length > 3) {
            int tu = x * 3;
            String stri = sl.substring(tu, tu + 3);
            chu = ReadAscii(stri, x) + chu;
            length -= 3;
            x++;
        }

        int tu = x * 3;
        String stri = sl.substring(tu, length + tu);
        chu = ReadAscii(stri, x) + chu;
        if (chu.length() > 1) {
            chu = chu.substring(0, 1).toUpperCase() + chu.substring(1);
        }
        else if(chu.isEmpty() && soTien.equals("0"))
        {
            chu= "khong ";
        }
        chu = chu + "dong";
        return chu;
    }

    /**
     * Mirror of Read with unaccented words; both must change together.
     */
    static String ReadAscii
            (String x, int comma)
    {
        String tv[] =
                {
                        "",
                        "ngan ",
                        "trieu ",
                        "ty "
                };
        String ch[] =
                {
                        "khong ",
                        "mot ",
                        "hai ",
                        "ba ",
                        "bon ",
                        "nam ",
                        "sau ",
                        "bay ",
                        "tam ",
                        "chin "
                };
        String hto[] =
                {
                        "",
                        "muoi ",
                        "tram "
                };
        int length3 = x.length();
        String s = "";
        int i = 0;
        while (i < length3)
        {
            String strChar = "" + x.charAt(i);
            int ch1 = Integer.parseInt(strChar);
            if (ch1 == 0)
            {
                if (i == 1){
                    if (Integer.parseInt("" + x.charAt(0)) != 0){
                        s = "le " + s;
                    }
                }
                else if(i == 2){
                    if (Integer.parseInt("" + x.charAt(0)) != 0 && Integer.parseInt("" + x.charAt(1)) != 0){
                        s = "khong tram " + s;
                    }
                }
            }
            else if (ch1 == 1)
            {
                if (i == 1)
                {
                    s = "muoi " + s;
                }
                else
                {
                    s = "mot " + hto[i] + s;
                }
            }
            else if (ch1 == 5)
            {
                if (i == 0)
                {
                    if(x.length() <= 1 || Integer.parseInt("" + x.charAt(1)) == 0){
                        s = "nam " + s;
                    }else{
                        s = "lam " + s;
                    }
                }
                else
                {
                    s = "nam " + hto[i] + s;
                }
            }
            else
            {
                s = ch[ch1] + hto[i] + s;
            }
            ++i;
        }
        if (s.length() > 0)
        {
            s = s + tv[comma];
        }
        return s;
    }
}
