/*
 * Builds a reading order for a story's chapters by following their previous and next references,
 * then answers lookups by position (chapter key, title, reads key) and records the reader's
 * actions: chapter reads, reading progress in the library, adding or removing the story from the
 * library, and likes. Each action first changes the in-memory story and the local database, then
 * posts to the server through the remote repository. When there is no connection or a request
 * fails, the payload is queued in a Synchronizer sync table. Fragment and activity overloads run
 * the same private logic and pass whichever host is non-null into ShareRequestListener. The
 * chapter maps are built once in the constructor, and every position query depends on them.
 */
package com.elbetra.sweekandroid.ui.activities.reading.manager;

import android.content.Context;
import android.util.SparseArray;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.Subscription;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareStoryInteractionObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.StoryInteractionType;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.eventbus.StoryFollowedEvent;
import com.elbetra.sweekandroid.eventbus.StoryLikedEvent;
import com.elbetra.sweekandroid.eventbus.UpdateLibraryEvent;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;
import com.elbetra.sweekandroid.utils.reading.ReadingUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Wraps the logic involved in reading a story - like obtaining chapter info given its positional
 * order in the story, updating reads value, story read status etc.
 */
public class ReadingManager {

    /**
     * Local store for the static story and chapter queries and for every read, follower, like and
     * library write made here.
     */
    private LocalDataRepository localDataRepository;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    /**
     * Passed unchanged to every server request; only the library-progress path checks it for null
     * before sending.
     */
    private String token;

    /**
     * Together with currentChapterDevice, identifies the chapter being read; both stay null when
     * the second constructor receives the -1 values.
     */
    private Integer currentChapterId;
    private Long currentChapterDevice;
    /**
     * Zero-based index into the chapter maps. It starts at 0, so when the current chapter is never
     * matched, callers see the first chapter's position.
     */
    private Integer currentPosition = 0;

    /**
     * The chapter maps are built from this story's chapter list once, at construction; updateStory
     * swaps the reference without rebuilding them.
     */
    private Story story;
    /**
     * Keys are reading positions 0..n-1 with no gaps, so size() is the chapter count and get(i) is
     * the i-th chapter; the three maps are filled in the same loop and share the same indices.
     */
    private SparseArray<ObjectCompositeKey> chapterMap = new SparseArray<>();
    private SparseArray<String> chapterTitleMap = new SparseArray<>();
    /**
     * Holds one reads key per position, formed as serverId + "_" + device; for example, server id
     * 42 on device 7 gives "42_7". It is used as the preference key that marks a chapter's read as
     * already counted.
     */
    private SparseArray<String> chapterReadsMap = new SparseArray<>();

    /**
     * Builds the maps with no current chapter, so currentPosition stays 0 until setCurrentChapter
     * or setCurrentPosition is called.
     */
    public ReadingManager(Story story, RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                          LocalDataRepository localDataRepository, String token) {
        this.story = story;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        this.token = token;

        // Must run after story is assigned, because it reads story.getChapterList().
        generateChapterMap();
    }

    /**
     * Accepts -1 as the "no current chapter" value for both the chapter id and the device.
     */
    public ReadingManager(RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                          LocalDataRepository localDataRepository, String token, Story story,
                          Integer currentChapterId, Long currentChapterDevice) {
        this.story = story;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        this.token = token;
        // The current chapter is stored only when both values differ from -1, and it is set before
        // generateChapterMap so that the map walk can find its position.
        if(currentChapterId != -1 && currentChapterDevice != -1L) {
            this.currentChapterId = currentChapterId;
            this.currentChapterDevice = currentChapterDevice;
        }

        // Runs last so the walk can compare each chapter with the current chapter stored above.
        generateChapterMap();
    }

    /**
     * Loads a single story from the local database by its server_id and device pair and reports
     * the result through the listener.
     */
    public static void getStoryFromDb(final LocalDataRepository localDataRepository,
                                      final Integer story_serverId, final Long story_device, final GetStoryListener listener) {
        HashMap<String, Object> objectParams = new HashMap<>();
        // If either key is null, the method returns without calling the listener, so the caller
        // gets neither success nor error.
        if(story_serverId == null || story_device == null) {
            return;
        }
        objectParams.put("server_id", story_serverId);
        objectParams.put("device", story_device);

        DbOperationListener dbOperationListener = new DbOperationListener<Story>() {
            @Override
            public void onSuccess(DbOperationResult result) {
                Story story;
                // Only the first row is used. Empty, null or failed results all end in onError, so
                // exactly one callback fires once the query runs.
                if((result != null) && (result.getResults() != null) && (!result.getResults().isEmpty())){
                    story = (Story) result.getResults().get(0);
                    if (story != null) {
                        listener.onStoryRetrievedSuccess(story);
                    } else {
                        listener.onError();
                    }
                } else {
                    listener.onError();
                }
            }

            @Override
            public void onFailed() {
                listener.onError();
            }
        };
        localDataRepository.makeDbQuery(new QueryParam(objectParams, RepositoryType.STORY_REPOSITORY_TYPE), dbOperationListener);
    }

    public Story getCurrentStory() {
        return this.story;
    }

    public void updateStory(Story story) {
        this.story = story;
    }

    /**
     * Counts only the chapters reached by the linked walk, which can be fewer than the story's
     * chapter list if a link is missing.
     */
    public int getNrOfChapters() {
        return chapterMap.size();
    }

    /**
     * With 5 chapters, position 4 gives true. With an empty map, size()-1 is -1, so only position
     * -1 gives true.
     */
    public boolean isLastChapter(int position) {
        return (((chapterMap.size()-1) == position));
    }

    /**
     * Chapter counterpart of getStoryFromDb: it queries by server_id and device, returns early on
     * a null key, and reports the first row or an error.
     */
    public static void getChapterFromDb(LocalDataRepository localDataRepository,
                                      final Integer chapter_serverId, final Long chapter_device, final GetChapterListener listener) {
        HashMap<String, Object> objectParams = new HashMap<>();
        if(chapter_serverId == null || chapter_device == null) {
            return;
        }
        objectParams.put("server_id", chapter_serverId);
        objectParams.put("device", chapter_device);

        DbOperationListener dbOperationListener = new DbOperationListener<Chapter>() {
            @Override
            public void onSuccess(DbOperationResult result) {
                Chapter chapter;
                // A missing, empty or null first result goes to onError, just like a failed query.
                if((result != null) && (result.getResults() != null) && (!result.getResults().isEmpty())) {
                    chapter = (Chapter) result.getResults().get(0);
                    if(chapter != null) {
                        listener.onChapterRetrievedSuccess(chapter);
                    } else {
                        listener.onError();
                    }
                } else {
                    listener.onError();
                }
            }

            @Override
            public void onFailed() {
                listener.onError();
            }
        };
        localDataRepository.makeDbQuery(new QueryParam(objectParams, RepositoryType.CHAPTER_REPOSITORY_TYPE), dbOperationListener);
    }

    /**
     * Stores the id and device first, then scans the positions for a key with the same pair. If
     * none matches, the new id and device are kept while currentPosition keeps its previous value.
     */
    public void setCurrentChapter(Integer id, Long device) {
        this.currentChapterId = id;
        this.currentChapterDevice = device;
        if(this.chapterMap.size() > 0) {
            for(int i = 0; i < chapterMap.size(); i++) {
                ObjectCompositeKey key = chapterMap.get(i);
                // The scan uses id.equals and device.equals, so both arguments must be non-null
                // whenever the map has entries.
                if(id.equals(key.getId()) && device.equals(key.getDevice())) {
                    this.currentPosition = i;
                    return;
                }
            }
        }
        //if we get here - error, we cannot find the current chapter in the chapter order map
    }

    public Integer getCurrentPosition() {
        return this.currentPosition;
    }

    /**
     * position must be between 0 and size-1. SparseArray.get returns null for an absent key, and
     * the getId call that follows then throws.
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        ObjectCompositeKey chapterKey = chapterMap.get(position);
        this.currentChapterId = chapterKey.getId();
        this.currentChapterDevice = chapterKey.getDevice();
    }

    /**
     * Returns null for an empty map or an out-of-range position instead of throwing; it behaves
     * the same as getChapterTitleForPosition.
     */
    public String getTitleForPosition(int position) {
        if((chapterTitleMap.size() > 0) && (position >= 0) && (position < chapterTitleMap.size())) {
            return chapterTitleMap.get(position);
        }
        return null;
    }

    /**
     * Orders the chapters as a linked list. It starts from the chapter whose previous id and
     * device are both null and then follows the next references. For example, A(prev null, next
     * B), B(prev A, next C), C(next null) gives positions 0:A, 1:B, 2:C. If no chapter has both
     * previous references null, all maps stay empty.
     */
    private void generateChapterMap() {
        // Works on a copy, so the removals below do not touch the story's own chapter list.
        List<Chapter> chapters = new ArrayList<>(story.getChapterList());
        if(chapters.isEmpty()) {
            return;
        }

        //first find the first chapter ref in the story (it is the one that has previous chapter references set to null)
        Chapter chapterToAddToMap = null;
        // The first chapter with both previous references null is chosen as the start; any later
        // ones are ignored.
        for(Chapter chapter : chapters) {
            if((chapter.getPreviousChapterIdRef() == null) && (chapter.getPreviousChapterDeviceRef() == null)) {
                chapterToAddToMap = chapter;
                break;
            }
        }

        if(chapterToAddToMap != null) {
            int i = 0;
            while (chapterToAddToMap != null) {
                chapterMap.put(i, new ObjectCompositeKey(chapterToAddToMap.getServerId(), chapterToAddToMap.getDevice()));
                chapterTitleMap.put(i, chapterToAddToMap.getTitle());
                chapterReadsMap.put(i, chapterToAddToMap.getServerId() + "_" + chapterToAddToMap.getDevice());
                // When this chapter matches the current chapter given to the constructor, its
                // index becomes currentPosition.
                if((currentChapterId != null) && (currentChapterDevice != null) && (currentChapterId.equals(chapterToAddToMap.getServerId())
                        && currentChapterDevice.equals(chapterToAddToMap.getDevice()))) {
                    currentPosition = i;
                }
                i++;
                Chapter previous = chapterToAddToMap;
                // Each placed chapter leaves the search list, so a next reference that points back
                // to a placed chapter finds nothing and ends the walk instead of looping forever.
                chapters.remove(previous);
                chapterToAddToMap = getNextChapter(chapterToAddToMap, chapters);
            }
        }
    }

    /**
     * Returns the first remaining chapter whose server id and device equal the given chapter's
     * next references. It returns null when the given chapter lacks ids or nothing matches. A null
     * next reference never matches, because the candidates' ids are non-null and equals(null) is
     * false.
     */
    private Chapter getNextChapter(Chapter chapter, List<Chapter> chapters) {
        if((chapter == null) || (chapter.getServerId() == null) || (chapter.getDevice() == null)) {
            return null;
        }
        for(Chapter c : chapters) {
            if((c.getServerId() != null) && (c.getDevice() != null) && (c.getServerId().equals(chapter.getNextChapterIdRef())) && (c.getDevice().equals(chapter.getNextChapterDeviceRef()))) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns null for an empty map or an out-of-range position, so callers must handle null
     * instead of catching an exception.
     */
    public ObjectCompositeKey getChapterKeyForPosition(int position) {
        if((chapterMap.size() > 0) && (position >= 0) && (position < chapterMap.size())) {
            return chapterMap.get(position);
        }
        return null;
    }

    public String getChapterTitleForPosition(int position) {
        if((chapterTitleMap.size() > 0) && (position >= 0) && (position < chapterTitleMap.size())) {
            return chapterTitleMap.get(position);
        }
        return null;
    }

    /**
     * Delegates to ReadingUtils with the story's server id and device, and returns false when
     * there is no story.
     */
    public boolean isStoryBlockedFromReading(Context context) {
        if(story != null) {
            return ReadingUtils.isStoryBlockedForReading(context, story.getServerId(), story.getDevice());
        }
        return false;
    }

    /**
     * The parameters shadow the fields, so visibility is checked for the chapter passed in, not
     * the stored current chapter; story must be non-null here.
     */
    public boolean isChapterContentVisible(Context context, Integer currentChapterId, Long currentChapterDevice) {
        return ReadingUtils.isChapterVisibleForReadingFromStory(context, story.getServerId(), story.getDevice(), currentChapterId, currentChapterDevice);
    }

    /**
     * Reads-key lookup with the same range rule as the other position lookups: outside 0..size-1
     * it returns null.
     */
    public String getReadsKeyForPosition(int position) {
        if((chapterReadsMap.size() > 0) && (position >= 0) && (position < chapterReadsMap.size())) {
            return chapterReadsMap.get(position);
        }
        return null;
    }

    /* Increment number of reads */
    public void incrementReads(Context context, int index, CallbackManager callbackManager, BaseFragment baseFragment) {
        // A chapter's read is counted at most once per reads-preferences name. If the preference
        // for this chapter's reads key is already true, nothing happens locally or on the server.
        if(story != null) {
            String chapterReadsKey = getReadsKeyForPosition(index);
            boolean readsSet = SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<>(context),
                    "story_prefs", SharedPreferencesManager.getChapterReadsPrefsName(context), chapterReadsKey);
            if(!readsSet) {
                incrementReads(context, index, callbackManager, baseFragment, null);
            }
        }
    }

    /**
     * Activity counterpart of the fragment overload, with the same check of the preference flag
     * before counting.
     */
    public void incrementReads(Context context, int index, CallbackManager callbackManager, BaseActivity baseActivity) {
        if(story != null) {
            String chapterReadsKey = getReadsKeyForPosition(index);
            boolean readsSet = SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<>(context),
                    "story_prefs", SharedPreferencesManager.getChapterReadsPrefsName(context), chapterReadsKey);
            if(!readsSet) {
                incrementReads(context, index, callbackManager, null, baseActivity);
            }
        }
    }

    /**
     * The local count goes first and the server post second. If both hosts are null, only the
     * local count changes and nothing is sent or queued.
     */
    private void incrementReads(Context context, int index, CallbackManager callbackManager, BaseFragment baseFragment, BaseActivity baseActivity) {
        incrementReadsLocally(context, index);
        if(baseFragment != null){
            incrementReadsOnServer(false, context, callbackManager, baseFragment);
        } else if(baseActivity != null){
            incrementReadsOnServer(false, context, callbackManager, baseActivity);
        }
    }

    /**
     * Raises the stored read count by one and marks the chapter as counted. For example, 41 reads
     * become 42, and a story with no Statistic gets a new one starting at 1. Without metadata,
     * nothing changes and the flag is never set.
     */
    private void incrementReadsLocally(Context context, int index) {
        if (story != null) {
            // Checks the flag again under the same key, so a repeated call cannot count the read
            // twice even if the caller's check is skipped.
            boolean readsSet = SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<>(context),
                    "story_prefs", SharedPreferencesManager.getChapterReadsPrefsName(context), chapterReadsMap.get(index));
            StoryMetadata storyMetadata = story.getStoryMetadata();
            if (storyMetadata != null) {
                int nrOfReads = 0;
                Statistic statistic = storyMetadata.getStatistics();
                if(!readsSet) {
                    if (statistic != null) {
                        nrOfReads = statistic.getNrOfReads();
                    } else {
                        statistic = new Statistic();
                        statistic.setStoryMetadata(storyMetadata);
                    }
                    nrOfReads++;
                    statistic.setNrOfReads(nrOfReads);
                    // The new count is written to the nr_of_reads column without a result
                    // listener, so a failed write is not reported here.
                    DbUpdateObj nrOfReadsDbUpdate = new DbUpdateObj(statistic, "nr_of_reads", nrOfReads);
                    localDataRepository.makeDbUpdate(nrOfReadsDbUpdate, null);
                    storyMetadata.setStatistics(statistic);
                    story.getStoryMetadata().setStatistics(statistic);
                    //set the boolean value to true in preferences - saying that reads for this story + chapter were counted
                    SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<>(context),
                            "story_prefs", SharedPreferencesManager.getChapterReadsPrefsName(context),
                            true, chapterReadsMap.get(index));
                }
            }
        }
    }

    /**
     * Sends a READ interaction for the story. It is queued when offline or when the request fails.
     * After a reauthorization, the first call resends once with isRetry true; a second
     * reauthorization queues the interaction instead of retrying again.
     */
    private void incrementReadsOnServer(final boolean isRetry, final Context context, final CallbackManager callbackManager, final BaseFragment baseFragment) {
        // The interaction carries only the story's server id and device, so the server is not told
        // which chapter was read.
        final ShareStoryInteractionObject shareStoryInteractionObject = new ShareStoryInteractionObject(StoryInteractionType.READ, story.getServerId(), story.getDevice());
        if(AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.postStoryInteractionEvent(token, shareStoryInteractionObject, new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, baseFragment, false) {
                @Override
                public void onRequestSuccess(PostResult postResult) {
                    //server upload succeeded
                    SLog.d(getClass().getName(), postResult.getMessage());
                }

                @Override
                public void onRequestFailure(PostResult postResult) {
                    uploadReadsOnServerFailed(shareStoryInteractionObject);
                }

                @Override
                public void onReauthorizedRetry() {
                    // isRetry limits the resend to one, so repeated reauthorization cannot recurse
                    // without end.
                    if(!isRetry) {
                        incrementReadsOnServer(true, context, callbackManager, baseFragment);
                    } else {
                        uploadReadsOnServerFailed(shareStoryInteractionObject);
                    }
                }
            });
        } else {
            uploadReadsOnServerFailed(shareStoryInteractionObject);
        }
    }

    /**
     * Activity counterpart of the READ post, with the same single resend after reauthorization and
     * the same queueing on failure or offline.
     */
    private void incrementReadsOnServer(final boolean isRetry, final Context context, final CallbackManager callbackManager, final BaseActivity baseActivity) {
        final ShareStoryInteractionObject shareStoryInteractionObject = new ShareStoryInteractionObject(StoryInteractionType.READ, story.getServerId(), story.getDevice());
        if(AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.postStoryInteractionEvent(token, shareStoryInteractionObject, new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, baseActivity, false) {
                @Override
                public void onRequestSuccess(PostResult postResult) {
                    //server upload succeeded
                    SLog.d(getClass().getName(), postResult.getMessage());
                }

                @Override
                public void onRequestFailure(PostResult postResult) {
                    uploadReadsOnServerFailed(shareStoryInteractionObject);
                }

                @Override
                public void onReauthorizedRetry() {
                    if(!isRetry) {
                        incrementReadsOnServer(true, context, callbackManager, baseActivity);
                    } else {
                        uploadReadsOnServerFailed(shareStoryInteractionObject);
                    }
                }
            });
        } else {
            uploadReadsOnServerFailed(shareStoryInteractionObject);
        }
    }

    /**
     * Queues the interaction in the story-interaction sync table for later upload; likes use the
     * same table.
     */
    private void uploadReadsOnServerFailed(ShareStoryInteractionObject shareStoryInteractionObject) {
        Synchronizer.uploadStoryInteractionSync().saveEntryInSyncTable(shareStoryInteractionObject);
    }

    /* Update library entry logic */

    public void updateLibraryEntry(Context context, int index, Integer chapter_serverId, Long chapter_device,
                                   CallbackManager callbackManager, BaseFragment baseFragment) {
        // Records reading progress for the logged-in user: the chapter's server id, its device and
        // its position in the reading order.
        updateLibraryEntry(context, index, chapter_serverId, chapter_device, callbackManager, baseFragment, null);
    }

    public void updateLibraryEntry(Context context, int index, Integer chapter_serverId, Long chapter_device,
                                   CallbackManager callbackManager, BaseActivity baseActivity) {
        // Activity counterpart; it passes a null fragment so the private method posts through the
        // activity.
        updateLibraryEntry(context, index, chapter_serverId, chapter_device, callbackManager, null, baseActivity);
    }

    private void updateLibraryEntry(Context context, int index, Integer chapter_serverId, Long chapter_device,
                                   CallbackManager callbackManager, BaseFragment baseFragment, BaseActivity baseActivity) {
        // The item is built for the logged-in user and this story with no story object attached.
        // Its profile comes from the metadata, or is null when there is none.
        LibraryItem libraryItem = new LibraryItem(AuthUtils.Companion.getInstance().getLoggedUserId(context), story.getServerId(), story.getDevice(), null);
        libraryItem.setProfile(story.getStoryMetadata() != null ? story.getStoryMetadata().getProfile() : null);
        // With a null chapter id or device, the method returns before any server call or queueing,
        // so no progress is recorded.
        if((chapter_serverId == null) || (chapter_device == null)) {
            return;
        }
        libraryItem.setRpChapterId(chapter_serverId);
        libraryItem.setRpChapterDevice(chapter_device);
        libraryItem.setRpChapterPosition(index);

        //process request to update library - post request to server
        updateLibOnServer(false, libraryItem, context, callbackManager, baseFragment, baseActivity);
    }

    /**
     * Takes one timestamp in milliseconds and uses it as the item's modified time and as the time
     * sent to the server. With a connection but neither host set, nothing is sent or queued.
     */
    private void updateLibOnServer(boolean isRetry, final LibraryItem libraryItem, final Context context,
                                   final CallbackManager callbackManager, final BaseFragment baseFragment, final BaseActivity baseActivity) {
        long updateTime = new Date().getTime();
        //set story to null so as not to upload it to the server
        libraryItem.setStory(null);
        libraryItem.setModifiedTime(updateTime);

        if(AppUtils.haveNetworkConnection(context)) {
            if(baseFragment != null) {
                updateLibraryFromFragment(isRetry, libraryItem, context, callbackManager, baseFragment, updateTime);
            } else if(baseActivity != null) {
                updateLibraryFromActivity(isRetry, libraryItem, context, callbackManager, baseActivity, updateTime);
            }
        } else {
            // With no connection, the item goes straight to the library-update sync table.
            updateLibUploadFailed(libraryItem);
        }
    }

    /**
     * Sends the progress update when a token exists and queues it otherwise. The local library row
     * is updated only after the server accepts, so offline progress reaches the database only
     * through the sync queue. Reauthorization allows one resend, which reuses the same updateTime.
     */
    private void updateLibraryFromFragment(boolean isRetry, final LibraryItem libraryItem, final Context context, CallbackManager callbackManager, BaseFragment baseFragment, final long updateTime) {
        if (token != null) {
            retrofitRemoteDataRepository.updateLibraryItem(token, libraryItem, updateTime,
                    new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, baseFragment, isRetry) {
                        @Override
                        public void onRequestSuccess(PostResult postResult) {
                            SLog.d(getClass().getName(), postResult.getMessage());
                            updateLibraryInDb(libraryItem, context, updateTime);
                        }

                        @Override
                        public void onRequestFailure(PostResult postResult) {
                            updateLibUploadFailed(libraryItem);
                        }

                        @Override
                        public void onReauthorizedRetry() {
                            if (isRetry) {
                                updateLibUploadFailed(libraryItem);
                            } else {
                                // The resend passes isRetry true; a second reauthorization then
                                // queues the item instead.
                                updateLibraryFromFragment(true, libraryItem, context, callbackManager, baseFragment, updateTime);
                            }
                        }
                    });
        } else {
            updateLibUploadFailed(libraryItem);
        }
    }

    /**
     * Activity counterpart of updateLibraryFromFragment, with the same token check, the database
     * update on success, and a single resend.
     */
    private void updateLibraryFromActivity(boolean isRetry, final LibraryItem libraryItem, final Context context, CallbackManager callbackManager, BaseActivity baseActivity, final long updateTime) {
        if (token != null) {
            retrofitRemoteDataRepository.updateLibraryItem(token, libraryItem, updateTime,
                    new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, baseActivity, isRetry) {
                        @Override
                        public void onRequestSuccess(PostResult postResult) {
                            SLog.d(getClass().getName(), postResult.getMessage());
                            updateLibraryInDb(libraryItem, context, updateTime);
                        }

                        @Override
                        public void onRequestFailure(PostResult postResult) {
                            updateLibUploadFailed(libraryItem);
                        }

                        @Override
                        public void onReauthorizedRetry() {
                            if (isRetry) {
                                updateLibUploadFailed(libraryItem);
                            } else {
                                updateLibraryFromActivity(true, libraryItem, context, callbackManager, baseActivity, updateTime);
                            }
                        }
                    });
        } else {
            updateLibUploadFailed(libraryItem);
        }
    }

    /**
     * Runs after the server accepts the item. It writes the item to the local database and, on
     * success, posts UpdateLibraryEvent with the same item; on failure it only logs.
     */
    private void updateLibraryInDb(final LibraryItem libraryItem, Context context, long updateTime) {
        LibraryItem updateLibItem = new LibraryItem(AuthUtils.Companion.getInstance().getLoggedUserId(context), story.getServerId(), story.getDevice(), null);
        updateLibItem.setProfile(libraryItem.getProfile());
        updateLibItem.setRpChapterId(libraryItem.getRpChapterId());
        updateLibItem.setRpChapterDevice(libraryItem.getRpChapterDevice());
        updateLibItem.setRpChapterPosition(libraryItem.getRpChapterPosition());
        updateLibItem.setModifiedTime(updateTime);
        DbUpdateObj dbUpdate = new DbUpdateObj(libraryItem);
        localDataRepository.makeDbUpdate(dbUpdate, new DbOperationListener<LibraryItem>() {
            @Override
            public void onSuccess(DbOperationResult result) {
                EventBus.getDefault().post(new UpdateLibraryEvent(libraryItem));
            }
            @Override
            public void onFailed() {
                SLog.d(getClass().getName(), "Failed to update library item");
            }
        });
    }

    /**
     * Clears the story again because queueing is reached from several paths, and hands the item to
     * the library-update sync table.
     */
    private void updateLibUploadFailed(LibraryItem libraryItem) {
        libraryItem.setStory(null);
        Synchronizer.updateLibSync().saveEntryInSyncTable(libraryItem);
    }

    /* Add story to Library logic */

    public void addStoryToLibrary(Context context, CallbackManager callbackManager, BaseFragment baseFragment) {
        // The follower count goes up before the library entry is saved; the count changes even if
        // the server request later fails.
        updateFollowersInDb(true);
        addToLibrary(context, callbackManager, baseFragment, null);
    }

    /**
     * Activity counterpart; it raises the follower count, then adds the story through the
     * activity.
     */
    public void addStoryToLibrary(Context context, CallbackManager callbackManager, BaseActivity baseActivity) {
        updateFollowersInDb(true);
        addToLibrary(context, callbackManager, null, baseActivity);
    }

    /**
     * Moves the follower count by one: a follow raises it, and an unfollow lowers it but not below
     * 0. For example, 10 becomes 11 on a follow, and 0 stays 0 on an unfollow. It does not check
     * the previous follow state, so each call moves the count. Without metadata, nothing is
     * written and no event is posted.
     */
    private void updateFollowersInDb(boolean isFollowing) {
        StoryMetadata storyMetadata = story.getStoryMetadata();
        if(storyMetadata != null) {
            int nrOfFollowers = 0;
            Statistic statistic = storyMetadata.getStatistics();
            if(statistic != null) {
                nrOfFollowers = statistic.getNrOfFollowers();
            } else {
                statistic = new Statistic();
            }
            if(isFollowing) {
                nrOfFollowers++;
            } else {
                if(nrOfFollowers > 0) {
                    nrOfFollowers--;
                }
            }
            statistic.setNrOfFollowers(nrOfFollowers);
            // Links the Statistic back to its metadata, which a newly created Statistic needs
            // before it is saved.
            statistic.setStoryMetadata(storyMetadata);
            storyMetadata.setStatistics(statistic);
            story.setStoryMetadata(storyMetadata);

            // A null _id means the Statistic has no database row yet, so it is inserted; otherwise
            // only the nr_of_followers column is updated.
            if(statistic.get_id() != null) {
                DbUpdateObj dbUpdate = new DbUpdateObj(statistic, "nr_of_followers", nrOfFollowers);
                localDataRepository.makeDbUpdate(dbUpdate, null);
            } else {
                DbInsertObj dbInsertObj = new DbInsertObj<Statistic>(statistic);
                localDataRepository.makeDbInsert(dbInsertObj, null);
            }
            //notify through the eventbus that a story was followed / unfollowed
            EventBus.getDefault().post(new StoryFollowedEvent(isFollowing, nrOfFollowers));
        }
    }

    /**
     * Marks the story as added, inserts a LibraryItem that carries the story into the local
     * database without waiting for the result, and then posts to the server through whichever host
     * is set.
     */
    private void addToLibrary(final Context context, final CallbackManager callbackManager, BaseFragment baseFragment, BaseActivity baseActivity) {
        story.setAddedToLib(true);
        //save story-user association in db
        final LibraryItem libraryItem = new LibraryItem(AuthUtils.Companion.getInstance().getLoggedUserId(context), story.getServerId(), story.getDevice(), story);
        DbInsertObj libraryItemDbInsert = new DbInsertObj(libraryItem);
        localDataRepository.makeDbInsert(libraryItemDbInsert, null);

        if(baseFragment != null) {
            addStoryToLibOnServerFromFragment(false, libraryItem, context, callbackManager, baseFragment);
        } else if(baseActivity != null) {
            addStoryToLibOnServerFromActivity(false, libraryItem, context, callbackManager, baseActivity);
        }
    }

    /**
     * Subscribes the user to the story's topic before any network check, so the subscription is
     * added even when the server call is queued. It sends a copy of the item without the story,
     * queues that copy when offline or on failure, and resends once after reauthorization.
     */
    private void addStoryToLibOnServerFromFragment(boolean isRetry, final LibraryItem libraryItem, final Context context, final CallbackManager callbackManager, final BaseFragment baseFragment) {
        Subscription storySubscription = Subscription.createStoryTopicSubscription(libraryItem.getStory());
        UserSubscriptionsUtils.addSubscriptionToUser(context, storySubscription);

        // The copy keeps only the user, story id and story device references, so the story object
        // is not part of the payload or the queued entry.
        final LibraryItem libraryItemTransfer = new LibraryItem(libraryItem.getUserRef(), libraryItem.getStoryIdRef(), libraryItem.getStoryDeviceRef(), null);
        if (AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.addStoryToLibrary(token, libraryItemTransfer, new Date().getTime(),
                    new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, baseFragment, false) {
                        @Override
                        public void onRequestSuccess(PostResult postResult) {
                            SLog.d(getClass().getName(), postResult.getMessage());
                        }

                        @Override
                        public void onRequestFailure(PostResult postResult) {
                            addStoryToLibUploadFailed(libraryItemTransfer);
                        }

                        @Override
                        public void onReauthorizedRetry() {
                            if (isRetry) {
                                addStoryToLibUploadFailed(libraryItemTransfer);
                            } else {
                                addStoryToLibOnServerFromFragment(true, libraryItemTransfer, context, callbackManager, baseFragment);
                            }
                        }
                    });
        } else {
            addStoryToLibUploadFailed(libraryItemTransfer);
        }
    }

    /**
     * Activity counterpart of the fragment version: it adds the topic subscription, sends a copy
     * without the story, and queues or resends once in the same way.
     */
    private void addStoryToLibOnServerFromActivity(boolean isRetry, final LibraryItem libraryItem, final Context context, final CallbackManager callbackManager, final BaseActivity baseActivity) {
        Subscription storySubscription = Subscription.createStoryTopicSubscription(libraryItem.getStory());
        UserSubscriptionsUtils.addSubscriptionToUser(context, storySubscription);

        final LibraryItem libraryItemTransfer = new LibraryItem(libraryItem.getUserRef(), libraryItem.getStoryIdRef(), libraryItem.getStoryDeviceRef(), null);
        if (AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.addStoryToLibrary(token, libraryItemTransfer, new Date().getTime(),
                    new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, baseActivity, false) {
                        @Override
                        public void onRequestSuccess(PostResult postResult) {
                            SLog.d(getClass().getName(), postResult.getMessage());
                        }

                        @Override
                        public void onRequestFailure(PostResult postResult) {
                            addStoryToLibUploadFailed(libraryItemTransfer);
                        }

                        @Override
                        public void onReauthorizedRetry() {
                            if (isRetry) {
                                addStoryToLibUploadFailed(libraryItemTransfer);
                            } else {
                                addStoryToLibOnServerFromActivity(true, libraryItemTransfer, context, callbackManager, baseActivity);
                            }
                        }
                    });
        } else {
            addStoryToLibUploadFailed(libraryItemTransfer);
        }
    }

    /**
     * Queues the copy without the story in the add-to-library sync table.
     */
    private void addStoryToLibUploadFailed(LibraryItem libraryItemTransfer) {
        Synchronizer.addStoryToLibSync().saveEntryInSyncTable(libraryItemTransfer);
    }

    /* Remove Story from Library logic  - in case the story is followed by the reader */

    public void removeFromLibrary(Context context, CallbackManager callbackManager, BaseFragment baseFragment) {
        // The follower count goes down, but not below 0, before the library entry is removed.
        updateFollowersInDb(false);
        removeFromLibrary(context, callbackManager, baseFragment, null);
    }

    /**
     * Activity counterpart; it lowers the follower count, then removes the story through the
     * activity.
     */
    public void removeFromLibrary(Context context, CallbackManager callbackManager, BaseActivity baseActivity) {
        updateFollowersInDb(false);
        removeFromLibrary(context, callbackManager, null, baseActivity);
    }

    /**
     * Clears the added flag, deletes the local library rows whose story id and device references
     * match this story, and then asks the server to remove the story through whichever host is
     * set.
     */
    private void removeFromLibrary(Context context, CallbackManager callbackManager, BaseFragment baseFragment, BaseActivity baseActivity) {
        story.setAddedToLib(false);

        //remove story-user association in db
        DbDeleteObj libraryItemDbDelete = new DbDeleteObj("story_idref", story.getServerId(), "story_deviceref", story.getDevice(), RepositoryType.LIBRARY_ITEM_TYPE);
        localDataRepository.makeDbDelete(libraryItemDbDelete, null);

        //remove story from library on server
        if(baseFragment != null) {
            removeFromServer(false, context, callbackManager, baseFragment);
        } else if(baseActivity != null) {
            removeFromServer(false, context, callbackManager, baseActivity);
        }
    }

    /**
     * Removes the user's subscription to the story topic, then sends a library item for the
     * logged-in user with no story attached. It queues the item when offline or on failure. After
     * a reauthorization, it reruns the whole method once, which also repeats the unsubscribe.
     */
    private void removeFromServer(boolean isRetry, final Context context, CallbackManager callbackManager, final BaseFragment baseFragment) {
        Subscription storySubscription = Subscription.createStoryTopicSubscription(story);
        UserSubscriptionsUtils.removeSubscriptionFromUser(context, storySubscription);

        LibraryItem libraryItem = new LibraryItem(AuthUtils.Companion.getInstance().getLoggedUserId(context), story.getServerId(), story.getDevice(), null);
        if (AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.removeStoryFromLibrary(token, libraryItem, new Date().getTime(),
                    new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, baseFragment, false) {
                        @Override
                        public void onRequestSuccess(PostResult postResult) {
                            SLog.d(getClass().getName(), postResult.getMessage());
                        }

                        @Override
                        public void onRequestFailure(PostResult postResult) {
                            removeStoryFromLibUploadFailed(libraryItem);
                        }

                        @Override
                        public void onReauthorizedRetry() {
                            if (isRetry) {
                                removeStoryFromLibUploadFailed(libraryItem);
                            } else {
                                removeFromServer(true, context, callbackManager, baseFragment);
                            }
                        }
                    });
        } else {
            removeStoryFromLibUploadFailed(libraryItem);
        }
    }

    /**
     * Activity counterpart of removeFromServer, with the same unsubscribe, queueing and single
     * rerun after reauthorization.
     */
    private void removeFromServer(boolean isRetry, final Context context, CallbackManager callbackManager, final BaseActivity baseActivity) {
        Subscription storySubscription = Subscription.createStoryTopicSubscription(story);
        UserSubscriptionsUtils.removeSubscriptionFromUser(context, storySubscription);

        LibraryItem libraryItem = new LibraryItem(AuthUtils.Companion.getInstance().getLoggedUserId(context), story.getServerId(), story.getDevice(), null);
        if (AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.removeStoryFromLibrary(token, libraryItem, new Date().getTime(),
                    new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, baseActivity, false) {
                        @Override
                        public void onRequestSuccess(PostResult postResult) {
                            SLog.d(getClass().getName(), postResult.getMessage());
                        }

                        @Override
                        public void onRequestFailure(PostResult postResult) {
                            removeStoryFromLibUploadFailed(libraryItem);
                        }

                        @Override
                        public void onReauthorizedRetry() {
                            if (isRetry) {
                                removeStoryFromLibUploadFailed(libraryItem);
                            } else {
                                removeFromServer(true, context, callbackManager, baseActivity);
                            }
                        }
                    });
        } else {
            removeStoryFromLibUploadFailed(libraryItem);
        }
    }

    /**
     * Queues the item in the remove-from-library sync table for later upload.
     */
    private void removeStoryFromLibUploadFailed(LibraryItem libraryItem) {
        Synchronizer.removeStoryFromLibSync().saveEntryInSyncTable(libraryItem);
    }

    /** Story Liked Logic */

    //return the number of "Thumbs up"
    public int likeStory(Context context, CallbackManager callbackManager, BaseFragment baseFragment) {
        // Fragment entry point that passes a null activity; the result is the count computed by
        // likeStoryInDb.
        return likeStory(context, callbackManager, baseFragment, null);
    }

    public int likeStory(Context context, CallbackManager callbackManager, BaseActivity baseActivity) {
        // Activity entry point that passes a null fragment and returns the same count.
        return likeStory(context, callbackManager, null, baseActivity);
    }

    /**
     * Toggles the like: it updates the count and the liked flag, posts StoryLikedEvent, then sends
     * a LIKE interaction. The same LIKE type is sent whether the story is being liked or unliked.
     */
    private int likeStory(Context context, CallbackManager callbackManager, BaseFragment baseFragment, BaseActivity baseActivity) {
        int tUpCount = likeStoryInDb(context);

        ShareStoryInteractionObject shareStoryInteractionObject = new ShareStoryInteractionObject(StoryInteractionType.LIKE, story.getServerId(), story.getDevice());

        //notify through the eventbus that the story has been liked / unliked
        EventBus.getDefault().post(new StoryLikedEvent(story.isLiked(context), tUpCount));

        //post to server
        if(baseFragment != null) {
            likeOnServer(false, shareStoryInteractionObject, context, callbackManager, baseFragment);
        } else if(baseActivity != null) {
            likeOnServer(false, shareStoryInteractionObject, context, callbackManager, baseActivity);
        }

        return tUpCount;
    }

    /**
     * Uses the liked state before the toggle. A story that is not liked gains one, for example 7
     * becomes 8; a liked story loses one, but not below 0. Without metadata or a Statistic, the
     * method returns 0 and writes no count, but the liked flag still flips.
     */
    private int likeStoryInDb(Context context) {
        int tUpCount = 0;

        if(story.getStoryMetadata() != null) {
            Statistic statistic = story.getStoryMetadata().getStatistics();

            if(statistic != null) {
                tUpCount = statistic.getNrOfTU();
                if(!story.isLiked(context)) {
                    tUpCount++;
                } else {
                    //make sure that the like count does not go below 0
                    if(tUpCount > 0) {
                        tUpCount--;
                    }
                }
                story.getStoryMetadata().getStatistics().setNrOfTU(tUpCount);

                //save new metadata to db
                DbUpdateObj dbUpdateStoryLikes = new DbUpdateObj(statistic, "nr_of_tu", tUpCount);
                localDataRepository.makeDbUpdate(dbUpdateStoryLikes, null);
            }
        }

        // This runs after the count change because the count step depends on the state before the
        // toggle.
        if(!story.isLiked(context)) {
            story.likeStory(context, true);
        } else {
            story.likeStory(context, false);
        }

        return tUpCount;
    }

    /**
     * Posts the like interaction. It queues the interaction when offline or on failure, and
     * resends once with isRetry true after the first reauthorization; a second reauthorization
     * queues it.
     */
    private void likeOnServer(final boolean isRetry, final ShareStoryInteractionObject shareStoryInteractionObject, final Context context, CallbackManager callbackManager, BaseFragment baseFragment) {
        if(AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.postStoryInteractionEvent(token, shareStoryInteractionObject, new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, baseFragment, false) {
                @Override
                public void onRequestSuccess(PostResult postResult) {
                    //server upload succeeded
                    SLog.d(getClass().getName(), postResult.getMessage());
                }

                @Override
                public void onRequestFailure(PostResult postResult) {
                    uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
                }

                @Override
                public void onReauthorizedRetry() {
                    if(isRetry) {
                        uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
                    } else {
                        likeOnServer(true, shareStoryInteractionObject, context, callbackManager, baseFragment);
                    }
                }
            });
        } else {
            uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
        }
    }

    /**
     * Activity counterpart of likeOnServer, with the same queueing and single resend after
     * reauthorization.
     */
    private void likeOnServer(final boolean isRetry, final ShareStoryInteractionObject shareStoryInteractionObject, final Context context, CallbackManager callbackManager, BaseActivity baseActivity) {
        if(AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.postStoryInteractionEvent(token, shareStoryInteractionObject, new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, baseActivity, false) {
                @Override
                public void onRequestSuccess(PostResult postResult) {
                    //server upload succeeded
                    SLog.d(getClass().getName(), postResult.getMessage());
                }

                @Override
                public void onRequestFailure(PostResult postResult) {
                    uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
                }

                @Override
                public void onReauthorizedRetry() {
                    if(isRetry) {
                        uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
                    } else {
                        likeOnServer(true, shareStoryInteractionObject, context, callbackManager, baseActivity);
                    }
                }
            });
        } else {
            uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
        }
    }

    /**
     * Queues in the story-interaction sync table, which uploadReadsOnServerFailed also uses.
     */
    private void uploadStoryInteractionOnServerFailed(ShareStoryInteractionObject shareStoryInteractionObject) {
        Synchronizer.uploadStoryInteractionSync().saveEntryInSyncTable(shareStoryInteractionObject);
    }
}
