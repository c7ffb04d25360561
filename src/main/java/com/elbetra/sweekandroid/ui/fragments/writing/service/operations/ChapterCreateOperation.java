/*
 * Creates a new chapter for a story by inserting a default chapter into the local database,
 * linking it into the story's chapter order, uploading it and reporting the results to two
 * listeners. process stores the listeners and calls saveNewChapterDetails, which picks one of
 * three paths: insert above a given chapter, insert below one, or append at the end. Each path
 * continues in a database insert callback. That callback copies the generated id into the chapter,
 * calls createChapterOnServer, sets the order number, notifies the chapter listener and emits a
 * CreateChapterRangeEvent. When the upload fails or there is no network, the upload copy is
 * recorded in a sync table instead.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service.operations;

import android.content.Context;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.events.range.CreateChapterRangeEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.ChapterFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.service.ChapterSwitchingManager;
import com.elbetra.sweekandroid.ui.managers.StoryManager;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class will contain all operations needed to save a new chapter
 */

public class ChapterCreateOperation extends ChapterOperation {

    /**
     * Replaced by a default chapter in saveNewChapterDetails, and again by the switching manager's
     * result in the above and below paths, so later steps act on the newest object.
     */
    private Chapter chapter;
    private Story story;
    private Context context;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;
    /**
     * Stays null until an above or below insert succeeds locally; the append path never assigns
     * it.
     */
    private ChapterSwitchingManager chapterSwitchingManager;
    private String token;
    private Integer chapterInsertAboveId;
    private Integer chapterInsertBelowId;
    private Long chapterInsertAboveDevice;
    private Long chapterInsertBelowDevice;
    /**
     * Assigned in process before any insert starts; the database callbacks report success or
     * failure through these two listeners.
     */
    private ChapterServiceOperationListener<Chapter> chapterOperationListerner;
    private ChapterServiceOperationListener<Story> storyOperationListener;
    private CallbackManager callbackManager;
    private ChapterFragment chapterFragment;


    public ChapterCreateOperation(Chapter chapter,
                                  Integer chapterInsertBelowId,
                                  Long chapterInsertBelowDevice,
                                  Integer chapterInsertAboveId,
                                  Long chapterInsertAboveDevice,
                                  Story story,
                                  Context context,
                                  RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                                  LocalDataRepository localDataRepository,
                                  String token, CallbackManager callbackManager,
                                  ChapterFragment chapterFragment) {
        this.chapter = chapter;
        this.chapterInsertBelowId = chapterInsertBelowId;
        this.chapterInsertBelowDevice = chapterInsertBelowDevice;
        this.chapterInsertAboveId = chapterInsertAboveId;
        this.chapterInsertAboveDevice = chapterInsertAboveDevice;
        this.story = story;
        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        this.token = token;
        this.callbackManager = callbackManager;
        this.chapterFragment = chapterFragment;
    }

    @Override
    public void process(ChapterServiceOperationListener<Chapter> chapterOperationListerner,
                        ChapterServiceOperationListener<Story> storyOperationListener) {
        this.chapterOperationListerner = chapterOperationListerner;
        this.storyOperationListener = storyOperationListener;
        saveNewChapterDetails();
    }

    private void saveNewChapterDetails() {
        // The story's modified time is stamped before the default chapter is built from it, so the
        // chapter is created from the updated story.
        story.setModifiedTime(new Date().getTime());
        // The chapter passed to the constructor is discarded here; only this freshly built default
        // chapter is inserted.
        chapter = Chapter.createDefaultChapter(story, context);
        // A position counts only when both its id and device are non-null. "Above" wins when both
        // positions are complete; otherwise the chapter is appended through insertChOpListener.
        if (chapterInsertAboveId != null && chapterInsertAboveDevice != null) {
            insertChapterAbove();
        } else if (chapterInsertBelowId != null && chapterInsertBelowDevice != null) {
            insertChapterBelow();
        } else {
            localDataRepository.makeDbInsert(new DbInsertObj<>(chapter), insertChOpListener);
        }
    }

    /**
     * Create a new chapter in local table. As this response will give us local id of chapter
     * the next step is to generate new story obj using this chapter id.
     */
    private void insertChapterAbove() {
        localDataRepository.makeDbInsert(new DbInsertObj<>(chapter), new DbOperationListener<Chapter>() {
            @Override
            public void onSuccess(DbOperationResult result) {
                // The generated local id is written into both id and server id. The links, upload
                // copy and range event all read getServerId, so they carry this local id.
                int chId = result.getIntResult();
                chapter.setId(chId);
                chapter.setServerId(chId);
                // The switching manager repositions the chapter relative to the target and returns
                // the chapter object to use from here on. It is stored in a field so the next step
                // can read its updated story.
                chapter = generateInsertChapterAboveDetails();

                if(chapterSwitchingManager != null){
                    // story is replaced before it is reported and before the chapter count is read
                    // from it.
                    story = chapterSwitchingManager.getUpdatedStory();
                }

                // notify about the updated story
                storyOperationListener.onSuccess(story);

                // The upload is started before the listeners are notified and does not block them;
                // its failures end in the sync table rather than in onError.
                createChapterOnServer(false);

                // The count is the list size minus one plus one, so it equals the list size. For
                // example, a list of 5 chapters gives 5 - 1 + 1 = 5, and a null list gives 0 + 1 =
                // 1.
                int localChapterCount = 0;
                if (story.getChapterList() != null) {
                    localChapterCount = story.getChapterList().size() - 1;
                }
                localChapterCount += 1;
                chapter.setOrderNo(localChapterCount);

                // The chapter listener receives the chapter only after its order number has been
                // set.
                chapterOperationListerner.onSuccess(chapter);

                // Emit the range event for the new chapter count.
                CreateChapterRangeEvent createChapterRangeEvent = new CreateChapterRangeEvent(localChapterCount);
                createChapterRangeEvent.emitCorrespondingEvent(context, retrofitRemoteDataRepository, story,
                        chapter.getServerId(), chapter.getDevice());

                SLog.d(getClass().getName(), "Chapter saved successfully, id: " + chId);
            }

            @Override
            public void onFailed() {
                SLog.d(getClass().getName(), "Chapter insert error");
                // Only the error is reported; the story's modified time set earlier is not
                // reverted.
                chapterOperationListerner.onError("Unable to create chapter");
            }
        });
    }

    /**
     * Builds a new ChapterSwitchingManager on each call and keeps it in the field;
     * insertChapterAbove receives the target chapter's id and device.
     */
    private Chapter generateInsertChapterAboveDetails() {
        chapterSwitchingManager = new ChapterSwitchingManager(story, context,
                retrofitRemoteDataRepository, localDataRepository, token, callbackManager, chapterFragment);
        return chapterSwitchingManager.insertChapterAbove(chapter,
                chapterInsertAboveId, chapterInsertAboveDevice);
    }

    /**
     * Mirrors insertChapterAbove with the "below" target. Here the story listener is notified
     * inside the null check, together with the story replacement.
     */
    private void insertChapterBelow() {
        localDataRepository.makeDbInsert(new DbInsertObj<>(chapter), new DbOperationListener<Chapter>() {
            @Override
            public void onSuccess(DbOperationResult result) {
                int chId = result.getIntResult();
                chapter.setId(chId);
                chapter.setServerId(chId);
                chapter = generateInsertChapterBelowDetails();

                if(chapterSwitchingManager != null){
                    story = chapterSwitchingManager.getUpdatedStory();
                    // notify about the updated story
                    storyOperationListener.onSuccess(story);
                }

                createChapterOnServer(false);

                int localChapterCount = 0;
                if (story.getChapterList() != null) {
                    localChapterCount = story.getChapterList().size() - 1;
                }
                localChapterCount += 1;
                chapter.setOrderNo(localChapterCount);

                chapterOperationListerner.onSuccess(chapter);

                // Emit the range event for the new chapter count.
                CreateChapterRangeEvent createChapterRangeEvent = new CreateChapterRangeEvent(localChapterCount);
                createChapterRangeEvent.emitCorrespondingEvent(context, retrofitRemoteDataRepository, story,
                        chapter.getServerId(), chapter.getDevice());

                SLog.d(getClass().getName(), "Chapter saved successfully, id: " + chId);
            }

            @Override
            public void onFailed() {
                SLog.d(getClass().getName(), "Chapter insert error");
                chapterOperationListerner.onError("Unable to create chapter");
            }
        });
    }

    private Chapter generateInsertChapterBelowDetails() {
        chapterSwitchingManager = new ChapterSwitchingManager(story, context, retrofitRemoteDataRepository, localDataRepository, token, callbackManager, chapterFragment);
        return chapterSwitchingManager.insertChapterBelow(chapter, chapterInsertBelowId, chapterInsertBelowDevice);
    }

    /**
     * Listener for the append path. No switching manager is involved, so the story listener is not
     * notified from this path.
     */
    private DbOperationListener insertChOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult result) {
            int chId = result.getIntResult();
            chapter.setId(chId);
            chapter.setServerId(chId);

            // This must run before the upload, because createChapterForUpload copies the
            // previous-chapter links set here. The new chapter must also be in the list before the
            // count below is read.
            updatePreviousChapter();

            createChapterOnServer(false);

            // The list already includes the new chapter, so with two existing chapters the count
            // becomes 3 - 1 + 1 = 3.
            int localChapterCount = 0;
            if (story.getChapterList() != null) {
                localChapterCount = story.getChapterList().size() - 1;
            }
            localChapterCount += 1;
            chapter.setOrderNo(localChapterCount);

            chapterOperationListerner.onSuccess(chapter);

            // Emit the range event for the new chapter count.
            CreateChapterRangeEvent createChapterRangeEvent = new CreateChapterRangeEvent(localChapterCount);
            createChapterRangeEvent.emitCorrespondingEvent(context, retrofitRemoteDataRepository, story,
                    chapter.getServerId(), chapter.getDevice());

            SLog.d(getClass().getName(), "Chapter saved successfully, id: " + chId);
        }

        @Override
        public void onFailed() {
            SLog.d(getClass().getName(), "Chapter insert error");
            chapterOperationListerner.onError("Unable to create chapter");
        }
    };

    /**
     * Builds a two-way link between the story's current last chapter and the new chapter, saves
     * both to the database, then appends the new chapter to the story and saves the story. The
     * last chapter is looked up before the append, so it is the chapter that was last before this
     * insert. If there is no last chapter, the new chapter is saved with no previous link.
     */
    private void updatePreviousChapter() {
        if (chapter != null && story != null) {
            StoryManager storyManager = new StoryManager(story);
            Chapter lastChapter = storyManager.getStoryLastChapter();
            if (lastChapter != null) {
                lastChapter.setNextChapterIdRef(chapter.getServerId());
                lastChapter.setNextChapterDeviceRef(chapter.getDevice());
                lastChapter.setModifiedTime(new Date().getTime());

                chapter.setPreviousChapterIdRef(lastChapter.getServerId());
                chapter.setPreviousChapterDeviceRef(lastChapter.getDevice());
                chapter.setModifiedTime(new Date().getTime());

                // A null listener means the result of each of these updates is not observed.
                localDataRepository.makeDbUpdate(new DbUpdateObj<>(lastChapter), null);
            }
            localDataRepository.makeDbUpdate(new DbUpdateObj<>(chapter), null);

            // When the story has no list yet, a new one holding only this chapter is created;
            // setChapters runs in both cases.
            List<Chapter> chapterList = story.getChapterList();
            if (chapterList != null) {
                chapterList.add(chapter);
            } else {
                chapterList = new ArrayList<>();
                chapterList.add(chapter);
            }
            story.setChapters(chapterList);
            story.setModifiedTime(new Date().getTime());
            localDataRepository.makeDbUpdate(new DbUpdateObj<>(story), null);
        }
    }

    /**
     * Uploads a copy of the chapter built by createChapterForUpload, posting it with the token and
     * the current time. A successful response is only logged. A failure response, or no network
     * connection, stores the copy for later sync.
     */
    private void createChapterOnServer(boolean isRetryRequest) {
        final Chapter publishCh = Chapter.createChapterForUpload(chapter);
        // Without a connection, no request is made and the copy goes straight to the sync table.
        if (AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.postChapter(token, publishCh, new Date().getTime(), new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, chapterFragment, isRetryRequest) {
                @Override
                public void onRequestSuccess(PostResult response) {
                    SLog.d(getClass().getName(), response.getMessage());
                }

                @Override
                public void onRequestFailure(PostResult failureMessage) {

                    chapterUploadFailed(publishCh);
                }

                @Override
                public void onReauthorizedRetry() {
                    if(isRetryRequest){
                        createChapterOnServer(true);
                    } else {
                        chapterUploadFailed(publishCh);
                    }
                }
            });
        } else {
            chapterUploadFailed(publishCh);
        }
    }

    /**
     * Saves the upload copy as an entry in the chapter-post sync table so the creation can be sent
     * later, then logs its server id and device.
     */
    private void chapterUploadFailed(Chapter publishCh) {
        Synchronizer synchronizer = Synchronizer.createChapterPostSync();
        synchronizer.saveEntryInSyncTable(publishCh);
        SLog.d("CHAPTER", "Chapter create offline sync: chID " + publishCh.getServerId()
                + ", chDevice " + publishCh.getDevice());
    }
}
