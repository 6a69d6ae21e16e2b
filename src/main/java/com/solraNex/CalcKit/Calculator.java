/*
 * Hosts every screen of the app in one container and routes between them. onCreate loads the
 * stored settings into static fields and wires the navbar buttons; when no mode is stored it asks
 * for simple or extended mode, and that choice seeds the stored folder list. Screens open through
 * showScreen, which names each back-stack entry by an id: a tool id, "search", "progcalc" or
 * "folder:" plus a folder id. currentId reads the top name, and updateNavbar, run on each
 * back-stack change, derives the navbar title and buttons from it. Folders and custom tools are
 * JSON strings in the private preferences, parsed again on each read, while favourites and recents
 * go through the static PreferenceStore.
 */
package com.solraNex.CalcKit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tools.CategoryFragment;
import app.tools.FavoritesFragment;
import app.tools.PreferenceStore;
import app.tools.ProgCalcToolFragment;
import app.tools.ProgCalcToolsFragment;
import app.tools.ResourceFragment;
import app.tools.SearchFragment;
import app.tools.SubcategoryFragment;

/**
 * The main activity: a navbar, the screen container and the keypad. Every screen is a fragment;
 * opening one puts it on the back stack under its id, so Back returns to the previous screen.
 */
public class Calculator extends FragmentActivity {
    /** The default preferences, through the list format of PreferenceStore. */
    public static PreferenceStore storage;
    /**
     * Read from "pref_decimalplaces" in onCreate; 4 is both the field's start value and the
     * fallback when the key is absent.
     */
    public static int decimalPlaces = 4;
    /**
     * Read from "pref_numberformat" in onCreate, with 1 as the fallback.
     */
    public static int numberFormat = 1;
    /**
     * Loaded from the "pref_thousandsseparator" key, false when the key is absent.
     */
    public static boolean formatResults;
    /**
     * Set in onCreate from the stored mode, or by setMode once the mode dialog is answered; it
     * also picks the Alt tool lists when folders are seeded.
     */
    public static boolean extendedMode;

    /**
     * Name of the private preferences file that holds the settings, the mode, the "folders" JSON
     * and the "progcalc_tools" JSON.
     */
    private static final String PREFS = "com.example.calckit";
    /**
     * The order here is the order of the seeded folders; each entry becomes both the folder id and
     * its "predefined" key.
     */
    private static final String[] CATEGORIES = {"math_algebra", "math_geometry", "elo", "finance", "health", "convert", "other"};
    /** Back stack names of the screens that are not tools: search, the custom tools, a folder by its id. */
    private static final String SEARCH = "search";
    /**
     * Back-stack name of the custom tools list; openCategory also accepts it as a folder id and
     * routes it there.
     */
    private static final String PROGCALC = "progcalc";
    /**
     * Prefix of folder back-stack names, so a folder with id "finance" is stacked as
     * "folder:finance"; titleOf and updateNavbar match on it.
     */
    private static final String FOLDER = "folder:";
    /** The fragment class of each catalogue calculator. */
    private static final Map<String, Class<? extends Fragment>> TOOLS = new HashMap<>();

    /**
     * Same file as PREFS, opened in onCreate; every folder and custom tool read and write goes
     * through it.
     */
    private SharedPreferences prefs;

    /**
     * The order of steps matters: the static settings and storage are set before the layout is
     * inflated, and the listener is added before the first updateNavbar. The home screen is
     * committed with commitNow so that the back stack is settled when updateNavbar reads it right
     * after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced on each create, so the static field always refers to the current activity's
        // store.
        storage = new PreferenceStore(this);
        prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        decimalPlaces = prefs.getInt("pref_decimalplaces", 4);
        numberFormat = prefs.getInt("pref_numberformat", 1);
        formatResults = prefs.getBoolean("pref_thousandsseparator", false);
        setContentView(R.layout.activity_calculator);
        // Attaches the keypad to the root view before any screen is shown, since showScreen and
        // onBackPressed call into KeypadController.
        KeypadController.attachKeypad(findViewById(R.id.calculator_root));

        findViewById(R.id.navbar_btn_favorite).setOnClickListener(v -> toggleFavorite());
        findViewById(R.id.navbar_btn_search).setOnClickListener(v -> openSearch());
        findViewById(R.id.navbar_btn_folders).setOnClickListener(v -> chooseFolder());
        findViewById(R.id.navbar_btn_customtools).setOnClickListener(v -> openCategory(PROGCALC));
        // Keeps the navbar in step with every push and pop, including those made by Back and by
        // popBackStack in setMode.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateNavbar);
        // Only on a fresh start: after a recreation the fragment manager restores the screens
        // itself, and adding the home screen again would stack a second copy.
        if (savedInstanceState == null) {
            // The home screen goes in without addToBackStack, so it has no entry and currentId
            // reads null on it.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FavoritesFragment()).commitNow();
        }
        updateNavbar();

        // The mode is absent until the dialog below is answered; modeNone is the fallback that
        // triggers the dialog.
        int mode = prefs.getInt("pref_mode", ToolResources.modeNone);
        if (mode == ToolResources.modeNone) {
            // Not cancelable, so the only way out is to pick an item. Item 0 maps to simple mode
            // and item 1 to advanced mode.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mode_title)
                    .setCancelable(false)
                    .setItems(new CharSequence[]{getString(R.string.mode_simple), getString(R.string.mode_extended)},
                            (dialog, which) -> setMode(which == 0 ? ToolResources.modeSimple : ToolResources.modeAdvanced))
                    .show();
        } else {
            // Any stored mode other than modeAdvanced counts as simple.
            extendedMode = mode == ToolResources.modeAdvanced;
        }

        // A pinned shortcut's JSON arrives under this extra; it is opened only on a fresh create,
        // so a rotation does not open the tool a second time.
        String shortcutTool = getIntent().getStringExtra("OpenFromShortcut");
        if (savedInstanceState == null && shortcutTool != null) openShortcut(shortcutTool);
    }

    /** Opens the custom tool ({title, calculator, id}) that a pinned launcher shortcut carries. */
    private void openShortcut(String json) {
        // Both a parse failure and a missing "id" throw here (getString, unlike optString,
        // throws), and either ends in the toast.
        try {
            // Routed through openTool, so the id is resolved like any other and also lands in the
            // recents.
            openTool(new JSONObject(json).getString("id"));
        } catch (Exception e) {
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /** Stores the mode, seeds the folders once from its lists and shows the home screen again. */
    private void setMode(int mode) {
        // Set before the folders are built, because categoryTools below reads it to choose the
        // simple or the Alt lists.
        extendedMode = mode == ToolResources.modeAdvanced;
        SharedPreferences.Editor editor = prefs.edit().putInt("pref_mode", mode);
        // Seeds only when no "folders" key exists, so folders the user has already edited are
        // never overwritten by a later setMode.
        if (!prefs.contains("folders")) {
            JSONArray folders = new JSONArray();
            for (String category : CATEGORIES) {
                // A failure here skips only that category's folder; the others are still added, in
                // CATEGORIES order.
                try {
                    // The empty title makes folderTitle fall back to the category's title resource
                    // through the "predefined" key.
                    folders.put(new JSONObject()
                            .put("id", category)
                            .put("title", "")
                            .put("predefined", category)
                            .put("tools", new JSONArray(categoryTools(category, extendedMode))));
                } catch (Exception ignored) {}
            }
            // The folders and the mode go into the same editor, so a single commit writes both
            // together.
            editor.putString("folders", folders.toString());
        }
        // commit writes synchronously, so anything that reads "folders" right after already sees
        // the seeded list.
        editor.commit();
        // Pops every named entry down to the home screen, so no screen opened before the mode
        // choice stays on the stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Rebuilt without a back-stack entry, so it is again the home screen that currentId
        // reports as null.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FavoritesFragment()).commit();
    }

    /**
     * Maps a category key to its tool list for the chosen mode. "health" has the same list in both
     * modes, and any key not listed, including "other", falls through to the other lists.
     */
    private static List<String> categoryTools(String category, boolean extended) {
        switch (category) {
            case "math_algebra": return extended ? ToolResources.mathAlgebraToolsAlt : ToolResources.mathAlgebraTools;
            case "math_geometry": return extended ? ToolResources.mathGeometryToolsAlt : ToolResources.mathGeometryTools;
            case "elo": return extended ? ToolResources.eloToolsAlt : ToolResources.eloTools;
            case "finance": return extended ? ToolResources.financeToolsAlt : ToolResources.financeTools;
            case "health": return ToolResources.healthTools;
            case "convert": return extended ? ToolResources.convertToolsAlt : ToolResources.convertTools;
            default: return extended ? ToolResources.otherToolsAlt : ToolResources.otherTools;
        }
    }

    /** Opens a catalogue tool, a group, a resource page or a custom tool by its id. */
    public void openTool(String id) {
        // Fragment type is chosen by the first map that holds the id, in this order: catalogue
        // calculator, subcategory, resource page, then custom tool. An id present in two maps
        // opens as the earlier kind.
        Fragment fragment;
        try {
            if (ToolResources.calculators.containsKey(id)) {
                // Built by reflection from TOOLS; any failure in this lookup or construction falls
                // to the catch below, and the recents stay untouched.
                fragment = TOOLS.get(id).getDeclaredConstructor().newInstance();
            } else if (ToolResources.subcategories.containsKey(id)) {
                fragment = withArgument(new SubcategoryFragment(), "subcategory", id);
            } else if (ToolResources.resourceTools.containsKey(id)) {
                // Resource pages are bundled HTML assets named after the id, so "x" loads
                // "resources/x.html" from the assets.
                fragment = withArgument(new ResourceFragment(), "url", "file:///android_asset/resources/" + id + ".html");
            } else if (customToolIndex(id) >= 0) {
                // The custom tool is passed by its current index in "progcalc_tools", not by id,
                // so the index must still hold this tool when the fragment reads it.
                fragment = withArgument(new ProgCalcToolFragment(), "position", customToolIndex(id));
            } else {
                // Unknown ids show the error toast and change neither the recents nor the screen.
                Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Moves the id to the front without duplicating it: recents [a, b, c] and opening c give
        // [c, a, b], and a new id d gives [d, a, b, c]. The list is never trimmed here.
        ArrayList<String> recent = storage.getStringList("recentToolsList");
        recent.remove(id);
        recent.add(0, id);
        storage.putStringList("recentToolsList", recent);
        // Uses the tool id as the back-stack name, which is what updateNavbar, titleOf and
        // toggleFavorite read back.
        showScreen(fragment, id);
    }

    /**
     * Gives the fragment a fresh arguments bundle with a single string entry; any arguments set
     * earlier are replaced.
     */
    private static Fragment withArgument(Fragment fragment, String key, String value) {
        Bundle arguments = new Bundle();
        arguments.putString(key, value);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Int version for positions; a position of -1 from openCategory is passed as is.
     */
    private static Fragment withArgument(Fragment fragment, String key, int value) {
        Bundle arguments = new Bundle();
        arguments.putInt(key, value);
        fragment.setArguments(arguments);
        return fragment;
    }

    /** Opens the search over every tool, with an empty query. */
    public void openSearch() {
        ((SearchView) findViewById(R.id.navbar_search_search)).setQuery("", false);
        // SEARCH is the fixed name, so a second search opened on top of a search replaces it in
        // showScreen.
        showScreen(new SearchFragment(), SEARCH);
    }

    /** Offers the folders by title; the one picked opens. */
    private void chooseFolder() {
        // The array is read once here and captured by the click listener, so a pick resolves
        // against the list that was shown.
        JSONArray folders = folders();
        CharSequence[] titles = new CharSequence[folders.length()];
        // A non-object entry yields a null here, which folderTitle turns into an empty title.
        for (int i = 0; i < titles.length; i++) titles[i] = folderTitle(folders.optJSONObject(i));
        new AlertDialog.Builder(this)
                .setTitle(R.string.navbar_folders)
                .setItems(titles, (dialog, which) -> openCategory(folders.optJSONObject(which).optString("id")))
                .show();
    }

    /** Opens a folder by its id, or the custom tools for "progcalc", with an empty query. */
    public void openCategory(String folderId) {
        ((SearchView) findViewById(R.id.navbar_categorysearch_search)).setQuery("", false);
        // The custom tools list is not a stored folder, so it bypasses the folder lookup.
        if (folderId.equals(PROGCALC)) {
            showScreen(new ProgCalcToolsFragment(), PROGCALC);
            return;
        }
        JSONArray folders = folders();
        int position = -1;
        // The loop does not stop at a match, so the last folder with this id wins; if none
        // matches, -1 is passed on to CategoryFragment.
        for (int i = 0; i < folders.length(); i++) {
            if (folderId.equals(folders.optJSONObject(i).optString("id"))) position = i;
        }
        // Named "folder:" plus the id, so updateNavbar treats it as a list and shows the category
        // search field.
        showScreen(withArgument(new CategoryFragment(), "position", position), FOLDER + folderId);
    }

    /** The stored custom tools: {title, calculator, id}. */
    private JSONArray customTools() {
        // The key defaults to "[]", so no stored list reads as empty; unparsable JSON also reads
        // as empty instead of throwing.
        try {
            return new JSONArray(prefs.getString("progcalc_tools", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** The index in "progcalc_tools" of the custom tool with this id, -1 if there is none. */
    private int customToolIndex(String id) {
        // The list is re-parsed from preferences on each call, so the index is found against what
        // is stored now.
        JSONArray tools = customTools();
        for (int i = 0; i < tools.length(); i++) {
            // Entries that are not objects are skipped; with duplicate ids the first one is
            // returned.
            if (tools.optJSONObject(i) != null && id.equals(tools.optJSONObject(i).optString("id"))) return i;
        }
        return -1;
    }

    /** Offers the custom tool's JSON for editing; saved, it replaces the tool, which shows again. */
    public void editTool(int position) {
        // A position out of range gives null; toString(2) then throws, and the catch shows the
        // text "null", which String.valueOf produces.
        JSONObject tool = customTools().optJSONObject(position);
        EditText editor = new EditText(this);
        try {
            // Pretty-printed with an indent of 2 spaces so the JSON is readable in the dialog.
            editor.setText(tool.toString(2));
        } catch (Exception e) {
            editor.setText(String.valueOf(tool));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.progcalc_edit_title)
                .setView(editor)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.progcalc_edit_save, (dialog, which) -> saveTool(position, editor.getText().toString()))
                .show();
    }

    /**
     * Replaces the tool at this index with the edited JSON and shows it again. Any failure (bad
     * index, invalid JSON) shows the toast before anything is stored.
     */
    private void saveTool(int position, String json) {
        try {
            JSONArray tools = customTools();
            // The old id is read before the replacement, because the edit may change the id and
            // the screen on top is still named by the old one.
            String shown = tools.getJSONObject(position).optString("id");
            JSONObject tool = new JSONObject(json);
            // Overwrites the slot in place, so the other tools keep their indices.
            tools.put(position, tool);
            // Written synchronously, so the ProgCalcToolFragment built below reads the new JSON
            // from the same position.
            prefs.edit().putString("progcalc_tools", tools.toString()).commit();
            // Pops the edited tool's screen when it is on top; showScreen would not catch this
            // itself when the new id differs from the old name.
            if (shown.equals(currentId())) getSupportFragmentManager().popBackStackImmediate();
            // Stacked under the new id, so the navbar title and favourite state follow the edited
            // tool.
            showScreen(withArgument(new ProgCalcToolFragment(), "position", position), tool.optString("id"));
        } catch (Exception e) {
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /** The stored folders: {id, title, predefined, tools}. */
    private JSONArray folders() {
        // Same fallback as customTools: a missing key or unparsable JSON reads as an empty list.
        try {
            return new JSONArray(prefs.getString("folders", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** A folder's title; a predefined folder without one shows its category's title. */
    private String folderTitle(JSONObject folder) {
        // A null folder gives an empty title and no category, so the result is "".
        String title = folder == null ? "" : folder.optString("title");
        Integer category = folder == null ? null : ToolResources.categoryTitles.get(folder.optString("predefined"));
        // A title set by the user always wins; only an empty title on a folder whose "predefined"
        // key is in categoryTitles shows that category's string resource.
        return title.isEmpty() && category != null ? getString(category) : title;
    }

    /** Shows a screen over the current one; a screen of the same name is replaced, not stacked. */
    private void showScreen(Fragment fragment, String id) {
        // Each screen change first hides the keypad and soft keyboard and clears the focus, so
        // neither carries over to the new screen.
        onToolPageChanged();
        // Popping a same-named top entry keeps one entry per screen: opening "search" over
        // "search" leaves one search entry, not two.
        if (id.equals(currentId())) getSupportFragmentManager().popBackStackImmediate();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(id)
                .commit();
        // Runs the queued replace right away, so currentId already returns the new name when this
        // returns, and a showScreen or saveTool that follows sees it.
        getSupportFragmentManager().executePendingTransactions();
    }

    /** The id of the screen on top, null on the home screen. */
    private String currentId() {
        // Entries are named in showScreen; the topmost name is the id of the visible screen.
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        return count == 0 ? null : manager.getBackStackEntryAt(count - 1).getName();
    }

    /**
     * Resolves a back-stack name to its navbar title. Search and the custom tools list use fixed
     * strings, and folder names go through folderTitle. Catalogue ids are looked up in
     * calculators, then resource pages, then subcategories, each entry holding a string resource
     * id under "title"; anything else is tried as a custom tool, and "" comes back when nothing
     * matches.
     */
    private String titleOf(String id) {
        if (id.equals(SEARCH)) return getString(R.string.search_title);
        if (id.equals(PROGCALC)) return getString(R.string.category_progcalc);
        if (id.startsWith(FOLDER)) {
            JSONArray folders = folders();
            for (int i = 0; i < folders.length(); i++) {
                // Rebuilds the "folder:" name of each stored folder and compares it with the whole
                // id, so "folder:finance" matches only the folder whose id is "finance".
                if (id.equals(FOLDER + folders.optJSONObject(i).optString("id"))) return folderTitle(folders.optJSONObject(i));
            }
            return "";
        }
        Map<String, Object> entry = ToolResources.calculators.get(id);
        if (entry == null) entry = ToolResources.resourceTools.get(id);
        if (entry == null) entry = ToolResources.subcategories.get(id);
        if (entry != null) return getString((Integer) entry.get("title"));
        int custom = customToolIndex(id);
        return custom >= 0 ? customTools().optJSONObject(custom).optString("title") : "";
    }

    /**
     * Shows the title of the screen on top; the search, folder and custom tools buttons on the home
     * screen, the search field of a list or of the search, and the favourite toggle on a tool.
     */
    private void updateNavbar() {
        // A null id means the home screen; list covers stored folders and the custom tools list.
        String id = currentId();
        boolean list = id != null && (id.startsWith(FOLDER) || id.equals(PROGCALC));
        boolean search = SEARCH.equals(id);
        ((TextView) findViewById(R.id.navbar_default_title)).setText(id == null ? getString(R.string.app_name) : titleOf(id));
        // The clear button is hidden on every screen change.
        findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
        // The search, folders and custom tools buttons show only on the home screen.
        findViewById(R.id.navbar_btn_search).setVisibility(id == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.navbar_btn_folders).setVisibility(id == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.navbar_btn_customtools).setVisibility(id == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.navbar_categorysearch_search).setVisibility(list ? View.VISIBLE : View.GONE);
        findViewById(R.id.navbar_search_search).setVisibility(search ? View.VISIBLE : View.GONE);
        // The favourite toggle shows only on a tool screen: not on the home screen, on a list or
        // on the search.
        findViewById(R.id.navbar_btn_favorite).setVisibility(id == null || list || search ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.navbar_btn_favorite)).setText(
                storage.getStringList("favoriteToolsList").contains(id) ? R.string.navbar_favorite_on : R.string.navbar_favorite_off);
    }

    /** Adds the open tool to the favourites on the home screen, or removes it. */
    private void toggleFavorite() {
        // The toggle is visible only on a tool screen, so the id is the open tool's id.
        String id = currentId();
        ArrayList<String> favorites = storage.getStringList("favoriteToolsList");
        // remove returns true only when the id was present, so a present id is removed and a
        // missing one is appended at the end.
        if (!favorites.remove(id)) favorites.add(id);
        storage.putStringList("favoriteToolsList", favorites);
        // Refreshes the toggle's on/off text at once, since toggling does not change the back
        // stack and so does not fire the listener.
        updateNavbar();
    }

    /** Appends a custom tool ({title, calculator, id}) to the stored list and confirms it. */
    public void addCustomCalculator(String json) {
        try {
            // Parsed directly rather than through customTools, so an unparsable stored list throws
            // and ends in the toast, and nothing is written.
            JSONArray tools = new JSONArray(prefs.getString("progcalc_tools", "[]"));
            // Appended without any id check; if the id repeats, customToolIndex and openTool find
            // the earlier tool first.
            tools.put(new JSONObject(json));
            prefs.edit().putString("progcalc_tools", tools.toString()).commit();
            Toast.makeText(this, R.string.progcalc_custom_tool_saved, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /** Hands the text to other apps. */
    public void shareText(String text) {
        // A plain-text send intent, wrapped in the system chooser below.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }

    /** Called when a tool's pages turn: hides the keypad and the soft keyboard and drops the focus. */
    public void onToolPageChanged() {
        KeypadController.hideKeypad();
        // The focused view is taken before the keyboard is hidden, so its focus can be cleared
        // afterwards.
        View focused = getCurrentFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(findViewById(R.id.calculator_root).getWindowToken(), 0);
        if (focused != null) focused.clearFocus();
        // Moves the focus request to the title so that no input field is left focused.
        findViewById(R.id.navbar_default_title).requestFocus();
    }

    /**
     * While the keypad is visible, Back only closes it; the next Back pops the top screen, or
     * leaves the app when the home screen is on top.
     */
    @Override
    public void onBackPressed() {
        if (KeypadController.isKeypadVisible()) {
            onToolPageChanged();
        } else {
            super.onBackPressed();
        }
    }

    static {
        // Catalogue ids to fragment classes, filled once when the class loads. openTool creates
        // these through getDeclaredConstructor().newInstance(), so each class needs a no-argument
        // constructor that reflection can reach.
        TOOLS.put("math_equations_linear", app.tools.LinearEquationFragment.class);
        TOOLS.put("math_equations_quadratic", app.tools.QuadraticFragment.class);
        TOOLS.put("math_equations_cubic", app.tools.CubicEquationFragment.class);
        TOOLS.put("math_equations_2x2", app.tools.LinearEquationsFragment.class);
        TOOLS.put("math_equations_3x3", app.tools.ThreeByThreeEquationsFragment.class);
        TOOLS.put("math_algebra_average", app.tools.AverageFragment.class);
        TOOLS.put("math_algebra_primenumber", app.tools.PrimeNumberFragment.class);
        TOOLS.put("math_algebra_proportion", app.tools.ProportionFragment.class);
        TOOLS.put("math_algebra_fractionsimplifier", app.tools.FractionSimplifierFragment.class);
        TOOLS.put("math_algebra_decimaltofraction", app.tools.DecimalToFractionFragment.class);
        TOOLS.put("math_algebra_gcflcm", app.tools.AlgebraGcfLcmFragment.class);
        TOOLS.put("math_algebra_combinations", app.tools.AlgebraCombinationsFragment.class);
        TOOLS.put("math_matrix", app.tools.MatrixFragment.class);
        TOOLS.put("math_algebra_percent", app.tools.PercentFragment.class);
        TOOLS.put("math_geometry_triangle", app.tools.TriangleFragment.class);
        TOOLS.put("math_geometry_righttriangle", app.tools.RightTriangleFragment.class);
        TOOLS.put("math_geometry_square", app.tools.SquareGeometryFragment.class);
        TOOLS.put("math_geometry_rectangle", app.tools.RectangleToolFragment.class);
        TOOLS.put("math_geometry_parallelogram", app.tools.ParallelogramFragment.class);
        TOOLS.put("math_geometry_rhombus", app.tools.RhombusFragment.class);
        TOOLS.put("math_geometry_trapezoid", app.tools.TrapezoidFragment.class);
        TOOLS.put("math_geometry_trapez", app.tools.IsoscelesTrapezoidFragment.class);
        TOOLS.put("math_geometry_hexagon", app.tools.HexagonFragment.class);
        TOOLS.put("math_geometry_polygon", app.tools.PolygonFragment.class);
        TOOLS.put("math_geometry_circle", app.tools.CircleFragment.class);
        TOOLS.put("math_geometry_circlesegment", app.tools.CircleSegmentFragment.class);
        TOOLS.put("math_geometry_circlesector", app.tools.CircleSectorFragment.class);
        TOOLS.put("math_geometry_ellipse", app.tools.EllipseFragment.class);
        TOOLS.put("math_geometry_cube", app.tools.CubeToolFragment.class);
        TOOLS.put("math_geometry_cuboid", app.tools.CuboidFragment.class);
        TOOLS.put("math_geometry_prism", app.tools.PrismFragment.class);
        TOOLS.put("math_geometry_pyramid", app.tools.PyramidFragment.class);
        TOOLS.put("math_geometry_pyramidalfrustum", app.tools.PyramidalFrustumFragment.class);
        TOOLS.put("math_geometry_tetrahedron", app.tools.TetrahedronFragment.class);
        TOOLS.put("math_geometry_octahedron", app.tools.OctahedronFragment.class);
        TOOLS.put("math_geometry_dodecahedron", app.tools.DodecahedronFragment.class);
        TOOLS.put("math_geometry_icosahedron", app.tools.IcosahedronFragment.class);
        TOOLS.put("math_geometry_cylinder", app.tools.CylinderFragment.class);
        TOOLS.put("math_geometry_cylinderplaneface", app.tools.CylinderFaceFragment.class);
        TOOLS.put("math_geometry_cone", app.tools.ConeFragment.class);
        TOOLS.put("math_geometry_conefrustum", app.tools.ConeFrustumFragment.class);
        TOOLS.put("math_geometry_sphere", app.tools.SphereFragment.class);
        TOOLS.put("math_geometry_sphericalcap", app.tools.SphericalCapFragment.class);
        TOOLS.put("math_geometry_sphericalsector", app.tools.SphericalSectorFragment.class);
        TOOLS.put("math_geometry_sphericalsegment", app.tools.SphericalSegmentFragment.class);
        TOOLS.put("math_geometry_sphericalwedge", app.tools.SphericalWedgeFragment.class);
        TOOLS.put("math_geometry_torus", app.tools.TorusToolFragment.class);
        TOOLS.put("math_analytics_distance2points2d", app.tools.Distance2Points2dFragment.class);
        TOOLS.put("math_analytics_distance2points3d", app.tools.Distance2Points3dFragment.class);
        TOOLS.put("math_analytics_trianglearea", app.tools.TriangleAreaFragment.class);
        TOOLS.put("math_analytics_circleequation", app.tools.CircleEquationFragment.class);
        TOOLS.put("math_analytics_sphereequation", app.tools.SphereEquationFragment.class);
        TOOLS.put("elo_ohmslaw", app.tools.OhmsLawFragment.class);
        TOOLS.put("elo_powertriangle", app.tools.PowerTriangleFragment.class);
        TOOLS.put("elo_ydtransform", app.tools.YdTransformFragment.class);
        TOOLS.put("elo_voltageregulator", app.tools.VoltageRegulatorFragment.class);
        TOOLS.put("elo_555timer", app.tools.Timer555Fragment.class);
        TOOLS.put("elo_capacitivereactance", app.tools.CapacitiveReactanceFragment.class);
        TOOLS.put("elo_inductivereactance", app.tools.InductiveReactanceFragment.class);
        TOOLS.put("elo_resonance", app.tools.EloResonanceFragment.class);
        TOOLS.put("elo_batterylife", app.tools.BatteryLifeFragment.class);
        TOOLS.put("elo_wireresistivity", app.tools.WireResistivityFragment.class);
        TOOLS.put("elo_transformerratio", app.tools.TransformerRatioFragment.class);
        TOOLS.put("elo_adc", app.tools.EloAdcFragment.class);
        TOOLS.put("elo_operationalamplifier", app.tools.OpAmpFragment.class);
        TOOLS.put("elo_filters", app.tools.EloFiltersFragment.class);
        TOOLS.put("elo_ledresistor", app.tools.LedResistorFragment.class);
        TOOLS.put("elo_frequency", app.tools.EloFrequencyFragment.class);
        TOOLS.put("elo_components", app.tools.EloComponentsFragment.class);
        TOOLS.put("elo_inductorcolor", app.tools.InductorColorFragment.class);
        TOOLS.put("elo_resistorcolor", app.tools.ResistorColorFragment.class);
        TOOLS.put("elo_voltagedivider", app.tools.VoltageDividerFragment.class);
        TOOLS.put("finance_tip", app.tools.FinanceTipFragment.class);
        TOOLS.put("finance_vat", app.tools.FinanceVatFragment.class);
        // The classes come from both this package and app.tools; each has to resolve for this
        // block to load.
        TOOLS.put("finance_currency", com.solraNex.CalcKit.CurrencyConverterFragment.class);
        TOOLS.put("finance_interest", app.tools.FinanceInterestFragment.class);
        TOOLS.put("finance_loan", app.tools.FinanceLoanFragment.class);
        TOOLS.put("finance_markup", app.tools.FinanceMarkupFragment.class);
        TOOLS.put("finance_roi", app.tools.FinanceRoiFragment.class);
        TOOLS.put("finance_unitprice", app.tools.UnitPriceFragment.class);
        TOOLS.put("health_bmi", app.tools.HealthBmiFragment.class);
        TOOLS.put("health_bmr", app.tools.HealthBmrFragment.class);
        TOOLS.put("health_idealweight", app.tools.IdealWeightFragment.class);
        TOOLS.put("health_bodyfat", app.tools.BodyFatFragment.class);
        TOOLS.put("health_bloodsugar", app.tools.BloodSugarFragment.class);
        TOOLS.put("health_targetheartrate", app.tools.HealthTargetHeartRateFragment.class);
        TOOLS.put("convert_common_numbers", com.solraNex.CalcKit.ConvertCommonNumbersFragment.class);
        TOOLS.put("convert_common_romannumerals", app.tools.RomanNumeralFragment.class);
        TOOLS.put("convert_common_prefixes", com.solraNex.CalcKit.PrefixesConverterFragment.class);
        TOOLS.put("convert_common_angle", com.solraNex.CalcKit.AngleConverterFragment.class);
        TOOLS.put("convert_common_area", com.solraNex.CalcKit.AreaConverterFragment.class);
        TOOLS.put("convert_common_cooking", com.solraNex.CalcKit.CookingConverterFragment.class);
        TOOLS.put("convert_common_datastorage", com.solraNex.CalcKit.DataStorageConverterFragment.class);
        TOOLS.put("convert_common_fuelconsumption", com.solraNex.CalcKit.FuelConsumptionFragment.class);
        TOOLS.put("convert_common_mass", com.solraNex.CalcKit.MassConverterFragment.class);
        TOOLS.put("convert_common_length", com.solraNex.CalcKit.LengthConverterFragment.class);
        TOOLS.put("convert_common_temperature", com.solraNex.CalcKit.TemperatureConverterFragment.class);
        TOOLS.put("convert_common_time", com.solraNex.CalcKit.CommonTimeConverterFragment.class);
        TOOLS.put("convert_common_speed", com.solraNex.CalcKit.SpeedConverterFragment.class);
        TOOLS.put("convert_common_pressure", com.solraNex.CalcKit.PressureConverterFragment.class);
        TOOLS.put("convert_common_power", com.solraNex.CalcKit.PowerConverterFragment.class);
        TOOLS.put("convert_common_volume", com.solraNex.CalcKit.VolumeConverterFragment.class);
        TOOLS.put("convert_common_force", com.solraNex.CalcKit.ForceConverterFragment.class);
        TOOLS.put("convert_common_energy", com.solraNex.CalcKit.EnergyConverterFragment.class);
        TOOLS.put("convert_common_shoesize", app.tools.ShoeSizeFragment.class);
        TOOLS.put("convert_common_ringsize", app.tools.RingSizeFragment.class);
        TOOLS.put("convert_common_hatsize", app.tools.HatSizeFragment.class);
        TOOLS.put("convert_common_beltsize", app.tools.BeltSizeFragment.class);
        TOOLS.put("convert_common_dresssize", app.tools.DressSizeFragment.class);
        TOOLS.put("convert_radiation_radiation", com.solraNex.CalcKit.DoseRateConverterFragment.class);
        TOOLS.put("convert_radiation_absorbed", com.solraNex.CalcKit.AbsorbedDoseConverterFragment.class);
        TOOLS.put("convert_radiation_activity", com.solraNex.CalcKit.RadioactivityConverterFragment.class);
        TOOLS.put("convert_radiation_exposure", com.solraNex.CalcKit.RadiationExposureConverterFragment.class);
        TOOLS.put("convert_magnetism_field", com.solraNex.CalcKit.MagneticFieldConverterFragment.class);
        TOOLS.put("convert_magnetism_flux", com.solraNex.CalcKit.MagneticFluxFragment.class);
        TOOLS.put("convert_magnetism_density", com.solraNex.CalcKit.MagneticFluxDensityConverterFragment.class);
        TOOLS.put("convert_magnetism_force", com.solraNex.CalcKit.MagnetomotiveForceConverterFragment.class);
        TOOLS.put("convert_light_illumination", com.solraNex.CalcKit.IlluminationConverterFragment.class);
        TOOLS.put("convert_light_luminance", com.solraNex.CalcKit.LuminanceConverterFragment.class);
        TOOLS.put("convert_light_intensity", com.solraNex.CalcKit.LuminousIntensityConverterFragment.class);
        TOOLS.put("convert_engineering_acceleration", com.solraNex.CalcKit.AccelerationConverterFragment.class);
        TOOLS.put("convert_engineering_angularacceleration", com.solraNex.CalcKit.ConvertAngularAcceleration.class);
        TOOLS.put("convert_engineering_airflow", app.tools.AirflowConverterFragment.class);
        TOOLS.put("convert_engineering_density", com.solraNex.CalcKit.DensityConverterFragment.class);
        TOOLS.put("convert_engineering_momentofinertia", com.solraNex.CalcKit.MomentOfInertiaConverterFragment.class);
        TOOLS.put("convert_engineering_specificvolume", com.solraNex.CalcKit.SpecificVolumeConverterFragment.class);
        TOOLS.put("convert_engineering_torque", com.solraNex.CalcKit.TorqueConverterFragment.class);
        TOOLS.put("convert_engineering_angularvelocity", com.solraNex.CalcKit.AngularVelocityConverterFragment.class);
        TOOLS.put("convert_electricity_charge", com.solraNex.CalcKit.ChargeConverterFragment.class);
        TOOLS.put("convert_electricity_current", com.solraNex.CalcKit.CurrentConverterFragment.class);
        TOOLS.put("convert_electricity_conductance", com.solraNex.CalcKit.ConvertElectricityConductanceFragment.class);
        TOOLS.put("convert_electricity_conductivity", com.solraNex.CalcKit.ConductivityConverterFragment.class);
        TOOLS.put("convert_electricity_fieldstrength", com.solraNex.CalcKit.FieldStrengthConverterFragment.class);
        TOOLS.put("convert_electricity_potential", com.solraNex.CalcKit.ElectricPotentialFragment.class);
        TOOLS.put("convert_electricity_resistance", com.solraNex.CalcKit.ResistanceConverterFragment.class);
        TOOLS.put("convert_electricity_resistivity", com.solraNex.CalcKit.ResistivityConverterFragment.class);
        TOOLS.put("convert_electricity_capacitance", com.solraNex.CalcKit.CapacitanceConverterFragment.class);
        TOOLS.put("convert_electricity_inductance", com.solraNex.CalcKit.InductanceConverterFragment.class);
        TOOLS.put("convert_electricity_linearcharge", com.solraNex.CalcKit.LinearChargeConverterFragment.class);
        TOOLS.put("convert_electricity_linearcurrent", com.solraNex.CalcKit.LinearCurrentConverterFragment.class);
        TOOLS.put("convert_electricity_surfacecharge", com.solraNex.CalcKit.SurfaceChargeConverterFragment.class);
        TOOLS.put("convert_electricity_surfacecurrent", com.solraNex.CalcKit.SurfaceCurrentConverterFragment.class);
        TOOLS.put("convert_electricity_volumecharge", com.solraNex.CalcKit.VolumeChargeConverterFragment.class);
        TOOLS.put("convert_fluids_concentrationmolar", com.solraNex.CalcKit.MolarConcentrationConverterFragment.class);
        TOOLS.put("convert_fluids_concentrationsolution", com.solraNex.CalcKit.SolutionConcentrationConverterFragment.class);
        TOOLS.put("convert_fluids_flow", com.solraNex.CalcKit.FlowConverterFragment.class);
        TOOLS.put("convert_fluids_flowmass", com.solraNex.CalcKit.MassFlowConverterFragment.class);
        TOOLS.put("convert_fluids_flowmolar", com.solraNex.CalcKit.MolarFlowConverterFragment.class);
        TOOLS.put("convert_fluids_massfluxdensity", com.solraNex.CalcKit.MassFluxDensityConverterFragment.class);
        TOOLS.put("convert_fluids_permeability", com.solraNex.CalcKit.ConvertFluidsPermeabilityFragment.class);
        TOOLS.put("convert_fluids_surfacetension", com.solraNex.CalcKit.SurfaceTensionFragment.class);
        TOOLS.put("convert_fluids_viscositydynamic", com.solraNex.CalcKit.DynamicViscosityConverterFragment.class);
        TOOLS.put("convert_fluids_viscositykinematic", com.solraNex.CalcKit.ViscosityConverterFragment.class);
        TOOLS.put("convert_heat_fuelefficiencymass", com.solraNex.CalcKit.FuelEfficiencyMassConverterFragment.class);
        TOOLS.put("convert_heat_fuelefficiencyvolume", com.solraNex.CalcKit.EnergyDensityConverterFragment.class);
        TOOLS.put("convert_heat_density", com.solraNex.CalcKit.HeatDensityConverterFragment.class);
        TOOLS.put("convert_heat_fluxdensity", com.solraNex.CalcKit.HeatFluxDensityConverterFragment.class);
        TOOLS.put("convert_heat_transfercoefficient", com.solraNex.CalcKit.HeatTransferCoefficientConverterFragment.class);
        TOOLS.put("convert_heat_specificcapacity", com.solraNex.CalcKit.SpecificHeatCapacityConverterFragment.class);
        TOOLS.put("convert_heat_temperatureinterval", com.solraNex.CalcKit.TemperatureIntervalConverterFragment.class);
        TOOLS.put("convert_heat_conductivity", com.solraNex.CalcKit.ThermalConductivityConverterFragment.class);
        TOOLS.put("convert_heat_thermalexpansion", com.solraNex.CalcKit.ThermalExpansionConverterFragment.class);
        TOOLS.put("convert_heat_thermalresistance", com.solraNex.CalcKit.ThermalResistanceConverterFragment.class);
        TOOLS.put("convert_other_frequency", com.solraNex.CalcKit.FrequencyConverterFragment.class);
        TOOLS.put("convert_other_imageresolution", com.solraNex.CalcKit.ImageResolutionConverterFragment.class);
        TOOLS.put("convert_other_pace", com.solraNex.CalcKit.PaceConverterFragment.class);
        TOOLS.put("convert_other_pixeldensity", com.solraNex.CalcKit.PixelDensityConverterFragment.class);
        TOOLS.put("convert_other_sound", com.solraNex.CalcKit.SoundConverterFragment.class);
        TOOLS.put("convert_other_typography", com.solraNex.CalcKit.TypographyConverterFragment.class);
        TOOLS.put("convert_other_volumedry", com.solraNex.CalcKit.DryVolumeConverterFragment.class);
        TOOLS.put("convert_other_volumelumber", com.solraNex.CalcKit.LumberVolumeConverterFragment.class);
        TOOLS.put("other_worldclock", com.solraNex.CalcKit.WorldClockFragment.class);
        TOOLS.put("other_date", app.tools.DateCalculatorFragment.class);
        TOOLS.put("other_time", app.tools.OtherTimeFragment.class);
    }
}
