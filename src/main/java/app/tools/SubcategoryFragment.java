/*
 * Lists the members of one subcategory, named by the "subcategory" argument, in a single-column
 * RecyclerView. onCreateView turns the member ids from ToolResources into ToolInfo items.
 * onViewCreated runs afterwards and wraps those items in an IndexedItemList and a
 * SearchResultAdapter.
 */
package app.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.solraNex.CalcKit.R;
import com.solraNex.CalcKit.ToolResources;

import java.util.ArrayList;

public class SubcategoryFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private IndexedItemList itemAdapter;
    private ArrayList<ToolInfo> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_frag_subcategory, container, false);

        String subcategory = getArguments().getString("subcategory");
        ArrayList<String> a = new ArrayList<>();
        // An unknown subcategory leaves the member list empty, so the screen shows no rows.
        if (ToolResources.subcategoryMembers.containsKey(subcategory)) {
            a = new ArrayList<String>(ToolResources.subcategoryMembers.get(subcategory));
        }

        items = new ArrayList<>();
        for (int j = 0; j < a.size(); j++) {
            String e = a.get(j);
            try {
                // Only ids found in the calculators, resource tools or subcategories maps become
                // items, kept in member order. Other ids are skipped, and an exception while
                // building a ToolInfo drops only that entry.
                if (ToolResources.calculators.containsKey(e)) {
                    items.add(new ToolInfo(e));
                } else if (ToolResources.resourceTools.containsKey(e)) {
                    items.add(new ToolInfo(e));
                } else if (ToolResources.subcategories.containsKey(e)) {
                    items.add(new ToolInfo(e));
                }
            } catch (Exception ignored) { }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        recyclerView = rootView.findViewById(R.id.v4_frag_subcategory_recyclerview);
        // One span in vertical orientation gives a single column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        itemAdapter = new IndexedItemList(items);
        SearchResultAdapter adapter = new SearchResultAdapter(itemAdapter, getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and dropping the reference lets them be released with the view.
        // The null check covers a view whose onViewCreated never ran.
        if (null != recyclerView) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        super.onDestroyView();
    }
}
