/*
 * Converts between the four colored bands of an inductor code and an inductance value, in both
 * directions, on two pages of a ViewPager. On the colors-to-value page, clicks on 48 swatches
 * store band indices in fields, and updateFromColors rebuilds the result text. On the
 * value-to-colors page, the value field, its unit spinner and the tolerance spinner set inputValue
 * and toleranceText, and updateFromValue then repaints four band views and a result label. Both
 * paths index the same twelve-entry color table and print results in nH, μH or mH. rootView is
 * assigned in onCreateView, and every listener and update method finds its views through it.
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

public class InductorColorFragment extends Fragment {
    /**
     * Color table indexed by band value: indices 0-9 stand for the digits, and 10 and 11 serve as
     * the 0.1 and 0.01 multipliers and as the 5% and 10% tolerance bands.
     */
    private String[] bandColors = {"#000000", "#926239", "#FF0000", "#FF9900", "#FFFF00", "#00FF00", "#0000FF", "#800080", "#808080", "#FFFFFF", "#FFD700", "#CCCCCC"};
    private View rootView;
    private ViewPager viewPager;
    /**
     * Colors-to-value state, each an index into bandColors taken from a clicked swatch's tag and
     * read by updateFromColors.
     */
    private int band1Index = 0;
    private int band2Index = 0;
    private int multiplierIndex = 0;
    private int toleranceIndex = 0;
    /**
     * Tolerance percent as text, shown after "±"; "20" matches spinner position 0, which
     * onCreateView selects first.
     */
    private String toleranceText = "20";
    /**
     * Entered value divided by the chosen unit's factor, so 1 means 1 μH; the listeners raise it
     * to at least 1, and it stays 0 until the first input.
     */
    private double inputValue = 0;

    /**
     * Splits inputValue into two significant digits and a power-of-ten multiplier, paints the four
     * value-to-colors bands, and writes the value those bands actually encode, not the raw input.
     */
    private void updateFromValue(){
        double value = inputValue;
        // Caps at 99 × 10^4, the largest value that two digits and the highest multiplier used
        // here (index 4) can show.
        if(value>990_000) value = 990_000;
        int sigDig1 = 0;
        int sigDig2 = 0;
        int tolerance = 0;
        double multiplier = 1;
        // Scale the value so that it has two significant digits before the decimal point
        while(value>0 && value/multiplier<10) {multiplier/=10.0;}
        // Together with the loop above, scales value/multiplier into 10..99; for 4700 the
        // multiplier climbs 1 → 10 → 100, giving 47, and for 4.7 it drops to 0.1, giving 47.
        while(value>0 && value/multiplier>99) {multiplier*=10.0;}
        // Rounding can give 10 even when the scaled value is just above 99: for 99.6 the loop
        // multiplies once more, giving 9.96, which rounds to 10.
        double truncedValue = Math.round(value/multiplier);
        if(truncedValue>=10){
            // String.valueOf on a double gives text like "47.0", so chars 0 and 1 are the two
            // digits.
            sigDig1 = String.valueOf(truncedValue).charAt(0) - '0';
            sigDig2 = String.valueOf(truncedValue).charAt(1) - '0';
        } else if(truncedValue>=1){
            sigDig2 = String.valueOf(truncedValue).charAt(0) - '0';
        }
        // Color index of the multiplier band; gold (10) and silver (11) stand for 0.1 and 0.01
        int multiplierIndex = 0;
        // Maps the multiplier's power of ten to a color index: 100 gives 2, while 0.1 and 0.01
        // take indices 10 and 11.
        if(multiplier>=10_000){
            multiplierIndex = 4;
        } else if(multiplier>=1_000){
            multiplierIndex = 3;
        } else if(multiplier>=100){
            multiplierIndex = 2;
        } else if(multiplier>=10){
            multiplierIndex = 1;
        } else if(multiplier>=1){
            multiplierIndex = 0;
        } else if(multiplier>=0.1){
            multiplierIndex = 10;
        } else if(multiplier>=0.01){
            multiplierIndex = 11;
        }

        // Turns the tolerance text into a bandColors index; 5% and 10% use 10 and 11, and
        // unmatched text leaves 0.
        if(toleranceText.equals("20")) tolerance = 0;
        else if(toleranceText.equals("1")) tolerance = 1;
        else if(toleranceText.equals("2")) tolerance = 2;
        else if(toleranceText.equals("3")) tolerance = 3;
        else if(toleranceText.equals("4")) tolerance = 4;
        else if(toleranceText.equals("5")) tolerance = 10;
        else if(toleranceText.equals("10")) tolerance = 11;

        // sigDig1 and sigDig2 are 0-9 here, so each picks a digit color directly.
        rootView.findViewById(R.id.elo_inductorcolor_vc_band_1).setBackgroundColor(Color.parseColor(bandColors[sigDig1]));
        rootView.findViewById(R.id.elo_inductorcolor_vc_band_2).setBackgroundColor(Color.parseColor(bandColors[sigDig2]));
        rootView.findViewById(R.id.elo_inductorcolor_vc_band_3).setBackgroundColor(Color.parseColor(bandColors[multiplierIndex]));
        rootView.findViewById(R.id.elo_inductorcolor_vc_band_4).setBackgroundColor(Color.parseColor(bandColors[tolerance]));

        // Math.pow would give 1e10 or 1e11 for indices 10 and 11, so the switch below replaces
        // those cases with 0.1 and 0.01.
        double inductance = (sigDig1*10+sigDig2) * Math.pow(10, multiplierIndex);
        switch (multiplierIndex){
            case 10: inductance=(sigDig1*10+sigDig2) * 0.1;break;
            case 11: inductance=(sigDig1*10+sigDig2) * 0.01;break;
        }

        String result;
        // Chooses the display unit: 4700 μH becomes "4.7 mH", 0.5 becomes "500 nH", and values
        // from 1 to 999.99 stay in μH, each rounded to two decimals.
        if(inductance>=1_000){
            inductance = Math.round(inductance/1000d*100)/100d;
            // stripTrailingZeros drops ".0" tails, and toPlainString keeps "100" from printing as
            // "1E+2".
            result = new BigDecimal(Double.toString(inductance)).stripTrailingZeros().toPlainString() + " mH";
        } else if(inductance<1){
            inductance = Math.round(inductance*1000*100)/100d;
            result = new BigDecimal(Double.toString(inductance)).stripTrailingZeros().toPlainString() + " nH";
        } else {
            inductance = Math.round(inductance*100)/100d;
            result = new BigDecimal(Double.toString(inductance)).stripTrailingZeros().toPlainString() + " \u03bcH";
        }
        result += " ±" + toleranceText + "%";
        ((TextView)rootView.findViewById(R.id.elo_inductorcolor_vc_result)).setText(result);
    }

    /**
     * Computes the value encoded by the clicked band indices and writes it to the colors-to-value
     * label, using the same unit rules as updateFromValue.
     */
    private void updateFromColors(){
        // The first band is the tens digit, so index 4 becomes 40 before the second band's units
        // are added.
        int sigDig1 = band1Index * 10;
        int sigDig2 = band2Index;
        int multiplierIndex = this.multiplierIndex;
        int toleranceIndex = this.toleranceIndex;

        double resistance = sigDig1+sigDig2;
        double multiplier = Math.pow(10, multiplierIndex);

        String toleranceString;
        // Reverses the tolerance color mapping; index 0 and any index not listed show 20%.
        switch (toleranceIndex){
            case 1: toleranceString = "1";break;
            case 2: toleranceString = "2";break;
            case 3: toleranceString = "3";break;
            case 4: toleranceString = "4";break;
            case 10: toleranceString = "5";break;
            case 11: toleranceString = "10";break;
            default: toleranceString = "20"; break;
        }

        // Indices 10 and 11 replace the power of ten with 0.1 and 0.01; case 11 is last, so the
        // missing break does not fall into other code.
        switch (multiplierIndex){
            case 10: multiplier = 0.1;break;
            case 11: multiplier = 0.01;
        }

        resistance *= multiplier;
        String result;
        // For bands 4, 7 and multiplier 2: 47 × 100 = 4700, shown as "4.7 mH"; for 1, 0 and index
        // 11: 10 × 0.01 = 0.1, shown as "100 nH".
        if(resistance>=1_000){
            resistance = Math.round(resistance/1000d*100)/100d;
            result = new BigDecimal(Double.toString(resistance)).stripTrailingZeros().toPlainString() + " mH";
        } else if(resistance<1){
            resistance = Math.round(resistance*1000*100)/100d;
            result = new BigDecimal(Double.toString(resistance)).stripTrailingZeros().toPlainString() + " nH";
        } else {
            resistance = Math.round(resistance*100)/100d;
            result = new BigDecimal(Double.toString(resistance)).stripTrailingZeros().toPlainString() + " \u03bcH";
        }
        result += " ±" + toleranceString + "%";

        ((TextView)rootView.findViewById(R.id.elo_inductorcolor_cv_result)).setText(result);
    }

    /**
     * Shared by the twelve first-band swatches: the clicked view's tag must parse as an int from 0
     * to 11, or parseInt or the color lookup throws.
     */
    private View.OnClickListener band1Listener = v -> {
        // The tag holds the swatch's color index, which is then both stored and used to paint the
        // band preview.
        band1Index = Integer.parseInt(v.getTag().toString());
        rootView.findViewById(R.id.elo_inductorcolor_cv_band_1).setBackgroundColor(Color.parseColor(bandColors[band1Index]));
        updateFromColors();
    };

    /**
     * Same flow as band1Listener, for the second digit.
     */
    private View.OnClickListener band2Listener = v -> {
        band2Index = Integer.parseInt(v.getTag().toString());
        rootView.findViewById(R.id.elo_inductorcolor_cv_band_2).setBackgroundColor(Color.parseColor(bandColors[band2Index]));
        updateFromColors();
    };

    /**
     * Stores the multiplier index; tags 10 and 11 select the fractional multipliers.
     */
    private View.OnClickListener band3Listener = v -> {
        multiplierIndex = Integer.parseInt(v.getTag().toString());
        rootView.findViewById(R.id.elo_inductorcolor_cv_band_3).setBackgroundColor(Color.parseColor(bandColors[multiplierIndex]));
        updateFromColors();
    };

    /**
     * Stores the tolerance index, which updateFromColors maps back to a percent.
     */
    private View.OnClickListener band4Listener = v -> {
        toleranceIndex = Integer.parseInt(v.getTag().toString());
        rootView.findViewById(R.id.elo_inductorcolor_cv_band_4).setBackgroundColor(Color.parseColor(bandColors[toleranceIndex]));
        updateFromColors();
    };

    /**
     * Inflates the layout and assigns rootView before any listener can fire, then wires swatches,
     * spinners, the value field and the pager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_elo_inductorcolor, container, false);
        KeypadController.hideKeypad();

        // Each band has twelve swatches, one per bandColors entry, all sharing that band's
        // listener.
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_1_1).setOnClickListener(band1Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_1_2).setOnClickListener(band1Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_1_3).setOnClickListener(band1Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_1_4).setOnClickListener(band1Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_1_5).setOnClickListener(band1Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_1_6).setOnClickListener(band1Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_1_7).setOnClickListener(band1Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_1_8).setOnClickListener(band1Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_1_9).setOnClickListener(band1Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_1_10).setOnClickListener(band1Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_1_11).setOnClickListener(band1Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_1_12).setOnClickListener(band1Listener);

        rootView.findViewById(R.id.elo_inductorcolor_cv_color_2_1).setOnClickListener(band2Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_2_2).setOnClickListener(band2Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_2_3).setOnClickListener(band2Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_2_4).setOnClickListener(band2Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_2_5).setOnClickListener(band2Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_2_6).setOnClickListener(band2Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_2_7).setOnClickListener(band2Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_2_8).setOnClickListener(band2Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_2_9).setOnClickListener(band2Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_2_10).setOnClickListener(band2Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_2_11).setOnClickListener(band2Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_2_12).setOnClickListener(band2Listener);

        rootView.findViewById(R.id.elo_inductorcolor_cv_color_3_1).setOnClickListener(band3Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_3_2).setOnClickListener(band3Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_3_3).setOnClickListener(band3Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_3_4).setOnClickListener(band3Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_3_5).setOnClickListener(band3Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_3_6).setOnClickListener(band3Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_3_7).setOnClickListener(band3Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_3_8).setOnClickListener(band3Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_3_9).setOnClickListener(band3Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_3_10).setOnClickListener(band3Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_3_11).setOnClickListener(band3Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_3_12).setOnClickListener(band3Listener);

        rootView.findViewById(R.id.elo_inductorcolor_cv_color_4_1).setOnClickListener(band4Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_4_2).setOnClickListener(band4Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_4_3).setOnClickListener(band4Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_4_4).setOnClickListener(band4Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_4_5).setOnClickListener(band4Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_4_6).setOnClickListener(band4Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_4_7).setOnClickListener(band4Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_4_8).setOnClickListener(band4Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_4_9).setOnClickListener(band4Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_4_10).setOnClickListener(band4Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_4_11).setOnClickListener(band4Listener);
        rootView.findViewById(R.id.elo_inductorcolor_cv_color_4_12).setOnClickListener(band4Listener);

        ((Spinner)rootView.findViewById(R.id.elo_inductorcolor_vc_input_tolerance)).setSelection(0);
        ((Spinner)rootView.findViewById(R.id.elo_inductorcolor_vc_input_tolerance)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0-6 map to tolerance text; any other position keeps the previous text.
                int selectedPosition = ((Spinner)rootView.findViewById(R.id.elo_inductorcolor_vc_input_tolerance)).getSelectedItemPosition();
                switch (selectedPosition){
                    case 0: toleranceText = "20"; break;
                    case 1: toleranceText = "1"; break;
                    case 2: toleranceText = "2"; break;
                    case 3: toleranceText = "3"; break;
                    case 4: toleranceText = "4"; break;
                    case 5: toleranceText = "5"; break;
                    case 6: toleranceText = "10"; break;
                }
                // Redraws at once so the tolerance band and the "±" text follow the spinner.
                updateFromValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Unit names pair by position with factor strings; the entered value is later divided by
        // the chosen factor.
        CalcField valueField = new CalcField("A", (EditText) rootView.findViewById(R.id.elo_inductorcolor_vc_input_value),
                new String[]{},
                (Spinner) rootView.findViewById(R.id.elo_inductorcolor_vc_input_value_unit),
                new String[]{"H", "mH", "\u00b5H"},
                new String[]{"1E-6", "1E-3", "1"},
                2, null);

        valueField.getEditText().setOnFocusChangeListener(KeypadController.focusDecimalListener);
        valueField.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // getActivity().getCurrentFocus() is read on every edit.
                View currentFocus = getActivity().getCurrentFocus();
                if(currentFocus instanceof EditText) {
                    // Handles the change only when the focused field's text has the same hash code
                    // as the edited text, so edits to other fields are ignored.
                    if(((EditText) currentFocus).getText().hashCode()==s.hashCode()){
                        // Evaluates the typed expression, then divides by the unit factor: 4.7
                        // with "1E-3" gives 4700, and 4.7 with "1E-6" gives 4.7e6, which
                        // updateFromValue caps at 990000.
                        String value = ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(valueField.getValue(), 16) + ") / (" + valueField.getUnitValue() + ")", 10);
                        inputValue = valueField.getValue().equals("") ? 0 : Double.parseDouble(value);
                        // An empty field gives 0; this raises 0 and any value below 1 to 1, so the
                        // digit split always has a positive value to work on.
                        if(inputValue<1) inputValue = 1;
                        updateFromValue();
                    }
                }
            }
        });

        // A unit change alters the scale without any text edit, so this repeats the text watcher's
        // conversion.
        valueField.getUnitSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(valueField.getValue(), 16) + ") / (" + valueField.getUnitValue() + ")", 10);
                inputValue = valueField.getValue().equals("") ? 0 : Double.parseDouble(value);
                if(inputValue<1) inputValue = 1;
                updateFromValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The adapter shows two pages that already exist in the inflated layout.
        ModePagerAdapter modePagerAdapter = new ModePagerAdapter();
        viewPager = rootView.findViewById(R.id.elo_inductorcolor_viewpager);
        viewPager.setAdapter(modePagerAdapter);

        return rootView;
    }

    class ModePagerAdapter extends PagerAdapter {

        /**
         * Titles are read when the adapter is built; onCreateView builds it, so resources are
         * reachable by then.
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

        /**
         * Returns the matching child view already in rootView instead of creating one; any
         * position other than 0 or 1 throws.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            View resultView;
            switch (position){
                case 0: resultView = rootView.findViewById(R.id.elo_inductorcolor_viewpager_1);break;
                case 1: resultView = rootView.findViewById(R.id.elo_inductorcolor_viewpager_2);break;
                default: throw new RuntimeException("Invalid Tab Position");
            }
            return resultView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == object;
        }
    }
}
