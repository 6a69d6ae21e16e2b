/*
 * Runs each analytic-geometry tool through GeometryTools.check with small integer inputs whose
 * results can be checked by hand.
 */
package app.tools;

import org.junit.Test;

/** Analytic geometry: "x=3" types into field x, "y:4" reads field y (see GeometryTools). */
public class AnalyticGeometryTest extends GeometryTools {

    @Test
    public void distance2d() {
        // A 3-4-5 right triangle: √(3² + 4²) = 5.
        check("math_analytics_distance2points2d", "x1=1", "y1=2", "x2=4", "y2=6", "d:5");
    }

    /** A coordinate solved from the distance keeps its sign. */
    @Test
    public void distance2dSolvesANegativeCoordinate() {
        // |x1 − x2| must be 4, so x1 is 0 or −8, and −8 is expected.
        check("math_analytics_distance2points2d", "x2=-4", "y1=0", "y2=3", "d=5", "x1:-8");
        // Here x1 is −6 or −14, and −6 is expected.
        check("math_analytics_circleequation", "x2=-10", "y1=0", "y2=3", "r=5", "x1:-6");
    }

    @Test
    public void distance3d() {
        // √(2² + 3² + 6²) = 7.
        check("math_analytics_distance2points3d", "x1=1", "y1=2", "z1=3", "x2=3", "y2=5", "z2=9", "d:7");
    }

    @Test
    public void triangleArea() {
        // Legs of 4 and 3: ½ · 4 · 3 = 6.
        check("math_analytics_trianglearea", "x1=0", "y1=0", "x2=4", "y2=0", "x3=0", "y3=3", "A:6");
    }

    @Test
    public void circleEquation() {
        // r = 5, so d = 10, A = 25π and c = 10π.
        check("math_analytics_circleequation", "x1=1", "y1=2", "x2=4", "y2=6", "r:5", "d:10", "A:78.5398", "c:31.4159");
    }

    @Test
    public void sphereEquation() {
        // R = 7: A = 4π·49, and V = (4/3)π·343 ≈ 1436.7550, shown without its trailing zero.
        check("math_analytics_sphereequation", "x1=1", "y1=2", "z1=3", "x2=3", "y2=5", "z2=9", "R:7", "A:615.7522", "V:1436.755");
    }
}
