/*
 * Unpublishes a chapter by clearing its published flag. It also clears the story's flag when no
 * other chapter in the story's list is still published. Both are then saved through a
 * ChapterUpdateOperation that writes locally and to the server. That operation's single result is
 * passed to both the chapter and the story listener.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service.operations;

import android.content.Context;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.ui.fragments.writing.ChapterFragment;

import java.util.Date;

public class ChapterUnpublishOperation extends ChapterOperation {

    private Chapter chapter;
    private Story story;

    private Context context;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;
    private String token;
    private CallbackManager callbackManager;
    private ChapterFragment chapterFragment;

    public ChapterUnpublishOperation(Chapter chapter, Story story, Context context, RetrofitRemoteDataRepository retrofitRemoteDataRepository, LocalDataRepository localDataRepository, String token, CallbackManager callbackManager, ChapterFragment chapterFragment) {
        this.chapter = chapter;
        this.story = story;

        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        this.token = token;
        this.callbackManager = callbackManager;
        this.chapterFragment = chapterFragment;
    }

    @Override
    public void process(final ChapterServiceOperationListener<Chapter> chapterOperationListener, final ChapterServiceOperationListener<Story> storyOperationListener) {

        // The changes are applied before the update runs, so the local rows and the uploaded copy
        // reflect them.
        setUnpublishDetails();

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


    }

    /**
     * Example: in a published story with chapters A and B both published, unpublishing A finds B
     * still published, so the story stays published. If B were unpublished, the story flag would
     * drop to 0.
     */
    private void setUnpublishDetails() {

        chapter.setIsPublished(0);

        story.setModifiedTime(new Date().getTime());
        chapter.setModifiedTime(new Date().getTime());

        // The list is checked by server id rather than by the chapter's own flag. The list entry
        // for this chapter may be a separate object whose flag is still 1.
        if (story.getIsPublished() == 1 && story.getChapterList() != null) {
            boolean havePublished = false;
            for (Chapter c : story.getChapterList()) {
                if (c.getIsPublished() == 1) {
                    if (!c.getServerId().equals(chapter.getServerId())) {
                        havePublished = true;
                        break;
                    }
                }
            }
            if (!havePublished) {
                story.setModifiedTime(new Date().getTime());
                story.setIsPublished(0);
                // Attaches the updated story to the chapter only when the story's published flag
                // changes, so the chapter's story reference shows the new state.
                this.chapter.setStory(story);
            }
        }
    }

}
