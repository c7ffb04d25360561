/*
 * Stores and reads Statistic rows, each of which refers to a StoryMetadata, using two DAOs taken
 * from the shared database helper. The id and field queries fetch through the Statistic DAO. They
 * then refresh the referenced story metadata through the second DAO, which reloads that object's
 * fields from its own table by its id. Inserts use create rather than createIfNotExists. The batch
 * insert and updateItems add up the row counts the DAO returns. getItems and queryAllItems return
 * the query output without refreshing anything.
 */
package com.elbetra.sweekandroid.datasource.local.repository;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class StatisticsItemRepository extends GenericItemRepository<Statistic> {
	/**
	 * Handles every read and write of Statistic rows. Null if the constructor's lookup failed.
	 */
	private Dao<Statistic, Integer> statisticDao;
	/**
	 * Used only to refresh the StoryMetadata objects referenced by the statistics this class
	 * returns.
	 */
	private Dao<StoryMetadata, Integer> storyMetadataDao;

	public StatisticsItemRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Statistic.class);
		try {
			// The story metadata DAO is fetched first, so if that lookup throws, statisticDao is
			// never assigned either.
			storyMetadataDao = databaseHelper.getDao(StoryMetadata.class);
			statisticDao = databaseHelper.getDao(Statistic.class);
		} catch (Exception e1) {
			SLog.e(getClass().getName(), e1.getMessage(), e1);
			e1.printStackTrace();
		}
	}

	@Override
	public DbOperationResult<Statistic> queryForId(int id) throws SQLException {
		DbOperationResult<Statistic> result = new DbOperationResult<>(statisticDao.queryForId(id));
		// queryForId gives null when no row has that id, so the refresh happens only when a
		// statistic was found.
		if (result.getResult() != null) {
			storyMetadataDao.refresh(result.getResult().getStoryMetadata());
		}
		return result;
	}

	@Override
	public DbOperationResult<Statistic> queryForSingleParam(String fieldName, Object value) throws SQLException {
		DbOperationResult<Statistic> result = new DbOperationResult<>(statisticDao.queryForEq(fieldName, value));
		// The story metadata of the wrapped result is reloaded before returning, as in queryForId.
		storyMetadataDao.refresh(result.getResult().getStoryMetadata());
		return result;
	}

	@Override
	public DbOperationResult<Statistic> queryForMultipleParams(Map<String, Object> params) throws SQLException {
		DbOperationResult<Statistic> result = new DbOperationResult<>(statisticDao.queryForFieldValuesArgs(params));
		storyMetadataDao.refresh(result.getResult().getStoryMetadata());
		return result;
	}

	@Override
	public DbOperationResult<Statistic> insertItem(Statistic itemToInsert) throws SQLException {
		// create returns the number of rows inserted, and that count is wrapped instead of an
		// object.
		return new DbOperationResult<>(statisticDao.create(itemToInsert));
	}

	@Override
	public DbOperationResult<Statistic> insertItems(final List<Statistic> items) throws Exception {
		return statisticDao.callBatchTasks(new Callable<DbOperationResult<Statistic>>() {
			public DbOperationResult<Statistic> call() throws Exception {
				int counter = 0;
				for (Statistic statistic : items) {
					// Adds create's row count for each item, so three successful inserts give 3.
					// An exception from any create leaves callBatchTasks and propagates to the
					// caller.
					counter += statisticDao.create(statistic);
				}

				return new DbOperationResult<>(counter);
			}
		});
	}

	@Override
	public DbOperationResult<Statistic> updateItem(Statistic itemToUpdate) throws SQLException {
		int updateResult = statisticDao.update(itemToUpdate);
		return new DbOperationResult<>(updateResult);
	}

	@Override
	public DbOperationResult<Statistic> updateItems(List<Statistic> items) {
		try {
			// Sums the changed rows. An exception part way through returns null, and the earlier
			// updates remain.
			int updateResult = 0;
			for (Statistic statistic : items) {
				updateResult += statisticDao.update(statistic);
			}

			return new DbOperationResult<>(updateResult);
		} catch (Exception e) {
			SLog.e(getClass().getName(), e.getMessage(), e);
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public DbOperationResult<Statistic> queryAllItems() throws SQLException {

		QueryBuilder<Statistic,Integer> queryBuilder = statisticDao.queryBuilder();
		PreparedQuery<Statistic> preparedQuery = queryBuilder.prepare();
		// The cast assumes the Android backend, and the raw cursor is returned instead of
		// Statistic objects.
		AndroidDatabaseResults ad = (AndroidDatabaseResults) statisticDao.iterator(preparedQuery).getRawResults();
		return new DbOperationResult<>(ad.getRawCursor());
	}

	@Override
	public DbOperationResult<Statistic> getItems(Long limit, String orderBy, Long offset, CustomWhereClause<Statistic> customWhereClause) {
		QueryBuilder<Statistic, Integer> queryBuilder = statisticDao.queryBuilder();
		try {
			if (orderBy != null) {
				// false sorts in descending order.
				queryBuilder.orderBy(orderBy, false);
			}
			if (limit != null) {
				queryBuilder.limit(limit);
			}
			if (offset != null) {
				queryBuilder.offset(offset);
			}
			if (customWhereClause != null) {
				// The OR clause is preferred, and the AND clause is used only when the OR getter
				// returns null.
				if (customWhereClause.getOrWhereClause(queryBuilder) != null) {
					queryBuilder.setWhere(customWhereClause.getOrWhereClause(queryBuilder));
				} else if (customWhereClause.getAndWhereClause(queryBuilder) != null) {
					queryBuilder.setWhere(customWhereClause.getAndWhereClause(queryBuilder));
				}
			}
			PreparedQuery<Statistic> preparedQuery = queryBuilder.prepare();
			// Unlike the id and field queries, this path does not refresh the referenced story
			// metadata.
			return new DbOperationResult<>(statisticDao.query(preparedQuery));
		} catch (SQLException e) {
			// The exception is only printed, so a failed query returns null.
			e.printStackTrace();
		}

		return null;
	}
}
