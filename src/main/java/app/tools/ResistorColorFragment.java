/*
 * Converts between resistor color bands and resistance on two tabs of one ViewPager: picking
 * colors rebuilds the value, and typing a value repaints the bands. onCreateView inflates the
 * layout and wires every spinner, color swatch and text listener to fields of this fragment. Each
 * listener writes its field and then calls updateColorToValue or updateValueToColor to redraw its
 * tab. Both update methods scale ohms to Ω, KΩ or MΩ the same way, and both ask
 * findNearestStandard for the closest preferred value from the E-series chosen by tolerance,
 * labelled through getSeriesName. One color index in bandColors serves as the digit, the
 * multiplier slot, the tolerance slot and the coefficient slot.
 */
package app.tools;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.math.BigDecimal;

/**
 * All state lives in instance fields shared by the listeners created in onCreateView, so neither
 * update method may run before rootView has been inflated.
 */
public class ResistorColorFragment extends Fragment {

    /**
     * Every findViewById in this class goes through this view, which is assigned in onCreateView.
     */
    private View rootView;
    private ViewPager viewPager;

    // common resistor values
    private double[] e6Values =    {100, 150, 220, 330, 470, 680, 1000};
    /**
     * Every series lists normalized values from 100 up to and including 1000. findNearestStandard
     * scales its input into 100–999 and reads the last entry as the series top, and the trailing
     * 1000 lets a value round up into the next decade: for example, 960 in E12 is 40 from 1000 but
     * 140 from 820, so it snaps to 1000.
     */
    private double[] e12Values =   {100, 120, 150, 180, 220, 270, 330, 390, 470, 560, 680, 820, 1000};
    private double[] e24Values =   {100, 110, 120, 130, 150, 160, 180, 200, 220, 240, 270, 300, 330, 360, 390, 430, 470, 510, 560, 620, 680, 750, 820, 910, 1000};
    private double[] e48Values =   {100, 105, 110, 115, 121, 127, 133, 140, 147, 154, 162, 169, 178, 187, 196, 205, 215, 226, 237, 249, 261, 274, 287, 301, 316, 332, 348, 365, 383, 402, 422, 442, 464, 487, 511, 536, 562, 590, 619, 649, 681, 715, 750, 787, 825, 866, 909, 953, 1000};
    private double[] e96Values =   {100, 102, 105, 107, 110, 113, 115, 118, 121, 124, 127, 130, 133, 137, 140, 143, 147, 150, 154, 158, 162, 165, 169, 174, 178, 182, 187, 191, 196, 200, 205, 210, 215, 221, 226, 232, 237, 243, 249, 255, 261, 267, 274, 280, 287, 294, 301, 309, 316, 324, 332, 340, 348, 357, 365, 374, 383, 392, 402, 412, 422, 432, 442, 453, 464, 475, 487, 499, 511, 523, 536, 549, 562, 576, 590, 604, 619, 634, 649, 665, 681, 698, 715, 732, 750, 768, 787, 806, 825, 845, 866, 887, 909, 931, 953, 976, 1000};
    private double[] e192Values =  {100, 101, 102, 104, 105, 106, 107, 109, 110, 111, 113, 114, 115, 117, 118, 120, 121, 123, 124, 126, 127, 129, 130, 132, 133, 135, 137, 138, 140, 142, 143, 145, 147, 149, 150, 152, 154, 156, 158, 160, 162, 164, 165, 167, 169, 172, 174, 176, 178, 180, 182, 184, 187, 189, 191, 193, 196, 198, 200, 203, 205, 208, 210, 213, 215, 218, 221, 223, 226, 229, 232, 234, 237, 240, 243, 246, 249, 252, 255, 258, 261, 264, 267, 271, 274, 277, 280, 284, 287, 291, 294, 298, 301, 305, 309, 312, 316, 320, 324, 328, 332, 336, 340, 344, 348, 352, 357, 361, 365, 370, 374, 379, 383, 388, 392, 397, 402, 407, 412, 417, 422, 427, 432, 437, 442, 448, 453, 459, 464, 470, 475, 481, 487, 493, 499, 505, 511, 517, 523, 530, 536, 542, 549, 556, 562, 569, 576, 583, 590, 597, 604, 612, 619, 626, 634, 642, 649, 657, 665, 673, 681, 690, 698, 706, 715, 723, 732, 741, 750, 759, 768, 777, 787, 796, 806, 816, 825, 835, 845, 856, 866, 876, 887, 898, 909, 920, 931, 942, 953, 965, 976, 988, 1000};

    // color spinner (color to value)
    private String[] bandColors = {"#000000","#926239","#FF0000","#FF9900","#FFFF00","#00FF00","#0000FF","#800080","#808080","#FFFFFF","#FFD700","#CCCCCC"}; // black, brown, red, orange, yellow, green, blue, purple, gray, white, gold, silver
    /**
     * Starts at 5 to match the band-count spinner, which onCreateView sets to position 2, and 2 +
     * 3 = 5.
     */
    private int colorBandCount = 5;
    /**
     * Each digit is an index into bandColors and also the digit value itself (black 0 … white 9).
     */
    private int band1Digit = 0, band2Digit = 0, band3Digit = 0;
    private int multiplierIndex = 0;
    /**
     * The defaults are slot 2 (red), which reads as ±2%, and slot 0 (black), which reads as 250
     * ppm/K when six bands are shown.
     */
    private int band5Index = 2, band6Index = 0;

    // value input (value to color)
    private int valueBandCount = 5;
    /**
     * An empty coefficientText means no ppm/K suffix is printed; "20" is the tolerance used when
     * no tolerance band exists.
     */
    private String toleranceText = "20", coefficientText = "";
    /**
     * valueOhms is the typed value in ohms; standardOhms keeps the last nearest-standard result so
     * the copy listener can write it back into the input field.
     */
    private double valueOhms = 0, standardOhms = 1;

    public ResistorColorFragment() {
        // Required empty public constructor
    }

    /**
     * Rebuilds both text lines of the color-to-value tab from the band fields. Example with five
     * bands yellow(4), purple(7), black(0), brown multiplier(1) and red tolerance: 470 × 10 =
     * 4700, shown as "4.7 KΩ ±2%". The standard line is "4.64 KΩ ±2% (E48)", because in E48 the
     * value 470 is 6 from 464 but 17 from 487.
     */
    private void updateColorToValue() {
        // With fewer than five bands, band 1 is hidden and counts as 0, so bands 2 and 3 form a
        // two-digit value.
        int band1Value = (colorBandCount >= 5) ? (band1Digit * 100) : 0;
        int band2Value = band2Digit * 10;
        int band3Value = band3Digit;
        int multiplierValue = multiplierIndex;
        // Three bands carry no tolerance band, so slot 0 makes the tolerance fall through to the
        // default "20".
        int band5Value = (colorBandCount >= 4) ? band5Index : 0;
        // -1 matches no coefficient branch below, so the coefficient stays empty with fewer than
        // six bands.
        int band6Value = (colorBandCount >= 6) ? band6Index : -1;
        double resultOhms = band1Value + band2Value + band3Value;
        // Slots 0–9 give 10^0 through 10^9 directly.
        double multiplier = Math.pow(10, multiplierValue);

        // Slots 10 and 11 (gold and silver) are the fractional multipliers; they replace the 10^10
        // and 10^11 that Math.pow would give.
        if (multiplierValue == 10) multiplier = 0.1;
        else if (multiplierValue == 11) multiplier = 0.01;

        // Maps a color slot to a tolerance percent, and any slot not listed, black included, keeps
        // "20". These strings are the keys that findNearestStandard and getSeriesName compare
        // against, so they must be spelled the same way there.
        String tolerance = "20";
        if (band5Value == 1) tolerance = "1";
        else if (band5Value == 2) tolerance = "2";
        else if (band5Value == 5) tolerance = "0.5";
        else if (band5Value == 6) tolerance = "0.25";
        else if (band5Value == 7) tolerance = "0.1";
        else if (band5Value == 8) tolerance = "0.05";
        else if (band5Value == 10) tolerance = "5";
        else if (band5Value == 11) tolerance = "10";

        // Coefficient in ppm/K by color slot; the empty string means none is appended.
        String coefficient = "";
        if (band6Value == 0) coefficient = "250";
        else if (band6Value == 1) coefficient = "100";
        else if (band6Value == 2) coefficient = "50";
        else if (band6Value == 3) coefficient = "15";
        else if (band6Value == 4) coefficient = "25";
        else if (band6Value == 5) coefficient = "20";
        else if (band6Value == 6) coefficient = "10";
        else if (band6Value == 7) coefficient = "5";
        else if (band6Value == 8) coefficient = "1";

        resultOhms *= multiplier;

        String valueString;
        // Chooses MΩ, KΩ or Ω, rounds to two decimals and strips zeros. For example, 4700 becomes
        // 4.7, then "4.7", then "4.7 KΩ". toPlainString matters because stripping 10.0 yields
        // 1E+1, which would otherwise print in exponent form instead of "10".
        if (resultOhms >= 1000000) {
            String roundedString = Double.toString(Math.round((resultOhms / 1000000.0) * 100) / 100.0);
            valueString = new BigDecimal(roundedString).stripTrailingZeros().toPlainString() + " MΩ";
        } else if (resultOhms >= 1000) {
            String roundedString = Double.toString(Math.round((resultOhms / 1000.0) * 100) / 100.0);
            valueString = new BigDecimal(roundedString).stripTrailingZeros().toPlainString() + " KΩ";
        } else {
            String roundedString = Double.toString(Math.round(resultOhms * 100) / 100.0);
            valueString = new BigDecimal(roundedString).stripTrailingZeros().toPlainString() + " Ω";
        }

        // Tolerance and an optional coefficient follow the value, e.g. "4.7 KΩ ±2% 250ppm/K" for
        // six bands.
        valueString += " ±" + tolerance + "%";
        if (!coefficient.equals("")) valueString += " " + coefficient + "ppm/K";

        ((TextView)rootView.findViewById(R.id.elo_resistorcolor_cv_result)).setText(valueString);

        // The standard value comes from the unrounded ohms, not from the formatted string, and the
        // tolerance decides which E-series is searched.
        double standardResultOhms = findNearestStandard(resultOhms, tolerance);
        String standardString;

        // Same three-way scaling and zero stripping as for the decoded value.
        if (standardResultOhms >= 1000000) {
            String roundedString = Double.toString(Math.round((standardResultOhms / 1000000.0) * 100) / 100.0);
            standardString = new BigDecimal(roundedString).stripTrailingZeros().toPlainString() + " MΩ";
        } else if (standardResultOhms >= 1000) {
            String roundedString = Double.toString(Math.round((standardResultOhms / 1000.0) * 100) / 100.0);
            standardString = new BigDecimal(roundedString).stripTrailingZeros().toPlainString() + " KΩ";
        } else {
            String roundedString = Double.toString(Math.round(standardResultOhms * 100) / 100.0);
            standardString = new BigDecimal(roundedString).stripTrailingZeros().toPlainString() + " Ω";
        }

        // The series label comes from the same tolerance string that picked the series, so the
        // label always names the array that was searched.
        standardString += " ±" + tolerance + "% (" + getSeriesName(tolerance) + ")";
        if (!coefficient.equals("")) standardString += " " + coefficient + "ppm/K";

        ((TextView)rootView.findViewById(R.id.elo_resistorcolor_cv_standard)).setText(standardString);
    }

    /**
     * Works the other way round: it splits valueOhms into significant digits and a power-of-ten
     * multiplier, paints the six band views, and then decodes those bands back into ohms, so the
     * displayed value is exactly what the colors encode. Example with four bands: 4725 Ω gives
     * multiplier 100, and 47.25 rounds to 47, which gives yellow, purple and red, shown as "4.7
     * KΩ".
     */
    private void updateValueToColor() {
        double valOhms = valueOhms;
        // This local shadows the field of the same name, so from here on it holds the value tab's
        // band count, not the color tab's.
        int colorBandCount = valueBandCount;

        // Caps the value at 999 × 10^7 for three digits and at 99 × 10^7 for two, because the
        // multiplier lookup below goes no higher than slot 7.
        if (colorBandCount >= 5) { // check for max range
            if (valOhms > 9.99e9) valOhms = 9.99e9;
        } else {
            if (valOhms > 9.9e8) valOhms = 9.9e8;
        }

        double multiplier = 1.0;
        // A zero value skips scaling, so the multiplier stays 1, temp becomes 0 and every digit
        // band shows black.
        if (valOhms > 0) {
            // The loops shift the multiplier by tens until the quotient lies in 100–999 (three
            // digits) or 10–99 (two digits). For example, 4700 gives 4700 > 999, then a multiplier
            // of 10 and a quotient of 470.
            if (colorBandCount >= 5) { // 3 digits
                while (valOhms / multiplier < 100) multiplier /= 10;
                while (valOhms / multiplier > 999) multiplier *= 10;
            } else { // 2 digits
                while (valOhms / multiplier < 10) multiplier /= 10;
                while (valOhms / multiplier > 99) multiplier *= 10;
            }
        }

        // Because the quotient is at most 999 (or 99), rounding cannot add an extra digit.
        double temp = Math.round(valOhms / multiplier);
        int band1 = 0, band2 = 0, band3 = 0;

        // String.valueOf on a double gives text like "470.0", so the leading characters are the
        // integer digits, and subtracting '0' turns each into its digit value. In two-digit mode
        // temp never reaches 100, so band 1 stays black.
        if (temp >= 100) {
            band1 = String.valueOf(temp).charAt(0) - '0';
            band2 = String.valueOf(temp).charAt(1) - '0';
            band3 = String.valueOf(temp).charAt(2) - '0';
        } else if (temp >= 10) {
            band2 = String.valueOf(temp).charAt(0) - '0';
            band3 = String.valueOf(temp).charAt(1) - '0';
        } else if (temp >= 1) {
            band3 = String.valueOf(temp).charAt(0) - '0';
        }

        // Turns the power of ten back into a color slot, with 0.1 and 0.01 going to slots 10
        // (gold) and 11 (silver); a multiplier below 0.01 falls through to slot 0.
        int multiplierIndex = 0;
        if (multiplier >= 1e7) multiplierIndex = 7;
        else if (multiplier >= 1e6) multiplierIndex = 6;
        else if (multiplier >= 100000) multiplierIndex = 5;
        else if (multiplier >= 10000) multiplierIndex = 4;
        else if (multiplier >= 1000) multiplierIndex = 3;
        else if (multiplier >= 100) multiplierIndex = 2;
        else if (multiplier >= 10) multiplierIndex = 1;
        else if (multiplier >= 1) multiplierIndex = 0;
        else if (multiplier >= 0.1) multiplierIndex = 10;
        else if (multiplier >= 0.01) multiplierIndex = 11;

        // Inverse of the tolerance mapping in updateColorToValue; "20" or any unmatched text gives
        // slot 0 (black).
        int band5Index = 0;
        if (toleranceText.equals("1")) band5Index = 1;
        else if (toleranceText.equals("2")) band5Index = 2;
        else if (toleranceText.equals("0.5")) band5Index = 5;
        else if (toleranceText.equals("0.25")) band5Index = 6;
        else if (toleranceText.equals("0.1")) band5Index = 7;
        else if (toleranceText.equals("0.05")) band5Index = 8;
        else if (toleranceText.equals("5")) band5Index = 10;
        else if (toleranceText.equals("10")) band5Index = 11;

        // Both "250" and the empty string give slot 0, so band 6 is painted black even while it is
        // hidden.
        int band6Index = 0;
        if (coefficientText.equals("100")) band6Index = 1;
        else if (coefficientText.equals("50")) band6Index = 2;
        else if (coefficientText.equals("15")) band6Index = 3;
        else if (coefficientText.equals("25")) band6Index = 4;
        else if (coefficientText.equals("20")) band6Index = 5;
        else if (coefficientText.equals("10")) band6Index = 6;
        else if (coefficientText.equals("5")) band6Index = 7;
        else if (coefficientText.equals("1")) band6Index = 8;

        // Every index here comes from the mappings above and stays below 12, the length of
        // bandColors.
        rootView.findViewById(R.id.elo_resistorcolor_vc_band_1).setBackgroundColor(Color.parseColor(bandColors[band1]));
        rootView.findViewById(R.id.elo_resistorcolor_vc_band_2).setBackgroundColor(Color.parseColor(bandColors[band2]));
        rootView.findViewById(R.id.elo_resistorcolor_vc_band_3).setBackgroundColor(Color.parseColor(bandColors[band3]));
        rootView.findViewById(R.id.elo_resistorcolor_vc_band_4).setBackgroundColor(Color.parseColor(bandColors[multiplierIndex]));
        rootView.findViewById(R.id.elo_resistorcolor_vc_band_5).setBackgroundColor(Color.parseColor(bandColors[band5Index]));
        rootView.findViewById(R.id.elo_resistorcolor_vc_band_6).setBackgroundColor(Color.parseColor(bandColors[band6Index]));

        // Decodes the painted bands exactly as updateColorToValue does, so the shown value carries
        // the digit rounding from above.
        double resultOhms = band1 * 100 + band2 * 10 + band3;
        double multiplierValue = Math.pow(10, multiplierIndex);

        if (multiplierIndex == 10) multiplierValue = 0.1;
        else if (multiplierIndex == 11) multiplierValue = 0.01;

        resultOhms *= multiplierValue;
        String valueString;

        if (resultOhms >= 1000000) {
            String roundedString = Double.toString(Math.round((resultOhms / 1000000.0) * 100) / 100.0);
            valueString = new BigDecimal(roundedString).stripTrailingZeros().toPlainString() + " MΩ";
        } else if (resultOhms >= 1000) {
            String roundedString = Double.toString(Math.round((resultOhms / 1000.0) * 100) / 100.0);
            valueString = new BigDecimal(roundedString).stripTrailingZeros().toPlainString() + " KΩ";
        } else {
            String roundedString = Double.toString(Math.round(resultOhms * 100) / 100.0);
            valueString = new BigDecimal(roundedString).stripTrailingZeros().toPlainString() + " Ω";
        }

        valueString += " ±" + toleranceText + "%";
        if (!coefficientText.equals("")) valueString += " " + coefficientText + "ppm/K";

        ((TextView)rootView.findViewById(R.id.elo_resistorcolor_vc_result)).setText(valueString);

        // Looks up the standard from the decoded ohms and keeps it in standardOhms, which the
        // copy-to-value click listener reads.
        double standardResultOhms = findNearestStandard(resultOhms, toleranceText);
        standardOhms = standardResultOhms;
        String standardString;

        if (standardResultOhms >= 1000000) {
            String roundedString = Double.toString(Math.round((standardResultOhms / 1000000.0) * 100) / 100.0);
            standardString = new BigDecimal(roundedString).stripTrailingZeros().toPlainString() + " MΩ";
        } else if (standardResultOhms >= 1000) {
            String roundedString = Double.toString(Math.round((standardResultOhms / 1000.0) * 100) / 100.0);
            standardString = new BigDecimal(roundedString).stripTrailingZeros().toPlainString() + " KΩ";
        } else {
            String roundedString = Double.toString(Math.round(standardResultOhms * 100) / 100.0);
            standardString = new BigDecimal(roundedString).stripTrailingZeros().toPlainString() + " Ω";
        }

        standardString += " ±" + toleranceText + "% (" + getSeriesName(toleranceText) + ")";
        if (!coefficientText.equals("")) standardString += " " + coefficientText + "ppm/K";

        ((TextView)rootView.findViewById(R.id.elo_resistorcolor_vc_standard)).setText(standardString);
    }

    /**
     * Returns the nearest value of the E-series chosen by the tolerance string, in ohms. It scales
     * the value into 100–999, picks the series entry with the smallest absolute difference, and
     * multiplies back. For example, 5000 in E6 has decade 10 and normalizes to 500, which is 30
     * from 470 but 180 from 680, so the result is 4700.
     */
    private double findNearestStandard(double value, String tolerance) {
        double[] standardValues = e6Values;

        // This tolerance-to-series mapping mirrors getSeriesName. Unmatched tolerances, including
        // "20", search E6.
        if (tolerance.equals("10")) standardValues = e12Values;
        else if (tolerance.equals("5")) standardValues = e24Values;
        else if (tolerance.equals("2")) standardValues = e48Values;
        else if (tolerance.equals("1")) standardValues = e96Values;
        else if (tolerance.equals("0.5")) standardValues = e192Values;
        else if (tolerance.equals("0.25")) standardValues = e192Values;
        else if (tolerance.equals("0.1")) standardValues = e192Values;
        else if (tolerance.equals("0.05")) standardValues = e192Values;

        // Anything below 1 Ω returns 1 without touching the series.
        if (value < 1) return 1;

        double resultOhms = Math.round(value * 100) / 100.0;

        // get nearest base value
        double standardBaseValue = standardValues[standardValues.length - 1];
        // Values above the series top times 10^6 (1000 × 10^6 = 10^9 Ω) clamp to that top.
        if (resultOhms <= standardBaseValue * 1e6) {
            // The two loops scale by tens until value / decade lies in 100–999, the same range
            // that the series entries cover.
            double baseValueDecade = 1;

            while (value / baseValueDecade < 100) baseValueDecade /= 10;
            while (value / baseValueDecade > 999) baseValueDecade *= 10;

            // The normalized value is rounded to two decimals before it is compared with the
            // series entries.
            resultOhms = Math.round((value / baseValueDecade) * 100) / 100.0;

            // Decades outside 0.01 to 10^8 clamp to 1 Ω or to the series top times 10^6 instead of
            // being searched.
            if (baseValueDecade < 0.01) {
                resultOhms = 1.0;
            } else if (baseValueDecade > 1e8) {
                resultOhms = standardBaseValue * 1e6;
            } else {
                standardBaseValue = 0;
                // The large starting deviation lets the first entry always win at first. The
                // strict < keeps the earlier of two equally close entries: 125 in E6 is 25 from
                // both 100 and 150, so 100 is kept.
                double minDeviation = 999999999999999.0;

                for (double n : standardValues) {
                    double deviation = Math.abs(resultOhms - n);
                    if (deviation < minDeviation) {
                        minDeviation = deviation;
                        standardBaseValue = n;
                    }
                }

                // Scales the chosen entry back by the same decade, so 470 × 10 gives 4700.
                resultOhms = standardBaseValue * baseValueDecade;
            }
        } else {
            resultOhms = standardBaseValue * 1e6;
        }

        return resultOhms;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The views are wired in onCreateView, so this only delegates to the superclass.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) { super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Its label is printed next to the value that findNearestStandard picked, so the two tolerance
     * mappings must stay in step. Any unmatched tolerance, including "20", is E6.
     */
    public String getSeriesName(String tolerance) {
        if (tolerance.equals("10")) {
            return "E12";
        } else if (tolerance.equals("5")) {
            return "E24";
        } else if (tolerance.equals("2")) {
            return "E48";
        } else if (tolerance.equals("1")) {
            return "E96";
        } else if (tolerance.equals("0.5")) {
            return "E192";
        } else if (tolerance.equals("0.25")) {
            return "E192";
        } else if (tolerance.equals("0.1")) {
            return "E192";
        } else if (tolerance.equals("0.05")) {
            return "E192";
        } else {
            return "E6";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, as onCreateView requires; the returned view becomes the page
        // container that the adapter below serves from.
        rootView = inflater.inflate(R.layout.v4_tool_elo_resistorcolor, container, false);


        KeypadController.hideKeypad();
        new CalcFieldManager(rootView.getContext());

        // COLOR TO VALUE TAB

        // spinner listener
        ((Spinner)rootView.findViewById(R.id.elo_resistorcolor_cv_spinner)).setSelection(2);
        ((Spinner)rootView.findViewById(R.id.elo_resistorcolor_cv_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions 0–3 map to 3–6 bands.
                colorBandCount = ((Spinner)rootView.findViewById(R.id.elo_resistorcolor_cv_spinner)).getSelectedItemPosition() + 3;
                // The band views use INVISIBLE so the resistor drawing keeps its spacing, while
                // the color-picker rows use GONE so they take no room.
                rootView.findViewById(R.id.elo_resistorcolor_cv_band_1).setVisibility((colorBandCount >= 5) ? View.VISIBLE : View.INVISIBLE);
                rootView.findViewById(R.id.elo_resistorcolor_cv_band_5).setVisibility((colorBandCount >= 4) ? View.VISIBLE : View.INVISIBLE);
                rootView.findViewById(R.id.elo_resistorcolor_cv_band_6).setVisibility((colorBandCount >= 6) ? View.VISIBLE : View.INVISIBLE);
                rootView.findViewById(R.id.elo_resistorcolor_cv_color_1).setVisibility((colorBandCount >= 5) ? View.VISIBLE : View.GONE);
                rootView.findViewById(R.id.elo_resistorcolor_cv_color_5).setVisibility((colorBandCount >= 4) ? View.VISIBLE : View.GONE);
                rootView.findViewById(R.id.elo_resistorcolor_cv_color_6).setVisibility((colorBandCount >= 6) ? View.VISIBLE : View.GONE);
                // Redraws the value at once, so a change in band count alone updates the text.
                updateColorToValue();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // band 1 listener (hundreds digit)
        View.OnClickListener band1ClickListener = view -> {
            // The swatch's tag must parse as an integer between 0 and 11, because it indexes
            // bandColors and is also used as the digit.
            band1Digit = Integer.parseInt(view.getTag().toString());
            rootView.findViewById(R.id.elo_resistorcolor_cv_band_1).setBackgroundColor(Color.parseColor(bandColors[band1Digit]));
            updateColorToValue();
        };

        // All twelve swatches of a row share one listener and differ only in their tag.
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_1_1).setOnClickListener(band1ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_1_2).setOnClickListener(band1ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_1_3).setOnClickListener(band1ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_1_4).setOnClickListener(band1ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_1_5).setOnClickListener(band1ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_1_6).setOnClickListener(band1ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_1_7).setOnClickListener(band1ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_1_8).setOnClickListener(band1ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_1_9).setOnClickListener(band1ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_1_10).setOnClickListener(band1ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_1_11).setOnClickListener(band1ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_1_12).setOnClickListener(band1ClickListener);

        // band 2 listener (tens digit)
        View.OnClickListener band2ClickListener = view -> {
            band2Digit = Integer.parseInt(view.getTag().toString());
            rootView.findViewById(R.id.elo_resistorcolor_cv_band_2).setBackgroundColor(Color.parseColor(bandColors[band2Digit]));
            updateColorToValue();
        };

        rootView.findViewById(R.id.elo_resistorcolor_cv_color_2_1).setOnClickListener(band2ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_2_2).setOnClickListener(band2ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_2_3).setOnClickListener(band2ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_2_4).setOnClickListener(band2ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_2_5).setOnClickListener(band2ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_2_6).setOnClickListener(band2ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_2_7).setOnClickListener(band2ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_2_8).setOnClickListener(band2ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_2_9).setOnClickListener(band2ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_2_10).setOnClickListener(band2ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_2_11).setOnClickListener(band2ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_2_12).setOnClickListener(band2ClickListener);

        // band 3 listener (units digit)
        View.OnClickListener band3ClickListener = view -> {
            band3Digit = Integer.parseInt(view.getTag().toString());
            rootView.findViewById(R.id.elo_resistorcolor_cv_band_3).setBackgroundColor(Color.parseColor(bandColors[band3Digit]));
            updateColorToValue();
        };

        rootView.findViewById(R.id.elo_resistorcolor_cv_color_3_1).setOnClickListener(band3ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_3_2).setOnClickListener(band3ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_3_3).setOnClickListener(band3ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_3_4).setOnClickListener(band3ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_3_5).setOnClickListener(band3ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_3_6).setOnClickListener(band3ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_3_7).setOnClickListener(band3ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_3_8).setOnClickListener(band3ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_3_9).setOnClickListener(band3ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_3_10).setOnClickListener(band3ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_3_11).setOnClickListener(band3ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_3_12).setOnClickListener(band3ClickListener);

        // band 4 listener (multiplier)
        View.OnClickListener band4ClickListener = view -> {
            // Tags 10 and 11 select the fractional gold and silver multipliers in
            // updateColorToValue.
            multiplierIndex = Integer.parseInt(view.getTag().toString());
            rootView.findViewById(R.id.elo_resistorcolor_cv_band_4).setBackgroundColor(Color.parseColor(bandColors[multiplierIndex]));
            updateColorToValue();
        };

        rootView.findViewById(R.id.elo_resistorcolor_cv_color_4_1).setOnClickListener(band4ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_4_2).setOnClickListener(band4ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_4_3).setOnClickListener(band4ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_4_4).setOnClickListener(band4ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_4_5).setOnClickListener(band4ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_4_6).setOnClickListener(band4ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_4_7).setOnClickListener(band4ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_4_8).setOnClickListener(band4ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_4_9).setOnClickListener(band4ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_4_10).setOnClickListener(band4ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_4_11).setOnClickListener(band4ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_4_12).setOnClickListener(band4ClickListener);

        // band 5 listener (tolerance)
        View.OnClickListener band5ClickListener = view -> {
            // The tag is a color slot, not a percent; updateColorToValue turns it into the
            // tolerance text.
            band5Index = Integer.parseInt(view.getTag().toString());
            rootView.findViewById(R.id.elo_resistorcolor_cv_band_5).setBackgroundColor(Color.parseColor(bandColors[band5Index]));
            updateColorToValue();
        };

        rootView.findViewById(R.id.elo_resistorcolor_cv_color_5_1).setOnClickListener(band5ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_5_2).setOnClickListener(band5ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_5_3).setOnClickListener(band5ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_5_4).setOnClickListener(band5ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_5_5).setOnClickListener(band5ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_5_6).setOnClickListener(band5ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_5_7).setOnClickListener(band5ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_5_8).setOnClickListener(band5ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_5_9).setOnClickListener(band5ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_5_10).setOnClickListener(band5ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_5_11).setOnClickListener(band5ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_5_12).setOnClickListener(band5ClickListener);

        // band 6 listener (temp coefficient)
        View.OnClickListener band6ClickListener = view -> {
            // The tag is a color slot that updateColorToValue maps to ppm/K.
            band6Index = Integer.parseInt(view.getTag().toString());
            rootView.findViewById(R.id.elo_resistorcolor_cv_band_6).setBackgroundColor(Color.parseColor(bandColors[band6Index]));
            updateColorToValue();
        };

        rootView.findViewById(R.id.elo_resistorcolor_cv_color_6_1).setOnClickListener(band6ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_6_2).setOnClickListener(band6ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_6_3).setOnClickListener(band6ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_6_4).setOnClickListener(band6ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_6_5).setOnClickListener(band6ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_6_6).setOnClickListener(band6ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_6_7).setOnClickListener(band6ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_6_8).setOnClickListener(band6ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_6_9).setOnClickListener(band6ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_6_10).setOnClickListener(band6ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_6_11).setOnClickListener(band6ClickListener);
        rootView.findViewById(R.id.elo_resistorcolor_cv_color_6_12).setOnClickListener(band6ClickListener);

        
        
        // VALUE TO COLOR TAB

        // input bands spinner listener
        ((Spinner)rootView.findViewById(R.id.elo_resistorcolor_vc_input_bands)).setSelection(2);
        ((Spinner)rootView.findViewById(R.id.elo_resistorcolor_vc_input_bands)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same position-plus-three mapping as on the color tab.
                valueBandCount = ((Spinner)rootView.findViewById(R.id.elo_resistorcolor_vc_input_bands)).getSelectedItemPosition() + 3;
                rootView.findViewById(R.id.elo_resistorcolor_vc_band_1).setVisibility((valueBandCount >= 5) ? View.VISIBLE : View.INVISIBLE);
                rootView.findViewById(R.id.elo_resistorcolor_vc_band_5).setVisibility((valueBandCount >= 4) ? View.VISIBLE : View.INVISIBLE);
                rootView.findViewById(R.id.elo_resistorcolor_vc_band_6).setVisibility((valueBandCount >= 6) ? View.VISIBLE : View.INVISIBLE);
                rootView.findViewById(R.id.elo_resistorcolor_vc_box_tolerance).setVisibility((valueBandCount >= 4) ? View.VISIBLE : View.GONE);
                rootView.findViewById(R.id.elo_resistorcolor_vc_box_coefficient).setVisibility((valueBandCount >= 6) ? View.VISIBLE : View.GONE);

                // Three bands always use "20", whatever the tolerance spinner shows. Otherwise the
                // spinner is read again, so going back to four or more bands restores the chosen
                // tolerance.
                if (valueBandCount == 3) {
                    toleranceText = "20";
                } else {
                    // The spinner order differs from the color order: position 0 is "1", 1 is "2"
                    // and 6 is "5". Positions beyond 7 leave the previous text in place.
                    int index = ((Spinner)rootView.findViewById(R.id.elo_resistorcolor_vc_input_tolerance)).getSelectedItemPosition();
                    if (index == 0) toleranceText = "1";
                    else if (index == 1) toleranceText = "2";
                    else if (index == 2) toleranceText = "0.5";
                    else if (index == 3) toleranceText = "0.25";
                    else if (index == 4) toleranceText = "0.1";
                    else if (index == 5) toleranceText = "0.05";
                    else if (index == 6) toleranceText = "5";
                    else if (index == 7) toleranceText = "10";
                }

                // Below 6 bands the coefficient is dropped from the output. Otherwise it is read
                // again from its spinner, so returning to 6 bands restores it.
                if (valueBandCount < 6) {
                    coefficientText = "";
                } else {
                    int index = ((Spinner) rootView.findViewById(R.id.elo_resistorcolor_vc_input_coefficient)).getSelectedItemPosition();
                    if (index == 0) coefficientText = "250";
                    else if (index == 1) coefficientText = "100";
                    else if (index == 2) coefficientText = "50";
                    else if (index == 3) coefficientText = "15";
                    else if (index == 4) coefficientText = "25";
                    else if (index == 5) coefficientText = "20";
                    else if (index == 6) coefficientText = "10";
                    else if (index == 7) coefficientText = "5";
                    else if (index == 8) coefficientText = "1";
                }
                // Redraws the bands with the new count and the reread tolerance and coefficient.
                updateValueToColor();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // input tolerance spinner listener
        ((Spinner)rootView.findViewById(R.id.elo_resistorcolor_vc_input_tolerance)).setSelection(1);
        ((Spinner)rootView.findViewById(R.id.elo_resistorcolor_vc_input_tolerance)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes toleranceText directly from the spinner position; only the band-count
                // listener forces "20" for three bands.
                int index = ((Spinner)rootView.findViewById(R.id.elo_resistorcolor_vc_input_tolerance)).getSelectedItemPosition();
                // The starting selection 1 gives "2", so standards are first searched in E48.
                if (index == 0) toleranceText = "1";
                else if (index == 1) toleranceText = "2";
                else if (index == 2) toleranceText = "0.5";
                else if (index == 3) toleranceText = "0.25";
                else if (index == 4) toleranceText = "0.1";
                else if (index == 5) toleranceText = "0.05";
                else if (index == 6) toleranceText = "5";
                else if (index == 7) toleranceText = "10";
                updateValueToColor();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // input coefficient spinner listener
        ((Spinner) rootView.findViewById(R.id.elo_resistorcolor_vc_input_coefficient)).setSelection(0);
        ((Spinner) rootView.findViewById(R.id.elo_resistorcolor_vc_input_coefficient)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives "250", matching the black slot that updateValueToColor paints
                // for that text.
                int index = ((Spinner) rootView.findViewById(R.id.elo_resistorcolor_vc_input_coefficient)).getSelectedItemPosition();
                if (index == 0) coefficientText = "250";
                else if (index == 1) coefficientText = "100";
                else if (index == 2) coefficientText = "50";
                else if (index == 3) coefficientText = "15";
                else if (index == 4) coefficientText = "25";
                else if (index == 5) coefficientText = "20";
                else if (index == 6) coefficientText = "10";
                else if (index == 7) coefficientText = "5";
                else if (index == 8) coefficientText = "1";
                updateValueToColor();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // value input listener
        CalcField valueField = new CalcField("A", (EditText)rootView.findViewById(R.id.elo_resistorcolor_vc_input_value), new String[]{}, (Spinner)rootView.findViewById(R.id.elo_resistorcolor_vc_input_value_unit), new String[]{"GΩ", "MΩ", "kΩ", "Ω"}, new String[]{"1E-9", "1E-6", "1E-3", "1"}, 3, null);
        valueField.getEditText().setOnFocusChangeListener(KeypadController.focusDecimalListener);
        valueField.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher acts only when the focused view is an EditText.
                View currentFocus = getActivity().getCurrentFocus();
                if(currentFocus instanceof EditText) {
                    // Compares that EditText's text hash with the text that changed, so only
                    // changes in the focused field are processed.
                    if(((EditText)currentFocus).getText().hashCode() == s.hashCode()) { // check if this textChangedListener corresponds to the input field

                        // update
                        String resultExpression = "(" + ExpressionEvaluator.evaluateExpression(valueField.getValue(),16) + ") / (" + valueField.getUnitValue() + ")";
                        // Example: typing 4.7 with kΩ selected builds "(4.7) / (1E-3)", which
                        // evaluates to 4700 ohms.
                        resultExpression = ExpressionEvaluator.evaluateExpression(resultExpression,10);

                        // An empty field gives 0, which the next line raises to 1 Ω.
                        valueOhms = valueField.getValue().equals("") ? 0 : Double.parseDouble(resultExpression);
                        // The floor of 1 Ω matches the lower bound that findNearestStandard
                        // enforces.
                        if (valueOhms < 1) valueOhms = 1;
                        updateValueToColor();
                    }
                }
            }
        });
        // A unit change recomputes ohms with the same formula as the text watcher, without the
        // focus check.
        valueField.getUnitSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // update
                String resultExpression = "(" + ExpressionEvaluator.evaluateExpression(valueField.getValue(),16) + ") / (" + valueField.getUnitValue() + ")";
                resultExpression = ExpressionEvaluator.evaluateExpression(resultExpression,10);

                // An empty field again becomes 0 and is then raised to 1 Ω.
                valueOhms = valueField.getValue().equals("") ? 0 : Double.parseDouble(resultExpression);
                if (valueOhms < 1) valueOhms = 1;
                updateValueToColor();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // copy standard to value listener
        rootView.findViewById(R.id.elo_resistorcolor_vc_standard).setOnClickListener(view -> {
            // The stored standard is rounded to two decimals and zero-stripped, so 4640.0 becomes
            // "4640".
            String standardString = new BigDecimal(Double.toString(Math.round(standardOhms * 100) / 100.0)).stripTrailingZeros().toPlainString();

            // update
            valueField.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + standardString + ") * (" + valueField.getUnitValue() + ")",10));
            // The field is rewritten in the selected unit (4640 × 1E-3 shows 4.64 in kΩ), while
            // valueOhms is set here directly in ohms, whether or not the text watcher's focus
            // check passes.
            valueOhms = standardString.equals("") ? 0 : Double.parseDouble(standardString);
            updateValueToColor();
        });
        
        
        // TAB LAYOUT CODES
        TabPagerAdapter pagerAdapter = new TabPagerAdapter();
        // The pager is set up last, after every listener is attached to views inside rootView.
        viewPager = rootView.findViewById(R.id.elo_resistorcolor_viewpager);
        viewPager.setAdapter(pagerAdapter);

        return rootView;
    }

    /**
     * Serves the two pages that already exist inside rootView rather than creating views.
     * instantiateItem returns those views, and isViewFromObject matches them by identity.
     */
    class TabPagerAdapter extends PagerAdapter {
        /**
         * Titles are read from resources when the adapter is built inside onCreateView, while the
         * fragment is attached.
         */
        private String[] tabTitles = new String[]{getResources().getString(R.string._elo_color_to_value), getResources().getString(R.string._elo_value_to_color)};

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * getCount reports two tabs, so only positions 0 and 1 are expected; any other position
         * throws.
         */
        @Override
        public Object instantiateItem(View collection, int position) {
            switch(position) {
                case 0: return rootView.findViewById(R.id.elo_resistorcolor_viewpager_1);
                case 1: return rootView.findViewById(R.id.elo_resistorcolor_viewpager_2);
                default: throw new RuntimeException("Invalid Tab Position");
            }
        }
    }


}
