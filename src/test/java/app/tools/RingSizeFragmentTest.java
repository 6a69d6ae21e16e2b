package app.tools;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RingSizeFragmentTest extends AppTest {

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
        open("convert_common_ringsize");
        lookUp(new int[] {R.id.convert_common_ringsize_d_mm, R.id.convert_common_ringsize_d_in, R.id.convert_common_ringsize_c_mm, R.id.convert_common_ringsize_c_in, R.id.convert_common_ringsize_us, R.id.convert_common_ringsize_uk, R.id.convert_common_ringsize_fr, R.id.convert_common_ringsize_de, R.id.convert_common_ringsize_jp, R.id.convert_common_ringsize_ch}, 9, "17.3", "0.682", "54.4", "2.14", "7", "N 1/2", "54.5", "17.25", "14", "14.5");
    }
}
