/*
 * Shows the notes held in a NotepadStore as list rows and supports reordering them by drag. Each
 * bind reads the note at its position, hides an empty title or body, and attaches a click listener
 * built from that position. Note.Notepad_Note is opened by openNote with the position as an extra.
 * During a drag, onItemMove reorders the store directly, and the drop triggers a full rebind.
 */
package com.solraNex.CalcKit;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import draggable.DragAdapter;
import draggable.DragHandle;
import viewholders.BaseViewHolder;

/**
 * Lists notes from NotepadStore in a RecyclerView and lets them be reordered by dragging.
 */
class NotepadAdapter extends RecyclerView.Adapter<NotepadAdapter.NotepadViewHolder> implements DragAdapter<NotepadAdapter.NotepadViewHolder> {

    private NotepadStore notes;

    public NotepadAdapter(NotepadStore notes)
    {
        this.notes = notes;
        // With stable ids, getItemId returns each note's getId, so RecyclerView matches rows to
        // notes across a reorder. This works only if note ids are unique.
        setHasStableIds(true);
    }

    /**
     * The list index is passed as the "position" extra, so it has to match the store order at the
     * moment the opened activity reads it.
     */
    public static void openNote(int position, View view) {
        view.getContext().startActivity(new Intent(view.getContext(), Notepad_Note.class).putExtra("position",position));
    }

    @Override
    public void onBindViewHolder(NotepadViewHolder holder, int position) {
        // An empty title sets its view to GONE instead of leaving a blank line. The text is also
        // cleared because a recycled holder still shows the previous row's text.
        if (!notes.getNote(position).getTitle().equals("")) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(notes.getNote(position).getTitle());
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.titleView.setText("");
        }
        if (!notes.getNote(position).getNote().equals("")) {
            holder.noteView.setVisibility(View.VISIBLE);
            holder.noteView.setText(notes.getNote(position).getNote());
        } else {
            holder.noteView.setVisibility(View.GONE);
            holder.noteView.setText("");
        }
        // A fresh listener is built on every bind, since a row's position changes after moves.
        holder.container.setOnClickListener(new IndexClickListener(position));

        // Refresh the background only when the drag state has changed
        if (holder.getDragState().isUpdated()) {
            // An active drag shows drag_background. Otherwise the theme's selectableItemBackground
            // is resolved and applied, which restores the normal touch feedback.
            if (holder.getDragState().isActive()) {
                holder.container.setBackgroundResource(R.drawable.drag_background);
            }
            else {
                TypedValue outValue = new TypedValue();
                holder.container.getContext().getTheme().
                resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                holder.container.setBackgroundResource(outValue.resourceId);
            }
        }
    }

    @Override
    public NotepadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotepadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_notepad_item, parent, false));
    }

    @Override
    public DragHandle getDragSettings(NotepadAdapter.NotepadViewHolder holder, int position) {
        return null;
    }

    @Override
    public boolean canMoveItem(int fromPosition, int toPosition) {
        return true;
    }

    @Override
    public boolean canDropItem(NotepadViewHolder holder,int fromPosition, int toPosition, int buttonState) {
        return true;
    }
    
    @Override                                               
    public void onItemMove(int fromPosition, int toPosition) {
        // During a drag, only the store order changes. The views are refreshed by
        // notifyDataSetChanged in onItemDrop.
        notes.moveNote(fromPosition, toPosition);
    }

    @Override
    public void onItemChanged(int position) {
        notifyDataSetChanged();
    }


    @Override
    public void onItemDrop(int fromPosition, int toPosition, boolean isMove) {
        notifyDataSetChanged();
    }
    
    @Override                         
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public long getItemId(int position) {
        return notes.getNote(position).getId();
    }

    public static class NotepadViewHolder extends BaseViewHolder {

        public LinearLayout container;
        public TextView titleView;
        public TextView noteView;

        public NotepadViewHolder(View itemView) { 
            super(itemView);
            container = itemView.findViewById(R.id.activity_notepad_item_container);
            titleView = itemView.findViewById(R.id.activity_notepad_item_title);
            noteView = itemView.findViewById(R.id.activity_notepad_item_note);
        }   
    }

}
