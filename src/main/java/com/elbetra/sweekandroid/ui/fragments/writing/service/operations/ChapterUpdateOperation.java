/*
 * Saves a chapter and its story to the local database. Unless told to save locally only, it also
 * uploads a copy of the chapter to the server. A skipped or failed upload is written to a sync
 * table so Synchronizer can send it later. In local-only mode the listener hears success right
 * after the local writes. Otherwise it hears the server result, where both being offline and a
 * NO_NETWORK_ERROR failure count as success because the change is queued.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service.operations;

import android.content.Context;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.ui.fragments.writing.ChapterFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.Date;

public class ChapterUpdateOperation extends ChapterOperation {

    private Chapter chapter;
    private Story story;

    private Context context;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;
    private String token;
    private CallbackManager callbackManager;
    private ChapterFragment chapterFragment;

    /**
     * When true, process stops after the local writes and reports success without contacting the
     * server.
     */
    private boolean saveLocallyOnly;

    private ChapterServiceOperationListener<Chapter> operationListener;


    public ChapterUpdateOperation(Chapter chapter, Story story, Context context, RetrofitRemoteDataRepository retrofitRemoteDataRepository, LocalDataRepository localDataRepository, String token, CallbackManager callbackManager, ChapterFragment chapterFragment, boolean saveLocallyOnly) {

        this.chapter = chapter;
        this.story = story;
        this.context = context;
        this.callbackManager = callbackManager;
        this.chapterFragment = chapterFragment;

        this.saveLocallyOnly = saveLocallyOnly;

        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;

        this.token = token;

    }

    /**
     * The listener is stored before the local writes, because udpdateChapterInDb calls it at once
     * in local-only mode.
     */
    @Override
    public void process(final ChapterServiceOperationListener<Chapter> operationListener) {

        this.operationListener = operationListener;


        udpdateChapterInDb();

        if (!saveLocallyOnly) {
            udpdateChapterOnServer(false);
        }

    }


    private void udpdateChapterInDb() {
        // Neither write has a listener, so the success reported to the caller does not wait for
        // these database writes to finish.
        localDataRepository.makeDbUpdate(new DbUpdateObj<>(chapter), null);
        localDataRepository.makeDbUpdate(new DbUpdateObj<>(story), null);

        if (saveLocallyOnly) {
            operationListener.onSuccess(chapter);
        }
    }


    private void udpdateChapterOnServer(final boolean isRetry) {

        // The upload sends a copy built by createChapterForUpload. When that returns null, the
        // method returns with no server call, no sync entry and no listener call.
        final Chapter publishCh = Chapter.createChapterForUpload(chapter);
        if (publishCh == null) {
            return;
        }

        if (AppUtils.haveNetworkConnection(context)) {

            // isRetry is passed to ShareRequestListener and also decides below whether another
            // reauthorized attempt is allowed.
            retrofitRemoteDataRepository.updateChapter(token, publishCh, new Date().getTime(), new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, chapterFragment, isRetry) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    //Update on server failed, save for sync later
                    chapterUpdateSyncFailed(publishCh);

                    // A NO_NETWORK_ERROR failure is treated like being offline: the sync entry
                    // just written keeps the change pending, so success is reported. Any other
                    // failure, including a null result, reports an error even though the sync
                    // entry is still queued.
                    if (postResult != null && postResult.getMessage() != null && postResult.getMessage().equals("NO_NETWORK_ERROR")) {
                        operationListener.onSuccess(chapter);
                    } else {
                        operationListener.onError("Could not update chapter contents");
                    }
                }

                @Override
                public void onReauthorizedRetry() {
                    // Only one reauthorized retry is made. A second request for one queues the
                    // upload for sync and reports an error.
                    if (isRetry) {
                        chapterUpdateSyncFailed(publishCh);
                        operationListener.onError("Could not update chapter contents");
                    } else {
                        udpdateChapterOnServer(true);
                    }
                }

                @Override
                public void onRequestSuccess(PostResult postResult) {
                    SLog.d(getClass().getName(), postResult.getMessage());
                    operationListener.onSuccess(chapter);
                }
            });
        } else {
            //No network, save for sync later

            chapterUpdateSyncFailed(publishCh);
            // Being offline counts as success, because the queued sync entry will push the change
            // later.
            operationListener.onSuccess(chapter);
        }


    }

    /**
     * The entry saved is the upload copy, not the local chapter, so the later sync sends the same
     * data as the failed request.
     */
    private void chapterUpdateSyncFailed(Chapter chapter) {
        Synchronizer.createChapterUpdateSync().saveEntryInSyncTable(chapter);
        SLog.d("CHAPTER", "Chapter update offline sync: chID " + chapter.getServerId() + ", chDevice " + chapter.getDevice());
    }

}
