/*
 * Feeds a RecyclerView from a FolderTools list and lets the user reorder it, either by dragging
 * through the advrecyclerview draggable API or, when dragging is off, by a long-press dialog that
 * moves an item to the top. Moves go straight to the data source through onMoveItem, and every
 * refresh is a full notifyDataSetChanged. The text filter never removes rows; onBindViewHolder
 * hides the ones that don't match, so positions and ids stay aligned with the data source.
 */
package app.tools;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.R;

import android.app.AlertDialog;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

class FolderToolsAdapter extends RecyclerView.Adapter<FolderToolsAdapter.SearchViewHolder> implements DraggableItemAdapter<FolderToolsAdapter.SearchViewHolder> {

    /**
     * Holds the row views; the drag base class supplies the drag state read during binding.
     */
    public static class SearchViewHolder extends AbstractDraggableItemViewHolder {
        public LinearLayout container;
        public ImageView icon;
        public TextView title;
        public TextView category;

        public SearchViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.v4_frag_search_item_container);
            icon = view.findViewById(R.id.v4_frag_search_item_icon);
            title = view.findViewById(R.id.v4_frag_search_item_title);
            category = view.findViewById(R.id.v4_frag_search_item_category);
        }
    }

    private final FolderTools dataSource;
    private String filter = "";
    private final Context context;
    /**
     * When true, drags may start and the long-press dialog is skipped; setReorderable switches
     * both.
     */
    private boolean reorderable = true;

    public FolderToolsAdapter(FolderTools dataSource, Context context) {
        this.dataSource = dataSource;
        this.context = context;
        // Stable ids come from getItemId, so each item's id must be unique and must stay with the
        // item when it moves.
        setHasStableIds(true);
    }

    public void setFilter(String filter) {
        this.filter = filter;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final FolderToolsAdapter.SearchViewHolder holder, final int p) {
        String calculatorid = dataSource.get(p).getTool().getId();
        int icon = dataSource.get(p).getTool().getIcon();
        Integer titlestringid = dataSource.get(p).getTool().getTitle();
        Integer categorystringid = dataSource.get(p).getTool().getCategory();
        Integer tagstringid = dataSource.get(p).getTool().getTags();
        // Each text uses its string resource id when there is one and falls back to the tool's own
        // label, subtitle or description when the id is null.
        String title = (titlestringid != null) ? (context.getResources().getString(titlestringid)) : (dataSource.get(p).getTool().getLabel());
        String category = (categorystringid != null) ? (context.getResources().getString(categorystringid)) : (dataSource.get(p).getTool().getSubtitle());
        String tags = (tagstringid != null) ? (context.getResources().getString(tagstringid)) : (dataSource.get(p).getTool().getDescription());

        holder.icon.setImageResource(icon);
        holder.title.setText(title);
        holder.category.setText(category);

        // The tool id is stored as the container's tag so the click handler can open the tool from
        // the view alone.
        holder.container.setTag(calculatorid);
        holder.container.setOnClickListener(view -> {
            Calculator a = (Calculator) (view.getContext());
            a.openTool(view.getTag().toString());
        });

        final FolderToolsAdapter ainstance = this;

        holder.container.setOnLongClickListener(view -> {
            // Returning false leaves the long press unconsumed while reordering is on.
            if (reorderable) {
                return false;
            }
            new AlertDialog.Builder(holder.category.getContext())
                    .setMessage(holder.category.getContext().getResources().getString(R.string.str_move_calculator_to_top))
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        // p is the position captured when the row was bound; the whole list is
                        // rebound after the move.
                        ainstance.onMoveItem(p, 0);
                        ainstance.notifyDataSetChanged();
                    })
                    .show();
            return true;
        });

        // Backgrounds change only when the library flags a drag-state update: the drag drawable
        // while dragging, otherwise the theme's selectable background.
        if (holder.getDragState().isUpdated()) {
            if (holder.getDragState().isDragging()) {
                holder.container.setBackgroundResource(R.drawable.drag_background);
            } else {
                TypedValue outValue = new TypedValue();
                holder.container.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                holder.container.setBackgroundResource(outValue.resourceId);
            }
        }

        // The text is lowercased but the filter is not, so only a lowercase filter can match.
        if (!filter.isEmpty() && !(title + " " + category).toLowerCase().contains(filter)) {
            // Title and category don't match: show the matching tag instead, or hide the item
            String tagstring = ", " + tags.toLowerCase();
            // The ", " prefix lets the first tag match the same ", " + filter pattern as the
            // others. Replacing ² and ³ keeps the length, so indexes still line up with ", " +
            // tags and the tag is shown in its original case.
            tagstring = tagstring.replace('²', '2').replace('³', '3');
            if (tagstring.contains(", " + filter)) {
                // Example: tags "Area, Volume, Cube" with filter "vol" give ", area, volume,
                // cube". The match starts at 8, the next comma is at 14 and the previous at 6 (+2
                // = 8), so the row shows "Volume".
                int substringsearch = tagstring.indexOf(", " + filter) + 2;
                int comma1pos = tagstring.indexOf(',', substringsearch);
                int comma2pos = tagstring.lastIndexOf(',', substringsearch);
                if (comma2pos < 0) {
                    comma2pos = 0;
                } else {
                    comma2pos += 2;
                }
                String substring;
                // With no comma after the match, the tag is the last one and runs to the end.
                if (comma1pos < 0) {
                    substring = (", " + tags).substring(comma2pos);
                } else {
                    substring = (", " + tags).substring(comma2pos, comma1pos);
                }
                holder.category.setText(substring);
                holder.container.setVisibility(View.VISIBLE);
                return;
            }

            // A row with no match is hidden, not removed, so getItemCount is unchanged.
            holder.container.setVisibility(View.GONE);
            return;
        }

        holder.category.setText(category);

        holder.container.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCheckCanStartDrag(SearchViewHolder viewHolder, int x, int y, int p) {
        return reorderable;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup vg, int p) {
        return new SearchViewHolder(LayoutInflater.from(vg.getContext()).inflate(R.layout.v4_frag_search_item, vg, false));
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(FolderToolsAdapter.SearchViewHolder viewHolder, int i) {
        return null;
    }

    public void setReorderable(boolean r) {
        reorderable = r;
    }

    @Override
    public void onMoveItem(int from, int to) {
        dataSource.move(from, to);
    }

    @Override
    public void onItemDragStarted(int newpos) {
        // Both drag callbacks rebind all rows so the drag backgrounds above are updated.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int from, int to, boolean changed) {
        notifyDataSetChanged();
    }

    @Override
    public boolean onCheckCanDrop(int from, int to) {
        return true;
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public long getItemId(int p) {
        return dataSource.get(p).getId();
    }
}
