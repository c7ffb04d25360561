/*
 * Deletes a chapter on the server when a network connection exists, then removes it from the local
 * database in every case. If the server call is skipped, fails, or fails again after
 * reauthorization, the delete is also saved for later sync. process stores the two listeners and
 * starts deleteChapter, and each of its three server callbacks, or the offline branch, ends in
 * offlineDelete. offlineDelete saves the story and neighbouring chapters that
 * ChapterDeleteProcessor returns, deletes the chapter row and then saves the story. The chapter
 * listener gets the result of the row delete and the story listener gets the result of the story
 * save, each on its own.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service.operations;

import android.content.Context;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.ui.fragments.writing.ChapterFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.processor.ChapterDeleteProcessor;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.Date;

public class ChapterDeleteOperation extends ChapterOperation {

    /**
     * Chapter being removed. Its server id and device are sent with the delete request and also
     * form the sync key.
     */
    private Chapter chapter;
    private Story story;

    private Context context;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;
    private String token;
    private CallbackManager callbackManager;
    private ChapterFragment chapterFragment;

    private ChapterServiceOperationListener<Chapter> chapterOperationListener;
    private ChapterServiceOperationListener<Story> storyOperationListener;


    /**
     * Passes the result of the local row delete to the chapter listener. Success passes null
     * rather than the chapter.
     */
    private DbOperationListener deleteChOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult operationResult) {
            chapterOperationListener.onSuccess(null);
        }

        @Override
        public void onFailed() {
            chapterOperationListener.onError("Could not delete chapter");
        }
    };

    /**
     * Passes the result of the story save made in updateStory to the story listener, handing over
     * the story field.
     */
    private DbOperationListener storyDbOperationListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult operationResult) {
            storyOperationListener.onSuccess(story);
        }

        @Override
        public void onFailed() {
            storyOperationListener.onError("Could not update story");
        }
    };


    public ChapterDeleteOperation(Chapter chapter, Story story, Context context, RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                                  LocalDataRepository localDataRepository, String token, CallbackManager callbackManager, ChapterFragment chapterFragment) {
        this.chapter = chapter;
        this.story = story;
        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        this.token = token;
        this.callbackManager = callbackManager;
        this.chapterFragment = chapterFragment;
    }

    /**
     * The listeners are stored before deleteChapter starts, since the asynchronous callbacks read
     * these fields later.
     */
    @Override
    public void process(ChapterServiceOperationListener<Chapter> chapterOperationListener, ChapterServiceOperationListener<Story> storyOperationListener) {

        this.chapterOperationListener = chapterOperationListener;
        this.storyOperationListener = storyOperationListener;

        deleteChapter(false);
    }


    /**
     * isRetry allows only one reauthorized retry. The first onReauthorizedRetry calls this again
     * with true. A second one gives up, records the delete for sync and deletes locally.
     */
    private void deleteChapter(final boolean isRetry) {
        if (AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.deleteChapter(token, chapter.getServerId(), chapter.getDevice(), new Date().getTime(), new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, chapterFragment, false) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    // The local delete still goes ahead when the server request fails. The sync
                    // entry lets Synchronizer repeat the server delete later.
                    saveFailedChapterDelete();
                    offlineDelete();
                }

                @Override
                public void onReauthorizedRetry() {
                    if (!isRetry) {
                        deleteChapter(true);
                    } else {
                        saveFailedChapterDelete();
                        offlineDelete();
                    }
                }

                // A successful server delete writes no sync entry, so only the local rows are left
                // to remove.
                @Override
                public void onRequestSuccess(PostResult postResult) {
                    //Delete from server successful
                    SLog.d(getClass().getName(), postResult.getMessage());
                    offlineDelete();
                }
            });
        } else {
            // Without a connection the path matches a failure: save the delete for sync, then
            // delete locally.
            saveFailedChapterDelete();
            offlineDelete();
        }
    }


    /**
     * The sync entry is keyed by the chapter's server id and device pair, the same pair the delete
     * request uses.
     */
    private void saveFailedChapterDelete() {
        Synchronizer.deleteChapterSync().saveEntryInSyncTable(new ObjectCompositeKey(chapter.getServerId(), chapter.getDevice()));
    }



    /**
     * Each non-null story or neighbouring chapter from ChapterDeleteProcessor gets a fresh
     * modified time and is saved with no listener, so a failure of these saves is not reported.
     */
    private void offlineDelete() {
        ChapterDeleteProcessor processor = new ChapterDeleteProcessor(story, chapter);
        if (processor.getStory() != null) {
            Story s = processor.getStory();
            s.setModifiedTime(new Date().getTime());
            localDataRepository.makeDbUpdate(new DbUpdateObj<>(s), null);
        }

        if (processor.getPreviousChapter() != null) {
            Chapter c = processor.getPreviousChapter();
            c.setModifiedTime(new Date().getTime());
            localDataRepository.makeDbUpdate(new DbUpdateObj<>(c), null);
        }

        if (processor.getNextChapter() != null) {
            Chapter c = processor.getNextChapter();
            c.setModifiedTime(new Date().getTime());
            localDataRepository.makeDbUpdate(new DbUpdateObj<>(c), null);
        }

        // The row delete and the story save run after the neighbour saves, and each reports
        // through its own listener.
        deleteChFromDb();
        updateStory();

    }



    private void deleteChFromDb(){
        localDataRepository.makeDbDelete(new DbDeleteObj<>(chapter), deleteChOpListener);
    }



    /**
     * Clears the story's published flag when no other chapter in its list is published, then
     * stamps and saves the story. Example: in a published story with chapters A (published) and B
     * (unpublished), deleting A leaves no published chapter, so isPublished becomes 0. If B were
     * published, the flag would stay 1.
     */
    private void updateStory(){

        if (story.getIsPublished() == 1 && story.getChapterList() != null) {
            boolean havePublished = false;

            for (Chapter c : story.getChapterList()) {
                if (c.getIsPublished() == 1) {
                    // Chapters are compared by server id, so the deleted chapter, if still in the
                    // list, is not counted as published.
                    if (!c.getServerId().equals(chapter.getServerId())) {
                        havePublished = true;
                        break;
                    }
                }
            }
            if (!havePublished) {
                story.setIsPublished(0);
            }
        }

        story.setModifiedTime(new Date().getTime());
        localDataRepository.makeDbUpdate(new DbUpdateObj<>(story), storyDbOperationListener);
    }

}
