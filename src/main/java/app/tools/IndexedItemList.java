/*
 * Wraps a list of ToolInfo items into IndexedEntry pairs that remember their position. Null items
 * and any item whose insertion throws are dropped.
 */
package app.tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class IndexedItemList {

    private final List<IndexedEntry> entries;

    /**
     * Each index is the entry count at insertion time, so indices run 0, 1, 2 over the kept items
     * only. For example, [a, null, b] gives a→0 and b→1.
     */
    public IndexedItemList(ArrayList<ToolInfo> items) {
        entries = new LinkedList<>();
        for (int i = 0; i < items.size(); i++) {
            try {
                ToolInfo item = items.get(i);
                long index = entries.size();
                
                if (item != null) {
                    entries.add(new IndexedEntry(index, item));
                }
            } catch (Exception ex) {
                // Skip an item that cannot be added and go on with the rest.
            }
        }
    }

    public int size() {
        return entries.size();
    }

    /**
     * Throws its own IndexOutOfBoundsException for an out-of-range position. entries is a
     * LinkedList, so get walks the list from the nearer end.
     */
    public IndexedEntry getEntry(int position) {
        if (position < 0 || position >= size()) {
            throw new IndexOutOfBoundsException("index = " + position);
        }
        return entries.get(position);
    }

    public static final class IndexedEntry {

        private final long index;
        private final ToolInfo item;

        IndexedEntry(long index, ToolInfo item) {
            this.index = index;
            this.item = item;
        }

        public long getIndex() {
            return index;
        }

        public ToolInfo getItem() {
            return item;
        }
    }

}
