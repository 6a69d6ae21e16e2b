/*
 * Converts ring sizes between ten scales, each shown in its own spinner: diameter and
 * circumference in millimetres and inches, and six national size systems. One shared listener
 * moves every spinner to the row the user just picked, so a row index stands for the same ring in
 * every list. The share button then reads the selected text of each spinner. There is no
 * arithmetic here; the matching values come entirely from the spinners' entries, which all need
 * the same number of rows in the same order.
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

import androidx.fragment.app.Fragment;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;

public class RingSizeFragment extends Fragment {

    private View rootView;

    /**
     * Assigned in onCreateView and used by both the sync listener and shareResult, so neither may
     * run before the view has been inflated.
     */
    private Spinner diameterMmSpinner;
    private Spinner diameterInSpinner;
    private Spinner circumferenceMmSpinner;
    private Spinner circumferenceInSpinner;
    private Spinner usSpinner;
    private Spinner ukSpinner;
    private Spinner franceSpinner;
    private Spinner germanySpinner;
    private Spinner japanSpinner;
    private Spinner switzerlandSpinner;

    // Keeps every size spinner on the same row
    private AdapterView.OnItemSelectedListener spinnerSyncListener = new AdapterView.OnItemSelectedListener() {
        // Copies the chosen position to all ten spinners, including the one that fired. The other
        // spinners' callbacks then report that same position, so the repeated calls only set the
        // rows that are already showing.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            diameterMmSpinner.setSelection(position);
            diameterInSpinner.setSelection(position);
            circumferenceMmSpinner.setSelection(position);
            circumferenceInSpinner.setSelection(position);
            usSpinner.setSelection(position);
            ukSpinner.setSelection(position);
            franceSpinner.setSelection(position);
            germanySpinner.setSelection(position);
            japanSpinner.setSelection(position);
            switzerlandSpinner.setSelection(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_convert_common_ringsize, container, false);

        KeypadController.hideKeypad();

        // Each spinner is looked up once and kept in a field, because the sync listener needs all
        // of them at every selection.
        diameterMmSpinner = ((Spinner) rootView.findViewById(R.id.convert_common_ringsize_d_mm));
        diameterInSpinner = ((Spinner) rootView.findViewById(R.id.convert_common_ringsize_d_in));
        circumferenceMmSpinner = ((Spinner) rootView.findViewById(R.id.convert_common_ringsize_c_mm));
        circumferenceInSpinner = ((Spinner) rootView.findViewById(R.id.convert_common_ringsize_c_in));
        usSpinner = ((Spinner) rootView.findViewById(R.id.convert_common_ringsize_us));
        ukSpinner = ((Spinner) rootView.findViewById(R.id.convert_common_ringsize_uk));
        franceSpinner = ((Spinner) rootView.findViewById(R.id.convert_common_ringsize_fr));
        germanySpinner = ((Spinner) rootView.findViewById(R.id.convert_common_ringsize_de));
        japanSpinner = ((Spinner) rootView.findViewById(R.id.convert_common_ringsize_jp));
        switzerlandSpinner = ((Spinner) rootView.findViewById(R.id.convert_common_ringsize_ch));

        // The same listener instance is shared by all spinners, so a change in any of them drives
        // the rest.
        diameterMmSpinner.setOnItemSelectedListener(spinnerSyncListener);
        diameterInSpinner.setOnItemSelectedListener(spinnerSyncListener);
        circumferenceMmSpinner.setOnItemSelectedListener(spinnerSyncListener);
        circumferenceInSpinner.setOnItemSelectedListener(spinnerSyncListener);
        usSpinner.setOnItemSelectedListener(spinnerSyncListener);
        ukSpinner.setOnItemSelectedListener(spinnerSyncListener);
        franceSpinner.setOnItemSelectedListener(spinnerSyncListener);
        germanySpinner.setOnItemSelectedListener(spinnerSyncListener);
        japanSpinner.setOnItemSelectedListener(spinnerSyncListener);
        switzerlandSpinner.setOnItemSelectedListener(spinnerSyncListener);

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> { shareResult(); });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shares the upper-cased navbar title and, when a ring is selected, one "label = value" line
     * per scale.
     */
    private void shareResult() {
        try {
            ArrayList<String> content = new ArrayList<>();

            content.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());

            // Row 0 is treated as "no size chosen": with the diameter spinner at position 0 only
            // the title line is shared, and otherwise all ten values are listed. Because the
            // spinners are kept in sync, checking one of them covers all of them.
            if(diameterMmSpinner.getSelectedItemPosition() > 0) {
                content.add("");

                String diameterMm = diameterMmSpinner.getSelectedItem().toString();
                content.add(getString(R.string._convert_diameter_mm) + " = " + diameterMm);

                String diameterIn = diameterInSpinner.getSelectedItem().toString();
                content.add(getString(R.string._convert_diameter_in) + " = " + diameterIn);

                String circumferenceMm = circumferenceMmSpinner.getSelectedItem().toString();
                content.add(getString(R.string._convert_circumference_mm) + " = " + circumferenceMm);

                String circumferenceIn = circumferenceInSpinner.getSelectedItem().toString();
                content.add(getString(R.string._convert_circumference_in) + " = " + circumferenceIn);

                String us = usSpinner.getSelectedItem().toString();
                content.add(getString(R.string._convert_us_canada) + " = " + us);

                String uk = ukSpinner.getSelectedItem().toString();
                content.add(getString(R.string._convert_uk) + " = " + uk);

                String france = franceSpinner.getSelectedItem().toString();
                content.add(getString(R.string._convert_france) + " = " + france);

                String germany = germanySpinner.getSelectedItem().toString();
                content.add(getString(R.string._convert_germany) + " = " + germany);

                String japan = japanSpinner.getSelectedItem().toString();
                content.add(getString(R.string._convert_japan) + " = " + japan);

                String switzerland = switzerlandSpinner.getSelectedItem().toString();
                content.add(getString(R.string._convert_switzerland) + " = " + switzerland);
            }

            StringBuilder text = new StringBuilder();

            for(String s : content) {
                text.append(s).append("\n");
            }

            ((Calculator) getActivity()).shareText(text.toString());
        } catch(Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

}
