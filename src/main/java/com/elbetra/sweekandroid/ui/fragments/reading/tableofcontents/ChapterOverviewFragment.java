/*
 * Shows a story's table of contents: a header with title, author, badge, part count and cover, and
 * a list of its chapters. onCreate builds a StoryManager from the Story and optional chapter ids
 * in the arguments; onCreateView then queries the local database for the stored story, and the
 * query listener rebuilds the StoryManager from it, keeping only published chapters when the story
 * belongs to the logged-in user, before filling the views. A chapter choice arrives as a
 * ShowChapterInfoEvent on the default EventBus and opens the reading screen; tapping the header
 * opens the story cover; both finish the host activity.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.tableofcontents;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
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
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChapterOverviewFragment extends BaseFragment {

    @BindView(R.id.toc_recycler_view)
    RecyclerView tocRecyclerView;

    @BindView(R.id.storyTitleTextView)
    TextView storyTitleTextView;

    @BindView(R.id.authorTextView)
    TextView authorTextView;

    @BindView(R.id.noOfPartsTextView)
    TextView noOfPartsTextView;

    @BindView(R.id.verifiedImageView)
    ImageView verifiedImageView;

    @BindView(R.id.keeperImageView)
    ImageView keeperImageView;

    @BindView(R.id.storyCoverImageView)
    ImageView storyCoverImageView;

    private PathType pathType;
    private Unbinder unbinder;
    private TOCListAdapter tocListAdapter;
    private StoryManager storyManager;
    /**
     * Stay null unless the arguments carried CURRENT_CHAPTER_ID_KEY; the query listener uses that
     * to decide whether to look for a current chapter.
     */
    private Integer chId;
    private Long chDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so the arguments are parsed and the
        // bus subscription made only once, and the fields survive rotation.
        setRetainInstance(true);

        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            Story story = (Story) getArguments().getSerializable("STORY_KEY");
            pathType = (PathType) getArguments().getSerializable("SOURCE_PATH_KEY");

            if (getArguments().containsKey("CURRENT_CHAPTER_ID_KEY")) {
                chId = getArguments().getInt("CURRENT_CHAPTER_ID_KEY");
                chDevice = getArguments().getLong("CURRENT_CHAPTER_DEVICE_KEY");
                // If the manager finds no current chapter for these ids, the next step falls back
                // to a manager built from the story alone.
                storyManager = new StoryManager(story, chId, chDevice);

                /* Validating chapter */
                if (storyManager.getCurrentChapter() == null) {
                    storyManager = new StoryManager(story);
                }
            } else {
                storyManager = new StoryManager(story);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);

        /* Setting the home icon as a back arrow */
        ActionBar actionBar = ((BaseActionBarActivity) getContext()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }

        // The header and chapter list are filled only once this query answers, through
        // queryStoryOpListener.
        getStoryFromDb();

        return view;
    }

    @Override
    protected void viewCreated(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.chapter_overview_fragment;
    }

    private void setupViewData() {
        // The query may answer after the views were released or the activity began finishing, in
        // which case nothing is set up.
        if (tocRecyclerView == null
                || getActivity() == null
                || getActivity().isFinishing()) {
            return;
        }

        showStoryDetails();
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this.getContext());
        tocRecyclerView.setLayoutManager(layoutManager);
        // The adapter gets the current chapter ids so it can tell which chapter is being read;
        // both are null when none was passed.
        tocListAdapter = new TOCListAdapter(storyManager.getChapters(), chId, chDevice);
        tocRecyclerView.setAdapter(tocListAdapter);
    }

    private void getStoryFromDb() {
        HashMap<String, Object> prepareDeControlsParam = new HashMap<>();
        // The story is looked up by its server id and device pair, the same pair used below to key
        // its saved preferences.
        prepareDeControlsParam.put("server_id", storyManager.getStory().getServerId());
        prepareDeControlsParam.put("device", storyManager.getStory().getDevice());
        QueryParam queryParam = new QueryParam(prepareDeControlsParam, RepositoryType.STORY_REPOSITORY_TYPE);
        getLocalDataRepository().makeDbQuery(queryParam, queryStoryOpListener);
    }

    @Subscribe
    public void onEvent(ShowChapterInfoEvent event) {
        openReadingScreen(event.getChapterId(), event.getChapterDevice());
        // The reading screen is started first, then this table-of-contents activity is closed so
        // it does not stay on the back stack.
        getActivity().finish();
    }

    @OnClick(R.id.chapter_overview_header)
    public void onHeaderClick() {
        // Records the navigation through the remote repository before leaving the screen.
        new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_TABLE_OF_CONTENTS).syncEvent(getRetrofitRemoteDataRepository());
        openStoryCoverScreen();
        getActivity().finish();
    }

    private void openReadingScreen(int chapterId, long chapterDevice) {
        Intent intent = new Intent(getContext(), ReadingActivity.class);
        Story story = storyManager.getStory();
        // Only the story's minimal details travel in the intent, not the full object loaded from
        // the database.
        intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(story));
        intent.putExtra("CURRENT_CHAPTER_ID_KEY", chapterId);
        intent.putExtra("CURRENT_CHAPTER_DEVICE_KEY", chapterDevice);

        // The stored bundle is found by a per-story key, for example server id 42 and device 7
        // give "STORIES_SHARED_PREF_42_7" in the SAVE_BUNDLE_SHARED_PREF preferences.
        Bundle bundle = SharedPreferencesManager.getInstance().loadPreferencesBundle(new WeakReference<>(getContext()), "SAVE_BUNDLE_SHARED_PREF",
                String.format("STORIES_SHARED_PREF_%s_%s", story.getServerId(), story.getDevice()));
        if (bundle != null) {
            // An existing bundle is wiped and left holding only the chosen chapter; when none is
            // stored, nothing is written.
            bundle.clear();
            bundle.putInt("CURRENT_CHAPTER_ID_KEY", chapterId);
            bundle.putLong("CURRENT_CHAPTER_DEVICE_KEY", chapterDevice);
            SharedPreferencesManager.getInstance().savePreferencesBundle(new WeakReference<>(getContext()), "SAVE_BUNDLE_SHARED_PREF",
                    String.format("STORIES_SHARED_PREF_%s_%s", story.getServerId(), story.getDevice()), bundle);
        }

        // The source path is forwarded only when one came in the arguments.
        if (this.pathType != null) {
            intent.putExtra("SOURCE_PATH_KEY", this.pathType);
        }
        getContext().startActivity(intent);
    }

    private void showStoryDetails() {
        if (getActivity() == null
                || getActivity().isFinishing()
                || storyTitleTextView == null) {
            return;
        }

        storyTitleTextView.setText(storyManager.getStoryName());

        authorTextView.setVisibility(View.VISIBLE);
        authorTextView.setText(storyManager.getAuthorName(getContext()));

        if (storyManager.getStoryMetadata() != null
                && storyManager.getStoryMetadata().getProfile() != null) {
            Profile profile = storyManager.getStoryMetadata().getProfile();
            // Verified wins over keeper: a profile with both flags shows only the verified badge;
            // with no metadata or profile the badges keep their layout visibility.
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

        // More than one chapter uses the formatted count, so 5 chapters give the parts string
        // filled with 5, while 1 or 0 show the one-part text.
        noOfPartsTextView.setText(storyManager.getNoOfChapters() > 1 ? String.format(getString(R.string.no_of_parts_in_story), storyManager.getNoOfChapters()) : getString(R.string.one_part_story));

        // The cover is requested in the small size, located by its id and device references; no
        // callback is passed.
        ImageManager.newInstance(getContext()).displayImage(
                ImageManager.ImageType.COVER_IMAGE_TYPE,
                storyManager.getStory().getCoverIdRef(),
                storyManager.getStory().getCoverDeviceRef(),
                ImageManager.ImageSize.SMALL, storyCoverImageView,
                null);
    }

    private void openStoryCoverScreen() {
        StoryUtils.openStoryCoverActivity(getContext(), storyManager.getStory(), pathType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the instance retained, this runs only when the fragment is finally destroyed, not
        // on rotation.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Reloads the story from the local database, since the story passed in the arguments
     * may only hold its basic details, and then sets up the views with it
     */
    private DbOperationListener queryStoryOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult operationResult) {
            // With no matching row the views are never filled.
            if (operationResult.getResults() == null || operationResult.getResults().size() <= 0) {
                return;
            }

            // Only the first matching story is used.
            Story result = (Story) operationResult.getResults().get(0);
            if (result != null
                    && AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())
                    && result.getUserRef().equals(AuthUtils.Companion.getInstance().getLoggedUserId(getContext()))) {
                /* For the logged user's own story keep only the published chapters */
                LiveStoryProcessor liveStoryProcessor = new LiveStoryProcessor(result);
                Story story = liveStoryProcessor.getPublishedChaptersStory();
                // The library flag of the loaded story is copied onto the published-only copy.
                story.setAddedToLib(result.getAddedToLib());
                result = story;
            }

            /* Validating chapter */
            if (chId != null
                    && chDevice != null) {
                storyManager = new StoryManager(result, chId, chDevice);

                /* Validating chapter */
                if (storyManager.getCurrentChapter() == null) {
                    storyManager = new StoryManager(result);
                }
            } else {
                storyManager = new StoryManager(result);
            }

            // Runs only after storyManager holds the stored story, so the list and header reflect
            // it.
            setupViewData();
        }

        @Override
        public void onFailed() {
            // Failure is only logged; the header and list stay empty.
            SLog.d(getClass().getName(), "Query story op failed");
        }
    };
}
