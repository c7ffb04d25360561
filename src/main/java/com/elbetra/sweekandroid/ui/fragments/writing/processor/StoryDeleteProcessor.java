/*
 * Deletes a story locally and on the server, and falls back to a sync-table entry when the server
 * delete cannot be made. deleteStory removes the chapters and then the story from the local
 * database, attempts the server delete, and then posts a RefreshContentEvent on the default
 * EventBus. A request failure, a missing network connection or a second reauthorization each
 * record the story in the delete-story sync table.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.processor;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StoryDeleteProcessor {

    private Story story;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;
    private CallbackManager callbackManager;
    private Context context;
    private Fragment fragment;
    private String token;

    public StoryDeleteProcessor(Fragment fragment, CallbackManager callbackManager, Story story,
                                RetrofitRemoteDataRepository retrofitRemoteDataRepository, LocalDataRepository localDataRepository,
                                String token) {

        this.story = story;
        this.token = token;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        // The context is taken from the fragment once, here, and used later for the network check;
        // Fragment.getContext returns null while the fragment is not attached.
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.callbackManager = callbackManager;
    }

    public void deleteStory() {

        deleteStoryFromDb();
        deleteStoryFromServer(false);

        EventBus.getDefault().post(new RefreshContentEvent());
    }

    private void deleteStoryFromDb() {

        // Chapters are deleted before the story, and a null or empty chapter list skips the
        // chapter delete.
        deleteStoryChaptersFromDb();

        DbDeleteObj<Story> dbDeleteObj = new DbDeleteObj<>(story);

        localDataRepository.makeDbDelete(dbDeleteObj, null);
    }

    private void deleteStoryChaptersFromDb() {

        List<Chapter> chapters = story.getChapterList();

        if (chapters != null && !chapters.isEmpty()) {

            DbDeleteObj<Chapter> dbDeleteObj = new DbDeleteObj<>(chapters);

            localDataRepository.makeDbDelete(dbDeleteObj, null);
        }
    }

    private void deleteStoryFromServer(boolean isRetry) {

        if (AppUtils.haveNetworkConnection(context)) {

            // The request carries the story's server id and device together with the current time
            // in milliseconds.
            retrofitRemoteDataRepository.deleteStory(token, story.getServerId(), story.getDevice(),
                    new Date().getTime(), new ShareRequestListener(retrofitRemoteDataRepository, callbackManager,
                            fragment, isRetry) {

                        @Override
                        public void onRequestSuccess(PostResult postResult) {

                            SLog.d(this.getClass().getName(), postResult.getMessage());
                        }

                        @Override
                        public void onRequestFailure(PostResult postResult) {

                            saveFailedDeleteStorySync();
                        }

                        @Override
                        public void onReauthorizedRetry() {

                            // The first reauthorization retries the delete once with isRetry set,
                            // and a second one records a sync entry instead, so at most two server
                            // attempts are made.
                            if (isRetry) {

                                saveFailedDeleteStorySync();

                            } else {

                                deleteStoryFromServer(true);
                            }
                        }
                    });

        } else {

            saveFailedDeleteStorySync();
        }
    }

    private void saveFailedDeleteStorySync() {

        // The sync entry is keyed by the story's server id and device.
        Synchronizer.deleteStorySync().saveEntryInSyncTable(
                new ObjectCompositeKey(story.getServerId(), story.getDevice()));
    }
}
