/*
 * Reads a JSON array of saved tools from the "progcalc_tools" preference and builds one tappable
 * row for each entry that has a non-null "title". Tapping a row asks the launcher to pin a
 * home-screen shortcut whose intent opens Calculator and carries that entry's full JSON. When the
 * "isPremium" flag is false, an interstitial ad is loaded first and shows itself once its load
 * callback fires. onDestroy releases that ad. fCloseShortcuts simply finishes the activity.
 */
package com.solraNex.CalcKit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

//=================================================================================================
//LAUNCHER SHORTCUTS ACTIVITY CLASS
//=================================================================================================
public class Shortcuts_Custom extends AppCompatActivity {

    //FUNCTION FOR ACTIONS ON ACTIVITY CREATION
    //=============================================================================================
    private JSONArray jsonArray = new JSONArray();
    /**
     * Sized to the JSON array length, so row views keep the same index as their entry; entries
     * without a title leave a null slot.
     */
    private View[] formulas;

    /**
     * Stays null for premium users, which is why onDestroy checks it before calling destroy.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);

                // The SDK is initialised before any ad object is created further down.
                FacebookSdk.sdkInitialize(getApplicationContext());
                AppEventsLogger.activateApp(this);

                //INFLATE LAYOUT
                setContentView(R.layout.activity_shortcuts_custom);

                //ATTEMPT TO CHECK IF USER IS PREMIUM
                SharedPreferences pref = getSharedPreferences("com.example.calckit", Context.MODE_PRIVATE);
                // A missing key reads as false, so users without a stored flag get the ad path.
                boolean isPremium = pref.getBoolean("isPremium", false);

                //DISPLAY AD IF USER IS NOT PREMIUM
                if (!isPremium){
                    // The placement string is passed to the ad as given; only non-premium users
                    // reach this.
                    interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");

                    // The listener is attached before loadAd so the load callback can reach it.
                    interstitialAd.setAdListener(new InterstitialAdListener() {

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            //DISPLAY
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            //DISMISS
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            //ERROR
                        }

                        // Only this callback acts; the other callbacks are empty, so a load error
                        // just means no ad appears.
                        @Override
                        public void onAdLoaded(Ad ad) {
                            //LOAD
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            //CLICK
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            //IMPRESSION
                        }
                    });

                    // The ad is shown from onAdLoaded rather than here, so it can appear after the
                    // list below has been built.
                    interstitialAd.loadAd();

                }

                //ATTEMPT TO FILL THE SHORTCUT LIST FROM SHARED PREFERENCES
                if (!pref.getString("progcalc_tools", "").equals("")) {
                    // Any JSON exception stops the loop at that entry; rows already added stay on
                    // screen and the rest are skipped silently.
                    try {
                        //GET THE JSONARRAY FROM SHARED PREFERENCES
                        String progcalc_prefs = pref.getString("progcalc_tools", "");
                        // Replaces the empty array set at field initialisation.
                        jsonArray = new JSONArray(progcalc_prefs);

                        //GENERATE AND FILL THE FORMULA WINDOW ITEMS
                        formulas = new View[jsonArray.length()];
                        // Rows are inflated with this container as parent but not attached, then
                        // added explicitly.
                        LinearLayout linear = findViewById(R.id.progcalc_list);

                        // jsonArray.length() is read on every pass but the array is not changed
                        // inside the loop.
                        for (int a = 0; a < jsonArray.length(); a++) {
                            //GET THE FORMULA OBJECT
                            JSONObject json = jsonArray.getJSONObject(a);

                            //CHECK IF JSONOBJECT REALLY HAS FORMULA IN IT
                            if (json.has("title") && !json.isNull("title")){
                                //INFLATE LAYOUT
                                formulas[a] = getLayoutInflater().inflate(R.layout.frag_progcalc_item, linear, false);

                                // Declared final so the anonymous click listener can capture it.
                                final String title = json.getString("title");

                                //SET TITLE
                                final TextView title_item = formulas[a].findViewById(R.id.item_title);
                                // The listener reads the label back from this TextView, so the
                                // shortcut name matches what the row shows.
                                title_item.setText(title);

                                //ADD TO A VIEW
                                linear.addView(formulas[a]);

                                //PUT THE FORMULA IN A FINAL STRING TO PASS WITHIN FUNCTION SCOPE
                                final String shortcut_self = json.toString();

                                //SETUP CLICK ACTION
                                formulas[a].setOnClickListener(new View.OnClickListener() {
                                    // Each row gets its own listener capturing that row's JSON and
                                    // title view.
                                    @Override
                                    public void onClick(View p1) {

                                        //ADD SHORTCUT TO HOMESCREEN
                                        fAddShortcut(shortcut_self, title_item.getText().toString());

                                        // The confirmation is shown right after the pin request is
                                        // made; it does not wait for the launcher to accept it.
                                        Snackbar shortcut = Snackbar.make(p1, getApplicationContext().getResources().getString(R.string.shortcuts_snackbar), Snackbar.LENGTH_SHORT);
                                        shortcut.show();

                                    }
                                });
                            }
                        }
                    } catch (Exception e) { //IF EXCEPTION, PASS
                    }
                }

                // Shown every time, whether or not any rows were built.
                Snackbar tutorial = Snackbar.make(findViewById(R.id.progcalc_scroll), getResources().getString(R.string.shortcuts_tutorial), Snackbar.LENGTH_LONG);
                tutorial.show();

        }

        @Override
        protected void onDestroy() {
                // Needed because the ad is only created in the non-premium branch.
                if (interstitialAd != null){
                    interstitialAd.destroy();
                }
                super.onDestroy();
        }

    //=================================================================================================
    //ACTION FUNCTION FOR NAVIGATION BUTTONS
    //=================================================================================================
    public void fCloseShortcuts (View v) {
        // Referenced by name, presumably from a layout onClick attribute; it just closes this
        // screen.
        finish();
    }


    //=================================================================================================
    //FUNCTION TO ACTUALLY CREATE THE SHORTCUT ON A HOMESCREEN
    //=================================================================================================
    private void fAddShortcut(String json, String name){

        //INTENT WITHIN THE SHORTCUT
        Intent shortcut = new Intent(getApplicationContext(), Calculator.class);
        // ACTION_MAIN is set because launcher shortcut intents require an action.
        shortcut.setAction(Intent.ACTION_MAIN);
        // The whole entry is passed as a JSON string, so Calculator receives every field, not just
        // the title.
        shortcut.putExtra("OpenFromShortcut", json);

        //GENERATE A RANDOM ID WITH AT LEAST 2 CHARACTERS TO INIT A SHORTCUT
        String random_number = "a" + Integer.toString(new Random().nextInt(9991) + 10);
        // nextInt(9991) gives 0 to 9990, so ids run from "a10" (0 + 10) to "a10000" (9990 + 10).
        // requestPinShortcut gets a null callback, so nothing here learns whether the user
        // confirmed the pin.
        ShortcutInfoCompat mShortcut = new ShortcutInfoCompat.Builder(getApplicationContext(), random_number)
                .setIntent(shortcut)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(getApplicationContext(), R.drawable.ic_progcalc_item))
                .build();

        //USE BACKPORT TO CALL PROPER SHORTCUT CREATION FUNCTION
        ShortcutManagerCompat.requestPinShortcut(getApplicationContext(), mShortcut, null);
    }}
