package com.elbetra.sweekandroid.ui.fragments.reading;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Copyright;
import com.elbetra.sweekandroid.datamodels.Language;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.ProfileList;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryInteraction;
import com.elbetra.sweekandroid.datamodels.StoryInteractionList;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.StoryRating;
import com.elbetra.sweekandroid.datamodels.Subscription;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.datasource.local.DbUtils;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.api.HttpCallUtils;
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
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.events.path.ActionType;
import com.elbetra.sweekandroid.events.path.PathEvent;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.activities.flagging.ReportStoryActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ProfileListActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;
import com.elbetra.sweekandroid.ui.activities.reading.tableofcontents.ChapterOverviewActivity;
import com.elbetra.sweekandroid.ui.activities.reading.main.ReadingActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.share.ShareDialogFragment;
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

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StoryCoverFragment extends BaseFragment implements ObservableScrollViewCallbacks
{
    /**
     * Key for the scroll offset of parentScrollView in the instance state bundle, written by
     * saveDataToBundle and read by retrieveDataFromBundle.
     */
    private static final String SCROLL_VIEW_POSITION_KEY = "SCROLL_VIEW_POSITION_KEY";
    /**
     * Key for isFooterVisible in the instance state bundle.
     */
    private static final String BOTTOM_BAR_VISIBLE = "BOTTOM_BAR_VISIBLE";

    /**
     * Saved reading progress for this story, loaded by checkStoryProgress only when the story is
     * in the user's library. It stays null when there is none. A non-null value picks the chapter
     * title and "continue" label, is passed as extras to the reading screen, and selects the "read
     * before" follow event.
     */
    private Bundle storyBundle;
    /**
     * Wrapper around the story currently shown, replaced on every reload from the database,
     * network, events or restored state. Handlers read it afresh each time instead of keeping a
     * story of their own.
     */
    private StoryManager storyManager;
    /**
     * Screen the user came from, taken from the arguments. It is forwarded to the reading and
     * contents screens and used for path events on follow, so it may be null.
     */
    private PathType pathType;

    @Bind(R.id.parentScrollView)
    protected ObservableScrollView parentScrollView;

    @Bind(R.id.storyCoverImageView)
    protected ImageView storyCoverImageView;

    @Bind(R.id.storyTitleTextView)
    protected TextView storyTitleTextView;

    @Bind(R.id.storyCoverAuthorTextView)
    protected TextView storyCoverAuthorTextView;

    @Bind(R.id.verifiedImageView)
    protected ImageView verifiedImageView;

    @Bind(R.id.keeperImageView)
    protected ImageView keeperImageView;

    @Bind(R.id.timeToReadTextView)
    protected TextView timeToReadTextView;

    @Bind(R.id.timeToReadContainer)
    protected LinearLayout timeToReadContainer;

    @Bind(R.id.storyDescriptionTextView)
    protected TextView storyDescriptionTextView;

    @Bind(R.id.chapterTitle)
    protected TextView chapterTitleTextView;

    /**
     * Its label switches between start-reading and continue-reading text, depending on whether a
     * saved chapter title was found.
     */
    @Bind(R.id.see_toc_text_view2)
    TextView continueReadingText;

    /**
     * Opens the reading screen when tapped; hidden when the story has no chapters.
     */
    @Bind(R.id.readStoryLayout)
    protected TextView readStoryLayout;

    @Bind(R.id.reportTextView)
    TextView reportTextView;

    @Bind(R.id.partsTextView)
    protected TextView partsTextView;

    @Bind(R.id.genresParentLayout)
    protected LinearLayout genresParentLayout;

    @Bind(R.id.genresTextView)
    protected TextView genresTextView;

    @Bind(R.id.statusTextView)
    protected TextView statusTextView;

    @Bind(R.id.ratingTextView)
    protected TextView ratingTextView;

    @Bind(R.id.copyrightTextView)
    protected TextView copyrightTextView;

    @Bind(R.id.stats_comments_text_view)
    TextView statsCommentsTextView;

    @Bind(R.id.stats_followers_text_view)
    TextView statsFollowersTextView;

    @Bind(R.id.stats_likes_text_view)
    TextView statsLikesTextView;

    @Bind(R.id.stats_reads_text_view)
    TextView statsReadsTextView;

    @Bind(R.id.languageContainer)
    LinearLayout languageContainer;

    @Bind(R.id.tagsContainer)
    LinearLayout tagsContainer;

    @Bind(R.id.languageTextView)
    TextView languageTextView;

    /**
     * Bottom entry to the reading screen, hidden along with seeTOCContainer when the story has no
     * chapters.
     */
    @Bind(R.id.nextChParentLayout)
    LinearLayout nextChParentLayout;

    @Bind(R.id.seeTOCContainer)
    RelativeLayout seeTOCContainer;

    /**
     * Bottom action bar; endOfScrollToolbarAnimate slides it by changing its translationY.
     */
    @Bind(R.id.footer)
    LinearLayout footer;

    /**
     * Shown together with the footer when the view is created, and set to GONE on the first frame
     * of any footer animation.
     */
    @Bind(R.id.invisible_footer)
    View invisible_footer;

    /**
     * Tapping anywhere in the content toggles the bottom bar through showFooter.
     */
    @Bind(R.id.contentLayout)
    LinearLayout contentLayout;

    /**
     * The four stats containers get their click listeners in displayStatistics, and only when
     * statistics are present.
     */
    @Bind(R.id.stats_likes_container)
    LinearLayout stats_likes_container;

    @Bind(R.id.stats_followers_container)
    LinearLayout stats_followers_container;

    @Bind(R.id.stats_comments_container)
    LinearLayout stats_comments_container;

    @Bind(R.id.stats_reads_container)
    LinearLayout stats_reads_container;
    /**
     * Exactly one of this and defProfileImageContainer is made visible, depending on whether the
     * author profile has an image URL.
     */
    @Bind(R.id.profile_image_container)
    RelativeLayout profileImageContainer;

    @Bind(R.id.default_profile_image_container)
    RelativeLayout defProfileImageContainer;

    @Bind(R.id.profile_image_view)
    ImageView profileImageView;

    /**
     * Shows the author's initial on the default avatar.
     */
    @Bind(R.id.text)
    TextView usernameLetterText;

    /**
     * Follow, like, comment and share controls of the bottom bar; updateFooter sets their state
     * and click listeners.
     */
    @Bind(R.id.follow_text)
    TextView followText;

    @Bind(R.id.likes_text)
    TextView likesText;

    @Bind(R.id.comments_text)
    TextView commentsText;

    @Bind(R.id.share_text)
    TextView shareText;

    /**
     * Whether the bottom bar is meant to be shown. showFooter flips it, and it survives recreation
     * through BOTTOM_BAR_VISIBLE.
     */
    private boolean isFooterVisible = true;
    /**
     * Counts network fetches made because the database had no row for this story.
     */
    private int retries = 0;
    /**
     * Counts network fetches made because the stored story lacked metadata or an author profile.
     */
    private int retriesMetadata = 0;
    /**
     * Neither counter is reset, so each of the two cases triggers at most one network fetch per
     * fragment instance, even when RefreshContentEvent queries the database again.
     */
    private static final int MAX_RETRIES = 1;

    /**
     * Facebook SDK callback manager, handed to every ShareRequestListener below and fed activity
     * results in onActivityResult.
     */
    private CallbackManager callbackManager;

    //Dialog
    private GenericTextDialogFragment dialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The arguments carry the story under STORY_KEY and the optional source path under
        // SOURCE_PATH_KEY. The StoryManager has to exist before getStoryFromDb, which reads the
        // server id and device from it.
        if (getArguments() != null)
        {
            Story story = (Story) getArguments().getSerializable("STORY_KEY");
            pathType = (PathType) getArguments().getSerializable("SOURCE_PATH_KEY");
            storyManager = new StoryManager(story);
            getStoryFromDb();
        }

        // Created here so it exists before any like or follow request passes it on and before
        // onActivityResult forwards to it.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void viewCreated(View view)
    {
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.story_cover_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Pairs with the unregister in onDestroyView, so the onEvent methods receive events only
        // while the view exists.
        EventBus.getDefault().register(this);

        // Binding must happen before any @Bind field is touched; every line below and the display
        // methods depend on it.
        ButterKnife.bind(this, view);

        // Only onUpOrCancelMotionEvent does any work among the scroll callbacks.
        parentScrollView.setScrollViewCallbacks(this);

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFooter();
            }
        });

        // Both bars start from the current flag value.
        footer.setVisibility(isFooterVisible ? View.VISIBLE : View.GONE);
        invisible_footer.setVisibility(isFooterVisible ? View.VISIBLE : View.GONE);

        // Asks the server for LIKE interactions on this story, identified by server id and device.
        // getStoryInteractionsRequestListener then sets the local liked flag by checking whether
        // the saved user's profile is among the likers.
        FilterObject filterObject = new FilterObject();
        FilterByObject filterByObject = new FilterByObject();
        filterByObject.setInteractionType(StoryInteractionType.LIKE.getInteractionType());
        filterByObject.setStoryId(storyManager.getStory().getServerId());
        filterByObject.setStoryDevice(storyManager.getStory().getDevice());

        filterObject.setFilterByObject(filterByObject);

        HttpCallUtils.getInstance().getStoryInteractions(getContext(), getSpiceManager(), filterObject, getStoryInteractionsRequestListener);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding lets the callback manager given to ShareRequestListener receive activity
        // results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //STORY METADATA

    private void getStoryFromDb()
    {
        //Retrieve Data if available
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Server id plus device is the pair that identifies a story throughout this class.
        params.put("server_id", storyManager.getStory().getServerId());
        params.put("device", storyManager.getStory().getDevice());
        QueryParam queryParam = new QueryParam(params, RepositoryType.STORY_REPOSITORY_TYPE);
        DbUtils.makeDbQuery(queryParam, queryStoryOpListener);
    }

    /**
     * Decides what to do after the database lookup. If a story is found with metadata and a
     * profile, it is shown. If it is found without them, the first call fetches from the network
     * (retriesMetadata 0 to 1) and later calls show the local copy as it is. If no story is found,
     * the first call fetches and later calls show nothing.
     */
    private DbOperationListener queryStoryOpListener = new DbOperationListener()
    {
        @Override
        public void onSuccess(DbOperationResult dbOperationResult)
        {
            if (dbOperationResult != null && dbOperationResult.getResults() != null && !dbOperationResult.getResults().isEmpty())
            {
                // Only the first row is used; the query is keyed on server id and device.
                Story story = (Story) dbOperationResult.getResults().get(0);
                if (story.getStoryMetadata() == null || story.getStoryMetadata().getProfile() == null)
                {
                    if (retriesMetadata < MAX_RETRIES)
                    {
                        retriesMetadata++;
                        requestStory();
                    } else
                    {
                        showStory(story);
                    }
                } else
                {
                    showStory(story);
                }
            } else
            {
                // With no local row and the fetch already spent, nothing is redrawn and the screen
                // keeps whatever it showed.
                if (retries < MAX_RETRIES)
                {
                    retries++;
                    requestStory();
                }
            }
        }

        // Database errors leave the screen unchanged.
        @Override
        public void onFailed()
        {

        }
    };

    /**
     * A null story is ignored. Otherwise the story is adjusted for the logged-in author, wrapped
     * in a new StoryManager, and drawn.
     */
    private void showStory(Story story)
    {
        if (story != null)
        {
            // For the logged user's own story, attach the saved profile so the author's image is shown instead of a random one
            if (AuthUtils.getInstance().getLoggedUserId(getContext()) != -1 && story.getUserRef() != null && story.getUserRef().equals(AuthUtils.getInstance().getLoggedUserId(getContext())))
            {
                // Metadata is created when missing so the saved profile has somewhere to attach.
                if (story.getStoryMetadata() == null)
                {
                    story.setStoryMetadata(StoryMetadata.createStoryMetadataForStory(story));
                }
                story.getStoryMetadata().setProfile(AuthUtils.getInstance().getSavedUserProfile(getContext()));
            }

            // For the logged user's own story, the cover is built from the story that
            // LiveStoryProcessor.getPublishedChaptersStory returns rather than the stored one. The
            // library flag is copied across so the follow button still matches the original story.
            Story liveStory = story;
            if (AuthUtils.getInstance().isUserLoggedIn(getContext()) && story.getUserRef() != null && story.getUserRef().equals(AuthUtils.getInstance().getLoggedUserId(getContext())))
            {
                LiveStoryProcessor liveStoryProcessor = new LiveStoryProcessor(story);
                liveStory = liveStoryProcessor.getPublishedChaptersStory();
                liveStory.setAddedToLib(story.getAddedToLib());
            }

            // Replaced before checkStoryProgress and showStoryDetails, which both read from
            // storyManager.
            storyManager = new StoryManager(liveStory);

            // Progress must load first because showStoryDetails uses storyBundle to pick the
            // chapter title and reading label.
            checkStoryProgress();
            showStoryDetails();
        }
    }

    /**
     * Fetches the full story. On success it is stored locally and becomes the current story; on
     * failure the existing story is kept. Both paths go on to requestStoryMetadata, so the screen
     * is only redrawn once metadata arrives.
     */
    private void requestStory()
    {
        HttpCallUtils.getInstance().getStory(false, getContext(), getSpiceManager(), storyManager.getStory().getServerId(), storyManager.getStory().getDevice(), new GetStoryRequestListener()
        {
            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                spiceException.printStackTrace();
                requestStoryMetadata();
            }

            @Override
            public void onRequestSuccess(Story story)
            {
                DbInsertObj<Story> dbInsertObj = new DbInsertObj<Story>(story);
                DbUtils.makeDbInsert(dbInsertObj);
                // Swapped before the metadata request so that request and the later showStory use
                // the fetched story.
                storyManager = new StoryManager(story);
                requestStoryMetadata();
            }
        });
    }

    /**
     * Also called from StoryStatsUpdatedEvent to refresh counts. On success the metadata is
     * stored, attached to the current story and redrawn through showStory; on failure only the
     * stack trace is printed.
     */
    private void requestStoryMetadata()
    {
        HttpCallUtils.getInstance().getStoryMetadata(getContext(), getSpiceManager(), storyManager.getStory().getServerId(), storyManager.getStory().getDevice(), new GetStoryMetadataRequestListener()
        {
            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(StoryMetadata storyMetadata)
            {
                DbInsertObj<StoryMetadata> dbInsertObj = new DbInsertObj<StoryMetadata>(storyMetadata);
                DbUtils.makeDbInsert(dbInsertObj);

                Story story = storyManager.getStory();
                story.setStoryMetadata(storyMetadata);
                showStory(story);
            }
        });
    }

    /**
     * Runs from network and event callbacks, so the context may already be gone. Stories whose
     * server id is -1 are skipped.
     */
    private void checkStoryProgress()
    {
        if (storyManager != null && storyManager.getStory() != null && storyManager.getStory().getServerId() != -1 && getContext() != null)
        {
            // Progress is stored per story under a key built from server id and device; story 42
            // on device 7 uses STORIES_SHARED_PREF_42_7.
            Bundle bundle = SharedPreferencesManager.getInstance().loadPreferencesBundle(new WeakReference<Context>(getContext()), "SAVE_BUNDLE_SHARED_PREF", String.format("STORIES_SHARED_PREF_%s_%s", storyManager.getStory().getServerId(), storyManager.getStory().getDevice()));

            // Counts as progress when a current chapter id is set, or when the scroll position
            // stored for that chapter is not zero. For chapter 5 on device 7 the scroll key is
            // SCROLL_POSITION_5_7.
            if (bundle != null
                    && (bundle.getInt(String.format("SCROLL_POSITION_%s_%s", bundle.getInt("CURRENT_CHAPTER_ID_KEY", -1), bundle.getLong("CURRENT_CHAPTER_DEVICE_KEY", -1L))) != 0
                    || bundle.getInt("CURRENT_CHAPTER_ID_KEY", -1) != -1))
            {
                // For a story not in the library, the saved progress is overwritten with a reset
                // bundle (scroll 0, chapter id -1, device -1). Next time the check above finds no
                // progress.
                if (!storyManager.getStory().getAddedToLib())
                {
                    Bundle cleanBundle = new Bundle();
                    cleanBundle.putInt(String.format("SCROLL_POSITION_%s_%s", bundle.getInt("CURRENT_CHAPTER_ID_KEY", -1), bundle.getLong("CURRENT_CHAPTER_DEVICE_KEY", -1L)), 0);
                    cleanBundle.putInt("CURRENT_CHAPTER_ID_KEY", -1);
                    cleanBundle.putLong("CURRENT_CHAPTER_DEVICE_KEY", -1L);

                    SharedPreferencesManager.getInstance().savePreferencesBundle(new WeakReference<Context>(getContext()), "SAVE_BUNDLE_SHARED_PREF", String.format("STORIES_SHARED_PREF_%s_%s", storyManager.getStory().getServerId(), storyManager.getStory().getDevice()), cleanBundle);
                } else
                {
                    // For a library story, the bundle is kept for the reading screen. The current
                    // chapter is set on the manager only when both id and device are present.
                    storyBundle = bundle;

                    int chId = storyBundle.getInt("CURRENT_CHAPTER_ID_KEY", -1);
                    long chDevice = storyBundle.getLong("CURRENT_CHAPTER_DEVICE_KEY", -1l);

                    if (chId != -1 && chDevice != -1l)
                    {
                        storyManager.setCurrentChapter(chId, chDevice);
                    }
                }
            }
        }
    }

    /**
     * A story coming back from another screen replaces the current one when the server ids match;
     * device is not compared here. The screen and footer are then redrawn.
     */
    public void onEvent(final StoryCoverBackClickEvent storyClickedEvent)
    {
        Story clickedStory = storyClickedEvent.getStory();
        if (clickedStory != null && clickedStory.getServerId() == storyManager.getStory().getServerId())
        {
            storyManager = new StoryManager(clickedStory);
            checkStoryProgress();
            showStoryDetails();
            updateFooter(storyClickedEvent.getStory());
        }
    }

    /**
     * This fragment is registered too, so its own posts from onFollowClicked and the unfollow
     * listener also arrive here; that is how the shown follower count changes after a tap.
     * sendEvent false keeps updateFollowers from posting again.
     */
    public void onEvent(final StoryFollowedEvent storyFollowedEvent)
    {
        updateFollowers(storyFollowedEvent.isFollowed(), false);
    }

    public void onEvent(final StoryStatsUpdatedEvent storyStatsUpdatedEvent)
    {
        // Id and device must both match before metadata is fetched again to refresh counts.
        if (storyStatsUpdatedEvent.getStoryId().equals(storyManager.getStory().getServerId()) && storyStatsUpdatedEvent.getStoryDevice().equals(storyManager.getStory().getDevice()))
        {
            requestStoryMetadata();
        }
    }

    /**
     * Applies a new comment count. It is written into each statistic object present, the story is
     * saved, and showStory redraws everything.
     */
    public void onEvent(final CommentsStatsUpdatedEvent commentsStatsUpdatedEvent)
    {
        if(storyManager.getStory() != null)
        {
            if (storyManager.getStory().getServerId() == commentsStatsUpdatedEvent.getStoryId() && storyManager.getStory().getDevice() == commentsStatsUpdatedEvent.getStoryDevice())
            {
                int nrOfComments = commentsStatsUpdatedEvent.getNrComments();
                if (storyManager.getStory().getStoryMetadata() != null && storyManager.getStory().getStoryMetadata().getStatistics() != null)
                {
                    storyManager.getStory().getStoryMetadata().getStatistics().setNrOfComments(nrOfComments);
                }
                if (storyManager.getStory().getStatistic() != null)
                {
                    storyManager.getStory().getStatistic().setNrOfComments(nrOfComments);
                }

                DbUtils.makeDbUpdate(new DbUpdateObj<Story>(storyManager.getStory()));
                showStory(storyManager.getStory());
            }
        }
    }

    /**
     * Returns without drawing unless the fragment is attached with an activity, a context and a
     * story, because it runs from asynchronous callbacks.
     */
    private void showStoryDetails()
    {
        if (isAdded() && getActivity() != null && storyManager.getStory() != null && getContext() != null)
        {
            // The footer is refreshed first, from the same story.
            updateFooter(storyManager.getStory());
            Integer coverId = storyManager.getStory() != null ? storyManager.getStory().getCoverIdRef() : Integer.valueOf(0);
            Long coverDevice = storyManager.getStory() != null ? storyManager.getStory().getCoverDeviceRef() : Long.valueOf(0L);

            storyTitleTextView.setText(storyManager.getStoryName());
            // The cover image is identified by the story's cover id and device refs.
            ImageManager.newInstance(getContext(), getSpiceManager()).displayImage(ImageManager.ImageType.COVER_IMAGE_TYPE, coverId, coverDevice, storyCoverImageView);

            displayStatistics();

            storyCoverAuthorTextView.setVisibility(View.VISIBLE);
            storyCoverAuthorTextView.setText(storyManager.getAuthorName(getContext()));
            // Returning false leaves the touch unconsumed, so the view's normal handling still
            // runs after the profile is opened.
            storyCoverAuthorTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    openAuthorProfileView();

                    return false;
                }
            });
            // Badges and avatar are set only when metadata carries a profile; otherwise those
            // views keep their previous state.
            if (storyManager.getStoryMetadata() != null && storyManager.getStoryMetadata().getProfile() != null)
            {
                Profile profile = storyManager.getStoryMetadata().getProfile();

                // Verified wins over keeper when a profile has both.
                if (profile.isVerified())
                {
                    verifiedImageView.setVisibility(View.VISIBLE);
                    keeperImageView.setVisibility(View.GONE);
                } else if (profile.isSweekKeeper())
                {
                    verifiedImageView.setVisibility(View.GONE);
                    keeperImageView.setVisibility(View.VISIBLE);
                } else
                {
                    verifiedImageView.setVisibility(View.GONE);
                    keeperImageView.setVisibility(View.GONE);
                }
                // A profile with an image URL gets its real image, loaded by id and device refs.
                // Otherwise a drawable avatar is used with the author's initial.
                if (profile.getProfileImageUrl() != null)
                {
                    defProfileImageContainer.setVisibility(View.GONE);
                    profileImageContainer.setVisibility(View.VISIBLE);
                    profileImageContainer.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            openAuthorProfileView();

                            return false;
                        }
                    });
                    ImageManager.newInstance(getContext(), getSpiceManager()).displayImage(ImageManager.ImageType.PROFILE_IMAGE_TYPE, profile.getProfileImageIdRef(), profile.getProfileImageDeviceRef(),
                            profileImageView);
                }
                else {
                    defProfileImageContainer.setVisibility(View.VISIBLE);

                    Drawable profileImage;
                    // Uses the own-avatar drawable when the author's server id equals the saved
                    // user's, and a random one for other authors or when no profile is saved.
                    if (AuthUtils.getInstance().getSavedUserProfile(getContext()) != null)
                    {
                        if (profile.getServerId() != AuthUtils.getInstance().getSavedUserProfile(getContext()).getServerId())
                        {
                            profileImage = AppUtils.getRandomProfileDrawable(getContext());
                        }
                        else
                        {
                            profileImage = AppUtils.getMyRandomProfileDrawable(getContext());
                        }
                    }
                    else
                    {
                        profileImage = AppUtils.getRandomProfileDrawable(getContext());
                    }

                    defProfileImageContainer.setBackgroundDrawable(profileImage);
                    defProfileImageContainer.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            openAuthorProfileView();

                            return false;
                        }
                    });
                    profileImageContainer.setVisibility(View.GONE);
                    // Takes the first character of the username in upper case; "reader" becomes
                    // "R".
                    usernameLetterText.setText(String.valueOf(profile.getUsername().charAt(0)).toUpperCase());
                }
            }

            // Newlines become br tags before HTML parsing, which would otherwise collapse them;
            // "a\nb" becomes "a<br>b".
            storyDescriptionTextView.setText(Html.fromHtml(storyManager.getStoryDescription().replaceAll("\n", "<br>")));
            storyDescriptionTextView.setLinksClickable(false);
            // Web URLs are turned into links, and CustomMovementMethod handles taps on them. A tap
            // elsewhere on the text toggles the bottom bar like the content does.
            storyDescriptionTextView.setAutoLinkMask(Linkify.WEB_URLS);
            storyDescriptionTextView.setMovementMethod(new CustomMovementMethod(getContext(), getSpiceManager()));
            storyDescriptionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFooter();
                }
            });
            Linkify.addLinks(storyDescriptionTextView, Linkify.WEB_URLS);

            // More than one chapter gives the formatted count, so 3 gives the plural string with
            // 3. One or zero chapters give the single-part string.
            partsTextView.setText(storyManager.getNoOfChapters() > 1 ? String.format(getString(R.string.no_of_parts_in_story_cover), storyManager.getNoOfChapters()) : getString(R.string.one_part_story_cover));

            // When only category refs are stored, up to two categories are looked up in the
            // defaults. Refs that are not found are dropped, and the list is kept on the story for
            // later renders.
            if (storyManager.getStory().getCategories() == null && storyManager.getStory().getCategoryRef() != null)
            {
                List<Category> categories = new ArrayList<>();
                Category category = AppUtils.getDefaultCategories().get(storyManager.getStory().getCategoryRef());
                Category category2 = AppUtils.getDefaultCategories().get(storyManager.getStory().getCategoryRef1());

                if (category != null)
                {
                    categories.add(category);
                }
                if (category2 != null)
                {
                    categories.add(category2);
                }
                storyManager.getStory().setCategories(categories);
            }
            if (storyManager.getStory().getCategories() != null && !storyManager.getStory().getCategories().isEmpty())
            {
                // Two categories are shown as "A, B". Any other count shows only the first name,
                // so three categories show just the first.
                if (storyManager.getStory().getCategories().size() == 2)
                {
                    String categoriesString = storyManager.getStory().getCategories().get(0).getName() + ", " + storyManager.getStory().getCategories().get(1).getName();
                    genresTextView.setText(categoriesString);
                } else
                {
                    genresTextView.setText(storyManager.getStory().getCategories().get(0).getName());
                }
            } else
            {
                genresParentLayout.setVisibility(View.GONE);
            }

            // Completed stories show their completion date; others show the last modified date.
            statusTextView.setText(
                    storyManager.isStoryCompleted() ? storyManager.getCompletedDate(getContext())
                            : storyManager.getLastModifiedDate(getContext())
            );

            // An unknown rating key, or no rating at all, falls back to the "safe" rating.
            if (storyManager.getStoryMetadata() != null && storyManager.getStoryMetadata().getRating() != null)
            {
                StoryRating storyRating = AppUtils.getDefaultStoryRatings().get(storyManager.getStoryMetadata().getRating());
                if (storyRating == null)
                {
                    storyRating = AppUtils.getDefaultStoryRatings().get("safe");
                }
                ratingTextView.setText(storyRating.getRatingName());
            } else
            {
                ratingTextView.setText(AppUtils.getDefaultStoryRatings().get("safe").getRatingName());
            }

            if (storyManager.getStory().getCopyright() == null && storyManager.getStory().getCopyrightRef() != null)
            {
                Copyright copyright = AppUtils.getDefaultCopyrights().get(storyManager.getStory().getCopyrightRef());
                storyManager.getStory().setCopyright(copyright);
            }

            if (storyManager.getStory().getCopyright() == null)
            {
                copyrightTextView.setVisibility(View.GONE);
            } else
            {
                copyrightTextView.setText(Html.fromHtml("&#169; " + storyManager.getStory().getCopyright().getName()));
            }

            if (storyManager.getStory().getStoryLanguage() != null)
            {
                // The language code is looked up in the default list; an unknown code or no code
                // hides the row.
                Language language = Language.getDefaultLanguages(getContext()).get(storyManager.getStory().getStoryLanguage());
                if (language != null)
                {
                    languageTextView.setText(language.getLanguageName());
                } else
                {
                    languageContainer.setVisibility(View.GONE);
                }
            } else
            {
                languageContainer.setVisibility(View.GONE);
            }

            // Cleared first so repeated renders do not stack several tag layouts.
            tagsContainer.removeAllViews();
            if (storyManager.getStory().getTags() != null)
            {
                TagsLayout tagsLayout = new TagsLayout(getContext(), storyManager.getStory().getTags());
                tagsContainer.addView(tagsLayout);
            }

            // With a saved chapter whose title is found, that title is shown with the continue
            // label; otherwise the first chapter's title with the start label. A saved chapter 5
            // titled "Dawn" shows "Dawn".
            if (storyManager.getChapters() != null && !storyManager.getChapters().isEmpty())
            {
                String title = null;
                if (storyBundle != null && storyBundle.containsKey("CURRENT_CHAPTER_ID_KEY"))
                {
                    int chId = storyBundle.getInt("CURRENT_CHAPTER_ID_KEY");
                    long chDevice = storyBundle.getLong("CURRENT_CHAPTER_DEVICE_KEY");

                    title = storyManager.getChapterTitleForId(chId, chDevice);
                }

                chapterTitleTextView.setText((title != null && !title.isEmpty()) ? title : storyManager.getChapters().get(0).getTitle());
                continueReadingText.setText((title != null && !title.isEmpty()) ? R.string.continue_reading_story : R.string.start_reading_story);
            } else
            {
                // Without chapters all entry points to reading and the contents are hidden.
                nextChParentLayout.setVisibility(View.GONE);
                seeTOCContainer.setVisibility(View.GONE);
                readStoryLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs metadata with a profile; without one the tap does nothing. It compares the logged user
     * id, as a string, with the profile's user ref, and logs a view-other-profile event only when
     * they differ. The profile screen opens in both cases.
     */
    private void openAuthorProfileView()
    {
        if (storyManager.getStory().getStoryMetadata() != null && storyManager.getStory().getStoryMetadata().getProfile() != null)
        {
            Profile authorsProfile = storyManager.getStory().getStoryMetadata().getProfile();
            if (!String.valueOf(AuthUtils.getInstance().getLoggedUserId(getActivity())).equals(authorsProfile.getUserRef()))
            {
                EventFactory eventFactory = new EventFactory(getActivity(), AppEventType.VIEW_OTHER_USERS_PROFILE_FROM_STORY_PAGE, authorsProfile.getServerId(), authorsProfile.getDevice());
                eventFactory.syncEvent(getSpiceManager());
            }

            Intent viewProfile = new Intent(getContext(), ViewProfileActivity.class);
            viewProfile.putExtra("PROFILE_KEY", authorsProfile);
            startActivity(viewProfile);
        }
    }

    /**
     * Count texts come preformatted from StoryManager. The reading time row is hidden when no time
     * is available.
     */
    private void displayStatistics()
    {
        statsReadsTextView.setText(storyManager.getNrOfReads(getContext()));
        statsLikesTextView.setText(storyManager.getNrOfLikes(getContext()));
        statsCommentsTextView.setText(storyManager.getNrOfComments(getContext()));
        statsFollowersTextView.setText(storyManager.getNrOfFollowers(getContext()));

        String formattedReadTime = storyManager.getReadingTime(getActivity());
        if (formattedReadTime != null)
        {
            timeToReadContainer.setVisibility(View.VISIBLE);
            timeToReadTextView.setText(formattedReadTime);
        } else
        {
            timeToReadContainer.setVisibility(View.GONE);
        }

        // Listeners are set only when statistics exist. Reads get none, followers and likes only
        // when their counts are above zero, and comments always get one.
        if (storyManager.getStoryMetadata() != null && storyManager.getStoryMetadata().getStatistics() != null)
        {
            Statistic statistic = storyManager.getStoryMetadata().getStatistics();
            stats_reads_container.setOnClickListener(null);
            stats_followers_container.setOnClickListener(statistic.getNrOfFollowers() > 0 ? onStatsFollowersClickListener : null);
            stats_likes_container.setOnClickListener(statistic.getNrOfTU() > 0 ? onStatsLikesClickListener : null);
            stats_comments_container.setOnClickListener(onCommentsClick);
        }
    }

    //Click Listeners

    @OnClick(R.id.readStoryLayout)
    void onReadClick()
    {
        // Needs at least one chapter, like onSeeTOCClick.
        if (storyManager.getStory() != null && storyManager.getNoOfChapters() != 0)
        {
            openReadingScreen();
        }
    }

    @OnClick(R.id.seeTOCContainer)
    void onSeeTOCClick()
    {
        if (storyManager.getStory() != null && storyManager.getNoOfChapters() != 0)
        {
            openTableOfContents();
        }
    }

    @OnClick(R.id.nextChParentLayout)
    void onSeeTOCBottomClick()
    {
        // Unlike the two clicks above, this one checks only that a story exists.
        if (storyManager.getStory() != null)
        {
            openReadingScreen();
        }
    }

    @OnClick(R.id.reportTextView)
    void onReportClick()
    {
        Intent reportIntent = new Intent(getContext(), ReportStoryActivity.class);
        // The report screen receives the full story object, not the minimal copy.
        reportIntent.putExtra("STORY_KEY", storyManager.getStory());
        startActivity(reportIntent);
    }

    /**
     * Adds the saved progress keys so the reading screen can resume, plus the source path, and a
     * minimal copy of the story from StoryUtils.
     */
    private void openReadingScreen()
    {
        Intent intent = new Intent(getContext(), ReadingActivity.class);
        if (storyBundle != null)
        {
            intent.putExtras(storyBundle);
        }
        if (pathType != null)
        {
            intent.putExtra("SOURCE_PATH_KEY", pathType);
        }
        intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(storyManager.getStory()));
        getContext().startActivity(intent);
    }

    /**
     * Forwards only the current chapter id and device from the saved progress, each only when
     * present.
     */
    private void openTableOfContents()
    {
        Intent intent = new Intent(getContext(), ChapterOverviewActivity.class);
        intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(storyManager.getStory()));

        if (storyBundle != null && storyBundle.containsKey("CURRENT_CHAPTER_ID_KEY"))
        {
            intent.putExtra("CURRENT_CHAPTER_ID_KEY", storyBundle.getInt("CURRENT_CHAPTER_ID_KEY"));
        }

        if (storyBundle != null && storyBundle.containsKey("CURRENT_CHAPTER_DEVICE_KEY"))
        {
            intent.putExtra("CURRENT_CHAPTER_DEVICE_KEY", storyBundle.getLong("CURRENT_CHAPTER_DEVICE_KEY"));
        }
        if (pathType != null)
        {
            intent.putExtra("SOURCE_PATH_KEY", pathType);
        }
        getContext().startActivity(intent);
    }

    /**
     * Saves scroll offset, the full story and the bar flag so the screen can be rebuilt after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        saveDataToBundle(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        // Null on first creation, when the arguments and database path have already started
        // loading.
        if (savedInstanceState != null)
        {
            retrieveDataFromBundle(savedInstanceState);
        }
    }

    private void saveDataToBundle(Bundle outState)
    {
        if (parentScrollView != null)
        {
            int scrollPosition = parentScrollView.getScrollY();
            outState.putInt(SCROLL_VIEW_POSITION_KEY, scrollPosition);
        }

        outState.putSerializable("STORY_KEY", storyManager.getStory());
        outState.putBoolean(BOTTOM_BAR_VISIBLE, isFooterVisible);
    }

    /**
     * Rebuilds the manager from the saved story and redraws. The scroll is posted so it runs after
     * the restored content has been laid out and is tall enough for the offset.
     */
    private void retrieveDataFromBundle(Bundle outState)
    {
        Story story = (Story) outState.getSerializable("STORY_KEY");
        storyManager = new StoryManager(story);
        checkStoryProgress();
        showStoryDetails();

        if (parentScrollView != null)
        {
            final int scrollPosition = outState.getInt(SCROLL_VIEW_POSITION_KEY);
            parentScrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked again inside the runnable because the view may be unbound by the
                    // time it runs.
                    if (parentScrollView != null)
                    {
                        parentScrollView.smoothScrollTo(0, scrollPosition);
                    }
                }
            });
        }

        // Restored after the view is built, so it affects later toggles.
        isFooterVisible = outState.getBoolean(BOTTOM_BAR_VISIBLE);
    }

    /**
     * Flips the flag and animates: shown means translation 0, hidden means translation equal to
     * the bar's own height, pushing it down out of view. With a 120 px bar, hiding animates from 0
     * to 120.
     */
    private void showFooter()
    {
        isFooterVisible = !isFooterVisible;
        endOfScrollToolbarAnimate(isFooterVisible ? 0 : footer.getHeight());
    }

    /**
     * Scrolling alone does not move the bar; only the finger release below does.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging)
    {
    }

    @Override
    public void onDownMotionEvent()
    {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState)
    {
        // On release, a visible bar slides down by its height. The flag is left as it is.
        if (isFooterVisible && footer != null)
        {
            endOfScrollToolbarAnimate(footer.getHeight());
        }

    }

    /**
     * Animates from the bar's current translationY to the target over 300 ms using the
     * compatibility ViewHelper. Each frame also hides invisible_footer, and bringToFront keeps the
     * bar drawn above the content.
     */
    private void endOfScrollToolbarAnimate(final float toBottomBarTranslationY)
    {
        final float unitTransaltionY =
                ((Float) ViewHelper.getTranslationY(footer)).floatValue();

        ValueAnimator animation = ValueAnimator.ofFloat(unitTransaltionY, toBottomBarTranslationY).
                setDuration(300);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float t = (Float) animation.getAnimatedValue();
                // Checked on each frame because unbinding in onDestroyView clears these fields
                // while an animation may still run.
                if (footer != null)
                {
                    ViewHelper.setTranslationY(footer, t);
                }
                if (invisible_footer != null)
                {
                    invisible_footer.setVisibility(View.GONE);
                }
            }
        });
        animation.start();

        footer.bringToFront();
    }

    /**
     * Sets like and comment counts from the metadata statistics when present. The follow state
     * comes from the library flag and the like state from StoryUtils. The listeners keep the story
     * passed in, so later taps act on that object.
     */
    protected void updateFooter(final Story story)
    {
        if (story != null)
        {
            StoryMetadata storyMetadata = story.getStoryMetadata();
            if (storyMetadata != null && storyMetadata.getStatistics() != null)
            {
                Statistic statistic = storyMetadata.getStatistics();
                likesText.setText(String.valueOf(statistic.getNrOfTU()));
                commentsText.setText(String.valueOf(statistic.getNrOfComments()));
            }
            if (story.getAddedToLib())
            {
                followText.setActivated(true);
            } else
            {
                followText.setActivated(false);
            }

            if (StoryUtils.isStoryLiked(getContext(), story.getServerId(), story.getDevice()))
            {
                likesText.setActivated(true);
            } else
            {
                likesText.setActivated(false);
            }

            followText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onFollowClicked(story);
                }
            });

            likesText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Login is required. An already liked story first asks for confirmation;
                    // confirming calls likeStory, which toggles the like off.
                    if (AuthUtils.getInstance().isUserLoggedIn(getContext()))
                    {
                        if (story.isLiked(getContext()))
                        {
                            DialogUtils.getInstance().showTextDialog(new WeakReference<Activity>(getActivity()), null, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    likeStory(story);

                                    EventFactory eventFactory = new EventFactory(getContext(), AppEventType.DISLIKE_STORY_PAGE, story);
                                    eventFactory.syncEvent(getSpiceManager());

                                    DialogUtils.getInstance().hideDialog();
                                }
                            }, R.string.cancel_text, R.string.yes_text, R.string.dislike_story);
                        } else
                        {
                            likeStory(story);
                            EventFactory eventFactory = new EventFactory(getContext(), AppEventType.LIKE_STORY_PAGE, story);
                            eventFactory.syncEvent(getSpiceManager());
                        }
                    } else
                    {
                        // Logged-out users get the login dialog, kept in dialogFragment.
                        dialogFragment = DialogUtils.getInstance().showLoginDialog(new WeakReference<Activity>(getActivity()));
                    }
                }
            });

            commentsText.setOnClickListener(onCommentsClick);

            shareText.setOnClickListener(shareClick);
        }
    }

    /**
     * Toggles the like. Liking adds one; unliking subtracts one but never below zero, so 10
     * becomes 11 and 0 stays 0. The statistic row is updated when it already has an id and
     * inserted otherwise.
     */
    private void likeStory(Story story)
    {
        int likesNr = 0;
        if (story.getStoryMetadata() != null)
        {
            Statistic statistic = story.getStoryMetadata().getStatistics();
            if (statistic != null)
            {
                likesNr = statistic.getNrOfTU();
                if (!story.isLiked(getContext()))
                {
                    likesNr += 1;
                } else
                {
                    if (likesNr > 0)
                    {
                        likesNr -= 1;
                    }
                }
                statistic.setNrOfTU(likesNr);
                story.getStoryMetadata().setStatistics(statistic);

                if (statistic.get_id() != null)
                {
                    DbUpdateObj<Statistic> updateObj = new DbUpdateObj<>(statistic, "nr_of_tu", likesNr);
                    DbUtils.makeDbUpdate(updateObj);
                } else
                {
                    statistic.setStoryMetadata(story.getStoryMetadata());
                    DbInsertObj<Statistic> insertObj = new DbInsertObj<>(statistic);
                    DbUtils.makeDbInsert(insertObj);
                }

            }
        }

        // The flag flips only after the count is computed, because the count's direction depends
        // on the old state.
        if (!story.isLiked(getContext()))
        {
            story.likeStory(getContext(), true);
        } else
        {
            story.likeStory(getContext(), false);
        }

        // The server request takes its ids from storyManager's story, not from the story argument.
        likeOnServer(false);

        // Posted after the flip, so the event carries the new state and count.
        EventBus.getDefault().post(new StoryLikedEvent(story.isLiked(getContext()), likesNr));

        likesText.setActivated(story.isLiked(getContext()));
        likesText.setText(String.valueOf(likesNr));
        displayStatistics();
    }

    /**
     * Reloads from the database. The retry counters are not reset, so a network fetch already
     * spent is not repeated.
     */
    public void onEvent(final RefreshContentEvent refreshContentEvent)
    {
        getStoryFromDb();
    }

    /**
     * Posts a LIKE interaction. The first reauthorization retries once with isRetry true, and a
     * second one queues the interaction. A failed request or no network also queues it for the
     * synchronizer.
     */
    private void likeOnServer(final boolean isRetry)
    {
        final ShareStoryInteractionObject shareStoryInteractionObject = new ShareStoryInteractionObject(StoryInteractionType.LIKE, storyManager.getStory().getServerId(), storyManager.getStory().getDevice());
        if (AppUtils.haveNetworkConnection(getContext()))
        {
            HttpCallUtils.getInstance().postStoryInteractionEvent(getContext(), getSpiceManager(), shareStoryInteractionObject, new ShareRequestListener(callbackManager, this, getSpiceManager(), isRetry)
            {
                @Override
                public void onReauthorizedRetry()
                {
                    if (isRetry)
                    {
                        likeStoryOnServerFailed(shareStoryInteractionObject);
                    } else
                    {
                        likeOnServer(true);
                    }
                }

                @Override
                public void onRequestSuccess(PostResult postResult)
                {
                    SLog.d(getClass().getName(), postResult.getMessage());
                }

                @Override
                public void onRequestFailure(PostResult postResult)
                {
                    likeStoryOnServerFailed(shareStoryInteractionObject);
                }
            });
        } else
        {
            likeStoryOnServerFailed(shareStoryInteractionObject);
        }
    }

    /**
     * Opens the list of profiles that liked the story, only when online.
     */
    private View.OnClickListener onStatsLikesClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (AppUtils.haveNetworkConnection(getContext()))
            {
                startProfileListActivity(StoryInteractionType.LIKE);
            }
        }
    };

    /**
     * Opens the list of followers, only when online.
     */
    private View.OnClickListener onStatsFollowersClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (AppUtils.haveNetworkConnection(getContext()))
            {
                startProfileListActivity(StoryInteractionType.FOLLOW);
            }
        }
    };

    /**
     * Requires login. A story not in the library is followed directly; one already in the library
     * asks for confirmation before unfollowing.
     */
    private void onFollowClicked(final Story story)
    {
        SLog.d("STORY COVER", "Follow clicked!");
        if (AuthUtils.getInstance().isUserLoggedIn(getContext()))
        {
            if (!story.getAddedToLib())
            {
                followStory(story);
                // followStory does not change statistics, so the posted total is the stored count
                // plus one; 4 followers are reported as 5.
                int nrOfFollowers = 0;
                if (story.getStoryMetadata() != null && story.getStoryMetadata().getStatistics() != null)
                {
                    nrOfFollowers = story.getStoryMetadata().getStatistics().getNrOfFollowers();
                }

                EventBus.getDefault().post(new StoryFollowedEvent(true, nrOfFollowers + 1));
                followText.setActivated(true);

                // Saved progress decides between the read-before and not-read-before follow
                // events.
                EventFactory eventFactory = new EventFactory(getContext(), storyBundle != null ? AppEventType.FOLLOW_STORY_PAGE_READ_BEFORE : AppEventType.FOLLOW_STORY_PAGE_NOT_READ_BEFORE, story);
                eventFactory.syncEvent(getSpiceManager());

                if (pathType != null)
                {
                    PathEvent pathEvent = new PathEvent(pathType, ActionType.FOLLOW_ACTION, story);
                    pathEvent.emitCorrespondingEvent(getContext(), getSpiceManager());
                }
            } else
            {
                dialogFragment = DialogUtils.getInstance().showTextDialog(new WeakReference<Activity>(getActivity()), cancelClick, getUnfollowClickListener(story), R.string.cancel_text, R.string.unfollow_text, R.string.unfollow_story_from_reading_dialog_title);
            }

        } else
        {
            dialogFragment = DialogUtils.getInstance().showLoginDialog(new WeakReference<Activity>(getActivity()));
        }
    }

    /**
     * Dismisses whichever dialog dialogFragment currently holds.
     */
    private View.OnClickListener cancelClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dialogFragment.dismiss();
        }
    };

    /**
     * Unfollows, then reports the count minus one, floored at zero: 4 gives 3 and 0 stays 0. It
     * also logs an unfollow event and closes the dialog.
     */
    private View.OnClickListener getUnfollowClickListener(final Story story)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                unfollowStory(story);
                int nrOfFollowers = 0;
                if (story.getStoryMetadata() != null && story.getStoryMetadata().getStatistics() != null)
                {
                    nrOfFollowers = story.getStoryMetadata().getStatistics().getNrOfFollowers();
                }
                EventBus.getDefault().post(new StoryFollowedEvent(false, nrOfFollowers > 0 ? nrOfFollowers - 1 : 0));

                followText.setActivated(false);

                EventFactory eventFactory = new EventFactory(getContext(), AppEventType.UNFOLLOW, story);
                eventFactory.syncEvent(getSpiceManager());

                dialogFragment.dismiss();
            }
        };
    }

    /**
     * Adjusts the stored follower count of storyManager's story by one, never below zero, creating
     * a Statistic when there is none. It is linked to the metadata, updated or inserted,
     * optionally announced, and redrawn. Nothing happens when the story has no metadata.
     */
    private void updateFollowers(boolean increase, boolean sendEvent)
    {
        Story story = storyManager.getStory();
        StoryMetadata storyMetadata = story.getStoryMetadata();
        if (storyMetadata != null)
        {
            int nrOfFollowers = 0;

            Statistic statistic = storyMetadata.getStatistics();
            if (statistic != null)
            {
                nrOfFollowers = statistic.getNrOfFollowers();
            } else
            {
                statistic = new Statistic();
            }

            if (increase)
            {
                nrOfFollowers += 1;
            } else
            {
                if (nrOfFollowers > 0)
                {
                    nrOfFollowers -= 1;
                }
            }

            statistic.setNrOfFollowers(nrOfFollowers);
            statistic.setStoryMetadata(storyMetadata);
            storyMetadata.setStatistics(statistic);
            story.setStoryMetadata(storyMetadata);

            // A row id means the statistic is already stored, so only the follower column is
            // updated; otherwise the whole object is inserted.
            if (statistic.get_id() != null)
            {
                DbUpdateObj<Statistic> updateObj = new DbUpdateObj<>(statistic, "nr_of_followers", nrOfFollowers);
                DbUtils.makeDbUpdate(updateObj);
            } else
            {
                DbInsertObj<Statistic> insertObj = new DbInsertObj<>(statistic);
                DbUtils.makeDbInsert(insertObj);
            }

            if (sendEvent)
            {
                EventBus.getDefault().post(new StoryFollowedEvent(increase, nrOfFollowers));
            }
            displayStatistics();
        }
    }

    /**
     * Loads comments first and opens the comments dialog only after they arrive.
     */
    private View.OnClickListener onCommentsClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            getCommentsForStory();
        }
    };

    private View.OnClickListener shareClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            Bundle args = new Bundle();
            // The share dialog receives the copy built by createStoryForUpload, not the shown
            // story itself.
            Story shareStory = Story.createStoryForUpload(storyManager.getStory());
            args.putSerializable("STORY_KEY", shareStory);
            shareDialogFragment.setArguments(args);
            shareDialogFragment.show(getFragmentManager(), ShareDialogFragment.class.getName());
        }
    };

    /**
     * Does nothing offline, and on failure only prints the trace. The view-comment event is logged
     * only after the comments load. The dialog then receives them with the story ids, the author's
     * user ref and the cover path type.
     */
    private void getCommentsForStory()
    {
        if (AppUtils.haveNetworkConnection(getContext()))
        {
            HttpCallUtils.getInstance().getStoryComments(getContext(), getSpiceManager(), storyManager.getStory().getServerId(), storyManager.getStory().getDevice(), new GetStoryCommentsRequestListener()
            {
                @Override
                public void onRequestFailure(SpiceException spiceException)
                {
                    spiceException.printStackTrace();
                }

                @Override
                public void onRequestSuccess(GetCommentsResponseObject getCommentsResponseObject)
                {
                    EventFactory eventFactory = new EventFactory(getActivity(), AppEventType.VIEW_COMMENT_STORY_PAGE, storyManager.getStory());
                    eventFactory.syncEvent(getSpiceManager());

                    CommentsFragment commentsFragment = CommentsFragment.newInstance(getCommentsResponseObject.getComments(), storyManager.getStory().getServerId(), storyManager.getStory().getDevice(), storyManager.getStory().getUserRef(), PathType.STORY_COVER_PATH);
                    commentsFragment.show(getFragmentManager(), CommentsFragment.class.getName());
                }
            });
        }
    }

    /**
     * Marks the story as in the library, stores a library item holding the story, and adds its
     * topic subscriptions. The server gets a copy built from the same refs but with a null story.
     */
    private void followStory(final Story story)
    {
        if (!story.getAddedToLib())
        {
            story.setAddedToLib(true);
            LibraryItem libraryItem = new LibraryItem(AuthUtils.getInstance().getLoggedUserId(getContext()), story.getServerId(), story.getDevice(), story);
            DbInsertObj<LibraryItem> insertObj = new DbInsertObj<LibraryItem>(libraryItem);
            DbUtils.makeDbInsert(insertObj);

            UserSubscriptionsUtils.addSubscriptionsToUser(getContext(), Subscription.createStoryTopicSubscriptions(libraryItem.getStory()));

            LibraryItem libraryItem1 = new LibraryItem(libraryItem.getUserRef(), libraryItem.getStoryIdRef(), libraryItem.getStoryDeviceRef(), null);
            addOnServer(libraryItem1, false);
        }
    }

    /**
     * Adds the item to the server library with the current time in milliseconds. It follows the
     * same pattern as likeOnServer: one retry after reauthorization, then queueing. A network
     * exception, a failure result or no connection also queue it.
     */
    private void addOnServer(final LibraryItem libraryItem, final boolean isRetry)
    {
        if (AppUtils.haveNetworkConnection(getContext()))
        {
            HttpCallUtils.getInstance().addStoryToLibrary(getContext(), getSpiceManager(), libraryItem, new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), isRetry)
            {
                @Override
                public void onRequestFailure(SpiceException spiceException)
                {
                    spiceException.printStackTrace();
                    addStoryToLibUploadFailed(libraryItem);
                }

                @Override
                public void onReauthorizedRetry()
                {
                    if (isRetry)
                    {
                        addStoryToLibUploadFailed(libraryItem);
                    } else
                    {
                        addOnServer(libraryItem, true);
                    }
                }

                @Override
                public void onRequestSuccess(PostResult postResult)
                {
                    SLog.d(getClass().getName(), postResult.getMessage());
                }

                @Override
                public void onRequestFailure(PostResult postResult)
                {
                    addStoryToLibUploadFailed(libraryItem);
                }
            });
        } else
        {
            addStoryToLibUploadFailed(libraryItem);
        }
    }

    /**
     * Clears the library flag and deletes the local item by story id and device, with no listener.
     * The chapter list is copied before the delete and set back afterwards. It then removes the
     * topic subscriptions and asks the server to remove the logged user's item.
     */
    private void unfollowStory(final Story story)
    {
        if (story != null && story.getAddedToLib())
        {
            story.setAddedToLib(false);
            List<Chapter> chapters = new ArrayList<Chapter>();
            if (story.getChapterList() != null)
            {
                chapters.addAll(story.getChapterList());
            }

            DbDeleteObj<LibraryItem> deleteObj = new DbDeleteObj<>("story_idref", story.getServerId(), "story_deviceref", story.getDevice(), RepositoryType.LIBRARY_ITEM_TYPE);
            DbUtils.makeDbDelete(deleteObj, null);
            story.setChapters(chapters);

            UserSubscriptionsUtils.removeSubscriptionsFromUser(getContext(), Subscription.createStoryTopicSubscriptions(story));

            LibraryItem libraryItem = new LibraryItem(AuthUtils.getInstance().getLoggedUserId(getContext()), story.getServerId(), story.getDevice(), null);
            removeFromServer(libraryItem, false);
        }
    }

    /**
     * Mirrors addOnServer for removal: one retry after reauthorization, and queueing on failure or
     * without network.
     */
    private void removeFromServer(final LibraryItem libraryItem, final boolean isRetry)
    {
        if (AppUtils.haveNetworkConnection(getContext()))
        {
            HttpCallUtils.getInstance().removeStoryFromLibrary(getContext(), getSpiceManager(), libraryItem, new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), isRetry)
            {
                @Override
                public void onReauthorizedRetry()
                {
                    if (isRetry)
                    {
                        removeStoryFromLibUploadFailed(libraryItem);
                    } else
                    {
                        removeFromServer(libraryItem, true);
                    }
                }

                @Override
                public void onRequestSuccess(PostResult postResult)
                {
                    SLog.d(getClass().getName(), postResult.getMessage());
                }

                @Override
                public void onRequestFailure(PostResult postResult)
                {
                    removeStoryFromLibUploadFailed(libraryItem);
                }
            });
        } else
        {
            removeStoryFromLibUploadFailed(libraryItem);
        }
    }

    /**
     * Each failure handler stores the pending item in the sync table of its own synchronizer, so
     * the add, remove and like uploads are queued separately.
     */
    private void addStoryToLibUploadFailed(LibraryItem libraryItem)
    {
        Synchronizer<LibraryItem> storySynchronizer = Synchronizer.addStoryToLibSync();
        storySynchronizer.saveEntryInSyncTable(libraryItem);
    }

    private void removeStoryFromLibUploadFailed(LibraryItem libraryItem)
    {
        Synchronizer<LibraryItem> storySynchronizer = Synchronizer.removeStoryFromLibSync();
        storySynchronizer.saveEntryInSyncTable(libraryItem);
    }

    private void likeStoryOnServerFailed(ShareStoryInteractionObject shareStoryInteractionObject)
    {
        Synchronizer<ShareStoryInteractionObject> storySynchronizer = Synchronizer.uploadStoryInteractionSync();
        storySynchronizer.saveEntryInSyncTable(shareStoryInteractionObject);
    }

    /**
     * Marks the story liked when any profile in any returned interaction matches the saved user by
     * server id and device, stopping at the first match. Without a match, including when no
     * profile is saved or the list is empty, it marks the story not liked. Both paths refresh the
     * footer; a failed request leaves the flag unchanged.
     */
    private GetStoryInteractionsRequestListener getStoryInteractionsRequestListener = new GetStoryInteractionsRequestListener()
    {
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            spiceException.printStackTrace();
        }

        @Override
        public void onRequestSuccess(StoryInteractionList storyInteractions)
        {
            boolean liked = false;
            if (storyInteractions != null && !storyInteractions.isEmpty())
            {
                for (StoryInteraction storyInteraction : storyInteractions)
                {
                    if (storyInteraction.getProfiles() != null && !storyInteraction.getProfiles().isEmpty())
                    {
                        ProfileList profiles = storyInteraction.getProfiles();

                        for (Profile profile : profiles)
                        {
                            if (AuthUtils.getInstance().getSavedUserProfile(getContext()) != null && AuthUtils.getInstance().getSavedUserProfile(getContext()).getServerId() == profile.getServerId() &&
                                    AuthUtils.getInstance().getSavedUserProfile(getContext()).getDevice().equals(profile.getDevice()))
                            {
                                storyManager.getStory().likeStory(getContext(), true);
                                updateFooter(storyManager.getStory());
                                return;
                            }
                        }
                    }
                }
            }

            if (!liked)
            {
                storyManager.getStory().likeStory(getContext(), false);
                updateFooter(storyManager.getStory());
            }
        }
    };

    /**
     * Passes the interaction type, title, server id and device so the list screen can load the
     * matching profiles.
     */
    private void startProfileListActivity(StoryInteractionType storyInteractionType)
    {
        Intent startProfileListActivity = new Intent(getContext(), ProfileListActivity.class);
        startProfileListActivity.putExtra("STORY_INTERACTION_TYPE_KEY", storyInteractionType);
        startProfileListActivity.putExtra("STORY_TITLE_KEY", storyManager.getStory().getTitle());
        startProfileListActivity.putExtra("STORY_ID_KEY", storyManager.getStory().getServerId());
        startProfileListActivity.putExtra("STORY_DEVICE_KEY", storyManager.getStory().getDevice());
        startActivity(startProfileListActivity);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // After unregistering, no further events reach this fragment; unbinding then clears the
        // view fields, which is why callbacks check them for null.
        EventBus.getDefault().unregister(this);

        ButterKnife.unbind(this);
    }
}
