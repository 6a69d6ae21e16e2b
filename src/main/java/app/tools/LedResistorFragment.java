/*
 * Builds an LED series-resistor calculator screen with seven linked numeric fields: supply
 * voltage, LED forward voltage, current, resistor, resistor power, LED power and LED count. Each
 * field is registered with a CalcFieldManager under a source letter and given solver expressions
 * written in the other fields' letters. Saved unit choices are read back first and passed into
 * each field as its stored unit. Listeners are then attached by field index, so they depend on the
 * addField order, and shareResult later reads the same views back into a text summary.
 */
package app.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class LedResistorFragment extends Fragment{
    /**
     * Prefix for this tool's saved data: unit choices are read from the key toolId + "_units"
     * (elo_ledresistor_units), and the same id goes to prepareUnitsSave.
     */
    private String toolId = "elo_ledresistor";
    /**
     * Kept after onCreateView so shareResult can look the input views and spinners up again when
     * the share button is pressed.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        // attachToRoot is false because the Fragment attaches the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.v4_tool_elo_ledresistor, container, false);
        KeypadController.hideKeypad();

        CalcFieldManager calcFieldManager = new CalcFieldManager(rootView.getContext());

        String dataS = Calculator.storage.getString(toolId +"_units");
        // Starts as an empty object, so a missing or unreadable saved string still works:
        // optString then returns the null fallback for every field.
        JSONObject data = new JSONObject();
        // Any exception while reading, including malformed JSON, is swallowed and leaves data
        // empty instead of failing the screen.
        try{
            if(!dataS.isEmpty()) {
                data = new JSONObject(dataS);
            }
        }catch (Exception e){}
        calcFieldManager.prepareUnitsSave(toolId);

        // Field B has no solvers, so it is input only. Units and factors are parallel arrays:
        // position 3 pairs V with 1, and kV pairs with 1E-3 because 1 V is 1E-3 kV.
        calcFieldManager.addField(new CalcField(
                "B",         // source
                (EditText) rootView.findViewById(R.id.elo_ledresistor_Vcc),              // editText
                new String[]{},                                             // solvers
                (Spinner) rootView.findViewById(R.id.elo_ledresistor_Vcc_unit),          // unit spinner
                new String[]{"GV", "MV", "kV", "V", "mV", "µV", "nV", "pV"},// units array
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},// factors array
                3,                                                          // default unit position
                data.optString("B", null)                                   // stored unit
        ));
        // Field C can be solved from supply, resistor and current, from LED power over current, or
        // from resistor power, where H/D is the resistor's voltage drop. Example: B=12, F=300,
        // D=0.02, A=3 gives (12-6)/3 = 2.
        calcFieldManager.addField(new CalcField(
                "C",     // source
                (EditText) rootView.findViewById(R.id.elo_ledresistor_Vf),      // editText
                new String[]{"(B-F*D)/A", "G/D", "(B-H/D)/A"},   // solvers
                (Spinner) rootView.findViewById(R.id.elo_ledresistor_Vf_unit),  // unit spinner
                new String[]{"GV", "MV", "kV", "V", "mV", "µV", "nV", "pV"},// units array
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},// factors array
                3,                                                          // default unit position
                data.optString("C", null)                                   // stored unit
        ));
        // Default position 4 is mA. Two solvers first test B<=A*C, giving NaN when the supply does
        // not exceed the forward voltage of A LEDs. Example: B=12, C=2, A=3, F=300 gives 6/300 =
        // 0.02 A, which is 20 mA.
        calcFieldManager.addField(new CalcField(
                "D",     // source
                (EditText) rootView.findViewById(R.id.elo_ledresistor_If),      // editText
                new String[]{"if(B<=A*C, NaN, (B-C*A)/F)", "G/C", "if(B<=A*C, NaN, H/(B-C*A))"},   // solvers
                (Spinner) rootView.findViewById(R.id.elo_ledresistor_If_unit),  // unit spinner
                new String[]{"GA", "MA", "kA", "A", "mA", "µA", "nA", "pA"},// units array
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},// factors array
                4,                                                          // default unit position
                data.optString("D", null)                                              // stored unit
        ));
        // The voltage left after A LEDs, divided by the current, with the same NaN guard. B=12,
        // C=2, A=3, D=0.02 gives 300 Ω. B=5 with the same C and A gives NaN, because 5 <= 6.
        calcFieldManager.addField(new CalcField(
                "F",     // source
                (EditText) rootView.findViewById(R.id.elo_ledresistor_R),          // editText
                new String[]{"if(B<=A*C, NaN, (B-C*A)/D)"},        // solvers
                (Spinner) rootView.findViewById(R.id.elo_ledresistor_R_unit),      // unit spinner
                new String[]{"GΩ", "MΩ", "kΩ", "Ω", "mΩ", "µΩ", "nΩ", "pΩ"},// units array
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},// factors array
                3,                                                          // default unit position
                data.optString("F", null)                               // stored unit
        ));
        // The resistor value times the current squared: 300 * 0.02 * 0.02 = 0.12 W, which is 120
        // at the default mW position.
        calcFieldManager.addField(new CalcField(
                "H",     // source
                (EditText) rootView.findViewById(R.id.elo_ledresistor_Pr),          // editText
                new String[]{"F*D*D"},         // solvers
                (Spinner) rootView.findViewById(R.id.elo_ledresistor_Pr_unit),      // unit spinner
                new String[]{"GW", "MW", "kW", "W", "mW", "µW", "nW", "pW"},// units array
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},// factors array
                4,                                                          // default unit position
                data.optString("H", null)                               // stored unit
        ));
        // The forward voltage times the current, not multiplied by A: 2 * 0.02 = 0.04 W.
        calcFieldManager.addField(new CalcField(
                "G",     // source
                (EditText) rootView.findViewById(R.id.elo_ledresistor_Pd),          // editText
                new String[]{"C*D"},         // solvers
                (Spinner) rootView.findViewById(R.id.elo_ledresistor_Pd_unit),      // unit spinner
                new String[]{"GW", "MW", "kW", "W", "mW", "µW", "nW", "pW"},// units array
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},// factors array
                4,                                                          // default unit position
                data.optString("G", null)                               // stored unit
        ));
        // Field A uses the constructor without a unit spinner and starts at "1". It has no
        // solvers, so other fields only read it. Being added last makes it index 6.
        calcFieldManager.addField(new CalcField(
                "A",                                        // source
                (EditText) rootView.findViewById(R.id.elo_ledresistor_n),     // editText
                new String[]{},                             // solvers
                "1"                                                 // default value
        ));



        // Indexes follow the addField order: 0=B, 1=C, 2=D, 3=F, 4=H, 5=G, 6=A. Adding, removing
        // or reordering a field means updating every indexed line here. Otherwise a field is left
        // unwired or an index goes out of range.
        calcFieldManager.getFields().get(0).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(1).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(2).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(3).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(4).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(5).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(6).getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
        calcFieldManager.getFields().get(0).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(1).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(2).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(3).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(4).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(5).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        calcFieldManager.getFields().get(6).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        // The hasUnits check matters for index 6, field A, which has no unit spinner.
        if(calcFieldManager.getFields().get(0).hasUnits()) calcFieldManager.getFields().get(0).getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
        if(calcFieldManager.getFields().get(1).hasUnits()) calcFieldManager.getFields().get(1).getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
        if(calcFieldManager.getFields().get(2).hasUnits()) calcFieldManager.getFields().get(2).getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
        if(calcFieldManager.getFields().get(3).hasUnits()) calcFieldManager.getFields().get(3).getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
        if(calcFieldManager.getFields().get(4).hasUnits()) calcFieldManager.getFields().get(4).getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
        if(calcFieldManager.getFields().get(5).hasUnits()) calcFieldManager.getFields().get(5).getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
        if(calcFieldManager.getFields().get(6).hasUnits()) calcFieldManager.getFields().get(6).getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
        // The clear icon sits in the activity's navbar, not in this layout, so it is found through
        // getActivity(). Its handler is replaced each time this view is created.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(calcFieldManager.clearListener);

        // Called only after every field and listener is in place.
        calcFieldManager.refresh("");

        // shareResult reads rootView when clicked, so it shares whatever the fields hold at that
        // moment.
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> shareResult());

        return rootView;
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

    /**
     * Joins the upper-cased navbar title, a blank line and one "label = value unit" line per
     * field, each ending in a newline, then passes the text to the activity's shareText. An empty
     * field gets no unit, giving "Vcc = ". Any exception, such as a ClassCastException when the
     * activity is not a Calculator, shows an "Error!" toast instead.
     */
    private void shareResult(){
        try {
            String text = "";
            ArrayList<String> contextDataList = new ArrayList<>();
            contextDataList.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            contextDataList.add("");
            text = ((EditText) rootView.findViewById(R.id.elo_ledresistor_Vcc)).getText().toString();
            contextDataList.add("Vcc = " + text + (text.equals("") ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_ledresistor_Vcc_unit)).getSelectedItem().toString())));
            text = ((EditText) rootView.findViewById(R.id.elo_ledresistor_Vf)).getText().toString();
            contextDataList.add("Vf = " + text + (text.equals("") ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_ledresistor_Vf_unit)).getSelectedItem().toString())));
            text = ((EditText) rootView.findViewById(R.id.elo_ledresistor_If)).getText().toString();
            contextDataList.add("If = " + text + (text.equals("") ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_ledresistor_If_unit)).getSelectedItem().toString())));
            text = ((EditText) rootView.findViewById(R.id.elo_ledresistor_R)).getText().toString();
            contextDataList.add("R = " + text + (text.equals("") ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_ledresistor_R_unit)).getSelectedItem().toString())));
            text = ((EditText) rootView.findViewById(R.id.elo_ledresistor_Pr)).getText().toString();
            contextDataList.add("Pr = " + text + (text.equals("") ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_ledresistor_Pr_unit)).getSelectedItem().toString())));
            text = ((EditText) rootView.findViewById(R.id.elo_ledresistor_Pd)).getText().toString();
            contextDataList.add("Pled = " + text + (text.equals("") ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_ledresistor_Pd_unit)).getSelectedItem().toString())));
            text = ((EditText) rootView.findViewById(R.id.elo_ledresistor_n)).getText().toString();
            // The LED count has no unit, and it shows "1" when empty, matching field A's default
            // value.
            contextDataList.add(getResources().getString(R.string._elo_number_of_leds_in_series)+" = " + (text.equals("") ? "1" : text));

            StringBuilder contextDataBuilder = new StringBuilder();
            for (String contextDataItem : contextDataList) {
                contextDataBuilder.append(contextDataItem).append("\n");
            }
            ((Calculator)getActivity()).shareText(contextDataBuilder.toString());
        }catch(Exception e){
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
