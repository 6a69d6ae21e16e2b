/*
 * Shows a currency converter in which every chosen currency gets an input row named by a letter,
 * and one shared base field named X links all the rows. onCreateView fills currencyData with one
 * entry per currency: display name, short code, a formula that gives the row from X, a formula
 * that gives X from the row, and an icon id. It then applies any rates kept in storage, starts
 * RatesFetchTask, and calls rebuildFields. rebuildFields turns activeFields into row views and
 * CalcField objects on a new CalcFieldManager. The fetch task stores the new JSON rates, rewrites
 * the formulas and rebuilds again. rebuildFields also runs when the edit-fields activity returns,
 * and the drag listener keeps activeFields, fieldViews and storage in the on-screen order.
 */
package com.solraNex.CalcKit;

import app.tools.CalcField;
import app.tools.CalcFieldManager;
import app.tools.ExpressionEvaluator;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Collections;

import org.json.JSONObject;

// PUBLIC METHODS
// - E0
// - onViewCreated
// - onActivityResult
// - o0
// - onCreateView
// - v0
//
// PRIVATE METHODS
// - shareResult
// - rebuildFields
//
// PRIVATE CLASSES
// - RatesFetchTask

public class CurrencyConverterFragment extends Fragment {

    // TOOL VARIABLES
    private View rootView;
    /**
     * EditText of each row, added in the same order as fieldViews. The list is replaced with a new
     * one on each rebuild and is not reordered by the drag listener.
     */
    private ArrayList<EditText> inputFields = new ArrayList<>();
    /**
     * Row views in their on-screen order. rebuildFields refills it, the swap listener reorders it,
     * and shareResult reads it to build the exported lines.
     */
    private ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * Variable names for the rows: row i is named fieldLabels[i]. There are 20 entries, which
     * matches the Math.min(20, ...) cap in rebuildFields, so the index never goes past the array.
     * "X" is not among them, so no row can clash with the base field's name.
     */
    private String[] fieldLabels = {"A", "B", "C", "D", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U"};
    /**
     * Maps a lowercase currency key to a five-item list: [name, code, from-formula, to-formula,
     * drawable id as a decimal string]. Its values are replaced whenever rates are applied, and
     * the whole map is sent to the edit-fields activity.
     */
    private HashMap<String, ArrayList<String>> currencyData = new HashMap<String, ArrayList<String>>() {};
    /**
     * Forms the storage key toolId + "_fields" for the saved row order. It is also passed to the
     * edit-fields activity so that activity can tell which tool it is editing.
     */
    private String toolId = "finance_currency";



    // TOOL FIELDS VARIABLES
    private String defaultCurrency = "usd";
    /**
     * Six keys used when storage holds no field list. rebuildFields clones the list, so swapping
     * rows never changes this list.
     */
    private ArrayList<String> defaultFields = new ArrayList<>(Arrays.asList("usd","eur","cad","aud","rub","btc"));
    /**
     * Drag-enabled parent of the row views. Its child positions are the positions the swap
     * listener receives.
     */
    private DragLinearLayout fieldsContainer;
    /**
     * Ordered currency keys, one for each requested row. It is null until the first rebuildFields
     * call. The swap listener changes it in place and saves it to storage.
     */
    private ArrayList<String> activeFields;

    /**
     * Links the row fields and the base field. A new manager is created on each rebuild, and the
     * old manager's inputWatcher is removed from the base field first, because that field is the
     * one view that survives rebuilds.
     */
    private CalcFieldManager fieldManager;



    // EXCHANGE RATES VARIABLES
    private TextView lastUpdateView;
    /**
     * Rates keyed by uppercase currency code. A rate r gives a row formula "X * r", so the
     * currency whose rate is 1 reads the same amount as X. The fetch task sets USD to 1.0 when the
     * response lacks it.
     */
    private JSONObject rates = new JSONObject();

















    // PUBLIC METHODS

    @Override
    public void onPause() { super.onPause(); }

    /**
     * Adds nothing; all view setup is done in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) { super.onViewCreated(view, savedInstanceState); }

    // Activity Result Method
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base call comes first, so the superclass still sees every result; only the
        // edit-fields request code gets special handling here.
        super.onActivityResult(requestCode, resultCode, data);

        // 20002 matches the request code at startActivityForResult. resultCode is not checked, so
        // a cancelled edit also rebuilds. rebuildFields reads the field list again from storage,
        // so any list saved under toolId + "_fields" takes effect here.
        if (requestCode == 20002) { // If this activity result is from the 'EDIT FIELDS' page -> rebuild the fields
            rebuildFields();
        }
    }

    /**
     * No extra setup; currencyData is filled in onCreateView instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    /**
     * Builds the view and currency table, applies stored rates, starts the fetch, and builds the
     * rows. The order matters: rebuildFields needs fieldsContainer, currencyData and rootView to
     * be set first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view and does not add
        // it to container itself.
        rootView = inflater.inflate(R.layout.v4_tool_finance_currency, container, false);

        // Called before any row exists, so no field can be focused when this runs.
        KeypadController.hideKeypad();









        /* GENERATE CURRENCY LIST */
        /* values: [name, code, convFrom, convTo, resId] */
        currencyData.put("aed", new ArrayList<String>(Arrays.asList("AED - United Arab Emirates Dirham", "AED", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_aed))));
        // Each entry except usd starts with "X * 0" for both formulas, so its row reads 0 until a
        // rate for its uppercased key replaces them. Because these puts run on every onCreateView,
        // a recreated view first resets all formulas, and the stored-rates block below then
        // restores them.
        currencyData.put("afn", new ArrayList<String>(Arrays.asList("AFN - Afghan Afghani", "AFN", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_afn))));
        currencyData.put("all", new ArrayList<String>(Arrays.asList("ALL - Albanian Lek", "ALL", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_all))));
        currencyData.put("amd", new ArrayList<String>(Arrays.asList("AMD - Armenian Dram", "AMD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_amd))));
        currencyData.put("ang", new ArrayList<String>(Arrays.asList("ANG - Netherlands Antillean Guilder", "ANG", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ang))));
        currencyData.put("aoa", new ArrayList<String>(Arrays.asList("AOA - Angolan Kwanza", "AOA", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_aoa))));
        currencyData.put("ars", new ArrayList<String>(Arrays.asList("ARS - Argentine Peso", "ARS", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ars))));
        currencyData.put("aud", new ArrayList<String>(Arrays.asList("AUD - Australian Dollar", "AUD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_aud))));
        currencyData.put("awg", new ArrayList<String>(Arrays.asList("AWG - Aruban Florin", "AWG", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_awg))));
        currencyData.put("azn", new ArrayList<String>(Arrays.asList("AZN - Azerbaijani Manat", "AZN", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_azn))));
        currencyData.put("bam", new ArrayList<String>(Arrays.asList("BAM - Bosnia-Herzegovina Convertible Mark", "BAM", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_bam))));
        currencyData.put("bbd", new ArrayList<String>(Arrays.asList("BBD - Barbadian Dollar", "BBD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_bbd))));
        currencyData.put("bdt", new ArrayList<String>(Arrays.asList("BDT - Bangladeshi Taka", "BDT", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_bdt))));
        currencyData.put("bgn", new ArrayList<String>(Arrays.asList("BGN - Bulgarian Lev", "BGN", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_bgn))));
        currencyData.put("bhd", new ArrayList<String>(Arrays.asList("BHD - Bahraini Dinar", "BHD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_bhd))));
        currencyData.put("bif", new ArrayList<String>(Arrays.asList("BIF - Burundian Franc", "BIF", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_bif))));
        currencyData.put("bmd", new ArrayList<String>(Arrays.asList("BMD - Bermudan Dollar", "BMD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_bmd))));
        currencyData.put("bnd", new ArrayList<String>(Arrays.asList("BND - Brunei Dollar", "BND", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_bnd))));
        currencyData.put("bob", new ArrayList<String>(Arrays.asList("BOB - Bolivian Boliviano", "BOB", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_bob))));
        currencyData.put("brl", new ArrayList<String>(Arrays.asList("BRL - Brazilian Real", "BRL", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_brl))));
        currencyData.put("bsd", new ArrayList<String>(Arrays.asList("BSD - Bahamian Dollar", "BSD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_bsd))));
        // btc is one of the six default keys, so on a first launch its row shows 0 until rates are
        // applied.
        currencyData.put("btc", new ArrayList<String>(Arrays.asList("BTC - Bitcoin", "BTC", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_btc))));
        currencyData.put("btn", new ArrayList<String>(Arrays.asList("BTN - Bhutanese Ngultrum", "BTN", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_btn))));
        currencyData.put("bwp", new ArrayList<String>(Arrays.asList("BWP - Botswanan Pula", "BWP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_bwp))));
        currencyData.put("byn", new ArrayList<String>(Arrays.asList("BYN - Belarusian Ruble", "BYN", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_byn))));
        currencyData.put("bzd", new ArrayList<String>(Arrays.asList("BZD - Belize Dollar", "BZD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_bzd))));
        currencyData.put("cad", new ArrayList<String>(Arrays.asList("CAD - Canadian Dollar", "CAD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_cad))));
        currencyData.put("cdf", new ArrayList<String>(Arrays.asList("CDF - Congolese Franc", "CDF", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_cdf))));
        currencyData.put("chf", new ArrayList<String>(Arrays.asList("CHF - Swiss Franc", "CHF", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_chf))));
        currencyData.put("clf", new ArrayList<String>(Arrays.asList("CLF - Chilean Unit of Account (UF)", "CLF", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_clf))));
        currencyData.put("clp", new ArrayList<String>(Arrays.asList("CLP - Chilean Peso", "CLP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_clp))));
        currencyData.put("cnh", new ArrayList<String>(Arrays.asList("CNH - Chinese Yuan (Offshore)", "CNH", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_cnh))));
        currencyData.put("cny", new ArrayList<String>(Arrays.asList("CNY - Chinese Yuan", "CNY", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_cny))));
        currencyData.put("cop", new ArrayList<String>(Arrays.asList("COP - Colombian Peso", "COP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_cop))));
        currencyData.put("crc", new ArrayList<String>(Arrays.asList("CRC - Costa Rican Colón", "CRC", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_crc))));
        currencyData.put("cuc", new ArrayList<String>(Arrays.asList("CUC - Cuban Convertible Peso", "CUC", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_cuc))));
        currencyData.put("cup", new ArrayList<String>(Arrays.asList("CUP - Cuban Peso", "CUP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_cup))));
        currencyData.put("cve", new ArrayList<String>(Arrays.asList("CVE - Cape Verdean Escudo", "CVE", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_cve))));
        currencyData.put("czk", new ArrayList<String>(Arrays.asList("CZK - Czech Republic Koruna", "CZK", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_czk))));
        currencyData.put("dash", new ArrayList<String>(Arrays.asList("DASH - Dash", "DASH", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_dash))));
        currencyData.put("djf", new ArrayList<String>(Arrays.asList("DJF - Djiboutian Franc", "DJF", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_djf))));
        currencyData.put("dkk", new ArrayList<String>(Arrays.asList("DKK - Danish Krone", "DKK", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_dkk))));
        currencyData.put("doge", new ArrayList<String>(Arrays.asList("DOGE - DogeCoin", "DOGE", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_doge))));
        currencyData.put("dop", new ArrayList<String>(Arrays.asList("DOP - Dominican Peso", "DOP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_dop))));
        currencyData.put("dzd", new ArrayList<String>(Arrays.asList("DZD - Algerian Dinar", "DZD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_dzd))));
        currencyData.put("egp", new ArrayList<String>(Arrays.asList("EGP - Egyptian Pound", "EGP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_egp))));
        currencyData.put("ern", new ArrayList<String>(Arrays.asList("ERN - Eritrean Nakfa", "ERN", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ern))));
        currencyData.put("etb", new ArrayList<String>(Arrays.asList("ETB - Ethiopian Birr", "ETB", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_etb))));
        currencyData.put("eth", new ArrayList<String>(Arrays.asList("ETH - Ethereum", "ETH", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_eth))));
        currencyData.put("eur", new ArrayList<String>(Arrays.asList("EUR - Euro", "EUR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_eur))));
        currencyData.put("fjd", new ArrayList<String>(Arrays.asList("FJD - Fijian Dollar", "FJD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_fjd))));
        currencyData.put("fkp", new ArrayList<String>(Arrays.asList("FKP - Falkland Islands Pound", "FKP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_fkp))));
        currencyData.put("gbp", new ArrayList<String>(Arrays.asList("GBP - British Pound Sterling", "GBP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_gbp))));
        currencyData.put("gel", new ArrayList<String>(Arrays.asList("GEL - Georgian Lari", "GEL", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_gel))));
        currencyData.put("ggp", new ArrayList<String>(Arrays.asList("GGP - Guernsey Pound", "GGP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ggp))));
        currencyData.put("ghs", new ArrayList<String>(Arrays.asList("GHS - Ghanaian Cedi", "GHS", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ghs))));
        currencyData.put("gip", new ArrayList<String>(Arrays.asList("GIP - Gibraltar Pound", "GIP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_gip))));
        currencyData.put("gmd", new ArrayList<String>(Arrays.asList("GMD - Gambian Dalasi", "GMD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_gmd))));
        currencyData.put("gnf", new ArrayList<String>(Arrays.asList("GNF - Guinean Franc", "GNF", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_gnf))));
        currencyData.put("gtq", new ArrayList<String>(Arrays.asList("GTQ - Guatemalan Quetzal", "GTQ", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_gtq))));
        currencyData.put("gyd", new ArrayList<String>(Arrays.asList("GYD - Guyanaese Dollar", "GYD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_gyd))));
        currencyData.put("hkd", new ArrayList<String>(Arrays.asList("HKD - Hong Kong Dollar", "HKD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_hkd))));
        currencyData.put("hnl", new ArrayList<String>(Arrays.asList("HNL - Honduran Lempira", "HNL", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_hnl))));
        currencyData.put("hrk", new ArrayList<String>(Arrays.asList("HRK - Croatian Kuna", "HRK", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_hrk))));
        currencyData.put("htg", new ArrayList<String>(Arrays.asList("HTG - Haitian Gourde", "HTG", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_htg))));
        currencyData.put("huf", new ArrayList<String>(Arrays.asList("HUF - Hungarian Forint", "HUF", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_huf))));
        currencyData.put("idr", new ArrayList<String>(Arrays.asList("IDR - Indonesian Rupiah", "IDR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_idr))));
        currencyData.put("ils", new ArrayList<String>(Arrays.asList("ILS - Israeli New Sheqel", "ILS", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ils))));
        currencyData.put("imp", new ArrayList<String>(Arrays.asList("IMP - Manx pound", "IMP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_imp))));
        currencyData.put("inr", new ArrayList<String>(Arrays.asList("INR - Indian Rupee", "INR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_inr))));
        currencyData.put("iqd", new ArrayList<String>(Arrays.asList("IQD - Iraqi Dinar", "IQD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_iqd))));
        currencyData.put("irr", new ArrayList<String>(Arrays.asList("IRR - Iranian Rial", "IRR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_irr))));
        currencyData.put("isk", new ArrayList<String>(Arrays.asList("ISK - Icelandic Króna", "ISK", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_isk))));
        currencyData.put("jep", new ArrayList<String>(Arrays.asList("JEP - Jersey Pound", "JEP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_jep))));
        currencyData.put("jmd", new ArrayList<String>(Arrays.asList("JMD - Jamaican Dollar", "JMD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_jmd))));
        currencyData.put("jod", new ArrayList<String>(Arrays.asList("JOD - Jordanian Dinar", "JOD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_jod))));
        currencyData.put("jpy", new ArrayList<String>(Arrays.asList("JPY - Japanese Yen", "JPY", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_jpy))));
        currencyData.put("kes", new ArrayList<String>(Arrays.asList("KES - Kenyan Shilling", "KES", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_kes))));
        currencyData.put("kgs", new ArrayList<String>(Arrays.asList("KGS - Kyrgystani Som", "KGS", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_kgs))));
        currencyData.put("khr", new ArrayList<String>(Arrays.asList("KHR - Cambodian Riel", "KHR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_khr))));
        currencyData.put("kmf", new ArrayList<String>(Arrays.asList("KMF - Comorian Franc", "KMF", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_kmf))));
        currencyData.put("kpw", new ArrayList<String>(Arrays.asList("KPW - North Korean Won", "KPW", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_kpw))));
        currencyData.put("krw", new ArrayList<String>(Arrays.asList("KRW - South Korean Won", "KRW", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_krw))));
        currencyData.put("kwd", new ArrayList<String>(Arrays.asList("KWD - Kuwaiti Dinar", "KWD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_kwd))));
        currencyData.put("kyd", new ArrayList<String>(Arrays.asList("KYD - Cayman Islands Dollar", "KYD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_kyd))));
        currencyData.put("kzt", new ArrayList<String>(Arrays.asList("KZT - Kazakhstani Tenge", "KZT", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_kzt))));
        currencyData.put("lak", new ArrayList<String>(Arrays.asList("LAK - Laotian Kip", "LAK", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_lak))));
        currencyData.put("lbp", new ArrayList<String>(Arrays.asList("LBP - Lebanese Pound", "LBP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_lbp))));
        currencyData.put("lkr", new ArrayList<String>(Arrays.asList("LKR - Sri Lankan Rupee", "LKR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_lkr))));
        currencyData.put("lrd", new ArrayList<String>(Arrays.asList("LRD - Liberian Dollar", "LRD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_lrd))));
        currencyData.put("lsl", new ArrayList<String>(Arrays.asList("LSL - Lesotho Loti", "LSL", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_lsl))));
        currencyData.put("ltc", new ArrayList<String>(Arrays.asList("LTC - LiteCoin", "LTC", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ltc))));
        currencyData.put("lyd", new ArrayList<String>(Arrays.asList("LYD - Libyan Dinar", "LYD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_lyd))));
        currencyData.put("mad", new ArrayList<String>(Arrays.asList("MAD - Moroccan Dirham", "MAD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mad))));
        currencyData.put("mdl", new ArrayList<String>(Arrays.asList("MDL - Moldovan Leu", "MDL", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mdl))));
        currencyData.put("mga", new ArrayList<String>(Arrays.asList("MGA - Malagasy Ariary", "MGA", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mga))));
        currencyData.put("mkd", new ArrayList<String>(Arrays.asList("MKD - Macedonian Denar", "MKD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mkd))));
        currencyData.put("mmk", new ArrayList<String>(Arrays.asList("MMK - Myanma Kyat", "MMK", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mmk))));
        currencyData.put("mnt", new ArrayList<String>(Arrays.asList("MNT - Mongolian Tugrik", "MNT", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mnt))));
        currencyData.put("mop", new ArrayList<String>(Arrays.asList("MOP - Macanese Pataca", "MOP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mop))));
        currencyData.put("mro", new ArrayList<String>(Arrays.asList("MRO - Mauritanian Ouguiya (pre-2018)", "MRO", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mro))));
        currencyData.put("mru", new ArrayList<String>(Arrays.asList("MRU - Mauritanian Ouguiya", "MRU", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mru))));
        currencyData.put("mur", new ArrayList<String>(Arrays.asList("MUR - Mauritian Rupee", "MUR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mur))));
        currencyData.put("mvr", new ArrayList<String>(Arrays.asList("MVR - Maldivian Rufiyaa", "MVR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mvr))));
        currencyData.put("mwk", new ArrayList<String>(Arrays.asList("MWK - Malawian Kwacha", "MWK", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mwk))));
        currencyData.put("mxn", new ArrayList<String>(Arrays.asList("MXN - Mexican Peso", "MXN", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mxn))));
        currencyData.put("myr", new ArrayList<String>(Arrays.asList("MYR - Malaysian Ringgit", "MYR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_myr))));
        currencyData.put("mzn", new ArrayList<String>(Arrays.asList("MZN - Mozambican Metical", "MZN", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_mzn))));
        currencyData.put("nad", new ArrayList<String>(Arrays.asList("NAD - Namibian Dollar", "NAD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_nad))));
        currencyData.put("ngn", new ArrayList<String>(Arrays.asList("NGN - Nigerian Naira", "NGN", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ngn))));
        currencyData.put("nio", new ArrayList<String>(Arrays.asList("NIO - Nicaraguan Córdoba", "NIO", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_nio))));
        currencyData.put("nok", new ArrayList<String>(Arrays.asList("NOK - Norwegian Krone", "NOK", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_nok))));
        currencyData.put("npr", new ArrayList<String>(Arrays.asList("NPR - Nepalese Rupee", "NPR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_npr))));
        currencyData.put("nzd", new ArrayList<String>(Arrays.asList("NZD - New Zealand Dollar", "NZD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_nzd))));
        currencyData.put("omr", new ArrayList<String>(Arrays.asList("OMR - Omani Rial", "OMR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_omr))));
        currencyData.put("pab", new ArrayList<String>(Arrays.asList("PAB - Panamanian Balboa", "PAB", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_pab))));
        currencyData.put("pen", new ArrayList<String>(Arrays.asList("PEN - Peruvian Nuevo Sol", "PEN", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_pen))));
        currencyData.put("pgk", new ArrayList<String>(Arrays.asList("PGK - Papua New Guinean Kina", "PGK", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_pgk))));
        currencyData.put("php", new ArrayList<String>(Arrays.asList("PHP - Philippine Peso", "PHP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_php))));
        currencyData.put("pkr", new ArrayList<String>(Arrays.asList("PKR - Pakistani Rupee", "PKR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_pkr))));
        currencyData.put("pln", new ArrayList<String>(Arrays.asList("PLN - Polish Zloty", "PLN", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_pln))));
        currencyData.put("pyg", new ArrayList<String>(Arrays.asList("PYG - Paraguayan Guarani", "PYG", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_pyg))));
        currencyData.put("qar", new ArrayList<String>(Arrays.asList("QAR - Qatari Rial", "QAR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_qar))));
        currencyData.put("ron", new ArrayList<String>(Arrays.asList("RON - Romanian Leu", "RON", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ron))));
        currencyData.put("rsd", new ArrayList<String>(Arrays.asList("RSD - Serbian Dinar", "RSD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_rsd))));
        currencyData.put("rub", new ArrayList<String>(Arrays.asList("RUB - Russian Ruble", "RUB", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_rub))));
        currencyData.put("rwf", new ArrayList<String>(Arrays.asList("RWF - Rwandan Franc", "RWF", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_rwf))));
        currencyData.put("sar", new ArrayList<String>(Arrays.asList("SAR - Saudi Riyal", "SAR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_sar))));
        currencyData.put("sbd", new ArrayList<String>(Arrays.asList("SBD - Solomon Islands Dollar", "SBD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_sbd))));
        currencyData.put("scr", new ArrayList<String>(Arrays.asList("SCR - Seychellois Rupee", "SCR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_scr))));
        currencyData.put("sdg", new ArrayList<String>(Arrays.asList("SDG - Sudanese Pound", "SDG", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_sdg))));
        currencyData.put("sek", new ArrayList<String>(Arrays.asList("SEK - Swedish Krona", "SEK", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_sek))));
        currencyData.put("sgd", new ArrayList<String>(Arrays.asList("SGD - Singapore Dollar", "SGD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_sgd))));
        currencyData.put("sll", new ArrayList<String>(Arrays.asList("SLL - Sierra Leonean Leone", "SLL", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_sll))));
        currencyData.put("sos", new ArrayList<String>(Arrays.asList("SOS - Somali Shilling", "SOS", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_sos))));
        currencyData.put("srd", new ArrayList<String>(Arrays.asList("SRD - Surinamese Dollar", "SRD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_srd))));
        currencyData.put("ssp", new ArrayList<String>(Arrays.asList("SSP - South Sudanese Pound", "SSP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ssp))));
        currencyData.put("std", new ArrayList<String>(Arrays.asList("STD - São Tomé and Príncipe Dobra (pre-2018)", "STD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_std))));
        currencyData.put("stn", new ArrayList<String>(Arrays.asList("STN - São Tomé and Príncipe Dobra", "STN", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_stn))));
        currencyData.put("str", new ArrayList<String>(Arrays.asList("STR - Stellar", "STR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_str))));
        currencyData.put("svc", new ArrayList<String>(Arrays.asList("SVC - Salvadoran Colón", "SVC", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_svc))));
        currencyData.put("syp", new ArrayList<String>(Arrays.asList("SYP - Syrian Pound", "SYP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_syp))));
        currencyData.put("szl", new ArrayList<String>(Arrays.asList("SZL - Swazi Lilangeni", "SZL", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_szl))));
        currencyData.put("thb", new ArrayList<String>(Arrays.asList("THB - Thai Baht", "THB", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_thb))));
        currencyData.put("tjs", new ArrayList<String>(Arrays.asList("TJS - Tajikistani Somoni", "TJS", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_tjs))));
        currencyData.put("tmt", new ArrayList<String>(Arrays.asList("TMT - Turkmenistani Manat", "TMT", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_tmt))));
        currencyData.put("tnd", new ArrayList<String>(Arrays.asList("TND - Tunisian Dinar", "TND", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_tnd))));
        currencyData.put("top", new ArrayList<String>(Arrays.asList("TOP - Tongan Pa'anga", "TOP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_top))));
        currencyData.put("try", new ArrayList<String>(Arrays.asList("TRY - Turkish Lira", "TRY", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_try))));
        currencyData.put("ttd", new ArrayList<String>(Arrays.asList("TTD - Trinidad and Tobago Dollar", "TTD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ttd))));
        currencyData.put("twd", new ArrayList<String>(Arrays.asList("TWD - New Taiwan Dollar", "TWD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_twd))));
        currencyData.put("tzs", new ArrayList<String>(Arrays.asList("TZS - Tanzanian Shilling", "TZS", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_tzs))));
        currencyData.put("uah", new ArrayList<String>(Arrays.asList("UAH - Ukrainian Hryvnia", "UAH", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_uah))));
        currencyData.put("ugx", new ArrayList<String>(Arrays.asList("UGX - Ugandan Shilling", "UGX", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ugx))));
        // usd is the only entry whose formulas are plain "X", so the USD row equals the base field
        // even before any rate is loaded.
        currencyData.put("usd", new ArrayList<String>(Arrays.asList("USD - United States Dollar", "USD", "X","X", String.valueOf(R.drawable.finance_currency_usd))));
        currencyData.put("uyu", new ArrayList<String>(Arrays.asList("UYU - Uruguayan Peso", "UYU", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_uyu))));
        currencyData.put("uzs", new ArrayList<String>(Arrays.asList("UZS - Uzbekistan Som", "UZS", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_uzs))));
        // The key contains an underscore, so the rate lookup uses "VEF_BLKMKT", while the row
        // label is "VEF (Black Market)". The two other vef_ keys work the same way.
        currencyData.put("vef_blkmkt", new ArrayList<String>(Arrays.asList("VEF - Venezuelan Bolívar (Black Market)", "VEF (Black Market)", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_vef_blkmkt))));
        currencyData.put("vef_dicom", new ArrayList<String>(Arrays.asList("VEF - Venezuelan Bolívar (DICOM)", "VEF (DICOM)", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_vef_dicom))));
        currencyData.put("vef_dipro", new ArrayList<String>(Arrays.asList("VEF - Venezuelan Bolívar (DIPRO)", "VEF (DIPRO)", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_vef_dipro))));
        currencyData.put("ves", new ArrayList<String>(Arrays.asList("VES - Venezuelan Bolívar Soberano", "VES", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_ves))));
        currencyData.put("vnd", new ArrayList<String>(Arrays.asList("VND - Vietnamese Dong", "VND", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_vnd))));
        currencyData.put("vuv", new ArrayList<String>(Arrays.asList("VUV - Vanuatu Vatu", "VUV", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_vuv))));
        currencyData.put("wst", new ArrayList<String>(Arrays.asList("WST - Samoan Tala", "WST", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_wst))));
        currencyData.put("xaf", new ArrayList<String>(Arrays.asList("XAF - CFA Franc BEAC", "XAF", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_xaf))));
        currencyData.put("xag", new ArrayList<String>(Arrays.asList("XAG - Silver Ounce", "XAG", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_xag))));
        currencyData.put("xau", new ArrayList<String>(Arrays.asList("XAU - Gold Ounce", "XAU", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_xau))));
        currencyData.put("xcd", new ArrayList<String>(Arrays.asList("XCD - East Caribbean Dollar", "XCD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_xcd))));
        currencyData.put("xmr", new ArrayList<String>(Arrays.asList("XMR - Monero", "XMR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_xmr))));
        currencyData.put("xof", new ArrayList<String>(Arrays.asList("XOF - CFA Franc BCEAO", "XOF", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_xof))));
        currencyData.put("xpd", new ArrayList<String>(Arrays.asList("XPD - Palladium Ounce", "XPD", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_xpd))));
        currencyData.put("xpf", new ArrayList<String>(Arrays.asList("XPF - CFP Franc", "XPF", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_xpf))));
        currencyData.put("xpt", new ArrayList<String>(Arrays.asList("XPT - Platinum Ounce", "XPT", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_xpt))));
        currencyData.put("xrp", new ArrayList<String>(Arrays.asList("XRP - Ripple", "XRP", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_xrp))));
        currencyData.put("yer", new ArrayList<String>(Arrays.asList("YER - Yemeni Rial", "YER", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_yer))));
        currencyData.put("zar", new ArrayList<String>(Arrays.asList("ZAR - South African Rand", "ZAR", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_zar))));
        currencyData.put("zmw", new ArrayList<String>(Arrays.asList("ZMW - Zambian Kwacha", "ZMW", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_zmw))));
        currencyData.put("zwl", new ArrayList<String>(Arrays.asList("ZWL - Zimbabwean Dollar", "ZWL", "X * 0","X * 0", String.valueOf(R.drawable.finance_currency_zwl))));








        // Must be found before the swap listener is set and before rebuildFields runs, because
        // both use it directly.
        fieldsContainer = (DragLinearLayout) rootView.findViewById(R.id.converter_fields_container);

        // Shows the stored update time at start-up and the new time after a successful fetch.
        lastUpdateView = (TextView) rootView.findViewById(R.id.finance_currency_lastupdate);










        // BUTTON: EDIT FIELDS
        rootView.findViewById(R.id.btn_editfields).setOnClickListener(v -> {
            // Prepare the 'Edit Fields' activity
            Intent editFieldsActivity = new Intent(rootView.getContext(), Converter_Variables.class);

            // Send the following parameters to the 'Edit Fields' activity
            editFieldsActivity.putExtra("toolId", toolId); // ToolID for the activity to know which tool it is editing
            // HashMap is Serializable, so the map is sent as a Serializable extra that carries the
            // current formulas, including any applied rates.
            editFieldsActivity.putExtra("toolFieldsObject", currencyData); // The currencies object to be modified
            // activeFields has been set by the rebuildFields call in onCreateView before this
            // button can be tapped.
            editFieldsActivity.putStringArrayListExtra("toolActiveFields", activeFields); // The currently active fields

            // Launch the 'Edit Fields' activity
            startActivityForResult(editFieldsActivity, 20002); // Expects a result from the activity
        });

        // BUTTON: SHARE
        rootView.findViewById(R.id.btn_shareresult).setOnClickListener(v -> {
            // Exports the currently shown rows.
            shareResult();
        });









        // CODE FOR THE DRAGGABLE LIST VIEW
        fieldsContainer.setContainerScrollView((ScrollView) rootView.findViewById(R.id.converter_fields_container_scrollview));
        // Positions are child positions in fieldsContainer. activeFields can hold keys that got no
        // row (see the containsKey check in rebuildFields), so positions and list indices may
        // differ, and rowIndex is given both lists to turn a position into an activeFields index.
        fieldsContainer.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            // Index in activeFields of the key for the first dragged row.
            int firstIndex = DragLinearLayout.rowIndex(activeFields, currencyData, firstPosition);
            // Same lookup for the row it swapped with.
            int secondIndex = DragLinearLayout.rowIndex(activeFields, currencyData, secondPosition);
            // A plain three-step swap of the two keys; posBuffer holds the first key so it is not
            // lost when the first slot is overwritten.
            String posBuffer = activeFields.get(firstIndex); // buffer the active fields
            activeFields.set(firstIndex,activeFields.get(secondIndex)); // switch second into first
            activeFields.set(secondIndex,posBuffer); // finish with first in second
            // fieldViews is swapped by view position, not by list index, so shareResult exports
            // rows in the order they appear on screen.
            Collections.swap(fieldViews, firstPosition, secondPosition);
            // Saves the new order so the next rebuildFields, after a fetch or an edit, keeps it.
            // No rebuild happens here, so each row keeps its letter and hint until then; the next
            // rebuild then assigns letters and hints in the new order.
            Calculator.storage.putStringList(toolId+"_fields", activeFields); // Save the active fields
        });








        // If there are rates stored, then use them
        if (!Calculator.storage.getString("finance_currency_rates").equals("")) {
            // Any parse or lookup failure is ignored: rates keeps whatever it held and the
            // formulas keep their current values. Because the loop replaces entries one at a time,
            // an exception partway through leaves the earlier entries already updated.
            try {
                // Get the previous rates
                rates = new JSONObject(Calculator.storage.getString("finance_currency_rates"));

                // Set the "last update" string
                lastUpdateView.setText(Calculator.storage.getString("finance_currency_lastupdate"));

                // CURRENCY VALUES: 0 - Name, 1 - Code, 2 - Convert from, 3 - Convert to, 4 - Icon
                for (String getCurrency : currencyData.keySet()) { // Retrieve each currency from the list
                    // Keys are uppercased to match the rate names. For example, "eur" with a rate
                    // of 0.9 becomes from-formula "X * 0.9" and to-formula "X / 0.9". Only
                    // existing keys are put back, so the map's structure does not change while
                    // keySet is being iterated.
                    if (rates.has(getCurrency.toUpperCase())) { // If the currency is contained in the rates JSONObject
                        // Set the new values into the currencyData hashmap
                        currencyData.put(getCurrency, new ArrayList<String>(Arrays.asList(
                                currencyData.get(getCurrency).get(0),
                                currencyData.get(getCurrency).get(1),
                                "X * "+rates.get(getCurrency.toUpperCase()),
                                "X / "+rates.get(getCurrency.toUpperCase()),
                                currencyData.get(getCurrency).get(4))));
                    }
                }
            } catch (Exception e) {
                // Do nothing
            }
        }


        // Fetch updated exchange rates
        new RatesFetchTask().execute();








        // Runs with the stored or default formulas. The fetch task's onPostExecute is posted to
        // this same main thread, so it can only run after onCreateView returns, and it then
        // rebuilds again with fresh rates.
        rebuildFields(); // Generate the fields








        // The fragment shows this view, with the rows already added to fieldsContainer.
        return rootView;
    }

    /**
     * Nothing beyond the base call is done when the view is destroyed.
     */
    @Override
    public void onDestroyView() { super.onDestroyView(); }












    // PRIVATE METHODS

    private void shareResult() {
        // Any exception, for example a missing title view or a host activity that is not a
        // Calculator, ends in the toast below and nothing is shared.
        try {
            // Create an array to hold the result
            ArrayList<String> exportArray = new ArrayList<>();

            // First line will be the title
            exportArray.add(((TextView) getActivity().findViewById(R.id.navbar_default_title)).getText().toString().toUpperCase());
            // An empty line that separates the title from the field lines.
            exportArray.add("");

            // GET ALL THE FIELDS DATA
            EditText getField; // A edittext object for quick access
            // These hold the typed text, the short code shown as the label, and the hint for the
            // current row.
            String getMathPhrase, getFieldName, getHintValue; // The math phrase, name and hint values
            // fieldViews is in on-screen order, so the exported lines follow the order the user
            // sees.
            for (View getFieldView : fieldViews) { // Retrieve all the fields' views
                // The same input view also holds the hint that rebuildFields set: the row's value
                // for one unit of the first row.
                getField = (EditText) getFieldView.findViewById(R.id.field_input); // Get the input edittext
                // Whatever the user typed, which may be an expression rather than a plain number.
                getMathPhrase = getField.getText().toString(); // Get the math phrase from the input
                // The short code that rebuildFields wrote into field_name, such as "EUR".
                getFieldName = ((TextView)getFieldView.findViewById(R.id.field_name)).getText().toString(); // Get the field name
                // The hint may be "1" for the first row, a computed value, or "" when that value
                // could not be worked out.
                getHintValue = ((EditText)getFieldView.findViewById(R.id.field_input)).getHint().toString(); // Get the field's hint value

                // Put the data in a single string into the array
                exportArray.add(getFieldName + " = " + (getMathPhrase.equals("") ? getHintValue : getMathPhrase));
            }

            // Condense the array into one string
            String toExport = "";
            // Each line, including the last, is followed by "\n". For example, the title
            // "CURRENCY", a blank line and one empty EUR row with hint 0.9 give "CURRENCY\n\nEUR =
            // 0.9\n".
            for (String getLine : exportArray) {
                // String concatenation inside a loop makes a new string for each line; with at
                // most 20 rows plus two header lines this stays small.
                toExport+= getLine + "\n"; // Add each line to the string
            }

            // Share the text
            ((Calculator)getActivity()).shareText(toExport);
        } catch (Exception e) {
            // One short generic message covers every failure in this method.
            Toast.makeText(getActivity(),"Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces all rows from activeFields and currencyData, ties them to a new CalcFieldManager
     * together with the base field, points the navbar clear icon at that manager, and refreshes
     * it. This is called from onCreateView, after the edit activity returns, and after each
     * successful fetch.
     */
    private void rebuildFields() {
        // Clearing first means rows from the previous build never remain next to the new ones.
        fieldsContainer.removeAllViews(); // Remove all the previous fields

        // Use the default fields if none are stored
        if (Calculator.storage.getStringList(toolId+"_fields").size() == 0) {
            // clone() returns Object, hence the cast. Cloning keeps later swaps from changing
            // defaultFields itself.
            activeFields = (ArrayList<String>) defaultFields.clone(); // Default fields will be used
        } else {
            // This list is used as returned and is later changed in place by the swap listener
            // before being saved again.
            activeFields = Calculator.storage.getStringList(toolId+"_fields"); // Get the active fields
        }

        // Detach the previous manager's watcher from the persistent base field
        if (fieldManager != null) {
            ((EditText) rootView.findViewById(R.id.converter_base_field)).removeTextChangedListener(fieldManager.inputWatcher);
        }

        // Create a new converter field manager
        fieldManager = new CalcFieldManager(rootView.getContext());

        /* OVERWRITE/RESET FIELDS BASED ON THE CURRENCY SELECTIONS AND UNITS */
        String fieldName,
               toModify,
               toFrom,
               toTo,
               convertFactor = "",
               toolShortName,
               toolFullName;
        // Parsed from the fifth item of the entry; 0 means no icon is set.
        int toolResId;

        // One slot for each active key, filled only for keys that get a row. Slots for keys
        // without a row, or past the twentieth, stay null. For example, [usd, eur] with an EUR
        // rate of 0.9 gives ["A", "B / 0.9"].
        String[] toBase = new String[activeFields.size()];

        // Reset the fields arrays
        fieldViews = new ArrayList<>();
        // A new list, so views from the previous build are no longer referenced here.
        inputFields = new ArrayList<>();

        // Reused for each inflated row view.
        View multiField;

        /* BUILD OUT THE INPUT FIELDS */
        for (int current = 0; current < Math.min(20,activeFields.size()); current++) {
            // Keys missing from currencyData get no row but still use up their letter and toBase
            // slot. For example, [usd, zzz, eur] gives USD the letter "A" and EUR the letter "C".
            // The loop bound caps the rows at 20, the number of letters.
            if (currencyData.containsKey(activeFields.get(current))) {
                // containsKey has just passed, so currencyValues is the stored list and the null
                // checks below take their non-null branch.
                ArrayList<String> currencyValues = currencyData.get(activeFields.get(current)); // Get the values of the currency

                // current is below 20 here, so the index stays inside fieldLabels.
                fieldName = fieldLabels[current]; // Get the field name for the letter

                // Assign values from the currency conversion object
                toolFullName = currencyValues != null ? currencyValues.get(0) : "";
                // The short code is used as the visible label and is also what shareResult
                // exports.
                toolShortName = currencyValues != null ? currencyValues.get(1) : "";
                // Keeps "X" so the manager can compute this row from the base field.
                toFrom = currencyValues != null ? currencyValues.get(2) : "";
                // Every "X" in the formula becomes this row's letter. For example, "X / 0.9" in
                // row B becomes "B / 0.9", a formula for X in terms of this row.
                toTo = currencyValues != null ? currencyValues.get(3).replace("X", fieldName) : "";
                // The id was stored as a string in the list, so it is parsed back here; a
                // non-numeric value would throw.
                toolResId = currencyValues != null ? Integer.parseInt(currencyValues.get(4)) : 0;

                // The first built row is the reference for all hints. Its rate is kept in
                // convertFactor by removing the "X * " prefix, so "X * 0.9" leaves "0.9".
                if (current == 0) {
                    // The first field is the base; its rate is kept for the other fields
                    convertFactor = currencyValues != null ? currencyValues.get(2).replace("X * ", "") : "";
                    // The first row's hint is always "1", because every other hint states that
                    // row's value for one unit of the first row.
                    toModify = "1";
                } else {
                    // Convert one unit of the first currency into the current one
                    toModify = ExpressionEvaluator.evaluateExpression("1 / " + convertFactor + " * "+(currencyValues != null ? currencyValues.get(2).replace("X * ", "") : ""), Calculator.decimalPlaces);
                    // The hint divides by the first row's rate and multiplies by this row's rate,
                    // rounded to Calculator.decimalPlaces. For example, a first row EUR at 0.9 and
                    // a row CAD at 1.35 give "1 / 0.9 * 1.35" = 1.5. When the evaluator returns
                    // "Error", the hint is left empty.
                    if (toModify.equals("Error")) {toModify = "";} // If the conversion factor could not be calculated
                }

                // Generate the views
                multiField = getLayoutInflater().inflate(R.layout.v4_temp_currency_field, fieldsContainer, false);
                ((TextView)multiField.findViewById(R.id.field_name)).setContentDescription(toolFullName);
                ((TextView)multiField.findViewById(R.id.field_name)).setText(toolShortName);
                ((EditText)multiField.findViewById(R.id.field_input)).setHint(toModify);

                // Skips the icon when the parsed id is 0 or less, so the layout's own image stays.
                if (toolResId > 0) {
                    ((ImageView)multiField.findViewById(R.id.field_icon)).setImageResource(toolResId); // set the icon for the currency
                }
                // fieldViews and inputFields are filled together, so they keep the same index for
                // each row.
                fieldViews.add(multiField);
                // The row's field is then given to the manager under its letter, with toFrom as
                // its only formula. The base field X is added after the loop with toBase, so the
                // rows are defined from X and X is defined from each row.
                inputFields.add((EditText)multiField.findViewById(R.id.field_input));

                // Add the field to the drag list view
                fieldsContainer.addView(multiField);

                // Add the field's to base field value
                toBase[current] = toTo;

                // Add the field (to the converter field manager)
                fieldManager.addField(new CalcField(fieldName, (EditText) multiField.findViewById(R.id.field_input), new String[] {toFrom}));
            }
        }

        // Add the base field for the new values to be calculated from
        fieldManager.addField(new CalcField("X", (EditText) rootView.findViewById(R.id.converter_base_field), toBase));

        // Set the field listeners
        for (CalcField getChoiceUnitField : fieldManager.getFields()) {
            // Every field the manager holds is visited, including the base field X added just
            // above, so the base field gets listeners too.
            if (getChoiceUnitField.isNumber()) {
                getChoiceUnitField.getEditText().setOnLongClickListener(fieldManager.copyListener);
                // Because the manager is new on each rebuild, the old watcher is removed from the
                // persistent base field beforehand. Without that, the base field would keep
                // reporting edits to managers that are no longer used.
                getChoiceUnitField.getEditText().addTextChangedListener(fieldManager.inputWatcher);
                // The focus listener comes from KeypadController and is the same object for every
                // field.
                getChoiceUnitField.getEditText().setOnFocusChangeListener(KeypadController.focusMathListener);
                if (getChoiceUnitField.hasUnits()) {
                    // Unit spinners report their selection to the same manager as the text fields.
                    getChoiceUnitField.getUnitSpinner().setOnItemSelectedListener(fieldManager.unitSelectedListener);
                }
            } else if (getChoiceUnitField.isChoice()) {
                // Choice fields get only a spinner listener and none of the text listeners above.
                getChoiceUnitField.getChoiceSpinner().setOnItemSelectedListener(fieldManager.choiceSelectedListener);
            }
        }

        // Register each field with the drag layout
        View getLayout;
        // Loops over the container's children, which at this point are exactly the rows just
        // added, in fieldViews order.
        for (int current = 0; current < fieldsContainer.getChildCount(); current++){
            getLayout = fieldsContainer.getChildAt(current);
            // Each row is its own drag handle, so the whole row can be dragged.
            fieldsContainer.setViewDraggable(getLayout, getLayout);
        }

        // Set the clear field listener
        getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(fieldManager.clearListener);








        /* UPDATE THE CALCULATIONS BASED ON THIS NEW SET OF FIELDS */
        fieldManager.refresh("");
    }




    // PRIVATE CLASSES

    /** Fetches the latest exchange rates and rebuilds the fields with them. */
    private class RatesFetchTask extends AsyncTask <Void, Void, Void> {

        /**
         * Set on the background thread and read in onPostExecute. AsyncTask makes the value
         * written in doInBackground visible there. It stays "" if nothing was read.
         */
        String response = "";
        /**
         * Runs off the main thread and touches no views, only the network and the response field.
         */
        @Override
        protected Void doInBackground(Void ... params) {
            // Collects the body. readLine removes line terminators, so lines are joined with no
            // separator, which does not change how the JSON parses.
            StringBuffer responseApira = new StringBuffer();
            String inputLine;
            // Starts as null so the finally block only disconnects a connection that was actually
            // opened.
            HttpURLConnection con = null;

            try {
                // The system property calckit.rates.url, when set, replaces the built-in address.
                URL myUrl = new URL(System.getProperty("calckit.rates.url", "https://rates.example/api/exchangerates.php"));
                con = (HttpURLConnection) myUrl.openConnection();
                // HttpURLConnection throws an IOException here for error statuses of 400 and
                // above, which leaves the body empty.
                InputStream inputStream = con.getInputStream();

                // Uses the platform's default charset to decode the body.
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

                // Reads until end of stream; an exception partway through keeps the lines already
                // read.
                while ((inputLine = in.readLine()) != null) {
                    responseApira.append(inputLine);
                }

                // Reached only when the whole body was read without an exception.
                inputStream.close();
            } catch (Exception e) {
                // Keep whatever was read so far
            } finally {
                // Runs whether or not reading succeeded.
                if (con != null) {
                    con.disconnect();
                }
            }
            // Any partial text collected before an exception still ends up here and will fail to
            // parse in onPostExecute.
            response = responseApira.toString();
            // Void result; the data is passed through the response field.
            return null;
        }

        /**
         * Runs on the main thread, so it can update lastUpdateView and rebuild the rows.
         */
        @Override
        protected void onPostExecute(Void result) {
            // An empty or malformed response throws here and is ignored. Nothing is stored, and
            // the earlier rates, update time and rows stay as they were.
            try {
                // The body must be a JSON object with a "rates" object inside it.
                JSONObject jsonApi = new JSONObject(response);
                // Replaces the whole rates object with the new one.
                rates = jsonApi.getJSONObject("rates");
                // With USD at "1.0", its formula becomes "X * 1.0", which keeps the USD row equal
                // to the base field.
                if (!rates.has("USD")) { // Make sure the USD has a rate
                    rates.put("USD", "1.0");
                }
                // Saved as JSON text so the next onCreateView can apply these rates before its own
                // fetch finishes.
                Calculator.storage.putString("finance_currency_rates", rates.toString());

                // Store the date and time of this last update
                String lastUpdate = DateFormat.getDateTimeInstance().format(new Date());
                // The formatted text is stored and later shown as-is, so it keeps the locale that
                // was in effect when it was saved.
                Calculator.storage.putString("finance_currency_lastupdate", lastUpdate);

                // Set the "last update" string
                lastUpdateView.setText(lastUpdate);

                // CURRENCY VALUES: 0 - Name, 1 - Code, 2 - Convert from, 3 - Convert to, 4 - Icon
                for (String getCurrency : currencyData.keySet()) { // Retrieve each currency from the list
                    // Same rewrite as in onCreateView. For example, "jpy" with a rate of 150
                    // becomes "X * 150" and "X / 150". Only existing keys are replaced, so
                    // iterating over keySet stays valid.
                    if (rates.has(getCurrency.toUpperCase())) { // If the currency is contained in the rates JSONObject
                        // Set the new values into the currencyData hashmap
                        currencyData.put(getCurrency, new ArrayList<String>(Arrays.asList(
                                currencyData.get(getCurrency).get(0),
                                currencyData.get(getCurrency).get(1),
                                "X * "+rates.get(getCurrency.toUpperCase()),
                                "X / "+rates.get(getCurrency.toUpperCase()),
                                currencyData.get(getCurrency).get(4))));
                    }
                }
                // Rows are inflated again with the new hints and formulas. Text typed in the old
                // rows is gone, and only the persistent base field keeps its content.
                rebuildFields();
            } catch (Exception e){
                // Do nothing
            }
            // Called last; the rates, stored values and rows are already updated by this point.
            super.onPostExecute(result);
        }
    }
}
