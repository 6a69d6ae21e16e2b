/*
 * Runs one parameterized case per converter row in the table. Before each start it stores the
 * three unit names in PreferenceStore under the tool's fields key, so the converter opens with
 * exactly those rows. Each case then types in the first row, reads the other two, and checks that
 * the tool has a description page. Share must put both results in the text, and duplicate must add
 * a calculator entry to the JSON kept in shared preferences.
 */
package com.solraNex.CalcKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import app.tools.PreferenceStore;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One case per unit converter of the first half of the list: three units are picked (stored as the
 * field editor does), a value is typed in the first and the other two are read.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ConverterFragmentsTest extends AppTest {

    /**
     * The name pattern makes each case report under its tool id, so a failure shows which
     * converter broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> converters() {
        // Worked examples: 36 km/h is 10 m/s and 22.3694 mph; dms 10.3030 is 10° 30′ 30″, which is
        // 10.5083 degrees or 630.5 minutes; 20 xhdpi at twice the base density is 10 dp, which is
        // 15 at hdpi's 1.5.
        return Arrays.asList(new Object[][]{
                // tool id, units shown (the value is typed in the first), value, second and third unit's values
                {"convert_heat_thermalresistance", "kelvin_per_watt fahrenheit_hour_per_btu_it fahrenheit_second_per_btu_it", "1", "0.527528", "1899.1005"},
                {"convert_engineering_momentofinertia", "pound_foot2 kilogram_meter2 pound_inch2", "1", "0.04214", "144"},
                {"convert_common_prefixes", "kilo none milli", "1", "1000", "1000000"},
                {"convert_common_speed", "kilometer_per_hour meter_per_second mile_per_hour", "36", "10", "22.3694"},
                {"convert_fluids_concentrationmolar", "mole_per_liter millimole_per_liter mole_per_meter3", "1", "1000", "1000"},
                {"convert_fluids_concentrationsolution", "gram_per_liter milligram_per_liter part_per_million", "1", "1000", "1000"},
                {"convert_other_frequency", "rpm hertz radians_per_second", "60", "1", "6.2832"},
                {"convert_other_imageresolution", "dot_per_inch dot_per_millimeter dot_per_meter", "254", "10", "10000"},
                {"convert_other_pace", "minutes_per_km kilometres_per_hour seconds_per_100m", "5", "12", "30"},
                {"convert_electricity_capacitance", "microfarad millifarad nanofarad", "1000", "1", "1000000"},
                {"convert_other_pixeldensity", "xhdpi dp hdpi", "20", "10", "15"},
                {"convert_electricity_charge", "ampere_hour coulomb millicoulomb", "1", "3600", "3600000"},
                {"convert_fluids_massfluxdensity", "kilogram_per_second_per_meter2 gram_per_second_per_meter2 kilogram_per_hour_per_meter2", "1", "1000", "3600"},
                {"convert_other_sound", "bel decibel neper", "2", "20", "2.3026"},
                {"convert_other_typography", "twip postscript_point centimeter", "1440", "72", "2.54"},
                {"convert_other_volumedry", "bushel_us peck_us liter", "1", "4", "35.2391"},
                {"convert_fluids_viscositydynamic", "poise pascal_second millipoise", "10", "1", "10000"},
                {"convert_other_volumelumber", "cord foot3 cord_feet", "1", "128", "8"},
                {"convert_heat_conductivity", "watt_per_meter_per_K watt_per_centimeter_per_C kilocalorie_it_per_hour_per_meter_per_C", "1", "0.01", "0.859845"},
                {"convert_electricity_linearcharge", "coulomb_per_meter coulomb_per_centimeter abcoulomb_per_meter", "1", "0.01", "0.1"},
                {"convert_heat_density", "langley joule_per_meter2 calorie_th_per_centimeter2", "1", "41840", "1"},
                {"convert_electricity_linearcurrent", "ampere_per_meter oersted ampere_per_centimeter", "1000", "12.5664", "10"},
                {"convert_heat_fluxdensity", "kilowatt_per_meter2 watt_per_meter2 watt_per_centimeter2", "1", "1000", "0.1"},
                {"convert_radiation_radiation", "gray_per_second rad_per_second milligray_per_second", "1", "100", "1000"},
                {"convert_heat_fuelefficiencymass", "kilojoule_per_kilogram joule_per_kilogram kilogram_per_kilojoule", "1", "1000", "1"},
                {"convert_common_angle", "dms degrees minutes", "10.3030", "10.5083", "630.5"},
                {"convert_electricity_resistance", "kiloohm ohm megaohm", "1", "1000", "0.001"},
                {"convert_common_area", "hectare meter2 acre", "1", "10000", "2.4711"},
                {"convert_heat_specificcapacity", "calorie_it_per_gram_per_C joule_per_kilogram_per_K btu_it_per_pound_per_F", "1", "4186.8", "1"},
                {"convert_common_cooking", "cup_us tablespoon_us teaspoon_us", "1", "16", "48"},
                {"convert_electricity_surfacecharge", "coulomb_per_centimeter2 coulomb_per_meter2 abcoulomb_per_centimeter2", "1", "10000", "0.1"},
                {"convert_heat_temperatureinterval", "kelvin fahrenheit celsius", "10", "18", "10"},
                {"convert_common_datastorage", "megabyte kilobyte bit", "1", "1000", "8000000"},
                {"convert_electricity_surfacecurrent", "ampere_per_centimeter2 ampere_per_meter2 abampere_per_centimeter2", "1", "10000", "0.1"},
                {"convert_heat_thermalexpansion", "length_per_length_per_kelvin length_per_length_per_fahrenheit length_per_length_per_reaumur", "1", "0.555556", "1.25"},
                {"convert_common_energy", "kilowatt_hour megajoule kilojoule", "1", "3.6", "3600"},
                {"convert_electricity_volumecharge", "coulomb_per_cm3 coulomb_per_meter3 abcoulomb_per_cm3", "1", "1000000", "0.1"},
                {"convert_common_force", "kilogram_force newton dyne", "10", "98.0665", "9806650"},
                {"convert_heat_transfercoefficient", "watt_per_meter2_per_K watt_per_meter2_per_C kilocalorie_it_per_hour_per_meter2_per_C", "1", "1", "0.859845"},
                {"convert_light_illumination", "foot_candle lux lumen_per_m2", "1", "10.7639", "10.7639"},
                {"convert_engineering_angularvelocity", "revolution_per_minute revolution_per_second degree_per_second", "60", "1", "360"},
                {"convert_light_intensity", "lumen_per_steradian candela carcel_unit", "5", "5", "0.520291"},
                {"convert_engineering_density", "kilogram_per_liter kilogram_per_meter3 gram_per_liter", "1", "1000", "1000"},
                {"convert_light_luminance", "stilb candela_per_meter2 nit", "1", "10000", "10000"},
                {"convert_fluids_flowmolar", "mole_per_second mole_per_minute millimole_per_second", "1", "60", "1000"},
        });
    }

    /**
     * Tool id; it is used as the preference key prefix, the tool to open and the description file
     * name.
     */
    private final String tool;
    /**
     * Space-separated unit names, split into the stored field list in the order the rows appear.
     */
    private final String units;
    /**
     * Text typed into the first row.
     */
    private final String typed;
    /**
     * Expected text of the second row, compared as the exact formatted string.
     */
    private final String second;
    /**
     * Expected text of the third row.
     */
    private final String third;

    /**
     * The runner calls this once per array from converters(), with the five values in table order.
     */
    public ConverterFragmentsTest(String tool, String units, String typed, String second, String third) {
        this.tool = tool;
        this.units = units;
        this.typed = typed;
        this.second = second;
        this.third = third;
    }

    /**
     * Reads the input of the row at the given index, which assumes each row has one field_input.
     */
    private String value(ViewGroup rows, int row) {
        return ((EditText) rows.getChildAt(row).findViewById(R.id.field_input)).getText().toString();
    }

    /**
     * The order matters: the unit list must be stored before start so the fragment reads it on
     * opening.
     */
    @Test
    public void convertsBetweenThePickedUnits() throws Exception {
        // The key is the tool id plus "_fields"; a duplicate unit name in the table would make the
        // row count differ from three.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putStringList(tool + "_fields", new ArrayList<>(Arrays.asList(units.split(" "))));
        start(false);
        open(tool);
        ViewGroup rows = activity.findViewById(R.id.converter_fields_container);
        // Exactly three rows confirms that the stored list, not a default set, drove the layout.
        assertEquals(3, rows.getChildCount());
        type((EditText) rows.getChildAt(0).findViewById(R.id.field_input), typed);
        assertEquals(second, value(rows, 1));
        assertEquals(third, value(rows, 2));
        // AssetManager.open throws if the description page is missing, which fails the case; the
        // stream is closed right away.
        activity.getAssets().open("descriptions/" + tool + ".html").close();

        click(R.id.btn_shareresult);
        // Sharing starts a chooser, so the actual send intent is taken out of its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The space after the second value stands for the unit symbol that follows it; the third
        // value may end the text, so no space is required there.
        assertTrue(shared, shared.contains(" = " + second + " ") && shared.contains(" = " + third));
        // Duplicate copies the converter into the programmable tools list kept as JSON under
        // progcalc_tools.
        click(R.id.btn_duplicate);
        // The first stored tool is read and its calculator array taken; an absent key falls back
        // to an empty array, and getJSONObject(0) then throws.
        JSONArray copy = new JSONArray(activity.getSharedPreferences("com.example.calckit", 0).getString("progcalc_tools", "[]"))
                .getJSONObject(0).getJSONArray("calculator");
        // The fourth entry of the calculator array carries the id X and three formulas.
        assertEquals("X", copy.getJSONObject(3).getString("id"));
        assertEquals(3, copy.getJSONObject(3).getJSONArray("formulas").length());
    }
}
