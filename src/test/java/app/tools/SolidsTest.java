/*
 * Checks each solid tool through GeometryTools.check with hand-workable sizes. Each case types the
 * given measures and reads the derived ones.
 */
package app.tools;

import org.junit.Test;

/** Solids: "x=3" types into field x, "y:4" reads field y (see GeometryTools). */
public class SolidsTest extends GeometryTools {

    @Test
    public void cube() {
        // d = 2√3 = 3.4641, A = 6·4 and R = d/2.
        check("math_geometry_cube", "a=2", "d:3.4641", "A:24", "V:8", "r:1", "R:1.7321");
    }

    @Test
    public void cuboid() {
        // d = √(4 + 9 + 36) = 7, A = 2·(6 + 18 + 12) = 72 and R = 3.5.
        check("math_geometry_cuboid", "a=2", "b=3", "c=6", "d:7", "A:72", "V:36", "R:3.5");
    }

    @Test
    public void prism() {
        check("math_geometry_prism", "n=4", "a=2", "h=5", "Al:40", "A:48", "V:20", "r:1", "R:1.4142");
    }

    @Test
    public void pyramid() {
        // The apothem is √(4² + 3²) = 5, the lateral edge √(16 + 18) = 5.831, A = 36 + 4·15 = 96
        // and V = 36·4/3.
        check("math_geometry_pyramid", "n=4", "a=6", "h=4", "b:5.831", "ha:5", "Ab:36", "A:96", "V:48", "r:3", "R:4.2426");
    }

    @Test
    public void pyramidalFrustum() {
        // V = h/3·(16 + 4 + √64) = 28; the edge spans √2 across the diagonal and 3 up, √11 =
        // 3.3166.
        check("math_geometry_pyramidalfrustum", "n=4", "a=4", "b=2", "h=3", "c:3.3166", "A1:4", "A2:16", "A:57.9473", "V:28");
    }

    @Test
    public void tetrahedron() {
        check("math_geometry_tetrahedron", "a=2", "h:1.633", "A:6.9282", "V:0.942809", "r:0.408248", "R:1.2247");
    }

    @Test
    public void octahedron() {
        check("math_geometry_octahedron", "a=2", "A:13.8564", "V:3.7712", "r:0.816497", "R:1.4142");
    }

    @Test // the side from the volume: a real cube root, (4V/(15+7√5))^(1/3)
    public void dodecahedron() {
        check("math_geometry_dodecahedron", "V=61.305", "a:2", "r:2.227", "R:2.8025");
    }

    @Test // V = 5(3+√5)a³/12, and back
    public void icosahedron() {
        check("math_geometry_icosahedron", "a=2", "A:34.641", "V:17.4536", "r:1.5115", "R:1.9021");
        // The second call starts from V alone and must give back a = 2.
        check("math_geometry_icosahedron", "V=17.4536", "a:2");
    }

    @Test
    public void cylinder() {
        check("math_geometry_cylinder", "r=2", "h=3", "Al:37.6991", "A:62.8319", "V:37.6991");
    }

    @Test
    public void truncatedCylinder() {
        check("math_geometry_cylinderplaneface", "r=2", "h1=3", "h2=5", "Al:50.2655", "A:76.8815", "V:50.2655");
    }

    @Test
    public void cone() {
        check("math_geometry_cone", "r=3", "h=4", "s:5", "A:75.3982", "V:37.6991");
    }

    @Test
    public void coneFrustum() {
        // s = √(3² + 4²) = 5, Al = π·5·5 = 25π and V = π·4/3·(16 + 4 + 1) = 28π.
        check("math_geometry_conefrustum", "R=4", "r=1", "h=4", "s:5", "Al:78.5398", "A:131.9469", "V:87.9646");
    }

    @Test
    public void sphere() {
        check("math_geometry_sphere", "r=3", "A:113.0973", "V:113.0973");
    }

    @Test
    public void sphericalCap() {
        // R = (r² + h²)/2h = 5, Ac = 2πRh = 10π and V = πh²(3R − h)/3 = 14π/3.
        check("math_geometry_sphericalcap", "r=3", "h=1", "R:5", "Ab:28.2743", "Ac:31.4159", "A:59.6903", "V:14.6608");
    }

    @Test
    public void sphericalSector() {
        check("math_geometry_sphericalsector", "r=3", "h=1", "R:5", "A:78.5398", "V:52.3599");
    }

    @Test // bases 3 and 4 one apart lie 4 and 3 from the centre of a sphere of radius 5
    public void sphericalSegment() {
        check("math_geometry_sphericalsegment", "a=3", "b=4", "h=1", "R:5", "Al:31.4159", "A:109.9557", "V:39.7935");
    }

    @Test
    public void sphericalWedge() {
        // 60° is a sixth of the sphere: V = 36π/6 = 6π.
        check("math_geometry_sphericalwedge", "R=3", "alfa=60", "Al:18.8496", "A:47.1239", "V:18.8496");
    }

    @Test
    public void torus() {
        // A = 4π²Rr = 12π² and V = 2π²Rr² = 6π².
        check("math_geometry_torus", "r=1", "R=3", "A:118.4353", "V:59.2176");
    }
}
