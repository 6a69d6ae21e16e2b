/*
 * Builds a sphere calculator whose radius, surface area and volume are three number fields tied by
 * formula strings over the id letters A, B and C. All three are registered with a
 * CalcFieldManager, which receives their listeners and the activity's clear icon. A share button
 * turns the current values into a text summary for the Calculator activity. A duplicate button
 * rebuilds the same fields as JSON and registers them as a new custom calculator.
 */
package app.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SphereFragment extends Fragment {
    /**
     * Kept after onCreateView so both button handlers can read the three fields when pressed.
     */
    private View rootView;
    
    
    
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.v4_tool_math_geometry_sphere, container, false);
    
        KeypadController.hideKeypad();
    
        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());
        // The radius can come from either area or volume. With r = 1, area is 4*pi ≈ 12.566 and
        // volume 4*pi/3 ≈ 4.189. sqrt(B/4/pi) turns 12.566 back into 1, and (3*C/4/pi)^(1/3) does
        // the same with 4.189.
        fieldManager.addField(new CalcField("A", (EditText)rootView.findViewById(R.id.math_geometry_sphere_r), new String[]{"sqrt(B/4/pi)","(3*C/4/pi)^(1/3)"}));
        // The area and volume formulas reference only A, so neither is written directly in terms
        // of the other.
        fieldManager.addField(new CalcField("B", (EditText)rootView.findViewById(R.id.math_geometry_sphere_A), new String[]{"4*pi*A*A"}));
        fieldManager.addField(new CalcField("C", (EditText)rootView.findViewById(R.id.math_geometry_sphere_V), new String[]{"4*pi*A*A*A/3"}));
    
        for (CalcField field: fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits())
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
            
            }
            else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }
    
        // This icon belongs to the activity's navbar, so this call replaces any click listener set
        // on it earlier.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
    
        fieldManager.refresh("");
    
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(shareListener-> shareResult() );
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(ob -> duplicateResult());
        
        return rootView;
    }
    
    /**
     * Produces the upper-cased title, a blank line, then r, A and V, each ending with a newline.
     * The units² and units³ suffixes appear only when a field is non-empty, giving for example "V
     * = 4.189 units³". Any exception shows an "Error!" toast instead.
     */
    private void shareResult() {
        try{
            ArrayList<String> result = new ArrayList<>();
            
            result.add( ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase() );
            result.add( "" );
            
            String value;
            value = ((EditText) rootView.findViewById(R.id.math_geometry_sphere_r)).getText().toString();
            result.add("r = " + value + (value.equals("") ? "" : " units" ));
            
            value = ((EditText) rootView.findViewById(R.id.math_geometry_sphere_A)).getText().toString();
            result.add("A = " + value + (value.equals("") ? "" : " units\u00b2" ));
            
            value = ((EditText) rootView.findViewById(R.id.math_geometry_sphere_V)).getText().toString();
            result.add("V = " + value + (value.equals("") ? "" : " units\u00b3" ));
            
            // Build result text
            StringBuilder text = new StringBuilder();
            for (String line: result)
                text.append(line).append("\n");
            
            ( (Calculator) getActivity() ).shareText(text.toString());
            
        }
        catch (Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }
    
    
    /**
     * Copies the three id letters and formulas from onCreateView by hand, so both places must be
     * edited together. A random UUID keeps each duplicate distinct, and the title is read from the
     * navbar at click time before the JSON goes to addCustomCalculator.
     */
    private void duplicateResult() {
        try {
            JSONObject customTool = new JSONObject();
    
            JSONArray fields = new JSONArray();
    
            // Radius (r)
            JSONObject r = new JSONObject();
    
                r.put("type", "number");
                r.put("id", "A");
                r.put("label", "Radius (r)");
                r.put("units", "units");
                r.put("formulas", new JSONArray(new String[]{"sqrt(B/4/pi)","(3*C/4/pi)^(1/3)"} ));
    
            fields.put(r);
    
            // Surface area (A)
            JSONObject A = new JSONObject();
    
                A.put("type", "number");
                A.put("id", "B");
                A.put("label", "Area (A)");
                A.put("units", "units\u00B2");
                A.put("formulas", new JSONArray(new String[]{"4*pi*A*A"} ));
    
            fields.put(A);
    
            // Volume
            JSONObject V = new JSONObject();
    
                V.put("type", "number");
                V.put("id", "C");
                V.put("label", "Volume (V)");
                V.put("units", "units\u00B3");
                V.put("formulas", new JSONArray(new String[]{"4*pi*A*A*A/3"} ));
    
            fields.put(V);
    
    
            // build the tool
            customTool.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            customTool.put("calculator", fields );
            customTool.put("id", UUID.randomUUID().toString());
    
            String jsonStr = customTool.toString();
    
            ((Calculator) getActivity()).addCustomCalculator(  jsonStr  );
        }
        catch (Exception e) { Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show(); }
    }
    
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
}
