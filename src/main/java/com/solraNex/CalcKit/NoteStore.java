package com.solraNex.CalcKit;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-memory list of notes alongside the JSON array that is saved under "mathpad_notes".
 */
class NoteStore {
    private List<Note> notes;                                               //lista delle note
    private JSONArray notesJson;                                            //array coi blocchi json
    private SharedPreferences prefs;

    public NoteStore(SharedPreferences prefs, JSONArray notesJson) {
      this.prefs=prefs;
      this.notesJson = new JSONArray();                                      //notesJson è un JSONArray di blocchi (in json) [{"note":"inizio"},{"note":"free note"}]
      notes = new LinkedList<Note>();                                        //linked list di note

        for (int i=0; i<notesJson.length(); i++) {                           //i conta i blocchi nel json
           try {
               JSONObject noteJson = notesJson.getJSONObject(i);                //noteJson corrisponde al json sotto l'indice
               String noteText = "";                                            //noteText svuotato


                // Entries whose "note" is missing, null or empty are skipped. Entries that fail to
                // parse are skipped silently by the catch.
                if (noteJson.has("note") && !noteJson.isNull("note")
                    && !noteJson.getString("note").equals("")) {
                   noteText = noteJson.getString("note");                       //noteText corrisponde alla stringa di note a indice
                }

                // The id is the number of notes accepted so far, so ids run 0..n-1 in load order.
                long id = notes.size();                                          //id corrisponde al numero di elementi nelle note
                if (!noteText.equals("")) {
                  notes.add(new Note(id, noteText));                           //il blocco viene aggiunto alle notes
                  this.notesJson.put(noteJson);
                }
           } catch (Exception e) {
               // ignore
           }
        }
    }

    // returns a copy of 'array' with 'obj' inserted at 'pos'
    private JSONArray insertAt(int pos, Object obj, JSONArray array) {
      //pos è la destinazione. obj l'oggett da aggiungere.
        try{
            // pos may range from 0 to length. For example, inserting "c" at 1 into ["a","b"] gives
            // ["a","c","b"].
            JSONArray output = new JSONArray();

            for (int i=0; i<pos; i++) {
                output.put(array.get(i));
            }

            output.put(obj);

            for (int i=pos; i<array.length(); i++) {
                output.put(array.get(i));
            }

            return output;
        }
        catch (Exception e) {
            // On failure the input array is returned unchanged and obj is not inserted.
            return array;
        }
    }

    public int getCount() {
        return notes.size();
    }

    public Note getNote(int position) {
        if(position < 0 || position >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + position);
        }

        return notes.get(position);
    }

    public static final class Note {
        private final long id;
        private final String text;

        Note(long id, String text) {
            this.id = id;
            this.text = text;
        }

        public long getId() {
            return this.id;
        }

        public String getText() {
            return this.text;
        }
    }

    /**
     * commit() writes synchronously, which is why the lint warning is suppressed.
     */
    @SuppressLint("ApplySharedPref")
    public void moveNote(int from, int to) {
        if(from == to) {
            // nothing to do!
            return;
        }

        // `to` is an index into the list after the item has been removed. The JSON array below is
        // moved the same way.
        notes.add(to, notes.remove(from));

        Object obj = notesJson.remove(from);
        notesJson = insertAt(to,obj,notesJson);


        // The whole reordered array is saved, replacing the previous value.
        prefs.edit().putString("mathpad_notes",notesJson.toString()).commit();
    }
}
