/*
 * Turns a decimal expression the user types into a fraction, which is shown in a read-only field,
 * and lets the user clear both fields or share them as text. onCreateView inflates the layout,
 * looks up the two fields, takes over the activity's navbar clear icon, and attaches the keypad
 * focus listener and decimalWatcher to the decimal field. decimalWatcher reacts to each edit by
 * evaluating the expression with ExpressionEvaluator and writing the fraction. shareResult reads
 * both fields plus the navbar title. The fields are assigned in onCreateView, so the watcher and
 * share button depend on it having run first.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;

public class DecimalToFractionFragment extends Fragment {

	private View rootView;
	private EditText fractionInput;
	private EditText decimalInput;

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
		rootView = inflater.inflate(R.layout.v4_tool_math_algebra_decimaltofraction, container, false);

		KeypadController.hideKeypad();

		// CalcFieldManager supplies the long-press copy listener for the result and locks the
		// fraction field against user edits.
		CalcFieldManager myProvider = new CalcFieldManager(rootView.getContext());
		// Get views
		decimalInput = rootView.findViewById(R.id.math_algebra_decimaltofraction_decimal);
		fractionInput = rootView.findViewById(R.id.math_algebra_decimaltofraction_fraction);
		fractionInput.setOnLongClickListener(myProvider.copyListener);
		myProvider.setFieldEditable(fractionInput, false); // can't be altered by user

		// set clear button functionality
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(v -> {
			// Clear input fields
			decimalInput.setText("");
			fractionInput.setText("");
			KeypadController.hideKeypad();
			final Handler handler = new Handler();
			((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
			// Runs 200 ms later on the main thread, clearing any focus that remains, hiding both
			// the soft keyboard and the custom keypad again, and then moving focus back to the
			// navbar title.
			handler.postDelayed(() -> {
				View curFocus = ((Calculator) rootView.getContext()).getCurrentFocus();
				if (curFocus != null) {
					curFocus.clearFocus();
				}
				InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().
						getWindowToken(), 0);
				KeypadController.hideKeypad();
				((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
			}, 200);
			((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
		});

		decimalInput.setOnFocusChangeListener(KeypadController.focusMathListener);
		decimalInput.addTextChangedListener(decimalWatcher);

		// set share button functionality
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	// Share the conversion result as text
	private void shareResult() {
		try {
			// The shared text has four lines: the upper-cased navbar title, a blank line, then the
			// decimal and fraction lines; the loop below ends each line with a newline.
			ArrayList<String> resultStrings = new ArrayList<>();
			resultStrings.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			resultStrings.add("");
			resultStrings.add(getResources().getString(R.string._algebra_decimal)+" = "+decimalInput.getText().toString());
			resultStrings.add(getResources().getString(R.string._algebra_fraction)+" = "+fractionInput.getText().toString());

			StringBuilder resultTextBuilder = new StringBuilder();
			for (String str : resultStrings) {
				resultTextBuilder.append(str).append("\n");
			}
			((Calculator) getActivity()).shareText(resultTextBuilder.toString());

		} catch (Exception ignored) {
			// Any exception while building or sending the text only shows a short "Error!" toast;
			// nothing is shared.
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Tracks changes in the decimal input field.
	 * Updates fraction field if conversion is valid.
	 */
	private final TextWatcher decimalWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			View curFocus = getActivity().getCurrentFocus();
			// check if event is coming from the focused field
			if (!(curFocus instanceof EditText) || ((EditText) curFocus).getText().hashCode() != s.hashCode()) {
				return;
			}

			// Empty input hides the navbar clear button and empties the fraction; any other input
			// shows the button.
			if (decimalInput.getText().toString().equals("")){
				((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE); // disable clear button
				fractionInput.setText("");
				return;
			} else {
				((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE); // enable clear button
			}

			// Results of "", "Infinity", "-Infinity" or "Error" leave the fraction empty instead
			// of converting them.
			String checkedS = ExpressionEvaluator.evaluateExpression(decimalInput.getText().toString(), 16);
			//Abort exceptions
			if (checkedS.equals("") || checkedS.equals("Infinity") || checkedS.equals("-Infinity") || checkedS.equals("Error")) {
				fractionInput.setText("");
				return;
			}

			//Calculate fraction of decimal
			String fraction = ExpressionEvaluator.toFraction(ExpressionEvaluator.evaluateExpression(decimalInput.getText().toString(), 16));
			fractionInput.setText(fraction);
		}
	};

}
