/*
 * Builds the tools home screen, which has three sections: a reorderable grid of favourite tools, a
 * single row of recent tools, and one titled grid for each user folder stored as JSON in shared
 * preferences. onCreateView runs first. It inflates the root view, rebuilds the shared static
 * registry toolsById from the built-in ids plus custom entries read from the "progcalc_tools"
 * preference, and obtains prefs. onViewCreated then uses that registry and prefs to filter every
 * stored id list, so unknown ids never produce a cell. onDestroyView saves the scroll offset and
 * releases the drag-and-drop objects, and the next onViewCreated restores the offset once layout
 * is done.
 */
package app.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.R;
import com.solraNex.CalcKit.ToolResources;

import java.util.ArrayList;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

/**
 * Every section is rebuilt from scratch in each onViewCreated. Only savedScrollY carries over from
 * one view of this instance to the next.
 */
public class FavoritesFragment extends Fragment {
    /**
     * Assigned in onCreateView and read in onViewCreated, so onCreateView must run before any
     * section is built.
     */
    private SharedPreferences prefs;
    /**
     * Written in onDestroyView and read by the pre-draw listener in onViewCreated. It starts at 0,
     * so a new fragment instance opens at the top.
     */
    private int savedScrollY = 0;
    /**
     * The inflated layout, which is cast to NestedScrollView both in onViewCreated and in
     * onDestroyView.
     */
    private View rootView;

    /**
     * Created only when at least one stored favourite id is known to toolsById. Otherwise it stays
     * null and the favourites box is hidden.
     */
    private FavoriteTools favoritesAdapter;

    /**
     * A static map, so every instance of this fragment shares it. onCreateView clears and refills
     * it, and a newly created view therefore replaces the registry for all instances. TreeMap
     * keeps the ids in sorted order. Later puts with the same id overwrite earlier ones.
     */
    private static final TreeMap<String, ToolInfo> toolsById = new TreeMap<>();

    /**
     * The favourites list. Its adapter and animator are cleared and the field set to null in
     * onDestroyView, so the recycler is not held after its view is gone.
     */
    private RecyclerView favoritesRecycler;
    /**
     * The drag manager's wrapper around FavoritesAdapter. It is kept so onDestroyView can pass it
     * to WrapperAdapterUtils.releaseAll.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerView.LayoutManager gridLayoutManager;

    /**
     * Built in every onViewCreated but attached to the recycler only when favourites exist.
     * onDestroyView releases it and sets it to null.
     */
    private RecyclerViewDragDropManager dragManager;

    /**
     * Returns how many items of itemWidthDp density-independent pixels fit across the screen
     * width. The result is truncated toward zero, so a screen narrower than itemWidthDp gives 0.
     */
    public static int calculateColumnCount(Context context, int itemWidthDp) {
        // The pixel width is divided by density to get the width in dp, then by the item width.
        // Example: 1080 px at density 2.625 is about 411 dp. Divided by 100 that is 4.11, which
        // truncates to 4. Divided by 300 it is 1.37, which truncates to 1.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (displayMetrics.widthPixels / displayMetrics.density / itemWidthDp);
    }

    @Override
    public void onPause() {
        // Cancels any drag still in progress so it does not continue while the fragment is paused.
        dragManager.cancelDrag();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is the same view the framework passes in as view, because onCreateView returns
        // it.
        favoritesRecycler = rootView.findViewById(R.id.v4_frag_favorites_recyclerview);

        // The grid gets at least 2 columns of about 100 dp each, even on screens where
        // calculateColumnCount returns 0 or 1.
        gridLayoutManager = new GridLayoutManager(rootView.getContext(), Math.max(2, calculateColumnCount(rootView.getContext(), 100)), GridLayoutManager.VERTICAL, false);
        dragManager = new RecyclerViewDragDropManager();
        // These settings make a drag start only after a 500 ms long press, never on a plain move.
        // The picked item is drawn at 1.3 times its size with full opacity and no rotation, after
        // a 200 ms start animation.
        dragManager.setInitiateOnMove(false);
        dragManager.setInitiateOnLongPress(true);
        dragManager.setLongPressTimeout(500);
        dragManager.setDragStartItemAnimationDuration(200);
        dragManager.setDraggingItemAlpha(1f);
        dragManager.setDraggingItemScale(1.3f);
        dragManager.setDraggingItemRotation(0f);


        // Keeps the stored order of the favourites but drops any id that is not in toolsById.
        // Removed custom tools therefore vanish without leaving an empty cell.
        ArrayList<String> favorites = Calculator.storage.getStringList("favoriteToolsList");
        ArrayList<String> filtered = new ArrayList<>();
        for (var i : favorites) {
            if (toolsById.containsKey(i)) {
                filtered.add(i);
            }
        }

        // With no known favourites the whole box is hidden and no adapter is created. The drag
        // manager then stays unattached.
        if (filtered.isEmpty()) {
            rootView.findViewById(R.id.v4_frag_favorites_box).setVisibility(View.GONE);
        } else {
            // FavoriteTools receives both the registry and the filtered id list. FavoritesAdapter
            // wraps it for the RecyclerView.
            favoritesAdapter = new FavoriteTools(toolsById, filtered);
            FavoritesAdapter draggableAdapter = new FavoritesAdapter(favoritesAdapter, getContext());

            // The RecyclerView gets the wrapped adapter rather than draggableAdapter, so that the
            // drag manager sits between the list and the item views. The DraggableItemAnimator is
            // set alongside it.
            wrappedAdapter = dragManager.createWrappedAdapter(draggableAdapter);
            favoritesRecycler.setLayoutManager(gridLayoutManager);
            favoritesRecycler.setAdapter(wrappedAdapter);
            favoritesRecycler.setItemAnimator(new DraggableItemAnimator());

            // Attached last, after the layout manager, adapter and animator are in place on the
            // recycler.
            dragManager.attachRecyclerView(favoritesRecycler);
        }

        // The recent list is filtered the same way as the favourites. Stored order is kept and ids
        // unknown to toolsById are dropped.
        ArrayList<String> favoritesRecent = Calculator.storage.getStringList("recentToolsList");
        ArrayList<String> filteredRecent = new ArrayList<>();
        for (var i : favoritesRecent) {
            if (toolsById.containsKey(i)) {
                filteredRecent.add(i);
            }
        }

        // Pad the recent list with default tools
        if (filteredRecent.size() < 50 && !filteredRecent.contains("finance_currency")) {
            // Each default id is appended, in this fixed order, only while the list has fewer than
            // 50 entries and does not already hold that id. Example: a stored list of
            // ["other_date", "gone"], where "gone" is unknown, filters to ["other_date"]. Eleven
            // defaults are then appended and "other_date" is not added twice. Every default is
            // registered in onCreateView, so after padding the list holds all 12 defaults unless
            // it already had 50 entries.
            filteredRecent.add("finance_currency");
        }
        if (filteredRecent.size() < 50 && !filteredRecent.contains("convert_common_length")) {
            filteredRecent.add("convert_common_length");
        }
        if (filteredRecent.size() < 50 && !filteredRecent.contains("math_equations")) {
            filteredRecent.add("math_equations");
        }
        if (filteredRecent.size() < 50 && !filteredRecent.contains("math_geometry_righttriangle")) {
            filteredRecent.add("math_geometry_righttriangle");
        }
        if (filteredRecent.size() < 50 && !filteredRecent.contains("finance_tip")) {
            filteredRecent.add("finance_tip");
        }
        if (filteredRecent.size() < 50 && !filteredRecent.contains("math_algebra_percent")) {
            filteredRecent.add("math_algebra_percent");
        }
        if (filteredRecent.size() < 50 && !filteredRecent.contains("elo_ohmslaw")) {
            filteredRecent.add("elo_ohmslaw");
        }
        if (filteredRecent.size() < 50 && !filteredRecent.contains("convert_common_temperature")) {
            filteredRecent.add("convert_common_temperature");
        }
        if (filteredRecent.size() < 50 && !filteredRecent.contains("math_algebra_proportion")) {
            filteredRecent.add("math_algebra_proportion");
        }
        if (filteredRecent.size() < 50 && !filteredRecent.contains("convert_common_area")) {
            filteredRecent.add("convert_common_area");
        }
        if (filteredRecent.size() < 50 && !filteredRecent.contains("finance_interest")) {
            filteredRecent.add("finance_interest");
        }
        if (filteredRecent.size() < 50 && !filteredRecent.contains("other_date")) {
            filteredRecent.add("other_date");
        }


        // The recent row is shown unless the "pref_recenttools" preference is explicitly false. A
        // missing preference counts as true.
        if (!prefs.getBoolean("pref_recenttools", true)) {
            rootView.findViewById(R.id.v4_frag_favorites_recent_box).setVisibility(View.GONE);
        } else {
            LinearLayout linearLayout = rootView.findViewById(R.id.v4_frag_favorites_recent);
            // The recent row uses the same column count as the favourites grid, at least 2. This
            // lets its cells line up with the grid above.
            int columnCount = Math.max(2, calculateColumnCount(rootView.getContext(), 100));
            // Builds exactly columnCount cells. Each one is either a tool cell or an empty spacer,
            // so the cells always share the row's width equally.
            for (int i = 0; i < columnCount; i++) {
                // Any exception while building a cell is caught and that cell becomes a spacer.
                // This includes reading past the end of filteredRecent, which happens when more
                // columns fit than the list has entries.
                try {
                    ToolInfo toolInfo = toolsById.get(filteredRecent.get(i));
                    if (toolInfo != null) {
                        var inflated = getLayoutInflater().inflate(R.layout.v4_frag_favorites_item, linearLayout, false);
                        // Width 0 with weight 1 gives every child, tool or spacer, an equal share
                        // of the row.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                        inflated.setLayoutParams(layoutParams);
                        Integer icon = toolInfo.getIcon();
                        Integer title = toolInfo.getTitle();
                        // Prefers the string resource when ToolInfo has a title id. Otherwise it
                        // falls back to the label, which is what custom tools built in
                        // onCreateView provide.
                        String titleString = title != null ? getResources().getString(title) : toolInfo.getLabel();
                        ((ImageView) inflated.findViewById(R.id.v4_frag_favorites_item_icon)).setImageResource(icon);
                        ((TextView) inflated.findViewById(R.id.v4_frag_favorites_item_label)).setText(titleString);
                        // The tool id is stored as the tag so the shared click lambda can read it
                        // back from the clicked view.
                        inflated.findViewById(R.id.v4_frag_favorites_item_container).setTag(filteredRecent.get(i));
                        // The click handler casts the view's context to Calculator, so this row
                        // must live in that activity. It opens the tool whose id is in the tag.
                        inflated.findViewById(R.id.v4_frag_favorites_item_container).setOnClickListener(v -> ((Calculator) v.getContext()).openTool(v.getTag().toString()));
                        linearLayout.addView(inflated);
                    } else {
                        View view2 = new View(getContext());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                        view2.setLayoutParams(layoutParams);
                        linearLayout.addView(view2);
                    }
                } catch (Exception e) {
                    // The spacer uses the same weighted layout params as a tool cell, so the
                    // remaining cells keep the same width.
                    View view2 = new View(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    view2.setLayoutParams(layoutParams);
                    linearLayout.addView(view2);
                }
            }

        }

        // Folder sections are appended to this container after whatever the layout already holds.
        // Each folder adds one header view followed by one grid.
        LinearLayout mainContainer = rootView.findViewById(R.id.v4_frag_tools_box);
        // The folders preference is parsed only when it exists and is not empty. Otherwise no
        // folder sections are added.
        if (prefs.contains("folders")) {
            if (!Objects.equals(prefs.getString("folders", ""), "")) {
                try {
                    // Expects an array of objects. Each object needs "id", "title" and a "tools"
                    // array of tool ids, and may have "predefined". The single try wraps the whole
                    // loop. A malformed folder therefore stops the later folders, but any sections
                    // already added remain on screen.
                    JSONArray jsonArrayBase = new JSONArray(prefs.getString("folders", ""));
                    for (int i = 0; i < jsonArrayBase.length(); i++) {
                        JSONObject folder = jsonArrayBase.getJSONObject(i);
                        if (folder.has("id")) {
                            folder.getString("id");
                            // A folder that has "id" but no "title" throws here before its header
                            // is inflated, which ends the loop through the outer catch.
                            String name = folder.getString("title");
                            if (folder.has("predefined")) {
                                String predefined = folder.getString("predefined");
                                // An empty title is replaced by the localized category name only
                                // when "predefined" names a key in ToolResources.categoryTitles.
                                // Otherwise the title stays as stored, even if empty.
                                if (name.isEmpty() && ToolResources.categoryTitles.containsKey(predefined)) {
                                    name = getResources().getString(ToolResources.categoryTitles.get(predefined));
                                }
                            }


                            // The header is added before the grid is built, so a failure while
                            // reading "tools" leaves a header with no grid below it.
                            var inflated = getLayoutInflater().inflate(R.layout.v4_temp_favorites_header, mainContainer, false);
                            ((TextView) inflated.findViewById(R.id.folder_title)).setText(name);
                            mainContainer.addView(inflated);

                            // A new GridLayout is built for each folder, with columns about 300 dp
                            // wide. Example: a 411 dp wide screen gives 1 column and an 800 dp
                            // wide screen gives 2.
                            GridLayout gridLayout = new GridLayout(getContext());
                            gridLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            gridLayout.setColumnCount(calculateColumnCount(rootView.getContext(), 300));

                            // Ids in the folder that are not in toolsById are skipped, so they
                            // leave no gap in the grid.
                            JSONArray jsonArray = folder.getJSONArray("tools");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                if (toolsById.containsKey(jsonArray.getString(j))) {
                                    View inflated2 = getLayoutInflater().inflate(R.layout.v4_frag_search_item, gridLayout, false);
                                    String itemId = toolsById.get(jsonArray.getString(j)).getId();
                                    Integer icon = toolsById.get(jsonArray.getString(j)).getIcon();
                                    Integer titleRes = toolsById.get(jsonArray.getString(j)).getTitle();
                                    Integer descRes = toolsById.get(jsonArray.getString(j)).getCategory();
                                    toolsById.get(jsonArray.getString(j)).getTags();
                                    // Title and second line each prefer their resource id and fall
                                    // back to the label and subtitle strings. The second line uses
                                    // the category resource when there is one.
                                    String titleStr = titleRes != null ? getResources().getString(titleRes) : toolsById.get(jsonArray.getString(j)).getLabel();
                                    String descStr = descRes != null ? getResources().getString(descRes) : toolsById.get(jsonArray.getString(j)).getSubtitle();

                                    ((ImageView) inflated2.findViewById(R.id.v4_frag_search_item_icon)).setImageResource(icon);
                                    ((TextView) inflated2.findViewById(R.id.v4_frag_search_item_title)).setText(titleStr);
                                    ((TextView) inflated2.findViewById(R.id.v4_frag_search_item_category)).setText(descStr);
                                    inflated2.findViewById(R.id.v4_frag_search_item_container).setTag(itemId);
                                    // Uses the same tag-and-cast click handling as the recent row,
                                    // opening the tool by its registry id.
                                    inflated2.findViewById(R.id.v4_frag_search_item_container).setOnClickListener(v -> ((Calculator) v.getContext()).openTool(v.getTag().toString()));
                                    // Width 0 with a column weight of 1 spreads the items evenly
                                    // across the grid's columns.
                                    GridLayout.LayoutParams itemParams = new GridLayout.LayoutParams();
                                    itemParams.width = 0;
                                    itemParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                                    inflated2.setLayoutParams(itemParams);
                                    gridLayout.addView(inflated2);
                                }
                            }
                            mainContainer.addView(gridLayout);
                        }
                    }
                } catch (Exception ignored) {}
            }
        }

        // The layout root must be a NestedScrollView whose first child holds all the sections. Its
        // height is what the restore below measures.
        final NestedScrollView scrollView = (NestedScrollView) rootView;
        final View contentView = scrollView.getChildAt(0);

        // Restore the previous scroll position once the content has been laid out
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the restore runs once and later draws
                // leave the user's scrolling alone.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);

                // Clamps the saved offset to the current scroll range. Example: content 2000 px
                // tall in an 800 px viewport gives a maximum of 1200. A saved 1500 then scrolls to
                // 1200, and content shorter than the viewport gives a maximum of 0.
                int maxScroll = Math.max(0, contentView.getHeight() - scrollView.getHeight());
                scrollView.scrollTo(0, Math.min(savedScrollY, maxScroll));

                // Returning true lets the current frame draw normally after the scroll position is
                // set.
                return true;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v4_frag_favorites, container, false);

        // Clearing the map drops the custom tools loaded by any earlier view, so entries removed
        // from the preference disappear from every section.
        toolsById.clear();

        // Built-in tools are registered by id alone. Their icon, title and category come from
        // ToolInfo's handling of that id.
        toolsById.put("math_equations_linear", new ToolInfo("math_equations_linear"));
        toolsById.put("math_equations_quadratic", new ToolInfo("math_equations_quadratic"));
        toolsById.put("math_equations_cubic", new ToolInfo("math_equations_cubic"));
        toolsById.put("math_equations_2x2", new ToolInfo("math_equations_2x2"));
        toolsById.put("math_equations_3x3", new ToolInfo("math_equations_3x3"));
        toolsById.put("math_algebra_average", new ToolInfo("math_algebra_average"));
        toolsById.put("math_algebra_primenumber", new ToolInfo("math_algebra_primenumber"));
        toolsById.put("math_algebra_proportion", new ToolInfo("math_algebra_proportion"));
        toolsById.put("math_algebra_fractionsimplifier", new ToolInfo("math_algebra_fractionsimplifier"));
        toolsById.put("math_algebra_decimaltofraction", new ToolInfo("math_algebra_decimaltofraction"));
        toolsById.put("math_algebra_gcflcm", new ToolInfo("math_algebra_gcflcm"));
        toolsById.put("math_algebra_combinations", new ToolInfo("math_algebra_combinations"));
        toolsById.put("math_matrix", new ToolInfo("math_matrix"));
        toolsById.put("math_algebra_percent", new ToolInfo("math_algebra_percent"));
        toolsById.put("math_geometry_triangle", new ToolInfo("math_geometry_triangle"));
        toolsById.put("math_geometry_righttriangle", new ToolInfo("math_geometry_righttriangle"));
        toolsById.put("math_geometry_square", new ToolInfo("math_geometry_square"));
        toolsById.put("math_geometry_rectangle", new ToolInfo("math_geometry_rectangle"));
        toolsById.put("math_geometry_parallelogram", new ToolInfo("math_geometry_parallelogram"));
        toolsById.put("math_geometry_rhombus", new ToolInfo("math_geometry_rhombus"));
        toolsById.put("math_geometry_trapezoid", new ToolInfo("math_geometry_trapezoid"));
        toolsById.put("math_geometry_trapez", new ToolInfo("math_geometry_trapez"));
        toolsById.put("math_geometry_hexagon", new ToolInfo("math_geometry_hexagon"));
        toolsById.put("math_geometry_polygon", new ToolInfo("math_geometry_polygon"));
        toolsById.put("math_geometry_circle", new ToolInfo("math_geometry_circle"));
        toolsById.put("math_geometry_circlesegment", new ToolInfo("math_geometry_circlesegment"));
        toolsById.put("math_geometry_circlesector", new ToolInfo("math_geometry_circlesector"));
        toolsById.put("math_geometry_ellipse", new ToolInfo("math_geometry_ellipse"));
        toolsById.put("math_geometry_cube", new ToolInfo("math_geometry_cube"));
        toolsById.put("math_geometry_cuboid", new ToolInfo("math_geometry_cuboid"));
        toolsById.put("math_geometry_prism", new ToolInfo("math_geometry_prism"));
        toolsById.put("math_geometry_pyramid", new ToolInfo("math_geometry_pyramid"));
        toolsById.put("math_geometry_pyramidalfrustum", new ToolInfo("math_geometry_pyramidalfrustum"));
        toolsById.put("math_geometry_tetrahedron", new ToolInfo("math_geometry_tetrahedron"));
        toolsById.put("math_geometry_octahedron", new ToolInfo("math_geometry_octahedron"));
        toolsById.put("math_geometry_dodecahedron", new ToolInfo("math_geometry_dodecahedron"));
        toolsById.put("math_geometry_icosahedron", new ToolInfo("math_geometry_icosahedron"));
        toolsById.put("math_geometry_cylinder", new ToolInfo("math_geometry_cylinder"));
        toolsById.put("math_geometry_cylinderplaneface", new ToolInfo("math_geometry_cylinderplaneface"));
        toolsById.put("math_geometry_cone", new ToolInfo("math_geometry_cone"));
        toolsById.put("math_geometry_conefrustum", new ToolInfo("math_geometry_conefrustum"));
        toolsById.put("math_geometry_sphere", new ToolInfo("math_geometry_sphere"));
        toolsById.put("math_geometry_sphericalcap", new ToolInfo("math_geometry_sphericalcap"));
        toolsById.put("math_geometry_sphericalsector", new ToolInfo("math_geometry_sphericalsector"));
        toolsById.put("math_geometry_sphericalsegment", new ToolInfo("math_geometry_sphericalsegment"));
        toolsById.put("math_geometry_sphericalwedge", new ToolInfo("math_geometry_sphericalwedge"));
        toolsById.put("math_geometry_torus", new ToolInfo("math_geometry_torus"));
        toolsById.put("math_analytics_distance2points2d", new ToolInfo("math_analytics_distance2points2d"));
        toolsById.put("math_analytics_distance2points3d", new ToolInfo("math_analytics_distance2points3d"));
        toolsById.put("math_analytics_trianglearea", new ToolInfo("math_analytics_trianglearea"));
        toolsById.put("math_analytics_circleequation", new ToolInfo("math_analytics_circleequation"));
        toolsById.put("math_analytics_sphereequation", new ToolInfo("math_analytics_sphereequation"));
        toolsById.put("elo_ohmslaw", new ToolInfo("elo_ohmslaw"));
        toolsById.put("elo_powertriangle", new ToolInfo("elo_powertriangle"));
        toolsById.put("elo_ydtransform", new ToolInfo("elo_ydtransform"));
        toolsById.put("elo_voltageregulator", new ToolInfo("elo_voltageregulator"));
        toolsById.put("elo_555timer", new ToolInfo("elo_555timer"));
        toolsById.put("elo_capacitivereactance", new ToolInfo("elo_capacitivereactance"));
        toolsById.put("elo_inductivereactance", new ToolInfo("elo_inductivereactance"));
        toolsById.put("elo_resonance", new ToolInfo("elo_resonance"));
        toolsById.put("elo_batterylife", new ToolInfo("elo_batterylife"));
        toolsById.put("elo_wireresistivity", new ToolInfo("elo_wireresistivity"));
        toolsById.put("elo_transformerratio", new ToolInfo("elo_transformerratio"));
        toolsById.put("elo_adc", new ToolInfo("elo_adc"));
        toolsById.put("elo_operationalamplifier", new ToolInfo("elo_operationalamplifier"));
        toolsById.put("elo_filters", new ToolInfo("elo_filters"));
        toolsById.put("elo_ledresistor", new ToolInfo("elo_ledresistor"));
        toolsById.put("elo_frequency", new ToolInfo("elo_frequency"));
        toolsById.put("elo_components", new ToolInfo("elo_components"));
        toolsById.put("elo_inductorcolor", new ToolInfo("elo_inductorcolor"));
        toolsById.put("elo_resistorcolor", new ToolInfo("elo_resistorcolor"));
        toolsById.put("elo_voltagedivider", new ToolInfo("elo_voltagedivider"));
        toolsById.put("finance_tip", new ToolInfo("finance_tip"));
        toolsById.put("finance_vat", new ToolInfo("finance_vat"));
        toolsById.put("finance_currency", new ToolInfo("finance_currency"));
        toolsById.put("finance_interest", new ToolInfo("finance_interest"));
        toolsById.put("finance_loan", new ToolInfo("finance_loan"));
        toolsById.put("finance_markup", new ToolInfo("finance_markup"));
        toolsById.put("finance_roi", new ToolInfo("finance_roi"));
        toolsById.put("finance_unitprice", new ToolInfo("finance_unitprice"));
        toolsById.put("health_bmi", new ToolInfo("health_bmi"));
        toolsById.put("health_bmr", new ToolInfo("health_bmr"));
        toolsById.put("health_idealweight", new ToolInfo("health_idealweight"));
        toolsById.put("health_bodyfat", new ToolInfo("health_bodyfat"));
        toolsById.put("health_bloodsugar", new ToolInfo("health_bloodsugar"));
        toolsById.put("health_targetheartrate", new ToolInfo("health_targetheartrate"));
        toolsById.put("convert_common_numbers", new ToolInfo("convert_common_numbers"));
        toolsById.put("convert_common_romannumerals", new ToolInfo("convert_common_romannumerals"));
        toolsById.put("convert_common_prefixes", new ToolInfo("convert_common_prefixes"));
        toolsById.put("convert_common_angle", new ToolInfo("convert_common_angle"));
        toolsById.put("convert_common_area", new ToolInfo("convert_common_area"));
        toolsById.put("convert_common_cooking", new ToolInfo("convert_common_cooking"));
        toolsById.put("convert_common_datastorage", new ToolInfo("convert_common_datastorage"));
        toolsById.put("convert_common_fuelconsumption", new ToolInfo("convert_common_fuelconsumption"));
        toolsById.put("convert_common_mass", new ToolInfo("convert_common_mass"));
        toolsById.put("convert_common_length", new ToolInfo("convert_common_length"));
        toolsById.put("convert_common_temperature", new ToolInfo("convert_common_temperature"));
        toolsById.put("convert_common_time", new ToolInfo("convert_common_time"));
        toolsById.put("convert_common_speed", new ToolInfo("convert_common_speed"));
        toolsById.put("convert_common_pressure", new ToolInfo("convert_common_pressure"));
        toolsById.put("convert_common_power", new ToolInfo("convert_common_power"));
        toolsById.put("convert_common_volume", new ToolInfo("convert_common_volume"));
        toolsById.put("convert_common_force", new ToolInfo("convert_common_force"));
        toolsById.put("convert_common_energy", new ToolInfo("convert_common_energy"));
        toolsById.put("convert_common_shoesize", new ToolInfo("convert_common_shoesize"));
        toolsById.put("convert_common_ringsize", new ToolInfo("convert_common_ringsize"));
        toolsById.put("convert_common_hatsize", new ToolInfo("convert_common_hatsize"));
        toolsById.put("convert_common_beltsize", new ToolInfo("convert_common_beltsize"));
        toolsById.put("convert_common_dresssize", new ToolInfo("convert_common_dresssize"));
        toolsById.put("convert_radiation_radiation", new ToolInfo("convert_radiation_radiation"));
        toolsById.put("convert_radiation_absorbed", new ToolInfo("convert_radiation_absorbed"));
        toolsById.put("convert_radiation_activity", new ToolInfo("convert_radiation_activity"));
        toolsById.put("convert_radiation_exposure", new ToolInfo("convert_radiation_exposure"));
        toolsById.put("convert_magnetism_field", new ToolInfo("convert_magnetism_field"));
        toolsById.put("convert_magnetism_flux", new ToolInfo("convert_magnetism_flux"));
        toolsById.put("convert_magnetism_density", new ToolInfo("convert_magnetism_density"));
        toolsById.put("convert_magnetism_force", new ToolInfo("convert_magnetism_force"));
        toolsById.put("convert_light_illumination", new ToolInfo("convert_light_illumination"));
        toolsById.put("convert_light_luminance", new ToolInfo("convert_light_luminance"));
        toolsById.put("convert_light_intensity", new ToolInfo("convert_light_intensity"));
        toolsById.put("convert_engineering_acceleration", new ToolInfo("convert_engineering_acceleration"));
        toolsById.put("convert_engineering_angularacceleration", new ToolInfo("convert_engineering_angularacceleration"));
        toolsById.put("convert_engineering_airflow", new ToolInfo("convert_engineering_airflow"));
        toolsById.put("convert_engineering_density", new ToolInfo("convert_engineering_density"));
        toolsById.put("convert_engineering_momentofinertia", new ToolInfo("convert_engineering_momentofinertia"));
        toolsById.put("convert_engineering_specificvolume", new ToolInfo("convert_engineering_specificvolume"));
        toolsById.put("convert_engineering_torque", new ToolInfo("convert_engineering_torque"));
        toolsById.put("convert_engineering_angularvelocity", new ToolInfo("convert_engineering_angularvelocity"));
        toolsById.put("convert_electricity_charge", new ToolInfo("convert_electricity_charge"));
        toolsById.put("convert_electricity_current", new ToolInfo("convert_electricity_current"));
        toolsById.put("convert_electricity_conductance", new ToolInfo("convert_electricity_conductance"));
        toolsById.put("convert_electricity_conductivity", new ToolInfo("convert_electricity_conductivity"));
        toolsById.put("convert_electricity_fieldstrength", new ToolInfo("convert_electricity_fieldstrength"));
        toolsById.put("convert_electricity_potential", new ToolInfo("convert_electricity_potential"));
        toolsById.put("convert_electricity_resistance", new ToolInfo("convert_electricity_resistance"));
        toolsById.put("convert_electricity_resistivity", new ToolInfo("convert_electricity_resistivity"));
        toolsById.put("convert_electricity_capacitance", new ToolInfo("convert_electricity_capacitance"));
        toolsById.put("convert_electricity_inductance", new ToolInfo("convert_electricity_inductance"));
        toolsById.put("convert_electricity_linearcharge", new ToolInfo("convert_electricity_linearcharge"));
        toolsById.put("convert_electricity_linearcurrent", new ToolInfo("convert_electricity_linearcurrent"));
        toolsById.put("convert_electricity_surfacecharge", new ToolInfo("convert_electricity_surfacecharge"));
        toolsById.put("convert_electricity_surfacecurrent", new ToolInfo("convert_electricity_surfacecurrent"));
        toolsById.put("convert_electricity_volumecharge", new ToolInfo("convert_electricity_volumecharge"));
        toolsById.put("convert_fluids_concentrationmolar", new ToolInfo("convert_fluids_concentrationmolar"));
        toolsById.put("convert_fluids_concentrationsolution", new ToolInfo("convert_fluids_concentrationsolution"));
        toolsById.put("convert_fluids_flow", new ToolInfo("convert_fluids_flow"));
        toolsById.put("convert_fluids_flowmass", new ToolInfo("convert_fluids_flowmass"));
        toolsById.put("convert_fluids_flowmolar", new ToolInfo("convert_fluids_flowmolar"));
        toolsById.put("convert_fluids_massfluxdensity", new ToolInfo("convert_fluids_massfluxdensity"));
        toolsById.put("convert_fluids_permeability", new ToolInfo("convert_fluids_permeability"));
        toolsById.put("convert_fluids_surfacetension", new ToolInfo("convert_fluids_surfacetension"));
        toolsById.put("convert_fluids_viscositydynamic", new ToolInfo("convert_fluids_viscositydynamic"));
        toolsById.put("convert_fluids_viscositykinematic", new ToolInfo("convert_fluids_viscositykinematic"));
        toolsById.put("convert_heat_fuelefficiencymass", new ToolInfo("convert_heat_fuelefficiencymass"));
        toolsById.put("convert_heat_fuelefficiencyvolume", new ToolInfo("convert_heat_fuelefficiencyvolume"));
        toolsById.put("convert_heat_density", new ToolInfo("convert_heat_density"));
        toolsById.put("convert_heat_fluxdensity", new ToolInfo("convert_heat_fluxdensity"));
        toolsById.put("convert_heat_transfercoefficient", new ToolInfo("convert_heat_transfercoefficient"));
        toolsById.put("convert_heat_specificcapacity", new ToolInfo("convert_heat_specificcapacity"));
        toolsById.put("convert_heat_temperatureinterval", new ToolInfo("convert_heat_temperatureinterval"));
        toolsById.put("convert_heat_conductivity", new ToolInfo("convert_heat_conductivity"));
        toolsById.put("convert_heat_thermalexpansion", new ToolInfo("convert_heat_thermalexpansion"));
        toolsById.put("convert_heat_thermalresistance", new ToolInfo("convert_heat_thermalresistance"));
        toolsById.put("convert_other_frequency", new ToolInfo("convert_other_frequency"));
        toolsById.put("convert_other_imageresolution", new ToolInfo("convert_other_imageresolution"));
        toolsById.put("convert_other_pace", new ToolInfo("convert_other_pace"));
        toolsById.put("convert_other_pixeldensity", new ToolInfo("convert_other_pixeldensity"));
        toolsById.put("convert_other_sound", new ToolInfo("convert_other_sound"));
        toolsById.put("convert_other_typography", new ToolInfo("convert_other_typography"));
        toolsById.put("convert_other_volumedry", new ToolInfo("convert_other_volumedry"));
        toolsById.put("convert_other_volumelumber", new ToolInfo("convert_other_volumelumber"));
        toolsById.put("other_worldclock", new ToolInfo("other_worldclock"));
        toolsById.put("other_date", new ToolInfo("other_date"));
        toolsById.put("other_time", new ToolInfo("other_time"));
        toolsById.put("resources_elo_alldatasheet", new ToolInfo("resources_elo_alldatasheet"));
        toolsById.put("resources_elo_awgsize", new ToolInfo("resources_elo_awgsize"));
        toolsById.put("resources_elo_symbols", new ToolInfo("resources_elo_symbols"));
        toolsById.put("resources_elo_logicgates", new ToolInfo("resources_elo_logicgates"));
        toolsById.put("resources_elo_resistivitytable", new ToolInfo("resources_elo_resistivitytable"));
        toolsById.put("math_equations", new ToolInfo("math_equations"));
        toolsById.put("elo_reactance", new ToolInfo("elo_reactance"));
        toolsById.put("other_analytics", new ToolInfo("other_analytics"));
        toolsById.put("convert_common_clothing", new ToolInfo("convert_common_clothing"));
        toolsById.put("resources_elo", new ToolInfo("resources_elo"));

        // A private SharedPreferences file that is read both for custom tools here and for folders
        // and the recent-row switch in onViewCreated.
        prefs = getActivity().getSharedPreferences("com.example.calckit", Context.MODE_PRIVATE);
        // Custom tools are read only when the preference exists and is not empty. Otherwise the
        // registry holds just the built-ins.
        if (prefs.contains("progcalc_tools")) {
            if (!Objects.equals(prefs.getString("progcalc_tools", ""), "")) {
                try {
                    JSONArray jsonArrayBase = new JSONArray(prefs.getString("progcalc_tools", ""));
                    for (int i = 0; i < jsonArrayBase.length(); i++) {
                        JSONObject folder = jsonArrayBase.getJSONObject(i);
                        // Entries lacking "title" or "id" are skipped. A JSON error stops the
                        // loop, but tools already added stay registered.
                        if (folder.has("title") && folder.has("id")) {
                            String title = folder.getString("id");
                            // Each custom tool is keyed by its id and gets a fixed drawable, its
                            // stored title as the label, and the localized category string as the
                            // subtitle. An id that matches a built-in replaces that entry.
                            toolsById.put(title, new ToolInfo(null, folder.getString("id"), R.drawable.ic_progcalc_item,  null, null, null, folder.getString("title"), rootView.getResources().getString(R.string.category_progcalc), ""));
                        }
                    }

                } catch (Exception ignored) {}
            }
        }

        // The returned view is the one onViewCreated later receives and reads through rootView.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // The offset is read before super.onDestroyView, while the NestedScrollView still
            // reports its position.
            savedScrollY = ((NestedScrollView) rootView).getScrollY();
        }

        if (dragManager != null) {
            // Release happens once and the field is set to null, so a second destroy skips this
            // block.
            dragManager.release();
            dragManager = null;
        }

        if (favoritesRecycler != null) {
            // Detaching the animator and adapter frees the recycler's hold on the adapter chain
            // before the wrapper itself is released below.
            favoritesRecycler.setItemAnimator(null);
            favoritesRecycler.setAdapter(null);
            favoritesRecycler = null;
        }

        if (wrappedAdapter != null) {
            // The wrapper is released after it has been detached from the recycler, and the field
            // is cleared so a later destroy does not release it twice.
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        // The layout manager belongs to the old recycler. onViewCreated always creates a new one.
        gridLayoutManager = null;

        super.onDestroyView();
    }

}
