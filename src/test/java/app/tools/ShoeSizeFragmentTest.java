package app.tools;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ShoeSizeFragmentTest extends AppTest {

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
        open("convert_common_shoesize");
        lookUp(new int[] {R.id.convert_common_shoesize_men_eu, R.id.convert_common_shoesize_men_us, R.id.convert_common_shoesize_men_uk, R.id.convert_common_shoesize_men_au, R.id.convert_common_shoesize_men_jp, R.id.convert_common_shoesize_men_ru, R.id.convert_common_shoesize_men_cm, R.id.convert_common_shoesize_men_in}, 9, "43", "10", "9", "9", "28", "42", "28", "11");
        lookUp(new int[] {R.id.convert_common_shoesize_women_eu, R.id.convert_common_shoesize_women_us, R.id.convert_common_shoesize_women_uk, R.id.convert_common_shoesize_women_au, R.id.convert_common_shoesize_women_jp, R.id.convert_common_shoesize_women_ru, R.id.convert_common_shoesize_women_cm, R.id.convert_common_shoesize_women_in}, 9, "39", "8", "6", "8", "25", "38", "25", "9 7/8");
        lookUp(new int[] {R.id.convert_common_shoesize_boys_eu, R.id.convert_common_shoesize_boys_us, R.id.convert_common_shoesize_boys_uk, R.id.convert_common_shoesize_boys_jp, R.id.convert_common_shoesize_boys_ru}, 8, "34", "2", "1.5", "20", "33");
        lookUp(new int[] {R.id.convert_common_shoesize_girls_eu, R.id.convert_common_shoesize_girls_us, R.id.convert_common_shoesize_girls_uk, R.id.convert_common_shoesize_girls_jp, R.id.convert_common_shoesize_girls_ru}, 8, "30", "12", "11.5", "18", "29");
    }
}
