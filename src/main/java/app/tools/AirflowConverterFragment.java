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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

/**
 * Converts between duct air velocity and volumetric flow for a circular or rectangular duct.
 * Velocity is kept in m/s internally, and the duct area is kept in square inches.
 */
public class AirflowConverterFragment extends Fragment {

	private View view;
	private EditText widthInput, heightInput, radiusInput;
	private EditText fpmInput, msInput, mphInput, cfmInput, m3hInput, lsInput;
	private Spinner shapeSpinner, unitSpinner;
	private LinearLayout rectangularLayout, circularLayout;

	private EditText focusedInput;
	/**
	 * Selects which dimension fields count toward the area and which layout is visible.
	 */
	private int shapeIndex = 0; // 0 = Circular, 1 = Rectangular
	/**
	 * Values 0 to 4 pick the area scale factor in recalculate(). Any other value leaves the area
	 * unscaled.
	 */
	private int unitIndex = 0;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.v4_tool_convert_engineering_airflow, container, false);

		KeypadController.hideKeypad();

		new CalcFieldManager(view.getContext());

		// Get views
		widthInput = view.findViewById(R.id.convert_engineering_airflow_W);
		heightInput = view.findViewById(R.id.convert_engineering_airflow_H);
		radiusInput = view.findViewById(R.id.convert_engineering_airflow_R);
		fpmInput = view.findViewById(R.id.convert_engineering_airflow_flmin);
		msInput = view.findViewById(R.id.convert_engineering_airflow_ms);
		mphInput = view.findViewById(R.id.convert_engineering_airflow_mih);
		cfmInput = view.findViewById(R.id.convert_engineering_airflow_ft3min);
		m3hInput = view.findViewById(R.id.convert_engineering_airflow_m3h);
		lsInput = view.findViewById(R.id.convert_engineering_airflow_ls);
		shapeSpinner = view.findViewById(R.id.convert_engineering_airflow_spinner_shape);
		unitSpinner = view.findViewById(R.id.convert_engineering_airflow_spinner_unit);
		rectangularLayout = view.findViewById(R.id.convert_engineering_airflow_rectangular);
		circularLayout = view.findViewById(R.id.convert_engineering_airflow_circular);

		// set clear button functionality
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(v -> {
			// If one of these fields holds focus, clearing it runs its watcher. An empty focused
			// flow field then clears the other flow fields as well.
			widthInput.setText("");
			heightInput.setText("");
			radiusInput.setText("");
			fpmInput.setText("");
			msInput.setText("");
			mphInput.setText("");
			cfmInput.setText("");
			m3hInput.setText("");
			lsInput.setText("");
			KeypadController.hideKeypad();
			((Calculator) view.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
			// After 200 ms the focus clearing and keyboard hiding are repeated, once focus events
			// queued by the text clearing and the title request have run.
			new Handler().postDelayed(() -> {
				View curFocus = ((Calculator) view.getContext()).getCurrentFocus();
				if (curFocus != null) {
					curFocus.clearFocus();
				}
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((Calculator) view.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
				KeypadController.hideKeypad();
				((Calculator) view.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
			}, 200);
			((Calculator) view.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
		});



		// Attach the keypad focus listener to all input fields
		widthInput.setOnFocusChangeListener(KeypadController.focusMathListener);
		heightInput.setOnFocusChangeListener(KeypadController.focusMathListener);
		radiusInput.setOnFocusChangeListener(KeypadController.focusMathListener);
		fpmInput.setOnFocusChangeListener(KeypadController.focusMathListener);
		msInput.setOnFocusChangeListener(KeypadController.focusMathListener);
		mphInput.setOnFocusChangeListener(KeypadController.focusMathListener);
		cfmInput.setOnFocusChangeListener(KeypadController.focusMathListener);
		m3hInput.setOnFocusChangeListener(KeypadController.focusMathListener);
		lsInput.setOnFocusChangeListener(KeypadController.focusMathListener);

		// Add TextWatchers for real-time updates
		widthInput.addTextChangedListener(dimensionWatcher);
		heightInput.addTextChangedListener(dimensionWatcher);
		radiusInput.addTextChangedListener(dimensionWatcher);

		fpmInput.addTextChangedListener(flowWatcher);
		msInput.addTextChangedListener(flowWatcher);
		mphInput.addTextChangedListener(flowWatcher);
		cfmInput.addTextChangedListener(flowWatcher);
		m3hInput.addTextChangedListener(flowWatcher);
		lsInput.addTextChangedListener(flowWatcher);

		// Handle shape and unit selection
		shapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				shapeIndex = shapeSpinner.getSelectedItemPosition();
				// Index 0 shows the radius input and index 1 shows width and height; only the
				// visible fields are read for the area.
				circularLayout.setVisibility((shapeIndex == 0) ? View.VISIBLE : View.GONE);
				rectangularLayout.setVisibility((shapeIndex == 1) ? View.VISIBLE : View.GONE);

				// With no EditText focused, both watchers return early, so the setText calls in
				// recalculate() cannot trigger another recalculation.
				View curFocus = getActivity().getCurrentFocus();
				if (curFocus != null) {
					curFocus.clearFocus();
				}
				// hide the keyboard
				KeypadController.hideKeypad();
				recalculate();
			}
			@Override public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				unitIndex = unitSpinner.getSelectedItemPosition();

				View curFocus = getActivity().getCurrentFocus();
				if (curFocus != null) {
					curFocus.clearFocus();
				}
				// hide the keyboard
				KeypadController.hideKeypad();
				recalculate();
			}
			@Override public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/** TextWatcher that tracks duct dimension input changes.
	 * It checks if the event matches the current focused EditText,
	 * and triggers a recalculation of the air velocity. */
	private final TextWatcher dimensionWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override public void afterTextChanged(Editable s) {
			View curFocus = getActivity().getCurrentFocus();
			// Only an Editable whose hash matches the focused field's text passes. This filters
			// out the setText calls that recalculate() makes on fields without focus.
			if (!(curFocus instanceof EditText) || ((EditText) curFocus).getText().hashCode() != s.hashCode()) {
				return;
			}
			recalculate();
		}
	};

	/** TextWatcher that tracks all airflow input fields (FPM, M/S, MPH, CFM, M³/H, L/S).
	 * It verifies that the event corresponds to the focused EditText,
	 * stores it as the focusedInput, and calls recalculate() to update values. */
	private final TextWatcher flowWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override public void afterTextChanged(Editable s) {
			View curFocus = getActivity().getCurrentFocus();
			if (!(curFocus instanceof EditText) || ((EditText) curFocus).getText().hashCode() != s.hashCode()) {
				return;
			}
			// The dimension watcher does not change focusedInput. After a dimension edit, the last
			// flow field typed stays the source and the rest are recomputed for the new area.
			focusedInput = (EditText) curFocus;
			recalculate();
		}
	};

	/** Returns the text content of a given EditText as a String.
	 * Simplifies repetitive use of field.getText().toString(). */
	private String textOf(EditText field) {
		return field.getText().toString();
	}

	/**Recalculates all airflow conversion fields based on user input.
	 * Determines duct cross-sectional area from shape/unit selection,
	 * calculates air velocity, and converts it to all supported units.
	 * To prevent an infinite loop, any field that the user currently edits
	 * is excluded from being recalculated. */
	private void recalculate() {
		// Only flowWatcher assigns focusedInput. Until a flow field has been edited, dimension and
		// spinner changes compute nothing, including the spinner callbacks that run when the view
		// is first laid out.
		if (focusedInput == null) {
			return;
		}
		// Double.valueOf throws NumberFormatException, a subclass of IllegalArgumentException, on
		// an unparseable result. Such input leaves every field with its previous text.
		try {
			/* Save current focused field to prevent infinite loop, as any field the user is editing
			 * shouldn't be automatically recalculated, while other fields should be kept up to date. */
			int id = focusedInput.getId();

			// If focused field is empty, clear all others
			if (textOf(focusedInput).equals("")) {
				// Only the flow fields are cleared here; the duct dimensions keep their values.
				if (id != fpmInput.getId()) fpmInput.setText("");
				if (id != msInput.getId()) msInput.setText("");
				if (id != mphInput.getId()) mphInput.setText("");
				if (id != cfmInput.getId()) cfmInput.setText("");
				if (id != m3hInput.getId()) m3hInput.setText("");
				if (id != lsInput.getId()) lsInput.setText("");
				return;
			}

			double area = 0;
			// Every input is converted to m/s first, and every output is derived from m/s.
			double velocity = 0; // m/s

			// Determine area from shape
			if (shapeIndex == 0) { // Circular
				// r holds the radius squared, so area is πr². For example, radius 5 gives 25π ≈
				// 78.54.
				double r = Math.pow(Double.valueOf(ExpressionEvaluator.evaluateExpression(textOf(radiusInput), 16)), 2.0);
				area = Math.PI * r;
			} else if (shapeIndex == 1) { // Rectangular
				double W = Double.valueOf(ExpressionEvaluator.evaluateExpression(textOf(widthInput), 16));
				double H = Double.valueOf(ExpressionEvaluator.evaluateExpression(textOf(heightInput), 16));
				area = W * H;
			}

			// Scale area by the selected unit
			if (unitIndex == 0) area *= 1;
			else if (unitIndex == 1) area *= 144;
			else if (unitIndex == 2) area /= 645.16;
			else if (unitIndex == 3) area /= 6.4516;
			else if (unitIndex == 4) area /= 0.00064516;

			// The unit scaling above has turned area into square inches: 645.16 mm², 6.4516 cm² or
			// 0.00064516 m² per in², and 144 in² per ft². For example, a 10 × 10 cm duct gives 100
			// / 6.4516 ≈ 15.5 in². A zero area skips all updates, which keeps the flow-rate
			// branches from dividing by zero.
			if (area != 0) {
				// Calculate velocity from input field
				if (id == fpmInput.getId()) { // FPM
					double fpm = Double.valueOf(ExpressionEvaluator.evaluateExpression(textOf(fpmInput), 16));
					// 1 ft/min = 0.3048 m / 60 s = 0.00508 m/s.
					velocity = fpm * 0.00508;
				} else if (id == msInput.getId()) { // M/S
					velocity = Double.valueOf(ExpressionEvaluator.evaluateExpression(textOf(msInput), 16));
				} else if (id == mphInput.getId()) { // MPH
					double mph = Double.valueOf(ExpressionEvaluator.evaluateExpression(textOf(mphInput), 16));
					velocity = mph * 0.44704;
				} else if (id == cfmInput.getId()) { // CFM
					double cfm = Double.valueOf(ExpressionEvaluator.evaluateExpression(textOf(cfmInput), 16));
					// cfm × 144 / area gives ft/min, and × 0.00508 gives m/s, hence 0.73152. For
					// example, 100 cfm through 144 in² gives 0.508 m/s.
					velocity = cfm * 0.73152 / area;
				} else if (id == m3hInput.getId()) { // M³/H
					double m3h = Double.valueOf(ExpressionEvaluator.evaluateExpression(textOf(m3hInput), 16));
					// 0.43056 is 1 / (3600 s × 0.00064516 m² per in²).
					velocity = m3h * 0.4305564166683889 / area;
				} else if (id == lsInput.getId()) { // L/S
					double l = Double.valueOf(ExpressionEvaluator.evaluateExpression(textOf(lsInput), 16));
					// 1.55 is 0.001 m³ per litre divided by 0.00064516 m² per in².
					velocity = l * 1.5500031000062 / area;
				}

				// Update other fields
				if (id != fpmInput.getId()) fpmInput.setText(ExpressionEvaluator.roundToPlaces(Double.toString(velocity * 196.8503937007874), Calculator.decimalPlaces));
				// The source field is never rewritten, so the user's text stays as typed. The
				// other fields are rounded to Calculator.decimalPlaces.
				if (id != msInput.getId()) msInput.setText(ExpressionEvaluator.roundToPlaces(Double.toString(velocity), Calculator.decimalPlaces));
				if (id != mphInput.getId()) mphInput.setText(ExpressionEvaluator.roundToPlaces(Double.toString(velocity * 2.2369362920544025), Calculator.decimalPlaces));
				// The flow outputs multiply back by area using the reciprocal factors: 1.36702 ≈ 1
				// / 0.73152, 2.322576 = 3600 × 0.00064516, and 0.64516 = 1000 × 0.00064516.
				if (id != cfmInput.getId()) cfmInput.setText(ExpressionEvaluator.roundToPlaces(Double.toString(velocity * area * 1.3670166208), Calculator.decimalPlaces));
				if (id != m3hInput.getId()) m3hInput.setText(ExpressionEvaluator.roundToPlaces(Double.toString(velocity * area * 2.322576), Calculator.decimalPlaces));
				if (id != lsInput.getId()) lsInput.setText(ExpressionEvaluator.roundToPlaces(Double.toString(velocity * area * 0.64516), Calculator.decimalPlaces));
			}

		} catch (IllegalArgumentException ignored) {
			// Invalid input: do nothing
		}
	}



}
