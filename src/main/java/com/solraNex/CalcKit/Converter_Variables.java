/*
 * Lists a converter's units as checkbox rows for the user to tick and reorder, then saves the
 * ticked keys. The units now shown come first in their saved order, followed by the rest sorted by
 * label. The up and down buttons move row views inside list. save then reads the rows in their
 * on-screen order and takes each key from the row's tag, so the order of the views is the order
 * that gets stored.
 */
package com.solraNex.CalcKit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.tools.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The field editor of the unit converters. It gets the converter's id ("toolId"), its units
 * ("toolFieldsObject": unit key → label, symbol, from-base and to-base formulas) and the units
 * shown now ("toolActiveFields", in their order); the user ticks the units to show and moves them
 * up or down; Save stores the ticked keys in order under "<toolId>_fields" and returns RESULT_OK.
 */
public class Converter_Variables extends Activity {

    private String toolId;
    private LinearLayout list;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converter_variables);
        // Creates the store if none exists yet, because save writes to it.
        if (Calculator.storage == null) Calculator.storage = new PreferenceStore(this);

        toolId = getIntent().getStringExtra("toolId");
        HashMap<String, ArrayList<String>> fields = (HashMap<String, ArrayList<String>>) getIntent().getSerializableExtra("toolFieldsObject");
        ArrayList<String> active = getIntent().getStringArrayListExtra("toolActiveFields");
        if (fields == null) fields = new HashMap<>();
        if (active == null) active = new ArrayList<>();

        list = findViewById(R.id.converter_variables_list);
        for (String key : active) {
            // Active keys missing from the table get no row, so saving drops them.
            if (fields.containsKey(key)) addRow(key, fields.get(key), true);
        }
        List<String> others = new ArrayList<>(fields.keySet());
        others.removeAll(active);
        // The lambda below cannot capture fields because fields is reassigned above, so it uses
        // this unchanged copy.
        HashMap<String, ArrayList<String>> units = fields;
        others.sort((a, b) -> units.get(a).get(0).compareToIgnoreCase(units.get(b).get(0)));
        for (String key : others) addRow(key, fields.get(key), false);

        findViewById(R.id.converter_variables_save).setOnClickListener(v -> save());
        findViewById(R.id.converter_variables_cancel).setOnClickListener(v -> finish());
    }

    private void addRow(String key, ArrayList<String> unit, boolean checked) {
        View row = getLayoutInflater().inflate(R.layout.converter_variables_item, list, false);
        // save reads the unit key back from this tag.
        row.setTag(key);
        CheckBox check = row.findViewById(R.id.converter_variables_item_check);
        check.setText(unit.get(0) + " (" + unit.get(1) + ")");
        check.setChecked(checked);
        // Every row's checkbox has the same id, so automatic state restore would give them all one
        // state; turning it off keeps the tick set here.
        check.setSaveEnabled(false);
        row.findViewById(R.id.converter_variables_item_up).setOnClickListener(v -> move(row, -1));
        row.findViewById(R.id.converter_variables_item_down).setOnClickListener(v -> move(row, 1));
        list.addView(row);
    }

    private void move(View row, int step) {
        int to = list.indexOfChild(row) + step;
        // Moving the first row up or the last row down does nothing: with 3 rows, row 0 and step
        // -1 give -1, so it returns.
        if (to < 0 || to >= list.getChildCount()) return;
        list.removeView(row);
        list.addView(row, to);
    }

    private void save() {
        ArrayList<String> chosen = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (((CheckBox) row.findViewById(R.id.converter_variables_item_check)).isChecked()) chosen.add((String) row.getTag());
        }
        // At least one unit must be ticked; otherwise nothing is stored and the editor stays open.
        if (chosen.isEmpty()) {
            Toast.makeText(this, R.string.converter_variables_none, Toast.LENGTH_SHORT).show();
            return;
        }
        // The converter reads the same toolId + "_fields" key when it rebuilds its fields.
        Calculator.storage.putStringList(toolId + "_fields", chosen);
        setResult(RESULT_OK);
        finish();
    }
}
