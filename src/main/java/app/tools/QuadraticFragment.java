/*
 * Solves ax² + bx + c = 0 for real roots as the user types. One TextWatcher is shared by the three
 * coefficient fields. It evaluates the coefficients, computes the discriminant, writes zero, one
 * or two roots into the read-only result fields, and toggles the activity's clear button.
 * CalcFieldManager is used here only for the copy listener and to make the result fields
 * read-only. The clear, share and duplicate actions all use the five EditText fields cached in
 * onCreateView, which must be assigned before any listener can fire.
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
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuadraticFragment extends Fragment {
	
	// Variables
	private View rootView;
	/**
	 * These are assigned in onCreateView; the watcher and every action assume they are non-null.
	 */
	private EditText coefficientA;
	private EditText coefficientB;
	private EditText coefficientC;
	private EditText rootX1;
	private EditText rootX2;
	
	
	// Listeners
	private TextWatcher coefficientWatcher = new TextWatcher() {
		public void afterTextChanged(Editable p1) {
			
			// The navbar clear button is visible only while at least one coefficient has text.
			if (coefficientA.getText().toString().isEmpty() && coefficientB.getText().toString().isEmpty()
				&& coefficientC.getText().toString().isEmpty()) {
				((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
			} else {
				((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
			}
			// parseDouble throws NumberFormatException, a subclass of IllegalArgumentException,
			// when the discriminant string is not numeric. It is caught here, and both root
			// fields are blanked.
			try {
				// Empty inputs fall back to a=1, b=1 and c=0. Each coefficient is evaluated to 16
				// places, so the strings put together below contain plain numbers rather than the
				// user's raw expressions.
				String a = coefficientA.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(coefficientA.getText().toString(), 16);
				String b = coefficientB.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(coefficientB.getText().toString(), 16);
				String c = coefficientC.getText().toString().isEmpty() ? "0" : ExpressionEvaluator.evaluateExpression(coefficientC.getText().toString(), 16);
				
				// The discriminant is built as text with b in parentheses. Example: a=1, b=-3, c=2
				// gives (-3)^2-4*1*2 = 1 > 0, so the roots are (3+1)/2 = 2 and (3-1)/2 = 1.
				if (Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + b + ")^2-4*" + a + "*" + c, 16)) > 0) {
					// Two real roots
					String r1 = ExpressionEvaluator.evaluateExpression("(-(" + b + ")+sqrt((" + b + ")^2-4*" + a + "*" + c + "))/(2*" + a + ")", Calculator.decimalPlaces);
					String r2 = ExpressionEvaluator.evaluateExpression("(-(" + b + ")-sqrt((" + b + ")^2-4*" + a + "*" + c + "))/(2*" + a + ")", Calculator.decimalPlaces);
					// An "Error" result is not written; the field is blanked instead.
					rootX1.setText(r1.equals("Error") ? "" : ExpressionEvaluator.normalizeTinyExponent(r1));
					rootX2.setText(r2.equals("Error") ? "" : ExpressionEvaluator.normalizeTinyExponent(r2));
				} else if (ExpressionEvaluator.evaluateExpression("(" + b + ")^2-4*" + a + "*" + c, 16).equals("0")) {
					// Two equal real roots
					String r1 = ExpressionEvaluator.evaluateExpression("(-(" + b + "))/(2*" + a + ")", Calculator.decimalPlaces);
					// This branch is taken only when the discriminant text is exactly "0". For
					// a=1, b=2, c=1, x1 = -2/2 = -1 and x2 stays blank.
					rootX1.setText(r1.equals("Error") ? "" : ExpressionEvaluator.normalizeTinyExponent(r1));
					rootX2.setText("");
				} else {
					// No real roots
					rootX1.setText("");
					rootX2.setText("");
					return;
				}
			} catch (IllegalArgumentException e) {
				rootX1.setText("");
				rootX2.setText("");
			}
		}
		
		public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
			
		}

		public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
			
		}
	};
	
	
	// Private functions
	private void duplicateAsCalculator() {
		try {
			JSONObject j = new JSONObject();
			JSONArray categories = new JSONArray();
			
			// The layout is: an equation divider, inputs A, B and C whose defaults of 1, 1 and 0
			// match the watcher's fallbacks, a result divider, a hidden DET value, and disabled X1
			// and X2 outputs.
			JSONObject equation = new JSONObject();
			equation.put("type", "text");
			equation.put("content", "AX² + BX + C = 0");
			equation.put("is_divider", true);
			categories.put(equation);
			
			JSONObject a = new JSONObject();
			a.put("type", "number");
			a.put("id", "A");
			a.put("label", "A");
			a.put("formulas", new JSONArray());
			a.put("default", "1");
			categories.put(a);
			
			JSONObject b = new JSONObject();
			b.put("type", "number");
			b.put("id", "B");
			b.put("label", "B");
			b.put("formulas", new JSONArray());
			b.put("default", "1");
			categories.put(b);
			
			JSONObject c_ = new JSONObject();
			c_.put("type", "number");
			c_.put("id", "C");
			c_.put("label", "C");
			c_.put("formulas", new JSONArray());
			c_.put("default", "0");
			categories.put(c_);

			JSONObject result = new JSONObject();
			result.put("type", "text");
			result.put("content", getResources().getString(R.string._finance_result));
			result.put("is_divider", true);
			categories.put(result);
			
			JSONObject det = new JSONObject();
			det.put("type", "number");
			det.put("id", "DET");
			det.put("label", "Determinant");
			det.put("formulas", new JSONArray(new String[]{"B^2-4*A*C"}));
			det.put("is_hidden", true);
			categories.put(det);
			
			JSONObject x1 = new JSONObject();
			x1.put("type", "number");
			x1.put("id", "X1");
			x1.put("label", "X1");
			// X1 tries two formulas, the two-root case and the equal-root case. X2 has only the
			// DET > 0 formula, so an equal root leaves X2 as NaN, just as the watcher leaves x2
			// blank.
			x1.put("formulas", new JSONArray(new String[]{"if(DET > 0, (-(B)+sqrt((B)^2-4*A*C))/(2*A), NaN)", "if(DET == 0, (-(B))/(2*A), NaN)"}));
			x1.put("is_disabled", true);
			categories.put(x1);
			
			JSONObject x2 = new JSONObject();
			x2.put("type", "number");
			x2.put("id", "X2");
			x2.put("label", "X2");
			x2.put("formulas", new JSONArray(new String[]{"if(DET > 0, (-(B)-sqrt((B)^2-4*A*C))/(2*A), NaN)"}));
			x2.put("is_disabled", true);
			categories.put(x2);
			
			// The title comes from the navbar, and a fresh UUID keeps each duplicate distinct.
			j.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
			j.put("calculator", categories);
			j.put("id", UUID.randomUUID().toString());
			
			((Calculator) getActivity()).addCustomCalculator(j.toString());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	private void shareResult() {
		try {
			ArrayList<String> lines = new ArrayList<String>();
			
			lines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
			
			lines.add("");
			
			String equation = coefficientA.getText().toString();
			equation += "x²";
			// A leading minus on a coefficient becomes the joining operator and is removed from
			// the number. Example: A="2", B="-3", C="" gives "2x² - 3x + 0 = 0".
			equation += coefficientB.getText().toString().isEmpty() || coefficientB.getText().toString().charAt(0) != '-' ? " + " : " - ";
			equation += coefficientB.getText().toString().isEmpty() || coefficientB.getText().toString().charAt(0) != '-' ?
				coefficientB.getText().toString() : coefficientB.getText().toString().substring(1);
			equation += "x";
			equation += coefficientC.getText().toString().isEmpty() || coefficientC.getText().toString().charAt(0) != '-' ? " + " : " - ";
			// An empty C is written as 0, while an empty A or B adds nothing: all three empty
			// gives "x² + x + 0 = 0".
			equation += coefficientC.getText().toString().isEmpty() ? "0" :
				(coefficientC.getText().toString().charAt(0) != '-' ? coefficientC.getText().toString() : coefficientC.getText().toString().substring(1));
			equation += " = 0";
			
			lines.add(equation);
			
			lines.add("");
			
			// The roots are shared as they are currently shown, so a blank root appears as "x1 = "
			// with nothing after it.
			lines.add("x1 = " + rootX1.getText().toString());
			
			lines.add("x2 = " + rootX2.getText().toString());
			
			String result = "";
			for (String s : lines) {
				result += s + "\n";
			}
			((Calculator) getActivity()).shareText(result);
		} catch (Exception e) {
			// Any failure while reading the views, or a failed cast of the activity to Calculator,
			// only shows this toast.
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	// Default functions
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.v4_tool_math_equations_quadratic, container, false);
		
		KeypadController.hideKeypad();
		
		CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
		
		coefficientA = (EditText) rootView.findViewById(R.id.math_equations_a);
		coefficientB = (EditText) rootView.findViewById(R.id.math_equations_b);
		coefficientC = (EditText) rootView.findViewById(R.id.math_equations_c);
		rootX1 = (EditText) rootView.findViewById(R.id.math_equations_x1);
		rootX2 = (EditText) rootView.findViewById(R.id.math_equations_x2);
		// The root fields can only be copied by long press, not edited. Only the coefficients get
		// the keypad focus listener and the shared watcher.
		rootX1.setOnLongClickListener(fieldManager.copyListener);
		rootX2.setOnLongClickListener(fieldManager.copyListener);
		coefficientA.setOnFocusChangeListener(KeypadController.focusMathListener);
		coefficientB.setOnFocusChangeListener(KeypadController.focusMathListener);
		coefficientC.setOnFocusChangeListener(KeypadController.focusMathListener);
		coefficientA.addTextChangedListener(coefficientWatcher);
		coefficientB.addTextChangedListener(coefficientWatcher);
		coefficientC.addTextChangedListener(coefficientWatcher);
		fieldManager.setFieldEditable(rootX1, false);
		fieldManager.setFieldEditable(rootX2, false);
		
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					// The order matters. Clearing the coefficients fires the watcher, which falls
					// back to 1, 1 and 0, gets a discriminant of 1, and writes 0 and -1 into the
					// roots. The root fields are therefore blanked only after that.
					coefficientA.setText("");
					coefficientB.setText("");
					coefficientC.setText("");
					rootX1.setText("");
					rootX2.setText("");
					KeypadController.hideKeypad();
					((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
					// 200 ms later this runs on the looper of the thread that created the Handler.
					// It drops the current focus, hides the system soft keyboard using the decor
					// view's window token, hides the app keypad again and moves focus back to the
					// title.
					new Handler().postDelayed(new Runnable() {
							public void run() {
								View v = ((Calculator) rootView.getContext()).getCurrentFocus();
								if (v != null) {
									v.clearFocus();
								}
								InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
								KeypadController.hideKeypad();
								((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
							}
						}, 200);
					((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
				}
			});
			
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					shareResult();
				}
			});
			
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					duplicateAsCalculator();
				}
			});
		
		return rootView;
	}

	/**
	 * The lifecycle overrides below only delegate to Fragment.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
