/*
 * Solves a·x³ + b·x² + c·x + d = 0 live as the user types, writing up to three roots into
 * read-only fields. One TextWatcher, shared by the four coefficient fields, re-evaluates
 * everything through ExpressionEvaluator after each edit. The coefficients are reduced to a
 * depressed cubic t³ + p·t + q = 0 with x = t − b/(3a). The sign of D = q²/4 + p³/27 then picks a
 * triple-root, trigonometric or Cardano branch. rootView is set in onCreateView and read by the
 * watcher and click handlers, and the host activity must be a Calculator because every navbar and
 * share call goes through that cast.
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

public class CubicEquationFragment extends Fragment
{
    private View rootView; private EditText x1Input, x2Input, x3Input, coefficientA, coefficientB, coefficientC, coefficientD;
    
    /**
     * Shared by all four coefficient fields, so an edit to any one of them recomputes every root
     * from the current text of all four.
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Ignore;
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Ignore;
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
            // The navbar clear button is shown while any coefficient has text and is hidden once
            // all four are empty.
            if (coefficientA.getText().toString().isEmpty() && coefficientB.getText().toString().isEmpty() && coefficientC.getText().toString().isEmpty() && coefficientD.getText().toString().isEmpty())
                ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
            else
                ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
            
            // Double.parseDouble throws NumberFormatException, a subclass of
            // IllegalArgumentException, so a bad number and an evaluator failure both land in the
            // catch below and leave the previously shown roots as they were.
            try
            {
                // Empty fields default to a = b = c = 1 and d = 0, so with every field empty the
                // solver works on x³ + x² + x = 0. Intermediate values pass 16 to the evaluator,
                // while displayed roots pass Calculator.decimalPlaces.
                String a = coefficientA.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(coefficientA.getText().toString(), 16);
                String b = coefficientB.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(coefficientB.getText().toString(), 16);
                String c = coefficientC.getText().toString().isEmpty() ? "1" : ExpressionEvaluator.evaluateExpression(coefficientC.getText().toString(), 16);
                String d = coefficientD.getText().toString().isEmpty() ? "0" : ExpressionEvaluator.evaluateExpression(coefficientD.getText().toString(), 16);
                
                // p = (3ac − b²)/(3a²) and q = (2b³ − 9abc + 27a²d)/(27a³). For the all-empty
                // defaults this gives p = 2/3, q = −7/27 and D = 49/2916 + 32/2916 = 1/36.
                String p = ExpressionEvaluator.evaluateExpression("((3*" + c + "/" + a + ")-(" + b + "*" +  b + "/(" + a + "*" + a + ")))/3", 16);
                String q = ExpressionEvaluator.evaluateExpression("((2*(" + b + ")^3/((" + a + ")^3))-(9*" + b + "*" + c + "/((" + a + ")^2))+(27*" + d + "/" + a + "))/27", 16);
                String D = ExpressionEvaluator.evaluateExpression("(" + q + "*" + q + "/4)+((" + p + ")^3/27)", 16);
                
                // Check if the evaluated values are all zero
                if ((Double.parseDouble(D) == 0 && Double.parseDouble(q) == 0 && Double.parseDouble(p) == 0))
                {
                    // We have just one root to display
                    x1Input.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("((" + d + "/" + a + ")^(1/3))*(-1)", Calculator.decimalPlaces)));
                    // With p = q = 0 the cubic is a(x + b/(3a))³, so the one root −∛(d/a) is
                    // shown; a=1, b=3, c=3, d=1 gives −1. The other fields are blanked so that
                    // roots from earlier input do not remain.
                    x2Input.setText("");
                    x3Input.setText("");
                }
                // Check if the discriminant is not positive
                else if (Double.parseDouble(D) <= 0)
                {
                    // Trigonometric method: r = √(−p³/27), u = ∛r = √(−p/3), f = acosr(−q/(2r)),
                    // and the roots are x0 + 2u·cos(f/3) and x0 − u·(cos(f/3) ± √3·sin(f/3)), with
                    // x0 = −b/(3a). Example x³ − x = 0: p = −1, q = 0, D = −1/27, u = 1/√3, f =
                    // π/2, giving roots 1, −1 and 0.
                    String r = ExpressionEvaluator.evaluateExpression("sqrt(" + q + "*" + q + "/4-(" + D + "))", 16);
                    String u = ExpressionEvaluator.evaluateExpression("(" + r + ")^(1/3)", 16);
                    String f = ExpressionEvaluator.evaluateExpression("acosr(-(" + q + "/(2*" + r + ")))", 16);
                    String u2 = ExpressionEvaluator.evaluateExpression("-(" + u + ")", 16);
                    String u3 = ExpressionEvaluator.evaluateExpression("cosr(" + f + "/3)", 16);
                    String u4 = ExpressionEvaluator.evaluateExpression("sqrt(3)*sinr(" + f + "/3)", 16);
                    String x0 = ExpressionEvaluator.evaluateExpression("-(" + b + "/3/" + a + ")", 16);
                    
                    // D = 0 also arrives here; then r = |q|/2 and f is 0 or π, so two of the three
                    // printed roots coincide.
                    x1Input.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("2*" + u + "*" + u3 + "+(" + x0 + ")", Calculator.decimalPlaces)));
                    x2Input.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression(u2 + "*(" + u3 + "+(" + u4 + "))+(" + x0 + ")", Calculator.decimalPlaces)));
                    x3Input.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression(u2 + "*(" + u3 + "-(" + u4 + "))+(" + x0 + ")", Calculator.decimalPlaces)));
                }
                // The discriminant is positive
                else if (Double.parseDouble(D) > 0)
                {
                    // Cardano's method: u1 and u3 are −q/2 ± √D, and their real cube roots u2 and
                    // u4 add up to the depressed root. A negative radicand is recomputed as
                    // −(|u|^(1/3)) so that the real cube root is used.
                    String u1 = ExpressionEvaluator.evaluateExpression("-(" + q + "/2)+sqrt(" + D + ")", 16);
                    String u2 = ExpressionEvaluator.evaluateExpression("(" + u1 + ")^(1/3)", 16);
                    if (Double.parseDouble(u1) < 0) u2 = ExpressionEvaluator.evaluateExpression("-(abs(" + u1 + ")^(1/3))", 16);
                    
                    String u3 = ExpressionEvaluator.evaluateExpression("-(" + q + "/2)-sqrt(" + D + ")", 16);
                    String u4 = ExpressionEvaluator.evaluateExpression("(" + u3 + ")^(1/3)", 16);
                    if (Double.parseDouble(u3) < 0) u4 = ExpressionEvaluator.evaluateExpression("-(abs(" + u3 + ")^(1/3))", 16);
                    
                    // Real root u2 + u4 − b/(3a); pair −(u2+u4)/2 − b/(3a) ± i·(u2−u4)·√3/2. For
                    // the defaults, u1 = 8/27 and u3 = −1/27 give u2 = 2/3 and u4 = −1/3, so x1 =
                    // 0 and x2, x3 = −0.5 ± i × 0.866….
                    x1Input.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("(" + u2 + "+(" + u4 + "))-(" + b + "/3/" + a + ")", Calculator.decimalPlaces)));
                    x2Input.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("-(" + u2 + "+(" + u4 + "))/2-(" + b + "/3/" + a + ")", Calculator.decimalPlaces)));
                    // The complex root is built as text in three setText steps: the real part,
                    // then " + i × ", then the imaginary magnitude. x3 repeats this with " - i ×
                    // ".
                    x2Input.setText(x2Input.getText().toString() + " + i × ");
                    x2Input.setText(x2Input.getText().toString() + ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("(" + u2 + "-(" + u4 + "))*sqrt(3)/2", Calculator.decimalPlaces)));
                    x3Input.setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("-(" + u2 + "+(" + u4 + "))/2-(" + b + "/3/" + a + ")", Calculator.decimalPlaces)));
                    x3Input.setText(x3Input.getText().toString() + " - i × ");
                    x3Input.setText(x3Input.getText().toString() + ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("(" + u2 + "-(" + u4 + "))*sqrt(3)/2", Calculator.decimalPlaces)));
                }
            }
            catch (IllegalArgumentException e)
            {
                // Unable to evaluate the expression...
            }
        }
    };
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The watcher and the click handlers reach the activity through rootView.getContext(), so
        // this assignment must come before any of them can run.
        rootView = inflater.inflate(R.layout.v4_tool_math_equations_cubic, container, false);
        KeypadController.hideKeypad();
        
        // Only copyListener and setFieldEditable are used from the manager; no fields are
        // registered with it, because textWatcher computes the roots.
        final CalcFieldManager manager = new CalcFieldManager(rootView.getContext());
        
        coefficientA = rootView.findViewById(R.id.math_equations_a);
        coefficientB = rootView.findViewById(R.id.math_equations_b);
        coefficientC = rootView.findViewById(R.id.math_equations_c);
        coefficientD = rootView.findViewById(R.id.math_equations_d);
        
        x1Input      = rootView.findViewById(R.id.math_equations_x1);
        x2Input      = rootView.findViewById(R.id.math_equations_x2);
        x3Input      = rootView.findViewById(R.id.math_equations_x3);
        
        // Roots
        x1Input.setOnLongClickListener(manager.copyListener);
        x2Input.setOnLongClickListener(manager.copyListener);
        x3Input.setOnLongClickListener(manager.copyListener);
        
        // Coefficients
        coefficientA.setOnFocusChangeListener(KeypadController.focusMathListener);
        coefficientB.setOnFocusChangeListener(KeypadController.focusMathListener);
        coefficientC.setOnFocusChangeListener(KeypadController.focusMathListener);
        coefficientD.setOnFocusChangeListener(KeypadController.focusMathListener);
        
        // Coefficients - Text Watchers
        coefficientA.addTextChangedListener(textWatcher);
        coefficientB.addTextChangedListener(textWatcher);
        coefficientC.addTextChangedListener(textWatcher);
        coefficientD.addTextChangedListener(textWatcher);
        
        // Disable editing for result field only
        manager.setFieldEditable(x1Input, false);
        manager.setFieldEditable(x2Input, false);
        manager.setFieldEditable(x3Input, false);
        
        ((View)getActivity().findViewById(R.id.navbar_default_clear_icon)).setOnClickListener(v ->
        {
            coefficientA.setText("");
            coefficientB.setText("");
            coefficientC.setText("");
            coefficientD.setText("");
            
            // These are cleared after the coefficients because each coefficient setText above
            // fires textWatcher. Once all four are empty, that call would fill these fields with
            // the default equation's roots.
            x1Input.setText(""); x2Input.setText(""); x3Input.setText("");
            
            KeypadController.hideKeypad();
            ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            
            // Hide keypad and remove focus
            new Handler().postDelayed(() -> 
            {
                // This runs 200 ms later on the Handler of the thread that created it, the UI
                // thread here. It repeats the focus clearing and hides both the app keypad and the
                // system soft input a second time.
                View view2 = ((Calculator)rootView.getContext()).getCurrentFocus();
                if (view2 != null) view2.clearFocus();
                ((InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Calculator)rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                KeypadController.hideKeypad();
                ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);
            
            ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });
        
        // Share Result
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v ->
        {
            shareResult();
        });
        
        // Build Calculator
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v ->
        {
            // The duplicate button builds nothing here and only shows a toast.
            showComingSoon();
        });
        
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
    
    private void showComingSoon()
    {
        try
        {
            Toast.makeText(getActivity(), "TODO: Coming Soon!", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void shareResult()
    {
        try
        {
            // The lines are: the uppercased navbar title, a blank line, the equation, a blank line
            // and one line per root. Each line is followed by a newline when joined.
            ArrayList<String> rawText = new ArrayList<String>();
            
            {
                rawText.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
                
                rawText.add("");
                
                // Each sign comes from the first character of b, c and d: a leading '-' becomes "
                // - " and is stripped from the number. Empty a, b or c leave just x³, x² or x,
                // matching the solver's default of 1, and an empty d prints 0. Example: a=2, b=-3,
                // c empty, d=5 gives "2x³ - 3x² + x + 5 = 0".
                String polyText = "";
                polyText += coefficientA.getText().toString() + "x³";
                polyText += !coefficientB.getText().toString().isEmpty() && coefficientB.getText().toString().charAt(0) == '-' ? " - " : " + ";
                polyText += !coefficientB.getText().toString().isEmpty() && coefficientB.getText().toString().charAt(0) == '-' ? coefficientB.getText().toString().substring(1) : coefficientB.getText().toString();
                polyText += "x²";
                polyText += !coefficientC.getText().toString().isEmpty() && coefficientC.getText().toString().charAt(0) == '-' ? " - " : " + ";
                polyText += !coefficientC.getText().toString().isEmpty() && coefficientC.getText().toString().charAt(0) == '-' ? coefficientC.getText().toString().substring(1) : coefficientC.getText().toString();
                polyText += "x";
                polyText += !coefficientD.getText().toString().isEmpty() && coefficientD.getText().toString().charAt(0) == '-' ? " - " : " + ";
                polyText += coefficientD.getText().toString().isEmpty() ? "0" : coefficientD.getText().toString().charAt(0) != '-' ? coefficientD.getText().toString() : coefficientD.getText().toString().substring(1);
                polyText += " = 0";
                rawText.add(polyText);
            }
            
            rawText.add("");
            
            // The roots are copied exactly as displayed, including the " ± i × " form and empty
            // text where no root was written.
            rawText.add("x1 = " + x1Input.getText().toString());
            rawText.add("x2 = " + x2Input.getText().toString());
            rawText.add("x3 = " + x3Input.getText().toString());
            
            StringBuilder shareString = new StringBuilder();
            for(String sharedLine : rawText)
                shareString.append(sharedLine + "\n");
            
            ((Calculator)getActivity()).shareText(shareString.toString());
        }
        catch (Exception e)
        {
            // Reached when, among other failures, the activity is absent or is not a Calculator.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
