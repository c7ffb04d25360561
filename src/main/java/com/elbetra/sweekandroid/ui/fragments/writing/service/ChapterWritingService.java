/*
 * Keeps one chapter of one story open for editing in a background service, taking UI actions as
 * EventBus events and answering with result events that are always posted on the main thread. The
 * UI starts the service, gets ChapterServiceStartedEvent, then sends
 * ChapterServiceConfigDataEvent; the story is then loaded from the local database, and if a
 * chapter is already known, periodic autosave starts. The first title or content change with no
 * chapter creates one and starts autosave once creation succeeds. Each autosave reschedules itself
 * only after a successful save. Publish, unpublish, delete and the close request run as operation
 * objects on a private handler thread, and some of their listeners stop the service.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.eventbus.ChapterUpdatedEvent;
import com.elbetra.sweekandroid.eventbus.NewChapterEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.ChapterFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.ChapterContentChangedEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.ChapterScreenCloseRequestEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.ChapterServiceConfigDataEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.ChapterTitleChangedEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.DeleteChapterEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.PublishChapterEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.ShouldStopChapterServiceEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.StoryDetailsPublishClicked;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.StoryNotEligibleForPublishEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.UnpublishChapterEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterContentRequiredEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterDeleteResultEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterPublishResultEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterServiceStartedEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterTitleRequiredEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterUnpublishResultEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterUpdateResultEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.CloseChapterScreenEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ShowStoryDetailsEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.StartedSaveChapterDetailsEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.UpdateChapterDetailsEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.operations.ChapterCreateOperation;
import com.elbetra.sweekandroid.ui.fragments.writing.service.operations.ChapterDeleteOperation;
import com.elbetra.sweekandroid.ui.fragments.writing.service.operations.ChapterPublishOperation;
import com.elbetra.sweekandroid.ui.fragments.writing.service.operations.ChapterServiceOperationListener;
import com.elbetra.sweekandroid.ui.fragments.writing.service.operations.ChapterUnpublishOperation;
import com.elbetra.sweekandroid.ui.fragments.writing.service.operations.ChapterUpdateOperation;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.ui.managers.StoryManager;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.koin.java.KoinJavaComponent;

/**
 * A started, unbound service whose state is shared by the main thread (event handlers, autosave
 * timers) and one worker thread (the operations and most state changes).
 */
public class ChapterWritingService extends Service {
    private static final String TAG = "CHAPTER SERVICE";

    /**
     * Delay in milliseconds before the next local-only autosave, counted from the previous
     * successful local save.
     */
    private static final Integer SAVE_CHAPTER_LOCALLY_TIME_PERIOD = 2000;
    /**
     * Delay in milliseconds before the next server autosave, counted from the previous successful
     * server save.
     */
    private static final Integer UPLOAD_CHAPTER_TIME_PERIOD = 20000;

    /**
     * Worker thread owning the looper that mServiceHandler posts to; it is quit in onDestroy.
     */
    private volatile HandlerThread mHandlerThread;
    /**
     * A Handler runs the runnables posted to it one at a time, in posting order, on the worker
     * looper. So a content update posted before an operation is applied before that operation
     * reads the chapter.
     */
    private ServiceHandler mServiceHandler;
    private Handler uiHandler;
    private Story story;
    private Chapter chapter;
    private Context context;
    /**
     * Set on the worker thread when a create operation starts. It is cleared when creation
     * succeeds with a chapter, when creation fails, or in clearData.
     */
    private boolean chapterSavingInProgress;

    private String token;

    private LocalDataRepository localDataRepository;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;

    private StoryManager storyManager;
    private CallbackManager callbackManager;
    private ChapterFragment chapterFragment;

    /**
     * Insertion anchors for a new chapter, each stored only as an id/device pair. If either pair
     * is set, a created chapter is made current through StoryManager instead of being appended to
     * the chapter list.
     */
    private Integer chapterInsertAboveId;
    private Long chapterInsertAboveDevice;
    private Integer chapterInsertBelowId;
    private Long chapterInsertBelowDevice;

    /**
     * Autosave tasks: the local one calls updateChapterDetails(true), the server one
     * updateChapterDetails(false).
     */
    private Runnable saveChapterLocallyRunnable;
    private Handler saveChapterLocallyHandler;
    private Runnable saveChapterRunnable;
    private Handler saveChapterHandler;

    /**
     * Used only by saveBeforeClose. Success and failure both close the chapter screen, passing the
     * error message or null, and stop the service.
     */
    private ChapterServiceOperationListener<Chapter> chapterOperationListener = new ChapterServiceOperationListener<Chapter>() {
        @Override
        public void onSuccess(Chapter result) {
            postEventOnUI(new CloseChapterScreenEvent(null));
            stopSelf();
        }

        @Override
        public void onError(String message) {
            postEventOnUI(new CloseChapterScreenEvent(message));
            stopSelf();
        }
    };

    /**
     * Story callback of the create operation. It swaps in the returned story and rebuilds
     * StoryManager around it.
     */
    private ChapterServiceOperationListener<Story> storyUpdatedListener1 = new ChapterServiceOperationListener<Story>() {
        @Override
        public void onSuccess(Story result) {
            story = result;
            storyManager = new StoryManager(story);
        }

        @Override
        public void onError(String message) {
            SLog.d(ChapterWritingService.class.getName(), message);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        retrofitRemoteDataRepository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        localDataRepository = KoinJavaComponent.get(LocalDataRepository.class);
        // The token is read once here, and every operation created later gets this same value.
        token = AuthUtils.Companion.getInstance().getTokenString(this);
        mHandlerThread = new HandlerThread("ChapterWritingService.HandlerThread");
        mHandlerThread.start();

        mServiceHandler = new ServiceHandler(mHandlerThread.getLooper());
        uiHandler = new Handler(Looper.getMainLooper());

        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        saveChapterLocallyRunnable = () -> {
            SLog.d(TAG, "Chapter Service: started autosave update LOCALLY");
            updateChapterDetails(true);
        };
        // A no-argument Handler binds to the looper of the current thread, and Service.onCreate
        // runs on the main thread. So both autosave runnables fire on the main thread and only
        // queue their work on mServiceHandler.
        saveChapterLocallyHandler = new Handler();

        saveChapterRunnable = () -> {
            SLog.d(TAG, "Chapter Service: started autosave update SERVER");
            updateChapterDetails(false);
        };
        saveChapterHandler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    /**
     * Every start posts ChapterServiceStartedEvent, the UI's cue to send configuration.
     * START_NOT_STICKY means the system does not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        postEventOnUI(new ChapterServiceStartedEvent());
        return START_NOT_STICKY;
    }

    /**
     * A chapter or story is only taken when non-null, and an anchor only when both of its parts
     * are present. The story arrives asynchronously through getStory. The callback manager,
     * fragment and context are overwritten every time, even with null.
     */
    @Subscribe
    public void onEvent(ChapterServiceConfigDataEvent event) {
        if (event.getChapter() != null) {
            chapter = event.getChapter();
        }

        if (event.getChapterInsertAboveId() != null && event.getChapterInsertAboveDevice() != null) {
            chapterInsertAboveId = event.getChapterInsertAboveId();
            chapterInsertAboveDevice = event.getChapterInsertAboveDevice();
        }

        if (event.getChapterInsertBelowId() != null && event.getChapterInsertBelowDevice() != null) {
            chapterInsertBelowId = event.getChapterInsertBelowId();
            chapterInsertBelowDevice = event.getChapterInsertBelowDevice();
        }

        if (event.getStory() != null) {
            getStory(event.getStory().getServerId(), event.getStory().getDevice());
        }

        callbackManager = event.getCallbackManager();
        chapterFragment = event.getChapterFragment();
        context = event.getContext();
    }

    /**
     * A null title is ignored. With no chapter and no creation running, a default chapter is built
     * from the current story and context, titled, and queued for creation. The title is then
     * applied again to whatever chapter is current.
     */
    @Subscribe
    public void onEvent(ChapterTitleChangedEvent event) {
        if (event.getTitle() != null) {
            if (!chapterSavingInProgress && chapter == null) {
                chapter = Chapter.createDefaultChapter(story, context);
                updateChapterTitle(event.getTitle());
                saveNewChapterDetails();
            }

            updateChapterTitle(event.getTitle());
        }
    }

    /**
     * The content is applied on the worker thread. In the creation branch, updateChapterContent
     * queues its task before saveNewChapterDetails queues the create task, so the new chapter
     * already holds the content when the create operation runs.
     */
    @Subscribe
    public void onEvent(ChapterContentChangedEvent event) {
        if (event.getContent() != null) {
            if (!chapterSavingInProgress && chapter == null) {
                chapter = Chapter.createDefaultChapter(story, context);
                updateChapterContent(event.getContent());
                saveNewChapterDetails();
            }

            updateChapterContent(event.getContent());
        }
    }

    @Subscribe
    public void onEvent(UnpublishChapterEvent event) {
        unpublishChapter();
    }

    /**
     * The title is set at once and the content is queued on the worker thread. publishChapter
     * queues after that, so the publish operation sees both.
     */
    @Subscribe
    public void onEvent(PublishChapterEvent event) {
        updateChapterTitle(event.getChapterTitle());
        updateChapterContent(event.getChapterContent());
        publishChapter();
    }

    @Subscribe
    public void onEvent(DeleteChapterEvent event) {
        deleteChapter();
    }

    @Subscribe
    public void onEvent(StoryNotEligibleForPublishEvent event) {
        postEventOnUI(new ShowStoryDetailsEvent());
    }

    /**
     * Story field edits change only the in-memory story. They reach storage with the next
     * operation that saves the story.
     */
    @Subscribe
    public void onEvent(SelectedFieldValue fieldValue) {
        updateStory(fieldValue);
    }

    /**
     * The latest text from the screen is applied first, then checkChapterDetails decides between
     * asking for missing fields, saving and closing, or closing directly.
     */
    @Subscribe
    public void onEvent(ChapterScreenCloseRequestEvent event) {
        updateChapterTitle(event.getChapterTitle());
        updateChapterContent(event.getChapterContent());
        checkChapterDetails();
    }

    /**
     * Cancels autosave and drops the UI references without stopping the service; the service keeps
     * running until stopSelf is called elsewhere.
     */
    @Subscribe
    public void onEvent(ShouldStopChapterServiceEvent event) {
        stopSavingDataRunnables();
        context = null;
        callbackManager = null;
        chapterFragment = null;
    }

    /**
     * Autosave is cancelled before stopSelf so that no timed save is queued against a service
     * being torn down.
     */
    @Subscribe
    public void onEvent(StoryDetailsPublishClicked event) {
        Log.i("StoryDetailsPublish", "StoryDetailsPublishClicked");
        stopSavingDataRunnables();
        postEventOnUI(new CloseChapterScreenEvent(null));
        stopSelf();
    }

    /**
     * With a non-blank title or content: a published chapter (isPublished 1) with a blank title
     * gets ChapterTitleRequiredEvent, and one with blank content gets ChapterContentRequiredEvent;
     * otherwise it is saved and closed. Example: published, title "  ", content "text" leads to
     * the title prompt and the screen stays open. A chapter with both fields blank is still saved.
     * With no chapter, the screen closes at once.
     */
    private void checkChapterDetails() {
        if (chapter != null &&
                ((chapter.getTitle() != null && !chapter.getTitle().trim().isEmpty())
                        || (chapter.getContent() != null && !chapter.getContent().trim().isEmpty()))) {
            if (chapter.getTitle().trim().isEmpty() && chapter.getIsPublished() == 1) {
                postEventOnUI(new ChapterTitleRequiredEvent());
            } else if (chapter.getContent().trim().isEmpty() && chapter.getIsPublished() == 1) {
                postEventOnUI(new ChapterContentRequiredEvent());
            } else {
                saveBeforeClose();
            }
        } else {
            if (chapter != null) {
                saveBeforeClose();
            } else {
                stopSavingDataRunnables();
                postEventOnUI(new CloseChapterScreenEvent(null));
                stopSelf();
            }
        }
    }

    /**
     * Returns without doing anything when the chapter or story is missing. Otherwise, on the
     * worker thread, it stamps both modified times, broadcasts ChapterUpdatedEvent and cancels
     * autosave. It then runs a full (server) update whose listener closes the screen and stops the
     * service.
     */
    private void saveBeforeClose() {
        if (chapter == null || story == null) {
            return;
        }

        mServiceHandler.post(() -> {
            postEventOnUI(new StartedSaveChapterDetailsEvent());
            chapter.setModifiedTime(new Date().getTime());
            story.setModifiedTime(new Date().getTime());

            postEventOnUI(new ChapterUpdatedEvent(chapter));
            stopSavingDataRunnables();
            new ChapterUpdateOperation(chapter, story, context,
                    retrofitRemoteDataRepository, localDataRepository, token, callbackManager, chapterFragment, false
            ).process(chapterOperationListener);
        });
    }

    /**
     * Schedules each autosave once. Repetition comes only from the update success listener calling
     * the restart methods below.
     */
    private void startSavingDataRunnables() {
        saveChapterHandler.postDelayed(saveChapterRunnable, UPLOAD_CHAPTER_TIME_PERIOD);
        saveChapterLocallyHandler.postDelayed(saveChapterLocallyRunnable, SAVE_CHAPTER_LOCALLY_TIME_PERIOD);
    }

    private void restartSavingLocallyDataRunnable() {
        saveChapterLocallyHandler.postDelayed(saveChapterLocallyRunnable, SAVE_CHAPTER_LOCALLY_TIME_PERIOD);
    }

    private void restartSavingServerDataRunnable() {
        saveChapterHandler.postDelayed(saveChapterRunnable, UPLOAD_CHAPTER_TIME_PERIOD);
    }

    /**
     * Removes only pending runs. An update already queued on or running on the worker thread still
     * completes.
     */
    private void stopSavingDataRunnables() {
        saveChapterHandler.removeCallbacks(saveChapterRunnable);
        saveChapterLocallyHandler.removeCallbacks(saveChapterLocallyRunnable);
    }

    /**
     * The create operation receives all four anchor values, even null ones. Its chapter result
     * goes to chapterCreationListener and its story result to storyUpdatedListener1.
     */
    private void saveNewChapterDetails() {
        mServiceHandler.post(() -> {
            postEventOnUI(new StartedSaveChapterDetailsEvent());
            chapterSavingInProgress = true;
            SLog.d(TAG, "Chapter Service: start SAVE new chapter operation");
            new ChapterCreateOperation(chapter,
                    chapterInsertBelowId, chapterInsertBelowDevice, chapterInsertAboveId, chapterInsertAboveDevice,
                    story, context, retrofitRemoteDataRepository, localDataRepository, token, callbackManager, chapterFragment
            ).process(chapterCreationListener, storyUpdatedListener1);
        });
    }

    /**
     * A missing chapter or story returns before any save, so nothing reschedules the caller's
     * timer and that autosave stream stops. StartedSaveChapterDetailsEvent is posted before the
     * save is queued.
     */
    private void updateChapterDetails(boolean saveOnlyLocal) {
        if (chapter == null || story == null) {
            return;
        }

        postEventOnUI(new StartedSaveChapterDetailsEvent());

        mServiceHandler.post(() -> {
            chapter.setModifiedTime(new Date().getTime());
            story.setModifiedTime(new Date().getTime());

            SLog.d(TAG, "Chapter Service: started UPDATE operation");
            new ChapterUpdateOperation(chapter, story, context,
                    retrofitRemoteDataRepository, localDataRepository, token, callbackManager, chapterFragment, saveOnlyLocal
            ).process(getChapterUpdateListener(saveOnlyLocal));
        });
    }

    /**
     * On success, on the worker thread: the created chapter replaces the current one. It is then
     * either made current by anchor, or appended to the story's chapter list with StoryManager
     * refreshed and its story taken back. The UI is told, the flag is cleared and autosave starts.
     */
    private ChapterServiceOperationListener<Chapter> chapterCreationListener = new ChapterServiceOperationListener<Chapter>() {
        @Override
        public void onSuccess(final Chapter result) {
            mServiceHandler.post(new Runnable() {
                @Override
                public void run() {
                    chapter = result;

                    if (chapter != null) {
                        if ((chapterInsertBelowId != null && chapterInsertBelowDevice != null) || (chapterInsertAboveId != null && chapterInsertAboveDevice != null)) {
                            storyManager.setCurrentChapter(chapter.getServerId(), chapter.getDevice());
                        } else {
                            story.getChapterList().add(chapter);
                            storyManager.updateStory(story);
                            storyManager.updateListOfChapters(chapter);
                            story = storyManager.getStory();
                        }

                        postEventOnUI(new UpdateChapterDetailsEvent(chapter));
                        postEventOnUI(new NewChapterEvent(story, chapter));

                        SLog.d(TAG, "Chapter Service: end SAVE new chapter success");
                        if (chapter != null) {
                            chapterSavingInProgress = false;
                            startSavingDataRunnables();
                        }
                    }
                }
            });
        }

        // Resetting the chapter and the flag on the worker thread lets the next title or content
        // change attempt creation again. The failure is reported as an update result.
        @Override
        public void onError(String message) {
            SLog.d(TAG, "Chapter Service: end SAVE new chapter error");
            mServiceHandler.post(() -> {
                chapter = null;
                chapterSavingInProgress = false;
            });
            postEventOnUI(new ChapterUpdateResultEvent(false, message));
        }
    };

    /**
     * Each call builds a listener that remembers which autosave it serves. A local success
     * reschedules the local save in 2000 ms, and a server success the server save in 20000 ms. A
     * failure reschedules nothing, so that stream stops.
     */
    private ChapterServiceOperationListener<Chapter> getChapterUpdateListener(boolean updateOnlyLocally) {
        ChapterServiceOperationListener<Chapter> operationListener = new ChapterServiceOperationListener<Chapter>() {
            @Override
            public void onSuccess(Chapter result) {
                // The returned chapter replaces the current one, and StoryManager is rebuilt
                // around the current story.
                chapter = result;
                storyManager = new StoryManager(story);
                if (updateOnlyLocally) {
                    restartSavingLocallyDataRunnable();
                } else {
                    restartSavingServerDataRunnable();
                }
                postEventOnUI(new ChapterUpdateResultEvent(true));
                SLog.d(TAG, "Chapter Service: end UPDATE operation success");
            }

            @Override
            public void onError(String message) {
                SLog.d(TAG, "Chapter Service: end UPDATE operation error");
                postEventOnUI(new ChapterUpdateResultEvent(false, message));
            }
        };

        return operationListener;
    }

    /**
     * Does nothing without a chapter and story. Unlike publish and delete, autosave keeps running
     * around an unpublish.
     */
    private void unpublishChapter() {
        if (chapter == null || story == null) {
            return;
        }

        mServiceHandler.post(() -> {
            chapter.setModifiedTime(new Date().getTime());
            story.setModifiedTime(new Date().getTime());

            SLog.d(TAG, "Chapter Service: started UNPUBLISH operation");
            new ChapterUnpublishOperation(chapter, story, context,
                    retrofitRemoteDataRepository, localDataRepository, token, callbackManager, chapterFragment
            ).process(chapterUnpublishedListener, storyUpdatedListener);
        });
    }

    /**
     * Does nothing without a chapter and story. Autosave is cancelled on the worker thread right
     * before the operation, and the listener stops the service whichever way it ends.
     */
    private void publishChapter() {
        if (chapter == null || story == null) {
            return;
        }

        mServiceHandler.post(() -> {
            chapter.setModifiedTime(new Date().getTime());
            story.setModifiedTime(new Date().getTime());

            SLog.d(TAG, "Chapter Service: started PUBLISH operation");

            stopSavingDataRunnables();
            new ChapterPublishOperation(chapter, story, context,
                    localDataRepository, retrofitRemoteDataRepository, token, callbackManager, chapterFragment
            ).process(chapterPublishedListener, storyPublishedListener);
        });
    }

    /**
     * Does nothing without a chapter and story. Autosave is cancelled before deleting, and the
     * service is not stopped afterwards.
     */
    private void deleteChapter() {
        if (chapter == null || story == null) {
            return;
        }

        mServiceHandler.post(() -> {
            chapter.setModifiedTime(new Date().getTime());
            story.setModifiedTime(new Date().getTime());

            SLog.d(TAG, "Chapter Service: started DELETE operation");
            stopSavingDataRunnables();
            new ChapterDeleteOperation(chapter, story, context, retrofitRemoteDataRepository,
                    localDataRepository, token, callbackManager, chapterFragment
            ).process(chapterDeleteListener, storyDeleteListener);
        });
    }

    /**
     * Runs on the calling thread. A null or empty title becomes the untitled_chapter string. With
     * no chapter, the title is dropped.
     */
    private void updateChapterTitle(String chapterTitle) {
        if (chapter != null) {
            if (chapterTitle == null || chapterTitle.isEmpty()) {
                chapter.setTitle(getString(R.string.untitled_chapter));
            } else {
                chapter.setTitle(chapterTitle);
            }
        }
    }

    /**
     * Queued on the worker thread so it is ordered with operations. The chapter is checked again
     * inside because a failed creation can set it to null in between. Null or empty content
     * becomes the no_content string. Example: "a\n\n\nb" becomes "a<br><br>b", and four "<br>" in
     * a row become two.
     */
    private void updateChapterContent(String content) {
        if (chapter != null) {
            mServiceHandler.post(() -> {
                if (chapter != null) {
                    String newContent = content;

                    if (newContent == null || newContent.isEmpty()) {
                        newContent = getString(R.string.no_content);
                    }

                    if (newContent != null && (newContent.contains("\n\n\n") || newContent.contains("<br><br><br>"))) {
                        newContent = newContent.replaceAll("\n\n\n", "<br><br>");
                        newContent = newContent.replaceAll("<br><br><br><br>", "<br><br>");
                    }

                    chapter.setContent(newContent);
                }
            });
        }
    }

    /**
     * Maps each field type to one story setter. For the second category, id 0 clears the value to
     * null. Tags are rejoined with "§": "a, b" becomes "a§b".
     */
    private void updateStory(SelectedFieldValue fieldValue) {
        switch (fieldValue.getFieldType()) {
            case CATEGORY1:
                story.setCategoryRef(fieldValue.getSelectedCategory().getId());
                break;

            case CATEGORY2:
                if (fieldValue.getSelectedCategory().getId() == 0) {
                    story.setCategoryRef1(null);
                } else {
                    story.setCategoryRef1(fieldValue.getSelectedCategory().getId());
                }

                break;

            case TAGS:
                String rightTagsFormat = fieldValue.getSelectedStringValue().replaceAll(", ", "§");
                story.setTagsInline(rightTagsFormat);
                break;

            case LANGUAGE:
                story.setStoryLanguage(fieldValue.getSelectedLanguage().getLanguageIsoCode());
                break;

            case RATING:
                story.setRating(fieldValue.getSelectedStoryRating().getRatingKey());
                break;

            case STORY_STATUS:
                story.setIsFinished(fieldValue.getSelectedStoryStatus().getStatusCode());
                break;

            case COPYRIGHT:
                story.setCopyrightRef(fieldValue.getSelectedCopyright().getId());
                break;
        }
    }

    /**
     * Looks up the story asynchronously. On a non-empty result, on the worker thread, it takes the
     * first row and builds a StoryManager. If a chapter was configured, the chapter is swapped for
     * StoryManager's instance with the same server id and device, linked to the story, and
     * autosave starts.
     */
    private void getStory(Integer storyServerId, Long storyDevice) {
        SLog.d(TAG, "Chapter Service: start GET STORY operation");

        getStoryFromDb(storyServerId, storyDevice, new DbOperationListener() {
            @Override
            public void onSuccess(DbOperationResult result) {
                if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
                    mServiceHandler.post(() -> {
                        story = (Story) result.getResults().get(0);
                        storyManager = new StoryManager(story);

                        if (chapter != null) {
                            storyManager.setCurrentChapter(chapter.getServerId(), chapter.getDevice());
                            chapter = storyManager.getCurrentChapter();

                            if (chapter != null) {
                                chapter.setStory(story);
                            }

                            startSavingDataRunnables();
                        }

                        SLog.d(TAG, "Chapter Service: end GET STORY operation success");
                        // Posted even when no chapter is known, in which case the event carries
                        // null.
                        postEventOnUI(new UpdateChapterDetailsEvent(chapter));
                    });
                }
            }

            @Override
            public void onFailed() {
                SLog.d(TAG, "Chapter Service: end GET STORY operation error");
            }
        });
    }

    /**
     * The story is matched on its server_id and device columns in the story repository.
     */
    private void getStoryFromDb(Integer storyServerId, Long storyDevice, DbOperationListener dbOperationListener) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("server_id", storyServerId);
        paramsMap.put("device", storyDevice);

        QueryParam query = new QueryParam(paramsMap, RepositoryType.STORY_REPOSITORY_TYPE);
        localDataRepository.makeDbQuery(query, dbOperationListener);
    }

    /**
     * Every outgoing event is posted from the main thread, so subscribers with EventBus's default
     * delivery receive it there, whichever thread produced it.
     */
    private void postEventOnUI(final Object event) {
        uiHandler.post(() -> EventBus.getDefault().post(event));
    }

    /**
     * On success, the returned chapter becomes current and three events refresh the UI. Failure
     * only reports the message.
     */
    private ChapterServiceOperationListener<Chapter> chapterUnpublishedListener = new ChapterServiceOperationListener<Chapter>() {
        @Override
        public void onSuccess(Chapter result) {
            chapter = result;
            SLog.d(TAG, "Chapter Service: end UNPUBLISH operation success");
            postEventOnUI(new ChapterUpdatedEvent(chapter));
            postEventOnUI(new UpdateChapterDetailsEvent(chapter));
            postEventOnUI(new ChapterUnpublishResultEvent(true));
        }

        @Override
        public void onError(String message) {
            SLog.d(TAG, "Chapter Service: end UNPUBLISH operation error");
            postEventOnUI(new ChapterUnpublishResultEvent(false, message));
        }
    };

    /**
     * Story callback of the unpublish operation. It swaps in the returned story and rebuilds
     * StoryManager.
     */
    private ChapterServiceOperationListener<Story> storyUpdatedListener = new ChapterServiceOperationListener<Story>() {
        @Override
        public void onSuccess(Story result) {
            story = result;
            storyManager = new StoryManager(story);
        }

        @Override
        public void onError(String message) {
            SLog.d(ChapterWritingService.class.getName(), message);
        }
    };

    /**
     * Both outcomes report the result, cancel autosave again and stop the service.
     */
    private ChapterServiceOperationListener<Chapter> chapterPublishedListener = new ChapterServiceOperationListener<Chapter>() {
        @Override
        public void onSuccess(Chapter result) {
            chapter = result;
            SLog.d(TAG, "Chapter Service: end PUBLISH operation success");
            postEventOnUI(new ChapterPublishResultEvent(true));
            stopSavingDataRunnables();
            stopSelf();
        }

        @Override
        public void onError(String message) {
            SLog.d(TAG, "Chapter Service: started PUBLISH operation error");
            postEventOnUI(new ChapterPublishResultEvent(false, message));
            stopSavingDataRunnables();
            stopSelf();
        }
    };

    /**
     * Story callback of the publish operation, with the same swap of story and StoryManager.
     */
    private ChapterServiceOperationListener<Story> storyPublishedListener = new ChapterServiceOperationListener<Story>() {
        @Override
        public void onSuccess(Story result) {
            story = result;
            storyManager = new StoryManager(story);
        }

        @Override
        public void onError(String message) {
            SLog.d(ChapterWritingService.class.getName(), message);
        }
    };

    /**
     * On success, the returned value replaces the current chapter and the outcome is reported. The
     * service keeps running here.
     */
    private ChapterServiceOperationListener<Chapter> chapterDeleteListener = new ChapterServiceOperationListener<Chapter>() {
        @Override
        public void onSuccess(Chapter result) {
            chapter = result;
            SLog.d(TAG, "Chapter Service: end DELETE operation success");
            postEventOnUI(new ChapterDeleteResultEvent(true));
        }

        @Override
        public void onError(String message) {
            SLog.d(TAG, "Chapter Service: end DELETE operation error");
            postEventOnUI(new ChapterDeleteResultEvent(false, message));
        }
    };

    /**
     * Story callback of the delete operation, with the same swap of story and StoryManager.
     */
    private ChapterServiceOperationListener<Story> storyDeleteListener = new ChapterServiceOperationListener<Story>() {
        @Override
        public void onSuccess(Story result) {
            story = result;
            storyManager = new StoryManager(story);
        }

        @Override
        public void onError(String message) {
            SLog.d(ChapterWritingService.class.getName(), message);
        }
    };

    /**
     * Quitting the thread drops any tasks still queued on the worker looper. Clearing state and
     * unregistering afterwards means no later event reaches this instance.
     */
    @Override
    public void onDestroy() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }

        stopSavingDataRunnables();

        clearData();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
        SLog.d(TAG, "Chapter Service: DESTROYED INSTANCE");
    }

    /**
     * Drops the references to the chapter, story and UI objects and resets the creation flag.
     */
    private void clearData() {
        chapter = null;
        story = null;
        context = null;
        storyManager = null;
        callbackManager = null;
        chapterFragment = null;
        chapterSavingInProgress = false;
    }

    /**
     * A plain Handler bound to the worker looper. It has no message handling and is used only to
     * post runnables.
     */
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }
    }
}
