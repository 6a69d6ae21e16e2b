/*
 * Defines the static catalog of tools from which category menus are built. Keyed maps give each
 * tool or subcategory four attributes (an icon from R.drawable, plus title, category and tags from
 * R.string), and ordered lists give the order of entries in each category. Every entry in the
 * lists is a key of calculators or of subcategories. A subcategory key expands through
 * subcategoryMembers into calculators keys, or into resourceTools keys for resources_elo.
 * categoryIcons and categoryTitles are keyed by short category ids such as "elo"; no initializer
 * reads another field, and all containers stay mutable after class loading.
 */
package com.solraNex.CalcKit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so an instance carries no state. Every map and list below is filled
 * by double-brace initialization, which declares an anonymous subclass for each container.
 * getClass() on them therefore never returns HashMap or ArrayList itself, though equals and
 * hashCode still compare contents as usual.
 */
public class ToolResources {
    /**
     * Holds 24 two-letter codes as a fixed-size Arrays.asList view: set works, but add or remove
     * throws UnsupportedOperationException, so adding a language means editing this literal. The
     * field is package-private, so only classes in com.solraNex.CalcKit can read it. Order is kept
     * exactly as written and is not alphabetical; the list ends with zh, ko, ar, id.
     */
    static final List<String> supportedLanguages = Arrays.asList(
            "en","bg","ca","cs","de","el","es","fa",
            "fr","hr","hu","it","mk","pl","pt","ro",
            "ru","sr","th","tr","zh","ko","ar","id");
    /**
     * modeNone, modeSimple and modeAdvanced hold 0, 1 and 2, three distinct plain ints. They are
     * neither final nor compile-time constants, so each read returns whatever was last assigned,
     * and a switch statement cannot use them as case labels.
     */
    public static int modeNone = 0;
    public static int modeSimple = 1;
    public static int modeAdvanced = 2;

    /**
     * Maps each calculator key to a map of four attributes: "icon" holds an R.drawable value,
     * while "title", "category" and "tags" hold R.string values. The inner maps are typed Object,
     * so a reader must cast each value back, to Integer for every entry here. A repeated outer key
     * would make the later put silently replace the earlier entry, so keys must stay unique.
     * HashMap iteration order is unspecified; display order comes from the ArrayLists further
     * down. final fixes only the reference, and put or remove still change the shared map.
     */
    public static final Map<String, Map<String,Object>> calculators = new HashMap<String, Map<String, Object>>() {{
        // Math Algebra
        put("math_equations_linear", new HashMap<String, Object>() {{
            // Every entry follows one naming pattern. For key k, icon is R.drawable.ic_k, title is
            // R.string.k and tags is R.string.tags_k. For example, math_equations_linear uses
            // ic_math_equations_linear, math_equations_linear and tags_math_equations_linear.
            // Keeping to this pattern when adding a tool keeps the three resource names derivable
            // from the key.
            put("icon", R.drawable.ic_math_equations_linear);
            put("title", R.string.math_equations_linear);
            // The five equation entries take R.string.math_equations as category, the same value
            // that the math_equations subcategory uses as its title. This ties them to that
            // subcategory rather than to category_math_algebra directly. None of the five appears
            // in any tool list on its own; they are reached through subcategoryMembers.
            put("category", R.string.math_equations);
            put("tags", R.string.tags_math_equations_linear);
        }});
        put("math_equations_quadratic", new HashMap<String, Object>() {{
            // This is the second of the five members that subcategoryMembers lists under
            // math_equations. Its order there is linear, quadratic, cubic, 2x2, 3x3, matching the
            // order of these puts.
            put("icon", R.drawable.ic_math_equations_quadratic);
            put("title", R.string.math_equations_quadratic);
            put("category", R.string.math_equations);
            put("tags", R.string.tags_math_equations_quadratic);
        }});
        put("math_equations_cubic", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_equations_cubic);
            put("title", R.string.math_equations_cubic);
            put("category", R.string.math_equations);
            put("tags", R.string.tags_math_equations_cubic);
        }});
        put("math_equations_2x2", new HashMap<String, Object>() {{
            // The 2x2 and 3x3 keys carry digits and an x in their resource names too,
            // ic_math_equations_2x2 and ic_math_equations_3x3, so the naming pattern holds
            // unchanged for them.
            put("icon", R.drawable.ic_math_equations_2x2);
            put("title", R.string.math_equations_2x2);
            put("category", R.string.math_equations);
            put("tags", R.string.tags_math_equations_2x2);
        }});
        put("math_equations_3x3", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_equations_3x3);
            put("title", R.string.math_equations_3x3);
            put("category", R.string.math_equations);
            put("tags", R.string.tags_math_equations_3x3);
        }});
        put("math_algebra_average", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_algebra_average);
            put("title", R.string.math_algebra_average);
            // From here to math_algebra_percent the category is R.string.category_math_algebra.
            // That is the value categoryTitles gives under "math_algebra", so these tools sit
            // directly in the algebra category rather than in a subcategory.
            put("category", R.string.category_math_algebra);
            put("tags", R.string.tags_math_algebra_average);
        }});

        put("math_algebra_primenumber", new HashMap<String, Object>() {{
            // Source order in this map has no effect on display. mathAlgebraTools lists
            // primenumber eighth, after gcflcm, and that list fixes where it appears.
            put("icon", R.drawable.ic_math_algebra_primenumber);
            put("title", R.string.math_algebra_primenumber);
            put("category", R.string.category_math_algebra);
            put("tags", R.string.tags_math_algebra_primenumber);
        }});
        put("math_algebra_proportion", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_algebra_proportion);
            put("title", R.string.math_algebra_proportion);
            put("category", R.string.category_math_algebra);
            put("tags", R.string.tags_math_algebra_proportion);
        }});
        put("math_algebra_fractionsimplifier", new HashMap<String, Object>() {{
            // In both algebra lists, fractionsimplifier follows decimaltofraction, although here
            // it is put first. Reordering these puts changes nothing visible, while reordering the
            // lists does.
            put("icon", R.drawable.ic_math_algebra_fractionsimplifier);
            put("title", R.string.math_algebra_fractionsimplifier);
            put("category", R.string.category_math_algebra);
            put("tags", R.string.tags_math_algebra_fractionsimplifier);
        }});
        put("math_algebra_decimaltofraction", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_algebra_decimaltofraction);
            put("title", R.string.math_algebra_decimaltofraction);
            put("category", R.string.category_math_algebra);
            put("tags", R.string.tags_math_algebra_decimaltofraction);
        }});
        put("math_algebra_gcflcm", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_algebra_gcflcm);
            put("title", R.string.math_algebra_gcflcm);
            put("category", R.string.category_math_algebra);
            put("tags", R.string.tags_math_algebra_gcflcm);
        }});
        put("math_algebra_combinations", new HashMap<String, Object>() {{
            // In both algebra lists, combinations is fourth, right after average, because the
            // lists order these keys alphabetically by their last segment after math_equations and
            // math_matrix.
            put("icon", R.drawable.ic_math_algebra_combinations);
            put("title", R.string.math_algebra_combinations);
            put("category", R.string.category_math_algebra);
            put("tags", R.string.tags_math_algebra_combinations);
        }});
        put("math_matrix", new HashMap<String, Object>() {{
            // math_matrix has no algebra segment in its key, yet it carries category_math_algebra
            // and is second in mathAlgebraTools, right after the equations subcategory. The naming
            // pattern still holds: ic_math_matrix, math_matrix and tags_math_matrix.
            put("icon", R.drawable.ic_math_matrix);
            put("title", R.string.math_matrix);
            put("category", R.string.category_math_algebra);
            put("tags", R.string.tags_math_matrix);
        }});
        put("math_algebra_percent", new HashMap<String, Object>() {{
            // This key is last in both mathAlgebraTools and mathAlgebraToolsAlt. Those two lists
            // hold the same ten keys in the same order, so editing one without the other makes
            // them differ.
            put("icon", R.drawable.ic_math_algebra_percent);
            put("title", R.string.math_algebra_percent);
            put("category", R.string.category_math_algebra);
            put("tags", R.string.tags_math_algebra_percent);
        }});

        // Math Geometry
        put("math_geometry_triangle", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_triangle);
            put("title", R.string.math_geometry_triangle);
            // From triangle to torus every entry uses R.string.category_math_geometry, which
            // categoryTitles returns for "math_geometry". mathGeometryTools groups these keys as
            // plane figures, polyhedra and round solids, separated by blank lines, and then adds
            // the other_analytics subcategory at the end.
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_triangle);
        }});
        put("math_geometry_righttriangle", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_righttriangle);
            put("title", R.string.math_geometry_righttriangle);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_righttriangle);
        }});
        put("math_geometry_square", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_square);
            put("title", R.string.math_geometry_square);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_square);
        }});
        put("math_geometry_rectangle", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_rectangle);
            put("title", R.string.math_geometry_rectangle);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_rectangle);
        }});
        put("math_geometry_parallelogram", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_parallelogram);
            put("title", R.string.math_geometry_parallelogram);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_parallelogram);
        }});
        put("math_geometry_rhombus", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_rhombus);
            put("title", R.string.math_geometry_rhombus);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_rhombus);
        }});
        put("math_geometry_trapezoid", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_trapezoid);
            put("title", R.string.math_geometry_trapezoid);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_trapezoid);
        }});
        put("math_geometry_trapez", new HashMap<String, Object>() {{
            // math_geometry_trapez is a separate key from math_geometry_trapezoid, with its own
            // icon, title and tags resources. Both geometry lists place it directly after
            // trapezoid.
            put("icon", R.drawable.ic_math_geometry_trapez);
            put("title", R.string.math_geometry_trapez);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_trapez);
        }});
        put("math_geometry_hexagon", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_hexagon);
            put("title", R.string.math_geometry_hexagon);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_hexagon);
        }});
        put("math_geometry_polygon", new HashMap<String, Object>() {{
            // In both geometry lists, polygon follows hexagon and comes before the circle group,
            // the same order as these puts.
            put("icon", R.drawable.ic_math_geometry_polygon);
            put("title", R.string.math_geometry_polygon);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_polygon);
        }});
        put("math_geometry_circle", new HashMap<String, Object>() {{
            // The circle, circlesegment, circlesector and ellipse entries close the plane-figure
            // group in both geometry lists, just before cube.
            put("icon", R.drawable.ic_math_geometry_circle);
            put("title", R.string.math_geometry_circle);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_circle);
        }});
        put("math_geometry_circlesegment", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_circlesegment);
            put("title", R.string.math_geometry_circlesegment);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_circlesegment);
        }});
        put("math_geometry_circlesector", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_circlesector);
            put("title", R.string.math_geometry_circlesector);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_circlesector);
        }});
        put("math_geometry_ellipse", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_ellipse);
            put("title", R.string.math_geometry_ellipse);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_ellipse);
        }});
        put("math_geometry_cube", new HashMap<String, Object>() {{
            // Cube opens the polyhedra run. In mathGeometryTools that run goes from cube to
            // icosahedron, between ellipse and cylinder. mathGeometryToolsAlt stops the run at
            // octahedron and moves dodecahedron and icosahedron to its very end.
            put("icon", R.drawable.ic_math_geometry_cube);
            put("title", R.string.math_geometry_cube);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_cube);
        }});
        put("math_geometry_cuboid", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_cuboid);
            put("title", R.string.math_geometry_cuboid);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_cuboid);
        }});
        put("math_geometry_prism", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_prism);
            put("title", R.string.math_geometry_prism);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_prism);
        }});
        put("math_geometry_pyramid", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_pyramid);
            put("title", R.string.math_geometry_pyramid);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_pyramid);
        }});
        put("math_geometry_pyramidalfrustum", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_pyramidalfrustum);
            put("title", R.string.math_geometry_pyramidalfrustum);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_pyramidalfrustum);
        }});
        put("math_geometry_tetrahedron", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_tetrahedron);
            put("title", R.string.math_geometry_tetrahedron);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_tetrahedron);
        }});
        put("math_geometry_octahedron", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_octahedron);
            put("title", R.string.math_geometry_octahedron);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_octahedron);
        }});
        put("math_geometry_dodecahedron", new HashMap<String, Object>() {{
            // Dodecahedron and icosahedron are the two keys whose position differs between the
            // geometry lists: ninth and tenth of the polyhedra in mathGeometryTools, last two
            // entries of mathGeometryToolsAlt.
            put("icon", R.drawable.ic_math_geometry_dodecahedron);
            put("title", R.string.math_geometry_dodecahedron);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_dodecahedron);
        }});
        put("math_geometry_icosahedron", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_icosahedron);
            put("title", R.string.math_geometry_icosahedron);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_icosahedron);
        }});
        put("math_geometry_cylinder", new HashMap<String, Object>() {{
            // Cylinder opens the round-solid group, which runs through torus in both geometry
            // lists and keeps the order of these puts.
            put("icon", R.drawable.ic_math_geometry_cylinder);
            put("title", R.string.math_geometry_cylinder);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_cylinder);
        }});
        put("math_geometry_cylinderplaneface", new HashMap<String, Object>() {{
            // cylinderplaneface is its own key with its own resources. Both lists place it right
            // after cylinder and before cone.
            put("icon", R.drawable.ic_math_geometry_cylinderplaneface);
            put("title", R.string.math_geometry_cylinderplaneface);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_cylinderplaneface);
        }});
        put("math_geometry_cone", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_cone);
            put("title", R.string.math_geometry_cone);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_cone);
        }});
        put("math_geometry_conefrustum", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_conefrustum);
            put("title", R.string.math_geometry_conefrustum);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_conefrustum);
        }});
        put("math_geometry_sphere", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_sphere);
            put("title", R.string.math_geometry_sphere);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_sphere);
        }});
        put("math_geometry_sphericalcap", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_sphericalcap);
            put("title", R.string.math_geometry_sphericalcap);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_sphericalcap);
        }});
        put("math_geometry_sphericalsector", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_sphericalsector);
            put("title", R.string.math_geometry_sphericalsector);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_sphericalsector);
        }});
        put("math_geometry_sphericalsegment", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_sphericalsegment);
            put("title", R.string.math_geometry_sphericalsegment);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_sphericalsegment);
        }});
        put("math_geometry_sphericalwedge", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_geometry_sphericalwedge);
            put("title", R.string.math_geometry_sphericalwedge);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_sphericalwedge);
        }});
        put("math_geometry_torus", new HashMap<String, Object>() {{
            // Torus is the last geometry calculator put here. mathGeometryTools follows it with
            // other_analytics, and mathGeometryToolsAlt follows it with dodecahedron and
            // icosahedron.
            put("icon", R.drawable.ic_math_geometry_torus);
            put("title", R.string.math_geometry_torus);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_math_geometry_torus);
        }});

        // Math Analytics
        put("math_analytics_distance2points2d", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_analytics_distance2points2d);
            put("title", R.string.math_analytics_distance2points2d);
            // The five analytics entries take R.string.other_analytics as category, which matches
            // the title of the other_analytics subcategory. No tool list names them directly; they
            // are reached only through subcategoryMembers under "other_analytics", even though
            // their keys start with math_analytics_.
            put("category", R.string.other_analytics);
            put("tags", R.string.tags_math_analytics_distance2points2d);
        }});
        put("math_analytics_distance2points3d", new HashMap<String, Object>() {{
            // This is the second member under other_analytics. The five members keep the order of
            // these puts: 2d distance, 3d distance, triangle area, circle equation, sphere
            // equation.
            put("icon", R.drawable.ic_math_analytics_distance2points3d);
            put("title", R.string.math_analytics_distance2points3d);
            put("category", R.string.other_analytics);
            put("tags", R.string.tags_math_analytics_distance2points3d);
        }});
        put("math_analytics_trianglearea", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_analytics_trianglearea);
            put("title", R.string.math_analytics_trianglearea);
            put("category", R.string.other_analytics);
            put("tags", R.string.tags_math_analytics_trianglearea);
        }});
        put("math_analytics_circleequation", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_analytics_circleequation);
            put("title", R.string.math_analytics_circleequation);
            put("category", R.string.other_analytics);
            put("tags", R.string.tags_math_analytics_circleequation);
        }});
        put("math_analytics_sphereequation", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_analytics_sphereequation);
            put("title", R.string.math_analytics_sphereequation);
            put("category", R.string.other_analytics);
            put("tags", R.string.tags_math_analytics_sphereequation);
        }});
        // Electronics
        put("elo_ohmslaw", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_ohmslaw);
            put("title", R.string.elo_ohmslaw);
            // Most electronics entries use R.string.category_elo, the value categoryTitles gives
            // for "elo". eloTools orders them differently from these puts: it starts with
            // elo_resistorcolor and places elo_ohmslaw fifth.
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_ohmslaw);
        }});
        put("elo_powertriangle", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_powertriangle);
            put("title", R.string.elo_powertriangle);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_powertriangle);
        }});
        put("elo_ydtransform", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_ydtransform);
            put("title", R.string.elo_ydtransform);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_ydtransform);
        }});
        put("elo_voltageregulator", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_voltageregulator);
            put("title", R.string.elo_voltageregulator);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_voltageregulator);
        }});
        put("elo_555timer", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_555timer);
            put("title", R.string.elo_555timer);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_555timer);
        }});
        put("elo_capacitivereactance", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_capacitivereactance);
            put("title", R.string.elo_capacitivereactance);
            // Category here is R.string.elo_reactance instead of category_elo. That is the title
            // of the elo_reactance subcategory, and this entry and the next two are the three
            // members listed for it. None of the three appears in a tool list on its own.
            put("category", R.string.elo_reactance);
            put("tags", R.string.tags_elo_capacitivereactance);
        }});
        put("elo_inductivereactance", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_inductivereactance);
            put("title", R.string.elo_inductivereactance);
            put("category", R.string.elo_reactance);
            put("tags", R.string.tags_elo_inductivereactance);
        }});
        put("elo_resonance", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_resonance);
            put("title", R.string.elo_resonance);
            // Resonance is the third and last reactance member. The entry after it returns to
            // category_elo.
            put("category", R.string.elo_reactance);
            put("tags", R.string.tags_elo_resonance);
        }});
        put("elo_batterylife", new HashMap<String, Object>() {{
            // In both electronics lists, batterylife comes after transformerratio and before adc,
            // near the end, though here it follows resonance.
            put("icon", R.drawable.ic_elo_batterylife);
            put("title", R.string.elo_batterylife);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_batterylife);
        }});
        put("elo_wireresistivity", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_wireresistivity);
            put("title", R.string.elo_wireresistivity);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_wireresistivity);
        }});
        put("elo_transformerratio", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_transformerratio);
            put("title", R.string.elo_transformerratio);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_transformerratio);
        }});
        put("elo_adc", new HashMap<String, Object>() {{
            // adc is seventeenth in both eloTools and eloToolsAlt, immediately before
            // elo_frequency.
            put("icon", R.drawable.ic_elo_adc);
            put("title", R.string.elo_adc);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_adc);
        }});
        put("elo_operationalamplifier", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_operationalamplifier);
            put("title", R.string.elo_operationalamplifier);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_operationalamplifier);
        }});
        put("elo_filters", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_filters);
            put("title", R.string.elo_filters);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_filters);
        }});
        put("elo_ledresistor", new HashMap<String, Object>() {{
            // ledresistor is third in both electronics lists, after the two colour-code tools.
            put("icon", R.drawable.ic_elo_ledresistor);
            put("title", R.string.elo_ledresistor);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_ledresistor);
        }});
        put("elo_frequency", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_frequency);
            put("title", R.string.elo_frequency);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_frequency);
        }});
        put("elo_components", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_components);
            put("title", R.string.elo_components);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_components);
        }});
        put("elo_inductorcolor", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_inductorcolor);
            put("title", R.string.elo_inductorcolor);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_inductorcolor);
        }});
        put("elo_resistorcolor", new HashMap<String, Object>() {{
            // resistorcolor is first in both eloTools and eloToolsAlt, although it is the
            // second-to-last electronics put here.
            put("icon", R.drawable.ic_elo_resistorcolor);
            put("title", R.string.elo_resistorcolor);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_resistorcolor);
        }});
        put("elo_voltagedivider", new HashMap<String, Object>() {{
            // This is the last electronics calculator put here. eloTools lists 18 keys up to
            // elo_frequency and then adds resources_elo as the nineteenth. eloToolsAlt holds the
            // same first 18 and stops there.
            put("icon", R.drawable.ic_elo_voltagedivider);
            put("title", R.string.elo_voltagedivider);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_voltagedivider);
        }});

        // Finance
        put("finance_tip", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_finance_tip);
            put("title", R.string.finance_tip);
            // Finance entries use R.string.category_finance. financeTools and financeToolsAlt both
            // start with finance_currency and hold the same eight keys in the same order, unlike
            // the order of these puts.
            put("category", R.string.category_finance);
            put("tags", R.string.tags_finance_tip);
        }});
        put("finance_vat", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_finance_vat);
            put("title", R.string.finance_vat);
            put("category", R.string.category_finance);
            put("tags", R.string.tags_finance_vat);
        }});
        put("finance_currency", new HashMap<String, Object>() {{
            // Currency is put third here but is first in both finance lists; the lists alone
            // decide where it is shown.
            put("icon", R.drawable.ic_finance_currency);
            put("title", R.string.finance_currency);
            put("category", R.string.category_finance);
            put("tags", R.string.tags_finance_currency);
        }});
        put("finance_interest", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_finance_interest);
            put("title", R.string.finance_interest);
            put("category", R.string.category_finance);
            put("tags", R.string.tags_finance_interest);
        }});
        put("finance_loan", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_finance_loan);
            put("title", R.string.finance_loan);
            put("category", R.string.category_finance);
            put("tags", R.string.tags_finance_loan);
        }});
        put("finance_markup", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_finance_markup);
            put("title", R.string.finance_markup);
            put("category", R.string.category_finance);
            put("tags", R.string.tags_finance_markup);
        }});
        put("finance_roi", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_finance_roi);
            put("title", R.string.finance_roi);
            put("category", R.string.category_finance);
            put("tags", R.string.tags_finance_roi);
        }});
        put("finance_unitprice", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_finance_unitprice);
            put("title", R.string.finance_unitprice);
            put("category", R.string.category_finance);
            put("tags", R.string.tags_finance_unitprice);
        }});

        // Health
        put("health_bmi", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_health_bmi);
            put("title", R.string.health_bmi);
            // Health entries use R.string.category_health. healthTools lists the same six keys in
            // the order of these puts, and no other list in this class names them.
            put("category", R.string.category_health);
            put("tags", R.string.tags_health_bmi);
        }});
        put("health_bmr", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_health_bmr);
            put("title", R.string.health_bmr);
            put("category", R.string.category_health);
            put("tags", R.string.tags_health_bmr);
        }});
        put("health_idealweight", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_health_idealweight);
            put("title", R.string.health_idealweight);
            put("category", R.string.category_health);
            put("tags", R.string.tags_health_idealweight);
        }});
        put("health_bodyfat", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_health_bodyfat);
            put("title", R.string.health_bodyfat);
            put("category", R.string.category_health);
            put("tags", R.string.tags_health_bodyfat);
        }});
        put("health_bloodsugar", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_health_bloodsugar);
            put("title", R.string.health_bloodsugar);
            put("category", R.string.category_health);
            put("tags", R.string.tags_health_bloodsugar);
        }});
        put("health_targetheartrate", new HashMap<String, Object>() {{
            // targetheartrate is the last health key here and in healthTools.
            put("icon", R.drawable.ic_health_targetheartrate);
            put("title", R.string.health_targetheartrate);
            put("category", R.string.category_health);
            put("tags", R.string.tags_health_targetheartrate);
        }});

        // Common Conversions
        put("convert_common_numbers", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_numbers);
            put("title", R.string.convert_common_numbers);
            // Conversion entries use R.string.category_convert, which categoryTitles gives under
            // "convert". convertTools orders the common converters alphabetically by last segment,
            // from angle to volume, and then adds the convert_common_clothing subcategory.
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_numbers);
        }});
        put("convert_common_romannumerals", new HashMap<String, Object>() {{
            // romannumerals sits between pressure and speed in convertTools, and in
            // convertToolsAlt just before shoesize, by the alphabetical order of the last segment.
            put("icon", R.drawable.ic_convert_common_romannumerals);
            put("title", R.string.convert_common_romannumerals);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_romannumerals);
        }});
        put("convert_common_prefixes", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_prefixes);
            put("title", R.string.convert_common_prefixes);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_prefixes);
        }});
        put("convert_common_angle", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_angle);
            put("title", R.string.convert_common_angle);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_angle);
        }});
        put("convert_common_area", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_area);
            put("title", R.string.convert_common_area);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_area);
        }});
        put("convert_common_cooking", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_cooking);
            put("title", R.string.convert_common_cooking);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_cooking);
        }});
        put("convert_common_datastorage", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_datastorage);
            put("title", R.string.convert_common_datastorage);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_datastorage);
        }});
        put("convert_common_fuelconsumption", new HashMap<String, Object>() {{
            // fuelconsumption is a common converter separate from the two heat fuel-efficiency
            // keys further down. Both convert lists place it between force and length.
            put("icon", R.drawable.ic_convert_common_fuelconsumption);
            put("title", R.string.convert_common_fuelconsumption);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_fuelconsumption);
        }});
        put("convert_common_mass", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_mass);
            put("title", R.string.convert_common_mass);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_mass);
        }});
        put("convert_common_length", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_length);
            put("title", R.string.convert_common_length);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_length);
        }});
        put("convert_common_temperature", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_temperature);
            put("title", R.string.convert_common_temperature);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_temperature);
        }});
        put("convert_common_time", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_time);
            put("title", R.string.convert_common_time);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_time);
        }});
        put("convert_common_speed", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_speed);
            put("title", R.string.convert_common_speed);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_speed);
        }});
        put("convert_common_pressure", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_pressure);
            put("title", R.string.convert_common_pressure);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_pressure);
        }});
        put("convert_common_power", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_power);
            put("title", R.string.convert_common_power);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_power);
        }});
        put("convert_common_volume", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_volume);
            put("title", R.string.convert_common_volume);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_volume);
        }});
        put("convert_common_force", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_force);
            put("title", R.string.convert_common_force);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_force);
        }});
        put("convert_common_energy", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_energy);
            put("title", R.string.convert_common_energy);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_energy);
        }});
        put("convert_common_shoesize", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_shoesize);
            put("title", R.string.convert_common_shoesize);
            // The five size entries take R.string.convert_common_clothing as category, the title
            // of that subcategory, and subcategoryMembers lists them as its members.
            // convertToolsAlt lists them individually instead: shoesize sits alphabetically among
            // the common converters, while the other four come last of all.
            put("category", R.string.convert_common_clothing);
            put("tags", R.string.tags_convert_common_shoesize);
        }});
        put("convert_common_ringsize", new HashMap<String, Object>() {{
            // In convertToolsAlt, ringsize, hatsize, beltsize and dresssize form the final block,
            // after the convert_other group, in the same order as these puts.
            put("icon", R.drawable.ic_convert_common_ringsize);
            put("title", R.string.convert_common_ringsize);
            put("category", R.string.convert_common_clothing);
            put("tags", R.string.tags_convert_common_ringsize);
        }});
        put("convert_common_hatsize", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_hatsize);
            put("title", R.string.convert_common_hatsize);
            put("category", R.string.convert_common_clothing);
            put("tags", R.string.tags_convert_common_hatsize);
        }});
        put("convert_common_beltsize", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_beltsize);
            put("title", R.string.convert_common_beltsize);
            put("category", R.string.convert_common_clothing);
            put("tags", R.string.tags_convert_common_beltsize);
        }});
        put("convert_common_dresssize", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_dresssize);
            put("title", R.string.convert_common_dresssize);
            put("category", R.string.convert_common_clothing);
            put("tags", R.string.tags_convert_common_dresssize);
        }});

        // Radiation Conversions
        put("convert_radiation_radiation", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_radiation_radiation);
            put("title", R.string.convert_radiation_radiation);
            // The radiation, magnetism, light and heat entries, and every fluids entry except
            // convert_fluids_flow, appear in convertToolsAlt but not in convertTools. They still
            // carry category_convert.
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_radiation_radiation);
        }});
        put("convert_radiation_absorbed", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_radiation_absorbed);
            put("title", R.string.convert_radiation_absorbed);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_radiation_absorbed);
        }});
        put("convert_radiation_activity", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_radiation_activity);
            put("title", R.string.convert_radiation_activity);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_radiation_activity);
        }});
        put("convert_radiation_exposure", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_radiation_exposure);
            put("title", R.string.convert_radiation_exposure);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_radiation_exposure);
        }});

        // Magnetism Conversions
        put("convert_magnetism_field", new HashMap<String, Object>() {{
            // In convertToolsAlt the magnetism keys keep this order of field, flux, density,
            // force, placed after the light group and before the radiation group.
            put("icon", R.drawable.ic_convert_magnetism_field);
            put("title", R.string.convert_magnetism_field);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_magnetism_field);
        }});
        put("convert_magnetism_flux", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_magnetism_flux);
            put("title", R.string.convert_magnetism_flux);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_magnetism_flux);
        }});
        put("convert_magnetism_density", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_magnetism_density);
            put("title", R.string.convert_magnetism_density);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_magnetism_density);
        }});
        put("convert_magnetism_force", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_magnetism_force);
            put("title", R.string.convert_magnetism_force);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_magnetism_force);
        }});

        // Light Conversions
        put("convert_light_illumination", new HashMap<String, Object>() {{
            // The three light keys appear only in convertToolsAlt, in the order of these puts,
            // between the heat and magnetism groups.
            put("icon", R.drawable.ic_convert_light_illumination);
            put("title", R.string.convert_light_illumination);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_light_illumination);
        }});
        put("convert_light_luminance", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_light_luminance);
            put("title", R.string.convert_light_luminance);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_light_luminance);
        }});
        put("convert_light_intensity", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_light_intensity);
            put("title", R.string.convert_light_intensity);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_light_intensity);
        }});

        // Engineering Conversions
        put("convert_engineering_acceleration", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_engineering_acceleration);
            put("title", R.string.convert_engineering_acceleration);
            // convertTools keeps four of the eight engineering keys: acceleration, airflow,
            // density and torque. convertToolsAlt keeps all eight in the order of these puts, with
            // angularvelocity last.
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_engineering_acceleration);
        }});
        put("convert_engineering_angularacceleration", new HashMap<String, Object>() {{
            // angularacceleration, momentofinertia, specificvolume and angularvelocity are the
            // engineering keys that only convertToolsAlt reaches.
            put("icon", R.drawable.ic_convert_engineering_angularacceleration);
            put("title", R.string.convert_engineering_angularacceleration);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_engineering_angularacceleration);
        }});
        put("convert_engineering_airflow", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_engineering_airflow);
            put("title", R.string.convert_engineering_airflow);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_engineering_airflow);
        }});
        put("convert_engineering_density", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_engineering_density);
            put("title", R.string.convert_engineering_density);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_engineering_density);
        }});
        put("convert_engineering_momentofinertia", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_engineering_momentofinertia);
            put("title", R.string.convert_engineering_momentofinertia);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_engineering_momentofinertia);
        }});
        put("convert_engineering_specificvolume", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_engineering_specificvolume);
            put("title", R.string.convert_engineering_specificvolume);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_engineering_specificvolume);
        }});
        put("convert_engineering_torque", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_engineering_torque);
            put("title", R.string.convert_engineering_torque);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_engineering_torque);
        }});
        put("convert_engineering_angularvelocity", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_engineering_angularvelocity);
            put("title", R.string.convert_engineering_angularvelocity);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_engineering_angularvelocity);
        }});

        // Electricity Conversions
        put("convert_electricity_charge", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_charge);
            put("title", R.string.convert_electricity_charge);
            // convertTools keeps four electricity keys: current, potential, resistance and
            // capacitance. convertToolsAlt lists all fifteen in the order of these puts, from
            // charge to volumecharge.
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_charge);
        }});
        put("convert_electricity_current", new HashMap<String, Object>() {{
            // current is the one electricity key that sits in the same position in both convert
            // lists, opening the electricity group.
            put("icon", R.drawable.ic_convert_electricity_current);
            put("title", R.string.convert_electricity_current);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_current);
        }});
        put("convert_electricity_conductance", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_conductance);
            put("title", R.string.convert_electricity_conductance);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_conductance);
        }});
        put("convert_electricity_conductivity", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_conductivity);
            put("title", R.string.convert_electricity_conductivity);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_conductivity);
        }});
        put("convert_electricity_fieldstrength", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_fieldstrength);
            put("title", R.string.convert_electricity_fieldstrength);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_fieldstrength);
        }});
        put("convert_electricity_potential", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_potential);
            put("title", R.string.convert_electricity_potential);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_potential);
        }});
        put("convert_electricity_resistance", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_resistance);
            put("title", R.string.convert_electricity_resistance);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_resistance);
        }});
        put("convert_electricity_resistivity", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_resistivity);
            put("title", R.string.convert_electricity_resistivity);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_resistivity);
        }});
        put("convert_electricity_capacitance", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_capacitance);
            put("title", R.string.convert_electricity_capacitance);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_capacitance);
        }});
        put("convert_electricity_inductance", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_inductance);
            put("title", R.string.convert_electricity_inductance);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_inductance);
        }});
        put("convert_electricity_linearcharge", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_linearcharge);
            put("title", R.string.convert_electricity_linearcharge);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_linearcharge);
        }});
        put("convert_electricity_linearcurrent", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_linearcurrent);
            put("title", R.string.convert_electricity_linearcurrent);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_linearcurrent);
        }});
        put("convert_electricity_surfacecharge", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_surfacecharge);
            put("title", R.string.convert_electricity_surfacecharge);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_surfacecharge);
        }});
        put("convert_electricity_surfacecurrent", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_surfacecurrent);
            put("title", R.string.convert_electricity_surfacecurrent);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_surfacecurrent);
        }});
        put("convert_electricity_volumecharge", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_electricity_volumecharge);
            put("title", R.string.convert_electricity_volumecharge);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_electricity_volumecharge);
        }});

        // Fluids Conversions
        put("convert_fluids_concentrationmolar", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_fluids_concentrationmolar);
            put("title", R.string.convert_fluids_concentrationmolar);
            // Of the ten fluids keys, only convert_fluids_flow reaches convertTools, as a group of
            // one. convertToolsAlt lists all ten in the order of these puts.
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_fluids_concentrationmolar);
        }});
        put("convert_fluids_concentrationsolution", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_fluids_concentrationsolution);
            put("title", R.string.convert_fluids_concentrationsolution);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_fluids_concentrationsolution);
        }});
        put("convert_fluids_flow", new HashMap<String, Object>() {{
            // flow is the fluids key shared by both convert lists.
            put("icon", R.drawable.ic_convert_fluids_flow);
            put("title", R.string.convert_fluids_flow);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_fluids_flow);
        }});
        put("convert_fluids_flowmass", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_fluids_flowmass);
            put("title", R.string.convert_fluids_flowmass);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_fluids_flowmass);
        }});
        put("convert_fluids_flowmolar", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_fluids_flowmolar);
            put("title", R.string.convert_fluids_flowmolar);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_fluids_flowmolar);
        }});
        put("convert_fluids_massfluxdensity", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_fluids_massfluxdensity);
            put("title", R.string.convert_fluids_massfluxdensity);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_fluids_massfluxdensity);
        }});
        put("convert_fluids_permeability", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_fluids_permeability);
            put("title", R.string.convert_fluids_permeability);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_fluids_permeability);
        }});
        put("convert_fluids_surfacetension", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_fluids_surfacetension);
            put("title", R.string.convert_fluids_surfacetension);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_fluids_surfacetension);
        }});
        put("convert_fluids_viscositydynamic", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_fluids_viscositydynamic);
            put("title", R.string.convert_fluids_viscositydynamic);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_fluids_viscositydynamic);
        }});
        put("convert_fluids_viscositykinematic", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_fluids_viscositykinematic);
            put("title", R.string.convert_fluids_viscositykinematic);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_fluids_viscositykinematic);
        }});

        // Heat Conversions
        put("convert_heat_fuelefficiencymass", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_heat_fuelefficiencymass);
            put("title", R.string.convert_heat_fuelefficiencymass);
            // fuelefficiencymass and fuelefficiencyvolume are distinct from
            // convert_common_fuelconsumption. All ten heat keys appear only in convertToolsAlt, in
            // the order of these puts, between fluids and light.
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_heat_fuelefficiencymass);
        }});
        put("convert_heat_fuelefficiencyvolume", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_heat_fuelefficiencyvolume);
            put("title", R.string.convert_heat_fuelefficiencyvolume);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_heat_fuelefficiencyvolume);
        }});
        put("convert_heat_density", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_heat_density);
            put("title", R.string.convert_heat_density);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_heat_density);
        }});
        put("convert_heat_fluxdensity", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_heat_fluxdensity);
            put("title", R.string.convert_heat_fluxdensity);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_heat_fluxdensity);
        }});
        put("convert_heat_transfercoefficient", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_heat_transfercoefficient);
            put("title", R.string.convert_heat_transfercoefficient);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_heat_transfercoefficient);
        }});
        put("convert_heat_specificcapacity", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_heat_specificcapacity);
            put("title", R.string.convert_heat_specificcapacity);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_heat_specificcapacity);
        }});
        put("convert_heat_temperatureinterval", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_heat_temperatureinterval);
            put("title", R.string.convert_heat_temperatureinterval);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_heat_temperatureinterval);
        }});
        put("convert_heat_conductivity", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_heat_conductivity);
            put("title", R.string.convert_heat_conductivity);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_heat_conductivity);
        }});
        put("convert_heat_thermalexpansion", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_heat_thermalexpansion);
            put("title", R.string.convert_heat_thermalexpansion);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_heat_thermalexpansion);
        }});
        put("convert_heat_thermalresistance", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_heat_thermalresistance);
            put("title", R.string.convert_heat_thermalresistance);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_heat_thermalresistance);
        }});

        // Other Conversions
        put("convert_other_frequency", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_other_frequency);
            put("title", R.string.convert_other_frequency);
            // The eight convert_other keys appear in both convert lists in the order of these
            // puts. They come last in convertTools and just before the four remaining clothing
            // sizes in convertToolsAlt. convert_other_frequency is a different key from
            // elo_frequency.
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_other_frequency);
        }});
        put("convert_other_imageresolution", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_other_imageresolution);
            put("title", R.string.convert_other_imageresolution);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_other_imageresolution);
        }});
        put("convert_other_pace", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_other_pace);
            put("title", R.string.convert_other_pace);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_other_pace);
        }});
        put("convert_other_pixeldensity", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_other_pixeldensity);
            put("title", R.string.convert_other_pixeldensity);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_other_pixeldensity);
        }});
        put("convert_other_sound", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_other_sound);
            put("title", R.string.convert_other_sound);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_other_sound);
        }});
        put("convert_other_typography", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_other_typography);
            put("title", R.string.convert_other_typography);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_other_typography);
        }});
        put("convert_other_volumedry", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_other_volumedry);
            put("title", R.string.convert_other_volumedry);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_other_volumedry);
        }});
        put("convert_other_volumelumber", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_other_volumelumber);
            put("title", R.string.convert_other_volumelumber);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_other_volumelumber);
        }});
        // Other
        put("other_worldclock", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_other_worldclock);
            put("title", R.string.other_worldclock);
            // Entries from here on use R.string.category_other. otherTools lists worldclock, date
            // and time in the order of these puts, while otherToolsAlt leaves out worldclock.
            put("category", R.string.category_other);
            put("tags", R.string.tags_other_worldclock);
        }});
        put("other_date", new HashMap<String, Object>() {{
            // other_date comes second in otherTools and first in otherToolsAlt.
            put("icon", R.drawable.ic_other_date);
            put("title", R.string.other_date);
            put("category", R.string.category_other);
            put("tags", R.string.tags_other_date);
        }});
        put("other_time", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_other_time);
            put("title", R.string.other_time);
            put("category", R.string.category_other);
            put("tags", R.string.tags_other_time);
        }});
    }};
    /**
     * This map has the same four-attribute shape as calculators but holds the entries grouped
     * under resources_elo. Its keys are absent from calculators, so resolving a resources_elo
     * member must read this map instead.
     */
    public static final Map<String, Map<String,Object>> resourceTools = new HashMap<String , Map<String, Object>>() {{
        put("resources_elo_alldatasheet", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_resources_elo_alldatasheet);
            put("title", R.string.resources_elo_alldatasheet);
            // All five entries share R.string.resources_elo as category, the title of that
            // subcategory. The naming pattern holds too: ic_resources_elo_awgsize,
            // resources_elo_awgsize, tags_resources_elo_awgsize.
            put("category", R.string.resources_elo);
            put("tags", R.string.tags_resources_elo_alldatasheet);
        }});
        put("resources_elo_awgsize", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_resources_elo_awgsize);
            put("title", R.string.resources_elo_awgsize);
            put("category", R.string.resources_elo);
            put("tags", R.string.tags_resources_elo_awgsize);
        }});
        put("resources_elo_symbols", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_resources_elo_symbols);
            put("title", R.string.resources_elo_symbols);
            put("category", R.string.resources_elo);
            put("tags", R.string.tags_resources_elo_symbols);
        }});
        put("resources_elo_logicgates", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_resources_elo_logicgates);
            put("title", R.string.resources_elo_logicgates);
            put("category", R.string.resources_elo);
            put("tags", R.string.tags_resources_elo_logicgates);
        }});
        put("resources_elo_resistivitytable", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_resources_elo_resistivitytable);
            put("title", R.string.resources_elo_resistivitytable);
            put("category", R.string.resources_elo);
            put("tags", R.string.tags_resources_elo_resistivitytable);
        }});
    }};
    /**
     * Holds entries that group several tools under one menu key, with the same four attributes.
     * Its five keys match subcategoryMembers one for one. Each title equals the category attribute
     * of that subcategory's members, and the category here holds the parent category value. For
     * example, elo_reactance has title R.string.elo_reactance, the category of all three reactance
     * calculators, and category category_elo.
     */
    public static final Map<String, Map<String,Object>> subcategories = new HashMap<String, Map<String, Object>>() {{
        // math_equations has parent category_math_algebra and is first in both algebra lists.
        // Expanding it yields five calculators whose category is R.string.math_equations, this
        // entry's title.
        put("math_equations", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_math_equations);
            put("title", R.string.math_equations);
            put("category", R.string.category_math_algebra);
            put("tags", R.string.tags_math_equations);
        }});
        // elo_reactance has parent category_elo and is thirteenth in both electronics lists,
        // between elo_filters and elo_wireresistivity.
        put( "elo_reactance", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_elo_reactance);
            put("title", R.string.elo_reactance);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_elo_reactance);
        }});
        // other_analytics has parent category_math_geometry and is last in mathGeometryTools. It
        // is also last in otherToolsAlt and absent from mathGeometryToolsAlt. Its key starts with
        // other_, while its members start with math_analytics_.
        put("other_analytics", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_other_analytics);
            put("title", R.string.other_analytics);
            put("category", R.string.category_math_geometry);
            put("tags", R.string.tags_other_analytics);
        }});
        // convert_common_clothing has parent category_convert and follows convert_common_volume in
        // convertTools. convertToolsAlt names its five members directly and never names this key.
        put("convert_common_clothing", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_convert_common_clothing);
            put("title", R.string.convert_common_clothing);
            put("category", R.string.category_convert);
            put("tags", R.string.tags_convert_common_clothing);
        }});
        // resources_elo has parent category_elo and is the last key of eloTools. Its members
        // resolve in resourceTools rather than calculators, and eloToolsAlt does not include it.
        put("resources_elo", new HashMap<String, Object>() {{
            put("icon", R.drawable.ic_resources_elo);
            put("title", R.string.resources_elo);
            put("category", R.string.category_elo);
            put("tags", R.string.tags_resources_elo);
        }});
    }};
    /**
     * Maps each subcategories key to its member keys in display order. Each list comes from
     * Arrays.asList, so it is fixed-size inside a mutable HashMap: add on a retrieved list throws
     * UnsupportedOperationException, and a new member means editing the literal. For example,
     * "elo_reactance" yields three keys, each found in calculators with category
     * R.string.elo_reactance.
     */
    public static final Map<String, List<String>> subcategoryMembers = new HashMap<String, List<String>>() {{
        // All five keys here resolve in calculators, in the order of their puts above.
        put("math_equations", Arrays.asList(
                "math_equations_linear",
                "math_equations_quadratic",
                "math_equations_cubic",
                "math_equations_2x2",
                "math_equations_3x3"));
        put("elo_reactance", Arrays.asList(
                "elo_capacitivereactance",
                "elo_inductivereactance",
                "elo_resonance"));
        put("other_analytics", Arrays.asList(
                "math_analytics_distance2points2d",
                "math_analytics_distance2points3d",
                "math_analytics_trianglearea",
                "math_analytics_circleequation",
                "math_analytics_sphereequation"));
        // Shoesize, ringsize, hatsize, beltsize and dresssize keep their put order here.
        // convertToolsAlt splits them, placing shoesize among the common converters and the other
        // four at the end.
        put("convert_common_clothing", Arrays.asList(
                "convert_common_shoesize",
                "convert_common_ringsize",
                "convert_common_hatsize",
                "convert_common_beltsize",
                "convert_common_dresssize"));
        // These five keys are looked up in resourceTools; none exists in calculators.
        put("resources_elo", Arrays.asList(
                "resources_elo_alldatasheet",
                "resources_elo_awgsize",
                "resources_elo_symbols",
                "resources_elo_logicgates",
                "resources_elo_resistivitytable"));
    }};

    /**
     * Keyed by short category ids, not by R.string values. categoryTitles uses the same seven ids,
     * so both maps must gain or lose a key together. Values are typed Integer, so unlike the
     * Object-valued tool maps no cast is needed.
     */
    public static final Map<String, Integer> categoryIcons = new HashMap<String, Integer>(){{
        put("math_algebra", R.drawable.ic_math_algebra);
        put("math_geometry", R.drawable.ic_math_geometry);
        put("elo", R.drawable.ic_elo);
        put("finance", R.drawable.ic_finance);
        put("health", R.drawable.ic_health);
        put("other", R.drawable.ic_other);
        put("convert", R.drawable.ic_convert);
    }};
    /**
     * For each id, the title equals the category attribute of that category's direct tools. For
     * example, "finance" gives R.string.category_finance, the category of every finance_ entry. An
     * unknown id returns null from get.
     */
    public static final Map<String, Integer> categoryTitles = new HashMap<String, Integer>(){{
        put("math_algebra", R.string.category_math_algebra);
        put("math_geometry", R.string.category_math_geometry);
        put("elo", R.string.category_elo);
        put("finance", R.string.category_finance);
        put("health", R.string.category_health);
        put("other", R.string.category_other);
        put("convert", R.string.category_convert);
    }};

    // Tool categories
    public static final ArrayList<String> mathAlgebraTools = new ArrayList<String>() {{
        // Subcategory key: expands into the five equation calculators through subcategoryMembers.
        add("math_equations");
        add("math_matrix");
        add("math_algebra_average");
        add("math_algebra_combinations");
        add("math_algebra_decimaltofraction");
        add("math_algebra_fractionsimplifier");
        add("math_algebra_gcflcm");
        add("math_algebra_primenumber");
        add("math_algebra_proportion");
        add("math_algebra_percent");
    }};

    /**
     * Blank lines split this list into plane figures, polyhedra and round solids, the same
     * grouping as the calculators puts. The last entry is a subcategory key instead of a
     * calculator.
     */
    public static final ArrayList<String> mathGeometryTools = new ArrayList<String>() {{
        add("math_geometry_triangle");
        add("math_geometry_righttriangle");
        add("math_geometry_square");
        add("math_geometry_rectangle");
        add("math_geometry_parallelogram");
        add("math_geometry_rhombus");
        add("math_geometry_trapezoid");
        add("math_geometry_trapez");
        add("math_geometry_hexagon");
        add("math_geometry_polygon");
        add("math_geometry_circle");
        add("math_geometry_circlesegment");
        add("math_geometry_circlesector");
        add("math_geometry_ellipse");

        add("math_geometry_cube");
        add("math_geometry_cuboid");
        add("math_geometry_prism");
        add("math_geometry_pyramid");
        add("math_geometry_pyramidalfrustum");
        add("math_geometry_tetrahedron");
        add("math_geometry_octahedron");
        add("math_geometry_dodecahedron");
        add("math_geometry_icosahedron");

        add("math_geometry_cylinder");
        add("math_geometry_cylinderplaneface");
        add("math_geometry_cone");
        add("math_geometry_conefrustum");
        add("math_geometry_sphere");
        add("math_geometry_sphericalcap");
        add("math_geometry_sphericalsector");
        add("math_geometry_sphericalsegment");
        add("math_geometry_sphericalwedge");
        add("math_geometry_torus");
        // Subcategory key; it expands into the five math_analytics_ calculators.
        add("other_analytics");
    }};

    /**
     * Orders the electronics category. Two entries are subcategory keys: elo_reactance, which
     * expands into calculators, and resources_elo, which expands into resourceTools entries. The
     * rest resolve directly in calculators.
     */
    public static final ArrayList<String> eloTools = new ArrayList<String>() {{
        add("elo_resistorcolor");
        add("elo_inductorcolor");
        add("elo_ledresistor");
        add("elo_components");
        add("elo_ohmslaw");
        add("elo_powertriangle");
        add("elo_ydtransform");
        add("elo_voltagedivider");
        add("elo_voltageregulator");
        add("elo_operationalamplifier");
        add("elo_555timer");
        add("elo_filters");
        // Subcategory key standing for capacitive reactance, inductive reactance and resonance.
        add("elo_reactance");
        add("elo_wireresistivity");
        add("elo_transformerratio");
        add("elo_batterylife");
        add("elo_adc");
        add("elo_frequency");
        // Subcategory key whose five members live in resourceTools.
        add("resources_elo");
    }};

    /**
     * Holds the eight finance keys, all resolving directly in calculators; financeToolsAlt is
     * identical element for element.
     */
    public static final ArrayList<String> financeTools = new ArrayList<String>() {{
        add("finance_currency");
        add("finance_tip");
        add("finance_vat");
        add("finance_interest");
        add("finance_loan");
        add("finance_markup");
        add("finance_roi");
        add("finance_unitprice");
    }};

    /**
     * Holds the six health keys in the order of their calculators puts, all resolving directly.
     */
    public static final ArrayList<String> healthTools = new ArrayList<String>() {{
        add("health_bmi");
        add("health_bmr");
        add("health_idealweight");
        add("health_bodyfat");
        add("health_bloodsugar");
        add("health_targetheartrate");
    }};

    /**
     * Orders the convert category with a subset of the conversion keys. It has all common
     * converters plus the clothing subcategory, then four engineering, four electricity, one
     * fluids and eight convert_other keys, each block separated by a blank line.
     */
    public static final ArrayList<String> convertTools = new ArrayList<String>() {{
        add("convert_common_angle");
        add("convert_common_area");
        add("convert_common_cooking");
        add("convert_common_datastorage");
        add("convert_common_energy");
        add("convert_common_force");
        add("convert_common_fuelconsumption");
        add("convert_common_length");
        add("convert_common_mass");
        add("convert_common_numbers");
        add("convert_common_power");
        add("convert_common_prefixes");
        add("convert_common_pressure");
        add("convert_common_romannumerals");
        add("convert_common_speed");
        add("convert_common_temperature");
        add("convert_common_time");
        add("convert_common_volume");
        // Subcategory key; its five size members are not listed here separately.
        add("convert_common_clothing");

        add("convert_engineering_acceleration");
        add("convert_engineering_airflow");
        add("convert_engineering_density");
        add("convert_engineering_torque");

        add("convert_electricity_current");
        add("convert_electricity_potential");
        add("convert_electricity_resistance");
        add("convert_electricity_capacitance");

        add("convert_fluids_flow");

        add("convert_other_frequency");
        add("convert_other_imageresolution");
        add("convert_other_pace");
        add("convert_other_pixeldensity");
        add("convert_other_sound");
        add("convert_other_typography");
        add("convert_other_volumedry");
        add("convert_other_volumelumber");
    }};

    /**
     * Holds three keys, all with category_other, in the order of their calculators puts.
     */
    public static final ArrayList<String> otherTools = new ArrayList<String>() {{
        add("other_worldclock");
        add("other_date");
        add("other_time");
    }};

    /**
     * Second ordering for the algebra category; it holds the same ten keys in the same order as
     * mathAlgebraTools, including the math_equations subcategory key.
     */
    public static final ArrayList<String> mathAlgebraToolsAlt = new ArrayList<String>() {{
        add("math_equations");
        add("math_matrix");
        add("math_algebra_average");
        add("math_algebra_combinations");
        add("math_algebra_decimaltofraction");
        add("math_algebra_fractionsimplifier");
        add("math_algebra_gcflcm");
        add("math_algebra_primenumber");
        add("math_algebra_proportion");
        add("math_algebra_percent");
    }};

    /**
     * Differs from mathGeometryTools in two ways: it has no other_analytics entry, and
     * dodecahedron and icosahedron move from the polyhedra block to the end.
     */
    public static final ArrayList<String> mathGeometryToolsAlt = new ArrayList<String>() {{
        add("math_geometry_triangle");
        add("math_geometry_righttriangle");
        add("math_geometry_square");
        add("math_geometry_rectangle");
        add("math_geometry_parallelogram");
        add("math_geometry_rhombus");
        add("math_geometry_trapezoid");
        add("math_geometry_trapez");
        add("math_geometry_hexagon");
        add("math_geometry_polygon");
        add("math_geometry_circle");
        add("math_geometry_circlesegment");
        add("math_geometry_circlesector");
        add("math_geometry_ellipse");

        add("math_geometry_cube");
        add("math_geometry_cuboid");
        add("math_geometry_prism");
        add("math_geometry_pyramid");
        add("math_geometry_pyramidalfrustum");
        add("math_geometry_tetrahedron");
        add("math_geometry_octahedron");

        add("math_geometry_cylinder");
        add("math_geometry_cylinderplaneface");
        add("math_geometry_cone");
        add("math_geometry_conefrustum");
        add("math_geometry_sphere");
        add("math_geometry_sphericalcap");
        add("math_geometry_sphericalsector");
        add("math_geometry_sphericalsegment");
        add("math_geometry_sphericalwedge");
        add("math_geometry_torus");

        // The two polyhedra moved here follow torus.
        add("math_geometry_dodecahedron");
        add("math_geometry_icosahedron");
    }};

    /**
     * Holds the same 18 keys as the start of eloTools, elo_reactance subcategory included, and
     * leaves out resources_elo.
     */
    public static final ArrayList<String> eloToolsAlt = new ArrayList<String>() {{
        add("elo_resistorcolor");
        add("elo_inductorcolor");
        add("elo_ledresistor");
        add("elo_components");
        add("elo_ohmslaw");
        add("elo_powertriangle");
        add("elo_ydtransform");
        add("elo_voltagedivider");
        add("elo_voltageregulator");
        add("elo_operationalamplifier");
        add("elo_555timer");
        add("elo_filters");
        add("elo_reactance");
        add("elo_wireresistivity");
        add("elo_transformerratio");
        add("elo_batterylife");
        add("elo_adc");
        add("elo_frequency");
    }};

    /**
     * Same eight keys in the same order as financeTools.
     */
    public static final ArrayList<String> financeToolsAlt = new ArrayList<String>() {{
        add("finance_currency");
        add("finance_tip");
        add("finance_vat");
        add("finance_interest");
        add("finance_loan");
        add("finance_markup");
        add("finance_roi");
        add("finance_unitprice");
    }};

    /**
     * Lists every conversion key individually and names no subcategory. Blocks run common,
     * engineering, electricity, fluids, heat, light, magnetism, radiation and other, each in the
     * order of its calculators puts, and then the four clothing sizes.
     */
    public static final ArrayList<String> convertToolsAlt = new ArrayList<String>() {{
        add("convert_common_angle");
        add("convert_common_area");
        add("convert_common_cooking");
        add("convert_common_datastorage");
        add("convert_common_energy");
        add("convert_common_force");
        add("convert_common_fuelconsumption");
        add("convert_common_length");
        add("convert_common_mass");
        add("convert_common_numbers");
        add("convert_common_power");
        add("convert_common_prefixes");
        add("convert_common_pressure");
        add("convert_common_romannumerals");
        // shoesize is placed alphabetically among the common converters, after romannumerals,
        // while the other clothing sizes come at the end.
        add("convert_common_shoesize");
        add("convert_common_speed");
        add("convert_common_temperature");
        add("convert_common_time");
        add("convert_common_volume");

        add("convert_engineering_acceleration");
        add("convert_engineering_angularacceleration");
        add("convert_engineering_airflow");
        add("convert_engineering_density");
        add("convert_engineering_momentofinertia");
        add("convert_engineering_specificvolume");
        add("convert_engineering_torque");
        add("convert_engineering_angularvelocity");

        add("convert_electricity_charge");
        add("convert_electricity_current");
        add("convert_electricity_conductance");
        add("convert_electricity_conductivity");
        add("convert_electricity_fieldstrength");
        add("convert_electricity_potential");
        add("convert_electricity_resistance");
        add("convert_electricity_resistivity");
        add("convert_electricity_capacitance");
        add("convert_electricity_inductance");
        add("convert_electricity_linearcharge");
        add("convert_electricity_linearcurrent");
        add("convert_electricity_surfacecharge");
        add("convert_electricity_surfacecurrent");
        add("convert_electricity_volumecharge");

        add("convert_fluids_concentrationmolar");
        add("convert_fluids_concentrationsolution");
        add("convert_fluids_flow");
        add("convert_fluids_flowmass");
        add("convert_fluids_flowmolar");
        add("convert_fluids_massfluxdensity");
        add("convert_fluids_permeability");
        add("convert_fluids_surfacetension");
        add("convert_fluids_viscositydynamic");
        add("convert_fluids_viscositykinematic");

        add("convert_heat_fuelefficiencymass");
        add("convert_heat_fuelefficiencyvolume");
        add("convert_heat_density");
        add("convert_heat_fluxdensity");
        add("convert_heat_transfercoefficient");
        add("convert_heat_specificcapacity");
        add("convert_heat_temperatureinterval");
        add("convert_heat_conductivity");
        add("convert_heat_thermalexpansion");
        add("convert_heat_thermalresistance");

        add("convert_light_illumination");
        add("convert_light_luminance");
        add("convert_light_intensity");

        add("convert_magnetism_field");
        add("convert_magnetism_flux");
        add("convert_magnetism_density");
        add("convert_magnetism_force");

        add("convert_radiation_radiation");
        add("convert_radiation_absorbed");
        add("convert_radiation_activity");
        add("convert_radiation_exposure");

        add("convert_other_frequency");
        add("convert_other_imageresolution");
        add("convert_other_pace");
        add("convert_other_pixeldensity");
        add("convert_other_sound");
        add("convert_other_typography");
        add("convert_other_volumedry");
        add("convert_other_volumelumber");

        // These four finish the clothing members left out of the common block, in
        // subcategoryMembers order.
        add("convert_common_ringsize");
        add("convert_common_hatsize");
        add("convert_common_beltsize");
        add("convert_common_dresssize");
    }};

    /**
     * Holds date and time but not worldclock, and ends with the other_analytics subcategory key.
     * That key appears in mathGeometryTools instead among the non-Alt lists.
     */
    public static final ArrayList<String> otherToolsAlt = new ArrayList<String>() {{
        add("other_date");
        add("other_time");
        // Subcategory key with parent category_math_geometry, listed here under the other group.
        add("other_analytics");
    }};
}
