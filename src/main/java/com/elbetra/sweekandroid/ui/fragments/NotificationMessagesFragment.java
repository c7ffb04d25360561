/*
 * Shows the user's notification history as a paged list read from the local database, and seeds
 * that database from the server the first time. On first view creation, when a stored flag says
 * past notifications were never loaded, it checks whether any notification row exists locally. If
 * none does, it fetches the user's own stories, then up to 150 past notifications, and saves them
 * in chunks of 100 before paging starts. Each page is a 10-row query sorted by notification time;
 * the shared filterObject offset and currentPage advance after each page that returns rows.
 * Filter-change and refresh events clear the list and swap the page query's where clause; the
 * fragment registers for these only after its first successful page load.
 */
package com.elbetra.sweekandroid.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.NotificationMessage;
import com.elbetra.sweekandroid.datamodels.NotificationMessageList;
import com.elbetra.sweekandroid.datamodels.NotificationMessageParameters;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryList;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.datasource.network.listeners.GetPastNotificationsListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoriesRequestListener;
import com.elbetra.sweekandroid.eventbus.NotificationsFilterChangedEvent;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.adapter.NotificationMessagesAdapter;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.NotificationUtils;
import com.elbetra.sweekandroid.utils.PaginatedRecyclerView;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Every view-touching path checks the bound views for null, because repository and network
 * callbacks can arrive after onDestroyView has unbound them.
 */
public class NotificationMessagesFragment extends BaseFragment {

    /**
     * The bound views are injected by ButterKnife in onCreateView and set back to null by
     * unbinder.unbind() in onDestroyView.
     */
    @BindView(R.id.notifications_rv)
    RecyclerView notificationsRecyclerView;
    @BindView(R.id.no_results_layout)
    RelativeLayout noResultsLayout;
    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;
    private Unbinder unbinder;
    private NotificationMessagesAdapter notificationsAdapter;
    /**
     * The same list instance is handed to the adapter in setupAdapter, so clearing or appending
     * here changes what the adapter shows once notifyDataSetChanged runs.
     */
    private List<NotificationMessageParameters> notificationMessages = new ArrayList<>();
    private PaginatedRecyclerView paginatedRecyclerView;
    /**
     * Zero-based count of pages already appended; getPageOffset multiplies it by PAGE_LIMIT to get
     * the next query offset.
     */
    private int currentPage = 0;
    /**
     * Null until the first event arrives; a RefreshContentEvent falls back to ALL while it is
     * still null.
     */
    private NotificationsFilterChangedEvent.FilterNotificationsType filterNotificationsType;
    /**
     * Holds the limit and offset for local page queries; configureRecyclerView, refreshFilter and
     * getFilteredNotifications mutate it, and the page listeners read it at query time.
     */
    private FilterObject filterObject = new FilterObject();
    /**
     * BATCH_LIMIT is the number of rows per local insert when seeding, PAGE_LIMIT is the number of
     * rows per page query, and SERVER_MAX_LIMIT is the count requested from the server for past
     * notifications.
     */
    private static final int BATCH_LIMIT = 100;
    private static final int PAGE_LIMIT = 10;
    private static final int SERVER_MAX_LIMIT = 150;
    /**
     * Seeding progress: currentBatchNumber is the index of the batch being inserted, and
     * maxBatches is the bound computed by getNotificationsBatches for the list being saved.
     */
    private int currentBatchNumber = 0;
    private int maxBatches = 0;

    public NotificationMessagesFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notifications_list_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // configureRecyclerView must run right after binding, because it dereferences
        // notificationsRecyclerView and creates paginatedRecyclerView, which both branches below
        // use.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        configureRecyclerView();
        // The flag is only set in loadPastNotificationsFromServer after a successful server
        // response, so a failed server fetch leads to a retry on the next view creation.
        if (!NotificationUtils.getPastNotificationsLoaded(getActivity())) {
            // Load past notifications if not loaded already
            // Try to load locally first. If 0 then load from server and save if any. Then change this flag
            checkIfNotificationsExist();
        } else {
            // Past notifications are already seeded, so paging starts right away; the progress
            // window shown here is hidden by getNotificationsOperationListener or by its failure
            // path.
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.init();
                showProgressWindow(true);
            }
        }
        return view;
    }

    @Override
    protected void viewCreated(View view) {

    }

    /**
     * The query asks for one row at offset 0 only to learn whether any notification is stored
     * locally; the rows themselves are not used.
     */
    private void checkIfNotificationsExist() {
        showProgressWindow(true);
        getLocalDataRepository().makeDbQuery(
                new QueryParam(Long.valueOf(1), Long.valueOf(0),
                        SortByObject.SortParam.NOTIFICATION_TIME.getParamName(), null,
                        RepositoryType.NOTIFICATION_MESSAGE_TYPE),
                new DbOperationListener<NotificationMessageParameters>() {
                    // Every branch ends with paginatedRecyclerView.init(), except the network
                    // branch, which reaches init later through getMyStoriesFromServer and
                    // loadPastNotificationsFromServer; init is posted so it runs on the recycler
                    // view's thread.
                    @Override
                    public void onSuccess(DbOperationResult dbOperationResult) {
                        // Database result query success
                        if (dbOperationResult != null && dbOperationResult.getResults() != null && !dbOperationResult.getResults().isEmpty()) {
                            showProgressWindow(false);
                            if (notificationsRecyclerView != null) {
                                notificationsRecyclerView.post(() -> {
                                    if (paginatedRecyclerView != null) {
                                        paginatedRecyclerView.init();
                                    }
                                });
                            }
                        } else if (getRetrofitRemoteDataRepository() != null) {
                            // Try to load my stories from server first
                            getMyStoriesFromServer();
                        } else {
                            // There is no remote repository, so the server cannot be asked and the
                            // list is shown from whatever is stored, possibly nothing.
                            showProgressWindow(false);
                            if (notificationsRecyclerView != null) {
                                notificationsRecyclerView.post(() -> {
                                    if (paginatedRecyclerView != null) {
                                        paginatedRecyclerView.init();
                                    }
                                });
                            }
                        }
                    }

                    // A failed local query is handled like an empty one with no server, and the
                    // list starts paging from the local database.
                    @Override
                    public void onFailed() {
                        showProgressWindow(false);
                        if (notificationsRecyclerView != null) {
                            notificationsRecyclerView.post(() -> {
                                if (paginatedRecyclerView != null) {
                                    paginatedRecyclerView.init();
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Fetch the logged user's stories from server
     */
    private void getMyStoriesFromServer() {
        // This local FilterObject shadows the field, so the paging offset and limit in the shared
        // filterObject are left untouched.
        FilterObject filterObject = new FilterObject();
        FilterByObject filterByObject = new FilterByObject();
        filterByObject.setUserRef(AuthUtils.Companion.getInstance().getLoggedUserId(getContext()));
        filterObject.setFilterByObject(filterByObject);
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.MODIFIED_TIME, SortByObject.SortOrder.DESC));
        // Every outcome, whether failure, reauthorized retry, empty result or a successful or
        // failed local insert, leads to loadPastNotificationsFromServer, so the stories step never
        // blocks the notification load.
        getRetrofitRemoteDataRepository().getStories(getToken(),
                filterObject,
                new GetStoriesRequestListener(getRetrofitRemoteDataRepository(), getContext(), false) {
                    // The failure path only continues when the recycler view is still bound; after
                    // onDestroyView the chain stops here.
                    @Override
                    public void onRequestFailure(PostResult postError) {
                        if (notificationsRecyclerView != null) {
                            notificationsRecyclerView.post(() -> {
                                // Try to load past notifications from server anyway
                                loadPastNotificationsFromServer();
                            });
                        }
                    }

                    @Override
                    public void onReauthorizedRetry() {
                        // Try to load past notifications from server anyway
                        loadPastNotificationsFromServer();
                    }

                    // When the list is not empty, the stories are written to the local database
                    // before any notification is saved, and the notification load only starts from
                    // the insert callback.
                    @Override
                    public void onRequestSuccess(StoryList storyParameters) {
                        SLog.d(getClass().getName(), "Stories retrieved successfully, total: " + storyParameters.size());
                        // An empty story list skips the insert and goes straight to the
                        // notification fetch.
                        if (!storyParameters.isEmpty()) {
                            DbInsertObj insertStoriesObj = new DbInsertObj<>(storyParameters);
                            getLocalDataRepository().makeDbInsert(insertStoriesObj, new DbOperationListener<Story>() {
                                @Override
                                public void onSuccess(DbOperationResult dbOperationResult) {
                                    if (notificationsRecyclerView != null) {
                                        notificationsRecyclerView.post(() -> loadPastNotificationsFromServer());
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    if (notificationsRecyclerView != null) {
                                        notificationsRecyclerView.post(() -> loadPastNotificationsFromServer());
                                    }
                                }
                            });
                        } else {
                            if (notificationsRecyclerView != null) {
                                notificationsRecyclerView.post(() -> loadPastNotificationsFromServer());
                            }
                        }
                    }
                });
    }

    /**
     * Fetches past notifications from the server, parses them, and hands them to
     * savePastNotifications, which starts paging once the first batch is stored.
     */
    private void loadPastNotificationsFromServer() {
        FilterByObject filterByObject = new FilterByObject();
        filterByObject.setHasNotification(true);
        // Requests at most SERVER_MAX_LIMIT (150) notifications, newest first by creation time,
        // restricted to items flagged as having a notification.
        FilterObject filterObject = new FilterObject(Integer.valueOf(SERVER_MAX_LIMIT), null);
        filterObject.setFilterByObject(filterByObject);
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.CREATE_TIME, SortByObject.SortOrder.DESC));
        try {
            // The failure path hides the progress window and starts paging without setting the
            // loaded flag, so seeding is tried again the next time the view is created.
            getRetrofitRemoteDataRepository().getPastNotifications(getToken(), filterObject, new GetPastNotificationsListener() {
                @Override
                public void onRequestFailed(Throwable throwable) {
                    throwable.printStackTrace();
                    showProgressWindow(false);
                    if (notificationsRecyclerView != null) {
                        notificationsRecyclerView.post(() -> {
                            if (paginatedRecyclerView != null) {
                                paginatedRecyclerView.init();
                            }
                        });
                    }
                }

                @Override
                public void onRequestSuccess(NotificationMessageList notificationMessageList) {
                    // The flag is set before parsing and even when the server returns nothing, so
                    // an empty but successful response is never requested again.
                    NotificationUtils.setPastNotificationsLoaded(getActivity(), true);
                    if (notificationMessageList != null && !notificationMessageList.isEmpty()) {
                        List<NotificationMessageParameters> parsedNotificationsList = parseNotificationList(notificationMessageList);
                        savePastNotifications(parsedNotificationsList);
                    } else {
                        showProgressWindow(false);
                        if (notificationsRecyclerView != null) {
                            notificationsRecyclerView.post(() -> {
                                if (paginatedRecyclerView != null) {
                                    paginatedRecyclerView.init();
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // When the call itself throws, init runs directly on the current thread rather than
            // being posted, and the loaded flag stays false.
            ex.printStackTrace();
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.init();
            }
        }
    }

    /**
     * Turns server messages into parameter rows and, as a side effect, stores any embedded story
     * metadata and profile locally with a null listener, so those inserts are not awaited or
     * checked.
     */
    private List<NotificationMessageParameters> parseNotificationList(NotificationMessageList notificationMessageList) {

        List<NotificationMessageParameters> parametersList = new ArrayList<>();
        // Messages whose getParameters() is null are dropped. All other messages are kept, even
        // those with no story metadata or profile, and the page listener later filters those out.
        for (NotificationMessage notificationMessage : notificationMessageList) {
            NotificationMessageParameters notificationMessageParameters = notificationMessage.getParameters();
            if (notificationMessageParameters != null) {
                StoryMetadata storyMetadata = notificationMessageParameters.getStoryMetadata();
                Profile profile = notificationMessageParameters.getProfile();
                // A story is stored only when it has both a server id and a device value; the
                // message's username is first copied into the story's limited profile, if that
                // profile exists.
                if (storyMetadata != null && storyMetadata.getServerId() != null && storyMetadata.getDevice() != null) {
                    if (notificationMessageParameters.getUsername() != null && storyMetadata.getLimitedProfile() != null) {
                        storyMetadata.getLimitedProfile().setUsername(notificationMessageParameters.getUsername());
                    }
                    getLocalDataRepository().makeDbInsert(new DbInsertObj<>(storyMetadata), null);
                }
                // The same rule applies to profiles: a server id and a device are both required,
                // and a non-null message username overwrites the profile's username.
                if (profile != null && profile.getServerId() != null && profile.getDevice() != null) {
                    if (notificationMessageParameters.getUsername() != null) {
                        profile.setUsername(notificationMessageParameters.getUsername());
                    }
                    getLocalDataRepository().makeDbInsert(new DbInsertObj<>(profile), null);
                }
                // The order of the server response is kept, so the saved list stays in descending
                // creation-time order.
                parametersList.add(notificationMessageParameters);
            }
        }
        return parametersList;
    }

    private void savePastNotifications(List<NotificationMessageParameters> notificationMessages) {
        // A non-empty list is saved in batches of BATCH_LIMIT (100); an empty list skips saving
        // and only hides the progress window and starts paging.
        if (notificationMessages != null && !notificationMessages.isEmpty()) {
            // Save first batch and then save next step by step
            maxBatches = getNotificationsBatches(notificationMessages, BATCH_LIMIT);
            currentBatchNumber = 0;
            insertFirstBatchOfNotifications(notificationMessages);
        } else {
            showProgressWindow(false);
            SLog.d("NOTIFICATIONS", "save success");
            if (notificationsRecyclerView != null) {
                notificationsRecyclerView.post(() -> {
                    if (paginatedRecyclerView != null) {
                        paginatedRecyclerView.init();
                    }
                });
            }
        }
    }

    /**
     * Returns size / batchLimit + 1 when size is at least batchLimit, otherwise 1, or 0 for an
     * empty list; for example 150 rows give 2 and 200 rows give 3, and a batch offset past the end
     * is handled by getNotificationsBatch returning null.
     */
    private int getNotificationsBatches(List<NotificationMessageParameters> notificationMessages, int batchLimit) {
        if (notificationMessages != null && !notificationMessages.isEmpty()) {
            if (notificationMessages.size() >= batchLimit) {
                return notificationMessages.size() / batchLimit + 1;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * currentBatch is an element offset, not a batch index; callers pass batchNumber *
     * BATCH_LIMIT.
     */
    private List<NotificationMessageParameters> getNotificationsBatch(List<NotificationMessageParameters> notificationMessages, int currentBatch, int batchLimit) {
        // When the offset is at or past the end, null is returned; insertNextBatchOfNotifications
        // treats this as the end of the chain.
        if (notificationMessages.size() <= currentBatch) {
            return null;
        }
        int maxValue = currentBatch + batchLimit;
        // The end index is capped at the list size, so with 150 rows, offset 100 and limit 100
        // this returns subList(100, 150); subList is a view backed by the same list.
        return notificationMessages.subList(currentBatch, notificationMessages.size() < maxValue ? notificationMessages.size() : maxValue);
    }

    /**
     * Inserts rows 0 to 99, then shows the list at once while the remaining batches are written in
     * the background.
     */
    private void insertFirstBatchOfNotifications(List<NotificationMessageParameters> notificationMessages) {

        List<NotificationMessageParameters> firstBatch = getNotificationsBatch(notificationMessages, 0, BATCH_LIMIT);
        SLog.d("NOTIFICATIONS", "insertFirstBatchOfNotifications");
        getLocalDataRepository().makeDbInsert(new DbInsertObj<>(firstBatch), new DbOperationListener() {
            @Override
            public void onSuccess(DbOperationResult dbOperationResult) {
                // Paging starts as soon as the first batch is stored, so the newest notifications
                // can appear before later batches finish.
                showProgressWindow(false);
                SLog.d("NOTIFICATIONS", "save success");
                if (notificationsRecyclerView != null) {
                    notificationsRecyclerView.post(() -> {
                        if (paginatedRecyclerView != null) {
                            paginatedRecyclerView.init();
                        }
                    });
                }
                // new Handler() binds to the Looper of the thread running this callback. The 100
                // ms delay spaces the batch inserts apart, and currentBatchNumber becomes 1 before
                // the next insert reads it.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    currentBatchNumber++;
                    insertNextBatchOfNotifications(notificationMessages);
                }, 100);
            }

            @Override
            public void onFailed() {
                SLog.d("NOTIFICATIONS", "save failed");
                showProgressWindow(false);
                if (notificationsRecyclerView != null) {
                    notificationsRecyclerView.post(() -> {
                        if (paginatedRecyclerView != null) {
                            paginatedRecyclerView.init();
                        }
                    });
                }
            }
        });

    }

    /**
     * Inserts one batch at offset currentBatchNumber * BATCH_LIMIT and, after a success, schedules
     * the next batch; a failed insert or a null batch ends the chain.
     */
    private void insertNextBatchOfNotifications(List<NotificationMessageParameters> notificationMessages) {

        // With 150 rows, batch 1 gives offset 100 (rows 100 to 149), and batch 2 gives offset 200,
        // which yields a null batch and stops.
        int currentBatchOffset = currentBatchNumber * BATCH_LIMIT;
        List<NotificationMessageParameters> nextBatch = getNotificationsBatch(notificationMessages, currentBatchOffset, BATCH_LIMIT);

        // A null batch means every row has been inserted, so nothing more is scheduled.
        if (nextBatch != null) {
            SLog.d("NOTIFICATIONS", "insertNextBatchOfNotifications, min: " + currentBatchOffset);
            getLocalDataRepository().makeDbInsert(new DbInsertObj<>(nextBatch), new DbOperationListener() {
                @Override
                public void onSuccess(DbOperationResult dbOperationResult) {
                    showProgressWindow(false);
                    SLog.d("NOTIFICATIONS", "save success");
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        currentBatchNumber++;
                        // With maxBatches 2, the chain inserts batch 1, then tries batch 2 and
                        // finds it null; the bound also stops the loop if maxBatches is smaller
                        // than the number of non-empty batches.
                        if (currentBatchNumber <= maxBatches) {
                            insertNextBatchOfNotifications(notificationMessages);
                        }
                    }, 100);
                }

                // A failed batch stops the chain, and the remaining rows of this seeding pass are
                // not inserted.
                @Override
                public void onFailed() {
                    SLog.d("NOTIFICATIONS", "save failed");
                    showProgressWindow(false);
                }
            });
        }

    }

    private void configureRecyclerView() {
        // Set filter object
        filterObject.setLimit(PAGE_LIMIT);
        // currentPage is 0 here, so the first page query uses offset 0 and limit PAGE_LIMIT (10),
        // newest notifications first.
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NOTIFICATION_TIME, SortByObject.SortOrder.DESC));
        refreshFilter();
        setupAdapter();

        // paginateListener is a field initializer, so it is already assigned when this runs during
        // onCreateView; it is the unfiltered listener that getFilteredNotifications later
        // replaces.
        paginatedRecyclerView = new PaginatedRecyclerView(notificationsRecyclerView, paginateListener);
        notificationsRecyclerView.setNestedScrollingEnabled(false);
        AppUtils.resetNotificationsCounter(getContext());
    }

    /**
     * The adapter is built with the fragment's shared notificationMessages list, so this
     * fragment's appends and clears drive its contents.
     */
    private void setupAdapter() {
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        notificationsRecyclerView.setLayoutManager(layoutManager);
        notificationsAdapter = new NotificationMessagesAdapter(getRetrofitRemoteDataRepository(),
                getLocalDataRepository(),
                getToken(),
                getContext(),
                notificationMessages);
        notificationsRecyclerView.setAdapter(notificationsAdapter);
    }

    /**
     * The default page loader queries the local database with no where clause, using the current
     * limit and offset from filterObject, and getNotificationsOperationListener handles the
     * result.
     */
    private PaginatedRecyclerView.PaginateListener paginateListener = new PaginatedRecyclerView.PaginateListener() {
        @Override
        public void loadMoreItems() {
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.setIsLoading(true);
            }
            SLog.d("PAGINATES RV", "Load more called");
            // Offset and limit are read when the method runs, not when the listener is created, so
            // each call picks up the offset advanced by refreshFilter.
            getLocalDataRepository().makeDbQuery(new QueryParam(Long.valueOf(filterObject.getLimit()),
                            Long.valueOf(filterObject.getOffset()),
                            SortByObject.SortParam.NOTIFICATION_TIME.getParamName(),
                            null,
                            RepositoryType.NOTIFICATION_MESSAGE_TYPE),
                    getNotificationsOperationListener);
        }
    };

    /**
     * Recomputes the offset from currentPage and resets the sort; the limit set in
     * configureRecyclerView is left as it is.
     */
    private void refreshFilter() {
        // Set filter object
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NOTIFICATION_TIME, SortByObject.SortOrder.DESC));
    }

    /**
     * For example, after two pages have been appended currentPage is 2, so the offset is 20.
     */
    private Integer getPageOffset() {
        return currentPage * PAGE_LIMIT;
    }

    /**
     * Visibility changes are posted to the recycler view, so this can be called from repository or
     * network callbacks; it does nothing once the views are unbound.
     */
    private void showProgressWindow(boolean showProgress) {
        if (notificationsRecyclerView != null) {
            notificationsRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (progressWindow != null) {
                        progressWindow.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    /**
     * A refresh reruns the current filter from page 0, or uses ALL when no filter has been chosen
     * yet.
     */
    @Subscribe
    public void onEvent(RefreshContentEvent event) {
        if (filterNotificationsType == null) {
            filterNotificationsType = NotificationsFilterChangedEvent.FilterNotificationsType.ALL;
        }
        showFilteredNotifications();
    }

    /**
     * For FOLLOWING, YOU and ON_SWEEK, an app event of the matching type is sent through the
     * remote repository before the list reloads. ALL and null send nothing, and a null type also
     * skips the reload inside showFilteredNotifications.
     */
    @Subscribe
    public void onEvent(NotificationsFilterChangedEvent filteredNotificationsEvent) {
        filterNotificationsType = filteredNotificationsEvent.getNotificationType();

        if (filterNotificationsType != null) {
            switch (filterNotificationsType) {
                case FOLLOWING:
                    new EventFactory(getActivity(), AppEventType.FILTER_FOLLOWING_NOTIFICATIONS).syncEvent(getRetrofitRemoteDataRepository());
                    break;
                case YOU:
                    new EventFactory(getActivity(), AppEventType.FILTER_YOU_NOTIFICATIONS).syncEvent(getRetrofitRemoteDataRepository());
                    break;
                case ON_SWEEK:
                    new EventFactory(getActivity(), AppEventType.FILTER_ON_SWEEK_NOTIFICATIONS).syncEvent(getRetrofitRemoteDataRepository());
                    break;
            }
        }
        showFilteredNotifications();
    }

    /**
     * FOLLOWING and YOU are turned into OR conditions on the notification_type column. ON_SWEEK
     * and ALL both query with no where clause, so they list the same rows.
     */
    private void showFilteredNotifications() {
        if (filterNotificationsType != null) {
            switch (filterNotificationsType) {
                case FOLLOWING:
                    CustomWhereClause<NotificationMessageParameters> followingClause = new CustomWhereClause<>();
                    // FOLLOWING matches only new-chapter or new-story notifications.
                    followingClause.addOrCondition(NotificationMessageParameters.NotificationType.NEW_CHAPTER.getNotificationTypeId(), "notification_type");
                    followingClause.addOrCondition(NotificationMessageParameters.NotificationType.NEW_STORY.getNotificationTypeId(), "notification_type");
                    getFilteredNotifications(followingClause);
                    break;
                case YOU:
                    // YOU matches likes, followers, comments, replies and profile followers.
                    CustomWhereClause<NotificationMessageParameters> youClause = new CustomWhereClause<>();
                    youClause.addOrCondition(NotificationMessageParameters.NotificationType.NEW_LIKE.getNotificationTypeId(), "notification_type");
                    youClause.addOrCondition(NotificationMessageParameters.NotificationType.NEW_FOLLOWER.getNotificationTypeId(), "notification_type");
                    youClause.addOrCondition(NotificationMessageParameters.NotificationType.NEW_COMMENT.getNotificationTypeId(), "notification_type");
                    youClause.addOrCondition(NotificationMessageParameters.NotificationType.NEW_REPLY.getNotificationTypeId(), "notification_type");
                    youClause.addOrCondition(NotificationMessageParameters.NotificationType.NEW_PROFILE_FOLLOWER.getNotificationTypeId(), "notification_type");
                    getFilteredNotifications(youClause);
                    break;
                case ON_SWEEK:
                    getFilteredNotifications(null);
                    break;
                case ALL:
                    getFilteredNotifications(null);
                    break;
            }
        }
    }

    /**
     * Resets paging to page 0 and installs a page listener that applies the given where clause,
     * where null means all notification types. This method issues no query itself.
     */
    private void getFilteredNotifications(CustomWhereClause<NotificationMessageParameters> whereClause) {
        if (notificationMessages != null && notificationsRecyclerView != null) {
            // The list is cleared at once, but the adapter is notified through a post; any
            // IndexOutOfBoundsException raised by that notification is caught and printed.
            notificationMessages.clear();
            notificationsRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (notificationsAdapter != null) {
                            notificationsAdapter.notifyDataSetChanged();
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Resetting currentPage before refreshFilter sets the offset back to 0 for the first
            // filtered page.
            currentPage = 0;
            refreshFilter();
        }
        // This loader is the same as the default paginateListener except that it passes
        // whereClause, captured here, to the local query.
        PaginatedRecyclerView.PaginateListener paginateListener = () -> {
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.setIsLoading(true);
            }
            SLog.d("PAGINATES RV", "Load more called");
            getLocalDataRepository().makeDbQuery(new QueryParam(Long.valueOf(filterObject.getLimit()),
                            Long.valueOf(filterObject.getOffset()),
                            SortByObject.SortParam.NOTIFICATION_TIME.getParamName(),
                            whereClause,
                            RepositoryType.NOTIFICATION_MESSAGE_TYPE),
                    getNotificationsOperationListener);
        };
        paginatedRecyclerView.setPaginateListener(paginateListener);
        // Loading is re-enabled because an earlier filter may have turned it off when its last
        // page came back short.
        paginatedRecyclerView.setHasMoreDataToLoad(true);
        if (notificationsAdapter != null && notificationsRecyclerView != null) {
            paginatedRecyclerView.clearRecyclerViewPool();
            notificationsRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (notificationsAdapter != null) {
                            notificationsAdapter.notifyDataSetChanged();
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Handles every local page result: it appends the rows, decides whether more pages exist,
     * advances the offset, and registers the fragment with EventBus after the first success.
     */
    private DbOperationListener getNotificationsOperationListener = new DbOperationListener<NotificationMessageParameters>() {
        @Override
        public void onSuccess(DbOperationResult dbOperationResult) {
            // Each successful page load resets the notifications counter, in the same way as
            // configureRecyclerView.
            AppUtils.resetNotificationsCounter(getContext());
            List<NotificationMessageParameters> results = dbOperationResult.getResults();
            if (results != null) {
                SLog.d(this.getClass().getName(), "Notifications retrieved successfully, total: " + results.size());
                if (!results.isEmpty()) {
                    if (notificationMessages != null) {
                        for (NotificationMessageParameters parameters : results) {
                            // Rows with neither story metadata nor a profile are skipped, so the
                            // list can grow by fewer rows than the query returned.
                            if (parameters.getStoryMetadata() != null || parameters.getProfile() != null) {
                                notificationMessages.add(parameters);
                            }
                        }
                    }
                }
            }
            try {
                showProgressWindow(false);
                if (paginatedRecyclerView != null) {
                    // More pages are assumed only when the raw result was a full page; for example
                    // 10 rows leave loading on, while 7 rows or a null result turn it off.
                    paginatedRecyclerView.setHasMoreDataToLoad(results != null && !results.isEmpty() && results.size() >= PAGE_LIMIT);
                }
                // The empty state is shown only when page 0 produced no displayable rows.
                // noResultsLayout has no null check here, so an unbound view throws and the catch
                // below handles it.
                if (currentPage == 0 && notificationMessages.isEmpty()) {
                    noResultsLayout.setVisibility(View.VISIBLE);
                    notificationMessages.clear();
                    if (notificationsAdapter != null && notificationsRecyclerView != null) {
                        paginatedRecyclerView.clearRecyclerViewPool();
                        notificationsRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (notificationsAdapter != null) {
                                        notificationsAdapter.notifyDataSetChanged();
                                    }
                                } catch (IndexOutOfBoundsException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    if (noResultsLayout != null) {
                        noResultsLayout.setVisibility(View.GONE);
                    }
                    // The page counter advances only when rows were added or a page beyond the
                    // first was loaded, and refreshFilter then moves the offset forward by
                    // PAGE_LIMIT.
                    currentPage++;
                    paginatedRecyclerView.clearRecyclerViewPool();
                    if (notificationsRecyclerView != null) {
                        notificationsRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (notificationsAdapter != null) {
                                        notificationsAdapter.notifyDataSetChanged();
                                    }
                                } catch (IndexOutOfBoundsException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    refreshFilter();
                }
                // Event subscriptions start only after the first successful page, so filter and
                // refresh events posted earlier are not received by this fragment.
                if (!EventBus.getDefault().isRegistered(NotificationMessagesFragment.this)) {
                    EventBus.getDefault().register(NotificationMessagesFragment.this);
                }
            } catch (Exception e) {
                // Any exception in the display step, such as from views nulled by unbinding, is
                // logged and swallowed, so the fragment is not registered in that case.
                SLog.d(ProfileListFragment.class.getName(), "Fragment not attached to activity, do nothing");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed() {
            // A failed query stops further paging until a filter change sets hasMoreDataToLoad
            // back to true.
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.setHasMoreDataToLoad(false);
            }
            showProgressWindow(false);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in getNotificationsOperationListener, and
        // unbinding sets the bound view fields to null, which the callbacks check for.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
