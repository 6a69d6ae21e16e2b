/*
 * Shows a belt size conversion table as two groups of spinners, one for women and one for men.
 * Each spinner in a group lists the same sizes in a different measure, at the same positions. A
 * shared listener per group copies any new selection index to every spinner in that group, so the
 * whole row moves together. The share button collects the selected values of each group whose
 * numerical spinner is past position 0 into newline-separated text and hands it to the host
 * activity. The views are looked up and wired once, in onCreateView.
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

public class BeltSizeFragment extends Fragment {
    /**
     * Layout inflated in onCreateView; all spinner lookups and the share button are resolved from
     * it.
     */
    private View rootView;

    /**
     * Seven women's spinners whose adapters are matched by position: index i in one must mean the
     * same size as index i in the others, since the listener only copies the index.
     */
    private Spinner womenNumericalSpinner;
    private Spinner womenGeneralSpinner;
    private Spinner womenDressSpinner;
    private Spinner womenWaistInSpinner;
    private Spinner womenWaistCmSpinner;
    private Spinner womenBeltInSpinner;
    private Spinner womenBeltCmSpinner;

    /**
     * Men's spinners keep the same index alignment as the women's group, but there is no dress
     * pants column, so there are six.
     */
    private Spinner menNumericalSpinner;
    private Spinner menGeneralSpinner;
    private Spinner menWaistInSpinner;
    private Spinner menWaistCmSpinner;
    private Spinner menBeltInSpinner;
    private Spinner menBeltCmSpinner;

    /**
     * Sets every women's spinner, including the one that fired, to the chosen position i. Example:
     * picking position 4 in the waist cm spinner moves the numerical, general, dress, waist in,
     * belt in and belt cm spinners to position 4 as well.
     */
    private AdapterView.OnItemSelectedListener womenSizeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            womenNumericalSpinner.setSelection( i );
            womenGeneralSpinner.setSelection( i );
            womenDressSpinner.setSelection( i );
            womenWaistInSpinner.setSelection( i );
            womenWaistCmSpinner.setSelection( i );
            womenBeltInSpinner.setSelection( i );
            womenBeltCmSpinner.setSelection( i );
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };
    /**
     * Same index copying as the women's listener, applied only to the six men's spinners, so the
     * two groups stay independent of each other.
     */
    private AdapterView.OnItemSelectedListener menSizeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            menNumericalSpinner.setSelection( i );
            menGeneralSpinner.setSelection( i );
            menWaistInSpinner.setSelection( i );
            menWaistCmSpinner.setSelection( i );
            menBeltInSpinner.setSelection( i );
            menBeltCmSpinner.setSelection( i );
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };

    /**
     * Builds the shared text line by line: the screen title first, then a labelled block for each
     * chosen group. The text is sent through the host activity, which must be a Calculator.
     */
    private void shareResult() {

        try {
            ArrayList<String> data = new ArrayList<>();

            // The title comes from the activity's navbar view, not from this fragment's layout,
            // and is uppercased to serve as a heading.
            data.add( ((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());

            // Position 0 of the numerical spinner counts as no choice, so the women's block is
            // written only once a real size is picked. Because the listener keeps the group
            // aligned, checking this one spinner is enough.
            if (womenNumericalSpinner.getSelectedItemPosition() > 0) {

                // This empty entry becomes a blank line that separates the block from the text
                // before it.
                data.add("");
                data.add(getResources().getString(R.string._convert_women).toUpperCase());

                // Each line is a localized label, an equals sign and the spinner's selected item
                // text, in the order the spinners are declared.
                data.add(getResources().getString(R.string._convert_numerical_belt_size) + " = " + womenNumericalSpinner.getSelectedItem().toString());
                data.add(getResources().getString(R.string._convert_general_belt_size) + " = " + womenGeneralSpinner.getSelectedItem().toString());
                data.add(getResources().getString(R.string._convert_dress_pants_size) + " = " + womenDressSpinner.getSelectedItem().toString());
                data.add(getResources().getString(R.string._convert_waist_size_in) + " = " + womenWaistInSpinner.getSelectedItem().toString());
                data.add(getResources().getString(R.string._convert_waist_size_cm) + " = " + womenWaistCmSpinner.getSelectedItem().toString());
                data.add(getResources().getString(R.string._convert_belt_length_in) + " = " + womenBeltInSpinner.getSelectedItem().toString());
                data.add(getResources().getString(R.string._convert_belt_length_cm) + " = " + womenBeltCmSpinner.getSelectedItem().toString());
            }

            // Same rule for the men's block; if neither group has a choice, only the title line is
            // shared.
            if (menNumericalSpinner.getSelectedItemPosition() > 0) {

                data.add("");
                data.add(getResources().getString(R.string._convert_men).toUpperCase());

                data.add(getResources().getString(R.string._convert_numerical_belt_size) + " = " + menNumericalSpinner.getSelectedItem().toString());
                data.add(getResources().getString(R.string._convert_general_belt_size) + " = " + menGeneralSpinner.getSelectedItem().toString());
                data.add(getResources().getString(R.string._convert_waist_size_in) + " = " + menWaistInSpinner.getSelectedItem().toString());
                data.add(getResources().getString(R.string._convert_waist_size_cm) + " = " + menWaistCmSpinner.getSelectedItem().toString());
                data.add(getResources().getString(R.string._convert_belt_length_in) + " = " + menBeltInSpinner.getSelectedItem().toString());
                data.add(getResources().getString(R.string._convert_belt_length_cm) + " = " + menBeltCmSpinner.getSelectedItem().toString());
            }

            // Every entry, the last one included, is followed by a newline, so the empty entries
            // become blank lines.
            StringBuilder text = new StringBuilder();

            for (String s : data)
                text.append(s).append("\n");

            ((Calculator) getActivity()).shareText( text.toString() );

        } catch (Exception e) {
            // Any failure while building or sending ends in a short generic toast, and nothing is
            // shared. Examples are a missing navbar title or a host activity that is not a
            // Calculator.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This and the following lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.v4_tool_convert_common_beltsize, container, false );

        // Hides the shared calculator keypad whenever this screen's view is built.
        KeypadController.hideKeypad();

        // Spinners must be found before the listeners below are attached, because the listeners
        // read these fields on the first selection.
        womenNumericalSpinner = rootView.findViewById(R.id.convert_common_beltsize_women_numerical);
        womenGeneralSpinner = rootView.findViewById(R.id.convert_common_beltsize_women_general);
        womenDressSpinner = rootView.findViewById(R.id.convert_common_beltsize_women_dress);
        womenWaistInSpinner = rootView.findViewById(R.id.convert_common_beltsize_women_waist_in);
        womenWaistCmSpinner = rootView.findViewById(R.id.convert_common_beltsize_women_waist_cm);
        womenBeltInSpinner = rootView.findViewById(R.id.convert_common_beltsize_women_belt_in);
        womenBeltCmSpinner = rootView.findViewById(R.id.convert_common_beltsize_women_belt_cm);

        menNumericalSpinner = rootView.findViewById(R.id.convert_common_beltsize_men_numerical);
        menGeneralSpinner = rootView.findViewById(R.id.convert_common_beltsize_men_general);
        menWaistInSpinner = rootView.findViewById(R.id.convert_common_beltsize_men_waist_in);
        menWaistCmSpinner = rootView.findViewById(R.id.convert_common_beltsize_men_waist_cm);
        menBeltInSpinner = rootView.findViewById(R.id.convert_common_beltsize_men_belt_in);
        menBeltCmSpinner = rootView.findViewById(R.id.convert_common_beltsize_men_belt_cm);

        // One listener instance serves all spinners of a group; it ignores which spinner fired and
        // uses only the index.
        womenNumericalSpinner.setOnItemSelectedListener(womenSizeListener);
        womenGeneralSpinner.setOnItemSelectedListener(womenSizeListener);
        womenDressSpinner.setOnItemSelectedListener(womenSizeListener);
        womenWaistInSpinner.setOnItemSelectedListener(womenSizeListener);
        womenWaistCmSpinner.setOnItemSelectedListener(womenSizeListener);
        womenBeltInSpinner.setOnItemSelectedListener(womenSizeListener);
        womenBeltCmSpinner.setOnItemSelectedListener(womenSizeListener);
        
        menNumericalSpinner.setOnItemSelectedListener(menSizeListener);
        menGeneralSpinner.setOnItemSelectedListener(menSizeListener);
        menWaistInSpinner.setOnItemSelectedListener(menSizeListener);
        menWaistCmSpinner.setOnItemSelectedListener(menSizeListener);
        menBeltInSpinner.setOnItemSelectedListener(menSizeListener);
        menBeltCmSpinner.setOnItemSelectedListener(menSizeListener);

        // The share button lives in this fragment's layout and calls shareResult on each click.
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> {
            shareResult();
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
