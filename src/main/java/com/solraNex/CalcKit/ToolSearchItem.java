/*
 * Holds one searchable tool entry, built by one of three constructors that each fill a different
 * subset of fields. Fields a constructor does not set stay null, so callers of getPos, getView,
 * getIcon, getId or getTags must allow for null.
 */
package com.solraNex.CalcKit;

import android.view.View;

public class ToolSearchItem {
    private String category, tags, title;
    /**
     * These are boxed Integers, so a value the constructor never set reads as null, not 0.
     */
    private Integer icon, id, pos;
    private View view;

    public ToolSearchItem(Integer POS, Integer ID, View VIEW, String TITLE, String CATEGORY, String TAGS) {
        pos = POS;
        id = ID;
        view = VIEW;
        title = TITLE;
        category = CATEGORY;
        tags = TAGS;
    }

    public ToolSearchItem(Integer ID, Integer ICON, String TITLE, String CATEGORY, String TAGS) {
        id = ID;
        icon = ICON;
        title = TITLE;
        category = CATEGORY;
        tags = TAGS;
    }

    /**
     * Sets only icon, title and category; id, pos, tags and view stay null.
     */
    public ToolSearchItem(Integer ICON, String TITLE, String CATEGORY) {
        icon = ICON;
        title = TITLE;
        category = CATEGORY;
    }

    // Getters
    public String getCategory() {
        return category;
    }

    public Integer getIcon() {
        return icon;
    }

    public Integer getId() {
        return id;
    }

    public Integer getPos() {
        return pos;
    }

    public String getTitle() {
        return title;
    }

    public String getTags() {
        return tags;
    }

    public View getView() {
        return view;
    }
}
