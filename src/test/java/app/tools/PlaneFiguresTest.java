/*
 * Checks each plane-figure tool through GeometryTools.check, which takes the tool's key followed
 * by inputs to type and results to read. Each case uses sides chosen so that the expected values
 * can be worked by hand.
 */
package app.tools;

import org.junit.Test;

/** Plane figures: "x=3" types into field x, "y:4" reads field y (see GeometryTools). */
public class PlaneFiguresTest extends GeometryTools {

    @Test // the angle at the longest side takes the obtuse branch of if(..), the others the acute one
    public void triangle() {
        // cos γ = (9 + 25 − 49)/30 = −0.5 gives 120°; A = ½·3·5·sin 120° = 6.4952, ha = 2A/a =
        // 4.3301, r = A/(P/2) = 6.4952/7.5 and R = abc/4A = 105/25.98.
        check("math_geometry_triangle", "a=3", "b=5", "c=7", "gama:120", "alfa:21.7868", "beta:38.2132",
                "A:6.4952", "P:15", "ha:4.3301", "r:0.866025", "R:4.0415");
    }

    @Test
    public void rightTriangle() {
        // The 3-4-5 triangle: h = ab/c = 12/5, and the hypotenuse segments are k = a²/c = 1.8 and
        // m = b²/c = 3.2.
        check("math_geometry_righttriangle", "a=3", "b=4", "c:5", "h:2.4", "A:6", "P:12", "alfa:36.8699",
                "beta:53.1301", "r:1", "R:2.5", "k:1.8", "m:3.2");
    }

    @Test
    public void square() {
        check("math_geometry_square", "a=2", "A:4", "P:8", "d:2.8284", "r:1", "R:1.4142");
    }

    @Test
    public void rectangle() {
        check("math_geometry_rectangle", "a=3", "b=4", "A:12", "P:14", "d:5", "R:2.5");
    }

    @Test
    public void parallelogram() {
        check("math_geometry_parallelogram", "a=5", "b=4", "alfa=30", "ha:2", "A:10", "P:18", "beta:150");
    }

    @Test
    public void rhombus() {
        // d2 = 2·√(5² − 3²) = 8, A = d1·d2/2 = 24, h = A/a = 4.8 and r = h/2.
        check("math_geometry_rhombus", "a=5", "d1=6", "d2:8", "h:4.8", "A:24", "P:20", "alfa:73.7398", "beta:106.2602", "r:2.4");
    }

    @Test
    public void trapezoid() {
        check("math_geometry_trapezoid", "a=3", "b=5", "h=2", "A:8");
    }

    @Test
    public void isoscelesTrapezoid() {
        // The legs span (8 − 2)/2 = 3 across and 4 up, so c = 5; the diagonal spans (8 + 2)/2 = 5
        // across and 4 up, √41 = 6.4031.
        check("math_geometry_trapez", "a=8", "b=2", "h=4", "c:5", "A:20", "P:20", "d:6.4031", "R:4.002");
    }

    @Test
    public void hexagon() {
        check("math_geometry_hexagon", "a=2", "A:10.3923", "P:12", "r:1.7321", "R:2");
    }

    @Test
    public void polygon() {
        // A regular hexagon given as a polygon with n = 6 gives the same values as the hexagon
        // tool.
        check("math_geometry_polygon", "n=6", "a=2", "A:10.3923", "P:12", "r:1.7321", "R:2");
    }

    @Test
    public void circle() {
        check("math_geometry_circle", "r=2", "d:4", "A:12.5664", "c:12.5664");
    }

    @Test
    public void circleSegment() {
        // A 60° chord on radius 10 equals the radius, the arc is 10·π/3 = 10.472 and h = 10·(1 −
        // cos 30°) = 1.3397.
        check("math_geometry_circlesegment", "r=10", "alfa=60", "h:1.3397", "a:10", "b:10.472", "A:9.0586", "P:20.472");
    }

    @Test
    public void circleSector() {
        check("math_geometry_circlesector", "r=2", "alfa=90", "b:3.1416", "A:3.1416", "P:7.1416");
    }

    @Test
    public void ellipse() {
        // f = √(25 − 9) = 4 and e = f/a = 0.8.
        check("math_geometry_ellipse", "a=5", "b=3", "f:4", "e:0.8", "A:47.1239", "P:25.527");
    }
}
