/*
 * Removes a story from the local database in response to a delete push message. parse decodes the
 * body, drops the message if the logged-in user is among its not-applicable user ids, and
 * otherwise deletes the story row matching the message's server id and device. A
 * RefreshContentEvent is posted whether the delete succeeds or fails.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages;

import android.content.Context;

import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.DeleteStoryMessageObj;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;

import org.greenrobot.eventbus.EventBus;

public class DeleteStoryMessage implements GCMMessage {

    private LocalDataRepository localDataRepository;

    public DeleteStoryMessage(LocalDataRepository localDataRepository) {
        this.localDataRepository = localDataRepository;
    }

    @Override
    public void parse(Context context, String messageBody) {
        DeleteStoryMessageObj deleteStoryMessageObj = (DeleteStoryMessageObj) AppUtils.convertJsonToObjString(messageBody, DeleteStoryMessageObj.class);

        if(deleteStoryMessageObj != null){

            boolean isAllowed = true;

            // With a missing or empty exclusion list, or no logged user (-1), the delete always
            // goes ahead.
            if( deleteStoryMessageObj.getNotApplicableUserIds() != null
                    && !deleteStoryMessageObj.getNotApplicableUserIds().isEmpty()
                    && AuthUtils.Companion.getInstance().getLoggedUserId(context) != -1){

                // Any matching id in the list blocks the delete; later ids in the loop cannot
                // re-enable it.
                for(Long itemId : deleteStoryMessageObj.getNotApplicableUserIds()){
                    if(itemId.equals(AuthUtils.Companion.getInstance().getLoggedUserId(context))){
                        isAllowed = false;
                    }
                }
            }

            if(isAllowed) {
                this.deleteStoryFromLocalDb(deleteStoryMessageObj);
            }
        }
    }

    private void deleteStoryFromLocalDb(DeleteStoryMessageObj deleteStoryMessageObj){
        // Matches on both the server_id and device columns in the story repository, so a story is
        // identified by the pair, not by id alone.
        this.localDataRepository.makeDbDelete(new DbDeleteObj<>(
                "server_id",
                deleteStoryMessageObj.getId(),
                "device",
                deleteStoryMessageObj.getDevice(),
                RepositoryType.STORY_REPOSITORY_TYPE
        ), new DbOperationListener<Story>() {
            @Override
            public void onSuccess(DbOperationResult objectDbOperationResult) {
                EventBus.getDefault().post(new RefreshContentEvent());
            }

            // A failed delete also triggers a refresh, so views reload from whatever the database
            // now holds.
            @Override
            public void onFailed() {
                EventBus.getDefault().post(new RefreshContentEvent());
            }
        });
    }
}
