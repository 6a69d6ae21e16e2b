/*
 * Holds the notepad entries as a list of immutable Note objects, paired index for index with a
 * JSONArray of their source JSON objects. The constructor keeps only entries that have a title or
 * note text. moveNote reorders both collections the same way, then saves the whole array to
 * preferences, so the stored order follows the on-screen order.
 */
package com.solraNex.CalcKit;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class NotepadStore {
    private SharedPreferences preferences;
    private JSONArray notesArray;
    private List<Note> notes;

    public NotepadStore(SharedPreferences preferences, JSONArray notes) {
        this.preferences = preferences;
        notesArray = new JSONArray();
        this.notes = new LinkedList<Note>();

        // A missing or null field becomes "", an entry with neither title nor text is dropped, and
        // any entry that throws while being read is skipped silently.
        for (int i = 0; i < notes.length(); i++) {
            try {
                JSONObject current = notes.getJSONObject(i);
                String title = (current.has("title") && !current.isNull("title") && !current.getString("title").equals("")) ? current.getString("title") : "";
                String note = (current.has("note") && !current.isNull("note") && !current.getString("note").equals("")) ? current.getString("note") : "";
                // The id is the number of notes kept so far, so ids run 0, 1, 2 in load order, and
                // moving a note never changes them.
                final long id = this.notes.size();

                //add to main record (if not empty)
                if (!title.equals("") || !note.equals("")) {
                    this.notes.add(new Note(id, title, note));
                    notesArray.put(current);
                }
            }catch (Exception e){}
        }
    }

    /**
     * Builds a new array with the value placed at indexToAddAt. For example, inserting X at 1 into
     * [A, B] gives [A, X, B]. If an error is thrown, the array passed in is returned as it was.
     */
    private JSONArray insertAt(int indexToAddAt, Object valueToAdd, JSONArray array) {
        try {
            JSONArray newarray = new JSONArray();
            for (int i = 0; i < indexToAddAt; i++) {
                newarray.put(array.get(i));
            }
            newarray.put(valueToAdd);
            for (int i = indexToAddAt; i < array.length(); i++) {
                newarray.put(array.get(i));
            }
            return newarray;
        }catch(Exception e){
            return array;
        }
    }

    public int size() {
        return notes.size();
    }

    public Note getNote(int pos) {
        if (pos < 0 || pos >= size())
            throw new IndexOutOfBoundsException("index = " + pos);
        return notes.get(pos);
    }

    @SuppressLint("ApplySharedPref")
    public void moveNote(int fromPosition, int toPosition) {
        if (fromPosition == toPosition)
            return;
        // Moving from 0 to 2 in [A, B, C] gives [B, C] after the removal, then [B, C, A]. The JSON
        // array is changed the same way on the next line.
        notes.add(toPosition, notes.remove(fromPosition));
        notesArray = insertAt(toPosition, notesArray.remove(fromPosition), notesArray);
        // commit() writes synchronously, so the new order is stored before this method returns.
        preferences.edit().putString("notepad_notes", notesArray.toString()).commit();
    }

    public static final class Note {
        private final long id;
        private final String title;
        private final String note;
        Note(long id, String title, String note) {
            this.id = id;
            this.title = title;
            this.note = note;
        }
        public long getId() {
            return id;
        }
        public String getNote() { return note; }
        public String getTitle() { return title; }
    }
}
