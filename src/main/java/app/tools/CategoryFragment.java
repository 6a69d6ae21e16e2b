/*
 * Shows the tools of one folder as a single-column list that can be reordered by long-press
 * dragging and filtered through the activity's search view. onCreateView reads the folder index
 * from the arguments, loads the folder array and the "progcalc_tools" entries from shared
 * preferences, and resolves the folder's tool ids into ToolInfo objects. onViewCreated, which the
 * lifecycle runs after it, wraps a FolderToolsAdapter with a RecyclerViewDragDropManager and wires
 * up the search box. Each query sets the adapter's filter, and reordering and the drag animator
 * are on only while the query is empty; onDestroyView releases the manager and the adapter chain.
 */
package app.tools;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.solraNex.CalcKit.R;
import com.solraNex.CalcKit.ToolResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

public class CategoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    /**
     * Holds the RecyclerViewDragDropManager, not an adapter; it is created in onViewCreated and
     * released and nulled in onDestroyView.
     */
    private RecyclerViewDragDropManager mWrappedAdapter;
    /**
     * Parsed from the "folders" preference in onCreateView; stays an empty array when that
     * preference is missing or empty or the position is negative.
     */
    private JSONArray folders = new JSONArray();
    private View rootView;
    private SharedPreferences sp;
    private FolderTools mDragItemAdapter;
    /**
     * Index of the shown folder within folders, read from the "position" argument.
     */
    private int position;
    /**
     * Ids of the shown folder's tools in display order; empty unless that folder was found.
     */
    private JSONArray toolIds = new JSONArray();
    /**
     * Resolved tools handed to FolderTools; rebuilt on each onCreateView.
     */
    private ArrayList<ToolInfo> tools = new ArrayList<>();

    /**
     * An empty query restores the drag animator only after a 1000 ms delay, and only if the search
     * view is still empty by then, since the text may have changed meanwhile; a non-empty query
     * removes the animator at once. Any exception, such as from getActivity() returning null after
     * the fragment is detached, is swallowed.
     */
    private void updateItemAnimator(boolean isSearchEmpty) {
        try {
            if (isSearchEmpty) {
                (new Handler()).postDelayed(() -> {
                    try {
                        SearchView sv = (SearchView) getActivity().findViewById(R.id.navbar_categorysearch_search);
                        String query = sv.getQuery().toString();
                        recyclerView.setItemAnimator(query.isEmpty() ? new DraggableItemAnimator() : null);
                    } catch (Exception ignored) {
                    }
                }, 1000);
            } else {
                recyclerView.setItemAnimator(null);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        // Cancels an ongoing drag so it does not continue while the fragment is paused.
        mWrappedAdapter.cancelDrag();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // rootView, sp, folders, position and tools are all set in onCreateView, which runs before
        // this method.
        recyclerView = rootView.findViewById(R.id.v4_frag_category_recyclerview);
        mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        mWrappedAdapter = new RecyclerViewDragDropManager();

        // Drags start only after a 500 ms long press, not on touch movement; the dragged item
        // stays fully opaque, grows to 105% and is not rotated.
        mWrappedAdapter.setInitiateOnMove(false);
        mWrappedAdapter.setInitiateOnLongPress(true);
        mWrappedAdapter.setLongPressTimeout(500);
        mWrappedAdapter.setDragStartItemAnimationDuration(200);
        mWrappedAdapter.setDraggingItemAlpha(1f);
        mWrappedAdapter.setDraggingItemScale(1.05f);
        mWrappedAdapter.setDraggingItemRotation(0f);

        // FolderTools receives the preferences, the folder array, the folder index and the
        // resolved tools.
        mDragItemAdapter = new FolderTools(sp, folders, position, tools);

        final FolderToolsAdapter sAdapter = new FolderToolsAdapter(mDragItemAdapter, getContext());
        // The RecyclerView gets the wrapper created by the drag manager, not sAdapter itself;
        // mAdapter keeps it so onDestroyView can release the whole chain.
        mAdapter = mWrappedAdapter.createWrappedAdapter(sAdapter);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DraggableItemAnimator());
        mWrappedAdapter.attachRecyclerView(recyclerView);

        // Links the activity's search view to the activity's searchable configuration and keeps it
        // expanded instead of iconified.
        SearchManager searchManager =
                (SearchManager) rootView.getContext().getSystemService(Context.SEARCH_SERVICE);
        ((SearchView) getActivity().findViewById(R.id.navbar_categorysearch_search))
                .setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        ((SearchView) getActivity().findViewById(R.id.navbar_categorysearch_search)).setIconifiedByDefault(false);
        ((SearchView) getActivity().findViewById(R.id.navbar_categorysearch_search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Typing and submitting run the same three steps: set the filter, then allow the
                // drag animator and reordering only when the query is empty.
                sAdapter.setFilter(query);
                updateItemAnimator(query.isEmpty());
                sAdapter.setReorderable(query.isEmpty());
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                sAdapter.setFilter(query);
                updateItemAnimator(query.isEmpty());
                sAdapter.setReorderable(query.isEmpty());
                return false;
            }
        });
        // If the search view already holds text when the view is created, the new list is filtered
        // to match it at once; with an empty query the defaults set above stay.
        if (!((SearchView) getActivity().findViewById(R.id.navbar_categorysearch_search)).getQuery().toString().equals("")) {
            String query = ((SearchView) getActivity().findViewById(R.id.navbar_categorysearch_search)).getQuery().toString();
            sAdapter.setFilter(query);
            updateItemAnimator(query.isEmpty());
            sAdapter.setReorderable(query.isEmpty());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preferences file is opened in private mode under a fixed name and is passed on to
        // FolderTools later.
        rootView = inflater.inflate(R.layout.v4_frag_category, container, false);
        sp = getActivity().getSharedPreferences("com.example.calckit",
                Context.MODE_PRIVATE);


        Bundle args = getArguments();
        // Bundle.getInt returns 0 when the key is absent.
        position = args.getInt("position");
        // A negative position or a missing or empty "folders" string skips loading, leaving
        // folders and toolIds empty and the list blank. Parse errors are ignored; an out-of-range
        // position leaves folders loaded but toolIds empty.
        if (position >= 0 && sp.contains("folders") && !Objects.equals(sp.getString("folders", ""), "")) {
            try {
                JSONArray temp = new JSONArray(sp.getString("folders", ""));
                folders = temp;
                JSONObject cFolder = folders.getJSONObject(position);
                toolIds = cFolder.getJSONArray("tools");
            } catch (Exception ignored) {
            }
        }

        // если есть проги то надо засунуть их в папку
        Map<String, String> pairs = new HashMap<>();
        // Builds an id-to-title map from the "progcalc_tools" preference so those ids can be
        // resolved below; entries without an "id" are skipped, and an error on any entry stops
        // reading the remaining ones.
        if (sp.contains("progcalc_tools") && !Objects.equals(sp.getString("progcalc_tools", ""), "")) {
            try {
                JSONArray temp = new JSONArray(sp.getString("progcalc_tools", ""));
                for (int i = 0; i < temp.length(); i++) {
                    JSONObject toolObj = temp.getJSONObject(i);
                    if (toolObj.has("id")) pairs.put(toolObj.getString("id"), toolObj.getString("title"));
                }
            } catch (Exception ignored) {
            }
        }

        tools = new ArrayList<>();
        // Keeps the order of toolIds. Ids found in the calculators, resourceTools or subcategories
        // maps of ToolResources become ToolInfo(tag); ids in the progcalc map get a ToolInfo with
        // the progcalc icon, their title and the progcalc category name; any other id is left out,
        // and a failing entry is skipped on its own.
        for (int i = 0; i < toolIds.length(); i++) {
            try {
                String tag = toolIds.getString(i);
                if (ToolResources.calculators.containsKey(tag)) {
                    tools.add(new ToolInfo(tag));
                } else if (ToolResources.resourceTools.containsKey(tag)) {
                    tools.add(new ToolInfo(tag));
                } else if (ToolResources.subcategories.containsKey(tag)) {
                    tools.add(new ToolInfo(tag));
                } else if (pairs.containsKey(tag)) {
                    tools.add(new ToolInfo(null, tag, R.drawable.ic_progcalc_item, null, null, null, pairs.get(tag), rootView.getResources().getString(R.string.category_progcalc), ""));
                }
            } catch (Exception ignored) {
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the drag manager, then detaches the animator and adapter from the RecyclerView,
        // then releases the wrapped adapter chain, nulling each field so nothing bound to the
        // destroyed view is kept.
        if (mWrappedAdapter != null) {
            mWrappedAdapter.release();
            mWrappedAdapter = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (mAdapter != null) {
            WrapperAdapterUtils.releaseAll(mAdapter);
            mAdapter = null;
        }

        mLayoutManager = null;
        super.onDestroyView();
    }
}
