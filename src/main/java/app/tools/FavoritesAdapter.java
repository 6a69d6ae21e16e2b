/*
 * Lists the favorite tools as rows the user can reorder by dragging, all backed by one
 * FavoriteTools list. Binding fills each row's icon and label from its tool, and makes a tap open
 * the tool by its key. The drag library's callbacks reorder that list and rebind every row, so the
 * label fade follows the drag state.
 */
package app.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.R;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder> implements DraggableItemAdapter<FavoritesAdapter.FavoriteViewHolder> {

	/**
	 * Every position lookup reads this list, and drag moves reorder it in place.
	 */
	private final FavoriteTools items;
	private final Context context;

	/**
	 * The draggable base gives each row the drag state that onBindViewHolder checks.
	 */
	public static class FavoriteViewHolder extends AbstractDraggableItemViewHolder {

		public LinearLayout container;
		public ImageView icon;
		public TextView label;

		public FavoriteViewHolder(View v) {
			super(v);
			container = (LinearLayout) v.findViewById(R.id.v4_frag_favorites_item_container);
			icon = (ImageView) v.findViewById(R.id.v4_frag_favorites_item_icon);
			label = (TextView) v.findViewById(R.id.v4_frag_favorites_item_label);
		}
	}

	public FavoritesAdapter(FavoriteTools data, Context context) {
		this.items = data;
		this.context = context;
		// Enable stable IDs
		setHasStableIds(true);
	}

	@Override
	public void onBindViewHolder(FavoriteViewHolder holder, int position) {
		Integer iconId;
		Integer labelId;
		Integer summaryId;
		Integer summaryNAId;
		String summary;
		String summaryNA;
		String tag;

		items.get(position).getTool().getCategory();

		iconId = items.get(position).getTool().getIcon();

		// A title resource id wins when present; otherwise the tool's plain label is shown.
		labelId = items.get(position).getTool().getTitle();
		if (labelId != null) {
			tag = context.getResources().getString(labelId);
		} else {
			tag = items.get(position).getTool().getLabel();
		}

		summaryId = items.get(position).getTool().getCategory();
		if (summaryId != null) {
			summary = context.getResources().getString(summaryId);
		} else {
			summary = items.get(position).getTool().getSubtitle();
		}

		summaryNAId = items.get(position).getTool().getTags();
		if (summaryNAId != null) {
			summaryNA = context.getResources().getString(summaryNAId);
		} else {
			summaryNA = items.get(position).getTool().getDescription();
		}

		holder.icon.setImageResource(iconId);
		holder.label.setText(tag);

		// The tool key is kept as tag for click handling
		holder.container.setTag(items.get(position).getName());

		// The key comes back from the tag, not from the position, so a moved row still opens its
		// own tool; the view's context must be a Calculator or the cast fails.
		holder.container.setOnClickListener((View v) -> {
			((Calculator) v.getContext()).openTool(v.getTag().toString());
		});

		// True only when the drag state changed since the last bind, which the full rebinds on
		// drag start and finish bring about: the label hides at once while dragging and fades back
		// in over 200 ms afterwards.
		if (holder.getDragState().isUpdated()) {
			if (holder.getDragState().isActive()) {
				holder.label.setAlpha(0f);
			} else {
				holder.label.animate().alpha(1f).setDuration(200);
			}
		}
	}

	@Override
	public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_frag_favorites_item, parent, false);
		return new FavoriteViewHolder(v);
	}

	@Override
	public long getItemId(int position) {
		// Ids must stay tied to each item across moves so RecyclerView can track a dragged row.
		return items.get(position).getId();
	}

	// Drag interface
	@Override
	public void onMoveItem(int fromPosition, int toPosition) {
		items.move(fromPosition, toPosition);
	}

	@Override
	public void onItemDragStarted(int position) {
		notifyDataSetChanged();
	}

	@Override
	public void onItemDragFinished(int position, int type, boolean usingDragHandle) {
		notifyDataSetChanged();
	}

	@Override
	public ItemDraggableRange onGetItemDraggableRange(FavoriteViewHolder holder, int position) {
		return null;
	}

	@Override
	public boolean onCheckCanDrop(int position, int type) {
		return true;
	}

	@Override
	public boolean onCheckCanStartDrag(FavoriteViewHolder holder, int position, int toPositon, int type) {
		return true;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

}
