/*
 * Shows seven spinners that act as columns of one size table: bust, waist, hips, and US, UK,
 * European and international sizes. Picking a row in any of them moves all the others to the same
 * row through one shared listener. The share button sends the selected row as text through the
 * Calculator activity. The spinner fields are filled only in onCreateView, so shareResult and the
 * listener depend on it.
 */
package app.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;

public class DressSizeFragment extends Fragment {

    private View rootView;
    
    private Spinner bustSpinner;
    private Spinner waistSpinner;
    private Spinner hipsSpinner;
    private Spinner usSpinner;
    private Spinner ukSpinner;
    private Spinner euroSpinner;
    private Spinner intSpinner;

    /**
     * Always shares the uppercase title. The seven value lines follow only when the bust spinner
     * is past its first entry, so at position 0 the text is just the title and a newline. Because
     * the listener keeps every spinner on the same row, checking bust alone stands for all seven.
     * Failures, such as a spinner with no selected item or a non-Calculator activity, show the
     * "Error!" toast.
     */
    private void shareResult() {
        try {
            ArrayList<String> resultText = new ArrayList<String>();
            
            resultText.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());

            if (bustSpinner.getSelectedItemPosition() > 0) {
                resultText.add("");
                
                String strBust   = bustSpinner.getSelectedItem().toString();
                resultText.add(getResources().getString(R.string._convert_bust) +" = "+ strBust);

                String strWaist  = waistSpinner.getSelectedItem().toString();
                resultText.add(getResources().getString(R.string._convert_waist) +" = "+ strWaist);

                String strHips   = hipsSpinner.getSelectedItem().toString();
                resultText.add(getResources().getString(R.string._convert_hips) +" = "+ strHips);

                String strUS     = usSpinner.getSelectedItem().toString();
                resultText.add(getResources().getString(R.string._convert_us) +" = "+ strUS);

                String strUK     = ukSpinner.getSelectedItem().toString();
                resultText.add(getResources().getString(R.string._convert_uk) +" = "+ strUK);

                String strEuro   = euroSpinner.getSelectedItem().toString();
                resultText.add(getResources().getString(R.string._convert_europe) +" = "+ strEuro);

                String strInt    = intSpinner.getSelectedItem().toString();
                resultText.add(getResources().getString(R.string._convert_international) +" = "+ strInt);
            }

            // Every line, the last included, gets a trailing newline.
            StringBuilder finalText = new StringBuilder();
            for (String line : resultText) {
                finalText.append(line).append("\n");
            }
            
            ((Calculator) getActivity()).shareText(finalText.toString());
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, 
	@Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.v4_tool_convert_common_dresssize, container, false);

        KeypadController.hideKeypad();

        bustSpinner  = rootView.findViewById(R.id.convert_common_dresssize_bust);
        waistSpinner = rootView.findViewById(R.id.convert_common_dresssize_waist);
        hipsSpinner  = rootView.findViewById(R.id.convert_common_dresssize_hips);
        usSpinner    = rootView.findViewById(R.id.convert_common_dresssize_us);
        ukSpinner    = rootView.findViewById(R.id.convert_common_dresssize_uk);
        euroSpinner  = rootView.findViewById(R.id.convert_common_dresssize_eu);
        intSpinner   = rootView.findViewById(R.id.convert_common_dresssize_int);

        // itemSelectedListener is an instance field initialiser, so it already exists here even
        // though it is declared further down. The same object goes on all seven spinners.
        bustSpinner.setOnItemSelectedListener(itemSelectedListener);
        waistSpinner.setOnItemSelectedListener(itemSelectedListener);
        hipsSpinner.setOnItemSelectedListener(itemSelectedListener);
        usSpinner.setOnItemSelectedListener(itemSelectedListener);
        ukSpinner.setOnItemSelectedListener(itemSelectedListener);
        euroSpinner.setOnItemSelectedListener(itemSelectedListener);
        intSpinner.setOnItemSelectedListener(itemSelectedListener);

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener((v) -> {
            shareResult();
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Keeps all size spinners on the same row of the size table.
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        // Sets every spinner to the chosen position, including the one that fired, so all seven
        // adapters must hold the same number of rows in the same order. A spinner already at that
        // position does not report a new selection, so the calls settle after one round instead of
        // looping.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            bustSpinner.setSelection(position);
            waistSpinner.setSelection(position);
            hipsSpinner.setSelection(position);
            usSpinner.setSelection(position);
            ukSpinner.setSelection(position);
            euroSpinner.setSelection(position);
            intSpinner.setSelection(position);
        }
        
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
}
