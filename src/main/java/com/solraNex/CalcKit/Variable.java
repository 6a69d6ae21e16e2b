/*
 * Pairs an id with its input field and formulas; getFieldValue reads the field's current text on
 * each call.
 */
package com.solraNex.CalcKit;

import android.widget.EditText;

public class Variable {
    private String id;
    private EditText field;
    private String[] formulas;

    public Variable(String ID, EditText FIELD, String[] FORMULAS) {
        id = ID;
        field = FIELD;
        formulas = FORMULAS;
        // The field carries the id as its tag, so the id can be read back from the view itself.
        field.setTag(ID);
    }

    public String[] getFormulas() {
        return formulas;
    }

    public String getFieldValue() {
        return field.getText().toString();
    }

    public String getId() {
        return id;
    }

    public EditText getField() {
        return field;
    }
}
