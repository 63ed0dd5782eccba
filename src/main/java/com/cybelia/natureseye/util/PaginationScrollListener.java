/*
 * Hooks paging into RecyclerView scrolling; every onScrolled call checks the layout manager's
 * positions and leaves it to the subclass to say whether a load may start.
 */
package com.cybelia.natureseye.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener for paged lists. When the last row comes into view it asks for the next page
 * through loadMoreItems, unless a page is already loading or the last page has been reached.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The child count is the number of rows laid out now, not the size of the data.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // On an empty list this is RecyclerView.NO_POSITION (-1), which the check below excludes,
        // so an empty list never starts a load.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // The flags are checked first, so every scroll event is ignored while a page loads or once
        // the last page is in.
        if (!isLoading() && !isLastPage()) {
            // The rows shown reach the end of the list, e.g. rows 5 to 9 of 10.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0) {
                loadMoreItems();
            }
        }
    }

    /**
     * Requests the next page. Implementations set their loading flag so that further scrolling
     * does not request the same page again.
     */
    protected abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
