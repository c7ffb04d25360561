/*
 * Shows a story's table of contents: a header with title, author, badge, part count and cover
 * above a list of chapters. onCreate reads the story, source path and optional current chapter
 * from the arguments and builds a first StoryManager, whose story ids onCreateView then uses to
 * query the local database. The query listener rebuilds the StoryManager from the stored story and
 * only then fills the views. A chapter picked in the list arrives as a ShowChapterInfoEvent on the
 * EventBus; it opens the reading screen and finishes the host activity, while a header click opens
 * the story cover screen and also finishes it. EventBus registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.elbetra.sweekandroid.ui.fragments.reading;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.DbUtils;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.eventbus.ShowChapterInfoEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.activities.reading.main.ReadingActivity;
import com.elbetra.sweekandroid.ui.adapter.TOCListAdapter;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.processor.LiveStoryProcessor;
import com.elbetra.sweekandroid.ui.managers.StoryManager;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.NpaLinearLayoutManager;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ChapterOverviewFragment extends BaseFragment {
    @Bind(R.id.toc_recycler_view)
    RecyclerView tocRecyclerView;
    @Bind(R.id.storyTitleTextView)
    TextView storyTitleTextView;
    @Bind(R.id.authorTextView)
    TextView authorTextView;
    @Bind(R.id.verifiedImageView)
    ImageView verifiedImageView;
    @Bind(R.id.keeperImageView)
    ImageView keeperImageView;
    @Bind(R.id.noOfPartsTextView)
    TextView noOfPartsTextView;
    @Bind(R.id.storyCoverImageView)
    ImageView storyCoverImageView;


    /**
     * Replaced in the database callback, so the argument-built instance only supplies the ids for
     * the query.
     */
    private TOCListAdapter tocListAdapter;
    private StoryManager storyManager;
    private PathType pathType;
    /**
     * Stays null when no chapter came in the arguments; setupViewData uses that to pass no
     * highlighted chapter to the adapter.
     */
    private Long chDevice;
    private Integer chId;

    @Override
    protected int getLayoutId() {
        return R.layout.chapter_overview_fragment;
    }

    @Override
    protected void viewCreated(View view) {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes without onCreate or onDestroy running
        // again, so the EventBus registration happens once per instance.
        setRetainInstance(true);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            Story story = (Story) getArguments().getSerializable("STORY_KEY");
            pathType = (PathType) getArguments().getSerializable("SOURCE_PATH_KEY");
            // getInt returns 0 for a missing key, so containsKey is what tells "no chapter" apart
            // from chapter id 0.
            if (getArguments().containsKey("CURRENT_CHAPTER_ID_KEY")) {
                chId = getArguments().getInt("CURRENT_CHAPTER_ID_KEY");
                chDevice = getArguments().getLong("CURRENT_CHAPTER_DEVICE_KEY");
                storyManager = new StoryManager(story, chId, chDevice);
                // An id and device that match no chapter fall back to a manager built from the
                // story alone.
                if (storyManager.getCurrentChapter() == null) { // no current chapter could be found
                    storyManager = new StoryManager(story);
                }
            } else { // No chapter passed
                storyManager = new StoryManager(story);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Views must be bound before the query, because its callback writes straight into them.
        ButterKnife.bind(this, rootView);

        // The host must be a BaseActionBarActivity or this cast throws ClassCastException.
        BaseActionBarActivity baseActionBarActivity = (BaseActionBarActivity) getContext();
        ActionBar actionBar = baseActionBarActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }
        getStoryFromDb();
        return rootView;
    }

    private void setupViewData() {
        showStoryDetails();
        LinearLayoutManager linearLayoutManager = new NpaLinearLayoutManager(getContext());
        tocRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the current chapter's server id and device only when they were supplied
        // in the arguments; otherwise both are null.
        tocListAdapter = new TOCListAdapter(storyManager.getChapters(), chId != null ? storyManager.getCurrentChapter().getServerId() : null, chDevice != null ? storyManager.getCurrentChapter().getDevice() : null);
        tocRecyclerView.setAdapter(tocListAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding drops the view references held through the bound fields.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }

    private void getStoryFromDb() {
        HashMap<String, Object> whereClause = new HashMap<>();
        // A stored story is identified by the pair of server id and device, not by server id
        // alone.
        whereClause.put("server_id", storyManager.getStory().getServerId());
        whereClause.put("device", storyManager.getStory().getDevice());

        QueryParam queryParam = new QueryParam(whereClause, RepositoryType.STORY_REPOSITORY_TYPE);

        DbUtils.makeDbQuery(queryParam, queryStoryOpListener);
    }

    private DbOperationListener queryStoryOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult result) {
            // Only the first matching row is used.
            Story story = (Story) result.getResults().get(0);
            Story liveStory;
            // For the logged in user's own story only the published chapters are shown; otherwise the stored story is used as it is.
            if (story != null && AuthUtils.getInstance().isUserLoggedIn(ChapterOverviewFragment.this.getContext()) && story.getUserRef().equals(AuthUtils.getInstance().getLoggedUserId(ChapterOverviewFragment.this.getContext()))) {
                LiveStoryProcessor liveStoryProcessor = new LiveStoryProcessor(story);
                liveStory = liveStoryProcessor.getPublishedChaptersStory();
                // keep what was set Added to lib
                liveStory.setAddedToLib(story.getAddedToLib());
            } else {
                liveStory = story;
            }

            // Repeats the fallback from onCreate against the story actually shown, so for the
            // user's own story a chapter missing from the published set falls back to the
            // whole-story manager.
            if (chId != null && chDevice != null) {
                storyManager = new StoryManager(liveStory, chId, chDevice);
                if (storyManager.getCurrentChapter() == null) {
                    // no current chapter could be found
                    storyManager = new StoryManager(liveStory);
                }
            } else {
                // No chapter passed
                storyManager = new StoryManager(liveStory);
            }
            setupViewData();
        }

        @Override
        public void onFailed() {
            // Failure is only logged, so the header and list stay unfilled.
            SLog.d(getClass().getName(), "Query story op failed");
        }
    };


    /**
     * EventBus calls methods named onEvent with the posted event type; finishing the host keeps
     * this table of contents off the back stack once reading opens.
     */
    public void onEvent(ShowChapterInfoEvent event) {
        openReadingScreen(event.getChapterId(), event.getChapterDevice());
        getActivity().finish();
    }

    @OnClick(R.id.chapter_overview_header)
    public void onHeaderClick() {
        // The analytics event is sent before navigating, while the fragment still has its context
        // and spice manager.
        EventFactory eventFactory = new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_TABLE_OF_CONTENTS);
        eventFactory.syncEvent(getSpiceManager());

        openStoryCoverScreen();
        getActivity().finish();
    }

    private void openReadingScreen(int chapterId, long chDevice) {
        Intent intent = new Intent(getContext(), ReadingActivity.class);
        Story story = storyManager.getStory();
        // Only a reduced copy of the story, built by StoryUtils, goes into the intent.
        Story minimalStory = StoryUtils.getMinimalDetailsFromStory(story);
        intent.putExtra("STORY_KEY", minimalStory);
        //update the pages to use the new selected chapter id so it will open the view pager screen using it
        intent.putExtra("CURRENT_CHAPTER_ID_KEY", chapterId);
        intent.putExtra("CURRENT_CHAPTER_DEVICE_KEY", chDevice);
        // Change the bundle in shared pref to contain the new selected values
        Bundle bundle = SharedPreferencesManager.getInstance().loadPreferencesBundle(new WeakReference<>(getContext()), "SAVE_BUNDLE_SHARED_PREF", String.format("STORIES_SHARED_PREF_%s_%s", story.getServerId(), story.getDevice()));
        // The bundle is rewritten only if one was saved before; clearing it leaves just the newly
        // chosen chapter id and device.
        if (bundle != null) {
            bundle.clear();
            bundle.putInt("CURRENT_CHAPTER_ID_KEY", chapterId);
            bundle.putLong("CURRENT_CHAPTER_DEVICE_KEY", chDevice);

            SharedPreferencesManager.getInstance().savePreferencesBundle(new WeakReference<>(getContext()), "SAVE_BUNDLE_SHARED_PREF", String.format("STORIES_SHARED_PREF_%s_%s", story.getServerId(), story.getDevice()), bundle);
        }
        // The source path is forwarded only when one came in the arguments.
        if (pathType != null) {
            intent.putExtra("SOURCE_PATH_KEY", pathType);
        }
        getContext().startActivity(intent);
    }

    private void showStoryDetails() {
        storyTitleTextView.setText(storyManager.getStoryName());

        authorTextView.setVisibility(View.VISIBLE);
        authorTextView.setText(storyManager.getAuthorName(getContext()));

        // Badges change only when metadata and a profile exist; verified wins over keeper, and
        // with neither both are hidden.
        if (storyManager.getStoryMetadata() != null && storyManager.getStoryMetadata().getProfile() != null) {
            Profile profile = storyManager.getStoryMetadata().getProfile();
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
        }

        // More than one chapter uses the formatted plural text, so 3 chapters format
        // no_of_parts_in_story with 3; a count of 0 or 1 shows one_part_story.
        noOfPartsTextView.setText((storyManager.getNoOfChapters() > 1) ? String.format(getString(R.string.no_of_parts_in_story), storyManager.getNoOfChapters()) : getString(R.string.one_part_story));

        // The cover is looked up by the story's cover id and cover device references.
        ImageManager.newInstance(getContext(), getSpiceManager()).displayImage(ImageManager.ImageType.COVER_IMAGE_TYPE, storyManager.getStory().getCoverIdRef(), storyManager.getStory().getCoverDeviceRef(), storyCoverImageView);
    }

    private void openStoryCoverScreen() {
        // pathType may be null here when no source path was passed.
        StoryUtils.openStoryCoverActivity(getContext(), storyManager.getStory(), pathType);
    }
}
