/*
 * Stores and reads Profile rows through an ORMLite DAO taken from the shared database helper.
 * insertItem and updateItem do the single-row work, and insertItems and updateItems loop over a
 * list calling them. The batch insert wraps that loop in the DAO's callBatchTasks. getItems builds
 * an optional ordered, paged and filtered query and copies the iterator's rows into a list. The
 * iterator is closed on both the success path and the error path.
 */
package com.elbetra.sweekandroid.datasource.local.repository;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ProfileItemRepository extends GenericItemRepository<Profile> {
	/**
	 * Null if the constructor's DAO lookup threw, because that exception is only logged.
	 */
	private Dao<Profile,Integer> profileDao;

	public ProfileItemRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Profile.class);
		try {
			profileDao = databaseHelper.getDao(Profile.class);
		} catch (Exception e1) {
			SLog.e(getClass().getName(), e1.getMessage(), e1);
			e1.printStackTrace();
		}
	}

	@Override
	public DbOperationResult<Profile> insertItem(Profile itemToInsert) throws SQLException {
		// If a row with the same id already exists, that stored row is returned instead of a new
		// one, so the id below is the id of the stored row.
		Profile result = profileDao.createIfNotExists(itemToInsert);

		return new DbOperationResult<>(result.getItemId());
	}

	@Override
	public DbOperationResult<Profile> insertItems(final List<Profile> items) throws Exception {
		return profileDao.callBatchTasks(new Callable<DbOperationResult<Profile>>() {
			public DbOperationResult<Profile> call() throws Exception {
				int counter = 0;
				for (Profile profile : items) {
					// Reuses insertItem, so existing profiles are left as they are but still
					// counted. Two profiles, one already stored, give a counter of 2.
					insertItem(profile);
					counter++;
				}

				return new DbOperationResult<>(counter);
			}
		});
	}

	@Override
	public DbOperationResult<Profile> updateItem(Profile itemToUpdate) throws SQLException {
		int updateResult = profileDao.update(itemToUpdate);
		return new DbOperationResult<>(updateResult);
	}

	@Override
	public DbOperationResult<Profile> updateItems(List<Profile> items) throws SQLException {
		int updateResult = 0;
		for (Profile profile : items) {
			// Adds each item's changed-row count. Example: three profiles, one of which has no
			// row, gives a total of 2.
			updateResult += updateItem(profile).getIntResult();
		}

		return new DbOperationResult<>(updateResult);
	}

	@Override
	public DbOperationResult<Profile> queryForId(int id) throws SQLException {
		return new DbOperationResult<>(profileDao.queryForId(id));
	}

	@Override
	public DbOperationResult<Profile> queryForSingleParam(String fieldName, Object value) throws SQLException {
		return new DbOperationResult<>(profileDao.queryForEq(fieldName, value));
	}

	@Override
	public DbOperationResult<Profile> queryForMultipleParams(Map<String, Object> params) throws SQLException {
		// NotificationItemRepository calls this with "server_id" and "device" keys to find a
		// notification's profile, and all entries are ANDed.
		return new DbOperationResult<>(profileDao.queryForFieldValuesArgs(params));
	}

	@Override
	public DbOperationResult<Profile> queryAllItems() throws SQLException {

		QueryBuilder<Profile,Integer> queryBuilder = profileDao.queryBuilder();
		PreparedQuery<Profile> preparedQuery = queryBuilder.prepare();
		// The cast assumes the Android backend. The caller gets the raw cursor rather than Profile
		// objects.
		AndroidDatabaseResults ad = (AndroidDatabaseResults) profileDao.iterator(preparedQuery).getRawResults();
		return new DbOperationResult<>(ad.getRawCursor());
	}

	@Override
	public DbOperationResult<Profile> getItems(Long limit, String orderBy, Long offset, CustomWhereClause<Profile> customWhereClause) {
		List<Profile> result = new ArrayList<>();
		QueryBuilder<Profile, Integer> queryBuilder = profileDao.queryBuilder();

		CloseableIterator<Profile> iterator = null;
		try {
			if (orderBy != null) {
				// false means descending order.
				queryBuilder.orderBy(orderBy, false);
			}
			if (limit != null) {
				queryBuilder.limit(limit);
			}
			if (offset != null) {
				queryBuilder.offset(offset);
			}
			if (customWhereClause != null) {
				// The OR clause wins, and the AND clause is applied only when the OR getter yields
				// null.
				if (customWhereClause.getOrWhereClause(queryBuilder) != null) {
					queryBuilder.setWhere(customWhereClause.getOrWhereClause(queryBuilder));
				} else if (customWhereClause.getAndWhereClause(queryBuilder) != null) {
					queryBuilder.setWhere(customWhereClause.getAndWhereClause(queryBuilder));
				}
			}
			PreparedQuery<Profile> preparedQuery = queryBuilder.prepare();
			iterator = profileDao.iterator(preparedQuery);
			// All rows are copied into the list before the iterator closes, so the returned list
			// does not depend on an open cursor.
			while (iterator.hasNext()) {
				result.add(iterator.next());
			}
			return new DbOperationResult<>(result);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The finally block also runs after the return above, so the iterator is closed on
			// success as well. A failure while closing is only printed.
			if (iterator != null) {
				try {
					iterator.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after a SQLException, so a null return means the query failed rather than
		// that it found nothing.
		return null;
	}

}
