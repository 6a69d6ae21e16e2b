/*
 * Runs the prime-number tool. Whenever the integer input changes, a TextWatcher fills three
 * read-only fields: whether the number is prime, its prime factorization and the next larger
 * prime. The factorization is kept twice, as Html spans in factorsField and as plain caret text in
 * factorsText, and shareResult sends the plain copy. The navbar clear icon and an empty input both
 * wipe all outputs. Tapping the next-prime field copies it into the input, which re-runs the
 * watcher. Several casts require the host activity to be Calculator.
 */
package app.tools;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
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
import java.util.List;

public class PrimeNumberFragment extends Fragment {
    private View rootView;
    private EditText numberField, isPrimeField, factorsField, nextPrimeField;
    /**
     * Plain text such as "2^3 × 3^2 × 5^1", kept in step with factorsField because that field
     * holds styled superscripts rather than carets.
     */
    private String factorsText = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //*********************************** Layout ***********************************
        // Create view + hide keypad
        rootView = (View) inflater.inflate(R.layout.v4_tool_math_algebra_primenumber, container, false);
        KeypadController.hideKeypad();

        // Assign elements from view similarly as in the .xml layout
        CalcFieldManager fields = new CalcFieldManager(rootView.getContext());

        numberField = (EditText) rootView.findViewById(R.id.math_algebra_primenumber_number);
        isPrimeField = (EditText) rootView.findViewById(R.id.math_algebra_primenumber_isPrime);
        factorsField = (EditText) rootView.findViewById(R.id.math_algebra_primenumber_factors);
        nextPrimeField = (EditText) rootView.findViewById(R.id.math_algebra_primenumber_nextPrime);

        isPrimeField.setOnLongClickListener(fields.copyListener);
        factorsField.setOnLongClickListener(fields.copyListener);
        nextPrimeField.setOnLongClickListener(fields.copyListener);
        // The three result fields only display output, but a long press still copies them through
        // the shared listener.
        fields.setFieldEditable(isPrimeField, false);
        fields.setFieldEditable(factorsField, false);
        fields.setFieldEditable(nextPrimeField, false);

        // Clearing numberField also fires the watcher's empty branch. Focus moves to the navbar
        // title at once, and the clear icon is hidden at the end.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(v -> {
            numberField.setText("");
            isPrimeField.setText("");
            factorsField.setText("");
            nextPrimeField.setText("");
            // Hide keypad + inputWindow
            KeypadController.hideKeypad();
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            // A second pass runs after 200 ms: it clears any focus that remains and hides the soft
            // keyboard through the window token. The Handler binds to the thread running this
            // click, so the runnable runs there too.
            new Handler().postDelayed(() -> {
                        View focusedEditText = ((Calculator) rootView.getContext()).getCurrentFocus();
                        if (focusedEditText != null) focusedEditText.clearFocus();
                        ((InputMethodManager) rootView.getContext().getSystemService(Calculator.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                        KeypadController.hideKeypad();
                        ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                    }
                    ,200
            );
            ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        numberField.setOnFocusChangeListener(KeypadController.focusNumpadListener);
        numberField.addTextChangedListener(numberWatcher);

        // Only a non-empty next prime is copied; setText fires numberWatcher, so every result
        // advances to that prime.
        nextPrimeField.setOnClickListener(v -> {
            if (!nextPrimeField.getText().toString().equals("")) {
                numberField.setText(nextPrimeField.getText().toString());
                // Hide keypad + inputWindow
                KeypadController.hideKeypad();
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }
        });


        // Sharing this result with other apps
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareResult());

        return rootView;
    }

    private TextWatcher numberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            ;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty input resets every output, including factorsText, and hides the clear icon
            // before any parsing.
            if (numberField.getText().toString().equals("")) {
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
                isPrimeField.setText("");
                factorsField.setText("");
                factorsText = "";
                nextPrimeField.setText("");
                return;
            } else {
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
            }

            // Index 0 of this array is shown for a prime and index 1 for a non-prime.
            String[] boolValues = getResources().getStringArray(R.array._algebra_yes_no_spinner);

            try {
                // parseInt throws NumberFormatException, a subclass of IllegalArgumentException,
                // for text that is not an int or is out of range, and the catch below blanks the
                // outputs. Negative input parses: isPrime gives false, the factor loop never runs
                // so the list is empty, and the next prime is 2.
                int num = Integer.parseInt(numberField.getText().toString());
                // Integer.MAX_VALUE, 2^31 - 1, is prime and has no larger int, so it is shown as
                // its own single factor and its own next prime without calling nextPrime.
                if (num == Integer.MAX_VALUE) {
                    isPrimeField.setText(boolValues[0]);
                    factorsField.setText(Html.fromHtml((Integer.MAX_VALUE) + "<sup><small>" + 1 + "</sup></small>"));
                    factorsText = Integer.toString(Integer.MAX_VALUE) + "^1";
                    nextPrimeField.setText(Integer.toString(Integer.MAX_VALUE));
                    return;
                }
                isPrimeField.setText(boolValues[((isPrime(num)) ? 0 : 1)]);

                // 64 rows are ample, because a product of ten distinct primes already exceeds
                // Integer.MAX_VALUE. primesCount is the index of the last filled row, and -1 means
                // none.
                int[][] factors = new int[64][2]; // Each row holds a prime factor and its exponent
                for (int i = 0; i < 64; i++) {
                    factors[i][1] = 0;
                }
                int primesCount = -1;

                int i = 2;
                // Trial division: i <= num/i means i*i <= num without overflow, and num shrinks as
                // factors are divided out. A dividing i opens one row (first) and gains one
                // exponent per division. Example 360: i = 2 divides three times and leaves 45, i =
                // 3 twice leaves 5, then 4 > 5/4 ends the loop.
                while(i <= num/i) {
                    boolean first = true;
                        while(num%i == 0) {
                        if (first) factors[++primesCount][0] = i;
                        factors[primesCount][1]++;
                        num /= i;
                        first = false;
                    }
                    i++;
                }
                // A leftover above 1 is a prime factor larger than the square root of what
                // remained, like the 5 left from 360. For an input of 0 or 1 nothing is added.
                if (num > 1) {factors[++primesCount][0] = num; factors[primesCount][1] = 1;}

                factorsField.setText("");
                factorsText = "";
                for (int x = 0; x <= primesCount; x++) {
                    // Every factor shows its exponent as a superscript, even 1, and " × " goes
                    // only between factors.
                    factorsField.append(Html.fromHtml(factors[x][0] + "<sup><small>" + factors[x][1] + "</sup></small>"+ " "));
                    factorsText += factors[x][0] + "^" + factors[x][1];
                    if (x < primesCount) {factorsField.append(Html.fromHtml(" \u00d7 ")); factorsText += " \u00d7 ";}
                }

                // Get next prime number
                int nextPrime = nextPrime(Integer.parseInt(numberField.getText().toString()));
                nextPrimeField.setText(String.valueOf(nextPrime));
            }
            catch(IllegalArgumentException err) {
                isPrimeField.setText("");
                factorsField.setText(""); factorsText = "";
                nextPrimeField.setText("");
            }
        }
    };

    // Helpers prime numbers
    private boolean isPrime(int n) {
        // Handles n up to 3 directly and rules out multiples of 2 and 3. It then tests only
        // divisors of the form 6k - 1 and 6k + 1 (i and i + 2) while i <= n/i. Example: 49 passes
        // the 2 and 3 checks, then at i = 5 the test 49 % 7 == 0 returns false.
        if (n <= 1) return false;
        if (n <= 3) return true;

        if (n % 2 == 0 || n % 3 == 0) return false;

        for (int i = 5; i <= n / i; i = i + 6)
            if (n % i == 0 || n % (i + 2) == 0)
                return false;

        return true;
    }

    /**
     * Returns the smallest prime above n, e.g. nextPrime(13)
     * = 17. The caller never passes Integer.MAX_VALUE, where n++ would wrap.
     */
    public int nextPrime(int n) {
        // Each candidate above n is tested by counting divisors from 2 up to its integer square
        // root, and the first with none is returned. For n = 2 the candidate 3 has square root 1,
        // so the inner loop is skipped and 3 is returned.
        if (n < 2) return 2;
        int evenCount;
        while(true) {
            n++;
            evenCount = 0;
            int i = 2;
            int s = (int) Math.sqrt(n);
            while (i <= s) {
                if (n % i == 0) { evenCount++;}
                i++;
            }
            if(evenCount == 0 ) {return n;}
        }
    }

    // Share result via another app
    private void shareResult() {
        // Shares factorsText rather than the factors field, so the factorization reads as plain
        // carets. Blank lines set off the title and the input from the three results, and every
        // line ends with "\n".
        try {
            // Helper variables
            String output_str;
            List<String> output_list = new ArrayList<>();

            // Assemble result (using lists created by joining values with "\n" on each index)
            output_list.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            output_list.add("");
            output_list.add(getResources().getString(R.string._algebra_value)+ " = " + numberField.getText().toString());
            output_list.add("");
            output_list.add(getResources().getString(R.string._algebra_is_prime)+ " = " + isPrimeField.getText().toString());
            output_list.add(getResources().getString(R.string._algebra_prime_factors)+ " = " + factorsText);
            output_list.add(getResources().getString(R.string._algebra_next_prime)+ " = " + nextPrimeField.getText().toString());

            // Join result list to get output string
            StringBuilder sb = new StringBuilder();
            for (String i: output_list) sb.append(i).append("\n");
            output_str = sb.toString();

            // Push result to main activity
            ((Calculator) getActivity()).shareText(output_str);
        } catch(Exception err) {Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
