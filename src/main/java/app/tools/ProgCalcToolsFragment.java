/*
 * Hosts the list of user-made programmer-calculator tools, which are kept as one JSON array string
 * under the "progcalc_tools" preference key, and offers copy, paste and share of that whole array.
 * onCreateView inflates the layout, opens the preferences, loads the array and wires the three
 * buttons. onViewCreated runs after it and depends on the root view and preferences it set: it
 * builds a drag-and-drop RecyclerView over a search adapter and ties the activity's navbar
 * SearchView to that adapter's filter. While a query is active, dragging and the item animator are
 * turned off. The view teardown releases the drag manager and the wrapped adapters.
 */
package app.tools;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.R;

import android.app.AlertDialog;

import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;

/**
 * The host activity must be a Calculator, because paste casts it to one to reopen the category.
 */
public class ProgCalcToolsFragment extends Fragment {
  
  private View rootView;
  private SharedPreferences prefs;
  private RecyclerView recyclerView;
  private StaggeredGridLayoutManager layoutManager;
  private RecyclerView.Adapter adapter;
  private RecyclerViewDragDropManager animationHelper;
  private ToolListStore toolStore;
  /**
   * Starts empty, so copy and share still produce "[]" when no tools are stored or the stored text
   * fails to parse.
   */
  private JSONArray toolsArray = new JSONArray();
  private LinearLayout copyButton;
  private LinearLayout pasteButton;
  private LinearLayout shareButton;
  
  
  
  /**
   * Reloads the stored array first, so the clipboard gets the current saved state rather than the
   * copy read when the view was created.
   */
  private void copyToolsToClipboard() {
    try {
      // A missing or empty value, or one that fails to parse, leaves toolsArray as it was.
      if (prefs.contains("progcalc_tools") && (!Objects.equals(prefs.getString("progcalc_tools", ""),""))) {
        try { toolsArray = new JSONArray(prefs.getString("progcalc_tools", "")); } catch (Exception e) {}
      }
      ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("CalcKit Custom Tools", toolsArray.toString());
      clipboard.setPrimaryClip(clip);
      Toast.makeText(getActivity(), getResources().getString(R.string.progcalc_custom_tools_copied), Toast.LENGTH_SHORT).show();
    } catch (Exception e) {
      Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
    }
  } 
  /**
   * Confirms with a dialog before doing anything; on yes, the tools on the clipboard are appended
   * to the saved ones and never replace them.
   */
  private void pasteToolsFromClipboard() {
    new AlertDialog.Builder(getActivity())
      .setTitle(getResources().getString(R.string.progcalc_paste_all_tools))
      .setMessage(getResources().getString(R.string.progcalc_paste_all_tools_description))
      .setNegativeButton(android.R.string.no, null)
      .setPositiveButton(android.R.string.yes, (dialog, which)->{
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        try {
          // Only plain-text or HTML clips are read; any other clip type makes the yes button do
          // nothing, with no message.
          if ((clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) || (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) {
            if (prefs.contains("progcalc_tools") && (!Objects.equals(prefs.getString("progcalc_tools", ""),""))) {
              try { toolsArray = new JSONArray(prefs.getString("progcalc_tools", "")); } catch (Exception e) {}
            }
            String newtoolsArrayTxt = clipData.getItemAt(0).getText().toString().trim();
            // a single tool object is wrapped into an array
            if (newtoolsArrayTxt.length() > 1 && newtoolsArrayTxt.charAt(0) == '{' && newtoolsArrayTxt.charAt(newtoolsArrayTxt.length()-1) == '}') { newtoolsArrayTxt = "[" + newtoolsArrayTxt + "]"; }
            // Clipboard text that is not a JSON array, or not a single object, throws here and
            // ends in the generic error toast, with nothing saved.
            JSONArray toolsArr = new JSONArray(newtoolsArrayTxt);
            for (int index=0; index<toolsArr.length(); index++) {
              JSONObject tool = toolsArr.getJSONObject(index);
              // Entries with no title, a null title or an empty title are skipped. For example,
              // [{"title":"A"},{"title":""}] adds only the first entry.
              if (tool.has("title") && !tool.isNull("title") && !tool.getString("title").equals("")) {
                // Each pasted tool gets a fresh random id, even if it carried one, so pasting the
                // same text twice gives distinct tools.
                tool.put("id", UUID.randomUUID().toString());
                toolsArray.put(tool);
              }
            }
            // commit() writes at once, so the category reopened below reads the merged array.
            prefs.edit()
              .putString("progcalc_tools", toolsArray.toString())
              .commit();
            Toast.makeText(getActivity(), getResources().getString(R.string.progcalc_custom_tool_saved), Toast.LENGTH_SHORT).show();
            Calculator origin = (Calculator) getActivity();
            origin.openCategory("progcalc");
          }
        } catch (Exception e) {
          Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
      })
      .show();
  }
  /**
   * Sends the current saved array as plain text through the system chooser; unlike copy, it has no
   * error handling around the launch.
   */
  private void shareTools() {
    if (prefs.contains("progcalc_tools") && (!Objects.equals(prefs.getString("progcalc_tools", ""),""))) {
      try { toolsArray = new JSONArray(prefs.getString("progcalc_tools", "")); } catch (Exception e) {}
    }
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, toolsArray.toString());
    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.progcalc_share_all_custom_tools)));
  }

  /**
   * An empty query restores the drag animator only after a one-second delay, and only if the
   * search box is still empty then. A non-empty query clears the animator at once. Any exception
   * is swallowed, including the one raised when the delayed task runs after onDestroyView has set
   * recyclerView to null.
   */
  private void updateItemAnimator(boolean nosearch) {
    try {
      if (nosearch) {
        new Handler().postDelayed(()->{
          try {
            SearchView searchView = getActivity().findViewById(R.id.navbar_categorysearch_search);
            String querytext = searchView.getQuery().toString();
            recyclerView.setItemAnimator(querytext.equals("") ? new DraggableItemAnimator() : null);
          } catch (Exception e) {}
        }, 1000);
      } else {
        recyclerView.setItemAnimator(null);
      }
    } catch (Exception e) {}
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public void onDestroy() {
    // Stops any drag still in progress; onDestroyView usually nulls this field first.
    if (animationHelper != null) {
      animationHelper.cancelDrag();
    }
    super.onDestroy();
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // rootView and prefs are set in onCreateView, which must run first.
    recyclerView = rootView.findViewById(R.id.v4_frag_categoryprogcalc_recyclerview);
    layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL); 
    animationHelper = new RecyclerViewDragDropManager();
    // Dragging starts only after a 500 ms long press, not on touch move.
    animationHelper.setInitiateOnMove(false);
    animationHelper.setInitiateOnLongPress(true);
    animationHelper.setLongPressTimeout(500);
    animationHelper.setDragStartItemAnimationDuration(200);
    animationHelper.setDraggingItemAlpha(1f);
    animationHelper.setDraggingItemScale(1.05f);
    animationHelper.setDraggingItemRotation(0f);
    // The store shares toolsArray as loaded in onCreateView.
    toolStore = new ToolListStore(prefs, toolsArray);
    SearchAdapter searchAdapter = new SearchAdapter(toolStore);
    // The RecyclerView gets the drag manager's wrapper, not the search adapter itself.
    adapter = animationHelper.createWrappedAdapter(searchAdapter);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.setItemAnimator(new DraggableItemAnimator());
    animationHelper.attachRecyclerView(recyclerView);

    SearchManager searchManager = (SearchManager) rootView.getContext().getSystemService(Context.SEARCH_SERVICE);
    ((SearchView) getActivity().findViewById(R.id.navbar_categorysearch_search)).setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
    ((SearchView) getActivity().findViewById(R.id.navbar_categorysearch_search)).setIconifiedByDefault(false);
    ((SearchView) getActivity().findViewById(R.id.navbar_categorysearch_search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        searchAdapter.setFilter(query);
        // Dragging and the animator are on only when the query is empty.
        updateItemAnimator(query.equals(""));
        searchAdapter.setDragEnabled(query.equals(""));
        // Returning false leaves the SearchView's default handling in place.
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        searchAdapter.setFilter(newText);
        updateItemAnimator(newText.equals(""));
        searchAdapter.setDragEnabled(newText.equals(""));
        return false;
      }
    });

    // The SearchView belongs to the activity, so a query typed earlier survives a rebuild of this
    // view and is applied again here. That query is non-empty, so dragging stays off.
    if (!((SearchView) getActivity().findViewById(R.id.navbar_categorysearch_search)).getQuery().toString().equals("")) {
      String query = ((SearchView) getActivity().findViewById(R.id.navbar_categorysearch_search)).getQuery().toString();
      searchAdapter.setFilter(query);
      updateItemAnimator(query.equals(""));
      searchAdapter.setDragEnabled(query.equals(""));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.v4_frag_categoryprogcalc, container, false);
    // Tools are read from this preference file, and the paste handler writes them back to it.
    prefs = getActivity().getSharedPreferences("com.example.calckit", Context.MODE_PRIVATE);
    if (prefs.contains("progcalc_tools") && (!Objects.equals(prefs.getString("progcalc_tools", ""),""))) {
      try { toolsArray = new JSONArray(prefs.getString("progcalc_tools", "")); } catch (Exception e) {}
    }
    pasteButton = (LinearLayout) rootView.findViewById(R.id.progcalc_btn_paste);
    copyButton = (LinearLayout) rootView.findViewById(R.id.progcalc_btn_copy);
    shareButton = (LinearLayout) rootView.findViewById(R.id.progcalc_btn_share);
    pasteButton.setOnClickListener((View v)->{pasteToolsFromClipboard();});
    copyButton.setOnClickListener((View v)->{copyToolsToClipboard();});
    shareButton.setOnClickListener((View v)->{shareTools();});
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // The drag manager is released first, then the RecyclerView is detached, then the wrapped
    // adapter chain is released; the fields are nulled so a later delayed call fails and is
    // caught.
    if (animationHelper != null) {
      animationHelper.release();
      animationHelper = null;
    }
    if (recyclerView != null) {
      recyclerView.setItemAnimator(null);
      recyclerView.setAdapter(null);
      recyclerView = null;
    }
    if (adapter != null) {
      WrapperAdapterUtils.releaseAll(adapter);
      adapter = null;
    }
    layoutManager = null;
    super.onDestroyView();
  }
}
