/*
 * Base for fragments that show a server list in pages of 10 inside a RecyclerView. A subclass
 * calls setUpList, then assigns adapter, then calls loadFirstPage; requestPage supplies the call
 * for one page. The scroll listener calls loadNextPage near the end of the list, gated by
 * isLoading and isLastPage. Each response goes through PageSubscriber, which appends rows, stores
 * the next cursor and decides whether more pages exist. The flags and the cursor are shared by the
 * listener, the loaders and the subscriber, and results are observed on the main thread.
 */
package com.cybelia.natureseye.view;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.util.PaginationScrollListener;
import com.cybelia.natureseye.view.adapter.PaginationAdapter;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the list screens that load their rows 10 at a time as the list scrolls. It keeps the
 * `next` cursor of the last page and shows a loading row while a page is on its way.
 */
public abstract class PagedListFragment<T> extends BottomBarFragment {

    /**
     * Set by the subclass after setUpList and before loadFirstPage; the loaders hand it to each
     * PageSubscriber.
     */
    PaginationAdapter<T, ?> adapter;

    /**
     * Assigned in setUpList; subclasses attach their adapter to it.
     */
    RecyclerView rv;

    /**
     * True from the start until the first page arrives, so that no scroll asks for a page before
     * the list has its first one.
     */
    private boolean isLoading = true;
    /**
     * Becomes true once a page arrives without a next cursor, which stops further page requests
     * until loadFirstPage resets it.
     */
    private boolean isLastPage = false;
    /**
     * Cursor taken from the last page's getNext(); null before the first page arrives and after
     * the last one.
     */
    private String nextIndex = null;
    /**
     * Created in setUpList, so requestPage may only run after setUpList.
     */
    APIService mAPIService;

    /**
     * Requests one page: params hold the page size "size" and, after the first page, the "next"
     * cursor.
     */
    abstract Observable<ItemList<T>> requestPage(Map<String, String> params);

    /**
     * Shows the title passed under "arg_title" in the action bar, in place of the one the previous
     * screen left.
     */
    void showTitle() {
        // With no arguments or no title, the action bar is left as it was. The cast requires an
        // AppCompatActivity host whose action bar has a custom view containing action_bar_title.
        if (getArguments() != null && getArguments().getString(ARG_TITLE) != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            TextView aBTextView = actionBar.getCustomView().findViewById(R.id.action_bar_title);
            aBTextView.setText(getArguments().getString(ARG_TITLE));
        }
    }

    /**
     * Lays out the list with the given id as a vertical list with dividers, asking for the next
     * page when it is scrolled near its end.
     */
    RecyclerView setUpList(View view, int listId) {
        // The API service is fetched here, which is why setUpList must run before any page is
        // loaded.
        mAPIService = ApiUtils.getAPIService();
        rv = view.findViewById(listId);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                linearLayoutManager.getOrientation());
        rv.addItemDecoration(dividerItemDecoration);
        rv.setItemAnimator(new DefaultItemAnimator());

        rv.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                // A page is requested only while more pages remain.
                if (!isLastPage)
                    loadNextPage();
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        return rv;
    }

    /**
     * Empties the list and requests the first 10 rows. A loading row is shown until the response
     * arrives.
     */
    public void loadFirstPage() {
        Log.d(getClass().getSimpleName(), "loadFirstPage: ");
        // Resets the flags, cursor and rows so a reload starts over, leaving one loading row until
        // the answer comes.
        isLoading = true;
        isLastPage = false;
        nextIndex = null;
        adapter.clear();
        adapter.addLoadingFooter();

        HashMap<String, String> map = new HashMap<String, String>();
        // Page size
        map.put("size", "10");

        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the adapter may be changed. A new PageSubscriber captures the adapter current at
        // this moment.
        requestPage(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PageSubscriber(adapter));
    }

    /**
     * Requests the page after nextIndex, the cursor returned with the previous page.
     */
    private void loadNextPage() {
        Log.d(getClass().getSimpleName(), "loadNextPage: " + nextIndex);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("size", "10");
        map.put("next", nextIndex);

        requestPage(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PageSubscriber(adapter));
    }

    /**
     * Appends one page. Without a next cursor the page is the last one; otherwise the loading row
     * goes back so the scroll listener can request more. The page goes to the adapter that asked
     * for it, so a late answer never lands in the list of a newer view.
     */
    private class PageSubscriber extends Subscriber<ItemList<T>> {
        private final PaginationAdapter<T, ?> pageAdapter;

        PageSubscriber(PaginationAdapter<T, ?> pageAdapter) {
            this.pageAdapter = pageAdapter;
        }

        @Override
        public void onCompleted() {
            Log.i(PagedListFragment.this.getClass().getSimpleName(), "List page completed");
        }

        @Override
        public void onError(Throwable e) {
            // On failure the loading row goes and isLoading is cleared, so the scroll listener's
            // loading check no longer blocks another request; isLastPage and nextIndex keep their
            // values, and the error is only recorded.
            pageAdapter.removeLoadingFooter();
            isLoading = false;
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        @Override
        public void onNext(ItemList<T> itemList) {
            pageAdapter.removeLoadingFooter();
            // Example: a page whose getNext() is "abc" adds its rows and puts the loading row
            // back; a page whose getNext() is null adds its rows, sets isLastPage and leaves no
            // loading row.
            nextIndex = itemList.getNext();
            pageAdapter.addAll(itemList.getItems());

            if (nextIndex == null) {
                isLastPage = true;
            } else {
                pageAdapter.addLoadingFooter();
            }
            // Cleared only after the rows and loading row are in place.
            isLoading = false;
        }
    }
}
