/*
 * Builds a voltage divider calculator with an optional load resistor: seven numeric fields (Vin,
 * R1, R2, Vout, RL, Ptot, PRL) are each registered with a CalcFieldManager along with expressions
 * that derive them from the other field ids, and with their unit lists. onCreateView must run
 * first, since it sets rootView, which shareResults and the pager adapter read later. Unit choices
 * are restored from Calculator.storage under toolId plus "_units", and the same toolId names the
 * HTML description shown in the second pager tab. Two buttons act on the current screen: one
 * shares the entered values as text, the other rebuilds the field definitions as JSON and hands
 * them to the activity as a new custom calculator.
 */
package app.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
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

public class VoltageDividerFragment extends Fragment
{
    /**
     * Inflated layout, assigned in onCreateView; shareResults and TabPagerAdapter find their views
     * through it, so both rely on onCreateView having run.
     */
    private View rootView;
    /**
     * Used as the prefix of the stored unit key, as the argument to prepareUnitsSave, and as the
     * description asset name, giving descriptions/elo_voltagedivider.html.
     */
    private String toolId = "elo_voltagedivider";

    /**
     * Serializes the tool as a JSON object holding the navbar title, a random UUID id and a
     * calculator array of field objects, then passes its string form to
     * Calculator.addCustomCalculator. Field order here is A, C, D, B, a divider entry, then F, G,
     * H. The expressions repeat those given in onCreateView, so a change to one set must be made
     * in the other for a copy to behave like this screen. Any exception, such as a JSON error or
     * an activity that is not a Calculator, ends in an "Error!" toast and nothing is added.
     */
    private void duplicateCalculator()
    {
        try {
            JSONObject tool = new JSONObject();

            JSONArray fields = new JSONArray();
            JSONObject field;
            String[][] units;
            String[] formulas;

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "A");
            field.put("label", "Vin");
            // Each row is [factor, label], where the factor is how many of that unit make one base
            // unit, so 1 V is 1E-9 GV and 1E3 mV; new JSONArray turns each inner array into a
            // two-element JSON array.
            units = new String[][]{
                    new String[]{"1E-9", "GV"},
                    new String[]{"1E-6", "MV"},
                    new String[]{"1E-3", "kV"},
                    new String[]{"1", "V"},
                    new String[]{"1E3", "mV"},
                    new String[]{"1E6", "\u00b5V"},
                    new String[]{"1E9", "nV"},
                    new String[]{"1E12", "pV"}};
            field.put("units", new JSONArray(units));
            // Both expressions give Vin from Vout: the first treats RL as parallel to R2, the
            // second omits F. With Vout 4 and R1 = R2 = RL = 10000, the first gives 4*3E8/1E8 =
            // 12.
            formulas = new String[]{
                    "(B*(C*D+C*F+D*F))/(D*F)",
                    "B*(C+D)/D"
            };
            field.put("formulas", new JSONArray(formulas));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "C");
            field.put("label", "R1");
            units = new String[][]{
                    new String[]{"1E-9", "G\u03a9"},
                    new String[]{"1E-6", "M\u03a9"},
                    new String[]{"1E-3", "k\u03a9"},
                    new String[]{"1", "\u03a9"},
                    new String[]{"1E3", "m\u03a9"},
                    new String[]{"1E6", "\u00b5\u03a9"},
                    new String[]{"1E9", "n\u03a9"},
                    new String[]{"1E12", "p\u03a9"}};
            field.put("units", new JSONArray(units));
            // Solves for R1; with Vin 12, Vout 4 and R2 = RL = 10000, the first gives
            // 12*1E8/(4*20000) - 5000 = 15000 - 5000 = 10000.
            formulas = new String[] {
                    "(A*D*F)/(B*(D+F))-(D*F)/(D+F)",
                    "D*A/B-D"
            };
            field.put("formulas", new JSONArray(formulas));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "D");
            field.put("label", "R2");
            units = new String[][]{
                    new String[]{"1E-9", "G\u03a9"},
                    new String[]{"1E-6", "M\u03a9"},
                    new String[]{"1E-3", "k\u03a9"},
                    new String[]{"1", "\u03a9"},
                    new String[]{"1E3", "m\u03a9"},
                    new String[]{"1E6", "\u00b5\u03a9"},
                    new String[]{"1E9", "n\u03a9"},
                    new String[]{"1E12", "p\u03a9"}};
            field.put("units", new JSONArray(units));
            // The first finds the lower parallel resistance C*B/(A-B) and then takes RL out of
            // that pair: with Vin 12, Vout 4 and R1 10000 it is 40000/8 = 5000, and 1/(1/5000 -
            // 1/10000) = 10000.
            formulas = new String[] {
                    "1/(1/((C*B)/(A-B))-1/F)",
                    "C*B/(A-B)"
            };
            field.put("formulas", new JSONArray(formulas));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "B");
            field.put("label", "Vout");
            units = new String[][]{
                    new String[]{"1E-9", "GV"},
                    new String[]{"1E-6", "MV"},
                    new String[]{"1E-3", "kV"},
                    new String[]{"1", "V"},
                    new String[]{"1E3", "mV"},
                    new String[]{"1E6", "\u00b5V"},
                    new String[]{"1E9", "nV"},
                    new String[]{"1E12", "pV"}};
            field.put("units", new JSONArray(units));
            // The loaded output uses R2 in parallel with RL: with Vin 12 and every resistor 10000,
            // D*F/(D+F) = 5000 and 12*5000/15000 = 4, while the second expression, without F,
            // gives 12*10000/20000 = 6.
            formulas = new String[] {
                    "A*((D*F)/(D+F))/(C+(D*F)/(D+F))",
                    "A*D/(C+D)"
            };
            field.put("formulas", new JSONArray(formulas));
            fields.put(field);

            // Divider entry with no id, label or formulas, placed between Vout and RL; it has no
            // counterpart among the fields registered in onCreateView.
            field = new JSONObject();
            field.put("type", "text");
            field.put("is_divider", true);
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "F");
            field.put("label", "RL");
            units = new String[][]{
                    new String[]{"1E-9", "G\u03a9"},
                    new String[]{"1E-6", "M\u03a9"},
                    new String[]{"1E-3", "k\u03a9"},
                    new String[]{"1", "\u03a9"},
                    new String[]{"1E3", "m\u03a9"},
                    new String[]{"1E6", "\u00b5\u03a9"},
                    new String[]{"1E9", "n\u03a9"},
                    new String[]{"1E12", "p\u03a9"}};
            field.put("units", new JSONArray(units));
            // RL has no expression of its own; its single formula string is empty.
            formulas = new String[]{""};
            field.put("formulas", new JSONArray(formulas));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "G");
            field.put("label", "Ptot");
            units = new String[][]{
                    new String[]{"1E-9", "GW"},
                    new String[]{"1E-6", "MW"},
                    new String[]{"1E-3", "kW"},
                    new String[]{"1", "W"},
                    new String[]{"1E3", "mW"},
                    new String[]{"1E6", "\u00b5W"},
                    new String[]{"1E9", "nW"},
                    new String[]{"1E12", "pW"}};
            field.put("units", new JSONArray(units));
            // Sums the power in R1, R2 and RL, and the second expression drops the RL term. For
            // Vin 12, Vout 4 and 10000 for each resistor: 64/10000 + 16/10000 + 16/10000 = 0.0096
            // W.
            formulas = new String[] {
                    "(A-B)^2/C+B^2/D+B^2/F",
                    "(A-B)^2/C+B^2/D"
            };
            field.put("formulas", new JSONArray(formulas));
            fields.put(field);

            field = new JSONObject();
            field.put("type", "number");
            field.put("id", "H");
            field.put("label", "PRL");
            units = new String[][]{
                    new String[]{"1E-9", "GW"},
                    new String[]{"1E-6", "MW"},
                    new String[]{"1E-3", "kW"},
                    new String[]{"1", "W"},
                    new String[]{"1E3", "mW"},
                    new String[]{"1E6", "\u00b5W"},
                    new String[]{"1E9", "nW"},
                    new String[]{"1E12", "pW"}};
            field.put("units", new JSONArray(units));
            // Power in the load alone, for example 16/10000 = 0.0016 W for Vout 4 and RL 10000.
            formulas = new String[] {
                    "B^2/F",
            };
            field.put("formulas", new JSONArray(formulas));
            fields.put(field);

            // The title is read from the activity's navbar, not from this fragment's layout, so
            // the copy takes whatever title is shown there at click time.
            tool.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
            tool.put("calculator", fields);
            // A fresh random UUID on each call, so duplicating the same screen twice gives two
            // distinct ids.
            tool.put("id", UUID.randomUUID().toString());

            ((Calculator) getActivity()).addCustomCalculator(tool.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds plain text from the navbar title in upper case, a blank line, then one "label = value
     * unit" line per field in the order Vin, R1, R2, Vout, RL, Ptot, PRL, and passes it to
     * Calculator.shareText. Any exception, such as a view not found in rootView, gives an "Error!"
     * toast instead.
     */
    private void shareResults()
    {
        try {
            ArrayList<String> list =  new ArrayList<>();
            list.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            list.add("");
            // The unit is appended only when the field has text: 12 with V selected gives "Vin =
            // 12 V", and an empty field gives "Vin = " with no unit.
            String val = ((EditText)rootView.findViewById(R.id.elo_voltagedivider_Vin)).getText().toString();
            list.add("Vin = " + val + (val.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.elo_voltagedivider_Vin_unit)).getSelectedItem().toString()));
            val = ((EditText)rootView.findViewById(R.id.elo_voltagedivider_R1)).getText().toString();
            list.add("R1 = " + val + (val.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.elo_voltagedivider_R1_unit)).getSelectedItem().toString()));
            val = ((EditText)rootView.findViewById(R.id.elo_voltagedivider_R2)).getText().toString();
            list.add("R2 = " + val + (val.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.elo_voltagedivider_R2_unit)).getSelectedItem().toString()));
            val = ((EditText)rootView.findViewById(R.id.elo_voltagedivider_Vout)).getText().toString();
            list.add("Vout = " + val + (val.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.elo_voltagedivider_Vout_unit)).getSelectedItem().toString()));
            val = ((EditText)rootView.findViewById(R.id.elo_voltagedivider_RL)).getText().toString();
            list.add("RL = " + val + (val.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.elo_voltagedivider_RL_unit)).getSelectedItem().toString()));
            val = ((EditText)rootView.findViewById(R.id.elo_voltagedivider_Ptot)).getText().toString();
            list.add("Ptot = " + val + (val.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.elo_voltagedivider_Ptot_unit)).getSelectedItem().toString()));
            val = ((EditText)rootView.findViewById(R.id.elo_voltagedivider_PRL)).getText().toString();
            list.add("PRL = " + val + (val.equals("") ? "" : " " + ((Spinner)rootView.findViewById(R.id.elo_voltagedivider_PRL_unit)).getSelectedItem().toString()));

            StringBuilder res = new StringBuilder();

            // Every line ends in a newline, the last one included.
            for(String el : list)
                res.append(el).append("\n");

            ((Calculator) getActivity()).shareText(res.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only delegates to Fragment; nothing is stored here on pause.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, registers the seven fields with a CalcFieldManager, wires listeners and
     * the two buttons, then sets up the two-tab pager with the calculator and the description
     * WebView. All fields are added before the loop that attaches listeners, because that loop
     * walks fieldManager.getFields().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.v4_tool_elo_voltagedivider, container, false);

        KeypadController.hideKeypad();

        CalcFieldManager fieldManager = new CalcFieldManager(rootView.getContext());

        // Units last chosen for this tool, stored as JSON keyed by field id
        String unitsString = Calculator.storage.getString(toolId + "_units");
        // Falls back to an empty object when the stored text is empty or fails to parse; a null
        // from storage also lands in the catch, through the NullPointerException from isEmpty.
        JSONObject lastUnits;
        try{
            lastUnits = unitsString.isEmpty() ? new JSONObject() : new JSONObject(unitsString);
        } catch(Exception e) {
            lastUnits = new JSONObject();
        }

        // Receives toolId, the same prefix used for the stored units read above, before any field
        // is added.
        fieldManager.prepareUnitsSave(toolId);
        // Each CalcField gets the id used inside the expressions, its EditText, its expressions,
        // its unit Spinner, parallel label and factor arrays where entry i of one pairs with entry
        // i of the other, a position number, and the unit last stored for that id or null when
        // none was stored. The position is 3 for voltage and resistance fields, where index 3 is V
        // or Ω, and 4 for the power fields, where index 4 is mW.
        fieldManager.addField(new CalcField("A",
                (EditText)rootView.findViewById(R.id.elo_voltagedivider_Vin),
                new String[]{
                        "(B*(C*D+C*F+D*F))/(D*F)",
                        "B*(C+D)/D"
                },
                (Spinner)rootView.findViewById(R.id.elo_voltagedivider_Vin_unit),
                new String[]{"GV", "MV", "kV", "V", "mV", "\u00b5V", "nV", "pV"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                lastUnits.optString("A", null)));
        fieldManager.addField(new CalcField("C",
                (EditText)rootView.findViewById(R.id.elo_voltagedivider_R1),
                new String[]{
                        "(A*D*F)/(B*(D+F))-(D*F)/(D+F)",
                        "D*A/B-D"
                },
                (Spinner)rootView.findViewById(R.id.elo_voltagedivider_R1_unit),
                new String[]{"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                lastUnits.optString("C", null)));
        fieldManager.addField(new CalcField("D",
                (EditText)rootView.findViewById(R.id.elo_voltagedivider_R2),
                new String[]{
                        "1/(1/((C*B)/(A-B))-1/F)",
                        "C*B/(A-B)"
                },
                (Spinner)rootView.findViewById(R.id.elo_voltagedivider_R2_unit),
                new String[]{"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                lastUnits.optString("D", null)));
        fieldManager.addField(new CalcField("B",
                (EditText)rootView.findViewById(R.id.elo_voltagedivider_Vout),
                new String[]{
                        "A*((D*F)/(D+F))/(C+(D*F)/(D+F))",
                        "A*D/(C+D)"
                },
                (Spinner)rootView.findViewById(R.id.elo_voltagedivider_Vout_unit),
                new String[]{"GV", "MV", "kV", "V", "mV", "\u00b5V", "nV", "pV"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                lastUnits.optString("B", null)));
        // RL gets only an empty expression, the same as in duplicateCalculator.
        fieldManager.addField(new CalcField("F",
                (EditText)rootView.findViewById(R.id.elo_voltagedivider_RL),
                new String[]{""},
                (Spinner)rootView.findViewById(R.id.elo_voltagedivider_RL_unit),
                new String[]{"G\u03a9", "M\u03a9", "k\u03a9", "\u03a9", "m\u03a9", "\u00b5\u03a9", "n\u03a9", "p\u03a9"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                3,
                lastUnits.optString("F", null)));
        fieldManager.addField(new CalcField("G",
                (EditText)rootView.findViewById(R.id.elo_voltagedivider_Ptot),
                new String[]{
                        "(A-B)^2/C+B^2/D+B^2/F",
                        "(A-B)^2/C+B^2/D"
                },
                (Spinner)rootView.findViewById(R.id.elo_voltagedivider_Ptot_unit),
                new String[]{"GW", "MW", "kW", "W", "mW", "\u00b5W", "nW", "pW"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                4,
                lastUnits.optString("G", null)));
        fieldManager.addField(new CalcField("H",
                (EditText)rootView.findViewById(R.id.elo_voltagedivider_PRL),
                new String[]{
                        "B^2/F"
                },
                (Spinner)rootView.findViewById(R.id.elo_voltagedivider_PRL_unit),
                new String[]{"GW", "MW", "kW", "W", "mW", "\u00b5W", "nW", "pW"},
                new String[]{"1E-9", "1E-6", "1E-3", "1", "1E3", "1E6", "1E9", "1E12"},
                4,
                lastUnits.optString("H", null)));

        // Only fields that report isNumber get the copy, input and math-focus listeners, and their
        // unit spinner listener is added only when the field has units.
        for(CalcField field : fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if(field.hasUnits())
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);

            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // Power values are results only
        fieldManager.setFieldEditable(((EditText)rootView.findViewById(R.id.elo_voltagedivider_Ptot)), false);
        fieldManager.setFieldEditable(((EditText)rootView.findViewById(R.id.elo_voltagedivider_PRL)), false);

        // The clear icon lives in the activity's navbar, so it is found through getActivity();
        // each new view replaces its click listener with this manager's clearListener.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);

        // Called once every field and listener is in place, so the refresh works on the full field
        // list.
        fieldManager.refresh("");

        // Both buttons read rootView and the navbar when clicked, not values captured here.
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> { shareResults(); });
        rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> { duplicateCalculator(); });

        final TabPagerAdapter tabAdapter = new TabPagerAdapter();
        ViewPager tabPager = rootView.findViewById(R.id.tool_viewpager);

        // Each page change is reported to the activity by casting the context of rootView to
        // Calculator, so the layout must be inflated with that activity as its context.
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int position) {}

            @Override
            public void onPageSelected(int state) {
                ((Calculator) rootView.getContext()).onToolPageChanged();
            }
        });
        tabPager.setAdapter(tabAdapter);

        // Description page from the app assets under descriptions/, named after toolId, with pinch
        // zoom on and the on-screen zoom buttons hidden.
        WebView description = rootView.findViewById(R.id.tool_description_webview);
        description.getSettings().setBuiltInZoomControls(true);
        description.getSettings().setDisplayZoomControls(false);
        description.getSettings().setJavaScriptEnabled(true);
        description.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps followed links inside this WebView instead of passing them
        // to another app.
        description.setWebViewClient(new WebViewClient());
        description.loadUrl("file:///android_asset/descriptions/" + toolId + ".html");
        // The WebView does not fetch downloads itself; the URL is handed to an ACTION_VIEW intent
        // so another app can open it.
        description.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Pager over two child views already present in the inflated layout, titled with the
     * calculator and description strings.
     */
    class TabPagerAdapter extends PagerAdapter
    {
        /**
         * Read from resources when the adapter is built in onCreateView, while the fragment is
         * attached; getCount returns this array's length, 2.
         */
        private String[] titles = {getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description)};

        @Override
        public CharSequence getPageTitle(int position) { return titles[position]; }

        @Override
        public int getCount() { return titles.length; }

        /**
         * instantiateItem returns the page view itself as the key, so comparing identity is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) { return view == object; }

        /**
         * Returns tool_viewpager_1 or tool_viewpager_2 from rootView rather than inflating or
         * adding a view; any position other than 0 or 1 throws, and with getCount at 2 the pager
         * asks only for those two.
         */
        @Override
        public Object instantiateItem(View container, int position)
        {
            View tabView;
            switch (position) {
                case 0:
                    tabView = rootView.findViewById(R.id.tool_viewpager_1);
                    break;
                case 1:
                    tabView = rootView.findViewById(R.id.tool_viewpager_2);
                    break;
                default:
                    throw new RuntimeException("Invalid Tab Position");
            }

            return tabView;
        }
    }
}
