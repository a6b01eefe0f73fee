/*
 * Base adapter that takes its rows from a database Cursor, with stable item ids taken from its
 * "_id" column. swapCursor is the only way to change the data, and dataValid records whether a
 * cursor is present. Each row lookup moves the shared cursor to the position and throws
 * IllegalStateException when there is no cursor or the move fails. Subclasses implement
 * bindCursor, which receives the cursor already on the row being bound.
 */
package net.zenbetia.photowidget.chooser.album;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    private boolean dataValid;
    private Cursor cursor;
    private int rowIdColumn;

    public CursorRecyclerAdapter(Cursor cursor) {
        // Stable ids are set in the constructor, before any observer is registered, which
        // RecyclerView requires.
        setHasStableIds(true);
        this.swapCursor(cursor);
    }

    public long getItemId(int position) {
        if (!this.dataValid) {
            throw new IllegalStateException("Cannot lookup item id when cursor is in invalid state.");
        } else if (!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to get an item id");
        } else {
            return this.cursor.getLong(this.rowIdColumn);
        }
    }

    /**
     * Passing the same cursor again does nothing. The replaced cursor is not closed here.
     */
    public void swapCursor(Cursor newCursor) {
        if (newCursor != this.cursor) {
            if (newCursor != null) {
                this.cursor = newCursor;
                // The new cursor must have an "_id" column, or this throws.
                this.rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
                this.dataValid = true;
                notifyDataSetChanged();
            } else {
                // The removal is reported before the fields are cleared, while getItemCount still
                // returns the old count.
                notifyItemRangeRemoved(0, getItemCount());

                this.cursor = null;
                this.rowIdColumn = -1;
                this.dataValid = false;
            }

        }
    }

    @Override
    public int getItemCount() {
        if (this.dataValid) {
            return this.cursor.getCount();
        } else {
            return 0;
        }
    }

    public void onBindViewHolder(V holder, int position) {
        if (!this.dataValid) {
            throw new IllegalStateException("Cannot bind view holder when cursor is in invalid state.");
        } else if (!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to bind view holder");
        } else {
            bindCursor(holder, this.cursor);
        }
    }

    /**
     * Returns the shared cursor itself, placed on the row; a caller must read from it before
     * anything moves it again.
     */
    public Cursor getCursorAt(int position) {
        if (!this.dataValid) {
            throw new IllegalStateException("Cannot lookup item id when cursor is in invalid state.");
        } else if (!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to get an item id");
        }
        return this.cursor;
    }

    public abstract void bindCursor(V holder, Cursor cursor);

}
