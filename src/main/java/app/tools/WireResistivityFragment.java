/*
 * Computes a wire's resistance and conductance from resistivity or conductivity, length and
 * cross-sectional area, each typed as an expression in a selectable unit. Inputs are turned into
 * base units by dividing by the chosen unit's factor. updateResults then combines them as R = ρL/A
 * and G = σA/L and multiplies the results by the output fields' unit factors. A material spinner
 * either fills resistivity and conductivity from preset tables and locks them, or unlocks them so
 * that typing one fills the other with its reciprocal. The text and unit listeners share the six
 * CalcField members, which onCreateView builds before attaching any listener, and unit choices are
 * saved as JSON in Calculator.storage and handed back to each CalcField on the next creation.
 */
package app.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import org.json.JSONObject;

public class WireResistivityFragment extends Fragment {
	
	/**
	 * Inflated layout; its context is cast to Calculator throughout to reach views outside this
	 * fragment, such as the keypad and the navbar title and clear button.
	 */
	private View rootView;
	/**
	 * The first four fields are inputs read by updateResults; resistanceInput and conductanceInput
	 * are outputs that onCreateView makes non-editable.
	 */
	public CalcField lengthInput;
	public CalcField areaInput;
	public CalcField resistanceInput;
	public CalcField conductanceInput;
	public CalcField resistivityInput;
	public CalcField conductivityInput;
	/**
	 * Positions below resistivities.length pick a preset material; any later position means
	 * resistivity and conductivity are entered by hand.
	 */
	public Spinner materialSpinner;
	/**
	 * Base of the storage key; the saved unit map is kept under this prefix plus "_units".
	 */
	private String keyPrefix = "elo_wireresistivity";
	/**
	 * Preset resistivities in Ωm, indexed by material spinner position and parallel to
	 * conductivities; each pair is close to reciprocal, e.g. 1 / 1.68E-08 ≈ 5.95E+07.
	 */
	private double [] resistivities = {1.68E-08, 2.65E-08, 1.59E-08, 2.44E-08, 9.71E-08, 1.1E-06};
	/**
	 * Preset conductivities in S/m, in the same order and of the same length as resistivities, so
	 * one spinner index reads both.
	 */
	private double [] conductivities = {5.95E+07, 3.77E+07, 6.29E+07, 4.1E+07, 1.03E+07, 9.1E+05};
	
	/**
	 * Shared by all six unit spinners; parent.getId() tells which spinner changed, and each call
	 * then updates the values, recomputes the outputs and saves every field's unit.
	 */
	public OnItemSelectedListener unitSelectedListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			
			// hide keypad
			View focused = ((Calculator)rootView.getContext()).getCurrentFocus();
			// The custom keypad is hidden and focus moves to the navbar title only when the
			// focused EditText's tag matches one of the four input keys, so the keypad does not
			// stay open over the dropdown.
			if (focused instanceof EditText) {
				if (focused.getTag().toString().equals(resistivityInput.getKey()) || focused.getTag().toString().equals(conductivityInput.getKey()) || focused.getTag().toString().equals(lengthInput.getKey()) || focused.getTag().toString().equals(areaInput.getKey())) {
					// force hide keypad if dropdown showed
					((Calculator)rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
					((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
				}
			}
			
			// check if material preset is selected
			if (materialSpinner.getSelectedItemPosition() < resistivities.length) {
				// With a preset chosen, the preset base value is reapplied in the new unit instead
				// of reinterpreting the shown number; e.g. 1.68E-08 Ωm in nΩm (factor 1E9) becomes
				// 16.8.
				if (parent.getId() == resistivityInput.getUnitSpinner().getId()) {
					resistivityInput.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + (resistivities[materialSpinner.getSelectedItemPosition()]) + ") * (" + resistivityInput.getUnitValue() + ")", 12));
				} else if (parent.getId() == conductivityInput.getUnitSpinner().getId()) {
					conductivityInput.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + (conductivities[materialSpinner.getSelectedItemPosition()]) + ") * (" + conductivityInput.getUnitValue() + ")", 12));
				}
			}
			else if (parent.getId() == resistivityInput.getUnitSpinner().getId()) {
				// In custom mode the shown number is kept and read in the new unit, so
				// conductivity is recomputed: resistivity "1" switched to mΩm gives 1 / 1E3 = 1E-3
				// Ωm, hence 1000 S/m before the conductivity unit factor. A parse or evaluation
				// failure clears conductivity.
				try {
					String convertedVal = ExpressionEvaluator.evaluateExpression("1 / (" + (Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(resistivityInput.getValue(), 16) + ") / (" + resistivityInput.getUnitValue() + ")", 16))) + ")", Calculator.decimalPlaces);
					conductivityInput.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + convertedVal + ") * (" + conductivityInput.getUnitValue() + ")", Calculator.decimalPlaces));
				} catch (IllegalArgumentException e) {
					conductivityInput.getEditText().setText("");
				}
			} else if (parent.getId() == conductivityInput.getUnitSpinner().getId()) {
				// Mirror of the branch above: conductivity read in its new unit is inverted into
				// resistivity, or resistivity is cleared on failure.
				try {
					String convertedVal = ExpressionEvaluator.evaluateExpression("1 / (" + (Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(conductivityInput.getValue(), 16) + ") / (" + conductivityInput.getUnitValue() + ")", 16))) + ")", Calculator.decimalPlaces);
					resistivityInput.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + convertedVal + ") * (" + resistivityInput.getUnitValue() + ")", Calculator.decimalPlaces));
				} catch (IllegalArgumentException e) {
					resistivityInput.getEditText().setText("");
				}
			}
			// Runs for every unit change, including the length, area and output units, since each
			// of them changes the shown resistance or conductance.
			updateResults();
			
			
			// save units
			String currentUnits = Calculator.storage.getString(keyPrefix + "_units");
			// Rebuilt from all six fields on each change rather than patched, keyed by the
			// CalcField keys that onCreateView reads back with optString; fields failing isNumber
			// or hasUnits are left out, and exceptions from put are ignored.
			JSONObject unitsjson = new JSONObject();
			if (resistivityInput.isNumber() && resistivityInput.hasUnits()) {try {unitsjson.put(resistivityInput.getKey(), resistivityInput.getUnitSpinner().getSelectedItem().toString());} catch (Exception e) {}}
			if (conductivityInput.isNumber() && conductivityInput.hasUnits()) {try {unitsjson.put(conductivityInput.getKey(), conductivityInput.getUnitSpinner().getSelectedItem().toString());} catch (Exception e) {}}
			if (lengthInput.isNumber() && lengthInput.hasUnits()) {try {unitsjson.put(lengthInput.getKey(), lengthInput.getUnitSpinner().getSelectedItem().toString());} catch (Exception e) {}}
			if (areaInput.isNumber() && areaInput.hasUnits()) {try {unitsjson.put(areaInput.getKey(), areaInput.getUnitSpinner().getSelectedItem().toString());} catch (Exception e) {}}
			if (resistanceInput.isNumber() && resistanceInput.hasUnits()) {try {unitsjson.put(resistanceInput.getKey(), resistanceInput.getUnitSpinner().getSelectedItem().toString());} catch (Exception e) {}}
			if (conductanceInput.isNumber() && conductanceInput.hasUnits()) {try {unitsjson.put(conductanceInput.getKey(), conductanceInput.getUnitSpinner().getSelectedItem().toString());} catch (Exception e) {}}
			String newUnits = unitsjson.toString();
			// Storage is written only when the serialized map differs from the stored string.
			if (!newUnits.equals(currentUnits)) {Calculator.storage.putString(keyPrefix + "_units", newUnits);}
		}
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
   	};
   	
   	/**
   	 * Any IllegalArgumentException, which includes NumberFormatException from parseDouble, leaves
   	 * both outputs blank instead of showing a partial result.
   	 */
   	private void updateResults() {
		try {
			// evaluate entered expressions
			String Res = ExpressionEvaluator.evaluateExpression(resistivityInput.getValue(), 16);
			// Intermediate values keep 16 places; only the final resistance and conductance are
			// rounded to Calculator.decimalPlaces.
			String Cond = ExpressionEvaluator.evaluateExpression(conductivityInput.getValue(), 16);
			String len = ExpressionEvaluator.evaluateExpression(lengthInput.getValue(), 16);
			String area = ExpressionEvaluator.evaluateExpression(areaInput.getValue(), 16);
			// get base units value
			Double ResB = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + Res + ") / (" + resistivityInput.getUnitValue() + ")", 16));
			Double CondB = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + Cond + ") / (" + conductivityInput.getUnitValue() + ")", 16));
			Double lenB = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + len + ") / (" + lengthInput.getUnitValue() + ")", 16));
			// Area factors are relative to mm², so the extra 10^6 turns mm² into m²: 2 mm² becomes
			// 2 / 1 / 1E6 = 2E-6.
			Double areaB = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + area + ") / (" + areaInput.getUnitValue() + ") / (10^6)", 16));
			// compute resistance and conductance
			String resB = ExpressionEvaluator.evaluateExpression("("+ResB+")*("+lenB+")/("+areaB+")", Calculator.decimalPlaces);
			String condB = ExpressionEvaluator.evaluateExpression("("+CondB+")*("+areaB+")/("+lenB+")", Calculator.decimalPlaces);
			// convert to selected units
			resistanceInput.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + resB + ") * (" + resistanceInput.getUnitValue() + ")", Calculator.decimalPlaces));
			conductanceInput.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + condB + ") * (" + conductanceInput.getUnitValue() + ")", Calculator.decimalPlaces));
		} catch (IllegalArgumentException e) {
			// invalid
			resistanceInput.getEditText().setText("");
			conductanceInput.getEditText().setText("");
		}
	}
	
	/**
	 * Attached only to the four input fields; afterTextChanged does all the work.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        
	    }
	
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	
		}
	
	    public void afterTextChanged(Editable s) {
	    	// if both are empty disable clear otherwise enable
	    	View focused = getActivity().getCurrentFocus();
	    	// Runs for every edit, programmatic or typed, so emptying both length and area hides
	    	// the clear button and blanks both outputs.
	    	if (lengthInput.getEditText().getText().toString().equals("") && areaInput.getEditText().getText().toString().equals("")) {
	    		((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
	    		resistanceInput.getEditText().setText("");
	    		conductanceInput.getEditText().setText("");
	    	} else {
	    		((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
	    	}
	    	
	    	// Changes not made in the focused field end here, such as the setText calls below that
	    	// fill the partner field. This keeps filling conductivity from re-running the
	    	// resistivity branch. The match compares the hash codes of the focused field's text
	    	// and the changed text.
	    	if (!(focused instanceof EditText) || ((EditText)focused).getText().hashCode() != s.hashCode()) {
				// ignore programmatic change
				return;
			} else {
				if (resistivityInput.getEditText().getText().hashCode() == s.hashCode()) {
					// calculate the other value
					try {
						// Resistivity typed by the user is converted to Ωm, inverted to S/m, then
						// scaled by the conductivity unit factor; e.g. 2E-08 Ωm gives 5E+07 S/m in
						// S/m.
						String convertedVal = ExpressionEvaluator.evaluateExpression("1 / (" + (Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(resistivityInput.getValue(), 16) + ") / (" + resistivityInput.getUnitValue() + ")", 16))) + ")", Calculator.decimalPlaces);
						conductivityInput.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + convertedVal + ") * (" + conductivityInput.getUnitValue() + ")", Calculator.decimalPlaces));
					} catch (IllegalArgumentException e) {
						conductivityInput.getEditText().setText("");
					}
				} else if (conductivityInput.getEditText().getText().hashCode() == s.hashCode()) {
					try {
						// Reverse direction; here the reciprocal keeps 16 places before the final
						// rounding to Calculator.decimalPlaces in the resistivity unit.
						String convertedVal = ExpressionEvaluator.evaluateExpression("1 / (" + (Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(conductivityInput.getValue(), 16) + ") / (" + conductivityInput.getUnitValue() + ")", 16))) + ")", 16);
						resistivityInput.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + convertedVal + ") * (" + resistivityInput.getUnitValue() + ")", Calculator.decimalPlaces));
					} catch (IllegalArgumentException e) {
						resistivityInput.getEditText().setText("");
					}
				}
				// With both length and area empty there is nothing to compute, and the outputs
				// were already blanked above.
				if (lengthInput.getValue().equals("") && areaInput.getValue().equals("")) {return;}
				
				updateResults();
	 		}
	    }
   	};
	
	/**
	 * Only delegates; units are saved as they change in unitSelectedListener, not on pause.
	 */
	@Override
    public void onPause() {
    	super.onPause();
    	
    	
    	
    }

    /**
     * Only delegates; all view setup is done in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        
        
        super.onViewCreated(view, savedInstanceState);
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds all six CalcFields before attaching any listener, since every listener reads several
     * of them.
     */
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	this.rootView = inflater.inflate(R.layout.v4_tool_elo_wireresistivity, container, false);
    	
    	// hide keypad
        KeypadController.hideKeypad();
        
        // init CalcFieldManager
        CalcFieldManager cfm = new CalcFieldManager(rootView.getContext());
        
        // retrieve current units
        String currentUnits = Calculator.storage.getString(keyPrefix + "_units");
        // An empty stored string, or any exception while reading or parsing it, gives an empty
        // map, so every optString below returns null.
        JSONObject unitsjson;
        try {unitsjson = currentUnits.isEmpty() ? new JSONObject() : new JSONObject(currentUnits);
        } catch (Exception e) {unitsjson = new JSONObject();}
    	
        // assign views to their respective components
        materialSpinner = (Spinner)rootView.findViewById(R.id.elo_wireresistivity_material);
        // The two parallel arrays pair each unit label with the factor that turns a base value
        // into that unit, so 1 Ωm shows as 1E9 nΩm. The last argument is the saved label for key
        // "A", or null.
        resistivityInput = new CalcField("A",
        	(EditText)rootView.findViewById(R.id.elo_wireresistivity_resistivity),
	        
	        new String[]{},
	        
	        (Spinner)rootView.findViewById(R.id.elo_wireresistivity_resistivity_unit),
	        new String[]{"G\u03A9m","M\u03A9m","k\u03A9m","\u03A9m","m\u03A9m","\u00B5\u03A9m","n\u03A9m","p\u03A9m"},
	        new String[]{"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},
	        6,
	        unitsjson.optString("A", null)
        );
        
        // Same prefix scheme as resistivity but based on S/m; the saved label is read under key
        // "B".
        conductivityInput = new CalcField("B",
        	(EditText)rootView.findViewById(R.id.elo_wireresistivity_conductivity),
	        
	        new String[]{},
	        
	        (Spinner)rootView.findViewById(R.id.elo_wireresistivity_conductivity_unit),
	        new String[]{"GS/m","MS/m","kS/m","S/m","mS/m","\u00B5S/m","nS/m","pS/m"},
	        new String[]{"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},
	        1,
	        unitsjson.optString("B", null)
        );
        
        // Factors are relative to metres, so an entry of 1 in km reads as 1 / 1E-3 = 1000 m.
        lengthInput = new CalcField("C",
        	(EditText)rootView.findViewById(R.id.elo_wireresistivity_length),
	        
	        new String[]{},
	        
	        (Spinner)rootView.findViewById(R.id.elo_wireresistivity_length_unit),
	        new String[]{"km","m","mm"},
	        new String[]{"1E-3","1","1E3"},
	        1,
	        unitsjson.optString("C", null)
        );
        
        // Factors are relative to mm², which updateResults then divides by 10^6; an entry of 1 in
        // in² reads as 1 / 0.0015500031 ≈ 645.16 mm².
        areaInput = new CalcField("D",
        	(EditText)rootView.findViewById(R.id.elo_wireresistivity_area),
	        
	        new String[]{},
	        
	        (Spinner)rootView.findViewById(R.id.elo_wireresistivity_area_unit),
	        new String[]{"mm\u00B2","in\u00B2","kcmil"},
	        new String[]{"1","0.0015500031","1.9735543714229327"},
	        0,
	        unitsjson.optString("D", null)
        );
        
        // Output only; updateResults multiplies the Ω result by these factors, e.g. 0.168 Ω shows
        // as 168 mΩ.
        resistanceInput = new CalcField("F",
        	(EditText)rootView.findViewById(R.id.elo_wireresistivity_resistance),
	        
	        new String[]{},
	        
	        (Spinner)rootView.findViewById(R.id.elo_wireresistivity_resistance_unit),
	        new String[]{"G\u03A9","M\u03A9","k\u03A9","\u03A9","m\u03A9","\u00B5\u03A9","n\u03A9","p\u03A9"},
	        new String[]{"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},
	        3,
	        unitsjson.optString("F", null)
        );
        
        conductanceInput = new CalcField("G",
        	(EditText)rootView.findViewById(R.id.elo_wireresistivity_conductance),
	        
	        new String[]{},
	        
	        (Spinner)rootView.findViewById(R.id.elo_wireresistivity_conductance_unit),
	        new String[]{"GS","MS","kS","S","mS","\u00B5S","nS","pS"},
	        new String[]{"1E-9","1E-6","1E-3","1","1E3","1E6","1E9","1E12"},
	        3,
	        unitsjson.optString("G", null)
        );
        
        // add copy listener
        resistanceInput.getEditText().setOnLongClickListener(cfm.copyListener);
        // Outputs can still be long-pressed for copying through cfm.copyListener even though they
        // are set non-editable below.
        conductanceInput.getEditText().setOnLongClickListener(cfm.copyListener);
        
        // disable resistance and conductance fields for editing
        cfm.setFieldEditable(resistanceInput.getEditText(), false);
        cfm.setFieldEditable(conductanceInput.getEditText(), false);
        
        // add text changed listeners
        resistivityInput.getEditText().addTextChangedListener(textWatcher);
        // Only the inputs get the watcher, so the setText calls that fill the outputs never run
        // it.
        conductivityInput.getEditText().addTextChangedListener(textWatcher);
        lengthInput.getEditText().addTextChangedListener(textWatcher);
        areaInput.getEditText().addTextChangedListener(textWatcher);
        
        // add keypad listeners
        resistivityInput.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        // Focusing any input brings up the math keypad through KeypadController.focusMathListener.
        conductivityInput.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        lengthInput.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        areaInput.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        
        // add unit selected listeners
        if (resistivityInput.hasUnits()) {resistivityInput.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);}
        // All six spinners share one listener, so changing an output unit also recomputes and
        // saves units.
        if (conductivityInput.hasUnits()) {conductivityInput.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);}
        if (lengthInput.hasUnits()) {lengthInput.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);}
        if (areaInput.hasUnits()) {areaInput.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);}
        if (resistanceInput.hasUnits()) {resistanceInput.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);}
        if (conductanceInput.hasUnits()) {conductanceInput.getUnitSpinner().setOnItemSelectedListener(unitSelectedListener);}
		
		// add spinner item selected listener
        materialSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Positions past the last preset unlock both fields for manual entry. Preset
				// positions lock them and fill them from the tables in the current units at 12
				// places, e.g. index 0 in nΩm shows 16.8. These setText calls reach the text
				// watcher but stop at its focus check.
				int index = materialSpinner.getSelectedItemPosition();
				
				if (index > resistivities.length-1) {
					// enable resistivity and conductivity
					resistivityInput.getEditText().setEnabled(true);
					conductivityInput.getEditText().setEnabled(true);
				} else {
					// disable and set resistivity and conductivity
					resistivityInput.getEditText().setEnabled(false);
					conductivityInput.getEditText().setEnabled(false);
					resistivityInput.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + resistivities[index] + ") * (" + resistivityInput.getUnitValue() + ")", 12));
					conductivityInput.getEditText().setText(ExpressionEvaluator.evaluateExpression("(" + conductivities[index] + ") * (" + conductivityInput.getUnitValue() + ")", 12));
					// hide keypad
					KeypadController.hideKeypad();
				}
				
				// Recomputes after either path so the outputs follow the new material.
				updateResults();
			}
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
   		});
        
        // add clear button action
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(view -> {
            // Only length, area and the outputs are cleared, so resistivity, conductivity and the
            // material choice stay as set. Clearing length and area also runs the text watcher,
            // which blanks the outputs once both are empty.
            lengthInput.getEditText().setText("");
            areaInput.getEditText().setText("");
            resistanceInput.getEditText().setText("");
            conductanceInput.getEditText().setText("");
            
            // hide keypad
            KeypadController.hideKeypad();
            // shift focus
            ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            
            // The focus and keypad steps are repeated 200 ms later on a Handler bound to the
            // current thread's looper, and the system soft keyboard is also dismissed there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Any view that still holds focus at this point loses it before the keyboard
                    // is hidden.
                    View currentFocus = ((Calculator)rootView.getContext()).getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                    // Hides any soft keyboard attached to the window token of the activity's root
                    // decor view.
                    InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Calculator)rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                    
                    // hide keypad
                    KeypadController.hideKeypad();
                    // shift focus
                    ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                }
            }, 200);
            
            // hide clear button
            ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });
    	
    	
    	// return
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
