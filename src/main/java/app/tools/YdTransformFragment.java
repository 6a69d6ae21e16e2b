/*
 * Converts a three-resistor network between its delta form (R1, R2, R3) and its wye form (Ra, Rb,
 * Rc) on one calculator screen. A text watcher on each side recalculates the opposite side when
 * the focused field changes, and records in deltaSideActive which side was last typed into. The
 * unit spinners rerun that same direction and save the chosen units as JSON in Calculator.storage.
 * Each calculation divides the entries by their unit multiplier to get ohms, applies the
 * transform, then multiplies by the target field's multiplier before writing the text.
 * onCreateView must build the six CalcField objects before any listener fires, because every
 * handler dereferences them.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * All state lives in instance fields set up in onCreateView. The share button is found in
 * rootView, but the clear icon is found on the activity's navbar, outside this fragment's layout.
 */
public class YdTransformFragment extends Fragment {

    // ключ, под которым сохраняются настройки вкладки
    private String preferenceKey = "elo_ydtransform";

    // корневая вью фрагмента
    private View rootView;

    // Объекты полей ввода/вывода
    private CalcField resistorR1;
    /**
     * R1..R3 make up the delta side and Ra..Rc the wye side. Each wraps an EditText and a unit
     * spinner, and their keys A, B, C and D, F, G are the entry names in the saved unit JSON.
     */
    private CalcField resistorR2;
    private CalcField resistorR3;
    private CalcField resistorRa;
    private CalcField resistorRb;
    private CalcField resistorRc;

    // Активна ли сторона треугольника (R1, R2, R3)
    private boolean deltaSideActive = true;

    // Результаты
    private double resultA = 0, resultB = 0, resultC = 0, resultD = 0, resultE = 0, resultF = 0;

    /**
     * Каждый раз при выборе нового значения в спиннере, происходит обновление поля с выводом результата
     */
    public AdapterView.OnItemSelectedListener unitSpinnerListener = new AdapterView.OnItemSelectedListener() {
        // Runs for a selection on any of the six unit spinners, whatever side it belongs to. It
        // first removes the keypad and focus from an output-side field, then recomputes from the
        // active side so the outputs reflect the new multiplier, and finally saves the units of
        // all six spinners.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // Если фокус стоит на поле не активной стороны - скрыть клавиатуру и увести фокус
            View currentFocusedField = ((Calculator)rootView.getContext()).getCurrentFocus();
            // Focus must leave an output-side field before the recalculation writes into it.
            // Otherwise that field's own watcher would pass its focus check on the programmatic
            // write, flip deltaSideActive and run the reverse conversion.
            if (deltaSideActive) {
                if (currentFocusedField instanceof EditText) {
                    // The focused view's tag is compared with the three delta keys; any other
                    // focused EditText counts as a wye field and loses focus to the navbar title.
                    if (!currentFocusedField.getTag().toString().equals(resistorR1.getKey()) && !currentFocusedField.getTag().toString().equals(resistorR2.getKey()) && !currentFocusedField.getTag().toString().equals(resistorR3.getKey())) {
                        ((Calculator) rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                        ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                    }
                }
            } else {
                // Same rule mirrored: while the wye side is active, focus on a delta field is
                // moved away.
                if (currentFocusedField instanceof EditText) {
                    if (!currentFocusedField.getTag().toString().equals(resistorRa.getKey()) && !currentFocusedField.getTag().toString().equals(resistorRb.getKey()) && !currentFocusedField.getTag().toString().equals(resistorRc.getKey())) {
                        ((Calculator) rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                        ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                    }
                }
            }

            // получение итоговых значений и запись их в соответсвующие поля ввода
            if (deltaSideActive) {
                // The input side is read back into ohms with its current multipliers. Switching an
                // input spinner from Ω to kΩ therefore reinterprets an entry of 2 as 2000 ohms,
                // while switching an output spinner only rescales the written result.
                computeWyeFromDelta();
            } else {
                computeDeltaFromWye();
            }


            /* сохранение значений юнитов в preferences */
            // получение сохраненных значений
            String savedUnitValue = Calculator.storage.getString(preferenceKey + "_units");
            // запись выбранных единиц из спиннеров в объект
            JSONObject GUIUnitValuesList = new JSONObject();
            // A field's selected unit label is stored under its key only when isNumber() and
            // hasUnits() both hold. If reading the selection throws, that key is simply left out
            // of the JSON.
            if (resistorR1.isNumber() && resistorR1.hasUnits()) {
                try {
                    GUIUnitValuesList.put(resistorR1.getKey(), resistorR1.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception ignore) {}
            }
            if (resistorR2.isNumber() && resistorR2.hasUnits()) {
                try {
                    GUIUnitValuesList.put(resistorR2.getKey(), resistorR2.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception ignore) {}
            }
            if (resistorR3.isNumber() && resistorR3.hasUnits()) {
                try {
                    GUIUnitValuesList.put(resistorR3.getKey(), resistorR3.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception ignore) {}
            }
            if (resistorRa.isNumber() && resistorRa.hasUnits()) {
                try {
                    GUIUnitValuesList.put(resistorRa.getKey(), resistorRa.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception ignore) {}
            }
            if (resistorRb.isNumber() && resistorRb.hasUnits()) {
                try {
                    GUIUnitValuesList.put(resistorRb.getKey(), resistorRb.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception ignore) {}
            }
            if (resistorRc.isNumber() && resistorRc.hasUnits()) {
                try {
                    GUIUnitValuesList.put(resistorRc.getKey(), resistorRc.getUnitSpinner().getSelectedItem().toString());
                } catch (Exception ignore) {}
            }
            // Storage is written only when the serialized JSON differs from the stored string, so
            // reselecting the same units does not rewrite it.
            String var = GUIUnitValuesList.toString();
            if (!var.equals(savedUnitValue)) {
                Calculator.storage.putString(preferenceKey + "_units", var);
            }
            /* end сохранение значений юнитов в preferences */
        }
        @Override  public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Изменилось одно из полей треугольника (R1, R2, R3) - пересчитать звезду
     */
    private TextWatcher deltaTextWatcher = new TextWatcher() {
        @Override  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override  public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {

            // Реагируем только на изменение поля с фокусом, чтобы программная запись
            // результатов в поля другой стороны не вызывала обратный пересчёт
            View currentFocusedField = getActivity().getCurrentFocus();
            // The flag is set before computing so that a later unit change reruns this same
            // direction. When computeDeltaFromWye writes into an unfocused delta field, this check
            // fails, so neither the flag nor the wye fields change.
            if (currentFocusedField instanceof EditText && ((EditText)currentFocusedField).getText().hashCode() == s.hashCode()) {
                // Ветка левая, указывает что сейчас надо обновить поля с правой стороны
                deltaSideActive = true;

                // собственно вычисления происходят в этой функции
                computeWyeFromDelta();
            }
        }
    };

    /**
     * Изменилось одно из полей звезды (Ra, Rb, Rc) - пересчитать треугольник
     */
    private TextWatcher wyeTextWatcher = new TextWatcher() {
        @Override  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override  public void onTextChanged(CharSequence s, int start, int before, int count) {}
        // Mirror of deltaTextWatcher for Ra, Rb and Rc. A focused wye edit marks the wye side
        // active and rebuilds the delta side.
        @Override
        public void afterTextChanged(Editable s) {

            // Все то же самое, что и для deltaTextWatcher
            View currentFocusedField = getActivity().getCurrentFocus();
            // When computeWyeFromDelta writes into these unfocused fields, this check fails, so
            // the two watchers do not trigger each other.
            if (currentFocusedField instanceof EditText && ((EditText)currentFocusedField).getText().hashCode() == s.hashCode()) {
                // Ветка правая, указывает что сейчас надо обновить поля с левой стороны
                deltaSideActive = false;

                // собственно вычисления происходят в этой функции
                computeDeltaFromWye();
            }

        }
    };

    // Собрать значения всех полей и передать их на шаринг
    private void shareResults() {
        // Builds a plain-text report: the uppercased screen title, a blank line, then one line per
        // resistor in the order R1, R2, R3, Ra, Rb, Rc. Every line ends with a newline, including
        // the last. Any exception while reading the views or sharing is reported only as a short
        // toast.
        try {

            String shareData = "";
            ArrayList<String> shareStringArray = new ArrayList<>();
            // Хедер
            shareStringArray.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            shareStringArray.add("");

            // блок значений
            String var = ((EditText)rootView.findViewById(R.id.elo_ydtransform_R1)).getText().toString();
            // The unit label is appended only to a non-empty value, giving "R1 = 2 kΩ" or just "R1
            // = ". The views are looked up by id here, not through the CalcField objects.
            shareStringArray.add("R1 = " + var + (var.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.elo_ydtransform_R1_unit)).getSelectedItem().toString()));
            var = ((EditText)rootView.findViewById(R.id.elo_ydtransform_R2)).getText().toString();
            shareStringArray.add("R2 = " + var + (var.equals("") ? "" : " " +((Spinner)rootView.findViewById(R.id.elo_ydtransform_R2_unit)).getSelectedItem().toString()));
            var = ((EditText)rootView.findViewById(R.id.elo_ydtransform_R3)).getText().toString();
            shareStringArray.add("R3 = " + var + (var.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.elo_ydtransform_R3_unit)).getSelectedItem().toString()));
            var = ((EditText)rootView.findViewById(R.id.elo_ydtransform_Ra)).getText().toString();
            shareStringArray.add("Ra = " + var + (var.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.elo_ydtransform_Ra_unit)).getSelectedItem().toString()));
            var = ((EditText)rootView.findViewById(R.id.elo_ydtransform_Rb)).getText().toString();
            shareStringArray.add("Rb = " + var + (var.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.elo_ydtransform_Rb_unit)).getSelectedItem().toString()));
            var = ((EditText)rootView.findViewById(R.id.elo_ydtransform_Rc)).getText().toString();
            shareStringArray.add("Rc = " + var + (var.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.elo_ydtransform_Rc_unit)).getSelectedItem().toString()));

            for (String s : shareStringArray) {
                shareData += s + "\n";
            }

            // непосредственно вызов метода для шаринга
            ((Calculator)getActivity()).shareText(shareData);

        } catch (Exception e) {
            // A spinner with no selected item makes toString throw, which also ends up here.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onViewCreated(View v, Bundle s) {
        super.onViewCreated(v, s);
    }

    /**
     * Пересчёт звезды (Ra, Rb, Rc) из треугольника (R1, R2, R3)
     */
    void computeWyeFromDelta() {

        // Жирным выделяются поля активной стороны
        resistorR1.getEditText().setTypeface(null, Typeface.BOLD);
        // Bold marks the side the user types into and normal weight the computed side;
        // computeDeltaFromWye applies the opposite styling. The clear button is hidden only when
        // all three delta fields are empty.
        resistorR2.getEditText().setTypeface(null, Typeface.BOLD);
        resistorR3.getEditText().setTypeface(null, Typeface.BOLD);
        resistorRa.getEditText().setTypeface(null, Typeface.NORMAL);
        resistorRb.getEditText().setTypeface(null, Typeface.NORMAL);
        resistorRc.getEditText().setTypeface(null, Typeface.NORMAL);

        // Кнопка clear
        if (resistorR1.getValue().equals("") && resistorR2.getValue().equals("") && resistorR3.getValue().equals("")) {
            ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        } else {
            ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
        }

        // пересчёт только если заполнены все три поля
        if (
                !resistorR1.getValue().equals("") && !resistorR2.getValue().equals("") &&  !resistorR3.getValue().equals("")
        ) {
            // Each entry is evaluated as an expression with 16 places, then divided by the
            // multiplier of its selected unit from the table built in onCreateView. With kΩ at
            // 1E-3, an entry of 2 becomes 2 / 1E-3 = 2000 ohms. NumberFormatException from
            // parseDouble is a subclass of IllegalArgumentException, so an unparsable result
            // reaches the same catch and leaves the wye fields as they were.
            try {

                // получения для всех полей введенных значений с учетом размерности
                resultA = 0;
                resultB = 0;
                resultC = 0;
                if (!resistorR1.getValue().equals("")) {
                    resultA = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(resistorR1.getValue(), 16) + ") / (" + resistorR1.getUnitValue() + ")", 16));
                }
                if (!resistorR2.getValue().equals("")) {
                    resultB = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(resistorR2.getValue(), 16) + ") / (" + resistorR2.getUnitValue() + ")", 16));
                }
                if (!resistorR3.getValue().equals("")) {
                    resultC = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(resistorR3.getValue(), 16) + ") / (" + resistorR3.getUnitValue() + ")", 16));
                }

                // Преобразование треугольник -> звезда
                if (resultA != 0 && resultB != 0 && resultC != 0) {
                    // Each wye resistor is the product of two delta resistors divided by the sum
                    // of all three. With R1=10, R2=20 and R3=30 the sum is 60, giving
                    // Ra=200/60≈3.333, Rb=600/60=10 and Rc=300/60=5. If any input evaluates to
                    // exactly 0, the zero check skips this block and the wye fields keep their old
                    // text.
                    resultD = (resultA*resultB) / (resultA+resultB+resultC);
                    resultE = (resultB*resultC) / (resultA+resultB+resultC);
                    resultF = (resultA*resultC) / (resultA+resultB+resultC);

                    // записываем их в поля
                    resistorRa.getEditText().setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("(" + resultD + ") * (" + resistorRa.getUnitValue() + ")", Calculator.decimalPlaces)));
                    // Ohms are converted back to the target unit by multiplying by its multiplier,
                    // so 2000 ohms times 1E-3 shows 2 in a kΩ field. The output is rounded to
                    // Calculator.decimalPlaces rather than the 16 places used for parsing.
                    resistorRb.getEditText().setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("(" + resultE + ") * (" + resistorRb.getUnitValue() + ")", Calculator.decimalPlaces)));
                    resistorRc.getEditText().setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("(" + resultF + ") * (" + resistorRc.getUnitValue() + ")", Calculator.decimalPlaces)));
                }

            } catch (IllegalArgumentException e) {
                // некорректное выражение - поля не обновляются
            }

        } else {
            // When any delta field is empty, the wye fields are blanked, so partial input never
            // leaves results from an earlier complete set on screen.
            resistorRa.getEditText().setText("");
            resistorRb.getEditText().setText("");
            resistorRc.getEditText().setText("");
        }
    }

    /**
     * Пересчёт треугольника (R1, R2, R3) из звезды (Ra, Rb, Rc)
     */
    void computeDeltaFromWye() {

        // Жирным выделяются поля активной стороны
        resistorR1.getEditText().setTypeface(null, Typeface.NORMAL);
        // Mirror of computeWyeFromDelta: Ra, Rb and Rc are the inputs and R1, R2 and R3 the
        // outputs. The styling, clear-button and blanking rules are swapped to match.
        resistorR2.getEditText().setTypeface(null, Typeface.NORMAL);
        resistorR3.getEditText().setTypeface(null, Typeface.NORMAL);
        resistorRa.getEditText().setTypeface(null, Typeface.BOLD);
        resistorRb.getEditText().setTypeface(null, Typeface.BOLD);
        resistorRc.getEditText().setTypeface(null, Typeface.BOLD);

        // Кнопка clear
        if (resistorRa.getValue().equals("") && resistorRb.getValue().equals("") && resistorRc.getValue().equals("")) {
            ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        } else {
            ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
        }

        // пересчёт только если заполнены все три поля
        if (
                !resistorRa.getValue().equals("") && ! resistorRb.getValue().equals("") && !resistorRc.getValue().equals("")
        ) {
            try {

                // получения для всех полей введенных значений с учетом размерности
                resultD = 0;
                resultE = 0;
                resultF = 0;
                if (!resistorRa.getValue().equals("")) {
                    resultD = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(resistorRa.getValue(), 16) + ") / (" + resistorRa.getUnitValue() + ")", 16));
                }
                if (!resistorRb.getValue().equals("")) {
                    resultE = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(resistorRb.getValue(), 16) + ") / (" + resistorRb.getUnitValue() + ")", 16));
                }
                if (!resistorRc.getValue().equals("")) {
                    resultF = Double.parseDouble(ExpressionEvaluator.evaluateExpression("(" + ExpressionEvaluator.evaluateExpression(resistorRc.getValue(), 16) + ") / (" + resistorRc.getUnitValue() + ")", 16));
                }

                // Преобразование звезда -> треугольник
                if (resultD != 0 && resultE != 0 && resultF != 0) {
                    // Each delta resistor is the sum of the pairwise wye products divided by one
                    // wye resistor. From Ra≈3.333, Rb=10 and Rc=5 the sum is 33.33+16.67+50=100,
                    // so R1=100/10=10, R2=100/5=20 and R3=100/3.333=30, which recovers the delta
                    // example. The non-zero check keeps the divisors resultE, resultF and resultD
                    // from being 0.
                    resultA = ((resultD*resultE) + (resultD*resultF) + (resultE*resultF))/resultE;
                    resultB = ((resultD*resultE) + (resultD*resultF) + (resultE*resultF))/resultF;
                    resultC = ((resultD*resultE) + (resultD*resultF) + (resultE*resultF))/resultD;

                    // записываем их в поля
                    resistorR1.getEditText().setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("(" + resultA + ") * (" + resistorR1.getUnitValue() + ")", Calculator.decimalPlaces)));
                    // The ohm values are scaled into each delta field's unit and rounded exactly
                    // as in computeWyeFromDelta.
                    resistorR2.getEditText().setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("(" + resultB + ") * (" + resistorR2.getUnitValue() + ")", Calculator.decimalPlaces)));
                    resistorR3.getEditText().setText(ExpressionEvaluator.normalizeTinyExponent(ExpressionEvaluator.evaluateExpression("(" + resultC + ") * (" + resistorR3.getUnitValue() + ")", Calculator.decimalPlaces)));
                }

            } catch (IllegalArgumentException e) {
                // некорректное выражение - поля не обновляются
            }

        } else {
            // Any empty wye field blanks the whole delta side.
            resistorR1.getEditText().setText("");
            resistorR2.getEditText().setText("");
            resistorR3.getEditText().setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without being attached; the fragment framework attaches the
        // returned rootView.
        rootView = inflater.inflate(R.layout.v4_tool_elo_ydtransform, container, false);

        // скрыть клавиатуру
        KeypadController.hideKeypad();

        // Получаем юниты из преференсов
        String unitsValuesArray = Calculator.storage.getString(preferenceKey + "_units");
        // разбор сохранённых единиц
        JSONObject GUIUnits = new JSONObject();
        // Missing or malformed saved units leave GUIUnits empty. A null from storage makes isEmpty
        // throw, which is also caught here. In those cases every optString below yields null, and
        // each CalcField is given only its default index 3.
        try {
            if (!unitsValuesArray.isEmpty()) {
                GUIUnits = new JSONObject(unitsValuesArray);
            }
        } catch (Exception ignore) {}

        // Ключ, поле ввода, варианты значений, спиннер единиц, названия единиц, множители единиц,
        // индекс единицы по умолчанию, сохранённая единица
        resistorR1 = new CalcField(
                "A",
                (EditText)rootView.findViewById(R.id.elo_ydtransform_R1),
                new String[]{},
                rootView.findViewById(R.id.elo_ydtransform_R1_unit),
                new String[]{"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                GUIUnits.optString("A", null)
        );

        // All six fields share one unit table. The labels run from GΩ down to pΩ, paired with
        // multipliers 1E-9 up to 1E12; each multiplier is the inverse of ohms per unit, so index 3
        // is Ω with multiplier 1. Changing a key orphans that field's saved unit in storage.
        resistorR2 = new CalcField(
                "B",
                (EditText)rootView.findViewById(R.id.elo_ydtransform_R2),
                new String[]{},
                rootView.findViewById(R.id.elo_ydtransform_R2_unit),
                new String[]{"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                GUIUnits.optString("B", null)
        );

        resistorR3 = new CalcField(
                "C",
                (EditText)rootView.findViewById(R.id.elo_ydtransform_R3),
                new String[]{},
                rootView.findViewById(R.id.elo_ydtransform_R3_unit),
                new String[]{"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                GUIUnits.optString("C", null)
        );

        resistorRa = new CalcField(
                "D",
                (EditText)rootView.findViewById(R.id.elo_ydtransform_Ra),
                new String[]{},
                rootView.findViewById(R.id.elo_ydtransform_Ra_unit),
                new String[]{"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                GUIUnits.optString("D", null)
        );

        resistorRb = new CalcField(
                "F",
                (EditText)rootView.findViewById(R.id.elo_ydtransform_Rb),
                new String[]{},
                rootView.findViewById(R.id.elo_ydtransform_Rb_unit),
                new String[]{"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                GUIUnits.optString("F", null)
        );

        resistorRc = new CalcField(
                "G",
                (EditText)rootView.findViewById(R.id.elo_ydtransform_Rc),
                new String[]{},
                rootView.findViewById(R.id.elo_ydtransform_Rc_unit),
                new String[]{"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                GUIUnits.optString("G", null)
        );

        // добавить обработчики событий для полей при изменении их значений
        resistorR1.getEditText().addTextChangedListener(deltaTextWatcher);
        // The delta trio shares deltaTextWatcher and the wye trio shares wyeTextWatcher. Each
        // watcher identifies the edited field only through the focused view, not through which
        // EditText fired.
        resistorR2.getEditText().addTextChangedListener(deltaTextWatcher);
        resistorR3.getEditText().addTextChangedListener(deltaTextWatcher);

        resistorRa.getEditText().addTextChangedListener(wyeTextWatcher);
        resistorRb.getEditText().addTextChangedListener(wyeTextWatcher);
        resistorRc.getEditText().addTextChangedListener(wyeTextWatcher);

        // Установить события для математической клавиатуры для полей
        resistorR1.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        // Each of the six fields gets the same KeypadController focus listener.
        resistorR2.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        resistorR3.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        resistorRa.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        resistorRb.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        resistorRc.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);

        // Установить события для Спиннеров
        if (resistorR1.hasUnits()) { resistorR1.getUnitSpinner().setOnItemSelectedListener(unitSpinnerListener); }
        // All spinners share one listener, which rereads every field and unit rather than only the
        // spinner that changed.
        if (resistorR2.hasUnits()) { resistorR2.getUnitSpinner().setOnItemSelectedListener(unitSpinnerListener); }
        if (resistorR3.hasUnits()) { resistorR3.getUnitSpinner().setOnItemSelectedListener(unitSpinnerListener); }

        if (resistorRa.hasUnits()) { resistorRa.getUnitSpinner().setOnItemSelectedListener(unitSpinnerListener); }
        if (resistorRb.hasUnits()) { resistorRb.getUnitSpinner().setOnItemSelectedListener(unitSpinnerListener); }
        if (resistorRc.hasUnits()) { resistorRc.getUnitSpinner().setOnItemSelectedListener(unitSpinnerListener); }

        // Очистить
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(view -> {

            // Очистить поля
            resistorR1.getEditText().setText("");
            // All six fields are blanked directly, so the result does not depend on whether a
            // watcher passes its focus check during the clearing.
            resistorR2.getEditText().setText("");
            resistorR3.getEditText().setText("");

            resistorRa.getEditText().setText("");
            resistorRb.getEditText().setText("");
            resistorRc.getEditText().setText("");

            // скрыть клавиатуру и увести фокус с полей
            KeypadController.hideKeypad();
            ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();

            // С задержкой снять фокус и скрыть системную клавиатуру
            new Handler().postDelayed(() -> {
                // Runs 200 ms after the click, after the focus request above. It clears whatever
                // view then holds focus, asks the system input method to hide the soft keyboard
                // for the activity's window, then hides the app keypad and refocuses the title
                // again.
                View currentFocusedField = ((Calculator)rootView.getContext()).getCurrentFocus();
                if (currentFocusedField != null) {
                    currentFocusedField.clearFocus();
                }
                ((InputMethodManager)(rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)))
                        .hideSoftInputFromWindow(((Calculator)rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);

                // а потом сами хайдим клаву
                KeypadController.hideKeypad();
                ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
            }, 200);

            ((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        });

        // share кнопка
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> {
            shareResults();
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
