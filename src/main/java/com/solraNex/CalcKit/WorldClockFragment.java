package com.solraNex.CalcKit;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractDateTime;
import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WorldClockFragment extends Fragment {

    private View rootView;

    // Input fields and their row views that are currently shown
    private ArrayList<EditText> fieldInputs = new ArrayList<EditText>();
    private ArrayList<View> fieldViews = new ArrayList<View>();

    // Draggable container for the fields
    private DragLinearLayout fieldsContainer;

    // Letters for up to 20 fields
    private String letters[] = new String[] { "A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U" };

    // Every available time zone id, mapped to its display name followed by three empty entries
    private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {
        {
        }
    };

    // Key prefix used to save the chosen fields
    private String toolId = "other_worldclock";

    // Default fields for if nothing has been set
    private ArrayList<String> defaultFields = new ArrayList<>();

    // Zone ids of the fields that are currently shown, in display order
    private ArrayList<String> activeFields;

    // Current date and time of each zone id, formatted as yyyy-MM-dd HH:mm
    private HashMap<String, String> fieldValues;

    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private DateTimeFormatter dateTimeFormatter;

    public WorldClockFragment() {
        fieldValues = new HashMap<String, String>() {
        };
    }

    //
    // ON CREATE METHODS (UI HANDLING)
    //

    /** Build a text with the tool name and every field's name and value, then hand it to the Calculator activity to share it */
    private void shareResult() {
        try {
            // Lines of the text to share
            ArrayList<String> shareFieldValues = new ArrayList<>();

            // Declare and set the toolName TextView so we can get the tool name dynamically from the nav bar
            TextView toolName = getActivity().findViewById(R.id.navbar_default_title);

            // Append the tool name and skip a line
            shareFieldValues.add(toolName.getText().toString().toUpperCase());
            // An empty line separates the title from the field lines.
            shareFieldValues.add("");

            // Go through the fields and add the names and values into the shareFieldValues array list
            for (View fieldView : fieldViews) {
                String fieldValue = ((EditText) fieldView.findViewById(R.id.field_input)).getText().toString();
                String fieldText = ((TextView) fieldView.findViewById(R.id.field_name)).getText().toString();
                String fieldUnit = ((EditText) fieldView.findViewById(R.id.field_input)).getHint().toString();

                // The hint is appended as a unit only when the field holds a value.
                shareFieldValues.add(fieldText + " = " + fieldValue + (fieldValue.equals("") ? "" : " " + fieldUnit));
            }

            // Join the lines into one string and send it to the Calculator activity to share it
            StringBuilder shareableString = new StringBuilder();
            for (String row : shareFieldValues) {
                // Each line, including the last, ends with a newline.
                shareableString.append(row).append("\n");
            }

            // The hosting activity must be a Calculator; any failure here or above ends in the
            // error toast instead of a crash.
            Calculator mainInstance = (Calculator) getActivity();
            mainInstance.shareText(shareableString.toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /** Will add a field to the view for each saved zone id (or each default one if none are saved), will also initialize the fieldViews array and relevant UI configurations */
    private void refreshFields() {
        // Empty the fieldsContainer layout
        fieldsContainer.removeAllViews();

        // Set the active layout to the active layout if it exists in the memory already, or set the default one in the defaultFields array as the active layout if an active one can't be found
        if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) {
            // A copy is taken so that swapping rows reorders activeFields without changing the
            // default list kept for later refreshes.
            activeFields = (ArrayList<String>)defaultFields.clone();
        } else {
            activeFields = (ArrayList<String>)Calculator.storage.getStringList(toolId + "_fields");
        }
        DateTime now = DateTime.now();

        // Define the new fieldViews array to initialize it
        fieldViews = new ArrayList<>();
        fieldInputs = new ArrayList<>();

        // View used to hold the field when dynamically generated, it is declared here to not redeclare the variable every time it goes through the loop below
        View fieldView;

        // Loop through the saved zone ids, at most 20 of them, and add a field for each known one to the view
        for (int i = 0; i < Math.min(20, activeFields.size()); i++) {
            // Saved ids that are not among the known zones get no row and are skipped.
            if (fieldDefinitions.containsKey(activeFields.get(i))) {
                // Get the field definition of the zone id at the index 'i', this will be used to continue to create the field in the view
                ArrayList<String> field = fieldDefinitions.get(activeFields.get(i));
                String zoneId = activeFields.get(i);
                String fieldCity = field.get(0);
                // The row is inflated unattached because it is added to the container explicitly
                // below.
                fieldView = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
                EditText fieldInput = fieldView.findViewById(R.id.field_input);
                // Set the field TextView text to the field name from the definition array
                TextView fieldName = fieldView.findViewById(R.id.field_name);
                fieldName.setText(fieldCity);
                // Clear the user input EditText hint
                fieldInput.setHint("");

                // Add the fieldViews array for later use
                fieldViews.add(fieldView);
                fieldInputs.add(fieldInput);

                // Add the view to the fields layout (DragLinearLayout)
                fieldsContainer.addView(fieldView);

                // Each row's value is kept in the fixed "yyyy-MM-dd HH:mm" pattern so pickDateTime
                // can parse it back with the same pattern and seed the pickers, for example
                // "2024-03-05 14:07".
                String currentZoneDate = now.withZone(DateTimeZone.forID(zoneId)).toString("yyyy-MM-dd HH:mm");
                fieldValues.put(zoneId, currentZoneDate);

                AbstractInstant zoneShifted = dateTimeFormatter.parseDateTime(currentZoneDate);
                fieldInput.setText(dateFormat.format(zoneShifted.toDate()) + " " + timeFormat.format(zoneShifted.toDate()));
                // The tag carries the zone id; both the click listener and pickDateTime read it
                // back to know which zone a row shows.
                fieldInput.setTag(zoneId);
                // The input cannot take focus, so a tap opens the date and time pickers instead of
                // the keyboard.
                fieldInput.setFocusable(false);
                fieldInput.setClickable(true);

                fieldInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickDateTime(view.getTag().toString());
                    }
                });
            }
        }

        // Go through all the child views of the fieldContainer and make each of them draggable by itself
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View fieldsContainerChild = fieldsContainer.getChildAt(i);
            // The whole row serves as its own drag handle.
            fieldsContainer.setViewDraggable(fieldsContainerChild, fieldsContainerChild);
        }
    }

    //
    // MISCELLANEOUS METHODS
    //

    /** Let the user pick a date and time in the given zone, then show that moment in the zone of every field */
    private void pickDateTime(String zoneId) {
        AbstractDateTime current = DateTime.parse(fieldValues.get(zoneId), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm"));
        int year = current.getYear();
        int month = current.getMonthOfYear() - 1;
        int day = current.getDayOfMonth();
        int hour = current.getHourOfDay();
        int minute = current.getMinuteOfHour();

        new DatePickerDialog(rootView.getContext(), (datePickerView, selectedYear, selectedMonth, selectedDay) -> {
            TimePickerDialog timePicker = new TimePickerDialog(rootView.getContext(), (timePickerView, selectedHour, selectedMinute) -> {
                String picked = new DateTime(selectedYear, selectedMonth + 1, selectedDay, selectedHour, selectedMinute).toString("yyyy-MM-dd HH:mm");
                DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
                // The picked wall-clock time is read as a moment in the zone of the tapped row,
                // and every row is then derived from that one moment.
                DateTime pickedDateTime = fmt.withZone(DateTimeZone.forID(zoneId)).parseDateTime(picked);
                // Every shown row, including the tapped one, is rewritten from the picked moment
                // and its stored value replaced, so later taps start from the new time.
                for (EditText fieldInput : fieldInputs) {
                    String currentZoneId = fieldInput.getTag().toString();
                    String currentZoneDate = pickedDateTime.withZone(DateTimeZone.forID(currentZoneId)).toString(fmt);
                    fieldValues.put(currentZoneId, currentZoneDate);
                    AbstractInstant currentZoneShifted = dateTimeFormatter.parseDateTime(currentZoneDate);
                    fieldInput.setText(dateFormat.format(currentZoneShifted.toDate()) + " " + timeFormat.format(currentZoneShifted.toDate()));
                }
            }, hour, minute, android.text.format.DateFormat.is24HourFormat(rootView.getContext()));
            timePicker.show();
        }, year, month, day).show();
    }

    //
    // CORE METHODS
    //

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_other_worldclock, container, false);

        KeypadController.hideKeypad();

        ArrayList<String> zoneIds = new ArrayList<>(DateTimeZone.getAvailableIDs());
        Collections.sort(zoneIds);
        for (String zoneId : zoneIds) {
            // The display name is the zone id with underscores shown as spaces, for example
            // "America/New_York" becomes "America/New York".
            fieldDefinitions.put(zoneId, new ArrayList<>(Arrays.asList(zoneId.replace("_", " "), "", "", "")));
        }

        // The defaults start with the device's own zone, then four fixed zones, each skipped if it
        // equals the device's zone, so no zone appears twice.
        String userZoneId = DateTimeZone.getDefault().getID();
        defaultFields.clear();
        defaultFields.add(userZoneId);
        if (!userZoneId.equals("America/New_York")) {
            defaultFields.add("America/New_York");
        }
        if (!userZoneId.equals("Europe/London")) {
            defaultFields.add("Europe/London");
        }
        if (!userZoneId.equals("Asia/Tokyo")) {
            defaultFields.add("Asia/Tokyo");
        }
        if (!userZoneId.equals("UTC")) {
            defaultFields.add("UTC");
        }

        // Set the fields DragLinearLayout variable to the layout
        fieldsContainer = rootView.findViewById(R.id.converter_fields_container);

        rootView.findViewById(R.id.btn_editfields).setOnClickListener(editFieldsBtn -> {
            Intent editFieldsIntent = new Intent(rootView.getContext(), Converter_Variables.class);
            editFieldsIntent.putExtra("toolId", toolId);
            editFieldsIntent.putExtra("toolFieldsObject", fieldDefinitions);
            editFieldsIntent.putStringArrayListExtra("toolActiveFields", activeFields);

            // The request code 20002 is matched in onActivityResult to rebuild the rows after the
            // field editor closes.
            startActivityForResult(editFieldsIntent, 20002);
        });

        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(menuBtn -> {
            shareResult();
        });

        fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));

        // Respond to a view swap event by swapping the field positions in the activeFields array and by saving the new field positions in the memory
        fieldsContainer.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                // Swap the positions in the activeFields array to match the new field positions
                int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
                int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
                String swapHolder =  activeFields.get(firstIndex);
                activeFields.set(firstIndex, activeFields.get(secondIndex));
                activeFields.set(secondIndex, swapHolder);

                Collections.swap(fieldViews, firstPosition, secondPosition);
                // The order is saved after every swap so the next refresh shows the rows in the
                // same order.
                Calculator.storage.putStringList(toolId + "_fields", activeFields);
            }
        });



        // Dates and times are shown in the device's locale format, while the stored values keep
        // the fixed pattern.
        dateFormat = android.text.format.DateFormat.getDateFormat(rootView.getContext());
        timeFormat = android.text.format.DateFormat.getTimeFormat(rootView.getContext());
        dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");

        refreshFields();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The rows are rebuilt whatever the result code, so a cancelled edit also reloads the
        // saved fields.
        if (requestCode == 20002) {
            refreshFields();
        }
    }
}
