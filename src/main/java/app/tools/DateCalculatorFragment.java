/*
 * Implements a two-page date tool: one page shows the span between two picked dates, the other
 * shifts a picked date by typed years, months and days. Three Calendar fields hold the picked
 * dates; each date-picker callback writes its calendar, then the matching on…Changed method
 * reformats the date field and recomputes the result. Typing into the offset fields or changing
 * the add/subtract spinner reruns updateAddResult. After each recomputation the host's shared
 * clear button is shown only while some result or offset field has text, and pressing it resets
 * everything to today. The host activity must be a Calculator, since its context is cast to that
 * type throughout.
 */
package app.tools;

import android.app.DatePickerDialog;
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
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class DateCalculatorFragment extends Fragment {
    private View rootView;

    /**
     * Result fields are left empty rather than showing 0. The clear-button visibility test reads
     * all six result fields and all three offset fields, so adding a field here means extending
     * both copies of that check.
     */
    private EditText difFromField, difToField, resultYearsField, resultMonthsField,
            resultDays, resultTotalMonths, resultTotalWeeks, resultTotalDays, addFromField,
            addYearsField, addMonthsField, addDaysField, addResultField;
    private Spinner methodSpinner;
    private DatePickerDialog fromDialog, toDialog, addDialog;
    private Calendar fromCalendar, toCalendar, addCalendar;
    /**
     * Starts as true to match the spinner's initial position 0, so results add until another entry
     * is picked.
     */
    private boolean addSelected = true;
    private ViewPager viewPager;

    /**
     * Reads the three offset fields, shifts addCalendar's date by them and writes the formatted
     * date to addResultField. A field counts as 0 when it is empty or unparsable, so a lone "-" or
     * a number past the int range gives 0 instead of an exception.
     */
    private void updateAddResult() {
        int Y, M, D;
        try {
            Y = addYearsField.getText().toString().equals("") ? 0 : Integer.parseInt(addYearsField.getText().toString());
        }
        catch (NumberFormatException e) {
            Y = 0;
        }
        try {
            M = addMonthsField.getText().toString().equals("") ? 0 : Integer.parseInt(addMonthsField.getText().toString());
        }
        catch (NumberFormatException e) {
            M = 0;
        }
        try {
            D = addDaysField.getText().toString().equals("") ? 0 : Integer.parseInt(addDaysField.getText().toString());
        }
        catch (NumberFormatException e) {
            D = 0;
        }
        // Only the year, month and day of addCalendar are used; its time of day plays no part.
        LocalDate initialDate = LocalDate.fromCalendarFields(addCalendar);
        LocalDate newDate;
        try {
            // Years apply first, then months, then days, and Joda clamps to the month's last day:
            // 31 Jan 2021 plus 1 month and 1 day becomes 28 Feb, then 1 Mar. A result outside the
            // supported range throws, and the unshifted date is shown instead.
            newDate = addSelected ? initialDate.plusYears(Y).plusMonths(M).plusDays(D) : initialDate.minusYears(Y).minusMonths(M).minusDays(D);
        }
        catch (IllegalArgumentException | ArithmeticException e) {
            newDate = initialDate;
        }
        // Formats with the default locale, so 1 March 2021 reads like "1 Mar 2021".
        DateFormat dateFormat  = new SimpleDateFormat("d MMM yyyy");
        addResultField.setText(dateFormat.format(newDate.toDate()));

        // Hides the activity's clear button only when all nine result and offset fields are empty;
        // one non-empty field keeps it visible.
        if (!(!resultYearsField.getText().toString().equals("") || !resultMonthsField.getText().toString().equals("") || !resultDays.getText().toString().equals("") || !resultTotalMonths.getText().toString().equals("") ||!resultTotalWeeks.getText().toString().equals("") || !resultTotalDays.getText().toString().equals("") || !addYearsField.getText().toString().equals("") || !addMonthsField.getText().toString().equals("") || !addDaysField.getText().toString().equals(""))) {
            ((Calculator) (rootView.getContext())).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        }
        else {
            ((Calculator) (rootView.getContext())).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
        }
    }

    private void onAddDateChanged() {
        DateFormat dateFormat  = new SimpleDateFormat("d MMM yyyy");
        addFromField.setText(dateFormat.format(addCalendar.getTime()));
        updateAddResult();
    }

    /**
     * Fills both result groups from fromCalendar and toCalendar. A to-date earlier than the
     * from-date gives negative periods, which are shown as they are.
     */
    private void updateDifferenceResult() {
        LocalDate date1 = LocalDate.fromCalendarFields(fromCalendar);
        LocalDate date2 = LocalDate.fromCalendarFields(toCalendar);

        // Splits the span into whole years, then months, then days: 1 Jan 2020 to 16 Mar 2021
        // gives 1 year, 2 months, 15 days.
        Period diff = new Period(date1, date2, PeriodType.yearMonthDay());
        // Counted separately as a plain day count, because a yearMonthDay period holds no total;
        // the example above gives 440 days, 366 of them in the leap year 2020.
        String days = Integer.toString(new Period(date1, date2, PeriodType.days()).getDays());
        // Totals are built as expression text and passed to ExpressionEvaluator with the app's
        // decimal setting. For the example, weeks is "440 / 7" and months is "12 * 1 + 2 + 15 /
        // 30", which counts leftover days as parts of 30-day months.
        String weeks = ExpressionEvaluator.evaluateExpression(days + " / 7", Calculator.decimalPlaces);
        String months = ExpressionEvaluator.evaluateExpression("12 * " + diff.getYears() + " + " + diff.getMonths() + " + " + diff.getDays() + " / 30", Calculator.decimalPlaces);

        // A "0" result is blanked, so equal dates leave every result field empty and the check
        // below can hide the clear button.
        resultTotalMonths.setText(months.equals("0") ? "" : months);
        resultTotalWeeks.setText(weeks.equals("0") ? "" : weeks);
        resultTotalDays.setText(days.equals("0") ? "" : days);
        resultYearsField.setText(diff.getYears() == 0 ? "" : Integer.toString(diff.getYears()));
        resultMonthsField.setText(diff.getMonths() == 0 ? "" : Integer.toString(diff.getMonths()));
        resultDays.setText(diff.getDays() == 0 ? "" : Integer.toString(diff.getDays()));

        if (!(!resultYearsField.getText().toString().equals("") || !resultMonthsField.getText().toString().equals("") || !resultDays.getText().toString().equals("") || !resultTotalMonths.getText().toString().equals("") ||!resultTotalWeeks.getText().toString().equals("") || !resultTotalDays.getText().toString().equals("") || !addYearsField.getText().toString().equals("") || !addMonthsField.getText().toString().equals("") || !addDaysField.getText().toString().equals(""))) {
            ((Calculator) (rootView.getContext())).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        }
        else {
            ((Calculator) (rootView.getContext())).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after the from-date picker: shows the new date, then recomputes. onToDateChanged does
     * the same for the to-date.
     */
    private void onFromDateChanged() {
        DateFormat dateFormat  = new SimpleDateFormat("d MMM yyyy");
        difFromField.setText(dateFormat.format(fromCalendar.getTime()));
        updateDifferenceResult();
    }

    private void onToDateChanged() {
        DateFormat dateFormat  = new SimpleDateFormat("d MMM yyyy");
        difToField.setText(dateFormat.format(toCalendar.getTime()));
        updateDifferenceResult();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the ViewPager pages used below are child views of this same
        // layout.
        rootView = inflater.inflate(R.layout.v4_tool_other_date, container, false);

        KeypadController.hideKeypad();

        difFromField = rootView.findViewById(R.id.other_date_dif_from);
        difToField = rootView.findViewById(R.id.other_date_dif_to);
        resultYearsField = rootView.findViewById(R.id.other_date_dif_result_years);
        resultMonthsField = rootView.findViewById(R.id.other_date_dif_result_months);
        resultDays = rootView.findViewById(R.id.other_date_dif_result_days);
        resultTotalMonths = rootView.findViewById(R.id.other_date_dif_result_total_months);
        resultTotalWeeks = rootView.findViewById(R.id.other_date_dif_result_total_weeks);
        resultTotalDays = rootView.findViewById(R.id.other_date_dif_result_total_days);
        addFromField = rootView.findViewById(R.id.other_date_add_from);
        addYearsField = rootView.findViewById(R.id.other_date_add_years);
        addMonthsField = rootView.findViewById(R.id.other_date_add_months);
        addDaysField = rootView.findViewById(R.id.other_date_add_days);
        addResultField = rootView.findViewById(R.id.other_date_add_result);
        methodSpinner = rootView.findViewById(R.id.other_date_add_method);

        // Replaces whatever listener the shared clear icon had, so the icon acts on this fragment.
        // The calendars it resets are created further down, which works because the lambda only
        // runs on a click, after they exist.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(view -> {
            fromCalendar.setTime(new Date());
            toCalendar.setTime(new Date());
            addCalendar.setTime(new Date());
            difFromField.setText(new SimpleDateFormat("d MMM yyyy").format(new Date()));
            difToField.setText(new SimpleDateFormat("d MMM yyyy").format(new Date()));
            resultYearsField.setText("");
            resultMonthsField.setText("");
            resultDays.setText("");
            resultTotalMonths.setText("");
            resultTotalWeeks.setText("");
            resultTotalDays.setText("");
            addFromField.setText(new SimpleDateFormat("d MMM yyyy").format(new Date()));
            // Each of these three resets fires its TextWatcher. The watcher reruns updateAddResult
            // and writes today's date into addResultField, so the blanking of addResultField must
            // come after them.
            addYearsField.setText("");
            addMonthsField.setText("");
            addDaysField.setText("");
            addResultField.setText("");

            KeypadController.hideKeypad();
            ((Calculator) (rootView.getContext())).findViewById(R.id.navbar_default_title).requestFocus();
            // Focus clearing and keyboard hiding are repeated 200 ms later through this thread's
            // Handler, so that any focus change landing after the resets above is undone.
            new Handler().postDelayed(() -> {
                View viewToClearFocus = ((Calculator) (rootView.getContext())).getCurrentFocus();
                if (viewToClearFocus != null) {
                    viewToClearFocus.clearFocus();
                }
                InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Calculator) (rootView.getContext())).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                KeypadController.hideKeypad();
                ((Calculator) (rootView.getContext())).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);

            ((Calculator) (rootView.getContext())).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        // Both calendars start at the current date and time. The pickers change only the year,
        // month and day, so the time of day stays as set at creation or at the last reset.
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        // Picker months are zero-based like Calendar.MONTH, so they are stored without conversion.
        DatePickerDialog.OnDateSetListener fromDate = (view, year, monthOfYear, dayOfMonth) -> {
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            onFromDateChanged();
        };
        DatePickerDialog.OnDateSetListener toDate = (view, year, monthOfYear, dayOfMonth) -> {
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            onToDateChanged();
        };
        // Each dialog is seeded once, from its calendar's date at creation time.
        fromDialog = new DatePickerDialog(rootView.getContext(), fromDate, fromCalendar
                .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                fromCalendar.get(Calendar.DAY_OF_MONTH));
        toDialog = new DatePickerDialog(rootView.getContext(), toDate, toCalendar
                .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                toCalendar.get(Calendar.DAY_OF_MONTH));
        difFromField.setOnClickListener(view -> fromDialog.show());
        difToField.setOnClickListener(view -> toDialog.show());
        difFromField.setText(new SimpleDateFormat("d MMM yyyy").format(new Date()));
        difToField.setText(new SimpleDateFormat("d MMM yyyy").format(new Date()));

        // Created before the TextWatchers and spinner listener below, because each of them calls
        // updateAddResult, which reads addCalendar.
        addCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener addDate = (view, year, monthOfYear, dayOfMonth) -> {
            addCalendar.set(Calendar.YEAR, year);
            addCalendar.set(Calendar.MONTH, monthOfYear);
            addCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            onAddDateChanged();
        };
        addDialog = new DatePickerDialog(rootView.getContext(), addDate, addCalendar
                .get(Calendar.YEAR), addCalendar.get(Calendar.MONTH),
                addCalendar.get(Calendar.DAY_OF_MONTH));
        addFromField.setOnClickListener(view -> addDialog.show());
        addFromField.setText(new SimpleDateFormat("d MMM yyyy").format(new Date()));
        addYearsField.setOnFocusChangeListener(KeypadController.focusNumpadListener);
        addMonthsField.setOnFocusChangeListener(KeypadController.focusNumpadListener);
        addDaysField.setOnFocusChangeListener(KeypadController.focusNumpadListener);
        // Recomputes on every edit, so a partly typed number such as "-" is already read, as 0.
        addYearsField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateAddResult();
            }
        });
        addMonthsField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateAddResult();
            }
        });
        addDaysField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateAddResult();
            }
        });
        // Switching between adding and subtracting recomputes at once, using the same offsets.
        methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first spinner entry adds, any other subtracts
                addSelected = methodSpinner.getSelectedItemPosition() == 0;
                updateAddResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Both tab pages already exist inside rootView, so the adapter only hands them back.
        DateTabAdapter adapter = new DateTabAdapter();
        viewPager = rootView.findViewById(R.id.other_date_viewpager);
        viewPager.setAdapter(adapter);

        return rootView;
    }

    /**
     * Serves the two pages already inflated in the layout instead of creating views: page 0 is the
     * date difference and page 1 is add or subtract. Titles are read from resources at
     * construction, so the fragment must be attached when the adapter is built.
     */
    class DateTabAdapter extends PagerAdapter {
        private String[] tabTitles = new String[] { getResources().getString(R.string._other_difference_between_dates), getResources().getString(R.string._other_add_or_subtract_days) };

        @Override
        public int getCount() { return tabTitles.length; }

        /**
         * The identity check works because instantiateItem returns the page view itself as the
         * key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) { return view == object; }

        @Override
        public CharSequence getPageTitle(int position) { return tabTitles[position]; }

        @Override
        public Object instantiateItem(View view, int position) {
            // Any position other than 0 or 1 throws, since getCount reports two pages.
            switch(position) {
                case 0:
                    return rootView.findViewById(R.id.other_date_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.other_date_viewpager_2);
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
