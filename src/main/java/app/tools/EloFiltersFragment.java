/*
 * Runs a three-value solver for first-order RC and RL filters and for LC filters, where the user
 * types any two of the part values and the cutoff frequency and the third is computed and filled
 * in. Each value has a flag that marks it as typed by the user. The text watcher sets and clears
 * these flags from the focused field, then calls recalculate, which reads the flagged fields,
 * converts them to base units and writes the unflagged ones back in their selected units. The
 * filter and pass spinners pick which rows and images are shown. The unit spinners store their
 * selections in JSON under prefsKey plus "_units", which onCreateView reads back when it builds
 * the fields.
 */
package app.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EloFiltersFragment extends Fragment {

    private View rootView;
    private CalcField resistorField;
    private CalcField capacitorField;
    private CalcField inductorField;
    private CalcField frequencyField;

    private ImageView topImage;
    private ImageView bottomImage;
    private Spinner passSpinner;
    private Spinner filterSpinner;

    private LinearLayout rLayout;
    private LinearLayout cLayout;
    private LinearLayout lLayout;

    /**
     * Prefix for the storage key; the unit selections are kept under this value plus "_units".
     */
    private String prefsKey = "elo_filters";

    /**
     * Each flag is true when that field holds a value the user typed, and false when the field is
     * empty or shows a computed result; recalculate blanks and refills only the fields whose flag
     * is false.
     */
    private boolean resistorSet = false;
    private boolean capacitorSet = false;
    private boolean inductorSet = false;
    private boolean frequencySet = false;
    private int filterType = 0; // 0: RC, 1: RL, 2: LC


    /**
     * Set from the pass spinner, where position 0 means low pass; it picks the low or high variant
     * of both images and does not enter the formulas.
     */
    private boolean lowPass = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Builds the fields, wires every listener and returns the inflated view; the clear button
        // lives in the activity's navbar, so it is found through getActivity() and not through
        // rootView.
        rootView =  inflater.inflate(R.layout.v4_tool_elo_filters, container, false);
        KeypadController.hideKeypad();

        //retrieve saved unit selections from preferences
        String savedChoice = Calculator.storage.getString(prefsKey + "_units");
        // Starts with an empty object so each optString below yields null when nothing is stored,
        // when the stored text is empty, or when parsing fails and the exception is swallowed.
        JSONObject unitsJSON = new JSONObject();
        try { if (!savedChoice.isEmpty()) unitsJSON = new JSONObject(savedChoice); } catch (Exception ignored) { }

        // Each CalcField gets its key ("A" to "D", also the JSON key for its unit), its EditText,
        // its unit spinner, unit labels with matching divisors, a default unit index and the
        // stored unit label; for example kΩ pairs with "1E-3", so 4.7 kΩ becomes 4.7 / 1E-3 = 4700
        // Ω in recalculate.
        resistorField = new CalcField("A",
                rootView.findViewById(R.id.elo_filters_R),
                new String[]{},
                rootView.findViewById(R.id.elo_filters_R_unit),
                new String[]{"GΩ",  "MΩ" , "kΩ", "Ω", "mΩ" , "µΩ", "nΩ", "pΩ"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3, unitsJSON.optString("A", null)//3 == Ω unit index
        );
        capacitorField = new CalcField("B",
                rootView.findViewById(R.id.elo_filters_C),
                new String[]{},
                rootView.findViewById(R.id.elo_filters_C_unit),
                new String[]{"GF",  "MF" , "kF", "F", "mF" , "µF", "nF", "pF"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                5,//5 == µF unit index
                unitsJSON.optString("B", null)
        );
        inductorField = new CalcField("C",
                rootView.findViewById(R.id.elo_filters_L),
                new String[]{},
                rootView.findViewById(R.id.elo_filters_L_unit),
                new String[]{"GH",  "MH" , "kH", "H", "mH" , "µH", "nH", "pH"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                5,//5 == µH unit index
                unitsJSON.optString("C", null)
        );
        frequencyField = new CalcField("D",
                rootView.findViewById(R.id.elo_filters_fc),
                new String[]{},
                rootView.findViewById(R.id.elo_filters_fc_unit),
                new String[]{"GHz",  "MHz" , "kHz", "Hz", "mHz" , "µHz", "nHz", "pHz"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,//3 == Hz unit index
                unitsJSON.optString("D", null)
        );

        topImage = rootView.findViewById(R.id.elo_filters_img);
        bottomImage = rootView.findViewById(R.id.elo_filters_img_bottom);
        passSpinner = rootView.findViewById(R.id.elo_filters_spinner_pass);
        filterSpinner = rootView.findViewById(R.id.elo_filters_spinner_filter);

        rLayout = rootView.findViewById(R.id.elo_filters_line_R);
        cLayout = rootView.findViewById(R.id.elo_filters_line_C);
        lLayout = rootView.findViewById(R.id.elo_filters_line_L);

        //text listener to preform live calculations
        //if focused field is GUI input, set field as having been entered
        resistorField.getEditText().addTextChangedListener(textWatcher);
        capacitorField.getEditText().addTextChangedListener(textWatcher);
        inductorField.getEditText().addTextChangedListener(textWatcher);
        frequencyField.getEditText().addTextChangedListener(textWatcher);

        // All four inputs share the keypad controller's focus listener, so focusing a field goes
        // through the app keypad and not the code here.
        resistorField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        capacitorField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        inductorField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        frequencyField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        // Unit listeners are attached only where the field reports units, because unitListener
        // reads each field's unit spinner.
        if (resistorField.hasUnits()) resistorField.getUnitSpinner().setOnItemSelectedListener(unitListener);
        if (capacitorField.hasUnits()) capacitorField.getUnitSpinner().setOnItemSelectedListener(unitListener);
        if (inductorField.hasUnits()) inductorField.getUnitSpinner().setOnItemSelectedListener(unitListener);
        if (frequencyField.hasUnits()) frequencyField.getUnitSpinner().setOnItemSelectedListener(unitListener);

        // Shows only the two part rows the chosen topology uses: RC hides L, RL hides C, and LC
        // hides R; the typed flags are left as they are, so a value typed under one topology stays
        // flagged after switching.
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the position from the spinner itself and not from the callback argument;
                // positions 0, 1 and 2 map to RC, RL and LC, and any other position changes
                // nothing here.
                filterType = filterSpinner.getSelectedItemPosition();
                if (filterType == 0){
                    rLayout.setVisibility(View.VISIBLE);
                    cLayout.setVisibility(View.VISIBLE);
                    lLayout.setVisibility(View.GONE);
                    if (lowPass){
                        topImage.setImageResource(R.drawable.img_elo_filters_rc_low);
                    } else {
                        topImage.setImageResource(R.drawable.img_elo_filters_rc_high);
                    }
                } else if (filterType == 1){
                    rLayout.setVisibility(View.VISIBLE);
                    cLayout.setVisibility(View.GONE);
                    lLayout.setVisibility(View.VISIBLE);
                    if (lowPass){
                        topImage.setImageResource(R.drawable.img_elo_filters_rl_low);
                    } else {
                        topImage.setImageResource(R.drawable.img_elo_filters_rl_high);
                    }
                } else if (filterType == 2){
                    rLayout.setVisibility(View.GONE);
                    cLayout.setVisibility(View.VISIBLE);
                    lLayout.setVisibility(View.VISIBLE);
                    if (lowPass){
                        topImage.setImageResource(R.drawable.img_elo_filters_lc_low);
                    } else {
                        topImage.setImageResource(R.drawable.img_elo_filters_lc_high);
                    }
                }
                KeypadController.hideKeypad();
                recalculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Updates the response image at the bottom and the schematic image at the top; any
        // filterType other than 0 or 1 falls through to the LC image.
        passSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only position 0 counts as low pass, so every other entry selects the high-pass
                // images.
                lowPass = passSpinner.getSelectedItemPosition() == 0;
                if (lowPass){
                    bottomImage.setImageResource(R.drawable.img_elo_filters_low);
                    if (filterType == 0){
                        topImage.setImageResource(R.drawable.img_elo_filters_rc_low);
                    } else if(filterType == 1){
                        topImage.setImageResource(R.drawable.img_elo_filters_rl_low);
                    } else {
                        topImage.setImageResource(R.drawable.img_elo_filters_lc_low);
                    }
                } else {
                    bottomImage.setImageResource(R.drawable.img_elo_filters_high);
                    if (filterType == 0){
                        topImage.setImageResource(R.drawable.img_elo_filters_rc_high);
                    } else if(filterType == 1){
                        topImage.setImageResource(R.drawable.img_elo_filters_rl_high);
                    } else {
                        topImage.setImageResource(R.drawable.img_elo_filters_lc_high);
                    }
                }
                KeypadController.hideKeypad();
                recalculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Clears all four values and flags, then restores normal weight, so a later recalculate
        // has nothing to solve and leaves every field blank.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener((v -> {
            resistorField.getEditText().setText("");
            resistorSet = false;
            capacitorField.getEditText().setText("");
            capacitorSet = false;
            inductorField.getEditText().setText("");
            inductorSet = false;
            frequencyField.getEditText().setText("");
            frequencySet = false;
            updateBoldState();

            //hide keypad and unfocus from EditText fields
            KeypadController.hideKeypad();
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            // Runs the hiding and focus steps a second time 200 ms later; the first pass runs at
            // once, and this one also closes the system soft keyboard through InputMethodManager
            // using the decor view's window token.
            new Handler().postDelayed((() -> {
                View focusedElement = ((Calculator) rootView.getContext()).getCurrentFocus();
                if(focusedElement != null) focusedElement.clearFocus();
                InputMethodManager inputManager = (InputMethodManager) rootView.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                //fully hide keypad if it pops up
                KeypadController.hideKeypad();
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }), 200);//end delay
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        }));

        // Sharing reads the current texts and spinner labels, so it reports computed and typed
        // values alike.
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((v -> {
            buildShareText();
        }));


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reacts only after an edit is done; the first two callbacks are left empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            // Edits made when no EditText has focus are ignored, so text that recalculate writes
            // while focus is elsewhere does not mark those fields as typed.
            View focus = getActivity().getCurrentFocus();
            if(!(focus instanceof EditText)) return;
            // Goes on only if the changed text has the same hash code as the focused field's text,
            // which limits the work below to edits in the focused input.
            if(((EditText) focus).getText().hashCode() != editable.hashCode()) return;

            // When all four inputs are empty there is nothing to solve, so the navbar clear button
            // is hidden and only the bold state is refreshed.
            if (resistorField.getValue().equals("") &&
                    capacitorField.getValue().equals("") &&
                    inductorField.getValue().equals("") &&
                    frequencyField.getValue().equals("")){
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
                updateBoldState();
                return;
            }
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
            // A field the user has emptied is no longer a given value, so its flag drops before
            // the focused field is marked.
            if (resistorField.getValue().equals("")) resistorSet = false;
            if (capacitorField.getValue().equals("")) capacitorSet = false;
            if (inductorField.getValue().equals("")) inductorSet = false;
            if (frequencyField.getValue().equals("")) frequencySet = false;

            //depending on filter type, update appropriate fields
            if (filterType == 0){// RC
                // Marks the focused field as given and, if the other part is already given, frees
                // the frequency so it becomes the computed value; typing fc while R is given frees
                // C. For example, with R and C given and fc computed, typing fc clears
                // capacitorSet, so C is then solved from R and fc.
                if (focus.getId() == resistorField.getEditText().getId()){
                    resistorSet = true;
                    if (capacitorSet) frequencySet = false;
                } else if (focus.getId() == capacitorField.getEditText().getId()){
                    capacitorSet = true;
                    if (resistorSet) frequencySet = false;
                } else if (focus.getId() == frequencyField.getEditText().getId()){
                    frequencySet = true;
                    if (resistorSet) capacitorSet = false;
                }
            } else if (filterType == 1){ // RL
                // Same rule as RC with the inductor in place of the capacitor: the newest value
                // and one older given value stay fixed, and the third is computed.
                if (focus.getId() == resistorField.getEditText().getId()){
                    resistorSet = true;
                    if (inductorSet) frequencySet = false;
                } else if (focus.getId() == inductorField.getEditText().getId()){
                    inductorSet = true;
                    if (resistorSet) frequencySet = false;
                } else if (focus.getId() == frequencyField.getEditText().getId()){
                    frequencySet = true;
                    if (resistorSet) inductorSet = false;
                }
            } else if (filterType == 2){ // LC
                // For LC the capacitor takes the place of R in the rule: typing fc while C is
                // given frees L.
                if (focus.getId() == capacitorField.getEditText().getId()){
                    capacitorSet = true;
                    if (inductorSet) frequencySet = false;
                } else if (focus.getId() == inductorField.getEditText().getId()){
                    inductorSet = true;
                    if (capacitorSet) frequencySet = false;
                } else if (focus.getId() == frequencyField.getEditText().getId()){
                    frequencySet = true;
                    if (capacitorSet) inductorSet = false;
                }
            }

            // Runs even when fewer than two values are given; recalculate then blanks the fields
            // that are not flagged.
            recalculate();
        }
    };

    /**
     * Fires when any unit spinner changes. It hides the keypad for an empty or computed focused
     * field, re-solves so computed fields show in the new unit, and saves the unit choices.
     */
    public AdapterView.OnItemSelectedListener unitListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            //hide the keypad if the focused field holds no value entered by the user
            View focus = ((Calculator) rootView.getContext()).getCurrentFocus();
            // Matches the focused EditText to a field by comparing its tag with the field keys "A"
            // to "D"; a focused EditText with a null tag would throw here.
            if(focus instanceof EditText)
                if( ( focus.getTag().toString().equals(resistorField.getKey()) && !resistorSet ) ||
                        ( focus.getTag().toString().equals(capacitorField.getKey()) && !capacitorSet ) ||
                        ( focus.getTag().toString().equals(inductorField.getKey()) && !inductorSet ) ||
                        ( focus.getTag().toString().equals(frequencyField.getKey()) && !frequencySet )
                ) {
                ((Calculator) rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }
            // Recalculates before saving, so the displayed results already follow the new unit.
            recalculate();


            // save units selection
            String savedChoice = Calculator.storage.getString(prefsKey + "_units");
            // Starts a new object instead of adding to the stored one, so only fields that pass
            // the check below are written, and others drop out of storage.
            JSONObject unitsJSON = new JSONObject();

            // A field's unit is stored only when isNumber() and hasUnits() are both true for it; a
            // put that throws is skipped without stopping the others.
            if (resistorField.isNumber() && resistorField.hasUnits()){
                try { unitsJSON.put(resistorField.getKey(), resistorField.getUnitSpinner().getSelectedItem().toString()); } catch (Exception ignored) { }
            }
            if (capacitorField.isNumber() && capacitorField.hasUnits()){
                try { unitsJSON.put(capacitorField.getKey(), capacitorField.getUnitSpinner().getSelectedItem().toString()); } catch (Exception ignored) { }
            }
            if (inductorField.isNumber() && inductorField.hasUnits()){
                try { unitsJSON.put(inductorField.getKey(), inductorField.getUnitSpinner().getSelectedItem().toString()); } catch (Exception ignored) { }
            }
            if (frequencyField.isNumber() && frequencyField.hasUnits()){
                try { unitsJSON.put(frequencyField.getKey(), frequencyField.getUnitSpinner().getSelectedItem().toString()); } catch (Exception ignored) { }
            }
            String string = unitsJSON.toString();

            // Writes to storage only when the JSON text differs from what is stored.
            if (!string.equals(savedChoice)) Calculator.storage.putString(prefsKey + "_units", string);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Converts each flagged field to base units, solves for the missing value of the current
     * topology, then writes results back in each field's selected unit.
     */
    private void recalculate(){
        updateBoldState();
        try {
            // Unflagged values stay 0, and the positive checks below treat 0 as missing.
            double R = 0f;
            double C = 0f;
            double L = 0f;
            double D = 0f;

            // An unflagged field is blanked before solving, so a stale computed value never
            // survives a failed or partial solve.
            if (!resistorSet) resistorField.getEditText().setText("");
            else {
                // The typed text may be an expression; it is evaluated to 16 places, wrapped in
                // parentheses and divided by the unit divisor, for example "(2.2) / (1E6)" for 2.2
                // µF gives 2.2E-6 F.
                String rDisplay = ExpressionEvaluator.evaluateExpression(resistorField.getValue(), 16);
                rDisplay = "(" + rDisplay + ")";
                String rDisplayu = rDisplay + " / (" + resistorField.getUnitValue() + ")";
                rDisplayu = ExpressionEvaluator.evaluateExpression(rDisplayu, 16);
                R = Double.parseDouble(rDisplayu);
            }

            if (!capacitorSet) capacitorField.getEditText().setText("");
            else {
                String cDisplay = ExpressionEvaluator.evaluateExpression(capacitorField.getValue(), 16);
                cDisplay = "(" + cDisplay + ")";
                String cDisplayu = cDisplay + " / (" + capacitorField.getUnitValue() + ")";
                cDisplayu = ExpressionEvaluator.evaluateExpression(cDisplayu, 16);
                C = Double.parseDouble(cDisplayu);
            }

            if (!inductorSet) inductorField.getEditText().setText("");
            else {
                String lDisplay = ExpressionEvaluator.evaluateExpression(inductorField.getValue(), 16);
                lDisplay = "(" + lDisplay + ")";
                String lDisplayu = lDisplay + " / (" + inductorField.getUnitValue() + ")";
                lDisplayu  = ExpressionEvaluator.evaluateExpression(lDisplayu , 16);
                L = Double.parseDouble(lDisplayu);
            }

            if (!frequencySet) frequencyField.getEditText().setText("");
            else {
                String dDisplay = ExpressionEvaluator.evaluateExpression(frequencyField.getValue(), 16);
                dDisplay = "(" + dDisplay + ")";
                String dDisplayu = dDisplay + " / (" + frequencyField.getUnitValue() + ")";
                dDisplayu  = ExpressionEvaluator.evaluateExpression(dDisplayu , 16);
                D = Double.parseDouble(dDisplayu);
            }

            if (filterType == 0){//RC
                if(resistorSet && capacitorSet){
                    // Uses fc = 1 / (2πRC) and its rearrangements; R = 1000 Ω and C = 1E-6 F give
                    // fc ≈ 159.15 Hz.
                    D = 1 / (2 * 3.141592653589793 * R * C);
                } else if (resistorSet && frequencySet){
                    C = 1 / (2 * 3.141592653589793 * D * R);
                } else if (capacitorSet && frequencySet){
                    R = 1 / (2 * 3.141592653589793 * D * C);
                }

                // Writes results only when all three values are positive, which needs at least two
                // flagged inputs and no zero or negative results.
                if (R > 0f && C > 0f && D > 0f){
                    if(!resistorSet) {
                        // Converts a base value back to the field's unit by multiplying by its
                        // divisor, rounded to Calculator.decimalPlaces; 159.15 Hz with kHz
                        // ("1E-3") shows about 0.159.
                        String displayR = "(" + R + ") * (" + resistorField.getUnitValue() + ")";
                        displayR = ExpressionEvaluator.evaluateExpression(displayR, Calculator.decimalPlaces);
                        resistorField.getEditText().setText( displayR );
                    }

                    if(!capacitorSet) {
                        String displayC = "(" + C + ") * (" + capacitorField.getUnitValue() + ")";
                        displayC = ExpressionEvaluator.evaluateExpression(displayC, Calculator.decimalPlaces);
                        capacitorField.getEditText().setText( displayC );
                    }

                    if(!frequencySet) {
                        String displayD = "(" + D + ") * (" + frequencyField.getUnitValue() + ")";
                        displayD = ExpressionEvaluator.evaluateExpression(displayD, Calculator.decimalPlaces);
                        frequencyField.getEditText().setText( displayD );
                    }
                } else {
                    // Without a full positive set, every unflagged field of this topology is left
                    // empty.
                    if(!resistorSet) resistorField.getEditText().setText("");
                    if(!capacitorSet) capacitorField.getEditText().setText("");
                    if(!frequencySet) frequencyField.getEditText().setText("");
                }

            } else if (filterType == 1){//RL
                if(resistorSet && inductorSet){
                    // Uses fc = R / (2πL); R = 100 Ω and L = 0.01 H give fc ≈ 1591.5 Hz.
                    D = R / 2 / 3.141592653589793 / L;
                } else if (resistorSet && frequencySet){
                    L = R / 2 / 3.141592653589793 / D;
                } else if (inductorSet && frequencySet){
                    // Solves R = 2π·fc·L from the same relation.
                    R = 2 * D * 3.141592653589793 * L;
                }

                if (R > 0f && L > 0f && D > 0f){
                    if(!resistorSet) {
                        String displayR = "(" + R + ") * (" + resistorField.getUnitValue() + ")";
                        displayR = ExpressionEvaluator.evaluateExpression(displayR, Calculator.decimalPlaces);
                        resistorField.getEditText().setText(displayR) ;
                    }

                    if(!inductorSet) {
                        String displayL = "(" + L + ") * (" + inductorField.getUnitValue() + ")";
                        displayL = ExpressionEvaluator.evaluateExpression(displayL, Calculator.decimalPlaces);
                        inductorField.getEditText().setText(displayL);
                    }

                    if(!frequencySet) {
                        String displayD = "(" + D + ") * (" + frequencyField.getUnitValue() + ")";
                        displayD = ExpressionEvaluator.evaluateExpression(displayD, Calculator.decimalPlaces);
                        frequencyField.getEditText().setText( displayD );
                    }
                } else {
                    if(!resistorSet) resistorField.getEditText().setText("");
                    if(!inductorSet) inductorField.getEditText().setText("");
                    if(!frequencySet) frequencyField.getEditText().setText("");
                }

            } else if (filterType == 2){//LC
                if(inductorSet && capacitorSet){
                    // Uses the resonance formula fc = 1 / (2π√(LC)); L = 1E-3 H and C = 1E-6 F
                    // give fc ≈ 5033 Hz.
                    D = 1 / (2 * 3.141592653589793 * Math.sqrt(L * C)) ;
                } else if (inductorSet && frequencySet){
                    // Squares the resonance formula and solves it for C = 1 / (4π²·fc²·L); the
                    // next line solves it for L in the same way.
                    C = 1 / (4 * 3.141592653589793 * 3.141592653589793 * D * D * L );
                } else if (capacitorSet && frequencySet){
                    L = 1 / (4 * 3.141592653589793 * 3.141592653589793 * D * D * C );
                }

                // The resistor plays no part in LC, so it is neither checked nor written here.
                if (L > 0f && C > 0f && D > 0f){
                    if(!capacitorSet) {
                        String displayC = "(" + C + ") * (" + capacitorField.getUnitValue() + ")";
                        displayC = ExpressionEvaluator.evaluateExpression(displayC, Calculator.decimalPlaces);
                        capacitorField.getEditText().setText( displayC );
                    }

                    if(!inductorSet) {
                        String displayL = "(" + L + ") * (" + inductorField.getUnitValue() + ")";
                        displayL = ExpressionEvaluator.evaluateExpression(displayL, Calculator.decimalPlaces);
                        inductorField.getEditText().setText( displayL );
                    }

                    if(!frequencySet) {
                        String displayD = "(" + D + ") * (" + frequencyField.getUnitValue() + ")";
                        displayD = ExpressionEvaluator.evaluateExpression(displayD, Calculator.decimalPlaces);
                        frequencyField.getEditText().setText( displayD );
                    }
                } else {
                    if(!capacitorSet) capacitorField.getEditText().setText("");
                    if(!inductorSet) inductorField.getEditText().setText("");
                    if(!frequencySet) frequencyField.getEditText().setText("");
                }
            }

        } catch (IllegalArgumentException e){
            // NumberFormatException from parseDouble extends IllegalArgumentException, so an
            // unparsable result lands here as well, and every unflagged field is blanked.
            if(!resistorSet) resistorField.getEditText().setText("");
            if(!capacitorSet) capacitorField.getEditText().setText("");
            if(!inductorSet) inductorField.getEditText().setText("");
            if(!frequencySet) frequencyField.getEditText().setText("");
        }
    }


    /**
     * Bold marks values the user typed; normal weight marks computed or empty fields.
     */
    private void updateBoldState(){
        resistorField.getEditText().setTypeface(null, ((resistorSet) ? Typeface.BOLD : Typeface.NORMAL));
        capacitorField.getEditText().setTypeface(null, ((capacitorSet) ? Typeface.BOLD : Typeface.NORMAL));
        inductorField.getEditText().setTypeface(null, ((inductorSet) ? Typeface.BOLD : Typeface.NORMAL));
        frequencyField.getEditText().setTypeface(null, ((frequencySet) ? Typeface.BOLD : Typeface.NORMAL));
    }

    /**
     * Builds plain share text and hands it to the activity; any exception, such as a null spinner
     * selection, ends in an "Error!" toast.
     */
    private void buildShareText(){
        try {
            List<String> data = new ArrayList<>();
            // The text starts with the navbar title in upper case, then a blank line, then the
            // pass and filter labels joined by a comma.
            data.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            data.add("");
            data.add(passSpinner.getSelectedItem().toString() + ", " + filterSpinner.getSelectedItem().toString());
            if (filterType == 0){
                String r = ((EditText)rootView.findViewById(R.id.elo_filters_R)).getText().toString();
                // Each value line takes the text as shown and adds the unit label only when the
                // text is not empty, for example "R = 4.7 kΩ" or just "R = ".
                data.add("R = " + r + (r.equals("") ? "" : ( " " + ((Spinner)rootView.findViewById(R.id.elo_filters_R_unit)).getSelectedItem().toString() )));
                String c = ((EditText)rootView.findViewById(R.id.elo_filters_C)).getText().toString();
                data.add("C = " + c + (c.equals("") ? "" : ( " " + ((Spinner)rootView.findViewById(R.id.elo_filters_C_unit)).getSelectedItem().toString() )));
                String fc = ((EditText)rootView.findViewById(R.id.elo_filters_fc)).getText().toString();
                data.add("fc = " + fc + (fc.equals("") ? "" : ( " " + ((Spinner)rootView.findViewById(R.id.elo_filters_fc_unit)).getSelectedItem().toString() )));
            }
            if (filterType == 1){
                String r = ((EditText)rootView.findViewById(R.id.elo_filters_R)).getText().toString();
                data.add("R = " + r + (r.equals("") ? "" : ( " " + ((Spinner)rootView.findViewById(R.id.elo_filters_R_unit)).getSelectedItem().toString() )));
                String l = ((EditText)rootView.findViewById(R.id.elo_filters_L)).getText().toString();
                data.add("L = " + l + (l.equals("") ? "" : ( " " + ((Spinner)rootView.findViewById(R.id.elo_filters_L_unit)).getSelectedItem().toString() )));
                String fc = ((EditText)rootView.findViewById(R.id.elo_filters_fc)).getText().toString();
                data.add("fc = " + fc + (fc.equals("") ? "" : ( " " + ((Spinner)rootView.findViewById(R.id.elo_filters_fc_unit)).getSelectedItem().toString() )));

            }
            if (filterType == 2){
                String c = ((EditText)rootView.findViewById(R.id.elo_filters_C)).getText().toString();
                data.add("C = " + c + (c.equals("") ? "" : ( " " + ((Spinner)rootView.findViewById(R.id.elo_filters_C_unit)).getSelectedItem().toString() )));
                String l = ((EditText)rootView.findViewById(R.id.elo_filters_L)).getText().toString();
                data.add("L = " + l + (l.equals("") ? "" : ( " " + ((Spinner)rootView.findViewById(R.id.elo_filters_L_unit)).getSelectedItem().toString() )));
                String fc = ((EditText)rootView.findViewById(R.id.elo_filters_fc)).getText().toString();
                data.add("fc = " + fc + (fc.equals("") ? "" : ( " " + ((Spinner)rootView.findViewById(R.id.elo_filters_fc_unit)).getSelectedItem().toString() )));
            }

            // Every line, the last one included, ends with a newline.
            StringBuilder sb = new StringBuilder();
            for(String s: data) sb.append(s + "\n");

            ((Calculator) getActivity()).shareText(sb.toString());
        } catch (Exception ignored){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

}
