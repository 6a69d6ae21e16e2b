/*
 * Builds a searchable catalogue of calculator tools and filters it live as the user types into a
 * SearchView that belongs to the host activity. onCreateView assembles the catalogue from fixed
 * tool ids, extended-mode entries and tools stored as JSON in shared preferences, then sorts it by
 * displayed name. onViewCreated hands that list to a ToolSearchResultAdapter and attaches a query
 * listener that sends every text change and submit into filterItems, which pushes a new result
 * list to the adapter. The items list is the state shared by these steps, so filtering works only
 * after both view callbacks have run, and onDestroyView detaches the listener again.
 */
package app.tools;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.R;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.solraNex.CalcKit.ToolResources.modeAdvanced;
import static com.solraNex.CalcKit.ToolResources.modeSimple;

/**
 * Keeps the master catalogue apart from what the adapter shows, so filtering never alters the
 * catalogue and each search starts again from the full list.
 */
public class SearchFragment extends Fragment {

    /**
     * Inflated layout, reused later for finding views, reading resources and making accessibility
     * announcements.
     */
    private View rootView;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ToolSearchResultAdapter adapter;
    private DragScrollBar scrollBar;
    /**
     * Master catalogue, already sorted by onCreateView; filterItems only reads it, so an emptied
     * query brings every tool back.
     */
    private ArrayList<ToolInfo> items;

    /**
     * Kept as a field, but in the code here it is only read while onCreateView loads stored tools.
     */
    private SharedPreferences prefs;

    // Constructor
    public SearchFragment() {
        // Starts empty so the field is not null before onCreateView replaces it with the real
        // catalogue.
        this.items = new ArrayList<>();
    }

    // Method for filtering search results
    private void filterItems(String text) {
        // Results go into a fresh list and keep the catalogue's order, so search results stay
        // alphabetical.
        ArrayList<ToolInfo> filtered = new ArrayList<>();
        // The query and the texts it is compared with are both lowercased, so matching ignores
        // case.
        String query = text.toLowerCase();
        for (ToolInfo item : this.items) {
            Integer titleId = item.getTitle();
            Integer categoryId = item.getCategory();
            Integer tagsId = item.getTags();
            // Each text comes from a string resource when the item has an id for it; otherwise it
            // falls back to plain text held on the item, as with tools loaded from preferences.
            String title = titleId != null ? getResources().getString(titleId) : item.getLabel();
            String category = categoryId != null ? getResources().getString(categoryId) : item.getSubtitle();
            String tags = tagsId != null ? getResources().getString(tagsId) : item.getDescription();

            // With an empty query, section-kind entries are skipped; with any other query,
            // tool-kind entries are skipped. Everything else goes on to the matching below.
            if (query.isEmpty() ? item.isSectionKind() : item.isToolKind()) continue;
            // Title and category are joined by a space before the substring test, so for title
            // "Cube" and category "Geometry" the query "cube geo" matches. A match or an empty
            // query takes the else branch.
            if (!query.isEmpty() && !((title + " " + category).toLowerCase().contains(query))) {
                // The leading comma and space make the first tag look like all the others, so ", "
                // plus the query matches only at the start of a tag. Superscript two and three
                // become plain digits, so "m2" finds a tag written "m²". Neither replacement
                // changes the length, so the indices stay valid for the original-case string used
                // below.
                String descr = ", " + tags.toLowerCase().replace('²', '2').replace('³', '3');
                if (descr.contains(", " + query)) {
                    // start skips the comma and space to reach the tag's first character. end is
                    // the next comma, or -1 when the match is the last tag.
                    int start = descr.indexOf(", " + query) + 2;
                    int end = descr.indexOf(',', start);
                    // Searching backwards from start finds the comma just before the tag, so
                    // strart ends up equal to start. The zero fallback applies only when no comma
                    // precedes it.
                    int strart = descr.lastIndexOf(',', start);
                    strart = strart < 0 ? 0 : strart + 2;
                    // Example: tags "Area, Volume, Surface" and query "vol" give descr ", area,
                    // volume, surface", with a match at 6. So start is 8, end is 14, and
                    // substring(8, 14) of ", Area, Volume, Surface" yields "Volume" in its
                    // original case. For the last tag, end is -1 and the substring runs to the
                    // end.
                    descr = end < 0 ? (", " + tags).substring(strart) : (", " + tags).substring(strart, end);
                    // A tag hit adds a new ToolInfo instead of the original. It reuses the item's
                    // id, icon, title id, tags id, label, description and kind, but its category
                    // id is null and the matched tag text goes in the slot the original's subtitle
                    // fills.
                    filtered.add(new ToolInfo(
                        null,
                        item.getId(),
                        item.getIcon(),
                        item.getTitle(),
                        null,
                        item.getTags(),
                        item.getLabel(),
                        descr,
                        item.getDescription(),
                        item.getKind()
                    ));
                }
            } else {
                // Reached for an empty query or a title/category hit; the catalogue's own ToolInfo
                // instance is shared with the result list.
                filtered.add(item);
            }
        }
        // An empty result is announced, so screen-reader users learn that nothing matched rather
        // than just facing a blank list.
        if (filtered.isEmpty()) {
            this.rootView.announceForAccessibility(this.getResources().getString(R.string.contdesc_nothingfound));
        }
        // adapter is created in onViewCreated before the listener that calls this method is
        // attached, so it is set by the time filtering runs.
        this.adapter.setItems(filtered);
    }

    /*
        Lifecycle Methods
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No extra setup here; the catalogue is built in onCreateView instead, so it is rebuilt
        // each time the view is recreated.
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds and sorts the whole catalogue but does not touch the list view; wiring it up waits
     * for onViewCreated, which needs the sorted items.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        this.rootView = inflater.inflate(R.layout.v4_frag_search, container, false);
        // Read once per view creation, so a change to the flag shows up only the next time the
        // view is built.
        boolean extra = Calculator.extendedMode;

        // List all tools and other data for search
        this.items = new ArrayList<>();
        // Each string is a tool id. Entries given modeAdvanced or modeSimple pass that mode to
        // ToolInfo; the rest use its one-argument constructor.
        this.items.add(new ToolInfo("math_equations_linear", modeAdvanced));
        this.items.add(new ToolInfo("math_equations_quadratic", modeAdvanced));
        this.items.add(new ToolInfo("math_equations_cubic", modeAdvanced));
        this.items.add(new ToolInfo("math_equations_2x2", modeAdvanced));
        this.items.add(new ToolInfo("math_equations_3x3", modeAdvanced));
        this.items.add(new ToolInfo("math_algebra_average"));
        this.items.add(new ToolInfo("math_algebra_primenumber"));
        this.items.add(new ToolInfo("math_algebra_proportion"));
        this.items.add(new ToolInfo("math_algebra_fractionsimplifier"));
        this.items.add(new ToolInfo("math_algebra_decimaltofraction"));
        this.items.add(new ToolInfo("math_algebra_gcflcm"));
        this.items.add(new ToolInfo("math_algebra_combinations"));
        this.items.add(new ToolInfo("math_matrix"));
        this.items.add(new ToolInfo("math_algebra_percent"));
        this.items.add(new ToolInfo("math_geometry_triangle"));
        this.items.add(new ToolInfo("math_geometry_righttriangle"));
        this.items.add(new ToolInfo("math_geometry_square"));
        this.items.add(new ToolInfo("math_geometry_rectangle"));
        this.items.add(new ToolInfo("math_geometry_parallelogram"));
        this.items.add(new ToolInfo("math_geometry_rhombus"));
        this.items.add(new ToolInfo("math_geometry_trapezoid"));
        this.items.add(new ToolInfo("math_geometry_trapez"));
        this.items.add(new ToolInfo("math_geometry_hexagon"));
        this.items.add(new ToolInfo("math_geometry_polygon"));
        this.items.add(new ToolInfo("math_geometry_circle"));
        this.items.add(new ToolInfo("math_geometry_circlesegment"));
        this.items.add(new ToolInfo("math_geometry_circlesector"));
        this.items.add(new ToolInfo("math_geometry_ellipse"));
        this.items.add(new ToolInfo("math_geometry_cube"));
        this.items.add(new ToolInfo("math_geometry_cuboid"));
        this.items.add(new ToolInfo("math_geometry_prism"));
        this.items.add(new ToolInfo("math_geometry_pyramid"));
        this.items.add(new ToolInfo("math_geometry_pyramidalfrustum"));
        this.items.add(new ToolInfo("math_geometry_tetrahedron"));
        this.items.add(new ToolInfo("math_geometry_octahedron"));
        this.items.add(new ToolInfo("math_geometry_dodecahedron"));
        this.items.add(new ToolInfo("math_geometry_icosahedron"));
        this.items.add(new ToolInfo("math_geometry_cylinder"));
        this.items.add(new ToolInfo("math_geometry_cylinderplaneface"));
        this.items.add(new ToolInfo("math_geometry_cone"));
        this.items.add(new ToolInfo("math_geometry_conefrustum"));
        this.items.add(new ToolInfo("math_geometry_sphere"));
        this.items.add(new ToolInfo("math_geometry_sphericalcap"));
        this.items.add(new ToolInfo("math_geometry_sphericalsector"));
        this.items.add(new ToolInfo("math_geometry_sphericalsegment"));
        this.items.add(new ToolInfo("math_geometry_sphericalwedge"));
        this.items.add(new ToolInfo("math_geometry_torus"));
        this.items.add(new ToolInfo("math_analytics_distance2points2d", modeAdvanced));
        this.items.add(new ToolInfo("math_analytics_distance2points3d", modeAdvanced));
        this.items.add(new ToolInfo("math_analytics_trianglearea", modeAdvanced));
        this.items.add(new ToolInfo("math_analytics_circleequation", modeAdvanced));
        this.items.add(new ToolInfo("math_analytics_sphereequation", modeAdvanced));
        this.items.add(new ToolInfo("elo_ohmslaw"));
        this.items.add(new ToolInfo("elo_powertriangle"));
        this.items.add(new ToolInfo("elo_ydtransform"));
        this.items.add(new ToolInfo("elo_voltageregulator"));
        this.items.add(new ToolInfo("elo_555timer"));
        this.items.add(new ToolInfo("elo_capacitivereactance", modeAdvanced));
        this.items.add(new ToolInfo("elo_inductivereactance", modeAdvanced));
        this.items.add(new ToolInfo("elo_resonance", modeAdvanced));
        this.items.add(new ToolInfo("elo_batterylife"));
        this.items.add(new ToolInfo("elo_wireresistivity"));
        this.items.add(new ToolInfo("elo_transformerratio"));
        this.items.add(new ToolInfo("elo_adc"));
        this.items.add(new ToolInfo("elo_operationalamplifier"));
        this.items.add(new ToolInfo("elo_filters"));
        this.items.add(new ToolInfo("elo_ledresistor"));
        this.items.add(new ToolInfo("elo_frequency"));
        this.items.add(new ToolInfo("elo_components"));
        this.items.add(new ToolInfo("elo_inductorcolor"));
        this.items.add(new ToolInfo("elo_resistorcolor"));
        this.items.add(new ToolInfo("elo_voltagedivider"));
        this.items.add(new ToolInfo("finance_tip"));
        this.items.add(new ToolInfo("finance_vat"));
        this.items.add(new ToolInfo("finance_currency"));
        this.items.add(new ToolInfo("finance_interest"));
        this.items.add(new ToolInfo("finance_loan"));
        this.items.add(new ToolInfo("finance_markup"));
        this.items.add(new ToolInfo("finance_roi"));
        this.items.add(new ToolInfo("finance_unitprice"));
        this.items.add(new ToolInfo("health_bmi"));
        this.items.add(new ToolInfo("health_bmr"));
        this.items.add(new ToolInfo("health_idealweight"));
        this.items.add(new ToolInfo("health_bodyfat"));
        this.items.add(new ToolInfo("health_bloodsugar"));
        this.items.add(new ToolInfo("health_targetheartrate"));
        this.items.add(new ToolInfo("convert_common_numbers"));
        this.items.add(new ToolInfo("convert_common_romannumerals"));
        this.items.add(new ToolInfo("convert_common_prefixes"));
        this.items.add(new ToolInfo("convert_common_angle"));
        this.items.add(new ToolInfo("convert_common_area"));
        this.items.add(new ToolInfo("convert_common_cooking"));
        this.items.add(new ToolInfo("convert_common_datastorage"));
        this.items.add(new ToolInfo("convert_common_fuelconsumption"));
        this.items.add(new ToolInfo("convert_common_mass"));
        this.items.add(new ToolInfo("convert_common_length"));
        this.items.add(new ToolInfo("convert_common_temperature"));
        this.items.add(new ToolInfo("convert_common_time"));
        this.items.add(new ToolInfo("convert_common_speed"));
        this.items.add(new ToolInfo("convert_common_pressure"));
        this.items.add(new ToolInfo("convert_common_power"));
        this.items.add(new ToolInfo("convert_common_volume"));
        this.items.add(new ToolInfo("convert_common_force"));
        this.items.add(new ToolInfo("convert_common_energy"));
        this.items.add(new ToolInfo("convert_common_shoesize", modeAdvanced));
        this.items.add(new ToolInfo("convert_common_ringsize", modeAdvanced));
        this.items.add(new ToolInfo("convert_common_hatsize", modeAdvanced));
        this.items.add(new ToolInfo("convert_common_beltsize", modeAdvanced));
        this.items.add(new ToolInfo("convert_common_dresssize", modeAdvanced));
        // Entries guarded by extra exist only when extended mode was on at view creation, so
        // searches can never return them otherwise.
        if (extra) this.items.add(new ToolInfo("convert_radiation_radiation"));
        if (extra) this.items.add(new ToolInfo("convert_radiation_absorbed"));
        if (extra) this.items.add(new ToolInfo("convert_radiation_activity"));
        if (extra) this.items.add(new ToolInfo("convert_radiation_exposure"));
        if (extra) this.items.add(new ToolInfo("convert_magnetism_field"));
        if (extra) this.items.add(new ToolInfo("convert_magnetism_flux"));
        if (extra) this.items.add(new ToolInfo("convert_magnetism_density"));
        if (extra) this.items.add(new ToolInfo("convert_magnetism_force"));
        if (extra) this.items.add(new ToolInfo("convert_light_illumination"));
        if (extra) this.items.add(new ToolInfo("convert_light_luminance"));
        if (extra) this.items.add(new ToolInfo("convert_light_intensity"));
        this.items.add(new ToolInfo("convert_engineering_acceleration"));
        if (extra) this.items.add(new ToolInfo("convert_engineering_angularacceleration"));
        this.items.add(new ToolInfo("convert_engineering_airflow"));
        this.items.add(new ToolInfo("convert_engineering_density"));
        if (extra) this.items.add(new ToolInfo("convert_engineering_momentofinertia"));
        if (extra) this.items.add(new ToolInfo("convert_engineering_specificvolume"));
        this.items.add(new ToolInfo("convert_engineering_torque"));
        if (extra) this.items.add(new ToolInfo("convert_engineering_angularvelocity"));
        if (extra) this.items.add(new ToolInfo("convert_electricity_charge"));
        this.items.add(new ToolInfo("convert_electricity_current"));
        if (extra) this.items.add(new ToolInfo("convert_electricity_conductance"));
        if (extra) this.items.add(new ToolInfo("convert_electricity_conductivity"));
        if (extra) this.items.add(new ToolInfo("convert_electricity_fieldstrength"));
        this.items.add(new ToolInfo("convert_electricity_potential"));
        this.items.add(new ToolInfo("convert_electricity_resistance"));
        if (extra) this.items.add(new ToolInfo("convert_electricity_resistivity"));
        this.items.add(new ToolInfo("convert_electricity_capacitance"));
        if (extra) this.items.add(new ToolInfo("convert_electricity_inductance"));
        if (extra) this.items.add(new ToolInfo("convert_electricity_linearcharge"));
        if (extra) this.items.add(new ToolInfo("convert_electricity_linearcurrent"));
        if (extra) this.items.add(new ToolInfo("convert_electricity_surfacecharge"));
        if (extra) this.items.add(new ToolInfo("convert_electricity_surfacecurrent"));
        if (extra) this.items.add(new ToolInfo("convert_electricity_volumecharge"));
        if (extra) this.items.add(new ToolInfo("convert_fluids_concentrationmolar"));
        if (extra) this.items.add(new ToolInfo("convert_fluids_concentrationsolution"));
        this.items.add(new ToolInfo("convert_fluids_flow"));
        if (extra) this.items.add(new ToolInfo("convert_fluids_flowmass"));
        if (extra) this.items.add(new ToolInfo("convert_fluids_flowmolar"));
        if (extra) this.items.add(new ToolInfo("convert_fluids_massfluxdensity"));
        if (extra) this.items.add(new ToolInfo("convert_fluids_permeability"));
        if (extra) this.items.add(new ToolInfo("convert_fluids_surfacetension"));
        if (extra) this.items.add(new ToolInfo("convert_fluids_viscositydynamic"));
        if (extra) this.items.add(new ToolInfo("convert_fluids_viscositykinematic"));
        if (extra) this.items.add(new ToolInfo("convert_heat_fuelefficiencymass"));
        if (extra) this.items.add(new ToolInfo("convert_heat_fuelefficiencyvolume"));
        if (extra) this.items.add(new ToolInfo("convert_heat_density"));
        if (extra) this.items.add(new ToolInfo("convert_heat_fluxdensity"));
        if (extra) this.items.add(new ToolInfo("convert_heat_transfercoefficient"));
        if (extra) this.items.add(new ToolInfo("convert_heat_specificcapacity"));
        if (extra) this.items.add(new ToolInfo("convert_heat_temperatureinterval"));
        if (extra) this.items.add(new ToolInfo("convert_heat_conductivity"));
        if (extra) this.items.add(new ToolInfo("convert_heat_thermalexpansion"));
        if (extra) this.items.add(new ToolInfo("convert_heat_thermalresistance"));
        this.items.add(new ToolInfo("convert_other_frequency"));
        this.items.add(new ToolInfo("convert_other_imageresolution"));
        this.items.add(new ToolInfo("convert_other_pace"));
        this.items.add(new ToolInfo("convert_other_pixeldensity"));
        this.items.add(new ToolInfo("convert_other_sound"));
        this.items.add(new ToolInfo("convert_other_typography"));
        this.items.add(new ToolInfo("convert_other_volumedry"));
        this.items.add(new ToolInfo("convert_other_volumelumber"));
        this.items.add(new ToolInfo("other_worldclock"));
        this.items.add(new ToolInfo("other_date"));
        this.items.add(new ToolInfo("other_time"));
        this.items.add(new ToolInfo("resources_elo_alldatasheet", modeAdvanced));
        this.items.add(new ToolInfo("resources_elo_awgsize", modeAdvanced));
        this.items.add(new ToolInfo("resources_elo_symbols", modeAdvanced));
        this.items.add(new ToolInfo("resources_elo_logicgates", modeAdvanced));
        this.items.add(new ToolInfo("resources_elo_resistivitytable", modeAdvanced));
        // The last five fixed entries carry modeSimple, unlike the modeAdvanced entries above, and
        // join the same sort and filter as every other item.
        this.items.add(new ToolInfo("math_equations", modeSimple));
        this.items.add(new ToolInfo("elo_reactance", modeSimple));
        this.items.add(new ToolInfo("other_analytics", modeSimple));
        this.items.add(new ToolInfo("convert_common_clothing", modeSimple));
        this.items.add(new ToolInfo("resources_elo", modeSimple));

        // Add ProgCalc tools
        this.prefs = this.getActivity().getSharedPreferences("com.example.calckit", Context.MODE_PRIVATE);
        // Stored tools load only when the key exists and its value is not empty; the empty-string
        // default makes a missing key and an empty value behave the same.
        if (prefs.contains("progcalc_tools") && !Objects.equals(prefs.getString("progcalc_tools", ""), "")) {
            // Any exception, from bad JSON or an element that is not an object, stops the loop
            // silently. Tools appended before the failure stay in the list.
            try {
                JSONArray array = new JSONArray(prefs.getString("progcalc_tools", ""));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Objects lacking either "title" or "id" are skipped rather than added
                    // half-filled.
                    if (obj.has("title") && obj.has("id")) {
                        // Stored tools get a fixed icon, the category string from resources and an
                        // empty last text. With no resource ids, filtering and sorting use the
                        // plain-text fallbacks, and the empty tag text means these tools match
                        // only on title or category.
                        this.items.add(new ToolInfo(null,
                                obj.getString("id"),
                                R.drawable.ic_progcalc_item,
                                null, null, null,
                                obj.getString("title"),
                                this.rootView.getResources().getString(R.string.category_progcalc),
                                ""));
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Sort tools by name (in i10n)
        Collections.sort(this.items, (a, b) -> {
            // Sorts by the same displayed name filterItems searches: the localized title when
            // there is a resource id, else the label. compareToIgnoreCase puts "Circle" before
            // "cube" because 'i' sorts before 'u'.
            Integer ia = a.getTitle();
            Integer ib = b.getTitle();
            return (ia != null ? this.getResources().getString(ia) : a.getLabel()).compareToIgnoreCase(ib != null ? this.getResources().getString(ib) : b.getLabel());
        });

        // The list is sorted before the adapter exists, so the adapter and every filtered result
        // inherit alphabetical order.
        return this.rootView;
    }

    /**
     * Runs after onCreateView, so items is already complete and sorted when the adapter and search
     * listener are set up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = this.rootView.findViewById(R.id.v4_frag_search_recyclerview);
        this.scrollBar = this.rootView.findViewById(R.id.v4_frag_search_dragscrollbar);
        this.layoutManager = new LinearLayoutManager(this.rootView.getContext());
        // The adapter starts with the full catalogue, including section entries, which filtering
        // with an empty query would drop.
        this.adapter = new ToolSearchResultAdapter(this.items, this.getContext());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // The alphabet indicator on the drag scrollbar depends on the list being sorted by name.
        this.scrollBar.setIndicator(new AlphabetIndicator(this.rootView.getContext()), true);

        // SearchView Setup
        SearchManager searchManager = (SearchManager) this.rootView.getContext().getSystemService(Context.SEARCH_SERVICE);
        ((SearchView) this.getActivity().findViewById(R.id.navbar_search_search)).setSearchableInfo(searchManager.getSearchableInfo(this.getActivity().getComponentName()));
        ((SearchView) this.getActivity().findViewById(R.id.navbar_search_search)).setIconifiedByDefault(false);
        ((SearchView) this.getActivity().findViewById(R.id.navbar_search_search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false lets the SearchView carry on with its default submit handling after
            // the list is filtered.
            @Override
            public boolean onQueryTextSubmit(String text) {
                filterItems(text);
                return false;
            }

            // Called on every keystroke, including when the text is cleared; returning false lets
            // the SearchView do its default suggestion handling.
            @Override
            public boolean onQueryTextChange(String text) {
                filterItems(text);
                return false;
            }
        });
        // The SearchView belongs to the activity and can still hold text when this view is
        // recreated; reapplying that text keeps the results in line with the query. An empty query
        // is not filtered, so the full list stays.
        if (!((SearchView) this.getActivity().findViewById(R.id.navbar_search_search)).getQuery().toString().isEmpty()) {
            this.filterItems(((SearchView) this.getActivity().findViewById(R.id.navbar_search_search)).getQuery().toString());
        }
    }

    /**
     * No pause work beyond the framework call; the search listener stays active until the view is
     * destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The activity's SearchView outlives this fragment's view. Without clearing the listener,
     * later typing would still call filterItems against a destroyed view and its adapter.
     */
    @Override
    public void onDestroyView() {
        ((SearchView) this.getActivity().findViewById(R.id.navbar_search_search)).setOnQueryTextListener(null);
        // The listener is cleared before the framework tears the view down, so no query event
        // reaches this fragment during teardown.
        super.onDestroyView();
    }
}
