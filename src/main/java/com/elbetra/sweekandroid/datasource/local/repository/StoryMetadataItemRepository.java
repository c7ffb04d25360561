/*
 * Stores and loads story metadata rows together with their statistic and author profile, keeping
 * the three tables linked through reference columns on the story. An insert looks the story up by
 * server id and device. It then either hands off to updateItem or creates the row and attaches a
 * statistic and a profile. Attaching the statistic calls updateItem again to write the new
 * statistic id onto the story. Every read path (by id, by one or several field values, paged)
 * fills in the statistic and finds the profile through profileItemRepository by the story's stored
 * profile server id and device, not through a foreign key.
 */
package com.elbetra.sweekandroid.datasource.local.repository;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class StoryMetadataItemRepository extends GenericItemRepository<StoryMetadata> {

    /**
     * DAO for the story table itself; it and the two DAOs below are fetched in the constructor.
     */
    private Dao<StoryMetadata, Integer> storyMetadataDao;
    private Dao<Statistic, Integer> statisticDao;
    private Dao<Profile, Integer> profileDao;
    /**
     * Used for profile lookups by server id and device on every read, and for the insert-or-update
     * in addProfileToStoryMetadata.
     */
    private ProfileItemRepository profileItemRepository;

    public StoryMetadataItemRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, StoryMetadata.class);
        try {
            this.storyMetadataDao = databaseHelper.getDao(StoryMetadata.class);
            this.statisticDao = databaseHelper.getDao(Statistic.class);
            this.profileDao = databaseHelper.getDao(Profile.class);
            this.profileItemRepository = new ProfileItemRepository(databaseHelper);

        } catch (Exception e) {
            // If any getDao call fails the exception is only logged, so the fields not yet
            // assigned stay null and the constructor still returns.
            SLog.e(getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }
    }

    @Override
    public DbOperationResult<StoryMetadata> insertItem(final StoryMetadata storyMetadata) throws SQLException {
        // Counts one for the created story row plus one when a statistic is attached, and the
        // profile step adds 0. So a new story with statistic and profile yields 2, and a story
        // that already exists yields 0 because the update result is not kept.
        int returnValue = 0;
        if (storyMetadata != null) {
            DbOperationResult<StoryMetadata> existingStory = null;
            Map<String, Object> queryMap = new HashMap<>();
            // server_id plus device identify a story, the same pair updateItem uses to find the
            // row.
            queryMap.put("server_id", storyMetadata.getServerId());
            queryMap.put("device", storyMetadata.getDevice());
            existingStory = queryForMultipleParams(queryMap);

            if (existingStory != null && (existingStory.getResults() != null && !existingStory.getResults().isEmpty()) ||
                    existingStory.getResult() != null) {
                // An existing row is updated in place instead of inserted; its update count is not
                // added to returnValue.
                updateItem(storyMetadata);
            } else {
                // Reference the story's profile
                if (storyMetadata.getProfile() != null) {
                    // The profile is linked by its server id and device copied onto the story,
                    // which is how the read methods later find it again.
                    storyMetadata.setProfileIdRef(storyMetadata.getProfile().getServerId());
                    storyMetadata.setProfileDevRef(storyMetadata.getProfile().getDevice());
                }

                // createIfNotExists checks by the object's id, so a story object that already
                // carries a stored id returns that row instead of inserting a second one.
                StoryMetadata newStory = storyMetadataDao.createIfNotExists(storyMetadata);
                if (newStory != null) {
                    returnValue++;
                    if (storyMetadata.getStatistics() != null) {
                        returnValue = returnValue + addStatisticToStoryMetadata(newStory, storyMetadata.getStatistics());
                    } else {
                        // Every new story gets a statistic row, an empty one when none was
                        // supplied.
                        Statistic statistic = Statistic.createEmptyInstance();
                        returnValue = returnValue + addStatisticToStoryMetadata(newStory, statistic);
                    }

                    if (storyMetadata.getProfile() != null) {
                        // Runs after the statistic step, whose updateItem call may already have
                        // written the profile through profileDao.
                        returnValue = returnValue + addProfileToStoryMetadata(newStory, storyMetadata.getProfile());
                    }
                }
            }
        }
        return new DbOperationResult<StoryMetadata>(returnValue);
    }

    @Override
    public DbOperationResult<StoryMetadata> insertItems(final List<StoryMetadata> items) throws Exception {
        // All inserts run as one batch on the story DAO. The per-item counts from insertItem are
        // not summed, and the result is 0 whatever was inserted.
        return storyMetadataDao.callBatchTasks(new Callable<DbOperationResult<StoryMetadata>>() {
            @Override
            public DbOperationResult<StoryMetadata> call() throws Exception {
                for (StoryMetadata story : items) {
                    insertItem(story);
                }
                return new DbOperationResult<StoryMetadata>(0);
            }
        });
    }

    @Override
    public DbOperationResult<StoryMetadata> updateItem(final StoryMetadata storyMetadata) throws SQLException {
        DbOperationResult<StoryMetadata> existsResults = null;
        int returnValue = 0;
        Statistic statistic = storyMetadata.getStatistics();
        final Profile profile = storyMetadata.getProfile();
        Map<String, Object> queryArgs = new HashMap<>();
        // A server id of -1 or a null device means the story is not looked up, and the method
        // returns a count of 0 without writing anything.
        if (storyMetadata.getServerId() != -1 && storyMetadata.getDevice() != null) {
            queryArgs.put("server_id", storyMetadata.getServerId());
            queryArgs.put("device", storyMetadata.getDevice());
            existsResults = queryForMultipleParams(queryArgs);
        }

        if (existsResults != null && (existsResults.getResults() != null && !existsResults.getResults().isEmpty())) {
            // Copying the stored primary key makes the DAO update target the existing row; if
            // several rows share server id and device, the first one returned is used.
            storyMetadata.set_id(existsResults.getResults().get(0).get_id());

            if (storyMetadata.getProfile() != null) {
                storyMetadata.setProfileIdRef(storyMetadata.getProfile().getServerId());
                storyMetadata.setProfileDevRef(storyMetadata.getProfile().getDevice());
            }

            if (statistic != null) {
                // Set before saving so the statistic's back reference points at this story.
                statistic.setStoryMetadata(storyMetadata);
                if (statistic.get_id() == null) { // Statistic not stored yet
                    statistic = statisticDao.createIfNotExists(statistic);
                    storyMetadata.setStatistics(statistic);
                } else {
                    // Only updates of an already stored statistic are counted; a newly created one
                    // adds nothing.
                    returnValue = returnValue + statisticDao.update(statistic);
                }
                // The story keeps the statistic's id in its own reference column, which the
                // following update writes.
                storyMetadata.setChookStatRef(statistic.get_id());
                returnValue = returnValue + storyMetadataDao.update(storyMetadata);
            } else {
                // A story without a statistic gets a fresh empty one here, so after either branch
                // the stored story has a statistic reference.
                Statistic newStatistic = Statistic.createEmptyInstance();
                newStatistic.setStoryMetadata(storyMetadata);
                newStatistic = statisticDao.createIfNotExists(newStatistic);
                storyMetadata.setStatistics(newStatistic);
                storyMetadata.setChookStatRef(newStatistic.get_id());
                returnValue = returnValue + storyMetadataDao.update(storyMetadata);
            }

            if (profile != null) {

                DbOperationResult<Profile> existingProfile = null;
                HashMap<String, Object> queryMap = new HashMap<>();
                queryMap.put("server_id", profile.getServerId());
                queryMap.put("device", profile.getDevice());
                // The profile is matched by its own server id and device. A match gets the stored
                // primary key and is updated and counted; otherwise it is created and not counted.
                existingProfile = profileItemRepository.queryForMultipleParams(queryMap);

                if (existingProfile != null && (existingProfile.getResults() != null && !existingProfile.getResults().isEmpty())) {
                    profile.set_id(existingProfile.getResults().get(0).get_id());
                    returnValue += profileDao.update(profile);
                } else {
                    profileDao.createIfNotExists(profile);
                }
            }
        }
        // Example: an existing story with a stored statistic and an existing profile gives 1 + 1 +
        // 1 = 3 when each update touches one row.
        return new DbOperationResult<>(returnValue);
    }

    @Override
    public DbOperationResult<StoryMetadata>updateItems(final List<StoryMetadata> items) throws SQLException {
        // Sums the per-item counts from updateItem; items that match no stored row add 0.
        int returnValue = 0;
        for (StoryMetadata story : items) {
            returnValue = returnValue + updateItem(story).getIntResult();
        }
        return new DbOperationResult<StoryMetadata>(returnValue);
    }

    @Override
    public DbOperationResult<StoryMetadata> queryForId(int id) throws SQLException {
        StoryMetadata dbStoryMetadata = storyMetadataDao.queryForId(id);
        // A missing id gives a result wrapping null instead of an exception.
        if (dbStoryMetadata == null) {
            return new DbOperationResult<StoryMetadata>(dbStoryMetadata);
        }
        // refresh reloads the statistic's columns from the database using the id held by the
        // story's statistic object.
        statisticDao.refresh(dbStoryMetadata.getStatistics());
        // Both profile reference columns must be set; otherwise the story is returned without a
        // profile.
        if (dbStoryMetadata.getProfileIdRef() != null && dbStoryMetadata.getProfileDevRef() != null) {
            DbOperationResult<Profile> existingProfile = null;
            Map<String, Object> profileQueryArgs = new HashMap<>();
            profileQueryArgs.put("server_id", dbStoryMetadata.getProfileIdRef());
            profileQueryArgs.put("device", dbStoryMetadata.getProfileDevRef());
            existingProfile = profileItemRepository.queryForMultipleParams(profileQueryArgs);

            if (existingProfile != null && (existingProfile.getResults() != null && !existingProfile.getResults().isEmpty())) {
                // Only the first matching profile is attached.
                dbStoryMetadata.setProfile(existingProfile.getResults().get(0));
            }
        }
        return new DbOperationResult<StoryMetadata>(dbStoryMetadata);
    }

    @Override
    public DbOperationResult<StoryMetadata> queryForSingleParam(String param, Object value) throws SQLException {
        // param is a column name matched by equality; each returned story is then filled in the
        // same way as in queryForId.
        List<StoryMetadata> dbStoryMetadata = storyMetadataDao.queryForEq(param, value);
        for (StoryMetadata storyMetadata : dbStoryMetadata) {
            statisticDao.refresh(storyMetadata.getStatistics());
            if (storyMetadata.getProfileIdRef() != null && storyMetadata.getProfileDevRef() != null) {
                DbOperationResult<Profile> existingProfile = null;
                Map<String, Object> profileQueryArgs = new HashMap<>();
                profileQueryArgs.put("server_id", storyMetadata.getProfileIdRef());
                profileQueryArgs.put("device", storyMetadata.getProfileDevRef());
                existingProfile = profileItemRepository.queryForMultipleParams(profileQueryArgs);

                if (existingProfile != null && (existingProfile.getResults() != null && !existingProfile.getResults().isEmpty())) {
                    storyMetadata.setProfile(existingProfile.getResults().get(0));
                }
            }
        }

        return new DbOperationResult<StoryMetadata>(dbStoryMetadata);
    }

    @Override
    public DbOperationResult<StoryMetadata> queryForMultipleParams(Map<String, Object> params) throws SQLException {
        // Each map entry is a column name and value, and all must match. insertItem and updateItem
        // call this with server_id and device, so their existence checks also load statistics and
        // profiles.
        List<StoryMetadata> dbStoryMetadata = storyMetadataDao.queryForFieldValuesArgs(params);
        for (StoryMetadata storyMetadata : dbStoryMetadata) {
            statisticDao.refresh(storyMetadata.getStatistics());
            if (storyMetadata.getProfileIdRef() != null && storyMetadata.getProfileDevRef() != null) {
                DbOperationResult<Profile> existingProfile = null;
                Map<String, Object> profileQueryArgs = new HashMap<>();
                profileQueryArgs.put("server_id", storyMetadata.getProfileIdRef());
                profileQueryArgs.put("device", storyMetadata.getProfileDevRef());
                existingProfile = profileItemRepository.queryForMultipleParams(profileQueryArgs);

                if (existingProfile != null && (existingProfile.getResults() != null && !existingProfile.getResults().isEmpty())) {
                    storyMetadata.setProfile(existingProfile.getResults().get(0));
                }
            }
        }

        return new DbOperationResult<StoryMetadata>(dbStoryMetadata);
    }

    /**
     * Links the statistic to the story, saves it if new, and writes the resulting id onto the
     * story through updateItem. Returns 1 when the DAO hands back a statistic, else 0.
     */
    private int addStatisticToStoryMetadata(StoryMetadata storyMetadata, Statistic statistic) throws SQLException {
        int returnValue = 0;
        statistic.setStoryMetadata(storyMetadata);
        Statistic createdStatistic = statisticDao.createIfNotExists(statistic);
        if (createdStatistic != null) {

            storyMetadata.setStatistics(createdStatistic);
            storyMetadata.setChookStatRef(createdStatistic.get_id());
            // updateItem finds the story again by server id and device, so the reference is
            // written only when the story has a server id other than -1 and a device; this call
            // also runs updateItem's profile step.
            updateItem(storyMetadata);
            returnValue = 1;
        }
        return returnValue;
    }

    private int addProfileToStoryMetadata(StoryMetadata storyMetadata, Profile profile) throws SQLException {
        // The lookup reads server id and device from storyMetadata's profile, not from the profile
        // argument; insertItem passes the same object for both.
        Map<String, Object> profileArgs = new HashMap<>();
        profileArgs.put("server_id", storyMetadata.getProfile().getServerId());
        profileArgs.put("device", storyMetadata.getProfile().getDevice());
        DbOperationResult<Profile> existingProfile = profileItemRepository.queryForMultipleParams(profileArgs);
        if (existingProfile != null && (existingProfile.getResults() != null && !existingProfile.getResults().isEmpty())) {
            profile.set_id(existingProfile.getResults().get(0).get_id());
            profileItemRepository.updateItem(profile);
        } else {
            profileItemRepository.insertItem(profile);
        }
        // Always 0, so profile writes never add to insertItem's count.
        return 0;
    }

    @Override
    public DbOperationResult<StoryMetadata> queryAllItems() throws SQLException {
        QueryBuilder<StoryMetadata, Integer> items = storyMetadataDao.queryBuilder();
        // Runs an unfiltered select and returns the raw Android cursor behind ORMLite's iterator;
        // the cursor stays open for the caller to read.
        CloseableIterator<StoryMetadata> iterator = storyMetadataDao.iterator(items.prepare());
        AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
        Cursor cursor = results.getRawCursor();
        return new DbOperationResult<StoryMetadata>(cursor);
    }

    @Override
    public DbOperationResult<StoryMetadata> getItems(Long limit, String orderBy, Long offset, CustomWhereClause<StoryMetadata> whereClause) {

        QueryBuilder<StoryMetadata, Integer> storyMetadataQb = storyMetadataDao.queryBuilder();
        List<Statistic> statistics = new ArrayList<>();
        List<StoryMetadata> result = new ArrayList<>();
        try {
            // The false argument makes the sort descending on the named column.
            if (orderBy != null)
                storyMetadataQb.orderBy(orderBy, false);

            if (limit != null)
                storyMetadataQb.limit(limit);

            if (offset != null)
                storyMetadataQb.offset(offset);

            if (whereClause != null) {
                // An OR clause wins whenever the CustomWhereClause supplies one; the AND clause is
                // used only when the OR clause is null, so the two are never combined.
                if (whereClause.getOrWhereClause(storyMetadataQb) != null)
                    storyMetadataQb.setWhere(whereClause.getOrWhereClause(storyMetadataQb));
                else if (whereClause.getAndWhereClause(storyMetadataQb) != null)
                    storyMetadataQb.setWhere(whereClause.getAndWhereClause(storyMetadataQb));
            }

            PreparedQuery<StoryMetadata> preparedQuery = storyMetadataQb.prepare();
            result = storyMetadataDao.query(preparedQuery);

            if (result != null && !result.isEmpty()) {
                for (StoryMetadata story : result) {
                    // Set statistic for current story
                    statistics.clear();
                    // The statistic is found by the storymetadata_idref column equal to the
                    // story's primary key, not through the story's own statistic reference; the
                    // first match is attached.
                    statistics = statisticDao.queryForEq("storymetadata_idref", story.get_id());
                    if (statistics != null && !statistics.isEmpty()) {
                        story.setStatistics(statistics.get(0));
                    }

                    // Set profile for current story
                    if (story.getProfileIdRef() != null && story.getProfileDevRef() != null) {
                        // As in the other read paths, the profile is attached only when both
                        // reference columns are set and a match exists.
                        DbOperationResult<Profile> existingProfile = null;
                        Map<String, Object> profileQueryArgs = new HashMap<>();
                        profileQueryArgs.put("server_id", story.getProfileIdRef());
                        profileQueryArgs.put("device", story.getProfileDevRef());
                        existingProfile = profileItemRepository.queryForMultipleParams(profileQueryArgs);

                        if (existingProfile != null && (existingProfile.getResults() != null && !existingProfile.getResults().isEmpty())) {
                            story.setProfile(existingProfile.getResults().get(0));
                        }
                    }

                }
            }

            return new DbOperationResult<StoryMetadata>(result);
        } catch (SQLException e) {
            e.printStackTrace();
            // An SQLException is printed and turns into a null return, so callers must handle null
            // as well as an empty list.
            return null;
        }
    }
}
