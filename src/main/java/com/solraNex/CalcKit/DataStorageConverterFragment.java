/*
 * Runs a data-storage unit converter screen with two ViewPager pages; the second page is a bundled
 * HTML description. Each active unit becomes a draggable row holding a CalcField whose formula
 * computes it from a shared base value X, measured in megabytes. A separate base field carries the
 * reverse formulas, one per row slot, for CalcFieldManager to evaluate. The row order is stored in
 * Calculator.storage under toolId + "_fields". onCreateView fills fieldDefinitions before
 * rebuildFields reads it. Dragging, the unit editor, sharing and duplicating all work from
 * activeFields and fieldViews.
 */
package com.solraNex.CalcKit;

import app.tools.CalcFieldManager;
import app.tools.CalcField;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataStorageConverterFragment extends Fragment
{
    private View rootView;
    private DragLinearLayout fieldsContainer;
    private CalcFieldManager fieldManager;
    /**
     * Input EditTexts of the current rows. rebuildFields clears and refills it in the same order
     * as fieldViews.
     */
    private ArrayList<EditText> inputFields = new ArrayList<EditText>();
    /**
     * Inflated row views in on-screen order. The swap listener keeps it in step with drags, and
     * the share button walks it to build its text.
     */
    private ArrayList<View> fieldViews = new ArrayList<View>();
    /**
     * Unit keys in display order, loaded from storage or copied from allUnits. It can name keys
     * absent from fieldDefinitions; rebuildFields skips those, and they produce no row.
     */
    private ArrayList<String> activeFields;
    /**
     * Field ids handed out by slot: the unit at activeFields index i gets fieldLetters[i]. Its 20
     * entries therefore cap the rows at 20, and the base field keeps the separate id X.
     */
    private String[] fieldLetters = new String[]{"A","B","C","D","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"};
    /**
     * Maps a unit key to [label, hint symbol, formula giving this unit from X, formula giving X
     * from this unit]. It is filled in onCreateView because the labels come from string resources,
     * and it is passed whole to the unit editor.
     */
    private HashMap<String,ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>(){};
    private String toolId= "convert_common_datastorage";
    /**
     * Key of the unit whose two formulas are both plain X. Only the duplicate button uses it, to
     * label the hidden X field of the exported calculator.
     */
    private String defaultUnit = "megabyte";
    
    /**
     * Row list used when nothing is stored. The peta and pebi units are defined but not listed
     * here, so they can appear only after being chosen in the unit editor.
     */
    private ArrayList<String> allUnits = new ArrayList<String>(
		Arrays.asList("bit","kilobit","kibibit","megabit","mebibit","gigabit","gigibit","terabit","tebibit","byte","kilobyte","kibibyte","megabyte","mebibyte","gigabyte","gibibyte","terabyte","tebibyte")
	);

    public DataStorageConverterFragment()
    {

    }

	@Override
	public void onPause()
    {
        super.onPause();
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// 20002 is the request code the edit-fields button uses to start Converter_Variables. The
		// result code is not checked, because rebuildFields re-reads the stored list either way.
		if (requestCode==20002) {
			rebuildFields();
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
		
		KeypadController.hideKeypad();
		
		// Example: with X = 1 MB the bit row shows X * 8000000 = 8000000. If bit sits in slot 0,
		// its reverse formula X / 8000000 becomes A / 8000000 for the base field.
		fieldDefinitions.put("bit",							new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_bit),"bit","X * 8000000","X / 8000000")));
		fieldDefinitions.put("kilobit",						new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilobit),"kbit","X * 8000","X / 8000")));
		fieldDefinitions.put("kibibit",						new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kibibit),"Kibit","X * 7812.5","X / 7812.5")));
		fieldDefinitions.put("megabit",						new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_megabit),"Mbit","X * 8","X / 8")));
		fieldDefinitions.put("mebibit",						new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_mebibit),"Mibit","X * 7.62939453125","X / 7.62939453125")));
		fieldDefinitions.put("gigabit",						new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_gigabit),"Gbit","X * 0.008","X / 0.008")));
		fieldDefinitions.put("gigibit",						new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_gigibit),"Gibit","X * 0.007450580596923828125","X / 0.007450580596923828125")));
		fieldDefinitions.put("terabit",						new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_terabit),"Tbit","X * 0.000008","X / 0.000008")));
		fieldDefinitions.put("tebibit",						new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_tebibit),"Tibit","X * 0.0000072759576141834259033203125","X / 0.0000072759576141834259033203125")));
		fieldDefinitions.put("petabit",						new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_petabit),"Pbit","X * 0.000000008","X / 0.000000008")));
		fieldDefinitions.put("pebibit",						new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pebibit),"Pibit","X * 7.1054273576010018587112426757813E-9","X / 7.1054273576010018587112426757813E-9")));
		fieldDefinitions.put("byte",						new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_byte),"B","X * 1000000","X / 1000000")));
		fieldDefinitions.put("kilobyte",					new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kilobyte),"kB","X * 1000","X / 1000")));
		fieldDefinitions.put("kibibyte",					new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_kibibyte),"KiB","X * 976.5625","X / 976.5625")));
		// Megabyte maps to itself in both directions, which makes it the base unit that every
		// other factor here is scaled against.
		fieldDefinitions.put("megabyte",					new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_megabyte),"MB","X","X")));
		fieldDefinitions.put("mebibyte",					new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_mebibyte),"MiB","X * 0.95367431640625","X / 0.95367431640625")));
		fieldDefinitions.put("gigabyte",					new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_gigabyte),"GB","X * 0.001","X / 0.001")));
		fieldDefinitions.put("gibibyte",					new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_gibibyte),"GiB","X * 0.000931322574615478515625","X / 0.000931322574615478515625")));
		fieldDefinitions.put("terabyte",					new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_terabyte),"TB","X * 0.000001","X / 0.000001")));
		fieldDefinitions.put("tebibyte",					new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_tebibyte),"TiB","X * 9.094947017729282379150390625E-7","X / 9.094947017729282379150390625E-7")));
		fieldDefinitions.put("petabyte",					new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_petabyte),"PB","X * 0.000000001","X / 0.000000001")));
		fieldDefinitions.put("pebibyte",					new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pebibyte),"PiB","X * 8.8817841970012523233890533447266E-10","X / 8.8817841970012523233890533447266E-10")));
        
		fieldsContainer = (rootView.findViewById(R.id.converter_fields_container));
		
		// Opens the unit editor with the full definition map and the current order. When it
		// returns, onActivityResult triggers rebuildFields.
		rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            Intent vmIntent = new Intent(rootView.getContext(), Converter_Variables.class);
            vmIntent.putExtra("toolId",toolId);
			vmIntent.putExtra("toolFieldsObject",fieldDefinitions);
            vmIntent.putStringArrayListExtra("toolActiveFields",activeFields);
            startActivityForResult(vmIntent,20002);
        });
		
		// Shares plain text: the upper-cased navbar title, a blank line, then one "label = value
		// unit" line per row in fieldViews order. The unit is left out when the input is empty, so
		// a kilobyte row holding 5 yields its label followed by " = 5 kB".
		rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> {
			try {
				ArrayList<String> result=new ArrayList();
				result.add(((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
				result.add("");
				
				for (View fieldView : fieldViews) {
					String n = ((EditText)fieldView.findViewById(R.id.field_input)).getText().toString();
					result.add(((TextView)fieldView.findViewById(R.id.field_name)).getText()+" = "+n+(n.equals("")?"":" "+((EditText)fieldView.findViewById(R.id.field_input)).getHint()));
				}
				
				StringBuilder sb = new StringBuilder();
				for (String line : result)
				{
					sb.append(line);
					sb.append("\n");
				}

				((Calculator)getActivity()).shareText(sb.toString());
			} catch (Exception e) {
				// Any exception, such as a missing view or a host activity that is not a
				// Calculator, ends in this toast instead of a crash.
				Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
			}
        });
		
		// Exports the current rows as a JSON calculator definition and hands it to the host
		// activity as a new custom calculator.
		rootView.findViewById(R.id.btn_duplicate).setOnClickListener(v -> {
			try {
				JSONObject newCalculatorLayout = new JSONObject();
				JSONArray newCalculatorFields = new JSONArray();
				// Indexed by slot, like fieldLetters, so each reverse formula lines up with the
				// letter of its row.
				String[] newCalculatorFormulas = new String[activeFields.size()];
				
				for (int i=0;i<Math.min(20,activeFields.size());i++) {
					if (fieldDefinitions.containsKey(activeFields.get(i))) {
						ArrayList<String> field = fieldDefinitions.get(activeFields.get(i));
						
						// The reverse formula with every X replaced by this row's letter. For
						// example, kibibyte in slot 11 gets letter M, giving M / 976.5625.
						newCalculatorFormulas[i] = field.get(3).replace("X",fieldLetters[i]);
						
						JSONObject f = new JSONObject();
						f.put("type","number");
						f.put("id",fieldLetters[i]);
						f.put("label",field.get(0));
						f.put("units",field.get(1));
						f.put("formulas",new JSONArray(new String[]{field.get(2)}));
						
						newCalculatorFields.put(f);
					}
				}
				
				// The hidden X field carries every reverse formula, mirroring the base field that
				// rebuildFields wires up.
				if (fieldDefinitions.containsKey(defaultUnit)) {
					ArrayList<String> field = fieldDefinitions.get(defaultUnit);
					
					JSONObject f = new JSONObject();
					f.put("type","number");
					f.put("id","X");
					f.put("label",field.get(0));
					f.put("units",field.get(1));
					f.put("formulas",new JSONArray(newCalculatorFormulas));
					f.put("is_hidden",true);
					
					newCalculatorFields.put(f);
				}
				
				newCalculatorLayout.put("title",((TextView)getActivity().findViewById(R.id.navbar_default_title)).getText().toString());
				newCalculatorLayout.put("calculator",newCalculatorFields);
				// A fresh random UUID gives every duplicate its own id, so duplicating the same
				// tool twice yields two calculators with different ids.
				newCalculatorLayout.put("id",UUID.randomUUID().toString());
				
				((Calculator)getActivity()).addCustomCalculator(newCalculatorLayout.toString());
				
			} catch (Exception e) {
				Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();
			}
        });
		
		fieldsContainer.setContainerScrollView(rootView.findViewById(R.id.converter_fields_container_scrollview));
		
        // Keeps the data order in step with a drag. rowIndex maps each view position to an index
        // in activeFields, the two keys and the two views are swapped, and the new order is saved
        // so the next rebuild restores it.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
					// Swap activeFields because they are indexed the same
					int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
					int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
					String temp = activeFields.get(firstIndex);
					activeFields.set(firstIndex,activeFields.get(secondIndex));
					activeFields.set(secondIndex,temp);
					// fieldViews is swapped by raw position because it holds the views in the same
					// order as the container.
					Collections.swap(fieldViews,firstPosition,secondPosition);
					Calculator.storage.putStringList(toolId+"_fields",activeFields);
			});
	
		// Must run after fieldDefinitions is filled and fieldsContainer is assigned, because
		// rebuildFields reads both.
		rebuildFields();
		
		ConverterPagerAdapter toolViewPagerAdapter = new ConverterPagerAdapter();
		
		ViewPager toolViewPager = (rootView.findViewById(R.id.tool_viewpager));
		
		// Tells the host Calculator whenever a tab is selected. The cast assumes the fragment's
		// context is that activity.
		toolViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageScrolled(int p1, float p2, int p3)
				{
				}

				@Override
				public void onPageScrollStateChanged(int p)
				{
				}

				@Override
				public void onPageSelected(int p)
				{
					((Calculator)rootView.getContext()).onToolPageChanged();
				}
				
			});
		
		toolViewPager.setAdapter(toolViewPagerAdapter);

		WebView webView = rootView.findViewById(R.id.tool_description_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Loads the bundled description page with JavaScript enabled. Downloads started from the
        // page are handed to an ACTION_VIEW intent.
        webView.loadUrl("file:///android_asset/descriptions/convert_common_datastorage.html");
		webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		});
		
        return rootView;
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
	}

	/**
	 * Serves two pages that already exist in the inflated layout rather than creating views.
	 * Because the page object is the view itself, isViewFromObject can compare by identity.
	 */
	class ConverterPagerAdapter extends PagerAdapter {

        @Override
        public int getCount()
        {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View p1, Object p2) {
            return p1 == p2;
        }
		
		

        @Override
        public Object instantiateItem(View container, int position)
        {
            switch (position) {
                case 0:
                    return rootView.findViewById(R.id.tool_viewpager_1);
                case 1:
                    return rootView.findViewById(R.id.tool_viewpager_2);
            }

            // Only positions 0 and 1 exist, matching the two entries in tabTitles.
            throw new RuntimeException("Invalid Tab Position");
        }
		
        /**
         * Resolved when the adapter is constructed, which needs the fragment's resources to be
         * available at that point.
         */
        private String[] tabTitles = {
            getResources().getString(R.string.settings_calculator),
            getResources().getString(R.string.progcalc_description)
        };

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
	}

	/**
	 * Recreates every row and a fresh CalcFieldManager from the stored order. It runs when the
	 * view is first created and again after the unit editor returns.
	 */
	private void rebuildFields()
    {
        fieldsContainer.removeAllViews();
		// An empty stored list means no order has been saved yet. The defaults are cloned so that
		// later swaps cannot change allUnits.
		if (Calculator.storage.getStringList(toolId+"_fields").size() == 0) {
			activeFields = ((ArrayList<String>)allUnits.clone());
		} else {
			activeFields = Calculator.storage.getStringList(toolId+"_fields");
		}
		
		final Context ctx = rootView.getContext();
		
		// The base EditText belongs to rootView and survives rebuilds, so the old manager's
		// watcher is removed first; otherwise both managers would react to its edits. Row views
		// are recreated, so their old listeners go away with them.
		if (fieldManager != null) {
			((EditText)rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
		}
		fieldManager = new CalcFieldManager(ctx);
		inputFields.clear();
		
		String[] rebuildedFields=new String[activeFields.size()];
		
		fieldViews=new ArrayList<View>();
        
		// At most 20 rows, one per fieldLetters entry. A key with no definition is skipped, but it
		// still uses up its slot and letter.
		for (int i=0;i<Math.min(20,activeFields.size());i++) {
			if (fieldDefinitions.containsKey(activeFields.get(i))) {
				ArrayList<String> field = fieldDefinitions.get(activeFields.get(i));
				
				String fieldCode = fieldLetters[i];
				String fieldName = field.get(0);
				String fieldUnit = field.get(1);
				String fieldFormula = field.get(2);
				// Reverse formula for the base field. For example, bit in slot 0 turns X / 8000000
				// into A / 8000000.
				String rebuildedFormula = field.get(3).replace("X",fieldCode);
				
				View v = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
				((TextView)v.findViewById(R.id.field_name)).setText(fieldName);
				((EditText)v.findViewById(R.id.field_input)).setHint(fieldUnit);
				
                fieldViews.add(v);
                inputFields.add(v.findViewById(R.id.field_input));
                fieldsContainer.addView(v);
				
				rebuildedFields[i]=rebuildedFormula;
				
				// Each row field gets only its forward formula, computing its value from X.
				fieldManager.addField(
					new CalcField(
						fieldCode,
						(EditText)v.findViewById(R.id.field_input),
						new String[]{fieldFormula}
					)
				);
			}
			
			
		}
		
		// Added last, with one reverse formula per slot: the formula at index i converts row i
		// back to X.
		fieldManager.addField(
			new CalcField(
				"X",
				(EditText)rootView.findViewById(R.id.converter_base_field),
				rebuildedFields
			)
		);
		
		// Setup the listeners for fields
		for (CalcField f : fieldManager.getFields()) {
			// Number fields get copy on long press, the shared input watcher and the math keypad
			// focus handler. Unit and choice spinners are wired only when the field has them.
			if (f.isNumber()) {
				f.getEditText().setOnLongClickListener(fieldManager.copyListener);
				f.getEditText().addTextChangedListener(fieldManager.inputWatcher);
				f.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
				
				if (f.hasUnits()) {
					f.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
				}
			} else {
				if (f.isChoice()) {
					f.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);   
				}
			}
		}
		
		// Make each field view draggable by itself
        for (int i=0;i<fieldsContainer.getChildCount();i++) {
            // Each row serves as its own drag handle.
            View v = fieldsContainer.getChildAt(i);
			fieldsContainer.setViewDraggable(v,v);
		}
		
		// Setup clear button from navbar
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);
		// Called last, after every field and listener has been registered with the new manager.
		fieldManager.refresh("");
    }
}
