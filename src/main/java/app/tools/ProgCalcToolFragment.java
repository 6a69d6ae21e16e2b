/*
 * Builds the screen for one calculator tool stored as JSON in shared preferences, and shares its
 * current inputs as text. onCreateView loads the tool by index and its saved unit choices, then
 * picks one of two builders. A tool with a "calculator" array is laid out element by element into
 * card sections and dividers; any other tool gets one card of equation fields read from lettered
 * keys. Every input becomes a CalcField registered with a CalcFieldManager, and listeners are
 * wired after building. The share action walks the same JSON array again and pairs each element
 * with the next registered field, so it relies on fields being added in array order.
 */
package app.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.noties.markwon.Markwon;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;
import com.squareup.picasso.Picasso;

import io.noties.markwon.SoftBreakAddsNewLinePlugin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for one tool; the hosting activity must be a Calculator, since the edit and share
 * actions cast to it.
 */
public class ProgCalcToolFragment extends Fragment {

    //Constants
    private final String[] variableNames = {"X", "Y", "Z", "A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W"};


    //Layout
    private ViewPager pager;
    /**
     * Root of the inflated layout; the builders and the pager adapter find every view through it.
     */
    private View rootView;
    /**
     * Kept from onCreateView so the builders can inflate section, field, image and divider
     * templates later.
     */
    private LayoutInflater inflater;
    /**
     * Column that receives finished section cards and divider views, in the order they are closed.
     */
    private LinearLayout calcBox;


    //Management
    private SharedPreferences prefs;
    /**
     * Index into the stored "progcalc_tools" array, from the "position" argument; a negative value
     * builds nothing.
     */
    private int toolIndex;
    private JSONObject toolJson;
    /**
     * Saved unit choices keyed by field id; empty when nothing is stored or parsing fails, and
     * read by every field builder, so it must be set before building.
     */
    private JSONObject unitsJson;
    private CalcFieldManager fieldManager;
    /**
     * Card currently being filled; builders add fields into its inner layout and it is appended to
     * calcBox only when closed.
     */
    private CardView sectionCard;
    /**
     * True while sectionCard has been inflated but not yet added to calcBox; the calculator
     * builders open a card on the first element after a divider and close it at the next divider
     * or at the end.
     */
    private boolean sectionOpen = false;



    // <===== EXTENDED METHODS =====>

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.v4_tool_progcalc, container, false);
        KeypadController.hideKeypad();
        // A missing "position" key reads as 0, the first stored tool.
        toolIndex = getArguments().getInt("position");
        this.inflater = inflater;
        prefs = getActivity().getSharedPreferences("com.example.calckit", Context.MODE_PRIVATE);
        calcBox = (LinearLayout) rootView.findViewById(R.id.progcalc_tool_calculator_box);
        fieldManager = new CalcFieldManager(rootView.getContext());
        rootView.findViewById(R.id.progcalc_tool_btn_edit).setOnClickListener(v -> ((Calculator) getActivity()).editTool(toolIndex));
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> buildShareText());
        // The clear icon lives in the activity's navbar, so each new instance replaces its
        // listener with its own field manager's.
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
        if (toolIndex >= 0) {
            try {
                // A missing list reads as an empty string, which JSONArray rejects; that exception
                // and any other from parsing or building land in the catch below and leave the
                // screen without fields.
                JSONArray toolArray = new JSONArray(prefs.getString("progcalc_tools", ""));
                toolJson = toolArray.getJSONObject(toolIndex);
                String tempToolId = toolJson.optString("id", "");
                JSONObject tempJson = new JSONObject();
                String tempUnitsString = Calculator.storage.getString(tempToolId + "_units");
                try {
                    // Empty or malformed stored data keeps the empty object, so later optString
                    // lookups with a null fallback return null.
                    if (!tempUnitsString.isEmpty()) {
                        tempJson = new JSONObject(tempUnitsString);
                    }
                } catch (Exception ignored) {
                }
                unitsJson = tempJson;
                fieldManager.prepareUnitsSave(tempToolId);
                // The builders also redirect to each other on this same key, so calling either one
                // reaches the right layout.
                if (toolJson.has("calculator")) {
                    buildCalculatorTool();
                } else {
                    buildDescriptionTool();
                }
            } catch (Exception ignored) {
            }
        }
        // Runs after the try block, so it happens even when no tool was loaded.
        fieldManager.refresh("");
        ToolPagerAdapter adapter = new ToolPagerAdapter();
        pager = (ViewPager) rootView.findViewById(R.id.progcalc_newtool_viewpager);
        pager.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    // <===== PAGER ADAPTER =====>

    class ToolPagerAdapter extends PagerAdapter {

        /**
         * Titles are read when the adapter is constructed, so it must be built while the fragment
         * is attached; their order matches the page positions in instantiateItem.
         */
        private String[] titles = {
                ProgCalcToolFragment.this.getResources().getString(R.string.settings_calculator),
                ProgCalcToolFragment.this.getResources().getString(R.string.progcalc_description)
        };

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check works because instantiateItem returns the page view itself as the
            // key.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Pages are not inflated or added here; both are returned from views already in the
            // inflated layout, position 0 the calculator page and 1 the description page.
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.progcalc_newtool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.progcalc_newtool_viewpager_2);
            }
            // Reached only for positions beyond the two titles counted by getCount.
            throw new RuntimeException("Invalid Tab Position");
        }
    }


    // <===== BUTTON LISTENERS =====>

    private void buildShareText() {
        // Builds a plain-text report: the uppercased navbar title, a blank line, then one line per
        // visible input and a header per labelled divider.
        try {
            ArrayList<String> resultLines = new ArrayList<>();
            resultLines.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            resultLines.add("");
            // Description tools have no calculator array, so nothing is shared for them.
            JSONArray calcArray = toolJson.optJSONArray("calculator");
            if (calcArray == null) {
                return;
            }
            // fieldIndex walks the manager's field list in step with the array; it advances under
            // the same conditions addNumberField and addChoiceField use to register a field, so
            // each element stays paired with its field.
            int fieldIndex = 0;
            for (int index = 0; index < calcArray.length(); index++) {
                JSONObject jsonObject = calcArray.optJSONObject(index);
                if (jsonObject == null || !jsonObject.has("type")) {
                    continue;
                }
                String type = jsonObject.optString("type");
                String label;
                String value;
                String units;
                switch (type) {
                    case "number":
                        if (fieldManager.getFields().size() > fieldIndex && jsonObject.has("id") && !jsonObject.isNull("id")) {
                            // Hidden numbers are left out of the text but still advance fieldIndex
                            // below, because their field exists.
                            if (!jsonObject.optBoolean("is_hidden")) {
                                value = fieldManager.getFields().get(fieldIndex).getEditText().getText().toString();
                                label = jsonObject.has("label") && !jsonObject.isNull("label") ?
                                        jsonObject.optString("label").trim() : "";
                                // A fixed unit string wins; otherwise the selected spinner entry
                                // is used, and a field with no spinner gets no unit.
                                units = jsonObject.has("units") && !jsonObject.isNull("units") && jsonObject.opt("units") instanceof String ?
                                        jsonObject.optString("units").trim() :
                                        (fieldManager.getFields().get(fieldIndex).getUnitSpinner()) != null ?
                                                fieldManager.getFields().get(fieldIndex).getUnitSpinner().getSelectedItem().toString() :
                                                "";
                                // An empty input falls back to the configured default, so an
                                // untouched field still shows its default value.
                                if (jsonObject.has("default") && !jsonObject.isNull("default") && value.equals("")) {
                                    value = jsonObject.optString("default").trim();
                                }
                                // Example: label "Mass", value "12", unit "kg" gives "Mass = 12
                                // kg"; an empty value with no default gives "Mass = " with the
                                // unit left off.
                                resultLines.add(label + " = " + value + (value.equals("") ? "" : " " + units));
                            }
                            fieldIndex++;
                        }
                        break;
                    case "choice":
                        if (fieldManager.getFields().size() > fieldIndex && jsonObject.has("id") && !jsonObject.isNull("id")) {
                            // The selected spinner item is shared as the value.
                            value = fieldManager.getFields().get(fieldIndex).getChoiceSpinner().getSelectedItem().toString();
                            label = jsonObject.has("label") && !jsonObject.isNull("label") ?
                                    jsonObject.optString("label").trim() : "";
                            resultLines.add(label + " = " + value);
                            fieldIndex++;
                        }
                        break;
                    case "text":
                        label = (jsonObject.has("content") && !jsonObject.isNull("content")) ?
                                jsonObject.optString("content").trim() : "";
                        boolean isDivider = (jsonObject.has("is_divider") && !jsonObject.isNull("is_divider")) ?
                                jsonObject.optBoolean("is_divider") : false;
                        // Only dividers with text become uppercase headers; plain text and
                        // unlabelled dividers add nothing.
                        if (!label.equals("") && isDivider) {
                            // Adds one blank separator unless the last line is already blank, as
                            // it is right after the title.
                            if (resultLines.size() == 0 || !resultLines.get(resultLines.size() - 1).equals("")) {
                                resultLines.add("");
                            }
                            resultLines.add(label.toUpperCase());
                        }
                        break;
                    case "image":
                        break;
                }
            }
            // Each line, the last one included, ends with a newline.
            StringBuilder result = new StringBuilder();
            for (String line : resultLines) {
                result.append(line).append("\n");
            }
            ((Calculator) getActivity()).shareText(result.toString());
        } catch (Exception errorEvent) {
            // Any exception while reading views or JSON ends in this toast instead of sharing.
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    // <===== TOOL BUILDERS =====>

    private void buildDescriptionTool() {
        // Redirects when the tool has a calculator array; buildCalculatorTool does the reverse,
        // and since the two checks are opposite they never call each other in a loop.
        if (toolJson.has("calculator")) {
            buildCalculatorTool();
            return;
        }
        // Shown as plain text here, unlike the Markdown rendering in buildCalculatorTool.
        String description = (toolJson.has("description") && !toolJson.isNull("description")) ?
                toolJson.optString("description").trim() : "";
        ((TextView) rootView.findViewById(R.id.progcalc_tool_description)).setText(description);
        // One card holds every equation field; it must be inflated before the loop because
        // addEquationField adds straight into it without checking sectionOpen.
        sectionCard = (CardView) inflater.inflate(R.layout.v4_temp_progcalc_tool_section, calcBox, false);
        // Names are tried in variableNames order and keys missing from the tool are skipped;
        // display order is then set by each card's position tag.
        for (String name : variableNames) {
            addEquationField(name);
        }
        // Listeners are attached only after every field exists, giving each field one set.
        for (CalcField field : fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }
        // The single card is added even when no variable key matched.
        calcBox.addView(sectionCard);
    }


    // <===== "JSON => VIEW" BUILDERS =====>

    private void buildCalculatorTool() {
        if (!toolJson.has("calculator")) {
            buildDescriptionTool();
            return;
        }
        String description = (toolJson.has("description") && !toolJson.isNull("description")) ?
                toolJson.optString("description").trim() : "";
        try {
            // Soft line breaks in the description become real line breaks; a rendering failure
            // leaves the description view as it was.
            Markwon.builder(rootView.getContext())
                    .usePlugin(SoftBreakAddsNewLinePlugin.create())
                    .build()
                    .setMarkdown((TextView) rootView.findViewById(R.id.progcalc_tool_description), description);
        } catch (Exception ignored) {
        }
        JSONArray calcArray = toolJson.optJSONArray("calculator");
        if (calcArray == null) {
            return;
        }
        // Elements are laid out in array order; entries that are not objects, lack a type or have
        // an unknown type are skipped.
        for (int index = 0; index < calcArray.length(); index++) {
            JSONObject jsonObject = calcArray.optJSONObject(index);
            if (jsonObject == null || !jsonObject.has("type")) {
                continue;
            }
            String type = jsonObject.optString("type");
            // Example: [text "Intro", number a, divider "Results", number b] puts Intro and a in
            // one card, closes it at the divider, adds the divider, then opens a second card for
            // b.
            switch (type) {
                case "text":
                    addTextField(jsonObject);
                    break;
                case "number":
                    addNumberField(jsonObject);
                    break;
                case "choice":
                    addChoiceField(jsonObject);
                    break;
                case "image":
                    addImageField(jsonObject);
                    break;
            }
        }
        // Same wiring as in buildDescriptionTool, done once all elements are built.
        for (CalcField field : fieldManager.getFields()) {
            if (field.isNumber()) {
                field.getEditText().setOnLongClickListener(fieldManager.copyListener);
                field.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (field.hasUnits()) {
                    field.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if (field.isChoice()) {
                field.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }
        // Closes the last card, which no divider closed; without this the final group would never
        // be added.
        if (sectionOpen) {
            calcBox.addView(sectionCard);
            sectionOpen = false;
        }
        // Only calculator tools show the share button, matching buildShareText, which needs the
        // calculator array.
        rootView.findViewById(R.id.progcalc_tool_btn_share_container).setVisibility(View.VISIBLE);
    }

    private void addChoiceField(JSONObject jsonObject) {
        // Repeats the caller's type check and also requires an id, so a choice without an id is
        // neither shown nor registered; buildShareText skips it under the same rule.
        if (jsonObject.has("type") && !jsonObject.isNull("type") && jsonObject.optString("type").equals("choice") &&
                jsonObject.has("id") && !jsonObject.isNull("id")) {
            // These defaults give a single empty choice when no list is given.
            String[] rawChoices = {""};
            String[] choices = {""};
            String[] formulas = {};
            String id = (jsonObject.has("id") && !jsonObject.isNull("id")) ? jsonObject.optString("id").trim() : "";
            String name = (jsonObject.has("label") && !jsonObject.isNull("label")) ? jsonObject.optString("label").trim() : "";
            if (jsonObject.has("formulas") && !jsonObject.isNull("formulas")) {
                JSONArray formulasList = jsonObject.optJSONArray("formulas");
                if (formulasList != null && formulasList.length() > 0) {
                    formulas = new String[formulasList.length()];
                    for (int i = 0; i < formulasList.length(); i++) {
                        formulas[i] = formulasList.optString(i);
                    }
                }
            }
            // Each choice is a [label, raw value] array; the label comes first here, the reverse
            // of the order used for number units.
            if (jsonObject.has("choices") && !jsonObject.isNull("choices")) {
                JSONArray choiceList = jsonObject.optJSONArray("choices");
                if (choiceList != null && choiceList.length() > 0) {
                    // With formulas a blank entry is put at index 0 and the rest shift by one:
                    // [["Steel","7.85"],["Wood","0.6"]] gives labels ["", "Steel", "Wood"] and raw
                    // values ["", "7.85", "0.6"].
                    if (formulas.length > 0) {
                        rawChoices = new String[choiceList.length() + 1];
                        choices = new String[choiceList.length() + 1];
                        rawChoices[0] = "";
                        choices[0] = "";
                        for (int i = 0; i < choiceList.length(); i++) {
                            JSONArray choice = choiceList.optJSONArray(i);
                            // An entry that is not an array leaves its slot null.
                            if (choice != null) {
                                choices[i + 1] = choice.length() > 0 ? choice.optString(0).trim() : "";
                                rawChoices[i + 1] = choice.length() > 1 ? choice.optString(1).trim() : "";
                            }
                        }
                    } else {
                        rawChoices = new String[choiceList.length()];
                        choices = new String[choiceList.length()];
                        for (int i = 0; i < choiceList.length(); i++) {
                            JSONArray choice = choiceList.optJSONArray(i);
                            if (choice != null) {
                                choices[i] = choice.length() > 0 ? choice.optString(0).trim() : "";
                                rawChoices[i] = choice.length() > 1 ? choice.optString(1).trim() : "";
                            }
                        }
                    }
                }
            }
            // Opens a new card when a divider closed the last one or none exists yet.
            if (!sectionOpen) {
                sectionCard = (CardView) inflater.inflate(R.layout.v4_temp_progcalc_tool_section, calcBox, false);
                sectionOpen = true;
            }
            LinearLayout section = sectionCard.findViewById(R.id.progcalc_tool_section_inside);
            View fieldView = inflater.inflate(R.layout.v4_temp_progcalc_tool_field_choice, section, false);
            // Choices with formulas cannot be picked by hand, so the spinner is disabled.
            if (formulas.length > 0) {
                fieldView.findViewById(R.id.field_spinner).setEnabled(false);
            }
            ((TextView) fieldView.findViewById(R.id.field_name)).setText(name);
            // Starts at index 0, which is the blank entry when formulas exist.
            fieldManager.addField(new CalcField(
                    id,
                    fieldView.findViewById(R.id.field_spinner),
                    rawChoices, choices,
                    0, formulas
            ));
            section.addView(fieldView);
        }
    }

    private void addImageField(JSONObject jsonObject) {
        if (jsonObject.has("type") && !jsonObject.isNull("type") && jsonObject.optString("type").equals("image")) {
            String url = (jsonObject.has("url") && !jsonObject.isNull("url")) ? jsonObject.optString("url").trim() : "";
            if (!sectionOpen) {
                sectionCard = (CardView) inflater.inflate(R.layout.v4_temp_progcalc_tool_section, calcBox, false);
                sectionOpen = true;
            }
            LinearLayout section = sectionCard.findViewById(R.id.progcalc_tool_section_inside);
            ImageView image = (ImageView) inflater.inflate(R.layout.v4_temp_progcalc_tool_image, section, false);
            // An image without a URL is still added, but gone, so it takes no space.
            if (url.equals("")) {
                image.setVisibility(View.GONE);
            }
            // Picasso loads asynchronously; a failed download shows the error drawable, and
            // exceptions thrown while starting the request are ignored.
            if (!url.equals("")) {
                try {
                    Picasso.get()
                            .load(url)
                            .error(R.drawable.img_progcalc_image_error)
                            .into(image);
                } catch (Exception ignored) {
                }
            }
            section.addView(image);
        }
    }

    private void addNumberField(JSONObject jsonObject) {
        // Requires an id like addChoiceField; an element without one is not displayed at all.
        if (jsonObject.has("type") && !jsonObject.isNull("type") && jsonObject.optString("type").equals("number") &&
                jsonObject.has("id") && !jsonObject.isNull("id")) {
            String[] formulas = {};
            String id = (jsonObject.has("id") && !jsonObject.isNull("id")) ? jsonObject.optString("id").trim() : "";
            String name = (jsonObject.has("label") && !jsonObject.isNull("label")) ? jsonObject.optString("label").trim() : "";
            if (jsonObject.has("formulas") && !jsonObject.isNull("formulas")) {
                JSONArray formulasList = jsonObject.optJSONArray("formulas");
                if (formulasList != null && formulasList.length() > 0) {
                    formulas = new String[formulasList.length()];
                    for (int i = 0; i < formulasList.length(); i++) {
                        formulas[i] = formulasList.optString(i);
                    }
                }
            }
            int defaultUnitIndex = 0;
            boolean hasUnits = false;
            String singleUnit = "";
            String[] allUnits = null;
            String[] rawUnits = null;
            // units may be a single string, or an array whose entries are [raw value, label]
            // arrays or plain strings.
            if (jsonObject.has("units") && !jsonObject.isNull("units")) {
                if (jsonObject.opt("units") instanceof String) {
                    singleUnit = jsonObject.optString("units").trim();
                    hasUnits = !singleUnit.equals("");
                    allUnits = null;
                } else {
                    JSONArray unitsList = jsonObject.optJSONArray("units");
                    if (unitsList != null && unitsList.length() > 0) {
                        allUnits = new String[unitsList.length()];
                        rawUnits = new String[unitsList.length()];
                        // Example: [["1","m"],["0.01","cm"]] gives raw values ["1","0.01"], labels
                        // ["m","cm"] and default index 0.
                        for (int i = 0; i < unitsList.length(); i++) {
                            JSONArray unit = unitsList.optJSONArray(i);
                            if (unit != null) {
                                // An entry whose raw value is "1" becomes the default selection;
                                // if several match, the last one wins.
                                if (unit.length() > 0 && (unit.optString(0).trim()).equals("1")) {
                                    defaultUnitIndex = i;
                                }
                                rawUnits[i] = unit.length() > 0 ? unit.optString(0).trim() : "";
                                allUnits[i] = unit.length() > 1 ? unit.optString(1).trim() : "";
                            } else {
                                // A plain string entry serves as both raw value and label.
                                rawUnits[i] = allUnits[i] = unitsList.optString(i, "").trim();
                            }
                            // A list whose raw values are all empty leaves hasUnits false, so the
                            // no-unit layout is used.
                            if (!rawUnits[i].isEmpty()) {
                                hasUnits = true;
                            }
                        }
                        singleUnit = "";
                    }
                }
            }
            String defaultValue = "";
            if (jsonObject.has("default") && !jsonObject.isNull("default")) {
                defaultValue = jsonObject.optString("default").trim();
            }
            boolean isDisabled = (jsonObject.has("is_disabled") && !jsonObject.isNull("is_disabled")) ?
                    jsonObject.optBoolean("is_disabled") : false;
            // Missing or null flags read as false, so fields are visible and editable unless set
            // otherwise.
            boolean isHidden = (jsonObject.has("is_hidden") && !jsonObject.isNull("is_hidden")) ?
                    jsonObject.optBoolean("is_hidden") : false;
            if (!sectionOpen) {
                sectionCard = (CardView) inflater.inflate(R.layout.v4_temp_progcalc_tool_section, calcBox, false);
                sectionOpen = true;
            }
            LinearLayout section = sectionCard.findViewById(R.id.progcalc_tool_section_inside);
            // The with-unit layout holds both a fixed label and a spinner; the branch below
            // removes whichever is not needed, which requires the layout root to be a
            // LinearLayout.
            View fieldView = inflater.inflate(hasUnits ?
                    R.layout.v4_temp_progcalc_tool_field :
                    R.layout.v4_temp_progcalc_tool_field_nounit, section, false);
            if (isDisabled) {
                fieldView.findViewById(R.id.field_input).setEnabled(false);
            }
            // Hidden fields are still registered, so the manager keeps their values and
            // buildShareText keeps its pairing.
            if (isHidden) {
                fieldView.setVisibility(View.GONE);
            }
            ((TextView) fieldView.findViewById(R.id.field_name)).setText(name);
            if (hasUnits) {
                if (allUnits == null) {
                    ((TextView) fieldView.findViewById(R.id.field_unit)).setText(singleUnit);
                    fieldView.findViewById(R.id.field_unit).setVisibility(View.VISIBLE);
                    ((LinearLayout) fieldView).removeView(fieldView.findViewById(R.id.field_unit_spinner));
                } else {
                    ((LinearLayout) fieldView).removeView(fieldView.findViewById(R.id.field_unit));
                    fieldView.findViewById(R.id.field_unit_spinner).setVisibility(View.VISIBLE);
                }
            }
            // Spinner, labels, raw values and default index are passed only for unit lists; a
            // fixed unit or no unit passes nulls. The last argument is this field's saved unit
            // from unitsJson, or null.
            fieldManager.addField(new CalcField(
                    id,
                    fieldView.findViewById(R.id.field_input),
                    formulas, defaultValue,
                    allUnits == null ? null : fieldView.findViewById(R.id.field_unit_spinner),
                    allUnits == null ? null : allUnits,
                    rawUnits = allUnits == null ? null : rawUnits,
                    allUnits == null ? null : defaultUnitIndex,
                    unitsJson.optString(id, null)
            ));
            section.addView(fieldView);
        }
    }

    private void addTextField(JSONObject jsonObject) {
        if (jsonObject.has("type") && !jsonObject.isNull("type") && jsonObject.optString("type").equals("text")) {
            String content = (jsonObject.has("content") && !jsonObject.isNull("content")) ?
                    jsonObject.optString("content").trim() : "";
            boolean isDivider = (jsonObject.has("is_divider") && !jsonObject.isNull("is_divider")) ?
                    jsonObject.optBoolean("is_divider") : false;
            // A divider first closes the open card, so content before and after it lands in
            // separate cards.
            if (isDivider && sectionOpen) {
                calcBox.addView(sectionCard);
                sectionOpen = false;
            }
            if (isDivider) {
                LinearLayout dividerView = (LinearLayout) inflater.inflate(R.layout.v4_temp_progcalc_tool_divider, calcBox, false);
                // An unlabelled divider still ends the card but shows nothing.
                if (content.equals("")) {
                    dividerView.setVisibility(View.GONE);
                }
                ((TextView) dividerView.findViewById(R.id.progcalc_tool_divider_text)).setText(content);
                calcBox.addView(dividerView);
                // Dividers never open a card; the next non-divider element does.
                return;
            }
            if (!sectionOpen) {
                sectionCard = (CardView) inflater.inflate(R.layout.v4_temp_progcalc_tool_section, calcBox, false);
                sectionOpen = true;
            }
            LinearLayout section = sectionCard.findViewById(R.id.progcalc_tool_section_inside);
            TextView textView = (TextView) inflater.inflate(R.layout.v4_temp_progcalc_tool_text, section, false);
            // Empty text is still added to the card, but gone.
            if (content.equals("")) {
                textView.setVisibility(View.GONE);
            }
            textView.setText(content);
            section.addView(textView);
        }
    }

    private void addEquationField(String name) {
        // Reads the variable's object from the tool's own top-level key, such as "X"; a value that
        // is not an object is skipped.
        if (toolJson.has(name) && !toolJson.isNull(name)) {
            JSONObject jsonObject = toolJson.optJSONObject(name);
            if (jsonObject == null) {
                return;
            }
            String[] formulas = {};
            // hasUnits is decided from the untrimmed unit string, before it is parsed below.
            String units = jsonObject.optString("unit");
            boolean hasUnits = !units.equals("");
            String varName = (jsonObject.has("name") && !jsonObject.isNull("name")) ?
                    jsonObject.optString("name").trim() : "";
            if (jsonObject.has("equations") && !jsonObject.isNull("equations")) {
                // Equations are one semicolon-separated string: "a*2; b+1" becomes ["a*2", "b+1"].
                formulas = jsonObject.optString("equations").trim().replaceAll("; ", ";").split(";");
            }
            String[] rawUnits = null;
            String[] allUnits = null;
            String singleUnit = "";
            int defaultUnitIndex = 0;
            if (jsonObject.has("unit") && !jsonObject.isNull("unit")) {
                units = jsonObject.optString("unit").trim();
                // Entries are separated by ";", each a raw value then a label after the first
                // space: "1 m; 0.01 cm" gives raw values ["1","0.01"], labels ["m","cm"] and
                // default index 0 from the "1".
                if (units.contains(";")) {
                    allUnits = units.replaceAll("; ", ";").split(";");
                    rawUnits = new String[allUnits.length];
                    for (int i = 0; i < allUnits.length; i++) {
                        if (allUnits[i].contains(" ")) {
                            String[] values = allUnits[i].split(" ");
                            rawUnits[i] = values[0];
                            if (values[0].equals("1")) {
                                defaultUnitIndex = i;
                            }
                            values[0] = "";
                            allUnits[i] = "";
                            // Rejoins every word after the first, since values[0] was blanked,
                            // then trims the spaces this adds.
                            for (String value : values) {
                                allUnits[i] += value + " ";
                            }
                            allUnits[i] = allUnits[i].trim();

                        } else { //No value portion
                            // An entry with no space gets raw value "1" and an empty label, but
                            // does not move the default index.
                            rawUnits[i] = "1";
                            allUnits[i] = "";
                        }
                    }
                } else { //No ";" so only 1 unit.
                    // A single unit becomes a fixed label with no spinner.
                    singleUnit = units;
                    rawUnits = null;
                    allUnits = null;
                }
            }
            // Uses sectionCard directly, so buildDescriptionTool must inflate it before calling
            // this.
            ViewGroup betterFrame = (LinearLayout) sectionCard.findViewById(R.id.progcalc_tool_section_inside);
            View card = inflater.inflate(hasUnits ? R.layout.v4_temp_progcalc_tool_field : R.layout.v4_temp_progcalc_tool_field_nounit, betterFrame, false);
            TextView nameHolder = card.findViewById(R.id.field_name);
            nameHolder.setText(varName);
            if (hasUnits) {
                if (allUnits == null) {
                    TextView unitBox = card.findViewById(R.id.field_unit);
                    unitBox.setText(singleUnit);
                    card.findViewById(R.id.field_unit).setVisibility(View.VISIBLE);
                    ((LinearLayout) card).removeView(card.findViewById(R.id.field_unit_spinner));
                } else {
                    ((LinearLayout) card).removeView(card.findViewById(R.id.field_unit));
                    card.findViewById(R.id.field_unit_spinner).setVisibility(View.VISIBLE);
                }
            }
            // The variable key, not the display name, is the field id, so saved units are looked
            // up by keys such as "X".
            String toolId = name;
            fieldManager.addField(new CalcField(
                    toolId,
                    card.findViewById(R.id.field_input),
                    formulas, "",
                    allUnits == null ? null : card.findViewById(R.id.field_unit_spinner),
                    allUnits == null ? null : allUnits,
                    rawUnits = allUnits == null ? null : rawUnits,
                    allUnits == null ? null : defaultUnitIndex,
                    unitsJson.optString(toolId, null)
            ));
            if (jsonObject.has("position") && !jsonObject.isNull("position")) {
                card.setTag(jsonObject.optString("position"));
            } else {
                // Without a position the tag matches the placement target of 100 used below.
                card.setTag(Integer.toString(100));
            }
            // position must parse as an integer; otherwise the exception leaves this method and is
            // caught in onCreateView.
            int targetPosition = jsonObject.has("position") && !jsonObject.isNull("position") ?
                    Integer.parseInt(jsonObject.optString("position")) : 100;
            int position = 0; //zero == first
            // The insert index counts cards already placed with a lower position, keeping cards
            // sorted; equal positions are not counted, so existing tags 1, 3, 3 and a new 3 give
            // index 1, placing the newer card before older equal ones. Every child must carry a
            // numeric tag.
            for (int i = 0; i < betterFrame.getChildCount(); i++) {
                if (Integer.parseInt(betterFrame.getChildAt(i).getTag().toString()) < targetPosition) {
                    position += 1;
                }
            }
            betterFrame.addView(card, position);
        }
    }
}
