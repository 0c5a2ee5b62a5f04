/*
 * Turns a digit string into Vietnamese words for a money amount. numberToString strips the input,
 * reverses it and cuts it into three-digit groups from the right. Each group goes with its index
 * to Read, whose words end in the group's unit and are prepended so the highest group leads. The
 * phrase is then capitalized and closed with the currency word. numberToStringAscii and ReadAscii
 * follow the same path with unaccented words and share no state with the accented pair.
 */
package com.vellania.facehub.util;

public class CashToText {

    /**
     * Spells an amount in Vietnamese words ending in "đồng". Digits are read three at a time from
     * the right. Because groupUnits in Read has four entries, at most 12 digits fit; a fifth group
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String numberToString(String soTien){
        String chu = "";
        // Only digits and dots survive, so a grouped input such as "1,500,000" becomes "1500000".
        soTien = soTien.replaceAll("[^\\d.]", "");
        int length = soTien.length();
        String reversed = "";
        // Reversing puts the units digit at index 0, so every group starts at a multiple of three
        // and Read sees units first.
        for (int i = length - 1; i >= 0; i--) {
            reversed = reversed + soTien.charAt(i);
        }

        int groupIndex = 0;
        // Cut full groups while more than three digits remain. Each is prepended, so the highest
        // group ends up first. For 1234567 the groups are "765" (groupIndex=0), "432"
        // (groupIndex=1) and "1" (groupIndex=2), giving
        // "Một triệu hai trăm ba mươi bốn ngàn năm trăm sáu mươi bảy đồng".
        while (length > 3) {
            int start = groupIndex * 3;
            String group = reversed.substring(start, start + 3);
            chu = Read(group, groupIndex) + chu;
            length -= 3;
            groupIndex++;
        }

        int start = groupIndex * 3;
        // The one to three digits left form the highest group; for an empty input this is the
        // empty string.
        String group = reversed.substring(start, length + start);
        chu = Read(group, groupIndex) + chu;
        // Only the first character of the whole phrase is upper-cased; Read emits lower case
        // throughout.
        if (chu.length() > 1) {
            chu = chu.substring(0, 1).toUpperCase() + chu.substring(1);
        }
        else if(chu.isEmpty() && soTien.equals("0"))
        {
            // The input "0" yields no words from Read, so it is spelled out here; other all-zero
            // inputs such as "000" keep an empty phrase and return only "đồng".
            chu= "không ";
        }
        chu = chu + "đồng";
        return chu;
    }

    // digits holds one group of up to three digits in reversed order (units first);
    // groupIndex selects the group's unit (none, thousand, million, billion)
    static String Read
            (String digits, int groupIndex)
    {
        String groupUnits[] =
                {
                        "",
                        "ngàn ",
                        "triệu ",
                        "tỷ "
                };
        String digitWords[] =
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
        String placeUnits[] =
                {
                        "",
                        "mươi ",
                        "trăm "
                };
        // Digits are visited units first and each phrase is prepended, so the hundreds word ends
        // up leftmost: group "321" (the number 123) builds "ba ", then "hai mươi ba ", then "một
        // trăm hai mươi ba ".
        String words = "";
        int i = 0;
        while (i < digits.length())
        {
            int digit = Integer.parseInt("" + digits.charAt(i));
            if (digit == 0)
            {
                // A zero says nothing in the units place; in the tens place it becomes "lẻ" when
                // the units digit is non-zero, so "501" (105) reads "một trăm lẻ năm ".
                if (i == 1){
                    if (Integer.parseInt("" + digits.charAt(0)) != 0){
                        words = "lẻ " + words;
                    }
                }
                else if(i == 2){
                    // A zero hundreds digit reads "không trăm" only when both lower digits are
                    // non-zero, so 1023 gives "Một ngàn không trăm hai mươi ba đồng", while 1005
                    // and 1020 get no hundreds word.
                    if (Integer.parseInt("" + digits.charAt(0)) != 0 && Integer.parseInt("" + digits.charAt(1)) != 0){
                        words = "không trăm " + words;
                    }
                }
            }
            else if (digit == 1)
            {
                // A tens-place one is "mười" rather than "một mươi"; elsewhere a one is "một" plus
                // the place word, so 21 reads "hai mươi một".
                if (i == 1)
                {
                    words = "mười " + words;
                }
                else
                {
                    words = "một " + placeUnits[i] + words;
                }
            }
            else if (digit == 5)
            {
                if (i == 0)
                {
                    // A units five after a non-zero tens digit reads "lăm", so 15 is "mười lăm";
                    // alone or after a zero tens digit it stays "năm".
                    if(digits.length() <= 1 || Integer.parseInt("" + digits.charAt(1)) == 0){
                        words = "năm " + words;
                    }else{
                        words = "lăm " + words;
                    }
                }
                else
                {
                    words = "năm " + placeUnits[i] + words;
                }
            }
            else
            {
                words = digitWords[digit] + placeUnits[i] + words;
            }
            ++i;
        }
        // An all-zero group yields no words and so no unit: for 1000000 the two lower groups add
        // nothing and the result is "Một triệu đồng".
        if (words.length() > 0)
        {
            words = words + groupUnits[groupIndex];
        }
        return words;
    }



    /**
     * Same steps as numberToString, with ReadAscii supplying the words and "dong" as the currency
     * word.
     */
    public static String numberToStringAscii(String soTien){
        String chu = "";
        soTien = soTien.replaceAll("[^\\d.]", "");
        int length = soTien.length();
        String reversed = "";
        for (int i = length - 1; i >= 0; i--) {
            reversed = reversed + soTien.charAt(i);
        }

        int groupIndex = 0;
        while (length > 3) {
            int start = groupIndex * 3;
            String group = reversed.substring(start, start + 3);
            chu = ReadAscii(group, groupIndex) + chu;
            length -= 3;
            groupIndex++;
        }

        int start = groupIndex * 3;
        String group = reversed.substring(start, length + start);
        chu = ReadAscii(group, groupIndex) + chu;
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
     * Mirrors Read with unaccented tables; its tens-place one gives "muoi ", the same text other
     * tens digits get as their place word, so 10 reads "Muoi dong" and 20 reads "Hai muoi dong".
     */
    static String ReadAscii
            (String digits, int groupIndex)
    {
        String groupUnits[] =
                {
                        "",
                        "ngan ",
                        "trieu ",
                        "ty "
                };
        String digitWords[] =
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
        String placeUnits[] =
                {
                        "",
                        "muoi ",
                        "tram "
                };
        String words = "";
        int i = 0;
        while (i < digits.length())
        {
            int digit = Integer.parseInt("" + digits.charAt(i));
            if (digit == 0)
            {
                if (i == 1){
                    if (Integer.parseInt("" + digits.charAt(0)) != 0){
                        words = "le " + words;
                    }
                }
                else if(i == 2){
                    if (Integer.parseInt("" + digits.charAt(0)) != 0 && Integer.parseInt("" + digits.charAt(1)) != 0){
                        words = "khong tram " + words;
                    }
                }
            }
            else if (digit == 1)
            {
                if (i == 1)
                {
                    words = "muoi " + words;
                }
                else
                {
                    words = "mot " + placeUnits[i] + words;
                }
            }
            else if (digit == 5)
            {
                if (i == 0)
                {
                    if(digits.length() <= 1 || Integer.parseInt("" + digits.charAt(1)) == 0){
                        words = "nam " + words;
                    }else{
                        words = "lam " + words;
                    }
                }
                else
                {
                    words = "nam " + placeUnits[i] + words;
                }
            }
            else
            {
                words = digitWords[digit] + placeUnits[i] + words;
            }
            ++i;
        }
        if (words.length() > 0)
        {
            words = words + groupUnits[groupIndex];
        }
        return words;
    }
}
