/*
 * Computes an ideal body weight and a healthy weight range from gender, height and a chosen
 * formula, in a metric (cm, kg) and an imperial (ft and in, lbs) variant. onCreateView wires the
 * layout's spinners and text fields into two CalcFieldManager instances, one per unit system, each
 * holding named fields whose formula strings refer to other fields by name (G, CM or FT and IN, F,
 * W, MIN, MAX). Both managers stay wired for the life of the view, and the swap button only
 * toggles which layout is visible and stores that choice. shareResult and copyCalculator read
 * imperialMode to pick their variant, so they follow whichever layout is on screen. A nested pager
 * adapter switches between the calculator page and a bundled HTML description.
 */
package app.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The private helpers and the pager adapter dereference rootView, so they assume onCreateView has
 * already run.
 */
public class IdealWeightFragment extends Fragment {
    private View rootView;
    /**
     * The false value holds only until onCreateView reads the stored preference; after that the
     * flag selects the branch taken by copyCalculator and shareResult and is flipped by the swap
     * button.
     */
    private boolean imperialMode = false;
    /**
     * The two layout containers are toggled between VISIBLE and GONE so that one of them is
     * visible after onCreateView and after each swap.
     */
    private LinearLayout metricLayout;
    private LinearLayout imperialLayout;

    /**
     * Builds a JSON description of the current unit variant's calculator and hands its string form
     * to the host activity's addCustomCalculator. The description is an ordered array of text
     * dividers, choice entries and number entries whose ids match the variables used in the
     * formula strings. It repeats the field definitions from onCreateView, so a changed formula or
     * field id must be changed in both places for copies to match the live tool. Any exception
     * thrown while building the schema or calling the activity, including a ClassCastException
     * when the host is not a Calculator, is caught and shown as an "Error!" toast.
     */
    private void copyCalculator() {
        try {
            JSONObject toolSchema = new JSONObject();

            JSONArray schemaArray = new JSONArray();

            // Branches on the unit mode at the moment of the click: the metric schema has one
            // height entry (CM), and the imperial schema has two (FT and IN).
            if (!imperialMode) {
                //Inputs
                JSONObject schemaInputDivider = new JSONObject();
                schemaInputDivider.put("type", "text");
                schemaInputDivider.put("content", getResources().getString(R.string._other_input));
                schemaInputDivider.put("is_divider", true);
                schemaArray.put(schemaInputDivider);

                // Each choice is a two-element [value, label] pair. The values "0" and "1" are
                // what G is compared against in the W formulas, so G==0 selects the first label of
                // R.array._health_gender_spinner.
                JSONObject schemaGender = new JSONObject();
                schemaGender.put("type", "choice");
                schemaGender.put("id", "G");
                schemaGender.put("label", getResources().getString(R.string._health_gender));
                schemaGender.put("choices", new JSONArray(new String[][] {
                        {"0", getResources().getStringArray(R.array._health_gender_spinner)[0]},
                        {"1", getResources().getStringArray(R.array._health_gender_spinner)[1]}
                }));
                schemaArray.put(schemaGender);

                // A divider with no content, placed between the gender choice and the height
                // entry.
                JSONObject schemaEmpty = new JSONObject();
                schemaEmpty.put("type", "text");
                schemaEmpty.put("content", "");
                schemaEmpty.put("is_divider", true);
                schemaArray.put(schemaEmpty);

                JSONObject schemaHeight = new JSONObject();
                schemaHeight.put("type", "number");
                schemaHeight.put("id", "CM");
                schemaHeight.put("label", getResources().getString(R.string._health_height));
                schemaHeight.put("units", "cm");
                schemaArray.put(schemaHeight);

                //Ideal Weight
                JSONObject schemaIdealWeightDivider = new JSONObject();
                schemaIdealWeightDivider.put("type", "text");
                schemaIdealWeightDivider.put("content", getResources().getString(R.string._health_ideal_weight));
                schemaIdealWeightDivider.put("is_divider", true);
                schemaArray.put(schemaIdealWeightDivider);

                JSONObject schemaFormula = new JSONObject();
                schemaFormula.put("type", "choice");
                schemaFormula.put("id", "F");
                schemaFormula.put("label", getResources().getString(R.string._health_applied_formula));
                schemaFormula.put("choices", new JSONArray(new String[][] {
                        {"0", getResources().getStringArray(R.array._health_idealweight_formula_spinner)[0]},
                        {"1", getResources().getStringArray(R.array._health_idealweight_formula_spinner)[1]},
                        {"2", getResources().getStringArray(R.array._health_idealweight_formula_spinner)[2]},
                        {"3", getResources().getStringArray(R.array._health_idealweight_formula_spinner)[3]}
                }));
                schemaArray.put(schemaFormula);

                // W carries four formulas, one per formula choice, and each wraps its expression
                // in if(F==k, ..., NaN), so only the string whose k equals the chosen F yields a
                // number. Height in cm is divided by 2.54 to get inches, and the base weight grows
                // with the inches above 60. Example with G=0, F=0, CM=180: 180/2.54 = 70.866,
                // minus 60 = 10.866, times 2.30 = 24.99, plus 50.00 = 74.99, which rounds to 75.0
                // kg. max(0, ...) stops short heights going negative: CM=90 gives about -6.5
                // before clamping, so the result is 0.
                JSONObject schemaIdealWeight = new JSONObject();
                schemaIdealWeight.put("type", "number");
                schemaIdealWeight.put("id", "W");
                schemaIdealWeight.put("label", getResources().getString(R.string._health_your_ideal_weight));
                schemaIdealWeight.put("units", "kg");
                schemaIdealWeight.put("formulas", new JSONArray(new String[] {
                        "if(F==0, round(max(0, if(G==0, (50.00 + 2.30 * (CM/2.54 - 60)), (45.50 + 2.30 * (CM/2.54 - 60)))), 1), NaN)",
                        "if(F==1, round(max(0, if(G==0, (56.20 + 1.41 * (CM/2.54 - 60)), (53.10 + 1.36 * (CM/2.54 - 60)))), 1), NaN)",
                        "if(F==2, round(max(0, if(G==0, (52.00 + 1.90 * (CM/2.54 - 60)), (49.00 + 1.70 * (CM/2.54 - 60)))), 1), NaN)",
                        "if(F==3, round(max(0, if(G==0, (48.00 + 2.70 * (CM/2.54 - 60)), (45.50 + 2.20 * (CM/2.54 - 60)))), 1), NaN)"
                }));
                schemaIdealWeight.put("is_disabled", true);
                schemaArray.put(schemaIdealWeight);

                //Range
                JSONObject schemaRangeDivider = new JSONObject();
                schemaRangeDivider.put("type", "text");
                schemaRangeDivider.put("content", getResources().getString(R.string._health_healthy_weight_range));
                schemaRangeDivider.put("is_divider", true);
                schemaArray.put(schemaRangeDivider);

                // MIN squares the height in metres and multiplies it by 18.5, rounded to one
                // decimal. Example: CM=180 gives 1.8^2 = 3.24, times 18.5 = 59.94, so 59.9 kg. It
                // depends on neither G nor F.
                JSONObject schemaMin = new JSONObject();
                schemaMin.put("type", "number");
                schemaMin.put("id", "MIN");
                schemaMin.put("label", getResources().getString(R.string._health_minimal_healthy_weight));
                schemaMin.put("units", "kg");
                schemaMin.put("formulas", new JSONArray(new String[] {
                        "round(18.5 * (CM/100)^2, 1)"
                }));
                schemaArray.put(schemaMin);

                // MAX uses the same square with 25.0: CM=180 gives 3.24 times 25.0 = 81.0 kg.
                JSONObject schemaMax = new JSONObject();
                schemaMax.put("type", "number");
                schemaMax.put("id", "MAX");
                schemaMax.put("label", getResources().getString(R.string._health_maximal_healthy_weight));
                schemaMax.put("units", "kg");
                schemaMax.put("formulas", new JSONArray(new String[] {
                        "round(25.0 * (CM/100)^2, 1)"
                }));
                schemaArray.put(schemaMax);
            }

            else {
                //Inputs
                JSONObject schemaInputDivider = new JSONObject();
                schemaInputDivider.put("type", "text");
                schemaInputDivider.put("content", getResources().getString(R.string._other_input));
                schemaInputDivider.put("is_divider", true);
                schemaArray.put(schemaInputDivider);

                JSONObject schemaGender = new JSONObject();
                schemaGender.put("type", "choice");
                schemaGender.put("id", "G");
                schemaGender.put("label", getResources().getString(R.string._health_gender));
                schemaGender.put("choices", new JSONArray(new String[][] {
                        {"0", getResources().getStringArray(R.array._health_gender_spinner)[0]},
                        {"1", getResources().getStringArray(R.array._health_gender_spinner)[1]}
                }));
                schemaArray.put(schemaGender);

                JSONObject schemaEmpty = new JSONObject();
                schemaEmpty.put("type", "text");
                schemaEmpty.put("content", "");
                schemaEmpty.put("is_divider", true);
                schemaArray.put(schemaEmpty);

                JSONObject schemaHeightFt = new JSONObject();
                schemaHeightFt.put("type", "number");
                schemaHeightFt.put("id", "FT");
                schemaHeightFt.put("label", getResources().getString(R.string._health_height));
                schemaHeightFt.put("units", "ft");
                schemaArray.put(schemaHeightFt);

                // The inch entry carries a "default" of "0" in the schema, the same "0" that
                // onCreateView passes to its CalcField.
                JSONObject schemaHeightIn = new JSONObject();
                schemaHeightIn.put("type", "number");
                schemaHeightIn.put("id", "IN");
                schemaHeightIn.put("label", "");
                schemaHeightIn.put("units", "in");
                schemaHeightIn.put("default", "0");
                schemaArray.put(schemaHeightIn);

                //Ideal Weight
                JSONObject schemaIdealWeightDivider = new JSONObject();
                schemaIdealWeightDivider.put("type", "text");
                schemaIdealWeightDivider.put("content", getResources().getString(R.string._health_ideal_weight));
                schemaIdealWeightDivider.put("is_divider", true);
                schemaArray.put(schemaIdealWeightDivider);

                JSONObject schemaFormula = new JSONObject();
                schemaFormula.put("type", "choice");
                schemaFormula.put("id", "F");
                schemaFormula.put("label", getResources().getString(R.string._health_applied_formula));
                schemaFormula.put("choices", new JSONArray(new String[][] {
                        {"0", getResources().getStringArray(R.array._health_idealweight_formula_spinner)[0]},
                        {"1", getResources().getStringArray(R.array._health_idealweight_formula_spinner)[1]},
                        {"2", getResources().getStringArray(R.array._health_idealweight_formula_spinner)[2]},
                        {"3", getResources().getStringArray(R.array._health_idealweight_formula_spinner)[3]}
                }));
                schemaArray.put(schemaFormula);

                // The imperial W turns feet and inches into total inches with FT*12 + IN, applies
                // the same four base formulas as the metric variant, and multiplies the kilogram
                // result by 2.20462 before rounding. Example with G=0, F=0, FT=5, IN=10: 70
                // inches, minus 60 = 10, times 2.30 = 23, plus 50.00 = 73 kg, times 2.20462 =
                // 160.94, which rounds to 160.9 lbs.
                JSONObject schemaIdealWeight = new JSONObject();
                schemaIdealWeight.put("type", "number");
                schemaIdealWeight.put("id", "W");
                schemaIdealWeight.put("label", getResources().getString(R.string._health_your_ideal_weight));
                schemaIdealWeight.put("units", "lbs");
                schemaIdealWeight.put("formulas", new JSONArray(new String[] {
                        "if(F==0, round(2.20462 * max(0, if(G==0, (50.00 + 2.30 * (FT*12 + IN - 60)), (45.50 + 2.30 * (FT*12 + IN - 60)))), 1), NaN)",
                        "if(F==1, round(2.20462 * max(0, if(G==0, (56.20 + 1.41 * (FT*12 + IN - 60)), (53.10 + 1.36 * (FT*12 + IN - 60)))), 1), NaN)",
                        "if(F==2, round(2.20462 * max(0, if(G==0, (52.00 + 1.90 * (FT*12 + IN - 60)), (49.00 + 1.70 * (FT*12 + IN - 60)))), 1), NaN)",
                        "if(F==3, round(2.20462 * max(0, if(G==0, (48.00 + 2.70 * (FT*12 + IN - 60)), (45.50 + 2.20 * (FT*12 + IN - 60)))), 1), NaN)"
                }));
                schemaIdealWeight.put("is_disabled", true);
                schemaArray.put(schemaIdealWeight);

                //Range
                JSONObject schemaRangeDivider = new JSONObject();
                schemaRangeDivider.put("type", "text");
                schemaRangeDivider.put("content", getResources().getString(R.string._health_healthy_weight_range));
                schemaRangeDivider.put("is_divider", true);
                schemaArray.put(schemaRangeDivider);

                // MIN converts total inches to metres with 0.0254, squares the result, and
                // multiplies by 18.5 and then by 2.20462. Example: 70 in is 1.778 m, squared
                // 3.1613, times 18.5 = 58.48, times 2.20462 = 128.93, so 128.9 lbs. MAX below
                // follows the same path with 25.0.
                JSONObject schemaMin = new JSONObject();
                schemaMin.put("type", "number");
                schemaMin.put("id", "MIN");
                schemaMin.put("label", getResources().getString(R.string._health_minimal_healthy_weight));
                schemaMin.put("units", "lbs");
                schemaMin.put("formulas", new JSONArray(new String[] {
                        "round(2.20462 * 18.5 * ((FT*12 + IN) * 0.0254)^2, 1)"
                }));
                schemaArray.put(schemaMin);

                JSONObject schemaMax = new JSONObject();
                schemaMax.put("type", "number");
                schemaMax.put("id", "MAX");
                schemaMax.put("label", getResources().getString(R.string._health_maximal_healthy_weight));
                schemaMax.put("units", "lbs");
                schemaMax.put("formulas", new JSONArray(new String[] {
                        "round(2.20462 * 25.0 * ((FT*12 + IN) * 0.0254)^2, 1)"
                }));
                schemaArray.put(schemaMax);
            }

            // The copy's title is read from the activity's navbar text at click time, and each
            // copy gets a fresh random UUID as its id, so copying twice produces two separate
            // entries.
            toolSchema.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            toolSchema.put("calculator", schemaArray);
            toolSchema.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(toolSchema.toString());
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a plain-text report of the visible variant's inputs and results and passes it to the
     * activity's shareText. Values are read straight from the widgets, so the text shows what is
     * on screen, including fields that are still empty. A unit suffix is appended only to a
     * non-empty value, so an empty field reads as its label followed by " = " with no unit. The
     * title and section headers are upper-cased, and each empty string added to the list becomes a
     * blank line between sections. Any exception ends in the "Error!" toast.
     */
    private void shareResult() {
        try {
            ArrayList<String> results = new ArrayList<>();

            if (!imperialMode) {
                //Title
                results.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
                results.add("");

                //Inputs
                results.add(getResources().getString(R.string._other_input).toUpperCase());
                // getSelectedItem gives the spinner's display text, so the report shows the label
                // rather than the 0 or 1 value used in the formulas.
                String g = ((Spinner) rootView.findViewById(R.id.health_idealweight_metric_gender)).getSelectedItem().toString();
                results.add(getResources().getString(R.string._health_gender) + " = " + g);
                String cm = ((EditText) rootView.findViewById(R.id.health_idealweight_metric_height)).getText().toString();
                results.add(getResources().getString(R.string._health_height) + " = " + cm + (cm.isEmpty() ? "" : " cm"));
                results.add("");

                //Ideal Weight
                results.add(getResources().getString(R.string._health_ideal_weight).toUpperCase());
                String f = ((Spinner) rootView.findViewById(R.id.health_idealweight_metric_formula)).getSelectedItem().toString();
                results.add(getResources().getString(R.string._health_applied_formula) + " = " + f);
                String w = ((EditText) rootView.findViewById(R.id.health_idealweight_metric_weight)).getText().toString();
                results.add(getResources().getString(R.string._health_your_ideal_weight) + " = " + w  + (w.isEmpty() ? "" : " kg"));
                results.add("");

                //Range
                results.add(getResources().getString(R.string._health_healthy_weight_range).toUpperCase());
                String min = ((EditText) rootView.findViewById(R.id.health_idealweight_metric_minweight)).getText().toString();
                results.add(getResources().getString(R.string._health_minimal_healthy_weight) + " = " + min  + (min.isEmpty() ? "" : " kg"));
                String max = ((EditText) rootView.findViewById(R.id.health_idealweight_metric_maxweight)).getText().toString();
                results.add(getResources().getString(R.string._health_maximal_healthy_weight) + " = " + max  + (max.isEmpty() ? "" : " kg"));
            }

            else {
                //Title
                results.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
                results.add("");

                //Inputs
                results.add(getResources().getString(R.string._other_input).toUpperCase());
                String g = ((Spinner) rootView.findViewById(R.id.health_idealweight_imperial_gender)).getSelectedItem().toString();
                results.add(getResources().getString(R.string._health_gender) + " = " + g);
                String ft = ((EditText) rootView.findViewById(R.id.health_idealweight_imperial_height_ft)).getText().toString();
                String in = ((EditText) rootView.findViewById(R.id.health_idealweight_imperial_height_in)).getText().toString();
                // Feet and inches share one line. With FT "5" and IN "10" it reads "5 ft 10 in",
                // and with both empty only the single separating space remains after " = ".
                results.add(getResources().getString(R.string._health_height) + " = " + ft + (ft.isEmpty() ? "" : " ft") + " " + in + (in.isEmpty() ? "" : " in"));
                results.add("");

                //Ideal Weight
                results.add(getResources().getString(R.string._health_ideal_weight).toUpperCase());
                String f = ((Spinner) rootView.findViewById(R.id.health_idealweight_imperial_formula)).getSelectedItem().toString();
                results.add(getResources().getString(R.string._health_applied_formula) + " = " + f);
                String w = ((EditText) rootView.findViewById(R.id.health_idealweight_imperial_weight)).getText().toString();
                results.add(getResources().getString(R.string._health_your_ideal_weight) + " = " + w  + (w.isEmpty() ? "" : " lbs"));
                results.add("");

                //Range
                results.add(getResources().getString(R.string._health_healthy_weight_range).toUpperCase());
                String min = ((EditText) rootView.findViewById(R.id.health_idealweight_imperial_minweight)).getText().toString();
                results.add(getResources().getString(R.string._health_minimal_healthy_weight) + " = " + min  + (min.isEmpty() ? "" : " lbs"));
                String max = ((EditText) rootView.findViewById(R.id.health_idealweight_imperial_maxweight)).getText().toString();
                results.add(getResources().getString(R.string._health_maximal_healthy_weight) + " = " + max  + (max.isEmpty() ? "" : " lbs"));
            }

            //Send to Calculator
            StringBuilder sb = new StringBuilder();
            // Every line, including the last, is followed by "\n", so the shared text ends with a
            // newline.
            for (String s : results) sb.append(s).append("\n");
            ((Calculator) getActivity()).shareText(sb.toString());
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the tool layout and does all the setup: it registers the fields of both unit
     * variants, attaches their listeners, installs handlers for the activity's clear icon and for
     * the swap, share and duplicate buttons, restores the stored unit mode, runs an initial
     * calculation, and prepares the pager and the description web view. The two field managers are
     * locals captured by the listeners, so a new pair is built each time the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_tool_health_idealweight, container, false);

        //Setup Text Listeners, Spinner Listeners, and Focus Listeners
        KeypadController.hideKeypad();
        // Separate managers keep the metric and imperial variables apart: each has its own G, F,
        // W, MIN and MAX, built from its own widgets.
        CalcFieldManager calcEngineMetric = new CalcFieldManager(rootView.getContext());
        CalcFieldManager calcEngineImperial = new CalcFieldManager(rootView.getContext());

        // Choice field: the spinner labels and the values "0" and "1" are passed as parallel
        // arrays, in the same order as the gender choices in copyCalculator's schema.
        calcEngineMetric.addField(new CalcField(
                "G",
                (Spinner) rootView.findViewById(R.id.health_idealweight_metric_gender),
                new String[] {getResources().getStringArray(R.array._health_gender_spinner)[0], getResources().getStringArray(R.array._health_gender_spinner)[1]},
                new String[] {"0", "1"},
                0,
                new String[0]
        ));
        // CM is an input field with a single empty formula, unlike W, MIN and MAX, whose formulas
        // reference other fields.
        calcEngineMetric.addField(new CalcField(
                "CM",
                (EditText) rootView.findViewById(R.id.health_idealweight_metric_height),
                new String[] {""}
        ));
        calcEngineMetric.addField(new CalcField(
                "F",
                (Spinner) rootView.findViewById(R.id.health_idealweight_metric_formula),
                new String[] {getResources().getStringArray(R.array._health_idealweight_formula_spinner)[0], getResources().getStringArray(R.array._health_idealweight_formula_spinner)[1], getResources().getStringArray(R.array._health_idealweight_formula_spinner)[2], getResources().getStringArray(R.array._health_idealweight_formula_spinner)[3]},
                new String[] {"0", "1", "2", "3"},
                0,
                new String[0]
        ));
        // These W strings match the metric branch of copyCalculator character for character; the
        // worked example there applies here too.
        calcEngineMetric.addField(new CalcField(
                "W",
                (EditText) rootView.findViewById(R.id.health_idealweight_metric_weight),
                new String[] {"if(F==0, round(max(0, if(G==0, (50.00 + 2.30 * (CM/2.54 - 60)), (45.50 + 2.30 * (CM/2.54 - 60)))), 1), NaN)",
                              "if(F==1, round(max(0, if(G==0, (56.20 + 1.41 * (CM/2.54 - 60)), (53.10 + 1.36 * (CM/2.54 - 60)))), 1), NaN)",
                              "if(F==2, round(max(0, if(G==0, (52.00 + 1.90 * (CM/2.54 - 60)), (49.00 + 1.70 * (CM/2.54 - 60)))), 1), NaN)",
                              "if(F==3, round(max(0, if(G==0, (48.00 + 2.70 * (CM/2.54 - 60)), (45.50 + 2.20 * (CM/2.54 - 60)))), 1), NaN)"}
        ));
        calcEngineMetric.addField(new CalcField(
                "MIN",
                (EditText) rootView.findViewById(R.id.health_idealweight_metric_minweight),
                new String[] {"round(18.5 * (CM/100)^2, 1)"}
        ));
        calcEngineMetric.addField(new CalcField(
                "MAX",
                (EditText) rootView.findViewById(R.id.health_idealweight_metric_maxweight),
                new String[] {"round(25.0 * (CM/100)^2, 1)"}
        ));

        // The imperial registration order G, FT, IN, F, W, MIN, MAX gives indices 0 to 6, and the
        // listener loops below depend on that order.
        calcEngineImperial.addField(new CalcField(
                "G",
                (Spinner) rootView.findViewById(R.id.health_idealweight_imperial_gender),
                new String[] {getResources().getStringArray(R.array._health_gender_spinner)[0], getResources().getStringArray(R.array._health_gender_spinner)[1]},
                new String[] {"0", "1"},
                0,
                new String[0]
        ));
        calcEngineImperial.addField(new CalcField(
                "FT",
                (EditText) rootView.findViewById(R.id.health_idealweight_imperial_height_ft),
                new String[] {""}
        ));
        // IN is the only field given an extra "0" argument, the same value the schema records as
        // its "default".
        calcEngineImperial.addField(new CalcField(
                "IN",
                (EditText) rootView.findViewById(R.id.health_idealweight_imperial_height_in),
                new String[] {""},
                "0"
        ));
        calcEngineImperial.addField(new CalcField(
                "F",
                (Spinner) rootView.findViewById(R.id.health_idealweight_imperial_formula),
                new String[] {getResources().getStringArray(R.array._health_idealweight_formula_spinner)[0], getResources().getStringArray(R.array._health_idealweight_formula_spinner)[1], getResources().getStringArray(R.array._health_idealweight_formula_spinner)[2], getResources().getStringArray(R.array._health_idealweight_formula_spinner)[3]},
                new String[] {"0", "1", "2", "3"},
                0,
                new String[0]
        ));
        calcEngineImperial.addField(new CalcField(
                "W",
                (EditText) rootView.findViewById(R.id.health_idealweight_imperial_weight),
                new String[] {"if(F==0, round(2.20462 * max(0, if(G==0, (50.00 + 2.30 * (FT*12 + IN - 60)), (45.50 + 2.30 * (FT*12 + IN - 60)))), 1), NaN)",
                              "if(F==1, round(2.20462 * max(0, if(G==0, (56.20 + 1.41 * (FT*12 + IN - 60)), (53.10 + 1.36 * (FT*12 + IN - 60)))), 1), NaN)",
                              "if(F==2, round(2.20462 * max(0, if(G==0, (52.00 + 1.90 * (FT*12 + IN - 60)), (49.00 + 1.70 * (FT*12 + IN - 60)))), 1), NaN)",
                              "if(F==3, round(2.20462 * max(0, if(G==0, (48.00 + 2.70 * (FT*12 + IN - 60)), (45.50 + 2.20 * (FT*12 + IN - 60)))), 1), NaN)"}
        ));
        calcEngineImperial.addField(new CalcField(
                "MIN",
                (EditText) rootView.findViewById(R.id.health_idealweight_imperial_minweight),
                new String[] {"round(2.20462 * 18.5 * ((FT*12 + IN) * 0.0254)^2, 1)"}
        ));
        calcEngineImperial.addField(new CalcField(
                "MAX",
                (EditText) rootView.findViewById(R.id.health_idealweight_imperial_maxweight),
                new String[] {"round(2.20462 * 25.0 * ((FT*12 + IN) * 0.0254)^2, 1)"}
        ));

        // The index lists follow addField order: the metric fields are G=0, CM=1, F=2, W=3, MIN=4,
        // MAX=5, so {1, 3, 4, 5} are the text fields and {0, 2} are the spinners. Reordering or
        // inserting a field above means updating these arrays, or the loops will attach listeners
        // to the wrong fields. Each text field gets the manager's inputWatcher and
        // KeypadController's focus listener, and each spinner gets choiceSelectedListener.
        for (int i : new int[] {1, 3, 4, 5}) ((CalcField) calcEngineMetric.getFields().get(i)).getEditText().addTextChangedListener(calcEngineMetric.inputWatcher);
        for (int i : new int[] {1, 3, 4, 5}) ((CalcField) calcEngineMetric.getFields().get(i)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        for (int i : new int[] {0, 2}) ((CalcField) calcEngineMetric.getFields().get(i)).getChoiceSpinner().setOnItemSelectedListener(calcEngineMetric.choiceSelectedListener);

        // The imperial indices are shifted by the extra IN field: the text fields are FT=1, IN=2,
        // W=4, MIN=5, MAX=6, and the spinners are G=0 and F=3.
        for (int i : new int[] {1, 2, 4, 5, 6}) ((CalcField) calcEngineImperial.getFields().get(i)).getEditText().addTextChangedListener(calcEngineImperial.inputWatcher);
        for (int i : new int[] {1, 2, 4, 5, 6}) ((CalcField) calcEngineImperial.getFields().get(i)).getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
        for (int i : new int[] {0, 3}) ((CalcField) calcEngineImperial.getFields().get(i)).getChoiceSpinner().setOnItemSelectedListener(calcEngineImperial.choiceSelectedListener);

        //Other Functionality
        metricLayout = rootView.findViewById(R.id.health_idealweight_metric);
        imperialLayout = rootView.findViewById(R.id.health_idealweight_imperial);
        // The clear icon belongs to the activity's navbar, so this call replaces whatever click
        // listener the icon had before. The handler clears both variants, not only the visible
        // one.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(clearCalculator -> {
            //Empty the input fields and reset disabled choices
            calcEngineMetric.activeNames = new ArrayList<>();
            calcEngineImperial.activeNames = new ArrayList<>();
            for (CalcField field : calcEngineMetric.fields) {
                // Every number field, input or computed output alike, is emptied and its typeface
                // set back to normal; the continue skips the choice check for these fields.
                if (field.isNumber()) {
                    field.getEditText().setText("");
                    field.getEditText().setTypeface(null, Typeface.NORMAL);
                    continue;
                }
                // Only choice fields whose spinner is disabled are reset with setValue("");
                // enabled spinners keep their current selection.
                if (field.isChoice() && !field.getChoiceSpinner().isEnabled()) field.setValue("");
            }
            for (CalcField field : calcEngineImperial.fields) {
                if (field.isNumber()) {
                    field.getEditText().setText("");
                    field.getEditText().setTypeface(null, Typeface.NORMAL);
                    continue;
                }
                if (field.isChoice() && !field.getChoiceSpinner().isEnabled()) field.setValue("");
            }

            //Close Keypad and Hide Keyboard
            if (rootView.getContext() instanceof Calculator) {
                ((Calculator) rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                // The same hide-keypad and focus steps run again 200 ms later on a Handler, after
                // the current click has been handled. This time they also clear the current focus
                // and hide the soft keyboard through InputMethodManager, using the decor view's
                // window token.
                new Handler().postDelayed(() -> {
                    View view = ((Calculator) rootView.getContext()).getCurrentFocus();
                    if (view != null) view.clearFocus();
                    ((InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Calculator) rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);
                    ((Calculator) rootView.getContext()).findViewById(R.id.keypad).setVisibility(View.GONE);
                    ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
                }, 200);
                ((Calculator) rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
            }
        });

        //Default Unit Layout
        imperialMode = Calculator.storage.getBoolean("health_swapunits");
        // One of the two layouts is made visible, and the swap button's text names the mode now
        // shown.
        metricLayout.setVisibility(imperialMode ? View.GONE : View.VISIBLE);
        imperialLayout.setVisibility(imperialMode ? View.VISIBLE : View.GONE);
        ((TextView) rootView.findViewById(R.id.btn_swapunits)).setText(imperialMode ? R.string._health_imperial : R.string._health_metric);

        // A swap keeps both managers and their values. It hides the keypad, flips imperialMode,
        // swaps layout visibility and the button label, and saves the new mode under
        // "health_swapunits" so that the next onCreateView starts in it. Values entered in one
        // variant are not converted into the other.
        rootView.findViewById(R.id.btn_swapunits).setOnClickListener(swapUnits -> {
            //Close Keypad and Hide Keyboard
            KeypadController.hideKeypad();

            imperialMode = !imperialMode;
            metricLayout.setVisibility(imperialMode ? View.GONE : View.VISIBLE);
            imperialLayout.setVisibility(imperialMode ? View.VISIBLE : View.GONE);
            ((TextView) rootView.findViewById(R.id.btn_swapunits)).setText(imperialMode ? R.string._health_imperial : R.string._health_metric);
            Calculator.storage.putBoolean("health_swapunits", imperialMode);
        });

        //Update once to get a default result
        calcEngineMetric.refresh("");
        // Each manager is refreshed once at creation, so formula fields can show a result before
        // any input is made.
        calcEngineImperial.refresh("");

        //Share and copy calculator
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(click -> shareResult());
        // Both buttons act on whichever variant imperialMode names at the moment of the click.
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(view -> copyCalculator());

        //Setup Viewpager
        TabPagerAdapter adapter = new TabPagerAdapter();
        ViewPager tabPager = rootView.findViewById(R.id.tool_viewpager);
        // Only onPageSelected does any work: it tells the host activity that the page changed. The
        // scroll callbacks are required by the interface and left empty.
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPix) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        tabPager.setAdapter(adapter);

        //Setup Webview
        WebView descriptionView = rootView.findViewById(R.id.tool_description_webview);
        // Built-in pinch zoom is enabled while the on-screen zoom buttons stay hidden, and
        // JavaScript is enabled for the bundled description page.
        descriptionView.getSettings().setBuiltInZoomControls(true);
        descriptionView.getSettings().setDisplayZoomControls(false);
        descriptionView.getSettings().setJavaScriptEnabled(true);
        descriptionView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView instead of passing it
        // to another app.
        descriptionView.setWebViewClient(new WebViewClient());
        descriptionView.loadUrl("file:///android_asset/descriptions/health_idealweight.html");
        // Downloads started from the page are handed to the system as an ACTION_VIEW intent for
        // the download URL.
        descriptionView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        return rootView;
    }

    /**
     * These lifecycle overrides, like onCreate above, only forward to Fragment and add no
     * behaviour.
     */
    @Override
    public void onDestroyView() {super.onDestroyView();}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {super.onViewCreated(view, savedInstanceState);}

    @Override
    public void onPause() {super.onPause();}

    /**
     * Serves the two pages of the tool's ViewPager by returning views that already exist inside
     * rootView instead of inflating new ones. Because instantiateItem returns the child view
     * itself, isViewFromObject can compare the two by identity.
     */
    class TabPagerAdapter extends PagerAdapter {
        /**
         * The titles are read from resources when the adapter is created. Their count of two sets
         * getCount and so bounds the positions instantiateItem receives.
         */
        private String[] tabTitles = {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public int getCount() {return tabTitles.length;}

        @Override
        public boolean isViewFromObject(View view, Object object) {return view == object;}

        @Override
        public CharSequence getPageTitle(int tabPosition) {return tabTitles[tabPosition];}

        @Override
        public Object instantiateItem(View collection, int tabPosition) {
            switch (tabPosition) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
                // Any position other than 0 or 1 throws; since getCount returns 2, the pager asks
                // only for those two.
                default: throw new RuntimeException("Invalid Tab Position");
            }
        }
    }
}
