/*
 * Provides a RecyclerView adapter base that keeps all rows in one list of T and can append a
 * placeholder row at the end as a progress footer while more pages load. Subclasses supply the
 * content row holder through getViewHolder and the placeholder object through createItem.
 * addLoadingFooter appends that object and raises isLoadingAdded, after which getItemViewType
 * treats the last position as the footer. Content rows are bound by handing their item to
 * ItemVH.setItem, and each add or remove here is paired with the matching insert or remove
 * notification.
 */
package com.cybelia.natureseye.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PaginationAdapter<T, VH extends PaginationAdapter.ItemVH> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list for every row, the footer placeholder included; getItems hands out this same
     * list, so changes made through it bypass the notifications sent here.
     */
    private List<T> items = new ArrayList<>();

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * True while the last list entry is the footer placeholder; the footer has to stay last, so
     * removeLoadingFooter should run before further add calls.
     */
    private boolean isLoadingAdded = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two that getItemViewType here returns.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, layoutInflater);
                break;
            case LOADING:
                view = layoutInflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is read even for the footer row, whose layout needs no binding, so the
        // createItem placeholder never reaches ItemVH.setItem.
        T item = items.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                ((ItemVH) holder).setItem(item);
                break;
            case LOADING:
                break;
            }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position can be the footer, e.g. with 5 entries and the flag set,
        // position 4 is LOADING and positions 0 to 3 are ITEM.
        return (position == items.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void add(T item) {
        items.add(item);
        // Notifies with the new last index, so addAll produces one insert event per item rather
        // than a single range event.
        notifyItemInserted(items.size() - 1);
    }

    public void addAll(List<T> results) {
        for (T result : results) {
            add(result);
        }
    }

    public void remove(T result) {
        // Finds the first entry equal to result by equals, and does nothing when none matches.
        int position = items.indexOf(result);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        isLoadingAdded = false;
        // Drains the list from the front one entry at a time, firing a removal notification for
        // each.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(createItem());
    }


    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // On an empty list this is -1, getItem returns null and nothing is removed; a null last
        // entry is likewise left in place.
        int position = items.size() - 1;
        T result = getItem(position);

        if (result != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public T getItem(int position) {
        if(position >= 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public abstract RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater);

    public abstract T createItem();

    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    protected class ItemVH extends RecyclerView.ViewHolder {
        private T mItem;

        public ItemVH(View itemView) {
            super(itemView);
        }

        public void setItem(T item) {
            this.mItem = item;
        }

        public T getItem() {
            return mItem;
        }
    }
}
