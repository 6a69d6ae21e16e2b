/*
 * Shows a hat size conversion table as two independent groups of five spinners, one for adults and
 * one for children. Selecting an entry in any spinner of a group sets the same index on the other
 * four, so entries at the same position across a group's spinners are read as one size in
 * different systems. The share button builds a text report that has only the groups whose
 * centimetre spinner is past position 0, treating position 0 as no choice. All ten spinner fields
 * are filled in onCreateView before their listeners are attached.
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

public class HatSizeFragment extends Fragment {

    private View rootView;

    /**
     * Assigned in onCreateView; the listeners and shareConversion use them and assume they are
     * set.
     */
    private Spinner adultsCircumferenceCm,adultsCircumferenceIn,adultsInternational,adultsUs,adultsUk;
    private Spinner childrenCircumferenceCm,childrenCircumferenceIn,childrenAge,childrenUs,childrenUk;

    // keep adult selectors in sync
    private AdapterView.OnItemSelectedListener adultsSpinnerListener = new AdapterView.OnItemSelectedListener() {

        // Applies the chosen index to all five adult spinners, the source included. A spinner
        // already at that index does not fire its listener again, so the chain stops after one
        // round. Example: choosing index 4 in the US spinner moves cm, in, international and UK to
        // index 4 as well.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            adultsCircumferenceCm.setSelection(i);
            adultsCircumferenceIn.setSelection(i);
            adultsInternational.setSelection(i);
            adultsUs.setSelection(i);
            adultsUk.setSelection(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    // keep children selectors in sync
    private AdapterView.OnItemSelectedListener childrenSpinnerListener = new AdapterView.OnItemSelectedListener() {

        // A separate listener for the children group, so adult and child selections never move
        // each other.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            childrenCircumferenceCm.setSelection(i);
            childrenCircumferenceIn.setSelection(i);
            childrenAge.setSelection(i);
            childrenUs.setSelection(i);
            childrenUk.setSelection(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    // share conversion
    private void shareConversion()
    {
        // Builds the report from the selected item text of each spinner; an exception from any
        // step ends in a toast.
        try {
            // combine elements
            StringBuilder result_string = new StringBuilder();

            // Entries are joined later with a newline after each.
            ArrayList<String> contents = new ArrayList<>();

            // title
            contents.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());

            // adults
            if(adultsCircumferenceCm.getSelectedItemPosition() > 0)
            {
                // Because a group is kept in sync, checking only its cm spinner decides whether
                // the whole group is included. Example: adults at index 3 and children at 0 give
                // the title plus only the adult block.
                contents.add("");
                // The group heading is upper-cased like the title so it stands out in the
                // plain-text report.
                contents.add(getResources().getString(R.string._convert_adults).toUpperCase());

                // cm
                String adult_cm = adultsCircumferenceCm.getSelectedItem().toString();
                contents.add(getResources().getString(R.string._convert_circumference_cm) + " = " + adult_cm);

                // in
                String adult_in = adultsCircumferenceIn.getSelectedItem().toString();
                contents.add(getResources().getString(R.string._convert_circumference_in) + " = " + adult_in);

                // int
                String adult_int = adultsInternational.getSelectedItem().toString();
                contents.add(getResources().getString(R.string._convert_international) + " = " + adult_int);

                // us
                String adult_us = adultsUs.getSelectedItem().toString();
                contents.add(getResources().getString(R.string._convert_us) + " = " + adult_us);

                // uk
                String adult_uk = adultsUk.getSelectedItem().toString();
                contents.add(getResources().getString(R.string._convert_uk) + " = " + adult_uk);
            }

            // children
            if(childrenCircumferenceCm.getSelectedItemPosition() > 0)
            {
                // Same rule for children: the block is added only when the children's cm spinner
                // is past position 0, so with both groups at 0 the report holds just the title.
                contents.add("");
                contents.add(getResources().getString(R.string._convert_children).toUpperCase());

                // cm
                String child_cm = childrenCircumferenceCm.getSelectedItem().toString();
                contents.add(getResources().getString(R.string._convert_circumference_cm) + " = " + child_cm);

                // in
                String child_in = childrenCircumferenceIn.getSelectedItem().toString();
                contents.add(getResources().getString(R.string._convert_circumference_in) + " = " + child_in);

                // age
                String child_age = childrenAge.getSelectedItem().toString();
                // The children group shows an age row in place of the adults' international size.
                contents.add(getResources().getString(R.string._convert_age) + " = " + child_age);

                // us
                String child_us = childrenUs.getSelectedItem().toString();
                contents.add(getResources().getString(R.string._convert_us) + " = " + child_us);

                // uk
                String child_uk = childrenUk.getSelectedItem().toString();
                contents.add(getResources().getString(R.string._convert_uk) + " = " + child_uk);
            }

            // combine
            for (String ingredient : contents)
                result_string.append(ingredient).append("\n");

            // share
            ((Calculator) getActivity()).shareText(result_string.toString());
        }
        catch (Exception ex)
        {
            // error
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // inflate
        rootView = inflater.inflate(R.layout.v4_tool_convert_common_hatsize, container, false);

        // The tool has no text input, so the keypad is hidden when the view is created.
        KeypadController.hideKeypad();

        // find items
        adultsCircumferenceCm = (Spinner) rootView.findViewById(R.id.convert_common_hatsize_adults_c_cm);
        // All spinners must be looked up before any listener is attached, because one selection
        // event touches all five spinners of its group.
        adultsCircumferenceIn = (Spinner) rootView.findViewById(R.id.convert_common_hatsize_adults_c_in);
        adultsInternational = (Spinner) rootView.findViewById(R.id.convert_common_hatsize_adults_int);
        adultsUs = (Spinner) rootView.findViewById(R.id.convert_common_hatsize_adults_us);
        adultsUk = (Spinner) rootView.findViewById(R.id.convert_common_hatsize_adults_uk);
        childrenCircumferenceCm = (Spinner) rootView.findViewById(R.id.convert_common_hatsize_children_c_cm);
        childrenCircumferenceIn = (Spinner) rootView.findViewById(R.id.convert_common_hatsize_children_c_in);
        childrenAge = (Spinner) rootView.findViewById(R.id.convert_common_hatsize_children_age);
        childrenUs = (Spinner) rootView.findViewById(R.id.convert_common_hatsize_children_us);
        childrenUk = (Spinner) rootView.findViewById(R.id.convert_common_hatsize_children_uk);

        // update listeners
        adultsCircumferenceCm.setOnItemSelectedListener(adultsSpinnerListener);
        // All five adult spinners share one listener, so a change in any of them moves the whole
        // adult group.
        adultsCircumferenceIn.setOnItemSelectedListener(adultsSpinnerListener);
        adultsInternational.setOnItemSelectedListener(adultsSpinnerListener);
        adultsUs.setOnItemSelectedListener(adultsSpinnerListener);
        adultsUk.setOnItemSelectedListener(adultsSpinnerListener);
        // All five children spinners share the children listener.
        childrenCircumferenceCm.setOnItemSelectedListener(childrenSpinnerListener);
        childrenCircumferenceIn.setOnItemSelectedListener(childrenSpinnerListener);
        childrenAge.setOnItemSelectedListener(childrenSpinnerListener);
        childrenUs.setOnItemSelectedListener(childrenSpinnerListener);
        childrenUk.setOnItemSelectedListener(childrenSpinnerListener);

        // buttons
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(view -> shareConversion());

        // all done
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
