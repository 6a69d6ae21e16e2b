/*
 * Converts shoe sizes between regional scales by keeping four groups of spinners (men, women,
 * boys, girls) in step, and shares the chosen sizes as text. onCreateView inflates the layout,
 * stores every spinner in a field, gives each group one shared selection listener and wires the
 * share button to shareResult. The listeners and shareResult read those fields, so they rely on
 * onCreateView having run first. Picking a row in any spinner moves the rest of its group to the
 * same position, which lets shareResult test only each group's EU spinner and read the others as
 * matching values.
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

/**
 * Sharing casts the host activity to Calculator, so a fragment hosted by any other activity only
 * shows the error toast when sharing.
 */
public class ShoeSizeFragment extends Fragment {

    /**
     * The eight men's spinners are aligned by position alone, so row n of every list is taken as
     * the same size on each scale.
     */
    private Spinner
            menEuSpinner, menUsSpinner, menUkSpinner, menAuSpinner, menJpSpinner, menRuSpinner, menCmSpinner, menInSpinner;
    private Spinner
            womenEuSpinner, womenUsSpinner, womenUkSpinner, womenAuSpinner, womenJpSpinner, womenRuSpinner, womenCmSpinner, womenInSpinner;
    /**
     * The boys and girls groups have five scales each, with no Australia, centimetre or inch
     * spinner, so their shared blocks are five lines long instead of eight.
     */
    private Spinner
            boysEuSpinner, boysUsSpinner, boysUkSpinner, boysJpSpinner, boysRuSpinner;
    private Spinner
            girlsEuSpinner, girlsUsSpinner, girlsUkSpinner, girlsJpSpinner, girlsRuSpinner;

    /**
     * Holds the inflated layout from onCreateView; the spinners and the share button are looked up
     * from it.
     */
    private View rootView;

    // -------------------------
    // Listeners
    // -------------------------

    // Each listener keeps all spinners of one group on the same row
    private AdapterView.OnItemSelectedListener menSelectionListener = new AdapterView.OnItemSelectedListener() {
        // Sets all eight men's spinners, the one that fired included, to the chosen position. A
        // spinner whose position changes reports the selection again to this same listener with
        // the same position, and one already there reports no change, so the calls stop once all
        // eight match.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            menEuSpinner.setSelection(position);
            menUsSpinner.setSelection(position);
            menUkSpinner.setSelection(position);
            menAuSpinner.setSelection(position);
            menJpSpinner.setSelection(position);
            menRuSpinner.setSelection(position);
            menCmSpinner.setSelection(position);
            menInSpinner.setSelection(position);
        }

        // Nothing to align; every spinner of the group keeps its current position.
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener womenSelectionListener = new AdapterView.OnItemSelectedListener() {
        // Same alignment as the men's listener, over the eight women's spinners.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            womenEuSpinner.setSelection(position);
            womenUsSpinner.setSelection(position);
            womenUkSpinner.setSelection(position);
            womenAuSpinner.setSelection(position);
            womenJpSpinner.setSelection(position);
            womenRuSpinner.setSelection(position);
            womenCmSpinner.setSelection(position);
            womenInSpinner.setSelection(position);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener boysSelectionListener = new AdapterView.OnItemSelectedListener() {
        // Aligns only the five boys' spinners; positions here index the boys' lists and have no
        // link to the men's or women's rows.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            boysEuSpinner.setSelection(position);
            boysUsSpinner.setSelection(position);
            boysUkSpinner.setSelection(position);
            boysJpSpinner.setSelection(position);
            boysRuSpinner.setSelection(position);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener girlsSelectionListener = new AdapterView.OnItemSelectedListener() {
        // Same alignment over the five girls' spinners.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            girlsEuSpinner.setSelection(position);
            girlsUsSpinner.setSelection(position);
            girlsUkSpinner.setSelection(position);
            girlsJpSpinner.setSelection(position);
            girlsRuSpinner.setSelection(position);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Builds one line per entry: the upper-cased screen title, then a block for each group that
     * has a choice, each block being a blank line, the upper-cased group name and one "label =
     * value" line per scale. The lines are joined and passed to the host activity's shareText.
     */
    private void shareResult() {
        try {
            ArrayList<String> content = new ArrayList<String>();

            // The title comes from the activity's navbar view, not from this fragment's layout; if
            // that view is missing, the resulting exception ends in the toast below.
            String titleText = ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase();
            content.add(titleText);

            // Position 0 counts as no choice, so a group is added only when its EU spinner is past
            // the first row. For example, men at position 3 with every other group at 0 gives the
            // title, a blank line, the men's heading and eight scale lines, eleven lines in all.
            if (menEuSpinner.getSelectedItemPosition() > 0) {
                // The empty entry becomes a blank line that separates this block from the one
                // above.
                content.add("");
                content.add(getResources().getString(R.string._convert_men).toUpperCase());

                // The value is the selected adapter item's toString. The other men's spinners are
                // read without their own check, which relies on the listener having moved them to
                // the same row.
                String europeValue = menEuSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_europe) + " = " + europeValue);

                String usValue = menUsSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_us) + " = " + usValue);

                String ukValue = menUkSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_uk) + " = " + ukValue);

                String auValue = menAuSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_australia) + " = " + auValue);

                String jpValue = menJpSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_japan) + " = " + jpValue);

                String ruValue = menRuSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_russia) + " = " + ruValue);

                String cmValue = menCmSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_centimeters) + " = " + cmValue);

                String inValue = menInSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_inches) + " = " + inValue);
            }

            // The women's block has the same eight scale lines as the men's.
            if (womenEuSpinner.getSelectedItemPosition() > 0) {
                content.add("");
                content.add(getResources().getString(R.string._convert_women).toUpperCase());

                String europeValue = womenEuSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_europe) + " = " + europeValue);

                String usValue = womenUsSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_us) + " = " + usValue);

                String ukValue = womenUkSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_uk) + " = " + ukValue);

                String auValue = womenAuSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_australia) + " = " + auValue);

                String jpValue = womenJpSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_japan) + " = " + jpValue);

                String ruValue = womenRuSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_russia) + " = " + ruValue);

                String cmValue = womenCmSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_centimeters) + " = " + cmValue);

                String inValue = womenInSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_inches) + " = " + inValue);
            }

            // The boys' block has five scale lines; with both children's groups chosen, each adds
            // seven lines including its blank line and heading.
            if (boysEuSpinner.getSelectedItemPosition() > 0) {
                content.add("");
                content.add(getResources().getString(R.string._convert_boys).toUpperCase());

                String europeValue = boysEuSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_europe) + " = " + europeValue);

                String usValue = boysUsSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_us) + " = " + usValue);

                String ukValue = boysUkSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_uk) + " = " + ukValue);

                String jpValue = boysJpSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_japan) + " = " + jpValue);

                String ruValue = boysRuSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_russia) + " = " + ruValue);
            }

            if (girlsEuSpinner.getSelectedItemPosition() > 0) {
                content.add("");
                content.add(getResources().getString(R.string._convert_girls).toUpperCase());

                String europeValue = girlsEuSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_europe) + " = " + europeValue);

                String usValue = girlsUsSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_us) + " = " + usValue);

                String ukValue = girlsUkSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_uk) + " = " + ukValue);

                String jpValue = girlsJpSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_japan) + " = " + jpValue);

                String ruValue = girlsRuSpinner.getSelectedItem().toString();
                content.add(getResources().getString(R.string._convert_russia) + " = " + ruValue);
            }

            // Every line, the last included, is followed by "\n", so the shared text ends with a
            // newline.
            StringBuilder finalText = new StringBuilder();
            for (String c : content) {
                finalText.append(c).append("\n");
            }
            ((Calculator) getActivity()).shareText(finalText.toString());
        } catch (Exception e) {
            // Any failure while building or sending, such as a host that is not a Calculator or a
            // missing title view, only shows a short toast, and nothing is shared.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    // -------------------------
    // Lifecycle
    // -------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates to the superclass; the fragment keeps no state of its own across
        // creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment's container attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.v4_tool_convert_common_shoesize, container, false);

        // Called each time the view is built, before any spinner lookup.
        KeypadController.hideKeypad();

        // Each cast assumes the id names a Spinner in this layout; an id that is absent yields
        // null, and attaching its listener below then throws.
        menEuSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_men_eu);
        menUsSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_men_us);
        menUkSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_men_uk);
        menAuSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_men_au);
        menJpSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_men_jp);
        menRuSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_men_ru);
        menCmSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_men_cm);
        menInSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_men_in);

        womenEuSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_women_eu);
        womenUsSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_women_us);
        womenUkSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_women_uk);
        womenAuSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_women_au);
        womenJpSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_women_jp);
        womenRuSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_women_ru);
        womenCmSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_women_cm);
        womenInSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_women_in);

        boysEuSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_boys_eu);
        boysUsSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_boys_us);
        boysUkSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_boys_uk);
        boysJpSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_boys_jp);
        boysRuSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_boys_ru);

        girlsEuSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_girls_eu);
        girlsUsSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_girls_us);
        girlsUkSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_girls_uk);
        girlsJpSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_girls_jp);
        girlsRuSpinner = (Spinner) rootView.findViewById(R.id.convert_common_shoesize_girls_ru);

        // Listeners are attached only after every field is set, because each callback touches all
        // spinners of its group and would hit an unset field otherwise.
        menEuSpinner.setOnItemSelectedListener(menSelectionListener);
        menUsSpinner.setOnItemSelectedListener(menSelectionListener);
        menUkSpinner.setOnItemSelectedListener(menSelectionListener);
        menAuSpinner.setOnItemSelectedListener(menSelectionListener);
        menJpSpinner.setOnItemSelectedListener(menSelectionListener);
        menRuSpinner.setOnItemSelectedListener(menSelectionListener);
        menCmSpinner.setOnItemSelectedListener(menSelectionListener);
        menInSpinner.setOnItemSelectedListener(menSelectionListener);

        // Each group gets its own listener, so a selection never moves spinners of another group.
        womenEuSpinner.setOnItemSelectedListener(womenSelectionListener);
        womenUsSpinner.setOnItemSelectedListener(womenSelectionListener);
        womenUkSpinner.setOnItemSelectedListener(womenSelectionListener);
        womenAuSpinner.setOnItemSelectedListener(womenSelectionListener);
        womenJpSpinner.setOnItemSelectedListener(womenSelectionListener);
        womenRuSpinner.setOnItemSelectedListener(womenSelectionListener);
        womenCmSpinner.setOnItemSelectedListener(womenSelectionListener);
        womenInSpinner.setOnItemSelectedListener(womenSelectionListener);

        boysEuSpinner.setOnItemSelectedListener(boysSelectionListener);
        boysUsSpinner.setOnItemSelectedListener(boysSelectionListener);
        boysUkSpinner.setOnItemSelectedListener(boysSelectionListener);
        boysJpSpinner.setOnItemSelectedListener(boysSelectionListener);
        boysRuSpinner.setOnItemSelectedListener(boysSelectionListener);

        girlsEuSpinner.setOnItemSelectedListener(girlsSelectionListener);
        girlsUsSpinner.setOnItemSelectedListener(girlsSelectionListener);
        girlsUkSpinner.setOnItemSelectedListener(girlsSelectionListener);
        girlsJpSpinner.setOnItemSelectedListener(girlsSelectionListener);
        girlsRuSpinner.setOnItemSelectedListener(girlsSelectionListener);

        // The share button is the only path into shareResult.
        rootView.findViewById(R.id.btn_shareresult)
                .setOnClickListener(view -> shareResult());

        // Returned to the framework, which attaches it to the container.
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Only delegates; the selected positions are neither saved nor cleared on pause.
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only delegates; all view setup is already done in onCreateView.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The spinner fields and rootView are not cleared here, so they keep the old views until
        // the next onCreateView replaces them.
        super.onDestroyView();
    }
}
