package com.elbetra.sweekandroid.ui.fragments.reading.cover;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Callback;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Copyright;
import com.elbetra.sweekandroid.datamodels.Language;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryInteraction;
import com.elbetra.sweekandroid.datamodels.StoryInteractionList;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.StoryRating;
import com.elbetra.sweekandroid.datamodels.Subscription;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryCommentsRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryInteractionsRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryMetadataRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.GetCommentsResponseObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareStoryInteractionObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.StoryInteractionType;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.eventbus.CommentsStatsUpdatedEvent;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.eventbus.StoryCoverBackClickEvent;
import com.elbetra.sweekandroid.eventbus.StoryFollowedEvent;
import com.elbetra.sweekandroid.eventbus.StoryLikedEvent;
import com.elbetra.sweekandroid.eventbus.StoryStatsUpdatedEvent;
import com.elbetra.sweekandroid.eventbus.UpdateProfileEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.events.path.ActionType;
import com.elbetra.sweekandroid.events.path.PathEvent;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.activities.flagging.ReportStoryActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ProfileListActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;
import com.elbetra.sweekandroid.ui.activities.reading.main.ReadingActivity;
import com.elbetra.sweekandroid.ui.activities.reading.observableScrollView.ObservableScrollView;
import com.elbetra.sweekandroid.ui.activities.reading.observableScrollView.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.elbetra.sweekandroid.ui.activities.reading.tableofcontents.ChapterOverviewActivity;
import com.elbetra.sweekandroid.ui.activities.settings.SettingsActivity;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.comments.CommentsFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.share.ShareStoryDialogFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.processor.LiveStoryProcessor;
import com.elbetra.sweekandroid.ui.managers.StoryManager;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.CustomMovementMethod;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.GenericTextDialogFragment;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;
import com.elbetra.sweekandroid.utils.customViews.TagsLayout;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;
import com.elbetra.sweekandroid.utils.logger.SLog;
import com.elbetra.sweekandroid.utils.reading.ReadingUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StoryCoverFragment extends BaseFragment implements ObservableScrollViewCallbacks {
    private static final String BOTTOM_BAR_VISIBLE = "BOTTOM_BAR_VISIBLE";
    private static final String SCROLL_VIEW_POSITION_KEY = "SCROLL_VIEW_POSITION_KEY";
    /**
     * Each view below is bound by ButterKnife in onCreateView and released through unbinder in
     * onDestroyView, so the fields are null before binding and after unbinding. Network and
     * animation callbacks that can finish after the view is gone check footer, likesText or
     * defProfileImageContainer for null before touching the layout.
     */
    @BindView(R.id.storyCoverImageView)
    ImageView storyCoverImageView;

    @BindView(R.id.storyCoverAuthorTextView)
    TextView storyCoverAuthorTextView;

    @BindView(R.id.storyTitleTextView)
    TextView storyTitleTextView;
    @BindView(R.id.storyDescriptionTextView)
    TextView storyDescriptionTextView;
    @BindView(R.id.partsTextView)
    TextView partsTextView;
    @BindView(R.id.genresTextView)
    TextView genresTextView;
    @BindView(R.id.ratingTextView)
    TextView ratingTextView;
    @BindView(R.id.verifiedImageView)
    ImageView verifiedImageView;
    @BindView(R.id.keeperImageView)
    ImageView keeperImageView;
    @BindView(R.id.statusTextView)
    TextView statusTextView;
    @BindView(R.id.copyrightTextView)
    TextView copyrightTextView;
    @BindView(R.id.languageTextView)
    TextView languageTextView;
    @BindView(R.id.languageContainer)
    LinearLayout languageContainer;
    @BindView(R.id.reportTextView)
    TextView reportTextView;
    @BindView(R.id.tagsContainer)
    LinearLayout tagsContainer;
    /**
     * Shows the title of the chapter the reader would open: the saved chapter when reading
     * progress exists, otherwise the first chapter.
     */
    @BindView(R.id.chapterTitle)
    TextView chapterTitleTextView;
    @BindView(R.id.stats_reads_text_view)
    TextView statsReadsTextView;
    @BindView(R.id.stats_followers_text_view)
    TextView statsFollowersTextView;
    @BindView(R.id.stats_likes_text_view)
    TextView statsLikesTextView;
    @BindView(R.id.stats_comments_text_view)
    TextView statsCommentsTextView;
    @BindView(R.id.stats_likes_container)
    LinearLayout stats_likes_container;
    @BindView(R.id.stats_followers_container)
    LinearLayout stats_followers_container;
    @BindView(R.id.stats_reads_container)
    LinearLayout stats_reads_container;
    @BindView(R.id.stats_comments_container)
    LinearLayout stats_comments_container;
    @BindView(R.id.timeToReadTextView)
    TextView timeToReadTextView;
    @BindView(R.id.timeToReadContainer)
    LinearLayout timeToReadContainer;

    /**
     * Its text is switched by showStoryDetails between the start-reading and continue-reading
     * strings, depending on whether a saved chapter title was found.
     */
    @BindView(R.id.see_toc_text_view2)
    TextView continueReadingText;
    @BindView(R.id.parentScrollView)
    ObservableScrollView parentScrollView;
    @BindView(R.id.footer)
    LinearLayout footer;
    /**
     * Set to the same visibility as footer when the view is created, and hidden on every frame of
     * the first footer animation.
     */
    @BindView(R.id.invisible_footer)
    View invisible_footer;
    @BindView(R.id.contentLayout)
    LinearLayout contentLayout;
    @BindView(R.id.follow_text)
    TextView followText;
    @BindView(R.id.profile_image_container)
    RelativeLayout profileImageContainer;
    @BindView(R.id.default_profile_image_container)
    RelativeLayout defProfileImageContainer;
    /**
     * When there is no profile image, holds the upper-cased first letter of the author's username,
     * drawn over a random default background.
     */
    @BindView(R.id.text)
    TextView usernameLetterText;
    @BindView(R.id.profile_image_view)
    ImageView profileImageView;
    @BindView(R.id.share_text)
    TextView shareText;
    @BindView(R.id.likes_text)
    TextView likesText;
    @BindView(R.id.comments_text)
    TextView commentsText;

    @BindView(R.id.nextChParentLayout)
    LinearLayout nextChParentLayout;

    @BindView(R.id.readStoryLayout)
    TextView readStoryLayout;

    @BindView(R.id.seeTOCContainer)
    RelativeLayout seeTOCContainer;

    @BindView(R.id.genresParentLayout)
    LinearLayout genresParentLayout;

    /**
     * Reading-progress bundle loaded from shared preferences by checkStoryProgress. It is set only
     * when the story is in the user's library and progress was saved. When not null, its extras
     * are forwarded to the reader, it supplies the continue-reading chapter, and it selects the
     * read-before variant of the follow analytics event.
     */
    private Bundle storyBundle;
    /**
     * Source path read from the SOURCE_PATH_KEY argument. It may be null; when present it is
     * forwarded to the reader and the table of contents and used to emit a path event on follow.
     */
    private PathType pathType;
    /**
     * Author profile last fetched or opened from this screen. UpdateProfileEvent replaces it only
     * when both server id and device match.
     */
    private Profile authorsProfile;

    /**
     * Starts as true, so the footer is visible when the view is first created; showFooter inverts
     * it on each tap on the content.
     */
    private boolean isFooterVisible = true;

    private Unbinder unbinder;

    /**
     * Wrapper around the story currently shown. It is replaced by showStory, by a successful story
     * fetch and by StoryCoverBackClickEvent, so handlers must re-read it rather than keep an old
     * reference.
     */
    private StoryManager storyManager;
    /**
     * With a limit of 1, each counter allows one network refetch per fragment instance. retries
     * counts refetches caused by an empty database result, and retriesMetadata counts those caused
     * by a stored story that lacks metadata, author profile or chapters. Neither counter is ever
     * reset.
     */
    private static final int MAX_RETRIES = 1;
    private int retries = 0;
    private int retriesMetadata = 0;

    // The Callback Manager
    private CallbackManager callbackManager;

    /**
     * The story from the arguments is wrapped in storyManager at once, because onCreateView builds
     * its interaction filters from it before the asynchronous database query answers. Without a
     * story the hosting activity is finished. The CallbackManager is created in every case, since
     * onActivityResult forwards to it and every ShareRequestListener here is given it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Story story = (Story) getArguments().getSerializable("STORY_KEY");
            pathType = (PathType) getArguments().getSerializable("SOURCE_PATH_KEY");
            if (story != null) {
                storyManager = new StoryManager(story);
                getStoryFromDb();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The EventBus registration and view binding made here are undone in onDestroyView, so
        // each created view registers exactly once.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Register to eventBus
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, view);

        // Lifting or cancelling a touch on the scroll view slides the footer away through
        // onUpOrCancelMotionEvent, while a tap on the content toggles it through showFooter.
        parentScrollView.addScrollViewCallbacks(this);
        contentLayout.setOnClickListener(v -> showFooter());
        // Both footers follow the same flag: with isFooterVisible true both are VISIBLE, otherwise
        // both are GONE.
        footer.setVisibility(isFooterVisible ? View.VISIBLE : View.GONE);
        invisible_footer.setVisibility(!isFooterVisible ? View.GONE : View.VISIBLE);

        // request if we followed this story on our server
        FilterObject filterObject = new FilterObject();

        // request if we liked this story on our server
        FilterObject filterObjectLikes = new FilterObject();
        // Filter for the LIKE interactions on this story, identified by server id and device. The
        // profile id and device are added only for a logged-in user. Without them, the response
        // listener still finds no match, because it compares against a saved profile that is null
        // when nobody is logged in.
        FilterByObject filterByObjectLikes = new FilterByObject();
        filterByObjectLikes.setInteractionType(StoryInteractionType.LIKE.getInteractionType());
        filterByObjectLikes.setStoryId(storyManager.getStory().getServerId());
        filterByObjectLikes.setStoryDevice(storyManager.getStory().getDevice());
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
            filterByObjectLikes.setProfilesId(AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()).getServerId());
            filterByObjectLikes.setProfilesDevice(AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()).getDevice());
        }
        filterObjectLikes.setFilterByObject(filterByObjectLikes);
        // The like and follow requests run independently and may answer in either order. Each
        // listener corrects one piece of local state and then refreshes the footer.
        getRetrofitRemoteDataRepository().getStoryInteractions(getToken(), filterObjectLikes, getLikeStoryInteractionsRequestListener);

        // Same shape as the like filter, but for FOLLOW interactions. The result decides the
        // story's addedToLib flag.
        FilterByObject filterByObject = new FilterByObject();
        filterByObject.setInteractionType(StoryInteractionType.FOLLOW.getInteractionType());
        filterByObject.setStoryId(storyManager.getStory().getServerId());
        filterByObject.setStoryDevice(storyManager.getStory().getDevice());
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
            filterByObject.setProfilesId(AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()).getServerId());
            filterByObject.setProfilesDevice(AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()).getDevice());
        }
        filterObject.setFilterByObject(filterByObject);
        getRetrofitRemoteDataRepository().getStoryInteractions(getToken(), filterObject, getFollowStoryInteractionsRequestListener);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Facebook SDK CallbackManager that is passed to the
        // share, like and library request listeners.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.story_cover_fragment;
    }

    @Override
    protected void viewCreated(View view) {

    }

    /**
     * Looks up the stored story by the server_id and device columns. The result arrives
     * asynchronously in queryStoryOpListener. The same query is run again on every
     * RefreshContentEvent.
     */
    private void getStoryFromDb(){
        HashMap<String, Object> filterMap = new HashMap<>();
        filterMap.put("server_id", storyManager.getStory().getServerId());
        filterMap.put("device", storyManager.getStory().getDevice());
        QueryParam queryParam = new QueryParam(filterMap, RepositoryType.STORY_REPOSITORY_TYPE);
        getLocalDataRepository().makeDbQuery(queryParam, queryStoryOpListener);

    }

    /**
     * Chooses between rendering and refetching. Example: a story never saved locally returns no
     * rows, so with retries at 0 it becomes 1 and requestStory runs; a later refresh that still
     * finds nothing does nothing. A stored story with an empty chapter list is fetched once
     * (retriesMetadata 0 to 1); after that, showStory renders whatever is stored.
     */
    private DbOperationListener queryStoryOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult dbOperationResult) {
            if (dbOperationResult != null && dbOperationResult.getResults() != null && !dbOperationResult.getResults().isEmpty()) {
                Story story = (Story) dbOperationResult.getResults().get(0);
                // A stored story counts as incomplete when it has no metadata, no author profile
                // inside the metadata, or no chapters.
                if ((story.getStoryMetadata() == null || story.getStoryMetadata().getProfile() == null
                        || story.getChapterList() == null || story.getChapterList().isEmpty())
                    && retriesMetadata < MAX_RETRIES) {
                    retriesMetadata++;
                    requestStory();
                } else {
                    showStory(story);
                }
            } else if (retries < MAX_RETRIES) {
                retries++;
                requestStory();
            }
        }

        @Override
        public void onFailed() {

        }
    };

    /**
     * Does nothing for a null story or when the fragment is detached (no context). For the
     * logged-in author, the metadata is created if missing and given the saved user profile, and
     * the story shown is reduced by LiveStoryProcessor to its published chapters. Other users see
     * the story as loaded.
     */
    private void showStory(Story story) {
        if (story != null && getContext() != null) {
            // The author check compares the story's userRef with the logged user id, and -1 stands
            // for no logged user.
            if (AuthUtils.Companion.getInstance().getLoggedUserId(getContext()) != -1
                    && story.getUserRef() != null
                    && story.getUserRef().equals(AuthUtils.Companion.getInstance().getLoggedUserId(getContext()))) {
                if (story.getStoryMetadata() == null){
                    story.setStoryMetadata(StoryMetadata.createStoryMetadataForStory(story));
                }
                story.getStoryMetadata().setProfile(AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()));
            }
            if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())
                    && story.getUserRef() != null
                    && story.getUserRef().equals(AuthUtils.Companion.getInstance().getLoggedUserId(getContext()))) {
                LiveStoryProcessor liveStoryProcessor = new LiveStoryProcessor(story);
                Story filteredStory = liveStoryProcessor.getPublishedChaptersStory();
                // The library flag is copied from the loaded story onto the filtered result, so
                // the follow state shown matches the loaded story.
                filteredStory.setAddedToLib(story.getAddedToLib());

                this.storyManager = new StoryManager(filteredStory);
            } else {
                this.storyManager = new StoryManager(story);
            }
            // Progress must be loaded first: showStoryDetails reads storyBundle and the current
            // chapter to choose the chapter title and the start or continue label.
            checkStoryProgress();
            showStoryDetails();
        }
    }

    /**
     * Fetches the full story, refreshes its chapter list, stores it and replaces storyManager
     * before requesting the metadata. A failed fetch still requests metadata for the story already
     * held, so statistics and author can appear even without a fresh story.
     */
    private void requestStory(){
        getRetrofitRemoteDataRepository().getStory(false, getToken(), storyManager.getStory().getServerId(),
                storyManager.getStory().getDevice(),  new GetStoryRequestListener() {
            @Override
            public void onRequestFailed(Throwable throwable) {
                throwable.printStackTrace();
                requestStoryMetadata();
            }

            @Override
            public void onRequestSuccess(Story story) {
                story.refreshChapterList();

                // persist the story here
                DbInsertObj<Story> updateObj = new DbInsertObj<>(story);
                // The insert is given no listener, so the screen continues without waiting for the
                // write or learning its outcome.
                getLocalDataRepository().makeDbInsert(updateObj, null);
                storyManager = new StoryManager((Story) story);
                requestStoryMetadata();
            }
        });
    }

    /**
     * Persists fresh metadata, attaches it to the current story and re-renders it through
     * showStory, which also re-applies the author's own profile and the published-chapter filter.
     * Failures are only logged, so the screen keeps its previous data. StoryStatsUpdatedEvent also
     * calls this.
     */
    private void requestStoryMetadata(){
        getRetrofitRemoteDataRepository().getStoryMetadata(getToken(), storyManager.getStory().getServerId(),
                storyManager.getStory().getDevice(), new GetStoryMetadataRequestListener() {

            @Override
            public void onRequestFailed(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onRequestSuccess(StoryMetadata storyMetadata) {
                DbInsertObj<StoryMetadata> updateObj = new DbInsertObj<>(storyMetadata);
                getLocalDataRepository().makeDbInsert(updateObj, null);

                Story currentStory = storyManager.getStory();
                currentStory.setStoryMetadata(storyMetadata);

                showStory(currentStory);
            }
        });
    }

    /**
     * Looks up the saved reading progress for this story. Example: a story with server id 42 and
     * device 7 uses key STORIES_SHARED_PREF_42_7, and a saved chapter 3 on device 7 gives the
     * scroll key SCROLL_POSITION_3_7. A server id of -1 skips the lookup.
     */
    private void checkStoryProgress() {
        if (storyManager != null && storyManager.getStory() != null && storyManager.getStory().getServerId() != -1
                && getContext() != null) {
            String customKey = String.format("STORIES_SHARED_PREF_%s_%s",
                    storyManager.getStory().getServerId(), storyManager.getStory().getDevice());
            Bundle bundle = SharedPreferencesManager.getInstance().loadPreferencesBundle(new WeakReference<>(getContext()),
                    "SAVE_BUNDLE_SHARED_PREF", customKey);
            if (bundle != null) {
                int prevChapterId = bundle.getInt("CURRENT_CHAPTER_ID_KEY", -1);
                long prevChapterDevice = bundle.getLong("CURRENT_CHAPTER_DEVICE_KEY", -1);
                String posKey = String.format("SCROLL_POSITION_%s_%s", prevChapterId, prevChapterDevice);
                // Progress exists when the saved scroll position is non-zero (getInt returns 0 for
                // a missing key) or when a chapter id other than -1 is stored.
                if (bundle.getInt(posKey) != 0
                        || bundle.getInt("CURRENT_CHAPTER_ID_KEY", -1) != -1){
                    // For a story that is not in the library, the stored progress is overwritten
                    // with a scroll position of 0 and chapter id and device of -1. These are the
                    // values the check above treats as no progress, so the next visit starts
                    // fresh.
                    if (!storyManager.getStory().getAddedToLib()) {
                        // remove reading shared preferences data
                        Bundle bundle0 = new Bundle();
                        posKey = String.format("SCROLL_POSITION_%s_%s", bundle.getInt("CURRENT_CHAPTER_ID_KEY", -1),
                                bundle.getLong("CURRENT_CHAPTER_DEVICE_KEY", -1));
                        bundle0.putInt(posKey, 0);
                        bundle0.putInt("CURRENT_CHAPTER_ID_KEY", -1);
                        bundle0.putLong("CURRENT_CHAPTER_DEVICE_KEY", -1);
                        SharedPreferencesManager.getInstance().savePreferencesBundle(new WeakReference<>(getContext()),
                                "SAVE_BUNDLE_SHARED_PREF", customKey, bundle0);
                    } else {
                        // For a followed story, the bundle is kept for the reader and the table of
                        // contents. The current chapter moves only when both the chapter id and
                        // the device were saved.
                        this.storyBundle = bundle;
                        int currentChapterId = storyBundle.getInt("CURRENT_CHAPTER_ID_KEY", -1);
                        long currentChapterDevice = storyBundle.getLong("CURRENT_CHAPTER_DEVICE_KEY", -1);
                        if (currentChapterId != -1 && currentChapterDevice != -1) {
                            storyManager.setCurrentChapter(currentChapterId, currentChapterDevice);
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts a story handed back when returning to this cover, matched only by server id, and
     * renders it as the new current story with its progress and footer state.
     */
    @Subscribe
    public void onEvent(StoryCoverBackClickEvent storyEvent){
        Story story = storyEvent.getStory();
        if (story != null && story.getServerId() == storyManager.getStory().getServerId()) {
            storyManager = new StoryManager(story);
            checkStoryProgress();
            showStoryDetails();
            updateFooter(storyEvent.getStory());
        }
    }

    /**
     * The event's own count is ignored, and the stored follower count is moved by one. postToBus
     * is false because posting another StoryFollowedEvent from this handler would deliver it back
     * here. This fragment's own follow and unfollow posts also end up in this handler.
     */
    @Subscribe
    public void onEvent(StoryFollowedEvent followEvent){
        updateFollowers(followEvent.isFollowed(), false);
    }

    /**
     * Refetches metadata only when both the story id and the device match the shown story.
     */
    @Subscribe
    public void onEvent(StoryStatsUpdatedEvent statsUpdatedEvent){
        if (statsUpdatedEvent.getStoryId().equals(storyManager.getStory().getServerId())
                && statsUpdatedEvent.getStoryDevice().equals(storyManager.getStory().getDevice())) {
            requestStoryMetadata();
        }
    }

    /**
     * Writes the new comment count into both statistic objects the story may hold (inside the
     * metadata and on the story), saves the story and re-renders it.
     */
    @Subscribe
    public void onEvent(CommentsStatsUpdatedEvent commentsStatsUpdatedEvent){
        if (storyManager.getStory() != null
                && storyManager.getStory().getServerId() == commentsStatsUpdatedEvent.getStoryId().intValue()
                && storyManager.getStory().getDevice() == commentsStatsUpdatedEvent.getStoryDevice().longValue()) {
            int nrComments = commentsStatsUpdatedEvent.getNrComments();
            if (storyManager.getStory().getStoryMetadata() != null
                    && storyManager.getStory().getStoryMetadata().getStatistics() != null) {
                storyManager.getStory().getStoryMetadata().getStatistics().setNrOfComments(nrComments);
            }
            if (storyManager.getStory().getStatistic() != null) {
                storyManager.getStory().getStatistic().setNrOfComments(nrComments);
            }
            getLocalDataRepository().makeDbUpdate(new DbUpdateObj<>(storyManager.getStory()), null);
            showStory(storyManager.getStory());
        }
    }

    /**
     * Renders every cover field from storyManager. It returns without effect unless the fragment
     * is added and has an activity and a context, because network callbacks can arrive after
     * detaching. The footer is refreshed first, so its counts and listeners follow the same story.
     */
    private void showStoryDetails() {
        // show story details
        if (isAdded() && getActivity() != null && storyManager.getStory() != null && getContext() != null) {
            updateFooter(storyManager.getStory());
            // show storyCoverImageView
            Integer imageRef = 0;
            Long imageDevice = 0L;
            if (storyManager.getStory() != null) {
                imageRef = storyManager.getStory().getCoverIdRef();
                imageDevice = storyManager.getStory().getCoverDeviceRef();
            }

            storyTitleTextView.setText(storyManager.getStoryName());
            ImageManager.newInstance(getContext()).displayImage(ImageManager.ImageType.COVER_IMAGE_TYPE, imageRef, imageDevice, ImageManager.ImageSize.NORMAL,
                    storyCoverImageView, null);

            displayStatistics();
            storyCoverAuthorTextView.setVisibility(View.VISIBLE);
            storyCoverAuthorTextView.setText(storyManager.getAuthorName(getContext()));
            // Fires on touch events rather than clicks. Returning false leaves the touch
            // unconsumed, so the view's own touch handling still runs.
            storyCoverAuthorTextView.setOnTouchListener((view, motionEvent) -> {
                retrieveAndOpenProfile();
                return false;
            });
            if (storyManager.getStoryMetadata() != null
                    && storyManager.getStoryMetadata().getProfile() != null) {
                final Profile profile = storyManager.getStoryMetadata().getProfile();
                // The verified badge takes precedence over the keeper badge; a profile with
                // neither flag hides both.
                if (profile.isVerified()) {
                    verifiedImageView.setVisibility(View.VISIBLE);
                    keeperImageView.setVisibility(View.GONE);
                } else if (profile.isSweekKeeper()) {
                    verifiedImageView.setVisibility(View.GONE);
                    keeperImageView.setVisibility(View.VISIBLE);
                } else {
                    verifiedImageView.setVisibility(View.GONE);
                    keeperImageView.setVisibility(View.GONE);
                }
                // With an image URL, the tiny profile image is loaded by its id and device refs.
                // If that load fails, the Picasso error callback falls back to the letter avatar,
                // which is also used when no URL exists.
                if (profile.getProfileImageUrl() != null) {
                    defProfileImageContainer.setVisibility(View.GONE);
                    profileImageContainer.setVisibility(View.VISIBLE);
                    profileImageContainer.setOnTouchListener((view, motionEvent) -> {
                        retrieveAndOpenProfile();
                        return false;
                    });
                    ImageManager.newInstance(getContext()).displayImage(ImageManager.ImageType.PROFILE_IMAGE_TYPE, profile.getProfileImageIdRef(), profile.getProfileImageDeviceRef(), ImageManager.ImageSize.TINY, profileImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            displayDefaultProfileImage(profile);
                        }
                    });
                } else {
                    displayDefaultProfileImage(profile);
                }
            }

            // The manager's description is preferred over the raw story description. Newlines
            // become <br> before Html.fromHtml, because HTML parsing would otherwise fold them
            // into spaces; for example "a\nb" renders on two lines.
            if (storyManager.getStoryDescription() != null) {
                storyDescriptionTextView.setText(Html.fromHtml(storyManager.
                        getStoryDescription().replaceAll("\n", "<br>")));
            } else if (storyManager.getStory().getDescription() != null){
                storyDescriptionTextView.setText(Html.fromHtml(storyManager.
                        getStory().getDescription().replaceAll("\n", "<br>")));
            }

            // Automatic link clicks are turned off and taps on links are handled by
            // CustomMovementMethod. Linkify.addLinks runs after the text is set so that web URLs
            // become link spans. A tap elsewhere on the description toggles the footer.
            storyDescriptionTextView.setLinksClickable(false);
            storyDescriptionTextView.setAutoLinkMask(Linkify.WEB_URLS);
            storyDescriptionTextView.setMovementMethod(new CustomMovementMethod(getContext(), getRetrofitRemoteDataRepository()));
            storyDescriptionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFooter();
                }
            });
            Linkify.addLinks(storyDescriptionTextView, Linkify.WEB_URLS);

            // The count is filled into the plural string only for more than one chapter; a story
            // with 1 or 0 chapters shows the single-part text.
            partsTextView.setText(storyManager.getNoOfChapters() > 1 ? String.format(
                    getString(R.string.no_of_parts_in_story_cover),
                    storyManager.getNoOfChapters()) : getString(R.string.one_part_story_cover));

            // Missing categories are rebuilt from the default category map using both category
            // refs. Refs without an entry are skipped, and the list is cached on the story.
            // Exactly two names are shown as "first, second"; otherwise only the first is shown,
            // and an empty list hides the genres row.
            if (storyManager.getStory().getCategories() == null
                    && storyManager.getStory().getCategoryRef() != null) {
                List<Category> categories = new ArrayList<>();
                Category category = AppUtils.getDefaultCategories().get(storyManager.getStory().getCategoryRef());
                Category category1 = AppUtils.getDefaultCategories().get(storyManager.getStory().getCategoryRef1());
                if (category != null) {
                    categories.add(category);
                }
                if (category1 != null){
                    categories.add(category1);
                }
                storyManager.getStory().setCategories(categories);
            }
            if (storyManager.getStory().getCategories() != null &&
                    !storyManager.getStory().getCategories().isEmpty()){
                if (storyManager.getStory().getCategories().size() == 2) {
                    String genresString = storyManager.getStory().getCategories().get(0).getName() + ", " + storyManager.getStory().getCategories().get(1).getName();
                    genresTextView.setText(genresString);
                } else {
                    genresTextView.setText(storyManager.getStory().getCategories().get(0).getName());
                }
            } else {
                genresParentLayout.setVisibility(View.GONE);
            }

            statusTextView.setText(storyManager.isStoryCompleted() ? storyManager.getCompletedDate(getContext()) : storyManager.getLastModifiedDate(getContext()));

            // An unknown rating key falls back to the "safe" entry, as does a story without
            // metadata or rating, so the rating row always has a name.
            if (storyManager.getStoryMetadata() != null && storyManager.getStoryMetadata().getRating() != null) {
                StoryRating storyRating = AppUtils.getDefaultStoryRatings().get(storyManager.getStoryMetadata().getRating());
                if (storyRating == null) {
                    storyRating = AppUtils.getDefaultStoryRatings().get("safe");
                }
                ratingTextView.setText(storyRating.getRatingName());
            } else {
                ratingTextView.setText(AppUtils.getDefaultStoryRatings().get("safe").getRatingName());
            }

            if (storyManager.getStory().getCopyright() == null
                    && storyManager.getStory().getCopyrightRef() != null) {
                Copyright copyright = AppUtils.getDefaultCopyrights().get(storyManager.getStory().getCopyrightRef());
                storyManager.getStory().setCopyright(copyright);
            }
            if (storyManager.getStory().getCopyright() == null) {
                copyrightTextView.setVisibility(View.GONE);
            } else {
                copyrightTextView.setText(Html.fromHtml("&#169; " + storyManager.getStory().getCopyright().getName()));
            }

            // The language row is hidden when the story has no language or the language is not
            // among the default languages.
            if (storyManager.getStory().getStoryLanguage() != null) {
                Language language = Language.getDefaultLanguages(getContext()).get(storyManager.getStory().getStoryLanguage());
                if (language != null) {
                    languageTextView.setText(language.getLanguageName());
                } else {
                    languageContainer.setVisibility(View.GONE);
                }
            } else {
                languageContainer.setVisibility(View.GONE);
            }

            // Clearing first keeps repeated renders from stacking one tags layout on top of
            // another.
            tagsContainer.removeAllViews();
            if (storyManager.getStory().getTags() != null) {
                TagsLayout tagsLayout = new TagsLayout(getContext(), storyManager.getStory().getTags());
                tagsContainer.addView(tagsLayout);
            }

            // With chapters, the saved chapter's title and the continue label are used only if the
            // bundle names a chapter whose title is found and not empty; otherwise the first
            // chapter and the start label are used. Without chapters, all three reading entries
            // are hidden.
            if (storyManager.getChapters() != null && !storyManager.getChapters().isEmpty()) {
                String continueReadingChapterTitle = null;
                if (storyBundle != null && storyBundle.containsKey("CURRENT_CHAPTER_ID_KEY")) {
                    int chapterId = storyBundle.getInt("CURRENT_CHAPTER_ID_KEY");
                    long chapterDevice = storyBundle.getLong("CURRENT_CHAPTER_DEVICE_KEY");
                    continueReadingChapterTitle = storyManager.getChapterTitleForId(chapterId, chapterDevice);
                }
                chapterTitleTextView.setText(continueReadingChapterTitle != null && !continueReadingChapterTitle.isEmpty() ?
                                            continueReadingChapterTitle : storyManager.getChapters().get(0).getTitle());

                continueReadingText.setText(continueReadingChapterTitle != null && !continueReadingChapterTitle.isEmpty() ?
                        R.string.continue_reading_story : R.string.start_reading_story);
            } else {
                nextChParentLayout.setVisibility(View.GONE);
                seeTOCContainer.setVisibility(View.GONE);
                readStoryLayout.setVisibility(View.GONE);
            }

            // Opens the reader directly when ReadingUtils.haveToResumeStory reports true and the
            // story has at least one chapter.
            if (getContext() != null && ReadingUtils.haveToResumeStory(getContext())
                    && storyManager.getStory() != null && storyManager.getNoOfChapters() != 0) {
                openReadingScreen();
            }
        }
    }

    /**
     * Called from the image-load error callback as well, which can arrive after onDestroyView, so
     * a null container means the view is gone and nothing is drawn. The background comes from
     * getMyRandomProfileDrawable only when the author's server id equals the saved user's;
     * Objects.equals also handles null ids.
     */
    private void displayDefaultProfileImage(final Profile profile){
        if (defProfileImageContainer != null) {
            defProfileImageContainer.setVisibility(View.VISIBLE);
            Drawable defProfileDrawable;
            if (AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()) == null
                    || !Objects.equals(profile.getServerId(), AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()).getServerId())) {
                defProfileDrawable = AppUtils.getRandomProfileDrawable(getContext());
            } else {
                defProfileDrawable = AppUtils.getMyRandomProfileDrawable(getContext());
            }
            defProfileImageContainer.setBackgroundDrawable(defProfileDrawable);
            defProfileImageContainer.setOnTouchListener((view, motionEvent) -> {
                retrieveAndOpenProfile();
                return false;
            });
            profileImageContainer.setVisibility(View.GONE);
            usernameLetterText.setText(String.valueOf(profile.getUsername().charAt(0)).toUpperCase());
        }
    }

    /**
     * Needs both the profile id ref and the device ref in the metadata, and otherwise does
     * nothing. The latest author profile is fetched and stored in the metadata before opening it.
     * On failure the profile already held is opened instead.
     */
    private void retrieveAndOpenProfile() {
        if (storyManager.getStory().getStoryMetadata() != null
                && storyManager.getStory().getStoryMetadata().getProfileIdRef() != null
                && storyManager.getStory().getStoryMetadata().getProfileDevRef() != null) {
            getRetrofitRemoteDataRepository().getProfile(getToken(),
                    storyManager.getStory().getStoryMetadata().getProfileIdRef(),
                    storyManager.getStory().getStoryMetadata().getProfileDevRef(), new GetProfileRequestListener() {
                        @Override
                        public void onRequestFailed(Throwable throwable) {
                            throwable.printStackTrace();
                            // try to open the profile using the profile we have
                            openAuthorProfileView();
                        }

                        @Override
                        public void onRequestSuccess(Profile profile) {
                            authorsProfile = profile;
                            storyManager.getStory().getStoryMetadata().setProfile(authorsProfile);
                            openAuthorProfileView();
                        }
                    });
        }
    }

    /**
     * Opens only when the metadata holds a profile. The view-other-profile analytics event is sent
     * only when the logged user id, turned into a string, differs from the profile's userRef, so
     * viewing one's own profile is not counted.
     */
    private void openAuthorProfileView() {
        if (storyManager.getStory().getStoryMetadata() != null
                && storyManager.getStory().getStoryMetadata().getProfile() != null) {
            authorsProfile = storyManager.getStory().getStoryMetadata().getProfile();
            if (!String.valueOf(AuthUtils.Companion.getInstance().getLoggedUserId(getActivity())).equals(authorsProfile.getUserRef())) {
                EventFactory eventFactory = new EventFactory(getActivity(), AppEventType.VIEW_OTHER_USERS_PROFILE_FROM_STORY_PAGE,
                        authorsProfile.getServerId(), authorsProfile.getDevice());
                eventFactory.syncEvent(getRetrofitRemoteDataRepository());
            }
            Intent intent = new Intent(getContext(), ViewProfileActivity.class);
            intent.putExtra("PROFILE_KEY", authorsProfile);
            startActivity(intent);
        }
    }

    /**
     * Keeps authorsProfile current while the profile screen edits it, but only for the same server
     * id and device.
     */
    @Subscribe
    public void onEvent(UpdateProfileEvent updateProfileEvent) {
        if (authorsProfile != null
            && updateProfileEvent.getProfile() != null
            && Objects.equals(updateProfileEvent.getProfile().getServerId(), authorsProfile.getServerId())
            && updateProfileEvent.getProfile().getDevice().equals(authorsProfile.getDevice())) {
            authorsProfile = updateProfileEvent.getProfile();
        }
    }

    /**
     * The counts are formatted by storyManager. The reading-time row is hidden when no time is
     * available. Click targets are set only when metadata statistics exist: reads are never
     * clickable, followers and likes open their lists only for counts above 0, and comments are
     * always clickable. Example: a story with 0 likes gets no likes listener.
     */
    private void displayStatistics() {
        statsReadsTextView.setText(storyManager.getNrOfReads(getContext()));
        statsLikesTextView.setText(storyManager.getNrOfLikes(getContext()));
        statsCommentsTextView.setText(storyManager.getNrOfComments(getContext()));
        statsFollowersTextView.setText(storyManager.getNrOfFollowers(getContext()));

        String timeToRead = storyManager.getReadingTime(getActivity());
        if (timeToRead != null) {
            timeToReadContainer.setVisibility(View.VISIBLE);
            timeToReadTextView.setText(timeToRead);
        } else {
            timeToReadContainer.setVisibility(View.GONE);
        }

        // set listeners here
        if (storyManager.getStoryMetadata() != null && storyManager.getStoryMetadata().getStatistics() != null) {
            Statistic statistic = storyManager.getStoryMetadata().getStatistics();
            stats_reads_container.setOnClickListener(null);
            stats_followers_container.setOnClickListener(statistic.getNrOfFollowers() > 0 ? onStatsFollowersClickListener : null);
            stats_likes_container.setOnClickListener(statistic.getNrOfTU() > 0 ? onStatsLikesClickListener : null);
            stats_comments_container.setOnClickListener(onCommentsClick);
        }
    }

    /**
     * Only a logged-in user reading a story rated "adult_content" goes through the warning, and
     * only until it has been marked as shown. Logged-out users and other ratings go straight to
     * the reader. Every path opens the reader only when the story has at least one chapter.
     */
    @OnClick(R.id.readStoryLayout)
    void onReadClick() {
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
            if (storyManager.getStory() != null
                    && storyManager.getStory().getRating() != null
                    && storyManager.getStory().getRating().equals("adult_content")) {
                if (AuthUtils.Companion.getInstance().getAdultContentWarningShowed(getContext())) {
                    if (storyManager.getStory() != null && storyManager.getNoOfChapters() != 0) {
                        openReadingScreen();
                    }
                } else {
                    showAdultContentWarningPopup();
                }
            } else {
                if (storyManager.getStory() != null && storyManager.getNoOfChapters() != 0) {
                    openReadingScreen();
                }
            }
        } else {
            if (storyManager.getStory() != null && storyManager.getNoOfChapters() != 0) {
                openReadingScreen();
            }
        }
    }

    /**
     * Holds the most recently shown dialog (adult warning, login or unfollow confirmation). Later
     * dialogs overwrite it, and the cancel, unfollow and settings paths dismiss whichever one it
     * holds.
     */
    private GenericTextDialogFragment dialogFragment;
    /**
     * Both buttons mark the warning as shown, so it is not offered again. The first opens
     * settings, and the second opens the reader and dismisses the dialog. The activity checks skip
     * the work if the fragment has detached.
     */
    private void showAdultContentWarningPopup() {
        dialogFragment = DialogUtils.getInstance().showAdultContentWarningDialog(new WeakReference<>(getActivity()), view -> {
            if (getActivity() != null) {
                AuthUtils.Companion.getInstance().setAdultContentWarningShowed(getActivity());
                openSettingsScreen();
            }
        }, view -> {
            if (getActivity() != null) {
                AuthUtils.Companion.getInstance().setAdultContentWarningShowed(getActivity());
                openReadingScreen();
            }
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        });
    }

    /**
     * The dialog is dismissed before navigating. The hosting activity is finished after settings
     * start, so going back does not return to this cover.
     */
    private void openSettingsScreen() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        if (getActivity() != null) {
            Intent intent = new Intent(getContext(), SettingsActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * The table of contents opens only for a story with at least one chapter.
     */
    @OnClick(R.id.seeTOCContainer)
    void onSeeTOCClick() {
        if (storyManager.getStory() != null && storyManager.getNoOfChapters() != 0) {
            openTableOfContents();
        }
    }

    /**
     * Despite its name, this entry opens the reader; unlike the read button, it does not check the
     * chapter count.
     */
    @OnClick(R.id.nextChParentLayout)
    void onSeeTOCBottomClick() {
        if (storyManager.getStory() != null) {
            openReadingScreen();
        }
    }

    /**
     * The author profile is attached only when the story has metadata, and it can be null inside
     * it.
     */
    @OnClick(R.id.reportTextView)
    void onReportClick() {
        Intent intent = new Intent(getContext(), ReportStoryActivity.class);
        intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(storyManager.getStory()));
        if (storyManager.getStory().getStoryMetadata() != null) {
            intent.putExtra("PROFILE_KEY", storyManager.getStory().getStoryMetadata().getProfile());
        }
        startActivity(intent);
    }

    /**
     * The progress bundle is copied first, so its chapter and scroll keys reach the reader.
     * STORY_KEY is written after it, so the minimal story details win over any same-named entry in
     * the bundle.
     */
    private void openReadingScreen() {
        Intent intent = new Intent(getContext(), ReadingActivity.class);
        if (storyBundle != null) {
            intent.putExtras(storyBundle);
        }
        if (pathType != null) {
            intent.putExtra("SOURCE_PATH_KEY", pathType);
        }
        intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(storyManager.getStory()));
        getContext().startActivity(intent);
    }

    /**
     * Only the saved chapter id and device are copied from the progress bundle, so the table of
     * contents can mark the current chapter.
     */
    private void openTableOfContents() {
        Intent intent = new Intent(getContext(), ChapterOverviewActivity.class);
        intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(storyManager.getStory()));
        if (storyBundle != null && storyBundle.containsKey("CURRENT_CHAPTER_ID_KEY")) {
            intent.putExtra("CURRENT_CHAPTER_ID_KEY", storyBundle.getInt("CURRENT_CHAPTER_ID_KEY"));
        }
        if (storyBundle != null && storyBundle.containsKey("CURRENT_CHAPTER_DEVICE_KEY")) {
            intent.putExtra("CURRENT_CHAPTER_DEVICE_KEY", storyBundle.getLong("CURRENT_CHAPTER_DEVICE_KEY"));
        }
        if (pathType != null) {
            intent.putExtra("SOURCE_PATH_KEY", pathType);
        }
        getContext().startActivity(intent);
    }

    /**
     * Flips the flag and animates to match it: visible means a translation of 0 (in place), and
     * hidden means a translation down by the footer's full height.
     */
    private void showFooter() {
        isFooterVisible = !isFooterVisible;
        if (isFooterVisible) {
            endOfScrollToolbarAnimate(0);
        } else {
            endOfScrollToolbarAnimate(footer.getHeight());
        }
    }

    /**
     * Animates translationY from the footer's current offset to newValue over 300 ms with
     * NineOldAndroids' ViewHelper. The footer check matters because frames can run after
     * unbinding. bringToFront keeps the footer drawn above the scrolling content.
     */
    private void endOfScrollToolbarAnimate(float newValue) {
        ValueAnimator anim = ValueAnimator.ofFloat(ViewHelper.getTranslationY(footer), newValue).setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue();
                if (footer != null) {
                    ViewHelper.setTranslationY(footer, translationY);
                }
                if (invisible_footer != null) {
                    invisible_footer.setVisibility(View.GONE);
                }
            }
        });
        anim.start();
        footer.bringToFront();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {
        // Do nothing
    }

    /**
     * When a touch ends while the footer counts as visible, the footer slides away by its height;
     * isFooterVisible is left unchanged.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // On motionEvent up
        if (isFooterVisible && footer != null) {
            endOfScrollToolbarAnimate(footer.getHeight());
        }
    }

    /**
     * List screens for likes and followers open only with a network connection; otherwise the tap
     * does nothing.
     */
    private View.OnClickListener onStatsLikesClickListener = view -> {
        if (AppUtils.haveNetworkConnection(getContext())) {
            startProfileListActivity(StoryInteractionType.LIKE);
        }
    };

    private View.OnClickListener onStatsFollowersClickListener = view -> {
        if (AppUtils.haveNetworkConnection(getContext())) {
            startProfileListActivity(StoryInteractionType.FOLLOW);
        }
    };

    /**
     * The list screen receives the interaction type together with the story title, server id and
     * device.
     */
    private void startProfileListActivity(StoryInteractionType storyInteractionType) {
        Intent intent = new Intent(getContext(), ProfileListActivity.class);
        intent.putExtra("STORY_INTERACTION_TYPE_KEY", storyInteractionType);
        intent.putExtra("STORY_TITLE_KEY", storyManager.getStory().getTitle());
        intent.putExtra("STORY_ID_KEY", storyManager.getStory().getServerId());
        intent.putExtra("STORY_DEVICE_KEY", storyManager.getStory().getDevice());
        startActivity(intent);
    }

    /**
     * Closes the unfollow confirmation through the shared dialogFragment field.
     */
    private View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogFragment.dismiss();
        }
    };

    /**
     * Shared by the comments statistic and the footer's comments button.
     */
    private View.OnClickListener onCommentsClick = view -> {
        getCommentsForStory();
    };

    /**
     * The share dialog receives Story.createStoryForUpload of the current story, not the full
     * object.
     */
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareStoryDialogFragment fragment = new ShareStoryDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("STORY_KEY", Story.createStoryForUpload(storyManager.getStory()));
            fragment.setArguments(bundle);
            fragment.show(getFragmentManager(), ShareStoryDialogFragment.class.getName());
        }
    };

    /**
     * Updates the counts only when statistics exist. The follow state mirrors addedToLib and the
     * like state comes from StoryUtils.isStoryLiked. The listeners are rebound on each call, so
     * they act on the story passed in most recently.
     */
    protected void updateFooter(Story story) {
        if (story != null) {
            StoryMetadata storyMetadata = story.getStoryMetadata();
            if (storyMetadata != null && storyMetadata.getStatistics() != null) {
                Statistic statistic = storyMetadata.getStatistics();
                likesText.setText(String.valueOf(statistic.getNrOfTU()));
                commentsText.setText(String.valueOf(statistic.getNrOfComments()));
            }

            if (story.getAddedToLib()) {
                followText.setActivated(true);
            } else {
                followText.setActivated(false);
            }
            if (StoryUtils.isStoryLiked(getContext(), story.getServerId(), story.getDevice())) {
                likesText.setActivated(true);
            } else {
                likesText.setActivated(false);
            }

            followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFollowClicked(story);
                }
            });

            // A logged-in user who already likes the story must confirm before unliking, and only
            // the unlike sends the dislike analytics event; a new like is applied immediately with
            // the like event. Logged-out users get the login dialog.
            likesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
                        if (story.isLiked(getContext())) {
                            // show dialog for dislike
                            DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()),
                                    R.string.dislike_story, R.string.cancel_text,
                                    R.string.yes_text, null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            likeStory(story);
                                            EventFactory eventFactory = new EventFactory(getContext(), AppEventType.DISLIKE_STORY_PAGE, story);
                                            eventFactory.syncEvent(getRetrofitRemoteDataRepository());
                                            DialogUtils.getInstance().hideDialog();
                                        }
                                    });
                        } else {
                            likeStory(story);
                            EventFactory eventFactory = new EventFactory(getContext(), AppEventType.LIKE_STORY_PAGE, story);
                            eventFactory.syncEvent(getRetrofitRemoteDataRepository());
                        }
                    } else {
                        dialogFragment = DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
                    }
                }
            });

            commentsText.setOnClickListener(onCommentsClick);

            shareText.setOnClickListener(shareClick);
        }
    }

    /**
     * Toggles the like. The new count is computed before the flag flips: not liked adds 1, and
     * liked subtracts 1 but not below 0. For example, 5 becomes 6 on a like, and 0 stays 0 on an
     * unlike. Without metadata statistics, newValue stays 0, and that 0 is what the event and
     * footer show.
     */
    private void likeStory(Story story) {
        int newValue = 0;
        if (story.getStoryMetadata() != null) {
            Statistic statistic = story.getStoryMetadata().getStatistics();
            if (statistic != null) {
                newValue = statistic.getNrOfTU();

                if (!story.isLiked(getContext())) {
                    newValue++;
                } else if (newValue > 0) {
                    newValue--;
                }
                statistic.setNrOfTU(newValue);
                story.getStoryMetadata().setStatistics(statistic);
                // A statistic with a database _id has only its nr_of_tu column updated. One
                // without an id is linked to its metadata and inserted as a new row.
                if (statistic.get_id() != null) {
                    DbUpdateObj<Statistic> statisticDbUpdateObj = new DbUpdateObj<>(statistic, "nr_of_tu", newValue);
                    getLocalDataRepository().makeDbUpdate(statisticDbUpdateObj, null);
                } else {
                    statistic.setStoryMetadata(story.getStoryMetadata());

                    DbInsertObj<Statistic> statisticDbInsertObj = new DbInsertObj<>(statistic);
                    getLocalDataRepository().makeDbInsert(statisticDbInsertObj, null);
                }
            }
        }

        // The local flag flips only after the count is computed, because the count logic reads the
        // old state.
        if (!story.isLiked(getContext())) {
            story.likeStory(getContext(), true);
        } else {
            story.likeStory(getContext(), false);
        }

        // The same LIKE interaction object is sent for both liking and unliking. The first attempt
        // allows one reauthorization retry.
        likeOnServer(false);


        EventBus.getDefault().post(new StoryLikedEvent(story.isLiked(getContext()), newValue));
        likesText.setActivated(story.isLiked(getContext()));
        likesText.setText(String.valueOf(newValue));
        displayStatistics();
    }

    /**
     * Reloads from the database. The retry counters stay as they were, so a refresh does not
     * trigger another network fetch once the single retry is used.
     */
    @Subscribe
    public void onEvent(RefreshContentEvent refreshContentEvent) {
        getStoryFromDb();
    }

    /**
     * Sends the LIKE interaction for the shown story. With no connection or a failed post, the
     * object is queued for later sync. After a reauthorization the request is repeated once with
     * retryUploadEnabled true, and a second reauthorization queues it instead.
     */
    private void likeOnServer(boolean retryUploadEnabled) {
        final ShareStoryInteractionObject shareStoryInteractionObject = new ShareStoryInteractionObject(StoryInteractionType.LIKE, storyManager.getStory().getServerId(),
                storyManager.getStory().getDevice());
        if (AppUtils.haveNetworkConnection(getContext())) {
            getRetrofitRemoteDataRepository().postStoryInteractionEvent(getToken(), shareStoryInteractionObject, new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, retryUploadEnabled) {
                @Override
                public void onRequestSuccess(PostResult postResult) {
                    SLog.d(getClass().getName(), postResult.getMessage());
                }

                @Override
                public void onRequestFailure(PostResult postResult) {
                    likeStoryOnServerFailed(shareStoryInteractionObject);
                }

                @Override
                public void onReauthorizedRetry() {
                    if (retryUploadEnabled) {
                        likeStoryOnServerFailed(shareStoryInteractionObject);
                    } else {
                        likeOnServer(true);
                    }
                }
            });
        } else {
            likeStoryOnServerFailed(shareStoryInteractionObject);
        }
    }

    /**
     * For a logged-in user, an unfollowed story is followed at once and a followed one asks for
     * confirmation; logged-out users get the login dialog. The posted StoryFollowedEvent also
     * reaches this fragment's own handler, which stores the new follower count.
     */
    private void onFollowClicked(Story story) {
        SLog.d("STORY COVER", "Follow clicked!");
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
            if (!story.getAddedToLib()) {
                followStory(story);
                int nrFollowers = 0;
                if (story.getStoryMetadata() != null && story.getStoryMetadata().getStatistics() != null) {
                    Statistic statistic = story.getStoryMetadata().getStatistics();
                    nrFollowers = statistic.getNrOfFollowers();
                }
                EventBus.getDefault().post(new StoryFollowedEvent(true, nrFollowers + 1));
                followText.setActivated(true);
                // A non-null progress bundle selects the read-before variant of the follow event.
                EventFactory eventFactory = new EventFactory(getContext(), storyBundle != null ?
                        AppEventType.FOLLOW_STORY_PAGE_READ_BEFORE
                        : AppEventType.FOLLOW_STORY_PAGE_NOT_READ_BEFORE, story);
                eventFactory.syncEvent(getRetrofitRemoteDataRepository());
                if (pathType != null) {
                    PathEvent pathEvent = new PathEvent(pathType, ActionType.FOLLOW_ACTION, story);
                    pathEvent.emitCorrespondingEvent(getContext(), getRetrofitRemoteDataRepository());
                }
            } else {
                dialogFragment = DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()), R.string.unfollow_story_from_reading_dialog_title, R.string.cancel_text, R.string.unfollow_text
                        , cancelClick, getUnfollowClickListener(story));
            }
        } else {
            dialogFragment = DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
        }
    }

    /**
     * Unfollows, posts the follower count minus one (never below 0), clears the footer state, logs
     * the unfollow event and dismisses the dialog held in dialogFragment.
     */
    private View.OnClickListener getUnfollowClickListener(Story story) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unfollowStory(story);
                int nrFollowers = 0;
                if (story.getStoryMetadata() != null && story.getStoryMetadata().getStatistics() != null) {
                    Statistic statistic = story.getStoryMetadata().getStatistics();
                    nrFollowers = statistic.getNrOfFollowers();
                }
                EventBus.getDefault().post(new StoryFollowedEvent(false, nrFollowers > 0 ? nrFollowers - 1 : 0));
                followText.setActivated(false);
                EventFactory eventFactory = new EventFactory(getContext(), AppEventType.UNFOLLOW, story);
                eventFactory.syncEvent(getRetrofitRemoteDataRepository());
                dialogFragment.dismiss();
            }
        };
    }

    /**
     * Does nothing when the story has no metadata. A missing statistic is created from 0. Example:
     * 10 followers become 11 on increment; 0 stays 0 on decrement. The value is saved by column
     * update when the statistic has a database id, otherwise by insert, and the statistics row is
     * redrawn.
     */
    private void updateFollowers(boolean increment, boolean postToBus){
        Story story = storyManager.getStory();
        int nrFollowers = 0;
        StoryMetadata storyMetadata = story.getStoryMetadata();
        if (storyMetadata != null) {
            Statistic statistic = storyMetadata.getStatistics();

            if (statistic != null) {
                nrFollowers = statistic.getNrOfFollowers();
            } else {
                statistic = new Statistic();
            }

            int prevFollowers = nrFollowers;
            if (increment) {
                prevFollowers++;
            } else {
                if (prevFollowers > 0) {
                    prevFollowers--;
                }
            }
            statistic.setNrOfFollowers(prevFollowers);
            statistic.setStoryMetadata(storyMetadata);
            storyMetadata.setStatistics(statistic);
            story.setStoryMetadata(storyMetadata);

            if (statistic.get_id() != null) {
                DbUpdateObj<Statistic> statisticDbUpdateObj = new DbUpdateObj<>(statistic, "nr_of_followers", prevFollowers);
                getLocalDataRepository().makeDbUpdate(statisticDbUpdateObj, null);
            } else {
                DbInsertObj<Statistic> statisticDbInsertObj = new DbInsertObj<>(statistic);
                getLocalDataRepository().makeDbInsert(statisticDbInsertObj, null);
            }

            if (postToBus) {
                EventBus.getDefault().post(new StoryFollowedEvent(increment, prevFollowers));
            }
            displayStatistics();
        }
    }

    /**
     * Runs only with a network connection. The comments are fetched first, then the view event is
     * logged and the comments dialog is shown with the story refs and author userRef. Any
     * exception from building or showing the dialog is caught and printed rather than thrown.
     */
    private void getCommentsForStory(){
        if (AppUtils.haveNetworkConnection(getContext())) {
            getRetrofitRemoteDataRepository().getStoryComments(getToken(), storyManager.getStory().getServerId(),
                    storyManager.getStory().getDevice(), new GetStoryCommentsRequestListener() {
                        @Override
                        public void onRequestFailed(Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onRequestSuccess(GetCommentsResponseObject getCommentsResponseObject) {
                            // put event
                            EventFactory eventFactory = new EventFactory(getActivity(), AppEventType.VIEW_COMMENT_STORY_PAGE, storyManager.getStory());
                            eventFactory.syncEvent(getRetrofitRemoteDataRepository());
                            try {
                                CommentsFragment commentsFragment = CommentsFragment.newInstance(getCommentsResponseObject.getComments(),
                                        storyManager.getStory().getServerId(), storyManager.getStory().getDevice(),
                                        storyManager.getStory().getUserRef(), PathType.STORY_COVER_PATH);
                                commentsFragment.show(getFragmentManager(), CommentsFragment.class.getName());
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    /**
     * Does nothing for a story already in the library. The local library row carries the full
     * story, while the uploaded copy carries only the user and story refs with a null story. A
     * topic subscription for the story is added to the user as well.
     */
    private void followStory(final Story story) {
        if (!story.getAddedToLib()) {
            story.setAddedToLib(true);
            LibraryItem libraryItem = new LibraryItem(AuthUtils.Companion.getInstance().getLoggedUserId(getContext()),
                    story.getServerId(), story.getDevice(), story);
            DbInsertObj<LibraryItem> libraryItemDbInsertObj = new DbInsertObj<>(libraryItem);
            getLocalDataRepository().makeDbInsert(libraryItemDbInsertObj, null);

            UserSubscriptionsUtils.addSubscriptionToUser(getContext(),
                    Subscription.createStoryTopicSubscription(libraryItem.getStory()));

            final LibraryItem uploadObj = new LibraryItem(libraryItem.getUserRef(), libraryItem.getStoryIdRef(),
                    libraryItem.getStoryDeviceRef(), null);
            addOnServer(uploadObj, false);
        }
    }

    /**
     * The current time in milliseconds goes with the request. Without a connection, on
     * onRequestFailed or onRequestFailure, or on a second reauthorization, the item is queued for
     * sync. The first reauthorization repeats the call once with retryUploadEnabled true.
     */
    private void addOnServer(final LibraryItem uploadObj, final boolean retryUploadEnabled) {
        if (AppUtils.haveNetworkConnection(getContext())) {
            getRetrofitRemoteDataRepository().addStoryToLibrary(getToken(), uploadObj, new Date().getTime(),
                    new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, retryUploadEnabled) {
                        @Override
                        public void onRequestSuccess(PostResult postResult) {
                            SLog.d(getClass().getName(), postResult.getMessage());
                        }

                        @Override
                        public void onRequestFailed(Throwable throwable) {
                            throwable.printStackTrace();
                            addStoryToLibUploadFailed(uploadObj);
                        }

                        @Override
                        public void onRequestFailure(PostResult postResult) {
                            addStoryToLibUploadFailed(uploadObj);
                        }

                        @Override
                        public void onReauthorizedRetry() {
                            if (retryUploadEnabled) {
                                addStoryToLibUploadFailed(uploadObj);
                            } else {
                                addOnServer(uploadObj, true);
                            }
                        }
                    });
        } else {
            // save in db that there is something to sync
            addStoryToLibUploadFailed(uploadObj);
        }
    }

    /**
     * Does nothing unless the story is in the library. The library row is deleted by story_idref
     * and story_deviceref. The chapter list is copied before the delete and set back on the story
     * afterwards, so the object keeps its chapters. The topic subscription is removed and the
     * removal is uploaded.
     */
    private void unfollowStory(Story story) {
        if (story != null && story.getAddedToLib()) {
            story.setAddedToLib(false);
            List<Chapter> chapterList = new ArrayList<>();
            if (story.getChapterList() != null) {
                chapterList.addAll(story.getChapterList());
            }

            String whereClauseCol1 = "story_idref";
            int whereClauseColVal1 = story.getServerId();
            String whereClauseCol2 = "story_deviceref";
            long whereClauseColVal2 = story.getDevice();
            DbDeleteObj dbDeleteObj = new DbDeleteObj(whereClauseCol1, whereClauseColVal1, whereClauseCol2, whereClauseColVal2, RepositoryType.LIBRARY_ITEM_TYPE);
            getLocalDataRepository().makeDbDelete(dbDeleteObj, null);

            story.setChapters(chapterList);

            UserSubscriptionsUtils.removeSubscriptionFromUser(getContext(),
                    Subscription.createStoryTopicSubscription(story));

            final LibraryItem uploadObj = new LibraryItem(AuthUtils.Companion.getInstance().getLoggedUserId(getContext()),
                    story.getServerId(), story.getDevice(), null);
            removeFromServer(uploadObj, false);
        }
    }

    /**
     * Same retry and queueing pattern as addOnServer. Failures reported through onRequestFailure
     * and a second reauthorization are queued for sync, as is a missing connection.
     */
    private void removeFromServer(final LibraryItem uploadObj, final boolean retryUploadEnabled) {
        if (AppUtils.haveNetworkConnection(getContext())) {
            getRetrofitRemoteDataRepository().removeStoryFromLibrary(getToken(), uploadObj, new Date().getTime(),
                    new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, retryUploadEnabled) {
                        @Override
                        public void onRequestSuccess(PostResult postResult) {
                            SLog.d(getClass().getName(), postResult.getMessage());
                        }

                        @Override
                        public void onRequestFailure(PostResult postResult) {
                            removeStoryFromLibUploadFailed(uploadObj);
                        }

                        @Override
                        public void onReauthorizedRetry() {
                            if (retryUploadEnabled) {
                                removeStoryFromLibUploadFailed(uploadObj);
                            } else {
                                removeFromServer(uploadObj, true);
                            }
                        }
                    });
        } else {
            // save in db that something needs to be synced
            removeStoryFromLibUploadFailed(uploadObj);
        }
    }

    /**
     * save in db that something needs to be synced
     */
    private void addStoryToLibUploadFailed(final LibraryItem uploadObj) {
        Synchronizer.addStoryToLibSync().saveEntryInSyncTable(uploadObj);
    }

    /**
     * save in db that something needs to be synced
     */
    private void removeStoryFromLibUploadFailed(final LibraryItem uploadObj) {
        Synchronizer.removeStoryFromLibSync().saveEntryInSyncTable(uploadObj);
    }

    /**
     * Couldn't make the story like network request on server => save it in db to sync it later on.
     */
    private void likeStoryOnServerFailed(final ShareStoryInteractionObject uploadObj) {
        Synchronizer.uploadStoryInteractionSync().saveEntryInSyncTable(uploadObj);
    }

    /**
     * Returns early when detached. The story counts as liked as soon as any interaction lists a
     * profile with the saved user's server id and device. The break leaves the profile loop, and
     * the outer check then leaves the interaction loop. The result overwrites the local like
     * state, and the footer is redrawn only while the view is bound.
     */
    private GetStoryInteractionsRequestListener getLikeStoryInteractionsRequestListener = new GetStoryInteractionsRequestListener() {
        @Override
        public void onRequestFailed(Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onRequestSuccess(StoryInteractionList storyInteractionList) {
            if (getContext() == null) {
                return;
            }
            boolean wasLiked = false;
            if (storyInteractionList != null && !storyInteractionList.isEmpty()) {
                for (StoryInteraction storyInteraction : storyInteractionList) {
                    if (storyInteraction.getProfiles() != null && !storyInteraction.getProfiles().isEmpty()) {
                        for (Profile profile : storyInteraction.getProfiles()) {
                            if (AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()) != null
                                    && AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()).getServerId()
                                    .equals(profile.getServerId())
                                    && AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()).getDevice()
                                    .equals(profile.getDevice())) {
                                wasLiked = true;
                                break;
                            }
                        }
                        if (wasLiked) {
                            break;
                        }
                    }
                }
            }
            if (wasLiked) {
                storyManager.getStory().likeStory(getContext(), true);
            } else {
                storyManager.getStory().likeStory(getContext(), false);
            }
            if (likesText != null) {
                updateFooter(storyManager.getStory());
            }
        }
    };

    /**
     * Works like the like listener, but the match sets the story's addedToLib flag, so the
     * server's answer replaces the follow state that was loaded locally.
     */
    private GetStoryInteractionsRequestListener getFollowStoryInteractionsRequestListener = new GetStoryInteractionsRequestListener() {
        @Override
        public void onRequestFailed(Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onRequestSuccess(StoryInteractionList storyInteractionList) {
            if (getContext() == null) {
                return;
            }
            boolean wasFollowedOnServer = false;
            if (storyInteractionList != null && !storyInteractionList.isEmpty()) {
                for (StoryInteraction storyInteraction : storyInteractionList) {
                    if (storyInteraction.getProfiles() != null && !storyInteraction.getProfiles().isEmpty()) {
                        for (Profile profile : storyInteraction.getProfiles()) {
                            if (AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()) != null
                                    && AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()).getServerId()
                                    .equals(profile.getServerId())
                                    && AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()).getDevice()
                                    .equals(profile.getDevice())) {
                                wasFollowedOnServer = true;
                                break;
                            }
                        }
                        if (wasFollowedOnServer) {
                            break;
                        }
                    }
                }
            }
            if (wasFollowedOnServer) {
                storyManager.getStory().setAddedToLib(true);
            } else {
                storyManager.getStory().setAddedToLib(false);
            }
            if (likesText != null) {
                updateFooter(storyManager.getStory());
            }
        }
    };

    /**
     * Undoes the registration and binding from onCreateView. After unbind the view fields are
     * null, which the late callbacks above check for.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregister from eventbus
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
