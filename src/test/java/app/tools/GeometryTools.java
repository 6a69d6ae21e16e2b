package app.tools;

import static org.junit.Assert.assertEquals;

import com.solraNex.CalcKit.AppTest;

/** Opens a geometry tool and checks it: "x=3" types 3 into the tool's field x, "y:4" expects 4 in field y. */
public abstract class GeometryTools extends AppTest {

    protected int id(String tool, String field) {
        return activity.getResources().getIdentifier(tool + "_" + field, "id", activity.getPackageName());
    }

    protected void check(String tool, String... steps) {
        if (activity == null) start(false);
        open(tool);
        for (String step : steps) {
            String[] typed = step.split("=", 2), expected = step.split(":", 2);
            if (typed.length == 2) type(id(tool, typed[0]), typed[1]);
            else assertEquals(step, expected[1], text(id(tool, expected[0])));
        }
    }
}
