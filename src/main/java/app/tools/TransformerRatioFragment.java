/*
 * Builds a transformer-ratio calculator screen. Voltage, current, turns and impedance on both
 * sides, plus the ratio J, are registered with a CalcFieldManager under source letters, with
 * solver expressions in the other letters. Each side quantity is solved only from its counterpart
 * and J, while J can be solved from any counterpart pair, so J links the two sides. Saved unit
 * choices are read back before the fields are created, and listeners are wired in one loop over
 * the registered fields. shareResult turns the current view contents into a text summary.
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

public class TransformerRatioFragment extends Fragment{
    /**
     * Used for the saved-units key elo_transformerratio_units and passed to prepareUnitsSave.
     */
    private String toolId = "elo_transformerratio";
    /**
     * Kept so shareResult can read the fields and spinners when the share button is clicked.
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
        rootView = inflater.inflate(R.layout.v4_tool_elo_transformerratio, container, false);
        KeypadController.hideKeypad();

        CalcFieldManager calcFieldManager = new CalcFieldManager(rootView.getContext());

        String dataS = Calculator.storage.getString(toolId +"_units");
        // Stays empty when nothing is saved or parsing fails, so optString falls back to null for
        // every field.
        JSONObject data = new JSONObject();
        // Any exception here, including malformed JSON, is swallowed and leaves data empty.
        try{
            if(!dataS.isEmpty()) {
                data = new JSONObject(dataS);
            }
        }catch (Exception e){}
        calcFieldManager.prepareUnitsSave(toolId);

        // Field A is F*J. Units and factors are parallel arrays, and position 3 is V with factor
        // 1. Example: F=11.5 V and J=20 give 230 V.
        calcFieldManager.addField(new CalcField(
                "A",                                        // source
                (EditText) rootView.findViewById(R.id.elo_transformerratio_V1),                         // editText
                new String[]{"F*J"},                                  //solvers
                (Spinner) rootView.findViewById(R.id.elo_transformerratio_V1_unit),                     // unit spinner
                new String[]{"GV", "MV", "kV", "V", "mV", "µV", "nV", "pV"},// units array
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},// factors array
                3,                                                          // default unit position
                data.optString("A", null)                                               // stored unit
        ));
        // Current goes the opposite way to voltage: G=2 A and J=20 give 0.1 A. The default
        // position 3 is A, not mA.
        calcFieldManager.addField(new CalcField(
                "B",                                        // source
                (EditText) rootView.findViewById(R.id.elo_transformerratio_I1),                         // editText
                new String[]{"G/J"},                                  //solvers
                (Spinner) rootView.findViewById(R.id.elo_transformerratio_I1_unit),                     // unit spinner
                new String[]{"GA", "MA", "kA", "A", "mA", "µA", "nA", "pA"},// units array
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},// factors array
                3,                                                          // default unit position
                data.optString("B", null)                                               // stored unit
        ));
        // Built without units. The result is rounded to whole turns, so H=33 and J=3.3 give
        // round(108.9) = 109.
        calcFieldManager.addField(new CalcField(
                "C",                                        // source
                (EditText) rootView.findViewById(R.id.elo_transformerratio_N1),                         // editText
                new String[]{"round(H*J)"}                                  //solvers
        ));
        // Impedance scales with the square of J: I=8 Ω and J=20 give 8 * 400 = 3200 Ω.
        calcFieldManager.addField(new CalcField(
                "D",                                        // source
                (EditText) rootView.findViewById(R.id.elo_transformerratio_Z1),                         // editText
                new String[]{"I*J^2"},                                  //solvers
                (Spinner) rootView.findViewById(R.id.elo_transformerratio_Z1_unit),                     // unit spinner
                new String[]{"GΩ", "MΩ", "kΩ", "Ω", "mΩ", "µΩ", "nΩ", "pΩ"},// units array
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},// factors array
                3,                                                          // default unit position
                data.optString("D", null)                               // stored unit
        ));
        // Field F is A/J: 230 / 20 = 11.5 V.
        calcFieldManager.addField(new CalcField(
                "F",                                        // source
                (EditText) rootView.findViewById(R.id.elo_transformerratio_V2),                         // editText
                new String[]{"A/J"},                                  //solvers
                (Spinner) rootView.findViewById(R.id.elo_transformerratio_V2_unit),                     // unit spinner
                new String[]{"GV", "MV", "kV", "V", "mV", "µV", "nV", "pV"},// units array
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},// factors array
                3,                                                          // default unit position
                data.optString("F", null)                               // stored unit
        ));
        // Field G is B*J: 0.1 * 20 = 2 A.
        calcFieldManager.addField(new CalcField(
                "G",                                        // source
                (EditText) rootView.findViewById(R.id.elo_transformerratio_I2),                         // editText
                new String[]{"B*J"},                                  //solvers
                (Spinner) rootView.findViewById(R.id.elo_transformerratio_I2_unit),                     // unit spinner
                new String[]{"GA", "MA", "kA", "A", "mA", "µA", "nA", "pA"},// units array
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},// factors array
                3,                                                          // default unit position
                data.optString("G", null)                               // stored unit
        ));
        // Rounded like C: 2000 / 20 = 100 turns.
        calcFieldManager.addField(new CalcField(
                "H",                                        // source
                (EditText) rootView.findViewById(R.id.elo_transformerratio_N2),                         // editText
                new String[]{"round(C/J)"}                                  //solvers
        ));
        calcFieldManager.addField(new CalcField(
                "I",                                        // source
                (EditText) rootView.findViewById(R.id.elo_transformerratio_Z2),                         // editText
                new String[]{"D/J^2"},                                  //solvers
                (Spinner) rootView.findViewById(R.id.elo_transformerratio_Z2_unit),                     // unit spinner
                new String[]{"GΩ", "MΩ", "kΩ", "Ω", "mΩ", "µΩ", "nΩ", "pΩ"},// units array
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},// factors array
                3,                                                          // default unit position
                data.optString("I", null)                               // stored unit
        ));
        // J has no unit and four solvers, one per counterpart pair. The sqrt(D/I) form inverts D =
        // I*J^2. Example: G=2 and B=0.1 give 20, and D=3200 and I=8 give sqrt(400) = 20.
        calcFieldManager.addField(new CalcField(
                "J",     // source
                (EditText) rootView.findViewById(R.id.elo_transformerratio_ratio),          // editText
                new String[]{"G/B", "C/H", "A/F", "sqrt(D/I)"}         // solvers
        ));

        // Wiring goes per field, not by index, so adding or reordering fields needs no change
        // here. Number fields get copy-on-long-press, the input watcher and the math focus
        // listener. A unit listener is added only where hasUnits is true, and C, H and J were
        // built without a spinner. Fields reporting isChoice get the choice listener instead.
        for(CalcField field: calcFieldManager.getFields()){
            if(field.isNumber()) {
                field.getEditText().setOnLongClickListener(calcFieldManager.copyListener);
                field.getEditText().addTextChangedListener(calcFieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(calcFieldManager.unitSelectedListener);
                }
            }else if(field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(calcFieldManager.choiceSelectedListener);
            }
        }

        // The clear icon belongs to the activity's navbar, so it is found through getActivity().
        // Its handler is replaced on each view creation.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(calcFieldManager.clearListener);
        // Called only after every field and listener is registered.
        calcFieldManager.refresh("");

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
     * Joins the upper-cased navbar title, a blank line and one line each for V1, I1, N1, Z1, V2,
     * I2, N2, Z2 and Ratio, each ending in a newline, and passes the text to the activity's
     * shareText. A unit is appended only to a non-empty value. Any exception, such as a
     * ClassCastException when the activity is not a Calculator, shows an "Error!" toast and
     * nothing is shared.
     */
    private void shareResult(){
        try {
            String text = "";
            ArrayList<String> contextDataList = new ArrayList<>();
            contextDataList.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            contextDataList.add("");
            text = ((EditText) rootView.findViewById(R.id.elo_transformerratio_V1)).getText().toString();
            contextDataList.add("V1 = " + text + (text.equals("") ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_transformerratio_V1_unit)).getSelectedItem().toString())));
            text = ((EditText) rootView.findViewById(R.id.elo_transformerratio_I1)).getText().toString();
            contextDataList.add("I1 = " + text + (text.equals("") ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_transformerratio_I1_unit)).getSelectedItem().toString())));
            text = ((EditText) rootView.findViewById(R.id.elo_transformerratio_N1)).getText().toString();
            // Turns fields have no spinner, so the unit word comes from a string resource.
            contextDataList.add("N1 = " + text + (text.equals("") ? "" : (" " + getResources().getString(R.string._elo_unit_turns))));
            text = ((EditText) rootView.findViewById(R.id.elo_transformerratio_Z1)).getText().toString();
            contextDataList.add("Z1 = " + text + (text.equals("") ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_transformerratio_Z1_unit)).getSelectedItem().toString())));
            text = ((EditText) rootView.findViewById(R.id.elo_transformerratio_V2)).getText().toString();
            contextDataList.add("V2 = " + text + (text.equals("") ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_transformerratio_V2_unit)).getSelectedItem().toString())));
            text = ((EditText) rootView.findViewById(R.id.elo_transformerratio_I2)).getText().toString();
            contextDataList.add("I2 = " + text + (text.equals("") ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_transformerratio_I2_unit)).getSelectedItem().toString())));
            text = ((EditText) rootView.findViewById(R.id.elo_transformerratio_N2)).getText().toString();
            contextDataList.add("N2 = " + text + (text.equals("") ? "" : (" " + getResources().getString(R.string._elo_unit_turns))));
            text = ((EditText) rootView.findViewById(R.id.elo_transformerratio_Z2)).getText().toString();
            contextDataList.add("Z2 = " + text + (text.equals("") ? "" : (" " + ((Spinner) rootView.findViewById(R.id.elo_transformerratio_Z2_unit)).getSelectedItem().toString())));
            text = ((EditText) rootView.findViewById(R.id.elo_transformerratio_ratio)).getText().toString();
            // The ratio has no unit, so it is added as is, even when empty.
            contextDataList.add("Ratio = " + text);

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
