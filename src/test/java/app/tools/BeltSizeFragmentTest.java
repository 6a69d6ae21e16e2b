package app.tools;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BeltSizeFragmentTest extends AppTest {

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
        open("convert_common_beltsize");
        lookUp(new int[] {R.id.convert_common_beltsize_women_numerical, R.id.convert_common_beltsize_women_general, R.id.convert_common_beltsize_women_dress, R.id.convert_common_beltsize_women_waist_in, R.id.convert_common_beltsize_women_waist_cm, R.id.convert_common_beltsize_women_belt_in, R.id.convert_common_beltsize_women_belt_cm}, 3, "31–32", "M", "8–10", "28–30", "71–76", "31–32", "79–81");
        lookUp(new int[] {R.id.convert_common_beltsize_men_numerical, R.id.convert_common_beltsize_men_general, R.id.convert_common_beltsize_men_waist_in, R.id.convert_common_beltsize_men_waist_cm, R.id.convert_common_beltsize_men_belt_in, R.id.convert_common_beltsize_men_belt_cm}, 3, "34", "M", "30.5–32", "77–81", "33–34", "84–86");
    }
}
