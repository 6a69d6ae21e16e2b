/*
 * Checks the Roman numeral converter in both directions, and that an invalid numeral empties the
 * number field.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class RomanNumeralFragmentTest extends AppTest {

    @Test
    public void numberToRomanAndBack() {
        start(false);
        open("convert_common_romannumerals");
        type(R.id.convert_common_romannumerals_number, "1994");
        // 1994 = M + CM + XC + IV = 1000 + 900 + 90 + 4.
        assertEquals("MCMXCIV", text(R.id.convert_common_romannumerals_roman));
        type(R.id.convert_common_romannumerals_roman, "MMXXIV");
        // Typing into the Roman field converts the other way: MM + XX + IV = 2000 + 20 + 4.
        assertEquals("2024", text(R.id.convert_common_romannumerals_number));
    }

    @Test
    public void anInvalidNumeralGivesNoNumber() {
        start(false);
        open("convert_common_romannumerals");
        type(R.id.convert_common_romannumerals_roman, "XII");
        assertEquals("12", text(R.id.convert_common_romannumerals_number));
        type(R.id.convert_common_romannumerals_roman, "IIII");
        assertEquals("", text(R.id.convert_common_romannumerals_number));
    }
}
