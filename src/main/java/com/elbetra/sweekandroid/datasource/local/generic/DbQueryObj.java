/*
 * Base for per-repository queries: a subclass supplies the repository. processQuery reads the
 * QueryParam's type to choose which repository method to call with the stored parameters.
 */
package com.elbetra.sweekandroid.datasource.local.generic;

import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;

public abstract class DbQueryObj<T extends DbObject> {

    private QueryParam queryParam;

    public DbQueryObj(QueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public DbOperationResult<T> processQuery(DatabaseHelper dbHelper) throws Exception {

        GenericItemRepository<T> categoryItemRepository = getRepository(dbHelper);

        // A type of 0, as left by the QueryParam(RepositoryType) constructor, falls to the default
        // and loads every item. QUERY_ALL_WITH_LIMIT passes the limit, order, offset and where
        // clause, any of which may be null.
        switch (queryParam.getType()) {
            case QueryParam.ID_QUERY:
                return categoryItemRepository.queryForId(queryParam.getId());
            case QueryParam.SINGLE_PARAM_QUERY:
                return categoryItemRepository.queryForSingleParam(
                        queryParam.getColumnName(), queryParam.getObject());
            case QueryParam.MULTIPLE_PARAM_QUERY:
                return categoryItemRepository.queryForMultipleParams(queryParam.getKeyValuePairs());
            case QueryParam.QUERY_ALL_WITH_LIMIT:
                return categoryItemRepository.getItems(queryParam.getLimit(), queryParam.getOrderBy(), queryParam.getOffset(), queryParam.getWhereClause());
            default:
                return categoryItemRepository.queryAllItems();
        }
    }

    /**
     * Called once per processQuery, before the switch on the query type.
     */
    public abstract GenericItemRepository<T> getRepository(DatabaseHelper dbHelper);
}
