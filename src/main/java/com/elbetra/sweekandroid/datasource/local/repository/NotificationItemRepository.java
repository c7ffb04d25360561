/*
 * Persists and reads notification records through an ORMLite DAO, and keeps the profiles and story
 * metadata they carry in those objects' own tables. On insert, the nested story metadata and
 * profiles are written first through the sibling repositories. The notification then stores only
 * their server id and device pair as a reference. getItems does the reverse: it looks those pairs
 * up again and reattaches the nested objects to each returned notification. The DAO and both
 * sibling repositories are built in the constructor over the same database helper. If that setup
 * throws, the error is logged and the affected fields stay null.
 */
package com.elbetra.sweekandroid.datasource.local.repository;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.NotificationMessageParameters;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class NotificationItemRepository extends GenericItemRepository<NotificationMessageParameters> {
	/**
	 * Every query and write on the notification table in this class goes through this DAO, keyed
	 * by an Integer id. It is null if the constructor's lookup threw.
	 */
	private Dao<NotificationMessageParameters,Integer> notificationMessagesDao;
	/**
	 * Used to write a notification's profiles and to read them back by their server id and device
	 * pair.
	 */
	private ProfileItemRepository profileItemRepository;
	/**
	 * Used to write a notification's story metadata and to read it back by its server id and
	 * device pair.
	 */
	private StoryMetadataItemRepository storyMetadataRepository;

	public NotificationItemRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper,NotificationMessageParameters.class);

		try {
			notificationMessagesDao = databaseHelper.getDao(NotificationMessageParameters.class);
			profileItemRepository = new ProfileItemRepository(databaseHelper);
			storyMetadataRepository = new StoryMetadataItemRepository(databaseHelper);
		} catch (Exception e1) {
			// The exception is logged and swallowed, so the repository object is still created.
			SLog.e(getClass().getName(), e1.getMessage(), e1);
			e1.printStackTrace();
		}
	}

	@Override
	public DbOperationResult<NotificationMessageParameters> queryForId(int id) throws SQLException {
		// queryForId yields the single matching object, or null when no row has that id.
		return new DbOperationResult<>(notificationMessagesDao.queryForId(id));
	}

	@Override
	public DbOperationResult<NotificationMessageParameters> queryForSingleParam(String fieldName, Object value) throws SQLException {
		// fieldName is a column name, and matching is by plain equality with value.
		return new DbOperationResult<>(notificationMessagesDao.queryForEq(fieldName, value));
	}

	@Override
	public DbOperationResult<NotificationMessageParameters> queryForMultipleParams(Map<String, Object> params) throws SQLException {
		// Every map entry becomes an equality test, and all of them are ANDed together.
		return new DbOperationResult<>(notificationMessagesDao.queryForFieldValuesArgs(params));
	}

	@Override
	public DbOperationResult<NotificationMessageParameters> insertItem(NotificationMessageParameters itemToCreate)
			throws SQLException {

		StoryMetadata storyMetadata = itemToCreate.getStoryMetadata();
		// Story metadata is saved only when both server id and device are set, because that pair
		// is the key copied onto the notification below.
		if (storyMetadata != null && storyMetadata.getServerId() != null && storyMetadata.getDevice() != null) {
			if (storyMetadata.getLimitedProfile() != null) {
				// The limited profile is copied into the story's profile before the story is
				// saved, so the stored story row refers to it.
				storyMetadata.setProfile(storyMetadata.getLimitedProfile());
			}
			// The story is written before its ids are copied, so the notification only points at a
			// story that has already been stored.
			storyMetadataRepository.insertItem(storyMetadata);
			itemToCreate.setStoryId(storyMetadata.getServerId());
			itemToCreate.setStoryDevice(storyMetadata.getDevice());


			Profile limitedProfile = storyMetadata.getLimitedProfile();
			if (limitedProfile != null) {
				// The limited profile is stored as well, and its key becomes the notification's
				// profile reference.
				profileItemRepository.insertItem(limitedProfile);
				itemToCreate.setProfileId(limitedProfile.getServerId());
				itemToCreate.setProfileDevice(limitedProfile.getDevice());
			}
		}

		// A top-level profile is handled after the limited one, so its key wins. Example: a
		// limited profile (7, "a") followed by a profile (9, "b") leaves the notification with
		// profile id 9 and device "b".
		Profile profile = itemToCreate.getProfile();
		if (profile != null) {
			profileItemRepository.insertItem(profile);
			itemToCreate.setProfileId(profile.getServerId());
			itemToCreate.setProfileDevice(profile.getDevice());
		}
		notificationMessagesDao.createIfNotExists(itemToCreate);

		// createIfNotExists returns the row already stored under the same id if there is one,
		// otherwise the passed item after creating it.
		return new DbOperationResult<>(notificationMessagesDao.createIfNotExists(itemToCreate));
	}

	@Override
	public DbOperationResult<NotificationMessageParameters> insertItems(final List<NotificationMessageParameters> items) throws Exception {
		// The whole loop runs as one callBatchTasks call on the notification DAO. The nested story
		// and profile writes go through the other repositories' own DAOs inside it.
		return notificationMessagesDao.callBatchTasks(new Callable<DbOperationResult<NotificationMessageParameters>>() {
			public DbOperationResult<NotificationMessageParameters> call() throws Exception {
				// Counts the items processed, not the rows created. Three items, two of which
				// already exist, still give 3.
				int counter = 0;
				for (NotificationMessageParameters notificationMessage : items) {
					StoryMetadata storyMetadata = notificationMessage.getStoryMetadata();
					if (storyMetadata != null && storyMetadata.getServerId() != null && storyMetadata.getDevice() != null) {
						if (storyMetadata.getLimitedProfile() != null) {
							storyMetadata.setProfile(storyMetadata.getLimitedProfile());
						}
						storyMetadataRepository.insertItem(storyMetadata);
						notificationMessage.setStoryId(storyMetadata.getServerId());
						notificationMessage.setStoryDevice(storyMetadata.getDevice());

						Profile limitedProfile = storyMetadata.getLimitedProfile();
						if (limitedProfile != null) {
							// Unlike insertItem, the notification's username is copied onto the
							// profile before the profile is saved.
							if (notificationMessage.getUsername() != null) {
								limitedProfile.setUsername(notificationMessage.getUsername());
							}
							profileItemRepository.insertItem(limitedProfile);
							notificationMessage.setProfileId(limitedProfile.getServerId());
							notificationMessage.setProfileDevice(limitedProfile.getDevice());
						}
					}

					Profile profile = notificationMessage.getProfile();
					if (profile != null) {
						// The same username override applies to the top-level profile. That
						// profile is written last, so its key again replaces the limited
						// profile's.
						if (notificationMessage.getUsername() != null) {
							profile.setUsername(notificationMessage.getUsername());
						}
						profileItemRepository.insertItem(profile);
						notificationMessage.setProfileId(profile.getServerId());
						notificationMessage.setProfileDevice(profile.getDevice());
					}
					notificationMessagesDao.createIfNotExists(notificationMessage);
					counter++;
				}

				return new DbOperationResult<>(counter);
			}
		});
	}

	@Override
	public DbOperationResult<NotificationMessageParameters> updateItem(NotificationMessageParameters itemToUpdate) throws SQLException {
		// update matches the row by the object's id and returns the number of rows changed.
		int updateResult = notificationMessagesDao.update(itemToUpdate);
		return new DbOperationResult<>(updateResult);
	}

	@Override
	public DbOperationResult<NotificationMessageParameters> updateItems(List<NotificationMessageParameters> items) {
		try {
			// Sums the per-item row counts. If any update throws, the method returns null, and the
			// updates already done stay in place.
			int updateResult = 0;
			for (NotificationMessageParameters notificationMessage : items) {
				updateResult += notificationMessagesDao.update(notificationMessage);
			}

			return new DbOperationResult<>(updateResult);
		} catch (Exception e) {
			SLog.e(getClass().getName(), e.getMessage(), e);
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public DbOperationResult<NotificationMessageParameters> queryAllItems() throws SQLException {

		QueryBuilder<NotificationMessageParameters,Integer> queryBuilder = notificationMessagesDao.queryBuilder();
		PreparedQuery<NotificationMessageParameters> preparedQuery = queryBuilder.prepare();
		// The cast assumes the Android database backend. What is returned is the underlying
		// Android cursor, not mapped objects.
		AndroidDatabaseResults ad = (AndroidDatabaseResults) notificationMessagesDao.iterator(preparedQuery).getRawResults();
		return new DbOperationResult<>(ad.getRawCursor());
	}

	@Override
	public DbOperationResult<NotificationMessageParameters> getItems(Long limit, String orderBy, Long offset, CustomWhereClause<NotificationMessageParameters> customWhereClause) {
		QueryBuilder<NotificationMessageParameters, Integer> queryBuilder = notificationMessagesDao.queryBuilder();
		List<NotificationMessageParameters> result;
		try {
			if (orderBy != null) {
				// false makes the ordering descending.
				queryBuilder.orderBy(orderBy, false);
			}
			if (limit != null) {
				queryBuilder.limit(limit);
			}
			if (offset != null) {
				queryBuilder.offset(offset);
			}
			if (customWhereClause != null) {
				// The OR clause takes precedence. The AND clause is used only when
				// getOrWhereClause yields null, and each getter is called twice.
				if (customWhereClause.getOrWhereClause(queryBuilder) != null) {
					queryBuilder.setWhere(customWhereClause.getOrWhereClause(queryBuilder));
				} else if (customWhereClause.getAndWhereClause(queryBuilder) != null) {
					queryBuilder.setWhere(customWhereClause.getAndWhereClause(queryBuilder));
				}
			} else {
				// With no custom clause, any where condition on the builder is cleared, so every
				// row qualifies.
				queryBuilder.setWhere(null);
			}
			PreparedQuery<NotificationMessageParameters> preparedQuery = queryBuilder.prepare();
			result = notificationMessagesDao.query(preparedQuery);

			// Reattachment issues up to two extra queries for each notification, and only the
			// first match of each is used.
			if (result != null && !result.isEmpty()) {
				for (NotificationMessageParameters notificationMessage : result) {
					if (notificationMessage.getProfileId() != null && notificationMessage.getProfileDevice() != null) {
						Map<String, Object> profileParams = new HashMap<>();
						// These keys are column names on the profile and story tables, and they
						// match the id and device pair stored at insert time.
						profileParams.put("server_id", notificationMessage.getProfileId());
						profileParams.put("device", notificationMessage.getProfileDevice());
						DbOperationResult<Profile> profileRes = profileItemRepository.queryForMultipleParams(profileParams);
						if (profileRes != null && profileRes.getResults() != null && !profileRes.getResults().isEmpty()) {
							notificationMessage.setProfile(profileRes.getResults().get(0));
						}
					}

					if (notificationMessage.getStoryId() != null && notificationMessage.getStoryDevice() != null) {
						Map<String, Object> storyParams = new HashMap<>();
						storyParams.put("server_id", notificationMessage.getStoryId());
						storyParams.put("device", notificationMessage.getStoryDevice());
						DbOperationResult<StoryMetadata> storyRes = storyMetadataRepository.queryForMultipleParams(storyParams);
						if (storyRes != null && storyRes.getResults() != null && !storyRes.getResults().isEmpty()) {
							notificationMessage.setStoryMetadata(storyRes.getResults().get(0));
						}
					}
				}
			}
			return new DbOperationResult<>(result);
		} catch (SQLException e) {
			// A SQLException is only printed, and the method then returns null, so callers must
			// handle a null result.
			e.printStackTrace();
		}

		return null;
	}
}
