/*
 * Shows one story either as its cover or as its chapter pages, chosen by an intent flag that is
 * read before the base onCreate runs. In reading mode the story is loaded from the local database
 * and a ReadingManager is built from it and the start chapter. A ViewPager then pages through the
 * chapters, with an adapter that makes one ReadingFragment per chapter; the fragments reach the
 * manager through getReadingManager, so it must exist before the adapter is set. Changing page,
 * back and up post a SaveReadingProgressEvent for the chapter being left. The screen registers on
 * EventBus for toolbar taps, full-screen requests and requests to finish, and holds an instance
 * slot per screen type in ActivityUtils until onDestroy.
 */
package com.elbetra.sweekandroid.ui.activities.reading.main;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.eventbus.FinishActivityEvent;
import com.elbetra.sweekandroid.eventbus.HandleToolbarOnTapEvent;
import com.elbetra.sweekandroid.eventbus.MakeScrollViewFullScreenEvent;
import com.elbetra.sweekandroid.eventbus.SaveReadingProgressEvent;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActivity;
import com.elbetra.sweekandroid.ui.activities.reading.manager.GetStoryListener;
import com.elbetra.sweekandroid.ui.activities.reading.manager.ReadingManager;
import com.elbetra.sweekandroid.ui.fragments.reading.cover.StoryCoverFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.main.ReadingFragment;
import com.elbetra.sweekandroid.utils.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The story screens. Always started with STORY_KEY (the story's minimal details).
 * <ul>
 * <li>Cover mode (SHOW_STORY_COVER_KEY true, as StoryUtils.openStoryCoverActivity starts it):
 * hosts {@link StoryCoverFragment}.</li>
 * <li>Reading mode (otherwise, as the cover, the library and the table of contents start it):
 * reads the full story from the local database, builds the {@link ReadingManager} that the
 * {@link ReadingFragment}s take from {@link #getReadingManager()}, and pages through the chapters,
 * one ReadingFragment per chapter. It opens at CURRENT_CHAPTER_ID_KEY/CURRENT_CHAPTER_DEVICE_KEY
 * (first chapter if absent); the other extras (saved scroll position etc.) go to that chapter's
 * fragment. Leaving a chapter posts {@link SaveReadingProgressEvent} for it.</li>
 * </ul>
 * SOURCE_PATH_KEY ({@link PathType}) is passed on to the fragments.
 */
public class ReadingActivity extends BaseActivity {

    /**
     * Intent extra keys. CURRENT_CHAPTER_ID_KEY and CURRENT_CHAPTER_DEVICE_KEY are also written
     * into each chapter fragment's arguments, carrying that fragment's own chapter key.
     */
    public static final String SHOW_STORY_COVER_KEY = "SHOW_STORY_COVER_KEY";
    public static final String STORY_KEY = "STORY_KEY";
    public static final String SOURCE_PATH_KEY = "SOURCE_PATH_KEY";
    public static final String CURRENT_CHAPTER_ID_KEY = "CURRENT_CHAPTER_ID_KEY";
    public static final String CURRENT_CHAPTER_DEVICE_KEY = "CURRENT_CHAPTER_DEVICE_KEY";

    private Toolbar toolbar;
    private ViewPager viewPager;
    private Story story;
    /**
     * Set once from the intent in onCreate; it decides whether saved state is restored, which
     * screen type is counted and which setup path runs.
     */
    private boolean isCoverMode;
    private int screenType;
    /**
     * Index returned by ActivityUtils.increaseScreenInstances. It stays -1 when onCreate finishes
     * early for a missing story, so onDestroy then releases nothing.
     */
    private int screenIndex = -1;
    /**
     * Null in cover mode and until the database read returns; saveReadingProgress and getCount
     * both check for that.
     */
    private ReadingManager readingManager;
    /**
     * Pager position the screen opened at; only the fragment made for this position receives the
     * intent's extras.
     */
    private int startPosition;
    /**
     * Pager position being read, or -1 until the chapters are shown; back saves progress only once
     * this is set.
     */
    private int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate because isCoverMode decides whether the saved
        // state is passed on.
        if (getIntent() != null && getIntent().getExtras() != null) {
            story = (Story) getIntent().getExtras().getSerializable(STORY_KEY);
            isCoverMode = getIntent().getExtras().getBoolean(SHOW_STORY_COVER_KEY, false);
        }
        // The chapter pages are rebuilt from the database (their reading progress is kept in the
        // preferences), so the pager's fragments and its saved state are not restored: they need the ReadingManager.
        super.onCreate(isCoverMode ? savedInstanceState : null);
        setContentView(R.layout.base_action_bar_activity_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }

        // A missing story ends the screen here, before it registers on EventBus or takes an
        // instance index; the checks in onDestroy cover this path.
        if (story == null) {
            finish();
            return;
        }
        setTitle(story.getTitle());

        screenType = isCoverMode ? ActivityUtils.STORY_COVER_SCREEN_TYPE : ActivityUtils.READING_SCREEN_TYPE;
        // Only one screen of this type per story: close the one already open for it
        EventBus.getDefault().post(new FinishActivityEvent(screenType, story.getServerId(), story.getDevice()));
        // Registration comes after the post above, so this screen does not receive its own
        // FinishActivityEvent and close itself.
        EventBus.getDefault().register(this);
        screenIndex = ActivityUtils.increaseScreenInstances(screenType);

        if (isCoverMode) {
            showStoryCover(savedInstanceState);
        } else {
            setupReading();
        }
    }

    public ReadingManager getReadingManager() {
        return readingManager;
    }

    private void showStoryCover(Bundle savedInstanceState) {
        // With saved state the fragment manager brings back the cover fragment itself, so a new
        // one is only made on first creation and the restored one is kept.
        if (savedInstanceState == null) {
            StoryCoverFragment fragment = new StoryCoverFragment();
            Bundle args = new Bundle();
            args.putSerializable(STORY_KEY, story);
            // The path type is copied only when present, so the fragment's arguments lack the key
            // rather than holding null.
            if (getIntent().getExtras().containsKey(SOURCE_PATH_KEY)) {
                args.putSerializable(SOURCE_PATH_KEY, (PathType) getIntent().getExtras().getSerializable(SOURCE_PATH_KEY));
            }
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, StoryCoverFragment.class.getName())
                    .commit();
        }
    }

    private void setupReading() {
        FrameLayout container = findViewById(R.id.container);
        // The pager is built in code and given R.id.viewpager because FragmentStatePagerAdapter
        // adds its pages to the container by that id. Saving is off so no page state survives
        // recreation (see onCreate).
        viewPager = new ViewPager(this);
        viewPager.setId(R.id.viewpager);
        viewPager.setSaveEnabled(false);
        container.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The read is asynchronous: chapters appear when onStoryRetrievedSuccess runs, and until
        // then readingManager stays null and the pager has no adapter.
        ReadingManager.getStoryFromDb(getLocalDataRepository(), story.getServerId(), story.getDevice(), new GetStoryListener() {
            @Override
            public void onStoryRetrievedSuccess(Story storyFromDb) {
                // The screen may have been closed by back or by a FinishActivityEvent while the
                // read was pending; in that case nothing is built.
                if (!isFinishing()) {
                    showChapters(storyFromDb);
                }
            }

            @Override
            public void onError() {
                // Without the stored story there is nothing to page through, so the screen closes.
                finish();
            }
        });
    }

    private void showChapters(Story storyFromDb) {
        // The database copy, with its chapters, replaces the minimal story from the intent; from
        // here on the title fallback and FinishActivityEvent matching use it.
        story = storyFromDb;
        Bundle extras = getIntent().getExtras();
        // When the extras are absent these are -1 and -1L, passed on unchanged. getCurrentPosition
        // below reports the position the manager chose.
        int chapterId = extras.getInt(CURRENT_CHAPTER_ID_KEY, -1);
        long chapterDevice = extras.getLong(CURRENT_CHAPTER_DEVICE_KEY, -1L);

        readingManager = new ReadingManager(getRetrofitRemoteDataRepository(), getLocalDataRepository(), getToken(),
                story, chapterId, chapterDevice);
        // A story with no chapters closes the screen instead of showing an empty pager.
        if (readingManager.getNrOfChapters() == 0) {
            finish();
            return;
        }

        startPosition = readingManager.getCurrentPosition();
        // currentPosition is set before the listener is added and setCurrentItem runs. The
        // selection callback for the start page therefore sees no change of position and saves no
        // progress.
        currentPosition = startPosition;

        viewPager.setAdapter(new ChaptersPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // With smoothScroll false the pager jumps straight to the start chapter, for example
        // position 3 of 5, without paging through 0 to 2.
        viewPager.setCurrentItem(startPosition, false);
        showChapterTitle(startPosition);
    }

    /**
     * Builds the arguments for one chapter page. Example: opened at position 2 with a saved scroll
     * position, page 2 gets every intent extra plus its own key and CHAPTER_POS_IN_STORY 2, while
     * page 3 gets only its own key and position 3.
     */
    private Bundle createChapterArgs(int position) {
        Bundle args = new Bundle();
        if (position == startPosition && getIntent().getExtras() != null) {
            // saved reading state of the chapter the screen was opened at
            args.putAll(getIntent().getExtras());
        }
        // Written after putAll, so each page's own chapter key overwrites the start chapter's key
        // copied from the intent. A position without a key keeps only what was copied, or nothing.
        ObjectCompositeKey chapterKey = readingManager.getChapterKeyForPosition(position);
        if (chapterKey != null) {
            args.putInt(CURRENT_CHAPTER_ID_KEY, chapterKey.getId());
            args.putLong(CURRENT_CHAPTER_DEVICE_KEY, chapterKey.getDevice());
        }
        args.putInt(ReadingFragment.CHAPTER_POS_IN_STORY, position);
        return args;
    }

    private void showChapterTitle(int position) {
        String chapterTitle = readingManager.getChapterTitleForPosition(position);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A chapter without a title shows the story's title instead.
            actionBar.setTitle(chapterTitle != null ? chapterTitle : story.getTitle());
        }
    }

    /**
     * Asks the fragment of the chapter at this position to save the reading progress.
     */
    private void saveReadingProgress(int position, boolean finishActivity) {
        // There is no chapter to save for in cover mode or before the chapters have loaded.
        if (readingManager == null) {
            return;
        }
        ObjectCompositeKey chapterKey = readingManager.getChapterKeyForPosition(position);
        if (chapterKey != null) {
            EventBus.getDefault().post(new SaveReadingProgressEvent(chapterKey.getId(), chapterKey.getDevice(), finishActivity));
        }
    }

    /**
     * On each page change the chapter just left is asked to save its progress, the manager's
     * position follows the pager, the toolbar title changes and a hidden toolbar is shown again.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Skipped on the first selection and when the same page is selected again, so progress
            // is saved only for a chapter actually left.
            if (currentPosition != -1 && currentPosition != position) {
                saveReadingProgress(currentPosition, false);
            }
            currentPosition = position;
            readingManager.setCurrentPosition(position);
            showChapterTitle(position);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };

    @Subscribe
    public void onEvent(HandleToolbarOnTapEvent event) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.isShowing()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    @Subscribe
    public void onEvent(MakeScrollViewFullScreenEvent event) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Subscribe
    public void onEvent(FinishActivityEvent event) {
        // Only events for this screen type count. Within that type the screen closes if the event
        // names its instance index, or the same story by server id and device.
        if (event.getActivityType() == screenType) {
            if (event.getInstanceIndex() == screenIndex) {
                finish();
            }
            if (story != null && event.getId() == story.getServerId() && event.getDevice() == story.getDevice()) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Progress is saved with the finish flag only in reading mode once a chapter is shown; the
        // screen is finished in every case.
        if (!isCoverMode && currentPosition != -1) {
            saveReadingProgress(currentPosition, true);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back, so leaving by the toolbar arrow also saves progress.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases this instance's slot; -1 means none was taken.
        if (screenIndex != -1) {
            ActivityUtils.decreaseScreenInstances(screenType, screenIndex);
        }
        // The isRegistered check covers the early-finish path, where register never ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private class ChaptersPagerAdapter extends FragmentStatePagerAdapter {

        ChaptersPagerAdapter(FragmentManager fm) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible chapter fragment reach
            // RESUMED; neighbouring pages the adapter keeps stop at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment for each page, configured only through its arguments.
            ReadingFragment fragment = new ReadingFragment();
            fragment.setArguments(createChapterArgs(position));
            return fragment;
        }

        @Override
        public int getCount() {
            // Zero until readingManager exists.
            return readingManager != null ? readingManager.getNrOfChapters() : 0;
        }
    }
}
