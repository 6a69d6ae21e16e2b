/*
 * Wraps the app's default SharedPreferences with typed getters and setters. Missing string keys
 * fall back to emptyString and missing booleans to false. Lists are stored as one string joined
 * with a fixed separator and split again on read, so an element containing that separator does not
 * survive a round trip. Writes go through apply, which commits asynchronously.
 */
package app.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class PreferenceStore {
    private SharedPreferences prefs;
    private String emptyString = "";

    public PreferenceStore(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * getClass on a null reference throws NullPointerException, so these checks reject null keys
     * or values before anything is written.
     */
    public void checkKey(String k) {
        k.getClass();
    }

    public void checkValue(String v) {
        v.getClass();
    }

    public Map<String, ?> getAllValues() {
        return prefs.getAll();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * A missing key yields an empty list. Any element that is not a valid int makes parseInt throw
     * NumberFormatException.
     */
    public ArrayList<Integer> getIntList(String key) {
        ArrayList<String> tempList = new ArrayList<String>(Arrays.asList(TextUtils.split(
                prefs.getString(key,emptyString),"\u201a\u2017\u201a"
        )));

        ArrayList<Integer> finalList = new ArrayList<Integer>();
        for (String each: tempList) {
            finalList.add(Integer.parseInt(each));
        }
        return finalList;
    }

    public ArrayList<String> getStringList(String key) {
        ArrayList<String> tempList = new ArrayList<String>(Arrays.asList(TextUtils.split(
                prefs.getString(key, emptyString),"\u201a\u2017\u201a"
        )));

        return tempList;
    }

    public String getString(String key) {
        return prefs.getString(key, emptyString);
    }

    public void putBoolean(String key, boolean value) {
        checkKey(key);
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * The key is checked but the list is not. Elements are joined with the same separator the list
     * getters split on.
     */
    public void putStringList(String key, ArrayList<String> values) {
        checkKey(key);
        String[] stringArray = values.toArray(new String[values.size()]);
        prefs.edit().putString(key, TextUtils.join("\u201a\u2017\u201a", stringArray)).apply();
    }

    public void putString(String key, String value) {
        checkKey(key);
        checkValue(value);
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
