package com.solraNex.CalcKit;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import draggable.DragAdapter;
import draggable.DragHandle;
import draggableview.BaseViewHolder;

class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> implements DragAdapter<NoteAdapter.NoteViewHolder> {

    private NoteStore notes;


    /**
     * This holds the row container, which takes clicks and the drag background, and the note text.
     */
    public static class NoteViewHolder extends BaseViewHolder {

        public LinearLayout container;
        public TextView noteText;

        public NoteViewHolder(View v) {
            super(v);
            this.container = v.findViewById(R.id.activity_mathpad_item_container);
            this.noteText = v.findViewById(R.id.activity_mathpad_item_note);
        }
    }


    // Provide a suitable constructor (depends on the kind of dataset)
    public NoteAdapter( NoteStore noteStore ) {
        // Stable ids must be switched on before the adapter is attached. getItemId takes them from
        // the notes.
        setHasStableIds(true);
        this.notes = noteStore;
    }


    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View noteContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_mathpad_item, parent, false);
        return new NoteViewHolder(noteContainer);
    }


    /**
     * Empty note text clears and hides the text view, so only non-empty notes are made visible
     * here.
     */
    @Override
    public void onBindViewHolder( @NonNull final NoteViewHolder holder,int position) {

        // Set TextViews
        if (!this.notes.getNote(position).getText().equals("")) {
            holder.noteText.setVisibility(View.VISIBLE);
            holder.noteText.setText(this.notes.getNote(position).getText());
        } else {
            holder.noteText.setVisibility(View.GONE);
            holder.noteText.setText("");
        }

        // Assign onClick handler
        holder.container.setOnClickListener(new PositionClickListener(position));

        // React to the drag
        if(holder.getDragState().isUpdated()) {
            // The background changes only when the drag state has just changed. Otherwise it is
            // left as it is.
            if(holder.getDragState().isDragging()) {
                // ITEM IS BEING DRAGGED

                holder.container.setBackgroundResource(R.drawable.drag_background);

            } else {
                // ITEM IS NOT BEING DRAGGED

                TypedValue typedValue = new TypedValue();
                holder.container.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                holder.container.setBackgroundResource(typedValue.resourceId);

            }
        }

    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return this.notes.getCount();
    }



    // Return Unique IDs by line index
    @Override
    public long getItemId( int position ) {
        // The id belongs to the note, not to the position, so it follows the note when it is
        // moved.
        return this.notes.getNote(position).getId();
    }






    //Required DragAdapter methods
    @Override
    public DragHandle getDragHandle(NoteViewHolder holder, int position) {
        // No handle is given, and any touch point may start a drag.
        return null;
    }

    @Override
    public boolean canStartDrag(NoteViewHolder h, int p, int x, int y) {
        return true;
    }

    @Override
    public boolean canDrop(int from, int to) {
        return true;
    }




    //Commit position changes to the note store
    @Override
    public void onMoveItem( int from, int to ) {
        // Each move is written straight to the store, which keeps positions in step with later
        // binds.
        this.notes.moveNote( from, to );
    }

    //Refresh the list when dragging starts
    @Override
    public void onDragStarted(int oldPosition) {
        // Every row is rebound so that the drag background from onBindViewHolder is applied.
        notifyDataSetChanged();
    }

    //Refresh the list when dragging finishes
    @Override
    public void onDragFinished(int oldPosition, int newPosition, boolean isHandled) {
        // The same full rebind clears the drag background and refreshes the click listeners, which
        // hold positions.
        notifyDataSetChanged();
    }



    //Open the note editor
    public static void openNote( int targetPosition, View v ) {
        // The editor receives only the list position, so it depends on the store's current order.
        Intent intent = new Intent(v.getContext(), Mathpad_Note.class);
        intent.putExtra("position", targetPosition);
        v.getContext().startActivity(intent);
    }

}
