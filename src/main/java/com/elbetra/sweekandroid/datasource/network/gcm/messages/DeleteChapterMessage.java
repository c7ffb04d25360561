/*
 * Applies a chapter-deletion push message to the local database: removes the chapter, rewrites its
 * sibling chapters and updates the parent story. parse decodes the body into a
 * ChapterDeleteMessageObj and skips the whole message when the logged-in user's id appears among
 * its not-applicable user ids. Otherwise each part the message carries is applied on its own: the
 * composite key drives a delete, each sibling becomes a chapter update, and the story part becomes
 * a story update. Every successful database operation posts its own RefreshContentEvent, and parse
 * posts one more once all operations are issued.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages;

import android.content.Context;

import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.ChapterDeleteMessageObj;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.SiblingObj;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.StoryChangesMessageObj;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeleteChapterMessage implements GCMMessage {

    private LocalDataRepository localDataRepository;

    public DeleteChapterMessage(LocalDataRepository localDataRepository) {
        this.localDataRepository = localDataRepository;
    }

    @Override
    public void parse(Context context, String messageBody) {
        ChapterDeleteMessageObj chapterComposite = (ChapterDeleteMessageObj) AppUtils.convertJsonToObjString(messageBody, ChapterDeleteMessageObj.class);

        if(chapterComposite != null){

            boolean isAllowed = true;

            // The exclusion list is consulted only when it is non-empty and a user is logged in;
            // -1 is treated as no logged user, and in that case the message applies.
            if( chapterComposite.getNotApplicableUserIds() != null
                    && !chapterComposite.getNotApplicableUserIds().isEmpty()
                    && AuthUtils.Companion.getInstance().getLoggedUserId(context) != -1){

                // The loop does not stop at the first match; any match leaves isAllowed false for
                // good.
                for(Long itemId : chapterComposite.getNotApplicableUserIds()){
                    if(itemId == AuthUtils.Companion.getInstance().getLoggedUserId(context)){
                        isAllowed = false;
                    }
                }
            }

            if(isAllowed) {
                if (chapterComposite.getDeleteCompositeKey() != null) {
                    this.executeDelete(chapterComposite.getDeleteCompositeKey());
                }

                if (chapterComposite.getSiblings() != null && !chapterComposite.getSiblings().isEmpty()) {
                    this.parseSiblings(chapterComposite.getSiblings());
                }

                if (chapterComposite.getStory() != null) {
                    this.parseStoryContent(chapterComposite.getStory());
                }
                // Posted whether or not any operation succeeded; with a key, two siblings and a
                // story part, up to five refresh events can follow, this one plus one per
                // successful operation.
                EventBus.getDefault().post(new RefreshContentEvent());
            }
        }

    }

    /**
     * Deletes the chapter row whose server_id and device columns match the key's id and device,
     * within the chapter repository.
     */
    private void executeDelete(ObjectCompositeKey objectCompositeKey){
        DbDeleteObj dbDeleteObj = new DbDeleteObj<>(
                "server_id",
                objectCompositeKey.getId(),
                "device",
                objectCompositeKey.getDevice(),
                RepositoryType.CHAPTER_REPOSITORY_TYPE
        );
        this.localDataRepository.makeDbDelete(dbDeleteObj, new DbOperationListener<Chapter>() {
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

    /**
     * Siblings are updated one by one, each with its own listener; a sibling whose
     * createChapterObj returns null is skipped inside executeChapterUpdate.
     */
    private void parseSiblings(List<SiblingObj> siblings){
        for(SiblingObj siblingObj : siblings){
            this.executeChapterUpdate(siblingObj.createChapterObj());
        }
    }

    private void executeChapterUpdate(Chapter chapterObj){
        if(chapterObj != null){
            DbUpdateObj<Chapter> dbUpdateObj = new DbUpdateObj<>(chapterObj);
            this.localDataRepository.makeDbUpdate(dbUpdateObj, new DbOperationListener<Chapter>() {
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

    /**
     * Converts the story part of the message into a Story; a null result means no story update is
     * made.
     */
    private void parseStoryContent(StoryChangesMessageObj storyComposite){
        Story storyObj = storyComposite.createStoryObj();
        if(storyObj != null) {
            this.executeStoryUpdate(storyObj);
        }
    }

    private void executeStoryUpdate(Story storyObj){
        if(storyObj != null){
            DbUpdateObj<Story> dbUpdateObj = new DbUpdateObj<>(storyObj);
            this.localDataRepository.makeDbUpdate(dbUpdateObj, new DbOperationListener<Story>() {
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
}
