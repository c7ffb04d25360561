/*
 * Reorders the chapters of one story and keeps their links in step in memory, in the local
 * database and on the server. The chapters form a doubly linked list through previous and next
 * references, each made of a server id and a device value. The constructor and updateStory build a
 * StoryManager and a keyed chapter map from the story. Each move or insert then edits chapter
 * links in that map and writes every touched chapter locally. Moves also upload each touched
 * chapter, queuing it for later sync when offline or when the request fails; callers read the
 * edited story back through getUpdatedStory.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service;

import android.content.Context;

import com.facebook.CallbackManager;
import com.google.gson.GsonBuilder;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.managers.StoryManager;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Changes the order of chapters within a story and keeps the chapter links in the database in sync.
 */
public class ChapterSwitchingManager {

    private Story story;
    private StoryManager storyManager;
    /**
     * Chapters of the story keyed by serverId + "_" + device, the same format built by
     * getChapterReferenceKey and the next/previous key helpers. The empty initial map is replaced
     * in the constructor, and updateStory rebuilds it so lookups match the current story.
     */
    private Map<String, Chapter> orderedChapterMap = new HashMap<>();
    private LocalDataRepository localDataRepository;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private Context context;
    /**
     * Together with token, these are used only to build the ShareRequestListener and the request
     * for chapter uploads.
     */
    private CallbackManager callbackManager;
    private BaseFragment fragment;
    private String token;

    /**
     * Only MOVE_UP and MOVE_DOWN are acted on by onChapterMoveOptionSelected; inserts go through
     * insertChapterAbove and insertChapterBelow.
     */
    public enum ChapterSwitchOption {
        MOVE_UP, MOVE_DOWN, INSERT_ABOVE, INSERT_BELOW
    }

    /**
     * Derives the StoryManager and the keyed chapter map from the given story; the other arguments
     * are kept for database writes and server uploads.
     */
    public ChapterSwitchingManager(Story story,
                                   Context context,
                                   RetrofitRemoteDataRepository retrofitRemoteDataRepo,
                                   LocalDataRepository localDataRepository,
                                   String token,
                                   CallbackManager callbackManager,
                                   BaseFragment fragment) {
        this.story = story;
        this.storyManager = new StoryManager(story);
        this.orderedChapterMap = storyManager.getOrderedChaptersMap();
        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepo;
        this.localDataRepository = localDataRepository;
        this.callbackManager = callbackManager;
        this.fragment = fragment;
        this.token = token;
    }

    /**
     * Returns the options that must be disabled for this chapter, not the available ones. With
     * exactly one chapter both moves are blocked. Otherwise the chapter is made current in the
     * StoryManager: MOVE_UP is blocked when it has no previous chapter and MOVE_DOWN when it has
     * no next one. Insert options are never returned.
     */
    public List<ChapterSwitchOption> getUnvailableChapterOptions(Chapter chapter) {
        List<ChapterSwitchOption> options = new ArrayList<>();

        // A null map skips this shortcut and falls through to the StoryManager checks.
        if (orderedChapterMap != null && orderedChapterMap.size() == 1) {
            options.add(ChapterSwitchOption.MOVE_UP);
            options.add(ChapterSwitchOption.MOVE_DOWN);
            return options;
        }

        if(storyManager != null) {
            storyManager.setCurrentChapter(chapter.getServerId(), chapter.getDevice());
        }

        if(!storyManager.hasPreviousChapter()) {
            options.add(ChapterSwitchOption.MOVE_UP);
        }
        if(!storyManager.hasNextChapter()) {
            options.add(ChapterSwitchOption.MOVE_DOWN);
        }
        return options;
    }

    public void onChapterMoveOptionSelected(Chapter chapter, ChapterSwitchOption chapterMoveOption) {

        switch (chapterMoveOption) {

            case MOVE_UP:
                moveChapterUp(chapter);
                break;

            case MOVE_DOWN:
                moveChapterDown(chapter);
                break;

            // INSERT_ABOVE and INSERT_BELOW do nothing here.
            default:

                break;
        }
    }

    /**
     * Returns the story as last changed by a move or insert, or as set through updateStory.
     */
    public Story getUpdatedStory () {
        return story;
    }

    /**
     * Rebuilds StoryManager and the chapter map from the new story so later moves and inserts
     * follow its links rather than the old map.
     */
    public void updateStory(Story updatedStory) {
        this.story = updatedStory;
        storyManager = new StoryManager(story);
        orderedChapterMap = storyManager.getOrderedChaptersMap();
    }

    /**
     * Swaps the chapter with the one before it; a chapter with no previous chapter is left
     * unchanged and nothing is written.
     */
    private void moveChapterUp(Chapter chapterToMoveUp) {
        storyManager.setCurrentChapter(chapterToMoveUp.getServerId(), chapterToMoveUp.getDevice());

        Chapter previousChapter = storyManager.getPreviousChapter();

        if(previousChapter != null) {
            switchChapters(chapterToMoveUp, previousChapter, true);
        }
    }

    /**
     * Swaps the chapter with the one after it; the last chapter is left unchanged and nothing is
     * written.
     */
    private void moveChapterDown(Chapter chapterToMoveDown) {
        storyManager.setCurrentChapter(chapterToMoveDown.getServerId(), chapterToMoveDown.getDevice());

        Chapter nextChapter = storyManager.getNextChapter();

        if(nextChapter != null) {
            switchChapters(chapterToMoveDown, nextChapter, false);
        }
    }

    /**
     * Swaps two neighbouring chapters by rewriting their own links and those of the chapters
     * around them, then saves and uploads every touched chapter. Example with X, A, B, Y in that
     * order and B moved up: chapterToMoveUp is A and chapterToMoveDown is B. A gets next Y and
     * previous B, B gets previous X and next A, X's next becomes B and Y's previous becomes A,
     * giving X, B, A, Y. Callers ignore the returned story.
     */
    private Story switchChapters(Chapter movedChapter, Chapter reactiveChapter, boolean moveUp) {

        Chapter chapterToMoveUp = null;
        Chapter chapterToMoveDown = null;

        // chapterToMoveUp always ends up holding the earlier of the two chapters
        if(moveUp) {
            //moving movedChapter up, so we need to move down the reactiveChapter
            chapterToMoveUp = reactiveChapter;
            chapterToMoveDown = movedChapter;
        } else {
            //moving movedChapter down, so we need to move up the reactiveChapter
            chapterToMoveUp = movedChapter;
            chapterToMoveDown = reactiveChapter;
        }

        // Neighbours of the earlier chapter are looked up from its refs before any link changes;
        // when the two chapters are adjacent, movedNextChapter is the later chapter itself.
        String movedChapterNextChapterRef = getNextChapterReferenceKeyFor(chapterToMoveUp);
        String movedChapterPreviousChapterRef = getPreviousChapterReferenceKeyFor(chapterToMoveUp);

        Chapter movedNextChapter = null;
        Chapter movedPreviousChapter = null;

        if(movedChapterNextChapterRef != null) {
            movedNextChapter = orderedChapterMap.get(movedChapterNextChapterRef);
        }

        if(movedChapterPreviousChapterRef != null) {
            movedPreviousChapter = orderedChapterMap.get(movedChapterPreviousChapterRef);
        }

        // The earlier chapter's raw refs are saved now because its next refs are overwritten below
        // before the later chapter copies them in the non-adjacent branch.
        Integer chapterNextChapterIdRef = chapterToMoveUp.getNextChapterIdRef();
        Long chapterNextChapterDeviceRef = chapterToMoveUp.getNextChapterDeviceRef();

        Integer chapterPreviousChapterIdRef = chapterToMoveUp.getPreviousChapterIdRef();
        Long chapterPreviousChapterDeviceRef = chapterToMoveUp.getPreviousChapterDeviceRef();


        String reactiveChapterNextChapterRef = getNextChapterReferenceKeyFor(chapterToMoveDown);
        String reactiveChapterPreviousChapterRef = getPreviousChapterReferenceKeyFor(chapterToMoveDown);

        Chapter reactiveNextChapter = null;
        Chapter reactivePreviousChapter = null;

        if(movedChapterNextChapterRef != null) {
            reactiveNextChapter = orderedChapterMap.get(reactiveChapterNextChapterRef);
        }

        if(movedChapterPreviousChapterRef != null) {
            reactivePreviousChapter = orderedChapterMap.get(reactiveChapterPreviousChapterRef);
        }

        // The later chapter's refs are saved for the same reason: its previous refs are
        // overwritten before the earlier chapter takes them in the non-adjacent branch.
        Integer reactiveNextChapterIdRef = chapterToMoveDown.getNextChapterIdRef();
        Long reactiveNextChapterDeviceRef = chapterToMoveDown.getNextChapterDeviceRef();

        Integer reactivePreviousChapterIdRef = chapterToMoveDown.getPreviousChapterIdRef();
        Long reactivePreviousChapterDeviceRef = chapterToMoveDown.getPreviousChapterDeviceRef();

        //switching refs

        chapterToMoveUp.setNextChapterIdRef(reactiveNextChapterIdRef);
        chapterToMoveUp.setNextChapterDeviceRef(reactiveNextChapterDeviceRef);

        // The later chapter inherits the earlier one's old previous refs, mirroring the line above
        // where the earlier chapter took the later one's old next refs.
        chapterToMoveDown.setPreviousChapterIdRef(chapterPreviousChapterIdRef);
        chapterToMoveDown.setPreviousChapterDeviceRef(chapterPreviousChapterDeviceRef);

        // Adjacent chapters are made to point at each other; otherwise each takes the other's
        // remaining outer link.
        if(movedNextChapter != null && movedNextChapter.equals(chapterToMoveDown)) {
            chapterToMoveUp.setPreviousChapterIdRef(chapterToMoveDown.getServerId());
            chapterToMoveUp.setPreviousChapterDeviceRef(chapterToMoveDown.getDevice());

            chapterToMoveDown.setNextChapterIdRef(chapterToMoveUp.getServerId());
            chapterToMoveDown.setNextChapterDeviceRef(chapterToMoveUp.getDevice());
        } else {
            chapterToMoveUp.setPreviousChapterIdRef(reactivePreviousChapterIdRef);
            chapterToMoveUp.setPreviousChapterDeviceRef(reactivePreviousChapterDeviceRef);

            chapterToMoveDown.setNextChapterIdRef(chapterNextChapterIdRef);
            chapterToMoveDown.setNextChapterDeviceRef(chapterNextChapterDeviceRef);
        }

        //put both chapter infos to story
        //chapter to move up part
        orderedChapterMap.put(getChapterReferenceKey(chapterToMoveUp), chapterToMoveUp);
        updateChapterInDb(chapterToMoveUp);
        // The story's first-chapter refs follow whichever touched chapter ends up with no previous
        // refs; map keys do not change in a swap, so each put replaces the existing entry.
        if(isChapterFirst(chapterToMoveUp)) {
            story.setFirstChapterIdRef(chapterToMoveUp.getServerId());
            story.setFirstChapterDeviceRef(chapterToMoveUp.getDevice());
        }

        //chapter to move down part
        orderedChapterMap.put(getChapterReferenceKey(chapterToMoveDown), chapterToMoveDown);
        updateChapterInDb(chapterToMoveDown);
        // The later chapter is uploaded at once, while the earlier one is uploaded only after the
        // chapter list is rebuilt at the end.
        updateChapterOnServer(chapterToMoveDown, false);

        if(isChapterFirst(chapterToMoveDown)) {
            story.setFirstChapterIdRef(chapterToMoveDown.getServerId());
            story.setFirstChapterDeviceRef(chapterToMoveDown.getDevice());
            updateStoryInDb(story);
        }

        //Previous chapter part
        if(movedPreviousChapter != null) {
            // The chapter that preceded the pair now points forward to the later chapter, which
            // has taken the front place.
            movedPreviousChapter.setNextChapterIdRef(chapterToMoveDown.getServerId());
            movedPreviousChapter.setNextChapterDeviceRef(chapterToMoveDown.getDevice());

            orderedChapterMap.put(getChapterReferenceKey(movedPreviousChapter), movedPreviousChapter);
            updateChapterInDb(movedPreviousChapter);
            updateChapterOnServer(movedPreviousChapter, false);
            if(isChapterFirst(movedPreviousChapter)) {
                story.setFirstChapterIdRef(movedPreviousChapter.getServerId());
                story.setFirstChapterDeviceRef(movedPreviousChapter.getDevice());
                updateStoryInDb(story);
            }
        }

        //if chapter's next
        if(movedNextChapter != null && !movedNextChapter.equals(chapterToMoveDown)) {
            // Skipped in the adjacent case, where this neighbour is the later chapter itself and
            // was already relinked above.
            movedNextChapter.setPreviousChapterIdRef(chapterToMoveDown.getServerId());
            movedNextChapter.setPreviousChapterDeviceRef(chapterToMoveDown.getDevice());

            orderedChapterMap.put(getChapterReferenceKey(movedNextChapter), movedNextChapter);
            updateChapterInDb(movedNextChapter);
            updateChapterOnServer(movedNextChapter, false);
            if(isChapterFirst(movedNextChapter)) {
                story.setFirstChapterIdRef(movedNextChapter.getServerId());
                story.setFirstChapterDeviceRef(movedNextChapter.getDevice());
                updateStoryInDb(story);
            }
        }

        //in case chapter to move up didn't have previous, while chapter to move down had previous
        if(reactivePreviousChapter != null && !reactivePreviousChapter.equals(chapterToMoveUp)) {
            // Skipped when this neighbour is the earlier chapter itself, which is the adjacent
            // case.
            reactivePreviousChapter.setNextChapterIdRef(chapterToMoveUp.getServerId());
            reactivePreviousChapter.setNextChapterDeviceRef(chapterToMoveUp.getDevice());

            orderedChapterMap.put(getChapterReferenceKey(reactivePreviousChapter), reactivePreviousChapter);
            updateChapterInDb(reactivePreviousChapter);
            updateChapterOnServer(reactivePreviousChapter, false);
            if(isChapterFirst(reactivePreviousChapter)) {
                story.setFirstChapterIdRef(reactivePreviousChapter.getServerId());
                story.setFirstChapterDeviceRef(reactivePreviousChapter.getDevice());
                updateStoryInDb(story);
            }
        }

        //in case chapter to move down didn't have next, while chapter to move up had next
        if(reactiveNextChapter != null) {
            // The chapter after the pair now points back to the earlier chapter, which is now the
            // second of the two.
            reactiveNextChapter.setPreviousChapterIdRef(chapterToMoveUp.getServerId());
            reactiveNextChapter.setPreviousChapterDeviceRef(chapterToMoveUp.getDevice());

            orderedChapterMap.put(getChapterReferenceKey(reactiveNextChapter), reactiveNextChapter);
            updateChapterInDb(reactiveNextChapter);
            updateChapterOnServer(reactiveNextChapter, false);
            if(isChapterFirst(reactiveNextChapter)) {
                story.setFirstChapterIdRef(reactiveNextChapter.getServerId());
                story.setFirstChapterDeviceRef(reactiveNextChapter.getDevice());
                updateStoryInDb(story);
            }
        }

        //update story and chapters inside
        story.setChapters(new ArrayList<>(orderedChapterMap.values()));
        // StoryManager takes the story after its chapter list was replaced from the map values, so
        // later lookups see the new links.
        storyManager.updateStory(story);

        updateChapterOnServer(chapterToMoveUp, false);

        return story;
    }

    /**
     * A chapter counts as first only when both previous refs are null; one null part alone is not
     * enough.
     */
    private boolean isChapterFirst(Chapter chapter) {
        return (chapter.getPreviousChapterIdRef() == null &&
                chapter.getPreviousChapterDeviceRef() == null);
    }

    /**
     * Key format for orderedChapterMap: server id 12 and device 5 give "12_5", and a null id gives
     * "null_5".
     */
    private String getChapterReferenceKey(Chapter chapterToGetReference) {
        return chapterToGetReference.getServerId() + "_" + chapterToGetReference.getDevice();
    }

    /**
     * Builds the next chapter's map key in the same format, or returns null when either part of
     * the ref is missing so callers can skip the lookup.
     */
    private String getNextChapterReferenceKeyFor(Chapter chapterToGetReference) {
        if(chapterToGetReference.getNextChapterIdRef() == null || chapterToGetReference.getNextChapterDeviceRef() == null) {
            return null;
        }
        return chapterToGetReference.getNextChapterIdRef() + "_" + chapterToGetReference.getNextChapterDeviceRef();
    }

    /**
     * Same as the next-key helper, but for the previous chapter's refs.
     */
    private String getPreviousChapterReferenceKeyFor(Chapter chapterToGetReference) {
        if(chapterToGetReference.getPreviousChapterIdRef() == null || chapterToGetReference.getPreviousChapterDeviceRef() == null) {
            return null;
        }
        return chapterToGetReference.getPreviousChapterIdRef() + "_" + chapterToGetReference.getPreviousChapterDeviceRef();
    }

    /**
     * Links chapterToInsert between the chapter identified by idRef and deviceRef and that
     * chapter's predecessor. With A before B and B found, A's next and B's previous become the new
     * chapter, which gets previous A and next B. Every touched chapter is saved locally, and the
     * story is saved when the new chapter becomes first. Nothing is uploaded here.
     */
    public Chapter insertChapterAbove(Chapter chapterToInsert, Integer idRef, Long deviceRef) {
        storyManager.setCurrentChapter(idRef, deviceRef);

        Chapter previousChapter = storyManager.getPreviousChapter();
        Chapter currentChapter = storyManager.getCurrentChapter();

        //set everything needed in order to insert chapter as requested
        if(previousChapter != null) {
            previousChapter.setNextChapterIdRef(chapterToInsert.getServerId());
            previousChapter.setNextChapterDeviceRef(chapterToInsert.getDevice());

            //also update that in db and in map
            orderedChapterMap.put(getChapterReferenceKey(previousChapter), previousChapter);
            updateChapterInDb(previousChapter);

            chapterToInsert.setPreviousChapterIdRef(previousChapter.getServerId());
            chapterToInsert.setPreviousChapterDeviceRef(previousChapter.getDevice());
        } else {
            // With no previous chapter the new one starts the story, so its previous refs are
            // cleared and isChapterFirst below records it as the story's first chapter.
            chapterToInsert.setPreviousChapterIdRef(null);
            chapterToInsert.setPreviousChapterDeviceRef(null);
        }

        if(currentChapter != null) {
            currentChapter.setPreviousChapterIdRef(chapterToInsert.getServerId());
            currentChapter.setPreviousChapterDeviceRef(chapterToInsert.getDevice());

            //also update that in db and in map
            orderedChapterMap.put(getChapterReferenceKey(currentChapter), currentChapter);
            updateChapterInDb(currentChapter);

            chapterToInsert.setNextChapterIdRef(currentChapter.getServerId());
            chapterToInsert.setNextChapterDeviceRef(currentChapter.getDevice());
        } else {
            // If no current chapter was found, the new chapter gets no next link.
            chapterToInsert.setNextChapterIdRef(null);
            chapterToInsert.setNextChapterDeviceRef(null);
        }

        if(isChapterFirst(chapterToInsert)) {
            story.setFirstChapterIdRef(chapterToInsert.getServerId());
            story.setFirstChapterDeviceRef(chapterToInsert.getDevice());
            updateStoryInDb(story);
        }


        //and also update story with current chapter in his map
        orderedChapterMap.put(getChapterReferenceKey(chapterToInsert), chapterToInsert);
        updateChapterInDb(chapterToInsert);

        story.setChapters(new ArrayList<>(orderedChapterMap.values()));
        storyManager.updateStory(story);
        // The story field is replaced with the one StoryManager now holds, which getUpdatedStory
        // then returns.
        story = storyManager.getStory();
        return chapterToInsert;
    }

    /**
     * Links chapterToInsert between the chapter identified by idRef and deviceRef and its next
     * one, saving touched chapters locally without uploading them. Unlike insertChapterAbove it
     * never changes the story's first-chapter refs or refreshes StoryManager; only the story's
     * chapter list is replaced.
     */
    public Chapter insertChapterBelow(Chapter chapterToInsert, Integer idRef, Long deviceRef) {
        storyManager.setCurrentChapter(idRef, deviceRef);

        Chapter currentChapter = storyManager.getCurrentChapter();
        Chapter nextChapter = storyManager.getNextChapter();

        //set everything needed in order to insert chapter as requested
        if(currentChapter != null) {
            currentChapter.setNextChapterIdRef(chapterToInsert.getServerId());
            currentChapter.setNextChapterDeviceRef(chapterToInsert.getDevice());

            //also update that in db and in map
            orderedChapterMap.put(getChapterReferenceKey(currentChapter), currentChapter);
            updateChapterInDb(currentChapter);

            chapterToInsert.setPreviousChapterIdRef(currentChapter.getServerId());
            chapterToInsert.setPreviousChapterDeviceRef(currentChapter.getDevice());
        } else {
            chapterToInsert.setPreviousChapterIdRef(null);
            chapterToInsert.setPreviousChapterDeviceRef(null);
        }

        if(nextChapter != null) {
            nextChapter.setPreviousChapterIdRef(chapterToInsert.getServerId());
            nextChapter.setPreviousChapterDeviceRef(chapterToInsert.getDevice());

            //also update that in db and in map
            orderedChapterMap.put(getChapterReferenceKey(nextChapter), nextChapter);
            updateChapterInDb(nextChapter);

            chapterToInsert.setNextChapterIdRef(nextChapter.getServerId());
            chapterToInsert.setNextChapterDeviceRef(nextChapter.getDevice());
        } else {
            // Inserting below the last chapter leaves the new chapter with no next link.
            chapterToInsert.setNextChapterIdRef(null);
            chapterToInsert.setNextChapterDeviceRef(null);
        }


        //and also update story with current chapter in his map
        orderedChapterMap.put(getChapterReferenceKey(chapterToInsert), chapterToInsert);
        updateChapterInDb(chapterToInsert);

        story.setChapters(new ArrayList<>(orderedChapterMap.values()));

        return chapterToInsert;
    }

    /**
     * Hands the chapter to the local repository wrapped in a DbUpdateObj; nothing in this class
     * waits on or checks the result.
     */
    private void updateChapterInDb(Chapter chapter) {
        localDataRepository.makeDbUpdate(new DbUpdateObj<>(chapter),
                null
        );
    }

    private void updateStoryInDb(Story storyToUpdate) {
        localDataRepository.makeDbUpdate(new DbUpdateObj<>(storyToUpdate),
                null
        );
    }

    /**
     * Uploads one chapter's current links. The chapter is stamped with the story's server id and
     * copied into an upload form. The copy is serialized with nulls kept, so cleared previous or
     * next refs are sent as explicit nulls rather than left out. Without a network connection, or
     * when the request fails, the copy goes to the sync table instead.
     */
    private void updateChapterOnServer(final Chapter chapterToUpdate, final boolean isRetry) {

        chapterToUpdate.setStoryIdRef(story.getServerId());
        final Chapter uploadChapter = Chapter.createChapterForUpload(chapterToUpdate);

        String chapterJson = new GsonBuilder().serializeNulls().create().toJson(uploadChapter);

        if (!AppUtils.haveNetworkConnection(context)) {
            chapterUpdateSyncFailed(uploadChapter);
            return;
        }

        // The request carries the token, the UPDATE_CHAPTER type id, the JSON body and the current
        // time in milliseconds.
        retrofitRemoteDataRepository.shareContent(
                token,
                ShareAPIType.UPDATE_CHAPTER.getShareApiId(),
                chapterJson,
                (new Date()).getTime(),
                new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, fragment, isRetry) {
                    @Override
                    public void onRequestSuccess(PostResult result) {
                        SLog.d(this.getClass().getName(), result.getMessage());
                    }

                    @Override
                    public void onRequestFailure(PostResult result) {
                        chapterUpdateSyncFailed(uploadChapter);
                    }

                    @Override
                    public void onReauthorizedRetry() {
                        // After reauthorization the upload is tried once more with isRetry set; if
                        // that retry needs reauthorization too, the chapter is queued for sync, so
                        // the recursion stops after one retry.
                        if(isRetry) {
                            chapterUpdateSyncFailed(uploadChapter);
                        } else {
                            updateChapterOnServer(chapterToUpdate, true);
                        }
                    }
                }
        );
    }

    /**
     * Logs the chapter's id and device, then records the upload copy in the chapter-update sync
     * table kept through Synchronizer.
     */
    private void chapterUpdateSyncFailed(Chapter chapter) {
        SLog.d("CHAPTER", "Chapter update offline sync: chID " +
                chapter.getServerId() +
                ", chDevice " + chapter.getDevice());

        final Synchronizer chapterUpdateSyncher = Synchronizer.createChapterUpdateSync();
        chapterUpdateSyncher.saveEntryInSyncTable(chapter);
    }
}
