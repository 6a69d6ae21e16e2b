package app.tools;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DressSizeFragmentTest extends AppTest {

    /** The size tables move each other's spinners: Robolectric must report a selection the way
     *  Android does, once, after layout, and only when it changed. */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void fakeSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Picks the row in each spinner in turn and reads the whole row from all of them. */
    private void lookUp(int[] ids, int row, String... expected) {
        for (int from : ids) {
            select(from, 0);
            select(from, row);
            for (int i = 0; i < ids.length; i++)
                assertEquals(expected[i], ((Spinner) activity.findViewById(ids[i])).getSelectedItem().toString());
        }
    }

    @Test
    public void aRowIsFoundFromEverySystem() {
        start(false);
        open("convert_common_dresssize");
        lookUp(new int[] {R.id.convert_common_dresssize_bust, R.id.convert_common_dresssize_waist, R.id.convert_common_dresssize_hips, R.id.convert_common_dresssize_us, R.id.convert_common_dresssize_uk, R.id.convert_common_dresssize_eu, R.id.convert_common_dresssize_int}, 4, "88 cm", "72 cm", "97 cm", "6", "10", "38", "M");
    }
}
