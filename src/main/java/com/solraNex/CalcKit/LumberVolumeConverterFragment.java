package com.solraNex.CalcKit;

import app.tools.CalcField;
import app.tools.CalcFieldManager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volume and lumber converter. Every visible unit field is computed from the hidden base field X,
 * which holds cubic meters, and X is computed back from whichever field the user edits.
 */
public class LumberVolumeConverterFragment extends Fragment {
	
	private View rootView;
	
	private DragLinearLayout fieldsContainer;
	
	private String toolId = "convert_other_volumelumber";
	private String baseUnitId = "meter3";
	
	private ArrayList<EditText> inputEditTexts = new ArrayList<EditText>();
	private ArrayList<View> fieldViews = new ArrayList<View>();
    /**
     * Used when no stored order exists. Position in this list decides which letter a unit gets, so
     * reordering changes the letters.
     */
    private ArrayList<String> defaultFields = new ArrayList<String>(Arrays.asList("meter3","foot3","inch3","board_feet","cord","cord_80ft3","cord_feet","cunit","pallet","cross_tie","switch_tie","1000feet2_OneEighth_inch_panels","1000feet2_OneQuarter_inch_panels","1000feet2_ThreeEighths_inch_panels","1000feet2_Half_inch_panels","1000feet2_ThreeQuarters_inch_panels")); 
    private ArrayList<String> activeFields; //Principal field list
    /**
     * Position i in activeFields gets letter i. There are 20 entries, which is why the loops stop
     * at 20. "X" is not among them, so it stays free for the base field.
     */
    private String[] fieldLetters = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
	private CalcFieldManager fieldController; //CalcFieldManager
	//HashMap <fieldname, ArrayList<Stringa>>, riempito in s0()
	private HashMap<String, ArrayList<String>> fieldDefinitions = new HashMap<String, ArrayList<String>>() {};
	
	    /**
	     * Builds a JSON calculator definition matching the current screen: one number field per
	     * known active unit, plus a hidden X field. The JSON string is passed to the activity's
	     * y0.
	     */
	    private void duplicateTool() { 
		try 
			{	
			 //costruisco un oggetto json
		     JSONObject calculatorObject = new JSONObject();
		     
		     //costruisco un array json
	         JSONArray calculatorArray = new JSONArray();
	         
	         //costruisco la formula originale per il campo nascosto (che conterrà la formula inversa)
	         String[] originalFormulasMainField = new String[activeFields.size()];
	         
	         //costruisco un oggetto json
				JSONObject editText;

			 //ciclo attraverso i campi attualmente attivi (max 20)
	         for (int i = 0; i < Math.min(20,activeFields.size()); i++) { 
		     //if HashMap contiene questa variabile	
			 if (fieldDefinitions.containsKey(activeFields.get(i))) {
             //dammi la variabile con questa chiave	
			 ArrayList<String> current = fieldDefinitions.get(activeFields.get(i));
			 //la stessa per il campo nascosto
			 originalFormulasMainField[i] = current.get(3).replace("X", fieldLetters[i]);

			//costruisco l'elemento json
			editText = new JSONObject();
			//scrivo il tipo nell'elemento json
			editText.put("type", "number");
			//scrivo l'id nell'elemento json
			editText.put("id", fieldLetters[i]);
 			//scrivo label nell'elemento json
			editText.put("label", current.get(0));
			//scrivo units nell'elemento json
			editText.put("units", current.get(1));
			//costruisco un array di formule json
			JSONArray a = new JSONArray(new String[] {current.get(2)});
			//scrivo l'array delle formule json nell'elemento json
			editText.put("formulas", a);
			//scrivo l'elemento json nell'array json
			calculatorArray.put(editText);
             }
			}
		
			// The hidden base field is appended after all visible fields. Its formulas array is
			// indexed by field position, the same way rebuildFields builds it.
			if (fieldDefinitions.containsKey(baseUnitId)) {
		    //obtengo el field principal de conversión
			 ArrayList<String> current = fieldDefinitions.get(baseUnitId);
			 
			//creo el nuevo field json 
			editText = new JSONObject();
			//escribo el tipo en el field json
			editText.put("type", "number");
			//escribo el id en el field json
			editText.put("id", "X");
 			//escribo label en el field json
			editText.put("label", current.get(0));
			//escribo unidades en el field json
			editText.put("units", current.get(1));
			//costruisco un array di formule json 
			JSONArray a = new JSONArray(originalFormulasMainField);
			//scrivo l'array delle formule json nell'elemento json
			editText.put("formulas", a);
			//aggiungo is_hidden
			editText.put("is_hidden", true);
			//scrivo l'elemento json nell'array json
			calculatorArray.put(editText);
			}
			
			//scrivo il titolo nail oggetto json
			calculatorObject.put("title", ((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString()); 
			//scrivo l'array json
			calculatorObject.put("calculator", calculatorArray);
			//scrivo l'id nell'oggetto json ( random )
			calculatorObject.put("id", UUID.randomUUID().toString()); 
			//apro la shortcut con oggettivo json
			((Calculator)getActivity()).addCustomCalculator(calculatorObject.toString());
			
			} 
			catch (Exception e) 
			{
				// Any failure while building the JSON, such as a missing title view, ends here
				// with a short toast instead of a crash.
				Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		    }
		}
	    
		/**
		 * Shared text is the upper-cased title, a blank line, then one "name = value unit" line
		 * per field. For example, 10 in the foot3 field gives a line ending "= 10 (ft³)". The unit
		 * is appended only when the value is non-empty.
		 */
		private void shareResult() {
		try {                                                  
		    ArrayList<String> shareText = new ArrayList<String>();
		    //string title
		    shareText.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
		    //spazio
			shareText.add("");
			for (View f : fieldViews) 
			   {
				String value = (((EditText) f.findViewById(R.id.field_input)).getText().toString());
				//legge il valore da inputeditText
				String name = ((TextView) f.findViewById(R.id.field_name)).getText().toString();
				//legge il titolo della variabile dentro un campo
				String unit = ((EditText) f.findViewById(R.id.field_input)).getHint().toString();
				//legge l'unità che sta dentro un campo
				shareText.add( name + " = " + value + (value.equals("") ? "" : " " + unit)); 
				//titolo della variabile sul campo, valore dal campo editText e titolo della sua unità
			   }
			String result = "";
			// Every line ends with "\n", including the last one.
			for (String s : shareText) { result = result + s + "\n"; }
			((Calculator)getActivity()).shareText(result); //passa il testo all'activity
		}		
		catch (Exception e) 
		{
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}	
		}
		

		/**
		 * Clears and recreates every field view and a new CalcFieldManager from the stored field
		 * order. It runs on creation and after returning from the field editor.
		 */
		private void rebuildFields() {
			//rimuove tutti i campi attivi
			fieldsContainer.removeAllViews();  
			
			// If the stored list is empty, the defaults are used. clone() gives a separate list,
			// so swaps made later never alter defaultFields.
			if (Calculator.storage.getStringList(toolId + "_fields").size() == 0) //se la lista dei campi è vuota
				{activeFields = (ArrayList<String>) defaultFields.clone(); } 
			else 
				{activeFields = Calculator.storage.getStringList(toolId + "_fields"); } //recuper lista campi

			Context mContext = rootView.getContext();
			if (fieldController != null)
				{((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldController.inputWatcher);}
			fieldController = new CalcFieldManager(mContext);
			inputEditTexts.clear();
			
			//costruisco le formule del main field (una formula inversa per ogni campo attivo)
		 	String[] originalFormulasMainField = new String[activeFields.size()] ;
		 	
		 	//creo un nuovo array per la lista delle view
		 	fieldViews = new ArrayList<View>();
		 	
			// Ids without an entry in fieldDefinitions get no view and no field, but they still
			// use up their letter and position.
			for (int i = 0; i < Math.min(20,activeFields.size()); i++) 
			{		
			if (fieldDefinitions.containsKey(activeFields.get(i))) 
			   {	
				//recupero il corrispondente dai HashMap
				ArrayList<String> current = fieldDefinitions.get(activeFields.get(i));
				
				//###variabili id
				String varId = fieldLetters[i]; //seleziono dal array fieldLetters una variabile sulla base dell'indice
				//titolo in lingua dell'unità di misura
				String varName = current.get(0); 
				//unità di misura della variabile (mm, m, cm, ...)
				String unit = current.get(1); 
				//formula di conversione (X*...)
				String originalFormula = current.get(2); 
				//formula di conversione "inversa" (X/...)
				String inverseFormula = current.get(3).replace("X", fieldLetters[i]); 
				
				//crea un'istanza view dal formato xml facendo l'inflate
				View editText = getLayoutInflater().inflate(R.layout.v4_temp_convert_field, fieldsContainer, false);
				
				//scrivo varName nel name field
				((TextView) editText.findViewById(R.id.field_name)).setText(varName);
				//scrivo l'unità nel campo di input
				((EditText) editText.findViewById(R.id.field_input)).setHint(unit);
				//aggiungo la view inflata alla lista delle view
				fieldViews.add(editText);
				//aggiungo l'editviews dalla view inflata ad una lista
				inputEditTexts.add((EditText) editText.findViewById(R.id.field_input));
				//inserisco la view inflata nel container
				fieldsContainer.addView(editText);

				//salvo la formula inversa in un array, dopo averle aggiornate con la lettera prevista
				originalFormulasMainField[i] = inverseFormula;
				//CalcFieldManager
				fieldController.addField(new CalcField(varId, (EditText) editText.findViewById(R.id.field_input), new String[] {originalFormula}));
			    }
			}
			
			//aggiungo il campo base X al controller
			fieldController.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), originalFormulasMainField));
			//il mainfield utilizza un array di più formule (le formule inverse dei campi attivi)

			for (CalcField field : fieldController.getFields()) {
				// Number fields get the copy, edit and focus listeners. A units spinner is wired
				// only when the field has one, and choice fields get only the choice listener.
				if (field.isNumber()) {
					field.getEditText().setOnLongClickListener(fieldController.copyListener);
					field.getEditText().addTextChangedListener(fieldController.inputWatcher);
					field.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
					if (field.hasUnits())
						{field.getUnitSpinner().setOnItemSelectedListener(fieldController.unitSelectedListener);}
					}
				else if (field.isChoice()) {
					field.getChoiceSpinner().setOnItemSelectedListener(fieldController.choiceSelectedListener); 
				}
			}
			for (int i = 0; i < fieldsContainer.getChildCount(); i++)  {
					View v = fieldsContainer.getChildAt(i);
					fieldsContainer.setViewDraggable(v, v);
			}

			// The clear icon is rebound on every rebuild so that it acts on the current controller
			// rather than a discarded one.
			getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldController.clearListener);
			// Runs only after X and all letter fields are registered, so each formula can reach
			// the fields it refers to.
			fieldController.refresh("");
		}
		
		
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data); 
			
			// 20002 is the request code used by the edit-fields button. The fields are rebuilt
			// whatever resultCode is returned.
			if (requestCode == 20002) {
				rebuildFields();
			}
			
		} 
		
		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onViewCreated(View view, Bundle savedState) {
			super.onViewCreated(view, savedState);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.v4_tool_convert_with_description, container, false);
			
			// Each definition below is [label, unit, formula, inverse]. The formula gives the unit
			// from cubic meters in X, and the inverse gives cubic meters back. For example, 2 m³
			// shows as 2 * 35.31466672 = 70.62933344 ft³. Calling put again on a later s0
			// overwrites the entries without duplicating them.
			KeypadController.hideKeypad();

    // <************* conversioni volume/legname *************> 
    // n. (título del campo, unidad, fórmula, fórmula inversa)
	/*1*/	fieldDefinitions.put("meter3", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_meter3), "(m³)", "X", "X")));
	/*2*/	fieldDefinitions.put("foot3", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_foot3), "(ft³)", "X * 35.31466672", "X / 35.31466672"))); 
	/*3*/	fieldDefinitions.put("inch3", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_inch3), "(in³)", "X * 61023.74409", "X / 61023.74409"))); 
	/*4*/	fieldDefinitions.put("board_feet", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_board_feet), "", "X * 423.7760007", "X / 423.7760007"))); 
	/*5*/	fieldDefinitions.put("cord", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_cord), "", "X * 0.2758958338", "X / 0.2758958338"))); 
	/*6*/	fieldDefinitions.put("cord_80ft3", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_cord_80ft3), "", "X * 0.441433334", "X / 0.441433334"))); 
	/*7*/	fieldDefinitions.put("cord_feet", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_cord_feet), "", "X * 2.20716667", "X / 2.20716667"))); 
	/*8*/	fieldDefinitions.put("cunit", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_cunit), "", "X * 0.3531466672", "X / 0.3531466672"))); 	
	/*9*/	fieldDefinitions.put("pallet", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_pallet), "", "X * 24.92800004", "X / 24.92800004"))); 
	/*10*/	fieldDefinitions.put("cross_tie", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_cross_tie), "", "X * 10.59440002", "X / 10.59440002"))); 
	/*11*/	fieldDefinitions.put("switch_tie", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_switch_tie), "", "X * 6.726603185", "X / 6.726603185"))); 
	/*12*/	fieldDefinitions.put("1000feet2_OneEighth_inch_panels", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_1000feet2_OneEighth_inch_panels), "", "X * 3.390208005", "X / 3.390208005"))); 
	/*13*/	fieldDefinitions.put("1000feet2_OneQuarter_inch_panels", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_1000feet2_OneQuarter_inch_panels), "", "X * 1.695104003", "X / 1.695104003"))); 
	/*14*/	fieldDefinitions.put("1000feet2_ThreeEighths_inch_panels", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_1000feet2_ThreeEighths_inch_panels), "", "X * 1.130069335", "X / 1.130069335"))); 
	/*15*/	fieldDefinitions.put("1000feet2_Half_inch_panels", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_1000feet2_Half_inch_panels), "", "X * 0.8475520013", "X / 0.8475520013")));
	/*16*/	fieldDefinitions.put("1000feet2_ThreeQuarters_inch_panels", new ArrayList<String>(Arrays.asList(getResources().getString(R.string._convert_1000feet2_ThreeQuarters_inch_panels), "", "X * 0.5650346675", "X / 0.5650346675"))); 

			fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);
			rootView.findViewById(R.id.btn_editfields).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					//crea un nuovo intent
					Intent editFieldsIntent = new Intent(rootView.getContext(), Converter_Variables.class);
					// toolId also prefixes the stored field-order key and names the description
					// asset, so all three must stay in agreement.
					editFieldsIntent.putExtra("toolId", toolId);
					//nel nuovo intent passa le definizioni dei campi a Converter_Variables
					editFieldsIntent.putExtra("toolFieldsObject", fieldDefinitions);
					//passa i field attivi attuali
					editFieldsIntent.putStringArrayListExtra("toolActiveFields", activeFields);
					//passa l'intent reimpostato a Converter_Variables
					startActivityForResult(editFieldsIntent, 20002);
				}

			});

			rootView.findViewById(R.id.btn_shareresult).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					shareResult();
				}
			});

			rootView.findViewById(R.id.btn_duplicate).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					duplicateTool();
				}
			});




			fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
			fieldsContainer.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
				@Override
				public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
					// Swapping the ids keeps activeFields in the same order as the views. The
					// order is then stored at once under the key that rebuildFields reads.
					int firstIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, firstPosition);
					int secondIndex = DragLinearLayout.rowIndex(activeFields, fieldDefinitions, secondPosition);
					String tempId = activeFields.get(firstIndex);
					activeFields.set(firstIndex, activeFields.get(secondIndex));
					activeFields.set(secondIndex, tempId);
					Collections.swap(fieldViews, firstPosition, secondPosition);
					Calculator.storage.putStringList(toolId + "_fields", activeFields);
				}
			});
			


    		// This must come after fieldDefinitions is filled and fieldsContainer is found.
    		// Otherwise no active id is found and only X gets registered.
    		rebuildFields();
    		
    		//crea l'adapter per il view pager
			TabPagerAdapter adapter = new TabPagerAdapter();
			//prendo ViewPager da layout incluso
			ViewPager pager = (ViewPager) rootView.findViewById(R.id.tool_viewpager); 
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageScrollStateChanged(int position) {
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}
				
				@Override
				public void onPageSelected(int position) {
					//hides keypad during sliding tabs
					((Calculator) rootView.getContext()).onToolPageChanged();
					
				}
			});  
			
			//passa l'adapter settato all'attuale pager.
			pager.setAdapter(adapter);
			
			//rootView eredità dalla inflazione del layoutXML all'inizio. Recupera il webView dall'xml oppurtunamente modificato
				
				WebView tool_description_webview = (WebView) rootView.findViewById(R.id.tool_description_webview);
		    	tool_description_webview.getSettings().setBuiltInZoomControls(true);
		    	tool_description_webview.getSettings().setDisplayZoomControls(false);
		    	tool_description_webview.getSettings().setJavaScriptEnabled(true);
		    	tool_description_webview.setWebChromeClient(new WebChromeClient());
		    	tool_description_webview.setWebViewClient(new WebViewClient());
		    	// The asset name comes from toolId: descriptions/convert_other_volumelumber.html.
		    	tool_description_webview.loadUrl("file:///android_asset/descriptions/" + toolId + ".html" );
		    	
		    	// Downloads started in the description are handed to an ACTION_VIEW intent instead
		    	// of being handled inside the WebView.
		    	tool_description_webview.setDownloadListener(new DownloadListener() {
					@Override
					public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
						Intent browsableIntent = new Intent(Intent.ACTION_VIEW);
						browsableIntent.setData(Uri.parse(url));
						startActivity(browsableIntent);
					}
				});

			return rootView;
		}
		
		
	//variableView Pager Adapter for cards
	class TabPagerAdapter extends PagerAdapter {
		/**
		 * Two titles. Their count is the page count, and it must match the cases handled in i.
		 */
		private String tabTitles[] = new String[] { getResources().getString(R.string.settings_calculator), getResources().getString(R.string.progcalc_description) }; 
		
		
		@Override
        public int getCount() {
            return tabTitles.length;
        }
		
		
		//Return true if the given view is associated with the given object.
		//view inviato corrisponde all'oggetto key 
		@Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the page view itself, so identity comparison is enough.
            return view==object; 
        }
		
		
				
		//Return the title of the given tab.
		@Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

       //navigazione delle viste in scroll     
        @Override
        public Object instantiateItem(View container, int position) {
        
            switch(position) {
            	// Pages are views that already exist in the inflated layout; nothing is created
            	// here. Any position other than 0 or 1 throws.
            	case 0: return rootView.findViewById(R.id.tool_viewpager_1);
                case 1: return rootView.findViewById(R.id.tool_viewpager_2);
                default: throw new RuntimeException("Invalid Tab Position");
            }
        }
	};

}
