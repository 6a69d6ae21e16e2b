/*
 * Checks that the number-base converter fills the other three fields from whichever one is typed
 * in: first decimal as the source, then binary.
 */
package com.solraNex.CalcKit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertCommonNumbersFragmentTest extends AppTest {

    @Test
    public void decimalAndBinaryConvertBothWays() {
        start(false);
        open("convert_common_numbers");
        type(R.id.convert_common_numbers_decimal, "255");
        // Binary output is split into groups of four digits with a space.
        assertEquals("1111 1111", text(R.id.convert_common_numbers_binary));
        assertEquals("377", text(R.id.convert_common_numbers_octal));
        assertEquals("FF", text(R.id.convert_common_numbers_hex));

        // Typing into binary makes it the source, so the decimal field is rewritten from it.
        type(R.id.convert_common_numbers_binary, "101010");
        assertEquals("42", text(R.id.convert_common_numbers_decimal));
        assertEquals("52", text(R.id.convert_common_numbers_octal));
        assertEquals("2A", text(R.id.convert_common_numbers_hex));
    }
}
