/*
 * Keeps a reorderable list of titled tools, backed by a JSON array that is saved to shared
 * preferences. The constructor reads the array into ToolItem entries and skips entries without a
 * usable title. moveItem then changes both the list and the array and commits the array under one
 * preferences key. Because untitled entries stay in the array but not in the list, arrayIndex maps
 * list positions back to array positions.
 */
package app.tools;

import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ToolListStore
{

    public static final class ToolItem
    {
        /**
         * Position in the list when the store was built; moveItem does not update it.
         */
        private final long index;
        private final String title;
        private final String id;

        ToolItem(long index, String title, String id)
        {
            this.index = index;
            this.title = title;
            this.id = id;
        }

        public long getIndex()
        {
            return this.index;
        }

        public String getTitle()
        {
            return this.title;
        }

        public String getId()
        {
            return this.id;
        }
    }


    private SharedPreferences prefs;
    private JSONArray tools;
    private List<ToolItem> items;

    public ToolListStore(SharedPreferences prefs, JSONArray tools)
    {
        this.prefs = prefs;
        this.tools = tools;
        this.items = new LinkedList<ToolItem>();
        String title, id;
        for (int i = 0; i < this.tools.length(); i++) {
            try {
                JSONObject tool = this.tools.getJSONObject(i);
                title = "";
                id = "";
                // An entry is listed only with a non-null, non-empty title. A missing id becomes
                // the empty string, and an entry that is not a JSON object throws and is skipped
                // by the empty catch.
                if (tool.has("title") && (!tool.isNull("title")) && (!tool.getString("title").equals(""))) {
                    title = tool.getString("title");
                }
                if (tool.has("id")) {
                    id = tool.getString("id");
                }
                // Counts only kept entries, so titled entries get 0, 1, 2 in order even with
                // untitled ones between them.
                long index = this.items.size();
                if (!title.equals("")) {
                    this.items.add(new ToolItem(index, title, id));
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Returns a new array with the object at index and the later elements shifted one place; if
     * reading any element fails, the input array is returned unchanged.
     */
    private JSONArray insertAt(int index, Object object, JSONArray array)
    {
        try {
            JSONArray newarray = new JSONArray();
            for (int i = 0; i < index; i++) {
                newarray.put(array.get(i));
            }
            newarray.put(object);
            for (int i = index; i < array.length(); i++) {
                newarray.put(array.get(i));
            }
            return newarray;
        } catch (Exception ex) {
            return array;
        }
    }

    /**
     * The index in the JSON array of the item at this position. Entries without a title are kept
     * in the array but not in the list, so positions of the list are not those of the array.
     */
    private int arrayIndex(int position)
    {
        int kept = -1;
        for (int i = 0; i < this.tools.length(); i++) {
            JSONObject tool = this.tools.optJSONObject(i);
            if (tool != null && !tool.isNull("title") && !tool.optString("title").equals("") && ++kept == position) {
                return i;
            }
        }
        return -1;
    }

    public int count()
    {
        return this.items.size();
    }

    public ToolItem getItem(int index)
    {
        if (index < 0 || index >= this.count()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }
        return this.items.get(index);
    }

    public void moveItem(int fromIndex, int toIndex)
    {
        // Equal positions return early, so no preference write happens.
        if (fromIndex == toIndex) {
            return;
        }
        this.items.add(toIndex, this.items.remove(fromIndex));
        // Arguments are evaluated left to right, so the target array position is found before the
        // source is removed. With tools [T0, untitled, T1, T2] and a move from 0 to 2, the target
        // is 3, removing index 0 leaves [untitled, T1, T2], and inserting at 3 gives T1, T2, T0,
        // matching the list.
        this.tools = this.insertAt(arrayIndex(toIndex), this.tools.remove(arrayIndex(fromIndex)), this.tools);
        // commit writes synchronously, so the new order is stored before this method returns.
        this.prefs.edit().putString("progcalc_tools", this.tools.toString()).commit();
    }
}
