/*
 * Runs one Robolectric test per row of the table in cases(), each against one converter tool of
 * the app. The runner builds a new instance per row, and the constructor copies the row's seven
 * strings into fields that the single test reads. The test starts the app, opens the tool, types a
 * value into the source row and then checks two target rows. After that it shares, duplicates and
 * clears, each step acting on the screen the previous step left.
 */
package com.solraNex.CalcKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

/**
 * The unit converters of the second half of the list, one case each: opened by id, a value typed
 * in one unit, two other units read; then share, save a copy and the navbar's clear icon.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class UnitConverterFragmentTest extends AppTest {

    /**
     * With name "{0}", each case is labelled by its tool id, so a failing row is reported under
     * the tool it opened.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> cases() {
        // Expected values are matched as exact text, so they must follow the converter's own
        // formatting, as with "47.0429", "5280" and "1E-9". For the first row, 20 km per litre
        // gives 100 / 20 = 5 litres per 100 km.
        return Arrays.asList(new Object[][]{
            {"convert_common_fuelconsumption", "Kilometers per litre", "20", "Litres per 100 km", "5", "Miles per gallon (US)", "47.0429"},
            {"convert_common_mass", "Kilogram", "2", "Gram", "2000", "Pound", "4.4092"},
            {"convert_common_length", "Mile", "1", "Meter", "1609.344", "Foot", "5280"},
            {"convert_common_temperature", "Fahrenheit", "212", "Celsius", "100", "Kelvin", "373.15"},
            {"convert_common_time", "Hours", "2", "Minutes", "120", "Seconds", "7200"},
            {"convert_common_pressure", "Bar", "1", "Kilopascal", "100", "Pascal", "100000"},
            {"convert_common_volume", "Cubic meter", "1", "Liter", "1000", "Gallon (US)", "264.1721"},
            {"convert_radiation_absorbed", "Gray", "3", "Rad", "300", "Milligray", "3000"},
            {"convert_radiation_activity", "Curie", "1", "Gigabecquerel", "37", "Millicurie", "1000"},
            {"convert_radiation_exposure", "Roentgen", "1000", "Coulomb per kilogram", "0.258", "Millicoulomb per kilogram", "258"},
            {"convert_magnetism_field", "Kiloampere per meter", "2", "Ampere per meter", "2000", "Ampere-turn per meter", "2000"},
            {"convert_magnetism_flux", "Weber", "2", "Milliweber", "2000", "Maxwell", "200000000"},
            {"convert_magnetism_density", "Tesla", "2", "Gauss", "20000", "Weber per square meter", "2"},
            {"convert_magnetism_force", "Ampere-turn", "500", "Kiloampere-turn", "0.5", "Abampere-turn", "50"},
            {"convert_engineering_acceleration", "Acceleration of gravity", "2", "Meter per second squared", "19.6133", "Gal", "1961.33"},
            {"convert_engineering_angularacceleration", "Revolution per second squared", "1", "Revolution per minute squared", "3600", "Radian per second squared", "6.2832"},
            {"convert_engineering_specificvolume", "Cubic meter per kilogram", "2", "Liter per kilogram", "2000", "Liter per gram", "2"},
            {"convert_engineering_torque", "Kilonewton meter", "1", "Newton meter", "1000", "Millinewton meter", "1000000"},
            {"convert_electricity_current", "Ampere", "5", "Milliampere", "5000", "Abampere", "0.5"},
            {"convert_electricity_conductance", "Siemens", "2", "Millisiemens", "2000", "Ampere per volt", "2"},
            {"convert_electricity_conductivity", "Statsiemens per meter", "898752432400", "Siemens per meter", "1", "Absiemens per meter", "1E-9"},
            {"convert_electricity_fieldstrength", "Volt per centimeter", "5", "Volt per meter", "500", "Kilovolt per meter", "0.5"},
            {"convert_electricity_potential", "Volt", "1500", "Kilovolt", "1.5", "Millivolt", "1500000"},
            {"convert_electricity_resistivity", "Ohm meter", "2", "Ohm centimeter", "200", "Microohm centimeter", "200000000"},
            {"convert_electricity_inductance", "Henry", "3", "Millihenry", "3000", "Microhenry", "3000000"},
            {"convert_fluids_flow", "Liter per second", "1", "Liter per minute", "60", "Cubic meter per hour", "3.6"},
            {"convert_fluids_flowmass", "Kilogram per second", "2", "Gram per second", "2000", "Kilogram per minute", "120"},
            {"convert_fluids_permeability", "Perm (0 °C)", "10", "Perm (23 °C)", "9.9584", "Perm inch (0 °C)", "393.7016"},
            {"convert_fluids_surfacetension", "Newton per meter", "1", "Millinewton per meter", "1000", "Dyne per centimeter", "1000"},
            {"convert_fluids_viscositykinematic", "Square meter per second", "1", "Stokes", "10000", "Square millimeter per second", "1000000"},
            {"convert_heat_fuelefficiencyvolume", "Joule per cubic meter", "1000", "Joule per liter", "1", "Kilojoule per cubic meter", "1"},
        });
    }

    /**
     * These fields hold one row of cases(), in the order the constructor takes them.
     */
    private final String toolId, unit, value, unit1, expected1, unit2, expected2;

    public UnitConverterFragmentTest(String toolId, String unit, String value, String unit1, String expected1, String unit2, String expected2) {
        this.toolId = toolId; this.unit = unit; this.value = value;
        this.unit1 = unit1; this.expected1 = expected1; this.unit2 = unit2; this.expected2 = expected2;
    }

    /** The input of the row whose label is name. */
    private EditText row(String name) {
        // The label must equal the unit name exactly, including text such as "(0 °C)". Otherwise
        // the lookup finds no row for that label.
        return PowerConverterFragmentTest.input(activity.findViewById(R.id.converter_fields_container), name);
    }

    @Test
    public void convertsThroughTheBaseUnit() {
        start(false);
        open(toolId);
        // Typing into the source row is what fills the other rows, so both reads below depend on
        // this step.
        type(row(unit), value);
        assertEquals(expected1, row(unit1).getText().toString());
        assertEquals(expected2, row(unit2).getText().toString());

        click(R.id.btn_shareresult);
        // The started intent carries the send intent under EXTRA_INTENT, and the test unwraps it
        // to read the shared text.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The leading newline requires the "unit = value" entry to start a line, as in "\nGram =
        // 2000".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\n" + unit1 + " = " + expected1));
        click(R.id.btn_duplicate);
        // After the copy, the string stored under "progcalc_tools" must contain a label entry
        // equal to unit2, such as "label":"Pound".
        assertTrue(activity.getSharedPreferences("com.example.calckit", 0).getString("progcalc_tools", "").contains("\"label\":\"" + unit2 + "\""));
        click(R.id.navbar_default_clear_icon);
        // Clearing is checked on the first target row only.
        assertEquals("", row(unit1).getText().toString());
    }
}
