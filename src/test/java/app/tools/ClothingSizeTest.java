/*
 * Checks the clothing-size tables, where every size system has its own spinner and picking a row
 * in one spinner moves the others to the same row. For each table, lookUp picks a row from every
 * spinner in turn and asserts that all the spinners show that row's values, so a broken link in
 * either direction fails. A Robolectric property is set before each test and cleared after it, so
 * the spinners report selections as they do on a device.
 */
package app.tools;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The clothing-size tables: a row is looked up from each of its systems. */
public class ClothingSizeTest extends AppTest {

    /** The size tables move each other's spinners: Robolectric must report a selection the way
     *  Android does, once, after layout, and only when it changed. */
    @Before
    public void realSpinners() {
        // Set before each test body runs, and so before its start() call builds the activity.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void fakeSpinners() {
        // Cleared after each test so other test classes keep Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Picks the row in each spinner in turn and reads the whole row from all of them. */
    private void lookUp(int[] ids, int row, String... expected) {
        // ids and expected run in parallel: expected[i] is the text spinner ids[i] must show for
        // the chosen row.
        for (int from : ids) {
            // Selecting 0 first makes the next select a real change even when the spinner already
            // sits on that row, because a selection is reported only when it changes.
            select(from, 0);
            select(from, row);
            // Every spinner, including the one just picked, must show the row's value.
            for (int i = 0; i < ids.length; i++)
                assertEquals(expected[i], ((Spinner) activity.findViewById(ids[i])).getSelectedItem().toString());
        }
    }

    @Test
    public void shoeSize() {
        start(false);
        open("convert_common_shoesize");
        // Row 9 of the men's table, read across EU, US, UK, AU, JP, RU, cm and IN.
        lookUp(new int[] {R.id.convert_common_shoesize_men_eu, R.id.convert_common_shoesize_men_us, R.id.convert_common_shoesize_men_uk, R.id.convert_common_shoesize_men_au, R.id.convert_common_shoesize_men_jp, R.id.convert_common_shoesize_men_ru, R.id.convert_common_shoesize_men_cm, R.id.convert_common_shoesize_men_in}, 9, "43", "10", "9", "9", "28", "42", "28", "11");
        lookUp(new int[] {R.id.convert_common_shoesize_women_eu, R.id.convert_common_shoesize_women_us, R.id.convert_common_shoesize_women_uk, R.id.convert_common_shoesize_women_au, R.id.convert_common_shoesize_women_jp, R.id.convert_common_shoesize_women_ru, R.id.convert_common_shoesize_women_cm, R.id.convert_common_shoesize_women_in}, 9, "39", "8", "6", "8", "25", "38", "25", "9 7/8");
        // The children's tables have five systems, with no AU column.
        lookUp(new int[] {R.id.convert_common_shoesize_boys_eu, R.id.convert_common_shoesize_boys_us, R.id.convert_common_shoesize_boys_uk, R.id.convert_common_shoesize_boys_jp, R.id.convert_common_shoesize_boys_ru}, 8, "34", "2", "1.5", "20", "33");
        lookUp(new int[] {R.id.convert_common_shoesize_girls_eu, R.id.convert_common_shoesize_girls_us, R.id.convert_common_shoesize_girls_uk, R.id.convert_common_shoesize_girls_jp, R.id.convert_common_shoesize_girls_ru}, 8, "30", "12", "11.5", "18", "29");
    }

    @Test
    public void ringSize() {
        start(false);
        open("convert_common_ringsize");
        // Ring sizes across ten systems, from diameter and circumference in mm and inches to the
        // national scales.
        lookUp(new int[] {R.id.convert_common_ringsize_d_mm, R.id.convert_common_ringsize_d_in, R.id.convert_common_ringsize_c_mm, R.id.convert_common_ringsize_c_in, R.id.convert_common_ringsize_us, R.id.convert_common_ringsize_uk, R.id.convert_common_ringsize_fr, R.id.convert_common_ringsize_de, R.id.convert_common_ringsize_jp, R.id.convert_common_ringsize_ch}, 9, "17.3", "0.682", "54.4", "2.14", "7", "N 1/2", "54.5", "17.25", "14", "14.5");
    }

    @Test
    public void hatSize() {
        start(false);
        open("convert_common_hatsize");
        lookUp(new int[] {R.id.convert_common_hatsize_adults_c_cm, R.id.convert_common_hatsize_adults_c_in, R.id.convert_common_hatsize_adults_int, R.id.convert_common_hatsize_adults_us, R.id.convert_common_hatsize_adults_uk}, 4, "56", "22", "M", "7", "6 7/8");
        // The children's hat table has an age range where the adult table has a letter size.
        lookUp(new int[] {R.id.convert_common_hatsize_children_c_cm, R.id.convert_common_hatsize_children_c_in, R.id.convert_common_hatsize_children_age, R.id.convert_common_hatsize_children_us, R.id.convert_common_hatsize_children_uk}, 2, "40", "15 3/4", "3–6 months", "5", "4 7/8");
    }

    @Test
    public void beltSize() {
        start(false);
        open("convert_common_beltsize");
        // Belt rows hold ranges, written with an en dash, and the expected strings must match them
        // exactly.
        lookUp(new int[] {R.id.convert_common_beltsize_women_numerical, R.id.convert_common_beltsize_women_general, R.id.convert_common_beltsize_women_dress, R.id.convert_common_beltsize_women_waist_in, R.id.convert_common_beltsize_women_waist_cm, R.id.convert_common_beltsize_women_belt_in, R.id.convert_common_beltsize_women_belt_cm}, 3, "31–32", "M", "8–10", "28–30", "71–76", "31–32", "79–81");
        lookUp(new int[] {R.id.convert_common_beltsize_men_numerical, R.id.convert_common_beltsize_men_general, R.id.convert_common_beltsize_men_waist_in, R.id.convert_common_beltsize_men_waist_cm, R.id.convert_common_beltsize_men_belt_in, R.id.convert_common_beltsize_men_belt_cm}, 3, "34", "M", "30.5–32", "77–81", "33–34", "84–86");
    }

    @Test
    public void dressSize() {
        start(false);
        open("convert_common_dresssize");
        // Dress rows give body measurements as text with their unit, next to the national sizes.
        lookUp(new int[] {R.id.convert_common_dresssize_bust, R.id.convert_common_dresssize_waist, R.id.convert_common_dresssize_hips, R.id.convert_common_dresssize_us, R.id.convert_common_dresssize_uk, R.id.convert_common_dresssize_eu, R.id.convert_common_dresssize_int}, 4, "88 cm", "72 cm", "97 cm", "6", "10", "38", "M");
    }
}
