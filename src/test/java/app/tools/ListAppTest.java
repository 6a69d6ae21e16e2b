package app.tools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reads and drags the rows of the app's lists. */
abstract class ListAppTest extends AppTest {

    /** The titles of the rows shown, in order. */
    protected List<String> titles(int recyclerId, int titleId) {
        RecyclerView list = activity.findViewById(recyclerId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            TextView title = row == null ? null : row.findViewById(titleId);
            if (title != null && title.isShown()) out.add(title.getText().toString());
        }
        return out;
    }

    protected List<String> titles(int recyclerId) {
        return titles(recyclerId, R.id.v4_frag_search_item_title);
    }

    /** Every view with this id under the view, in layout order, as the rows of a custom tool. */
    protected static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /** Types into the n-th number field of the custom tool shown, with the focus on it. */
    protected void typeField(int n, String text) {
        type((EditText) all(activity.findViewById(R.id.progcalc_tool_calculator_box), R.id.field_input).get(n), text);
    }

    protected String field(int n) {
        return ((EditText) all(activity.findViewById(R.id.progcalc_tool_calculator_box), R.id.field_input).get(n)).getText().toString();
    }

    /** Taps the row at the position, as a user opens the tool it shows. */
    protected void clickRow(int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.v4_frag_search_item_container).performClick();
        idle();
    }

    /** Types the query into a search field of the navbar. */
    protected void search(int searchId, String query) {
        ((SearchView) activity.findViewById(searchId)).setQuery(query, false);
        idle();
    }

    /**
     * Long-presses the row at position from and drags it onto the row at position to. The drag
     * manager reposts its auto-scroll every frame: frames wait for the clock while it drags.
     */
    protected void drag(int recyclerId, int from, int to) {
        RecyclerView list = activity.findViewById(recyclerId);
        View start = list.getLayoutManager().findViewByPosition(from);
        View end = list.getLayoutManager().findViewByPosition(to);
        float x0 = start.getLeft() + start.getWidth() / 2f, y0 = start.getTop() + start.getHeight() / 2f;
        float x1 = end.getLeft() + end.getWidth() / 2f, y1 = end.getTop() + end.getHeight() / 2f;
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (int step = 1; step <= 10; step++) {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        }
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
