package app.tools;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HatSizeFragmentTest extends AppTest {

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
        open("convert_common_hatsize");
        lookUp(new int[] {R.id.convert_common_hatsize_adults_c_cm, R.id.convert_common_hatsize_adults_c_in, R.id.convert_common_hatsize_adults_int, R.id.convert_common_hatsize_adults_us, R.id.convert_common_hatsize_adults_uk}, 4, "56", "22", "M", "7", "6 7/8");
        lookUp(new int[] {R.id.convert_common_hatsize_children_c_cm, R.id.convert_common_hatsize_children_c_in, R.id.convert_common_hatsize_children_age, R.id.convert_common_hatsize_children_us, R.id.convert_common_hatsize_children_uk}, 2, "40", "15 3/4", "3–6 months", "5", "4 7/8");
    }
}
