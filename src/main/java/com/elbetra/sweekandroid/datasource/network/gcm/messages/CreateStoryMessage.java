/*
 * Handles a push message announcing a new story, keeping it locally only when it belongs to the
 * logged-in user. parse stores the context and token, decodes the body into a Story and passes it
 * to fetchStoryMetadata. Online, the story's metadata is fetched by server id and device and
 * attached before saving; offline, the story is saved as received, without metadata. saveStory
 * inserts it into the local repository and posts a RefreshContentEvent when the insert succeeds.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages;

import android.content.Context;

import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryMetadataRequestListener;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import org.greenrobot.eventbus.EventBus;

public class CreateStoryMessage implements GCMMessage {

    /**
     * Filled by parse and read later by the network check and the asynchronous metadata callback,
     * so parse must set them before fetchStoryMetadata runs.
     */
    private Context context;
    private String token;

    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;

    CreateStoryMessage(RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                       LocalDataRepository localDataRepository){
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
    }

    @Override
    public void parse(Context context, String messageBody){
        this.context = context;
        this.token = AuthUtils.Companion.getInstance().getTokenString(context);

        Story storyObj = (Story) AppUtils.convertJsonToObjString(messageBody, Story.class);
        this.fetchStoryMetadata(storyObj);
    }

    private void fetchStoryMetadata(Story story){
        if(AppUtils.haveNetworkConnection(this.context)) {
            if (story != null) {
                this.retrofitRemoteDataRepository.getStoryMetadata(this.token, story.getServerId(), story.getDevice(),
                        new GetStoryMetadataRequestListener() {
                            @Override
                            public void onRequestFailed(Throwable throwable) {
                                throwable.printStackTrace();
                            }

                            @Override
                            public void onRequestSuccess(StoryMetadata storyMetadata) {
                                // Metadata without a profile counts as unusable: the story is then
                                // neither given metadata nor saved.
                                if (storyMetadata != null && storyMetadata.getProfile() != null) {
                                    story.setStoryMetadata(storyMetadata);

                                    // Ownership is checked only after the request returns, so a
                                    // story of another user still costs a network call but is
                                    // never stored.
                                    if(story.getUserRef().equals(AuthUtils.Companion.getInstance().getLoggedUserId(context))) {
                                        saveStory(story);
                                    }
                                }
                            }
                        });
            }
        }else{
            if(story != null && story.getUserRef().equals(AuthUtils.Companion.getInstance().getLoggedUserId(this.context))) {
                this.saveStory(story);
            }
        }
    }

    private void saveStory(Story newStoryObj){
        this.localDataRepository.makeDbInsert(new DbInsertObj<>(newStoryObj), new DbOperationListener<Story>() {
            @Override
            public void onSuccess(DbOperationResult objectDbOperationResult) {
                EventBus.getDefault().post(new RefreshContentEvent());
            }

            @Override
            public void onFailed() {
                SLog.d(this.getClass().getName(), "Save story operation failed");
            }
        });
    }
}
