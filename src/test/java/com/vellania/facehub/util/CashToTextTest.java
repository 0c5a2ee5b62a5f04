/*
 * Checks that CashToText spells digit strings as Vietnamese đồng amounts in two forms, once with
 * diacritics and once in plain ASCII.
 */
package com.vellania.facehub.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CashToTextTest {
    @Test
    public void amountsAreSpelledWithAndWithoutDiacritics() {
        // Each row is input, diacritic text, ASCII text. The 105 and 1025 rows cover the lẻ and
        // không trăm words for empty places, and only zero expects a lowercase start.
        String[][] cases = {
                {"0", "không đồng", "khong dong"},
                {"105", "Một trăm lẻ năm đồng", "Mot tram le nam dong"},
                {"1025", "Một ngàn không trăm hai mươi lăm đồng", "Mot ngan khong tram hai muoi lam dong"},
                {"1000000", "Một triệu đồng", "Mot trieu dong"},
                {"1234567", "Một triệu hai trăm ba mươi bốn ngàn năm trăm sáu mươi bảy đồng",
                        "Mot trieu hai tram ba muoi bon ngan nam tram sau muoi bay dong"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], CashToText.numberToString(c[0]));
            assertEquals(c[2], CashToText.numberToStringAscii(c[0]));
        }
    }
}
