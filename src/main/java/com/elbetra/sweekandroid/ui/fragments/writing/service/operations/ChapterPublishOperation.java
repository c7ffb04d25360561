/*
 * Publishes a chapter, but only when its story has a non-null, non-zero category reference. In
 * that case it emits a range event, marks the chapter and story as published, and passes the save
 * to a ChapterUpdateOperation that writes locally and to the server. That operation's single
 * result goes to both the chapter and the story listener. Otherwise only a
 * StoryNotEligibleForPublishEvent is posted and neither listener is called.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service.operations;

import android.content.Context;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.eventbus.ChapterPublishedEvent;
import com.elbetra.sweekandroid.events.range.PublishChapterRangeEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.ChapterFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.StoryNotEligibleForPublishEvent;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ChapterPublishOperation extends ChapterOperation {

    private Chapter chapter;
    private Story story;

    private Context context;
    private CallbackManager callbackManager;
    private ChapterFragment chapterFragment;

    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;
    private String token;

    public ChapterPublishOperation(Chapter chapter, Story story, Context context, LocalDataRepository localDataRepository, RetrofitRemoteDataRepository retrofitRemoteDataRepository, String token, CallbackManager callbackManager, ChapterFragment chapterFragment) {

        this.chapter = chapter;
        this.story = story;

        this.context = context;
        this.callbackManager = callbackManager;
        this.chapterFragment = chapterFragment;

        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        this.token = token;

    }

    @Override
    public void process(final ChapterServiceOperationListener<Chapter> chapterOperationListener, final ChapterServiceOperationListener<Story> storyOperationListener) {

        // An ineligible story gets no listener callback, so a caller waiting for a result also has
        // to watch for the posted event.
        if (isStoryEligibleForPublishing()) {

            // The flags are set before the update runs, so the saved and uploaded chapter and
            // story carry the published state.
            setPublishDetails();

            // saveLocallyOnly is false, so the update also tries the server. When offline it still
            // reports success after queuing the sync.
            new ChapterUpdateOperation(chapter, story, context, retrofitRemoteDataRepository, localDataRepository, token, callbackManager, chapterFragment, false)
                    .process(new ChapterServiceOperationListener<Chapter>() {
                        @Override
                        public void onSuccess(Chapter object) {
                            chapterOperationListener.onSuccess(object);
                            storyOperationListener.onSuccess(story);
                        }

                        @Override
                        public void onError(String msg) {
                            chapterOperationListener.onError(msg);
                            storyOperationListener.onError(msg);

                        }
                    });
        } else {
            EventBus.getDefault().post(new StoryNotEligibleForPublishEvent());
        }

    }

    /**
     * A null category reference and 0 both count as no category.
     */
    private boolean isStoryEligibleForPublishing() {
        return (story.getCategoryRef() != null && story.getCategoryRef() != 0);
    }


    private void setPublishDetails() {
        // The range event is built from the chapter's order number and emitted with the chapter's
        // server id and device.
        PublishChapterRangeEvent publishChEvent = new PublishChapterRangeEvent(chapter.getOrderNo());
        publishChEvent.emitCorrespondingEvent(context, retrofitRemoteDataRepository, story, chapter.getServerId(), chapter.getDevice());


        // This check runs before the flag is set to 1 below, so ChapterPublishedEvent is posted
        // only when the chapter's story was unpublished beforehand.
        if (chapter.getStory() != null && chapter.getStory().getIsPublished() == 0) {
            EventBus.getDefault().post(new ChapterPublishedEvent());
        }

        // The story reached through the chapter and the story field are each marked published, so
        // the code does not rely on their being the same object.
        chapter.setIsPublished(1);
        if (chapter.getStory() != null) {
            chapter.getStory().setIsPublished(1);
        }
        story.setModifiedTime(new Date().getTime());
        story.setIsPublished(1);
    }


}
