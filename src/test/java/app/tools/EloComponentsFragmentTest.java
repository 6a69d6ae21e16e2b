/*
 * Checks component totals: two rows of 100 give 200 in series and 100·100/200 = 50 in parallel.
 * Switching the spinner to capacitors swaps the two totals and changes the unit label.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class EloComponentsFragmentTest extends AppTest {

    @Test
    public void seriesAndParallelTotals() {
        start(false);
        open("elo_components");
        // The first two rows of the fields container get their values through setText on their
        // inputs, not through type().
        ViewGroup rows = activity.findViewById(R.id.elo_components_fields);
        ((EditText) rows.getChildAt(0).findViewById(R.id.field_input)).setText("100");
        ((EditText) rows.getChildAt(1).findViewById(R.id.field_input)).setText("100");
        // idle() is called because the texts were set directly rather than typed.
        idle();
        assertEquals("200", text(R.id.elo_components_total_series));
        assertEquals("50", text(R.id.elo_components_total_parallel));

        select(R.id.elo_components_spinner, 1); // capacitors add up in parallel
        assertEquals("50", text(R.id.elo_components_total_series));
        assertEquals("200", text(R.id.elo_components_total_parallel));
        assertEquals("(μF)", text(R.id.elo_components_total_series_unit));
    }
}
