/*
 * Binds ToolInfo entries to search-result rows in a RecyclerView and opens the chosen tool through
 * the hosting Calculator activity. A row's text comes from string resources when the entry has
 * resource ids, and otherwise from the entry's own strings. The same title rule gives the index
 * character the scrollbar interface asks for. setItems swaps in a whole new list and rebinds every
 * row.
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
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.ArrayList;

class ToolSearchResultAdapter extends RecyclerView.Adapter<ToolSearchResultAdapter.SearchViewHolder> implements INameableAdapter {
    
    private ArrayList<ToolInfo> items;
    
    private final Context context;

    public ToolSearchResultAdapter(ArrayList<ToolInfo> items, Context context){
		this.items = items;
		this.context = context;
    }

	public void setItems(ArrayList<ToolInfo> items){
		this.items = items;
		notifyDataSetChanged();
	}
    
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout container;
		public ImageView icon;
		public TextView titleView;
		public TextView categoryView;

		public SearchViewHolder(View view){
			super(view);
			container = (LinearLayout) view.findViewById(R.id.v4_frag_search_item_container);
			icon = (ImageView) view.findViewById(R.id.v4_frag_search_item_icon);
			titleView = (TextView) view.findViewById(R.id.v4_frag_search_item_title);
			categoryView = (TextView) view.findViewById(R.id.v4_frag_search_item_category);
		}
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position){
		final String id = items.get(position).getId();
		final Integer icon = items.get(position).getIcon();
		final Integer staticTitle = items.get(position).getTitle();
		final Integer staticCategory = items.get(position).getCategory();
		final Integer staticTags = items.get(position).getTags();
		// A non-null resource id takes precedence; only when it is null does the entry's own
		// label, subtitle or description take its place.
		final String title = staticTitle != null ? context.getResources().getString(staticTitle) : items.get(position).getLabel();
		final String category = staticCategory != null ? context.getResources().getString(staticCategory) : items.get(position).getSubtitle();
		final String tags = staticTags != null ? context.getResources().getString(staticTags) : items.get(position).getDescription();

		// The icon is unboxed here, so every entry must have a non-null icon resource id.
		holder.icon.setImageResource(icon);
        holder.titleView.setText(title);
        holder.categoryView.setText(category);

		// The tool id travels in the view tag, so the click handler reads it from the clicked view
		// instead of capturing a position. Opening the tool relies on the row's context being the
		// Calculator activity.
		holder.container.setTag(id);
		holder.container.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				((Calculator)view.getContext()).openTool(view.getTag().toString());
			}
		});
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		View calculatorListItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_frag_search_item, parent, false);
		return new SearchViewHolder(calculatorListItem);
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

	@Override
	public Character getCharacterForElement(int position){
		final Integer staticTitle = items.get(position).getTitle();
		final String title = staticTitle != null ? context.getResources().getString(staticTitle) : items.get(position).getLabel();
		// Titles that start with a digit are grouped under '#', so "3D shapes" and "24-hour clock"
		// both index there. Other titles use their first character as it is, case included, and a
		// title must not be empty.
		char firstChar = title.charAt(0);
		if (Character.isDigit(firstChar)){
			firstChar = '#';
		}
		return firstChar;
	}
}
