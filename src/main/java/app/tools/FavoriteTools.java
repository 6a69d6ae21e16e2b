package app.tools;

import com.solraNex.CalcKit.Calculator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

class FavoriteTools {

    private final List<FavoriteTool> items = new LinkedList<>();

    /**
     * Titles missing from allTools are skipped, and each id is the count kept so far, so ids run
     * 0, 1, 2 over kept entries only. An entry that throws is dropped silently.
     */
    public FavoriteTools(TreeMap<String, ToolInfo> allTools, ArrayList<String> favoriteList) {
        for (int i = 0; i < favoriteList.size(); i++) {
            try {
                String title = favoriteList.get(i);
                ToolInfo ci = allTools.get(title);
                long id = items.size();
                if (ci != null) {
                    items.add(new FavoriteTool(id, title, ci));
                }
            } catch (Exception e) {
            }
        }
    }

    public int size() {
        return items.size();
    }

    public FavoriteTool get(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }
        return items.get(index);
    }

    /**
     * indexTo is a position after removal: for [x, y, z], move(0, 2) gives [y, z, x]. The stored
     * list may hold ids not shown, so it is moved by names. Ids are not renumbered.
     */
    public void move(int indexFrom, int indexTo) {
        if (indexFrom == indexTo)
            return;
        items.add(indexTo, items.remove(indexFrom));

        // Keep the stored favorites order in step with the list
        ArrayList<String> favoriteList = Calculator.storage.getStringList("favoriteToolsList");
        favoriteList.add(favoriteList.indexOf(items.get(indexTo + (indexFrom < indexTo ? -1 : 1)).getName()), favoriteList.remove(favoriteList.indexOf(items.get(indexTo).getName())));
        Calculator.storage.putStringList("favoriteToolsList", favoriteList);
    }

    public static final class FavoriteTool {

        private final long id;
        private final String name;
        private final ToolInfo tool;

        FavoriteTool(long posId, String posName, ToolInfo posTool) {
            id = posId;
            name = posName;
            tool = posTool;
        }

        public long getId() {
            return id;
        }

        public ToolInfo getTool() {
            return tool;
        }

        public String getName() {
            return name;
        }
    }
}
