/*
 * Holds one folder's tools as an ordered list of entries and keeps reordering of that list in step
 * with the folder's stored JSON. The constructor wraps each non-null tool in an entry, and get and
 * size serve the shown list. move changes the list first, then rewrites the folder's "tools" id
 * array and saves the whole folders array to the preferences under "folders".
 */
package app.tools;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FolderTools {

    private final SharedPreferences prefs;
    private final JSONArray folders;
    private final int folderIndex;

    private final List<ToolEntry> items;

    public FolderTools(SharedPreferences prefs, JSONArray folders, int folderIndex,
                       ArrayList<ToolInfo> tools) {
        this.prefs = prefs;
        this.folders = folders;
        this.folderIndex = folderIndex;
        this.items = new LinkedList<>();

        for (int i = 0; i < tools.size(); i++) {
            try {
                ToolInfo toolInfo = tools.get(i);
                // Ids come from the list's current length, so they count only kept tools: for
                // tools [x, null, y], y gets id 1.
                long currentId = this.items.size();
                if (toolInfo != null) {
                    this.items.add(new ToolEntry(currentId, toolInfo));
                }
            } catch (Exception e) {
                // Ignore.
            }
        }
    }

    /**
     * Returns a copy with insertValue placed at insertPos, so [a, b, c] with x at 1 gives [a, x,
     * b, c]; if copying fails, the original array is returned unchanged.
     */
    private JSONArray insertAt(int insertPos, Object insertValue, JSONArray originalArray) {

        try {
            JSONArray newArray = new JSONArray();

            for (int i = 0; i < insertPos; i++) {
                newArray.put(originalArray.get(i));
            }

            newArray.put(insertValue);

            for (int i = insertPos; i < originalArray.length(); i++) {
                newArray.put(originalArray.get(i));
            }

            return newArray;
        } catch (Exception e) {
            return originalArray;
        }
    }

    public int size() {
        return items.size();
    }

    public ToolEntry get(int index) {
        if (index < 0 || index >= this.size()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }
        return items.get(index);
    }

    public void move(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) {
            return;
        }

        this.items.add(toIndex, this.items.remove(fromIndex));

        try {
            JSONObject folder = this.folders.getJSONObject(folderIndex);
            JSONArray tools = folder.getJSONArray("tools");
            // Java evaluates arguments left to right, so the neighbour's stored index is read
            // before the moved id is removed. Example: [a, b, c] with a moved to 2 gives neighbour
            // c at index 2, removal leaves [b, c], and inserting at 2 gives [b, c, a].
            folder.put("tools", insertAt(storedIndex(tools, items.get(toIndex + (fromIndex < toIndex ? -1 : 1))), tools.remove(storedIndex(tools, items.get(toIndex))), tools));
            this.folders.put(folderIndex, folder);
            // commit writes synchronously, and the folders array is saved as one string.
            this.prefs.edit().putString("folders", this.folders.toString()).commit();
        }
        catch (Exception e) {
            // Ignore
        }
    }

    /**
     * The index of the entry's tool id in the stored array. The shown list skips ids it cannot
     * show, so its positions are not those of the array: a move is done by ids, the moved one
     * going to where its new neighbour stood.
     */
    private static int storedIndex(JSONArray tools, ToolEntry entry) {
        for (int i = 0; i < tools.length(); i++) {
            if (entry.getTool().getId().equals(tools.optString(i))) return i;
        }
        // -1 means the id is not in the stored array.
        return -1;
    }

    public static final class ToolEntry {

        private final long id;
        private final ToolInfo tool;

        ToolEntry(long id, ToolInfo tool) {
            this.id = id;
            this.tool = tool;
        }

        public long getId() {
            return id;
        }

        public ToolInfo getTool() {
            return tool;
        }
    }
}
