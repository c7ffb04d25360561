/*
 * Handles a push message announcing a new chapter by refreshing its whole parent story rather than
 * inserting the chapter itself. parse decodes the JSON body into a Chapter, and only when both its
 * story id and story device references are present does getStory request that story from the
 * remote repository. A non-null story returned by the request is inserted locally by
 * executeStoryUpdate, and a successful insert posts a RefreshContentEvent so screens reload.
 * Nothing happens offline, and request or insert failures are only printed or logged.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages;

import android.content.Context;

import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryRequestListener;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import org.greenrobot.eventbus.EventBus;

public class CreateChapterMessage implements GCMMessage {

    /**
     * Set by parse before any request is made; the network check and the remote callbacks read
     * these fields later, so parse must run first.
     */
    private Context context;
    private String token;

    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;

    CreateChapterMessage(LocalDataRepository localDataRepository, RetrofitRemoteDataRepository retrofitRemoteDataRepository){
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
    }

    @Override
    public void parse(Context context, String messageBody) {
        this.context = context;
        this.token = AuthUtils.Companion.getInstance().getTokenString(context);

        Chapter chapterObj = (Chapter) AppUtils.convertJsonToObjString(messageBody, Chapter.class);

        // A chapter without both story references cannot identify its story, so the message is
        // dropped silently.
        if(chapterObj != null && chapterObj.getStoryIdRef() != null && chapterObj.getStoryDeviceRef() != null) {
            this.getStory(chapterObj);
        }
    }

    private void getStory(Chapter chapter){
        // Offline the message is discarded; it is not queued for a later retry.
        if(AppUtils.haveNetworkConnection(this.context)) {
            this.retrofitRemoteDataRepository.getStory(true, this.token,
                    chapter.getStoryIdRef(), chapter.getStoryDeviceRef(), new GetStoryRequestListener() {

                        @Override
                        public void onRequestFailed(Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onRequestSuccess(Story storyObj) {
                            // A successful response with a null story is ignored, so no insert and
                            // no refresh event follow.
                            if (storyObj != null) {
                                executeStoryUpdate(storyObj);
                            }
                        }
                    });
        }
    }

    private void executeStoryUpdate(Story storyObj){
        this.localDataRepository.makeDbInsert(new DbInsertObj<>(storyObj), new DbOperationListener<Story>() {
            @Override
            public void onSuccess(DbOperationResult objectDbOperationResult) {
                EventBus.getDefault().post(new RefreshContentEvent());
            }

            @Override
            public void onFailed() {
                SLog.d(this.getClass().getName(), "Update chapter operation failed");
            }
        });
    }
}
