/*
 * Binds entries from an IndexedItemList to search result rows, each showing an icon and a title. A
 * tap on a row sends the item's id string to the hosting Calculator activity's openTool. Each
 * row's stable id is the entry's own index value, not its position, so a row keeps its id when
 * filtering moves it.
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

class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultHolder> {
  private final IndexedItemList source;
  private final Context context;

  public static class SearchResultHolder extends RecyclerView.ViewHolder {
    public LinearLayout container;
    public ImageView icon;
    public TextView title;

    public SearchResultHolder(View v) {
      super(v);
      container = v.findViewById(R.id.v4_frag_search_item_container);
      icon = v.findViewById(R.id.v4_frag_search_item_icon);
      title = v.findViewById(R.id.v4_frag_search_item_title);
    }
  }

  public SearchResultAdapter(IndexedItemList source, Context context) {
    this.source = source;
    this.context = context;
    this.setHasStableIds(true);
  }
  
  @Override
  public void onBindViewHolder(SearchResultHolder holder, int position) {
    String key;
    Integer iconresId;
    Integer titleresId;
    Integer subtitleresId;
    Integer descresId;

    String title;
    String subtitle;
    String description;

    // Each field falls back from a string resource id to the item's literal text when the resource
    // id is null.
    key = this.source.getEntry(position).getItem().getId();
    iconresId = this.source.getEntry(position).getItem().getIcon();
    titleresId = this.source.getEntry(position).getItem().getTitle();
    subtitleresId = this.source.getEntry(position).getItem().getCategory();
    descresId = this.source.getEntry(position).getItem().getTags();
    // For example, an item with no title resource shows getLabel() as its title.
    title = titleresId != null ? this.context.getResources().getString(titleresId) : this.source.getEntry(position).getItem().getLabel();
    subtitle = subtitleresId != null ? this.context.getResources().getString(subtitleresId) : this.source.getEntry(position).getItem().getSubtitle();
    description = descresId != null ? this.context.getResources().getString(descresId) : this.source.getEntry(position).getItem().getDescription();
    
    // The icon resource is unboxed here, so it must be non-null.
    holder.icon.setImageResource(iconresId);
    holder.title.setText(title);
    // The id is stored as the tag so the shared click handler can read it from the clicked view.
    holder.container.setTag(key);
    holder.container.setOnClickListener(v->{
      // The view's context must be a Calculator, or this cast throws.
      Calculator origin = (Calculator) v.getContext();
      origin.openTool((String) v.getTag().toString());
    });
    
    //selector
    TypedValue outValue = new TypedValue();
    // Applies the theme's selectable background to give the row touch feedback.
    holder.container.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
    holder.container.setBackgroundResource(outValue.resourceId);
    
    //show the item
    holder.container.setVisibility(View.VISIBLE);

  }
  
  @Override
  public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new SearchResultHolder((LayoutInflater.from(parent.getContext())).inflate(R.layout.v4_frag_search_item_nocategory, parent, false));
  }
  @Override
  public int getItemCount() {
    return this.source.size();
  }

  @Override
  public long getItemId(int pos) {
    // setHasStableIds in the constructor relies on this value staying the same for an item.
    return this.source.getEntry(pos).getIndex();
  }
}
