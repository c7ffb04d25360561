/*
 * Shows the user's message conversations as a paged list, newest first, ten per request. A
 * PaginatedRecyclerView calls paginateListener when it wants another page, which is the only place
 * a request is sent; the request carries filterObject, whose offset is currentPage times
 * PAGE_LIMIT. The request listener appends each page to notificationMessages, advances
 * currentPage, moves the offset, and decides whether paging stays on. EventBus events either mark
 * the list for a full reload on the next onResume or remove one deleted conversation. View binding
 * and event registration start in onCreateView and end in onDestroyView.
 */
package com.elbetra.sweekandroid.ui.fragments.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datasource.network.listeners.GetUserMessagesRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.MessageList;
import com.elbetra.sweekandroid.eventbus.DeletedConversationFromPositionEvent;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.ui.adapter.MessageNotificationListAdapter;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.PaginatedRecyclerView;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessagesNotificationsFragment extends BaseFragment {

    /**
     * Page size sent as the limit; a result shorter than this also ends pagination.
     */
    private static final int PAGE_LIMIT = 10;

    @BindView(R.id.no_results_layout)
    RelativeLayout noResultsLayout;
    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;
    @BindView(R.id.no_results_text)
    TextView noResultsText;
    @BindView(R.id.notifications_rv)
    RecyclerView notificationsRecyclerView;

    private Unbinder unbinder;

    private CallbackManager callbackManager;
    private MessageNotificationListAdapter messageNotificationListAdapter;
    /**
     * Data set given to the adapter at setup; emptied on reset, trimmed on deletion and extended
     * by each successful page.
     */
    private MessageList notificationMessages = new MessageList();

    private PaginatedRecyclerView paginatedRecyclerView;
    /**
     * Pages loaded since the last reset; with getPageOffset it decides where the next request
     * starts.
     */
    private int currentPage = 0;

    /**
     * Set by RefreshContentEvent and consumed in onResume, so the reload waits until the fragment
     * is resumed.
     */
    private boolean shouldRefresh = false;

    /**
     * One filter is reused for every request; only its offset and sort are rewritten, by
     * refreshFilter.
     */
    private FilterObject filterObject = new FilterObject();

    private PaginatedRecyclerView.PaginateListener paginateListener = new PaginatedRecyclerView.PaginateListener() {
        @Override
        public void loadMoreItems() {
            if (AppUtils.haveNetworkConnection(getContext())) {
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.setIsLoading(true);
                }

                // The request uses whatever offset filterObject holds now, and a listener that is
                // not a retry.
                getRetrofitRemoteDataRepository().getAllMessages(getToken(), filterObject, getRequestListener(false));
            } else {
                if (paginatedRecyclerView != null) {
                    // Offline, paging is switched off instead of retried; it comes back only
                    // through resetFilter, a full page, or a first reauthorized retry.
                    paginatedRecyclerView.setHasMoreDataToLoad(false);
                }

                showProgressWindow(false);

                Toast toastMessage = Toast.makeText(getContext(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT);
                toastMessage.show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding uses the root returned by super.onCreateView, so the bound fields are usable
        // only from here on.
        unbinder = ButterKnife.bind(this, view);
        // Paired with the unregister in onDestroyView; events arrive only between the two calls.
        EventBus.getDefault().register(this);

        noResultsText.setText(R.string.no_messages_placeholder_text);

        // Created before any request, since onActivityResult and each request listener use it.
        callbackManager = CallbackManager.Factory.create();

        // With currentPage at 0 the first request asks for items 0 to 9, newest first.
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.CREATE_TIME, SortByObject.SortOrder.DESC));

        refreshFilter();

        // Setup Recyclerview
        setupAdapter();

        // No request is sent here; the first page is fetched when PaginatedRecyclerView calls
        // loadMoreItems.
        paginatedRecyclerView = new PaginatedRecyclerView(notificationsRecyclerView, paginateListener);
        paginatedRecyclerView.init();

        AppUtils.resetMessagesNotificationsCounter(getContext());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // resetFilter only clears the list and rewinds the offset; the reload itself comes through
        // pagination.
        if (shouldRefresh) {
            resetFilter();

            shouldRefresh = false;
        }
    }

    /**
     * Called on every fragment to let they access Facebook auth callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the activity result to the Facebook callback manager, which the request listeners
        // were given.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notifications_list_layout;
    }

    @Override
    protected void viewCreated(View view) {

    }

    private void refreshFilter() {
        // The offset follows currentPage: after two loaded pages it becomes 20.
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.CREATE_TIME, SortByObject.SortOrder.DESC));
    }

    @Subscribe
    public void onEvent(RefreshContentEvent event) {
        // Only flags the reload; the list is rebuilt in onResume.
        shouldRefresh = true;
        AppUtils.resetMessagesNotificationsCounter(getContext());
    }

    @Subscribe
    public void onEvent(DeletedConversationFromPositionEvent event) {
        // The event is ignored unless the list, adapter and view all exist.
        if (notificationMessages != null && messageNotificationListAdapter != null && notificationsRecyclerView != null) {
            // Get the event position
            int eventPosition = event.getPosition();

            // The event position must be within the array boundaries
            if (eventPosition >= 0 && eventPosition < notificationMessages.size()) {
                // Remove the item from the data set
                notificationMessages.remove(event.getPosition());

                // View items of the adapter are replaced with their new content and then populated to update the RecyclerView
                notificationsRecyclerView.post(() -> {
                    // The redraw runs later on the view's queue; an IndexOutOfBoundsException from
                    // it is printed rather than thrown. currentPage is unchanged by the removal,
                    // so after ten items load and one is deleted the next offset is still 10.
                    try {
                        if (messageNotificationListAdapter != null) {
                            messageNotificationListAdapter.notifyDataSetChanged();
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Rewinds to the first page: empties the list, sets currentPage to 0 so the offset becomes 0,
     * and re-enables paging so the next loadMoreItems fetches from the start.
     */
    private void resetFilter() {
        if (notificationMessages != null) {
            notificationMessages.clear();

            if (messageNotificationListAdapter != null && notificationsRecyclerView != null) {
                // View items of the adapter are replaced with their new content and then populated to update the RecyclerView
                notificationsRecyclerView.post(() -> {
                    try {
                        if (messageNotificationListAdapter != null) {
                            messageNotificationListAdapter.notifyDataSetChanged();
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                });
            }
        }

        currentPage = 0;

        refreshFilter();

        if (paginatedRecyclerView != null) {
            paginatedRecyclerView.clearRecyclerViewPool();
            paginatedRecyclerView.setHasMoreDataToLoad(true);
        }
    }

    /**
     * Callback used for all requests relating to the messages data.
     *
     * @param isRetry whether the request is a retry after reauthorization
     */
    private GetUserMessagesRequestListener getRequestListener(boolean isRetry) {
        // isRetry is passed to the base listener and read again in onReauthorizedRetry.
        return new GetUserMessagesRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, isRetry) {
            /**
             * On getting successful request, show results of request and clear progress window
             *
             * @param result message response
             */
            @Override
            public void onRequestSuccess(MessageList result) {
                // An empty first page shows the placeholder and leaves currentPage at 0 and the
                // paging flags as they were. An empty later page goes to the else branch, where
                // currentPage still rises and, since 0 is below PAGE_LIMIT, paging stops.
                if (currentPage == 0 && result.isEmpty()) {
                    if (noResultsLayout != null) {
                        noResultsLayout.setVisibility(View.VISIBLE);
                    }
                    notificationMessages.clear();

                    if (messageNotificationListAdapter != null && notificationsRecyclerView != null) {
                        // View items of the adapter are replaced with their new content and then populated to update the RecyclerView
                        notificationsRecyclerView.post(() -> {
                            try {
                                if (messageNotificationListAdapter != null) {
                                    messageNotificationListAdapter.notifyDataSetChanged();
                                }
                            } catch (IndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                            }
                        });
                    }
                } else {
                    if (noResultsLayout != null) {
                        noResultsLayout.setVisibility(View.GONE);
                    }

                    // Increase the page number for the next call
                    currentPage++;

                    // Recreates the list if it is null, so the addAll below always has a target.
                    if (notificationMessages == null) {
                        notificationMessages = new MessageList();

                        if (messageNotificationListAdapter != null && notificationsRecyclerView != null) {
                            // View items of the adapter are replaced with their new content and then populated to update the RecyclerView
                            notificationsRecyclerView.post(() -> {
                                try {
                                    if (messageNotificationListAdapter != null) {
                                        messageNotificationListAdapter.notifyDataSetChanged();
                                    }
                                } catch (IndexOutOfBoundsException ex) {
                                    ex.printStackTrace();
                                }
                            });
                        }
                    }

                    // Add the loaded messages to the data set
                    notificationMessages.addAll(result);

                    if (messageNotificationListAdapter != null && notificationsRecyclerView != null) {
                        // View items of the adapter are replaced with their new content and then populated to update the RecyclerView
                        notificationsRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (messageNotificationListAdapter != null) {
                                        messageNotificationListAdapter.notifyDataSetChanged();
                                    }
                                } catch (IndexOutOfBoundsException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }

                    if (paginatedRecyclerView != null) {
                        paginatedRecyclerView.clearRecyclerViewPool();
                    }

                    // A short page, such as 7 of 10, ends paging and hides the progress window. A
                    // full page keeps paging on, so when the data ends exactly on a page boundary
                    // the next request returns empty and stops it then.
                    if (result.size() < PAGE_LIMIT) {
                        // No more items to load
                        if (paginatedRecyclerView != null) {
                            paginatedRecyclerView.setHasMoreDataToLoad(false);
                        }

                        // Clear progress window
                        showProgressWindow(false);
                    } else {
                        if (paginatedRecyclerView != null) {
                            paginatedRecyclerView.setHasMoreDataToLoad(true);
                        }

                        // Moves the offset past the items just added, ready for the next
                        // loadMoreItems.
                        refreshFilter();
                    }
                }
            }

            /**
             * On a failed request stop pagination and hide the progress window.
             */
            @Override
            public void onRequestFailure(PostResult postResult) {
                // A failure stops paging until resetFilter, a reauthorized retry or a later full
                // page re-enables it.
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.setHasMoreDataToLoad(false);
                }

                showProgressWindow(false);
            }

            /**
             * After reauthorization, stop pagination if this was already a retry, otherwise allow loading again.
             */
            @Override
            public void onReauthorizedRetry() {
                // A listener made for a retry stops paging; otherwise paging is re-enabled so the
                // next loadMoreItems sends the request again.
                if (isRetry) {
                    if (paginatedRecyclerView != null) {
                        paginatedRecyclerView.setHasMoreDataToLoad(false);
                    }

                    showProgressWindow(false);
                } else {
                    if (paginatedRecyclerView != null) {
                        paginatedRecyclerView.setHasMoreDataToLoad(true);
                    }
                }
            }
        };
    }

    /**
     * Sets up the layout manager and the messages adapter.
     */
    private void setupAdapter() {
        final WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getContext());
        notificationsRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter gets the list this fragment later changes, then a redraw is posted.
        messageNotificationListAdapter = new MessageNotificationListAdapter(getContext(), notificationMessages);

        notificationsRecyclerView.setAdapter(messageNotificationListAdapter);

        // View items of the adapter are replaced with their new content and then populated to update the RecyclerView
        if (messageNotificationListAdapter != null && notificationsRecyclerView != null) {
            notificationsRecyclerView.post(new Runnable() {
                public void run() {
                    try {
                        if (messageNotificationListAdapter != null) {
                            messageNotificationListAdapter.notifyDataSetChanged();
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Calculates the item offset where to start the data retrieval from.
     */
    private Integer getPageOffset() {
        // For example currentPage 3 gives offset 30.
        return currentPage * PAGE_LIMIT;
    }

    /**
     * Makes progress window visible or hidden
     *
     * @param visible to show or hide the window
     */
    private void showProgressWindow(boolean visible) {
        // The null check covers calls that arrive after unbind has cleared the field.
        if (progressWindow != null) {
            progressWindow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, which is why the listener code checks them
        // before use.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }
}
