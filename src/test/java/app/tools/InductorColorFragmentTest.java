/*
 * Checks the inductor colour code in both directions: clicked bands give a value with a tolerance,
 * and a typed value sets the band colours.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class InductorColorFragmentTest extends AppTest {

    @Test
    public void colorsToValueAndBack() {
        start(false);
        open("elo_inductorcolor");
        click(R.id.elo_inductorcolor_cv_color_1_5); // yellow 4
        click(R.id.elo_inductorcolor_cv_color_2_8); // violet 7
        click(R.id.elo_inductorcolor_cv_color_3_3); // red ×100 µH
        // 47 × 100 µH = 4700 µH, shown as 4.7 mH. With no tolerance band clicked, ±20% is shown.
        assertEquals("4.7 mH ±20%", text(R.id.elo_inductorcolor_cv_result));
        click(R.id.elo_inductorcolor_cv_color_4_11); // gold 5 %
        assertEquals("4.7 mH ±5%", text(R.id.elo_inductorcolor_cv_result));

        select(R.id.elo_inductorcolor_vc_input_value_unit, 1); // mH
        type(R.id.elo_inductorcolor_vc_input_value, "4.7");
        // With no tolerance chosen on this side, ±20% is shown again. Bands 2 and 3 must take the
        // violet and red that were clicked above for 7 and ×100.
        assertEquals("4.7 mH ±20%", text(R.id.elo_inductorcolor_vc_result));
        assertEquals(Color.parseColor("#800080"), ((ColorDrawable) activity.findViewById(R.id.elo_inductorcolor_vc_band_2).getBackground()).getColor());
        assertEquals(Color.parseColor("#FF0000"), ((ColorDrawable) activity.findViewById(R.id.elo_inductorcolor_vc_band_3).getBackground()).getColor());
    }
}
