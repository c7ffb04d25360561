package com.elbetra.sweekandroid.utils;

import androidx.recyclerview.widget.RecyclerView;

import com.paginate.Paginate;

/**
 * Endless scrolling for a RecyclerView (on the paginate library): when the list is scrolled near
 * its end, the listener is asked for the next page, and a loading row shows while more data may
 * come. The screen calls setIsLoading(true) when it starts a request and setHasMoreDataToLoad
 * when the page arrived (or nothing more can come).
 */
public class PaginatedRecyclerView {

    /**
     * The next page is asked for when the list scrolls within 2 items of its end.
     */
    private static final int LOADING_TRIGGER_THRESHOLD = 2;

    private final RecyclerView recyclerView;
    private PaginateListener paginateListener;
    private Paginate paginate;
    private boolean isLoading;
    private boolean hasLoadedAllItems;

    public interface PaginateListener {
        void loadMoreItems();
    }

    private final Paginate.Callbacks callbacks = new Paginate.Callbacks() {
        @Override
        public void onLoadMore() {
            if (paginateListener != null) {
                paginateListener.loadMoreItems();
            }
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }

        @Override
        public boolean hasLoadedAllItems() {
            return hasLoadedAllItems;
        }
    };

    public PaginatedRecyclerView(RecyclerView recyclerView, PaginateListener paginateListener) {
        this.recyclerView = recyclerView;
        this.paginateListener = paginateListener;
    }

    /**
     * Binds the pagination to the RecyclerView (its adapter and layout manager must be set):
     * the first page is asked for at once.
     */
    public void init() {
        // On a second init the old binding is dropped first, so two scroll watchers never ask for
        // pages at once.
        if (paginate != null) {
            paginate.unbind();
        }
        // Flags are reset before binding, because building the binding can call onLoadMore at
        // once. The listener must already be set.
        isLoading = false;
        hasLoadedAllItems = false;
        paginate = Paginate.with(recyclerView, callbacks)
                .setLoadingTriggerThreshold(LOADING_TRIGGER_THRESHOLD)
                .build();
    }

    public void setPaginateListener(PaginateListener paginateListener) {
        this.paginateListener = paginateListener;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * Called when a page arrived or loading stopped: ends the current loading, shows or hides
     * the loading row and lets scrolling ask for more only if more data can come.
     */
    public void setHasMoreDataToLoad(boolean hasMoreDataToLoad) {
        // Clears the loading flag here too, so the screen does not need to call
        // setIsLoading(false).
        isLoading = false;
        hasLoadedAllItems = !hasMoreDataToLoad;
        if (paginate != null) {
            paginate.setHasMoreDataToLoad(hasMoreDataToLoad);
        }
    }

    /**
     * Drops the recycled item views, so rows are created anew for the changed list.
     */
    public void clearRecyclerViewPool() {
        if (recyclerView != null) {
            // Cleared views are inflated again, so this suits changes in row layout, not every
            // data change.
            recyclerView.getRecycledViewPool().clear();
        }
    }
}
