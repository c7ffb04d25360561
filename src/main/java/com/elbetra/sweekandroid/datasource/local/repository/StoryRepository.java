package com.elbetra.sweekandroid.datasource.local.repository;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Copyright;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Overrides the generic repository's operations for Story; the helper repositories below are built
 * from the same DatabaseHelper that supplies the DAOs.
 */
public class StoryRepository extends GenericItemRepository<Story> {

    /**
     * DAOs keyed by Integer local ids; storyDao performs the story writes, while the others read
     * or write related tables directly wherever no helper repository is used.
     */
    private Dao<Story, Integer> storyDao;
    private Dao<Category, Integer> categoryDao;
    private Dao<Copyright, Integer> copyrightDao;
    private Dao<Statistic, Integer> statisticDao;
    private Dao<LibraryItem, Integer> libraryDao;
    private Dao<StoryMetadata, Integer> storyMetadataDao;

    /**
     * Helper repositories used for metadata, profile and chapter lookups by the server_id/device
     * pair; their lookup results are read through getResults().
     */
    private StoryMetadataItemRepository storyMetadataItemRepository;
    private ProfileItemRepository profileItemRepository;
    private ChapterRepository chapterRepository;



    /**
     * Obtains every DAO and helper repository from the given helper. Any exception is logged and
     * swallowed, so a failure leaves the field being assigned and every later field in the block
     * null, and the constructor still returns normally.
     */
    public StoryRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Story.class);

        try{
            this.storyDao = databaseHelper.getDao(Story.class);
            this.categoryDao = databaseHelper.getDao(Category.class);
            this.copyrightDao =  databaseHelper.getDao(Copyright.class);
            this.statisticDao = databaseHelper.getDao(Statistic.class);
            this.libraryDao =  databaseHelper.getDao(LibraryItem.class);
            this.storyMetadataDao =  databaseHelper.getDao(StoryMetadata.class);
            this.storyMetadataItemRepository =  new StoryMetadataItemRepository(databaseHelper);
            this.profileItemRepository = new ProfileItemRepository(databaseHelper);
            this.chapterRepository = new ChapterRepository(databaseHelper);

        } catch (Exception e){
            SLog.e(getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Inserts a story, or merges it into the stored copy with the same server_id and device. A
     * server id of -1 means the story has no server id, so no lookup is done and it is always
     * created. When a match exists nothing is created and the returned count stays 0. Otherwise
     * the count is the created story row plus the chapters added to its collection, except for a
     * story without chapters, whose result is built from its new local id.
     */
    @Override
    public DbOperationResult<Story> insertItem(Story item) throws SQLException {
        DbOperationResult<Story> alreadyInDbStory = null;
        if(item.getServerId() != -1){
            Map<String, Object> where = new HashMap<String, Object>();
            where.put("server_id", item.getServerId());
            where.put("device", item.getDevice());
            // queryForMultipleParams also fills in the found stories and may write their published
            // flag, so this lookup is not read-only.
            alreadyInDbStory = queryForMultipleParams(where);
        }

        int nrOfInsertedItems = 0;
        // A match counts when the lookup yields a non-empty list or a single result; only the list
        // form is merged below, so a single result alone leads to no write.
        if(alreadyInDbStory != null && ((alreadyInDbStory.getResults() != null && !alreadyInDbStory.getResults().isEmpty())
                || alreadyInDbStory.getResult() != null)){
            if(alreadyInDbStory.getResults() != null && !alreadyInDbStory.getResults().isEmpty()){
                Story existingStory = alreadyInDbStory.getResults().get(0);

                // The story row and its metadata are rewritten only when the incoming story
                // carries a statistic; otherwise only its chapters are merged.
                if(item.getStatistic() != null){
                    // Keeps the later of the two modified times, so an older incoming copy cannot
                    // move the stored time back; for example, stored 2000 and incoming 1500 leaves
                    // the item at 2000 before updateItem runs.
                    if(existingStory.getModifiedTime()>item.getModifiedTime()){
                        item.setModifiedTime(existingStory.getModifiedTime());
                    }
                    updateItem(item);
                }
                if(item.getNrOfChapters() != 0){
                    // Chapters are merged into the stored story's foreign collection by server id
                    // and device, so chapters already stored are updated in place rather than
                    // added again.
                    updateChaptersForStory(item, existingStory.getForeignCollectionOfChapters());
                }
            }
        } else {
            // Fills the chapter list through refreshChapterList when the story reports chapters
            // but has no list yet, so addChaptersToStory has chapters to add.
            if(item.getNrOfChapters() != 0 && item.getChapterList() == null){
                item.refreshChapterList();
            }

            //insert to DB
            nrOfInsertedItems += storyDao.create(item);

            //a story without server id takes its local id as server id
            if(item.getServerId() == -1){
                // The local id only exists after create, which is why the server id is assigned
                // here. updateItem looks stories up by server_id and device, so storyDao.update
                // must first store the new server id or that lookup would not find this row.
                item.setServerId(item.getId());

                //make the row update
                storyDao.update(item);
                // Because create has set the local id, updateItem takes its full-update path here
                // rather than the sync path.
                updateItem(item);
            }

            // A story without chapters stops here, and its result carries the local id rather than
            // a row count.
            if(item.getNrOfChapters() == 0){
                updateItem(item);
                return new DbOperationResult<Story>(item.getId());
            }
            // Adds chapters through the story's foreign collection, which creates the chapter
            // rows, and counts them. The following updateItem then rewrites the story row and runs
            // checkChapters against the stored copy.
            nrOfInsertedItems += addChaptersToStory(item);
            //here update the row in database
            updateItem(item);
        }
        return new DbOperationResult<Story>(nrOfInsertedItems);
    }

    @Override
    public DbOperationResult<Story> insertItems(final List<Story> items) throws Exception {
        // Runs every insertItem inside one ORMLite batch task. The count returned is the number of
        // stories processed, not the number of rows created, and an exception from any story ends
        // the loop and reaches the caller.
        return storyDao.callBatchTasks(new Callable<DbOperationResult<Story>>() {
            @Override
            public DbOperationResult<Story> call() throws Exception {
                int nrOfItems = 0;
                for (Story story : items) {
                    insertItem(story);
                    nrOfItems++;
                }

                return new DbOperationResult<Story>(nrOfItems);
            }
        });
    }

    /**
     * Applies an incoming story to the stored one found by server_id and device; when nothing
     * matches, nothing is written and the result is 0. An incoming story with no metadata, title,
     * description or local id is treated as a sync update that carries only first-chapter
     * references and a modified time. Any other story replaces the whole row after taking the
     * stored primary key, so storyDao.update writes the existing row.
     */
    @Override
    public DbOperationResult<Story> updateItem(Story item) throws SQLException {

        //look up the stored story
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("server_id", item.getServerId());
        where.put("device", item.getDevice());
        DbOperationResult<Story> currentStoryResults = queryForMultipleParams(where);

        int nrOfRowsUpdated  = 0;

        if(currentStoryResults != null && currentStoryResults.getResults() != null && !currentStoryResults.getResults().isEmpty()){
            Story currentStory = currentStoryResults.getResults().get(0);

            //check if this update is a sync update or a common update
            if(item.getStoryMetadata() == null
                    && item.getTitle() == null
                    && item.getDescription() == null
                    && item.getId() == null) {
                // Only the first-chapter references and a later modified time are copied onto the
                // stored story; its other columns stay as stored.
                currentStory.setFirstChapterIdRef(item.getFirstChapterIdRef());
                currentStory.setFirstChapterDeviceRef(item.getFirstChapterDeviceRef());
                // Keeps the later time: stored 3000 with incoming 3500 moves the stored story to
                // 3500, while incoming 2500 leaves it at 3000.
                if(currentStory.getModifiedTime() < item.getModifiedTime()){
                    currentStory.setModifiedTime(item.getModifiedTime());
                }

                //update into database
                nrOfRowsUpdated = storyDao.update(currentStory);

                //update firstChapter's "previous" reference
                Map<String, Object> serverIds = new HashMap<String, Object>();
                // The first chapter is located by the same server_id/device key used for stories,
                // taken from the incoming first-chapter references.
                serverIds.put("server_id", item.getFirstChapterIdRef());
                serverIds.put("device", item.getFirstChapterDeviceRef());
                DbOperationResult<Chapter> firstChapterResults = chapterRepository.queryForMultipleParams(serverIds);
                Chapter firstChapter = null;

                if(firstChapterResults != null && firstChapterResults.getResults() != null && !firstChapterResults.getResults().isEmpty()){
                    firstChapter = firstChapterResults.getResults().get(0);
                }
                //the first chapter has no previous chapter
                if(firstChapter != null){
                    // Clearing its previous-chapter references makes it the head of the chapter
                    // chain.
                    firstChapter.setPreviousChapterIdRef(null);
                    firstChapter.setPreviousChapterDeviceRef(null);
                    chapterRepository.updateItem(firstChapter);
                }

                // Deletes stored chapters missing from the incoming chapter list; this does
                // nothing when the incoming list is null, which is common for a sync-only update.
                checkChapters(currentStory, item);
            } else {
                //it is a story with all its needed parameters

                //save id field from currentStory to not lose the right story#PK
                int orginalId = currentStory.getId();

                //save currentStoryMetadata
                StoryMetadata currentMetadata = currentStory.getStoryMetadata();

                //set the same id (orginalId) retrieved from the local DB
                item.setId(orginalId);

                //update the statistics of this story
                if(item.getStatistic() != null){

                    // Metadata and statistic are touched only when the incoming story carries a
                    // statistic; without one, only the story row and chapters are written.
                    Statistic statsToBeUpdated = item.getStatistic();
                    // With incoming metadata, its profile is stored and linked first, and it takes
                    // over the stored metadata and statistic ids so the later writes hit those
                    // rows.
                    if(item.getStoryMetadata() != null){
                        //take current storyMetadata
                        StoryMetadata updateStoryMetadata = item.getStoryMetadata();

                        // The profile goes through its own repository before the metadata
                        // references it by the profile's server id and device.
                        if(updateStoryMetadata.getProfile() != null){
                            //persist the profile into DB in case it is not available
                            profileItemRepository.insertItem(updateStoryMetadata.getProfile());

                            //link the current profile with the item
                            updateStoryMetadata.setProfileIdRef(updateStoryMetadata.getProfile().getServerId());
                            updateStoryMetadata.setProfileDevRef(updateStoryMetadata.getProfile().getDevice());
                        }

                        //reuse the ids of the stored metadata and statistic
                        if(currentMetadata != null){
                            // Reusing the stored metadata id makes the later metadata update
                            // target the existing row instead of a new one.
                            updateStoryMetadata.set_id(currentMetadata.get_id());
                            //updating the statistic
                            if(currentMetadata.getStatistics() != null ){
                                // The statistic likewise takes the stored statistic's id when one
                                // exists.
                                statsToBeUpdated.set_id(currentMetadata.getStatistics().get_id());
                            }
                        } else {
                            //since the current story does not have metadata set yet
                            updateStoryMetadata = storyMetadataDao.createIfNotExists(StoryMetadata.createStoryMetadataForStory(item));
                        }

                        //check if statistic needs to be updated or inserted if they are null
                        if(statsToBeUpdated != null && statsToBeUpdated.get_id() == null){
                            // A statistic still without an id is created here, and
                            // createIfNotExists returns the stored object that is then linked both
                            // ways.
                            statsToBeUpdated = statisticDao.createIfNotExists(statsToBeUpdated);
                        }

                        //set bi-directional relationship
                        statsToBeUpdated.setStoryMetadata(updateStoryMetadata);
                        // Links the statistic and metadata in both directions before
                        // storyMetadataItemRepository writes them.
                        updateStoryMetadata.setStatistics(statsToBeUpdated);

                        //set metadata to story
                        item.setStoryMetadata(updateStoryMetadata);

                        storyMetadataItemRepository.updateItem(updateStoryMetadata);
                    } else {
                        //if update item story metadata does not contain any metadata
                        //check if the current story contain a metadata object

                        if(currentStory.getStoryMetadata() == null){
                            StoryMetadata newStoryMetadata;
                            // item.getStoryMetadata() is always null in this branch, so metadata
                            // built from the story is what gets created.
                            if(item.getStoryMetadata() == null){
                                newStoryMetadata = StoryMetadata.createStoryMetadataForStory(item);
                            } else {
                                newStoryMetadata = item.getStoryMetadata();
                            }
                            // createIfNotExists returns the stored metadata, which gives it the id
                            // that the statistic link needs.
                            newStoryMetadata = storyMetadataDao.createIfNotExists(newStoryMetadata);

                            //update the current metadataObject
                            currentMetadata = newStoryMetadata;
                        } else {
                            // Otherwise the stored story's metadata receives the new statistic.
                            currentMetadata = currentStory.getStoryMetadata();
                        }

                        // An existing statistic with a non-zero id is overwritten in place by
                        // giving the incoming statistic that id; otherwise the incoming statistic
                        // is created and linked.
                        if(currentMetadata != null) {
                            //if there is a statistic object in the metadata (foreigncollection)
                            if(currentMetadata.getStatistics() != null && currentMetadata.getStatistics().get_id() != 0){

                                //set same ID and write it into database
                                statsToBeUpdated.set_id(currentMetadata.getStatistics().get_id());

                                //attach the new statistic to the current metadata
                                currentMetadata.setStatistics(statsToBeUpdated);

                                //update the metaobject with new references to statistic and the new statistic itself
                                storyMetadataItemRepository.updateItem(currentMetadata);
                            } else {

                                //if the currentMetadata doesn't include a statistic
                                Statistic  immediateResponseStats = (Statistic) statisticDao.createIfNotExists(statsToBeUpdated);
                                // The created statistic is pointed back at its metadata before the
                                // metadata update stores the link.
                                immediateResponseStats.setStoryMetadata(currentMetadata);

                                //link statistic to the current metadata and then store the {metadata_id<->statistic_id} into DB
                                currentMetadata.setStatistics(immediateResponseStats);
                                storyMetadataItemRepository.updateItem(currentMetadata);
                            }
                            // The item carries the resolved metadata so the story update below
                            // refers to it.
                            item.setStoryMetadata(currentMetadata);
                        }
                    }
                }

                // Same later-time rule as in insertItem: a stored time newer than the incoming one
                // is kept.
                if(currentStory.getModifiedTime() > item.getModifiedTime()){
                    item.setModifiedTime(currentStory.getModifiedTime());
                }

                //save the whole object as whole that might have changed its title for example
                nrOfRowsUpdated = storyDao.update(item);

                // Runs after the row update and deletes stored chapters absent from the incoming
                // list.
                checkChapters(currentStory, item);
            }
        }

        return new DbOperationResult<Story>(nrOfRowsUpdated);
    }

    /**
     * Deletes each stored chapter that has no counterpart in the incoming list. A counterpart has
     * the same server id, or the same local id and device; for example, stored server ids 4 and 5
     * against an incoming list holding only 5 deletes chapter 4. Nothing happens when the stored
     * list is null or empty or the incoming list is null, but an empty incoming list deletes every
     * stored chapter. A failed delete is printed and the loop continues.
     */
    private void checkChapters(Story currentStory, Story item){
        //delete stored chapters that are no longer part of the updated story
        if(currentStory.getChapterList() != null && !currentStory.getChapterList().isEmpty() && item.getChapterList() != null) {
            boolean isPresent = false;
            for (Chapter currentChapter : currentStory.getChapterList()) {
                isPresent = false;
                for (Chapter updateChapter : item.getChapterList()) {
                    // The server-id test is skipped for a stored chapter without a server id,
                    // which leaves only the id-and-device test.
                    if((currentChapter.getServerId() != null && currentChapter.getServerId().equals(updateChapter.getServerId()))
                            || (currentChapter.getId().equals(updateChapter.getId())
                            && currentChapter.getDevice().equals(updateChapter.getDevice()))){
                        isPresent = true;
                    }
                }
                if(!isPresent){
                    try {
                        chapterRepository.deleteItem(currentChapter);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sums updateItem's row counts over the list; a story with no stored match adds 0.
     */
    @Override
    public DbOperationResult<Story> updateItems(List<Story> items) throws SQLException {
        int result = 0;
        for(Story item: items){
            result += updateItem(item).getIntResult();
        }

        return new DbOperationResult<Story>(result);
    }


    /**
     * Loads a story by local primary key and fills in its published flag, its metadata with
     * statistic and profile when getShookStatRef is set, and its library membership. A missing id
     * returns the wrapped null result at once. The published check runs both before and after
     * refreshChapterList, so a story whose list only loads there still gets its flag recomputed.
     */
    @Override
    public DbOperationResult<Story> queryForId(int storyId) throws SQLException {
        DbOperationResult<Story> result = new DbOperationResult<Story>(storyDao.queryForId(storyId));

        Story tmpStory = result.getResult();
        if(tmpStory == null){
            return result;
        }

        // A story is published when any chapter has isPublished 1: chapters flagged 0, 1, 0 give
        // 1, and all 0 give 0. The row is written whenever no chapter is published, and when the
        // flag flips from 0 to 1.
        if(tmpStory.getChapterList() != null){
            boolean isPublishedStory = false;
            for(Chapter it: tmpStory.getChapterList()){
                if(it.getIsPublished() == 1){
                    isPublishedStory = true;
                    break;
                }
            }

            if(!isPublishedStory){
                tmpStory.setIsPublished(0);
                storyDao.update(tmpStory);
            } else {
                if(tmpStory.getIsPublished() == 0){
                    tmpStory.setIsPublished(1);
                    storyDao.update(tmpStory);
                }
            }
        }

        // Metadata, statistic and profile are loaded only for stories with a getShookStatRef
        // value.
        if(tmpStory.getShookStatRef() != null){
            Map<String, Object> where = new HashMap<String, Object>();
            where.put("server_id", tmpStory.getServerId());
            where.put("device", tmpStory.getDevice());
            // Metadata rows share the story's server_id/device pair, so the same key finds them.
            DbOperationResult<StoryMetadata> storyMetadataList = storyMetadataItemRepository.queryForMultipleParams(where);
            if(storyMetadataList != null && storyMetadataList.getResults() != null && !storyMetadataList.getResults().isEmpty()){
                StoryMetadata currentMetadata = storyMetadataList.getResults().get(0);

                //if there is a statistic object in the metadata
                List<Statistic> rezult =  statisticDao.queryForEq("storymetadata_idref", currentMetadata.get_id());
                // The statistic is found through its storymetadata_idref column, which holds the
                // metadata's local id; only the first match is used.
                if(rezult != null && !rezult.isEmpty()){
                    Statistic currentStats = rezult.get(0);
                    currentMetadata.setStatistics(currentStats);
                }

                //retrieve the profile of the created shook
                Map<String, Object> profileWhere = new HashMap<String, Object>();
                // The profile is matched by the story's own profile references, not by anything on
                // the metadata.
                profileWhere.put("server_id", tmpStory.getProfileIdRef());
                profileWhere.put("device", tmpStory.getProfileDevRef());
                DbOperationResult<Profile> currentProfileResults = profileItemRepository.queryForMultipleParams(profileWhere);

                if(currentProfileResults != null && currentProfileResults.getResults() != null && !currentProfileResults.getResults().isEmpty()){
                    Profile currentProfile = currentProfileResults.getResults().get(0);
                    currentMetadata.setProfile(currentProfile);
                }

                tmpStory.setStoryMetadata(currentMetadata);
            }
        }


        // Library membership means any LibraryItem whose story_idref and story_deviceref equal
        // this story's pair. Only a true flag is set; otherwise the story keeps its existing
        // value.
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("story_idref", tmpStory.getServerId());
        where.put("story_deviceref", tmpStory.getDevice());
        List<LibraryItem> libraryItems = libraryDao.queryForFieldValuesArgs(where);
        if(libraryItems != null && !libraryItems.isEmpty()){
            tmpStory.setAddedToLib(true);
        }

        // Loads chapters not yet attached so the second published check below can see them.
        if(tmpStory.getChapterList() == null){
            tmpStory.refreshChapterList();
        }

        if(tmpStory.getChapterList() != null){
            boolean isPublishedStory = false;
            for(Chapter it: tmpStory.getChapterList()){
                if(it.getIsPublished() == 1){
                    isPublishedStory = true;
                    break;
                }
            }

            if(!isPublishedStory){
                tmpStory.setIsPublished(0);
                storyDao.update(tmpStory);
            } else {
                if(tmpStory.getIsPublished() == 0){
                    tmpStory.setIsPublished(1);
                    storyDao.update(tmpStory);
                }
            }
        }

        return new DbOperationResult<Story>(tmpStory);
    }

    /**
     * Finds stories by one column and fills in each one like queryForMultipleParams, looking up
     * metadata for every story regardless of getShookStatRef. With no match the DAO result is
     * returned unchanged; otherwise a new result wraps the filled-in list.
     */
    @Override
    public DbOperationResult<Story> queryForSingleParam(String property, Object value) throws SQLException {
        DbOperationResult<Story> result = new DbOperationResult<Story>(storyDao.queryForEq(property, value));
        if(result.getResults() != null && !result.getResults().isEmpty()) {
            List<Category> categoryList;
            List<Story> listToBeReturned = new ArrayList<Story>();

            for (Story it : result.getResults()) {
                categoryList = new ArrayList<Category>();

                Map<String, Object> where = new HashMap<String, Object>();
                where.put("server_id", it.getServerId());
                where.put("device", it.getDevice());
                DbOperationResult<StoryMetadata> storyMetadataList = storyMetadataItemRepository.queryForMultipleParams(where);

                if (storyMetadataList != null && storyMetadataList.getResults() != null && !storyMetadataList.getResults().isEmpty()) {
                    StoryMetadata currentMetadata = storyMetadataList.getResults().get(0);

                    //if there is a statistic object in the metadata
                    List<Statistic> rezult =  statisticDao.queryForEq("storymetadata_idref", currentMetadata.get_id());
                    if(rezult != null && !rezult.isEmpty()){
                        Statistic currentStats = rezult.get(0);
                        currentMetadata.setStatistics(currentStats);
                    }

                    //retrieve the profile of the created shook
                    Map<String, Object> profileWhere = new HashMap<String, Object>();
                    profileWhere.put("server_id", it.getProfileIdRef());
                    profileWhere.put("device", it.getProfileDevRef());
                    DbOperationResult<Profile> currentProfileResults = profileItemRepository.queryForMultipleParams(profileWhere);

                    if(currentProfileResults != null && currentProfileResults.getResults() != null && !currentProfileResults.getResults().isEmpty()){
                        Profile currentProfile = currentProfileResults.getResults().get(0);
                        currentMetadata.setProfile(currentProfile);
                    }

                    it.setStoryMetadata(currentMetadata);
                }

                if(it.getChapterList() == null){
                    it.refreshChapterList();
                }

                // Categories come from the in-memory defaults keyed by the story's two category
                // refs, so a story ends up with zero, one or two categories; a ref absent from the
                // defaults is skipped.
                Category category = AppUtils.getDefaultCategories().get(it.getCategoryRef());
                Category category2 = AppUtils.getDefaultCategories().get(it.getCategoryRef1());

                if(category != null){
                    categoryList.add(category);
                }
                if(category2 != null){
                    categoryList.add(category2);
                }
                it.setCategories(categoryList);

                Copyright cpRezult = AppUtils.getDefaultCopyrights().get(it.getCopyright_ref());
                if(cpRezult != null){
                    it.setCopyright(cpRezult);
                }

                Map<String, Object> where2 = new HashMap<String, Object>();
                where2.put("story_idref", it.getServerId());
                where2.put("story_deviceref", it.getDevice());
                List<LibraryItem> libraryItems = libraryDao.queryForFieldValuesArgs(where2);
                if(libraryItems != null && !libraryItems.isEmpty()){
                    it.setAddedToLib(true);
                }

                // Same published recomputation as queryForId, including the write whenever no
                // chapter is published.
                if(it.getChapterList() != null){
                    boolean isPublishedStory = false;
                    for(Chapter chapterIt: it.getChapterList()){
                        if(chapterIt.getIsPublished() == 1){
                            isPublishedStory = true;
                            break;
                        }
                    }

                    if(!isPublishedStory){
                        it.setIsPublished(0);
                        storyDao.update(it);
                    } else {
                        if(it.getIsPublished() == 0){
                            it.setIsPublished(1);
                            storyDao.update(it);
                        }
                    }
                }

                listToBeReturned.add(it);
            }

            return new DbOperationResult<Story>(listToBeReturned);
        }

        return result;
    }

    @Override
    public DbOperationResult<Story> queryForMultipleParams(Map<String, Object> params) throws SQLException {
        DbOperationResult<Story> result = new DbOperationResult<Story>(storyDao.queryForFieldValuesArgs(params));
        if(result.getResults() != null && !result.getResults().isEmpty()) {
            List<Category> categoryList;
            List<Story> listToBeReturned = new ArrayList<Story>();

            for (Story storyIt : result.getResults()) {
                categoryList = new ArrayList<Category>();

                //retrieve the metadata of the stories
                Map<String, Object> where = new HashMap<String, Object>();
                where.put("server_id", storyIt.getServerId());
                where.put("device", storyIt.getDevice());
                DbOperationResult<StoryMetadata> storyMetadataList = storyMetadataItemRepository.queryForMultipleParams(where);

                //if the DB result returns metadata values for the current story
                if (storyMetadataList != null && storyMetadataList.getResults() != null && !storyMetadataList.getResults().isEmpty()) {
                    StoryMetadata currentMetadata = storyMetadataList.getResults().get(0);

                    //if there is a statistic object in the metadata
                    List<Statistic> rezult =  statisticDao.queryForEq("storymetadata_idref", currentMetadata.get_id());
                    if(rezult != null && !rezult.isEmpty()){
                        Statistic currentStats = rezult.get(0);
                        currentMetadata.setStatistics(currentStats);
                    }

                    //retrieve the profile of the created shook
                    Map<String, Object> profileWhere = new HashMap<String, Object>();
                    profileWhere.put("server_id", storyIt.getProfileIdRef());
                    profileWhere.put("device", storyIt.getProfileDevRef());
                    DbOperationResult<Profile> currentProfileResults = profileItemRepository.queryForMultipleParams(profileWhere);

                    if(currentProfileResults != null && currentProfileResults.getResults() != null && !currentProfileResults.getResults().isEmpty()){
                        Profile currentProfile = currentProfileResults.getResults().get(0);
                        currentMetadata.setProfile(currentProfile);
                    }

                    //set the current metadata object to the story object
                    storyIt.setStoryMetadata(currentMetadata);
                }

                // Chapters are loaded before the published check so it can see them; a story whose
                // chapter list stays null keeps its stored flag.
                if(storyIt.getChapterList() == null){
                    storyIt.refreshChapterList();
                }

                Category category = AppUtils.getDefaultCategories().get(storyIt.getCategoryRef());
                Category category2 = AppUtils.getDefaultCategories().get(storyIt.getCategoryRef1());

                if(category != null){
                    categoryList.add(category);
                }
                if(category2 != null){
                    categoryList.add(category2);
                }
                storyIt.setCategories(categoryList);

                Copyright cpRezult = AppUtils.getDefaultCopyrights().get(storyIt.getCopyright_ref());
                if(cpRezult != null){
                    storyIt.setCopyright(cpRezult);
                }

                Map<String, Object> where2 = new HashMap<String, Object>();
                where2.put("story_idref", storyIt.getServerId());
                where2.put("story_deviceref", storyIt.getDevice());
                // Only ever sets the library flag to true; stories not in the library keep their
                // existing value.
                List<LibraryItem> libraryItems = libraryDao.queryForFieldValuesArgs(where2);
                if(libraryItems != null && !libraryItems.isEmpty()){
                    storyIt.setAddedToLib(true);
                }

                if(storyIt.getChapterList() != null){
                    boolean isPublishedStory = false;
                    for(Chapter chapterIt: storyIt.getChapterList()){
                        if(chapterIt.getIsPublished() == 1){
                            isPublishedStory = true;
                            break;
                        }
                    }

                    if(!isPublishedStory){
                        storyIt.setIsPublished(0);
                        storyDao.update(storyIt);
                    } else {
                        if(storyIt.getIsPublished() == 0){
                            storyIt.setIsPublished(1);
                            storyDao.update(storyIt);
                        }
                    }
                }

                listToBeReturned.add(storyIt);
            }

            // The rebuilt list replaces the DAO result only when at least one story matched.
            result = new DbOperationResult<Story>(listToBeReturned);
        }

        return result;
    }

    /**
     * Adds the story's chapter list to its chapters foreign collection, which in ORMLite creates
     * each chapter row, and returns how many were added. When the story reports chapters but has
     * neither a list nor a collection, parseChaptersElementList builds the list first. The count
     * is the list size when addAll reports a change, and 0 otherwise.
     */
    private int addChaptersToStory(Story story) throws SQLException {
        int listSize = 0;
        if(story.getNrOfChapters() != 0){
            if(story.getChapterList() == null && story.getForeignCollectionOfChapters() == null){
                story.parseChaptersElementList();
            }
        }

        List<Chapter> items = story.getChapterList();
        ForeignCollection<Chapter> chapters = story.getForeignCollectionOfChapters();
        if(chapters != null){
            if(chapters.addAll(items)){
                listSize += items.size();
            }
        } else { //if foreign collection is not yet initialized
            // Without a collection, assignEmptyForeignCollection attaches one for the field named
            // chapter so chapters can be added through it.
            storyDao.assignEmptyForeignCollection(story, "chapter");
            if(story.getForeignCollectionOfChapters() != null && story.getForeignCollectionOfChapters().addAll(items)){
                listSize += items.size();
            }
        }

        return listSize;
    }


    /**
     * Merges the incoming chapter list into an existing chapters collection: chapters already
     * there are updated in place and the rest are added. Matching uses a key of server id and
     * device joined by an underscore. With an existing collection the returned count stays 0; only
     * when no collection exists are chapters added and counted as in addChaptersToStory.
     */
    private int updateChaptersForStory(Story story, ForeignCollection<Chapter> chapters) throws SQLException {
        int listSize = 0;
        if(story.getNrOfChapters() != 0){
            // Unlike addChaptersToStory, the list is parsed whenever the story reports chapters,
            // even if a list is already attached.
            story.parseChaptersElementList();
        }

        List<Chapter> items = story.getChapterList();

        LinkedHashMap<String, Chapter> ids = new LinkedHashMap<>();
        if(chapters != null){
            //first pass add all persisted items
            for (Chapter currentChapter : chapters) {
                //a chapter without server id takes its local id as server id
                if(currentChapter.getId() != -1 && (currentChapter.getServerId() == null
                        || currentChapter.getServerId() == -1)) {
                    // A stored chapter without a server id is keyed by its local id; for example,
                    // a chapter with id 7, no server id and device A gets the key 7_A.
                    currentChapter.setServerId(currentChapter.getId());
                }

                // A later stored chapter with the same key replaces the earlier one in the map.
                ids.put(currentChapter.getServerId() + "_" + currentChapter.getDevice(), currentChapter);
            }

            //second pass update or insert new chapters
            for (Chapter newChapter : items) {
                // A matched incoming chapter takes the stored chapter's local id and story, so
                // chapters.update rewrites that row.
                Chapter currentChapter = ids.get(newChapter.getServerId() + "_" + newChapter.getDevice());
                if (currentChapter != null) {
                    newChapter.setId(currentChapter.getId());
                    newChapter.setStory(currentChapter.getStory());
                    chapters.update(newChapter);
                } else {
                    // Unmatched chapters are added, which creates their rows.
                    chapters.add(newChapter);
                }
            }

            // Reloads the collection from the database so it reflects the updates and inserts.
            chapters.refreshCollection();
        } else { //if foreign collection is not yet initialized
            storyDao.assignEmptyForeignCollection(story, "chapter");
            if(story.getForeignCollectionOfChapters() != null && story.getForeignCollectionOfChapters().addAll(items)){
                listSize += items.size();
            }
        }

        return listSize;
    }

    /**
     * Returns every story as the raw Android cursor behind an ORMLite iterator, with none of the
     * extra loading the other reads do. The iterator is not closed here, so the cursor stays open
     * for whoever consumes the result.
     */
    @Override
    public DbOperationResult<Story> queryAllItems() throws SQLException {
        QueryBuilder<Story, Integer> qb = (QueryBuilder<Story, Integer>) storyDao.queryBuilder();
        PreparedQuery<Story> pe = qb.prepare();

        AndroidDatabaseResults rez = (AndroidDatabaseResults)storyDao.iterator(pe).getRawResults();

        return new DbOperationResult<>(rez.getRawCursor());
    }


    /**
     * Builds a query from optional ordering, limit, offset and where clause, iterates it, and
     * fills in each story like queryForMultipleParams, except that metadata is loaded only for
     * stories with getShookStatRef. Returns null if the query fails with SQLException; once
     * iteration starts, the iterator is closed in the finally block.
     */
    @Override
    public DbOperationResult<Story> getItems(Long limit, String orderBy, Long offset, CustomWhereClause<Story> whereClause) {
        List<Story> listToBeReturned = new ArrayList<>();

        QueryBuilder<Story, Integer> qb = storyDao.queryBuilder();
        try {

            //ORDER BY
            if(orderBy != null){
                // The ordering column is always sorted descending, since false is ORMLite's
                // ascending flag.
                qb.orderBy(orderBy, false);
            }

            //LIMIT
            if(limit != null){
                qb.limit(limit);
            }

            //OFFSET
            if(offset != null){
                qb.offset(offset);
            }



            //WHERE
            if(whereClause != null){
                // An OR clause takes precedence; the AND clause is used only when the OR clause is
                // null, and no where is set when both are null.
                if(whereClause.getOrWhereClause(qb) != null){
                    qb.setWhere(whereClause.getOrWhereClause(qb));
                } else if(whereClause.getAndWhereClause(qb) != null){
                    qb.setWhere(whereClause.getAndWhereClause(qb));
                }
            }

            CloseableIterator<Story> it = storyDao.iterator(qb.prepare());
            try{
                while(it.hasNext()){
                    List<Category> categoryList = new ArrayList<Category>();

                    Story tmpStory = it.next();
                    if(tmpStory.getShookStatRef() != null) {

                        Map<String, Object> where = new HashMap<String, Object>();
                        where.put("server_id", tmpStory.getServerId());
                        where.put("device", tmpStory.getDevice());
                        DbOperationResult<StoryMetadata> storyMetadataList = storyMetadataItemRepository.queryForMultipleParams(where);

                        if (storyMetadataList != null && storyMetadataList.getResults() != null && !storyMetadataList.getResults().isEmpty()) {
                            StoryMetadata currentMetadata = storyMetadataList.getResults().get(0);

                            //if there is a statistic object in the metadata
                            List<Statistic> rezult =  statisticDao.queryForEq("storymetadata_idref", currentMetadata.get_id());
                            if(rezult != null && !rezult.isEmpty()){
                                Statistic currentStats = rezult.get(0);
                                currentMetadata.setStatistics(currentStats);
                            }

                            //retrieve the profile of the created shook
                            Map<String, Object> profileWhere = new HashMap<String, Object>();
                            profileWhere.put("server_id", tmpStory.getProfileIdRef());
                            profileWhere.put("device", tmpStory.getProfileDevRef());
                            DbOperationResult<Profile> currentProfileResults = profileItemRepository.queryForMultipleParams(profileWhere);

                            if(currentProfileResults != null && currentProfileResults.getResults() != null && !currentProfileResults.getResults().isEmpty()){
                                Profile currentProfile = currentProfileResults.getResults().get(0);
                                currentMetadata.setProfile(currentProfile);
                            }

                            tmpStory.setStoryMetadata(currentMetadata);
                        }
                    }

                        Category category = AppUtils.getDefaultCategories().get(tmpStory.getCategoryRef());
                        Category category2 = AppUtils.getDefaultCategories().get(tmpStory.getCategoryRef1());

                        if(category != null){
                            categoryList.add(category);
                        }
                        if(category2 != null){
                            categoryList.add(category2);
                        }
                        tmpStory.setCategories(categoryList);

                        Copyright cpRezult = AppUtils.getDefaultCopyrights().get(tmpStory.getCopyright_ref());
                        if(cpRezult != null){
                            tmpStory.setCopyright(cpRezult);
                        }

                        Map<String, Object> where2 = new HashMap<String, Object>();
                        where2.put("story_idref", tmpStory.getServerId());
                        where2.put("story_deviceref", tmpStory.getDevice());
                        List<LibraryItem> libraryItems = libraryDao.queryForFieldValuesArgs(where2);
                        if(libraryItems != null && !libraryItems.isEmpty()){
                            tmpStory.setAddedToLib(true);
                        }

                        // No refreshChapterList is called here, so a story whose chapter list is
                        // not loaded keeps its stored flag. Any flag write happens while the
                        // iterator is still open.
                        if(tmpStory.getChapterList() != null){
                            boolean isPublishedStory = false;
                            for(Chapter chapterIt: tmpStory.getChapterList()){
                                if(chapterIt.getIsPublished() == 1){
                                    isPublishedStory = true;
                                    break;
                                }
                            }

                            if(!isPublishedStory){
                                tmpStory.setIsPublished(0);
                                storyDao.update(tmpStory);
                            } else {
                                if(tmpStory.getIsPublished() == 0){
                                    tmpStory.setIsPublished(1);
                                    storyDao.update(tmpStory);
                                }
                            }
                        }

                        listToBeReturned.add(tmpStory);
                }

                return new DbOperationResult<Story>(listToBeReturned);
            } finally {
                // A failure to close is only printed, so the result already built is still
                // returned.
                try {
                    it.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes a story with its chapters, statistic, metadata and library entries, matching id as
     * server_id and relatedItemId as device; field and deviceRef are not read. Dependents are
     * removed before the story row itself. Any exception is logged and swallowed, and the result
     * is null in every case.
     */
    @Override
    public DbOperationResult<Story> deleteItemBy(String field, int id, String deviceRef, long relatedItemId) throws SQLException {
        try{
            Map<String, Object> where = new HashMap<String, Object>();
            where.put("server_id", id);
            where.put("device", relatedItemId);
            DbOperationResult<Story> storyResult = queryForMultipleParams(where);

            if(storyResult != null && storyResult.getResults() != null && !storyResult.getResults().isEmpty()){
                Story tmpStory = storyResult.getResults().get(0);

                //then delete all chapters as well
                if(tmpStory.getChapterList() != null && !tmpStory.getChapterList().isEmpty()){
                    // Deletes the chapter list that queryForMultipleParams loaded onto the story.
                    chapterRepository.deleteItems(tmpStory.getChapterList());
                }

                //then delete the metadata from related table
                if(tmpStory.getStoryMetadata() != null){
                    if(tmpStory.getStoryMetadata().getStatistics() != null){
                        // The statistic is deleted before its metadata.
                        statisticDao.delete(tmpStory.getStoryMetadata().getStatistics());
                    }

                    storyMetadataItemRepository.deleteItem(tmpStory.getStoryMetadata());
                }

                //delete from library too
                where = new HashMap<String, Object>();
                where.put("story_idref", tmpStory.getServerId());
                where.put("story_deviceref", tmpStory.getDevice());
                List<LibraryItem> libraryItems = libraryDao.queryForFieldValuesArgs(where);
                // Removes every library entry pointing at the story's server id and device.
                if(libraryItems != null && !libraryItems.isEmpty()){
                    libraryDao.delete(libraryItems);
                }

                // The story row goes last, after all rows that refer to it.
                storyDao.delete(tmpStory);
            }

        } catch (Exception exc){
            SLog.e(getClass().getName(), exc.getMessage(), exc);
            exc.printStackTrace();
        }

        return null;
    }
}
