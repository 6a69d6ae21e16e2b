/*
 * Checks the resistor colour tool both ways: bands clicked to a value, and a typed value to bands.
 * Colour cells are clicked by id, with the band number first and the colour index second. Band
 * colours are read from the background of the band views through the color helper.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class ResistorColorFragmentTest extends AppTest {

    private int color(int id) {
        // The band's colour is read from its background, which must be a ColorDrawable for the
        // cast to work.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void fourBandsWithGoldTolerance() {
        start(false);
        open("elo_resistorcolor");
        // The result before any click reflects the starting state of 5 bands with a red tolerance
        // band.
        assertEquals("0 Ω ±2%", text(R.id.elo_resistorcolor_cv_result)); // 5 bands, red tolerance
        select(R.id.elo_resistorcolor_cv_spinner, 1); // 4 bands
        click(R.id.elo_resistorcolor_cv_color_2_5); // yellow 4
        click(R.id.elo_resistorcolor_cv_color_3_8); // violet 7
        click(R.id.elo_resistorcolor_cv_color_4_3); // red ×100
        click(R.id.elo_resistorcolor_cv_color_5_11); // gold 5 %
        // Digits 4 and 7 times 100 make 4700 Ω, shown as 4.7 KΩ; 4.7 K is also an E24 value at 5
        // %.
        assertEquals("4.7 KΩ ±5%", text(R.id.elo_resistorcolor_cv_result));
        assertEquals("4.7 KΩ ±5% (E24)", text(R.id.elo_resistorcolor_cv_standard));
    }

    @Test
    public void goldAndSilverMultipliersAndSilverTolerance() {
        start(false);
        open("elo_resistorcolor");
        select(R.id.elo_resistorcolor_cv_spinner, 1);
        click(R.id.elo_resistorcolor_cv_color_2_5);
        click(R.id.elo_resistorcolor_cv_color_3_8);
        click(R.id.elo_resistorcolor_cv_color_4_11); // gold ×0.1
        click(R.id.elo_resistorcolor_cv_color_5_12); // silver 10 %
        // 47 × 0.1 = 4.7 Ω, and at 10 % the standard series shown is E12.
        assertEquals("4.7 Ω ±10%", text(R.id.elo_resistorcolor_cv_result));
        assertEquals("4.7 Ω ±10% (E12)", text(R.id.elo_resistorcolor_cv_standard));
        click(R.id.elo_resistorcolor_cv_color_4_12); // silver ×0.01
        // 47 × 0.01 = 0.47 Ω.
        assertEquals("0.47 Ω ±10%", text(R.id.elo_resistorcolor_cv_result));

        select(R.id.elo_resistorcolor_cv_spinner, 0); // 3 bands: no tolerance band
        // Dropping to 3 bands keeps the value and leaves no tolerance band, so ±20 % is used.
        assertEquals("0.47 Ω ±20%", text(R.id.elo_resistorcolor_cv_result));
    }

    @Test
    public void valueToColorsAndTheStandardValue() {
        start(false);
        open("elo_resistorcolor");
        select(R.id.elo_resistorcolor_vc_input_bands, 1); // 4 bands
        type(R.id.elo_resistorcolor_vc_input_value, "4567");
        // Only two digits fit in 4 bands: 4567/100 = 45.67 rounds to 46.
        assertEquals("4.6 KΩ ±2%", text(R.id.elo_resistorcolor_vc_result)); // 46 × 100
        select(R.id.elo_resistorcolor_vc_input_tolerance, 6); // 5 %
        // At 5 % the nearest standard value shown is 4.7 K from E24.
        assertEquals("4.7 KΩ ±5% (E24)", text(R.id.elo_resistorcolor_vc_standard));
        assertEquals(Color.parseColor("#0000FF"), color(R.id.elo_resistorcolor_vc_band_3)); // 6
        assertEquals(Color.parseColor("#FFD700"), color(R.id.elo_resistorcolor_vc_band_5)); // gold

        // Clicking the standard value writes it back into the input as 4700 Ω, which then shows as
        // the result.
        click(R.id.elo_resistorcolor_vc_standard);
        assertEquals("4700", text(R.id.elo_resistorcolor_vc_input_value));
        assertEquals("4.7 KΩ ±5%", text(R.id.elo_resistorcolor_vc_result));
    }
}
