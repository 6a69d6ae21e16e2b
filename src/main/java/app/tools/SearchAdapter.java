/*
 * Feeds tools from a ToolListStore into a RecyclerView with stable ids, and a tap on a row opens
 * its tool. Rows whose titles don't contain the filter are hidden at bind time rather than
 * removed, so counts and positions stay those of the whole store. Reordering, by drag or by the
 * move-to-top dialog, goes through onMoveItem into the store. dragEnabled picks which of the two
 * is active.
 */
package app.tools;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.R;

import android.app.AlertDialog;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder>
    implements DraggableItemAdapter<SearchAdapter.SearchViewHolder> {

    private ToolListStore   source;
    private String filter = "";
    /**
     * When true, drags may start and long press does nothing. When false, drags are refused and
     * long press offers the move-to-top dialog.
     */
    private boolean dragEnabled = true;

    public SearchAdapter(final ToolListStore source) {
        this.source = source;

        setHasStableIds(true);
    }

    /**
     * Rebinds every row so visibility follows the new filter. Only the title is lowercased, so the
     * filter must be lowercase: "circle" matches "Circle equation", but "Circle" does not.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {

        holder.icon.setImageResource(R.drawable.ic_progcalc_item);

        holder.title.setText(source.getItem(position).getTitle());
        holder.category.setText(holder.container.getResources()
            .getString(R.string.toolbox_progcalc));

        // The tool id is kept as the view's tag, so the click handler reads it from the clicked
        // view rather than from the bound position.
        holder.container.setTag(source.getItem(position).getId());
        holder.container.setOnClickListener(
            v -> ((Calculator) v.getContext()).openTool(v.getTag().toString()));
        // Returning false while drag is enabled leaves the long press to the drag library;
        // otherwise the dialog consumes it.
        holder.container.setOnLongClickListener(
            v -> {
                if (dragEnabled) {
                    return false;
                }
                new AlertDialog.Builder(holder.category.getContext())
                    .setMessage(holder.category.getContext().getResources()
                        .getString(R.string.str_move_calculator_to_top))
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // Uses the position captured at bind time. It is followed by a full rebind
                        // because moving an item to the top shifts every row above it.
                        onMoveItem(position,0);
                        notifyDataSetChanged();
                    })
                    .show();
                return true;
            }
        );

        // The background is changed only when the drag state has changed: the drag highlight while
        // dragging, otherwise the theme's selectableItemBackground.
        if (holder.getDragState().isUpdated()) {
            if (holder.getDragState().isDragging()) {
                holder.container.setBackgroundResource(R.drawable.drag_background);
            } else {
                TypedValue outValue = new TypedValue();
                holder.container.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                holder.container.setBackgroundResource(outValue.resourceId);
            }
        } 
        // An empty filter shows every row.
        if (!filter.equals("") && !source.getItem(position).getTitle().toLowerCase().contains(filter)) {
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
        }
    }
    
    @NonNull
    @Override
    public SearchAdapter.SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.v4_frag_search_item, parent, false);
        return new SearchViewHolder(view);
    }

    public static class SearchViewHolder extends AbstractDraggableItemViewHolder {
        
        public TextView     title;
        public TextView     category;
        public ImageView    icon;
        public LinearLayout container;

        public SearchViewHolder(View itemView) {
            super(itemView);
            
            container   = itemView.findViewById(R.id.v4_frag_search_item_container);
            icon        = itemView.findViewById(R.id.v4_frag_search_item_icon);
            title       = itemView.findViewById(R.id.v4_frag_search_item_title);
            category    = itemView.findViewById(R.id.v4_frag_search_item_category);
        }
    
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(SearchViewHolder holder, int position) {
        return null;
    }

    @Override
    public boolean onCheckCanStartDrag(SearchViewHolder holder, int position, int x, int y) {
        return dragEnabled;
    }

    @Override
    public boolean onCheckCanDrop(int i, int i1) {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each item's getIndex(), not from its position. Stable ids need that value
        // to be unique per item.
        return source.getItem(position).getIndex();
    }

    @Override
    public int getItemCount() {
        return source.count();
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        source.moveItem(fromPosition, toPosition);
    }

    @Override
    public void onItemDragFinished(int i, int i1, boolean b) {
        // Drag start and end both rebind all rows so each holder's background follows its new drag
        // state.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragStarted(int i) {
        notifyDataSetChanged();
    }

}
