/*
 * Holds one entry for a searchable list (an icon value, a title, a category and an optional id
 * string), set only by the constructors and read back through getters.
 */
package com.solraNex.CalcKit;

public class SearchListItem {

    private Integer icon;
    private String title, category, idString;

    /**
     * Leaves idString unset, so getIdString returns null for items built with this constructor.
     */
    public SearchListItem(Integer _icon, String _title, String _category) {
        this.icon = _icon;
        this.title = _title;
        this.category = _category;
    }

    public SearchListItem(Integer _icon, String _title, String _catrgory, String _idString) {
        this.icon = _icon;
        this.title = _title;
        this.category = _catrgory;
        this.idString = _idString;
    }

    public String getCategory() {
        return category;
    }

    public Integer getIcon() {
        return icon;
    }

    public String getIdString() {
        return idString;
    }

    public String getTitle() {
        return title;
    }
}
