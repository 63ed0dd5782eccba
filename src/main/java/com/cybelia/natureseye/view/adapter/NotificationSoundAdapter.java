/*
 * Lists notification sounds as radio buttons and keeps exactly one of them checked. Each row is
 * bound from a map holding a "name" and a "selected" flag. The flag decides the checked row only
 * until the user taps one; after that, the tapped position decides. A tap records the position,
 * tells the registered listener, and rebinds every row so the previous check clears.
 */
package com.cybelia.natureseye.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationSoundAdapter extends RecyclerView.Adapter<NotificationSoundAdapter.ViewHolder> {

    /**
     * Each map must hold String values under "name" and "selected".
     */
    private ArrayList<HashMap> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * -1 means the user has not picked a sound yet, so the data's "selected" flags apply.
     */
    private int lastSelectedPosition = -1;

    public NotificationSoundAdapter(Context context, ArrayList<HashMap> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public NotificationSoundAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.notification_sound_item, parent, false);
        return new NotificationSoundAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationSoundAdapter.ViewHolder holder, int position) {
        HashMap sound = mData.get(position);
        holder.soundItem.setText((String) sound.get("name"));
        // Until the user picks a sound, show the one marked as selected in the data
        if(lastSelectedPosition == -1){
            // Every entry must hold a String under "selected", or this line throws. Only the exact
            // text "true" marks a row as checked; any other clears a check that a reused row held.
            holder.soundItem.setChecked(((String) sound.get("selected")).equals("true"));
        } else {
            // After a pick, only the stored position is checked. For example, after tapping row 2,
            // rows 0, 1 and 3 all bind unchecked.
            holder.soundItem.setChecked(lastSelectedPosition == position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RadioButton soundItem;

        ViewHolder(View itemView) {
            super(itemView);
            soundItem = itemView.findViewById(R.id.soundName);
            // The listener sits on the radio button itself, so a tap on the button is what changes
            // the selection.
            soundItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastSelectedPosition = getAdapterPosition();
                    if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
                    // Rebinds all rows because the previously checked row may be anywhere in the
                    // list.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Forwards the click with the holder's position if a listener is set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Returns the raw map at that position; an out-of-range index throws.
     */
    public HashMap getItem(int position) {
         return mData.get(position);
    }

    /**
     * Replaces any earlier listener; passing null stops click callbacks.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
