/*
 * Carries the inputs for one local query: which RepositoryType to use and how to select rows. Each
 * constructor sets one selection mode in type and only that mode's fields, leaving the rest at
 * null or 0. DbQueryFactory reads the repository type, and DbQueryObj.processQuery reads type to
 * decide which getters matter. Being Serializable, it can be passed along before the query runs.
 */
package com.elbetra.sweekandroid.datasource.local.generic;

import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;

import java.io.Serializable;
import java.util.Map;

public class QueryParam implements Serializable {

    /**
     * Values for type. 0, the int default, is not listed here; it is what the RepositoryType-only
     * constructor leaves, and DbQueryObj treats it as a query for all items.
     */
    public static final int ID_QUERY = 1;
    public static final int SINGLE_PARAM_QUERY = 2;
    public static final int MULTIPLE_PARAM_QUERY = 3;
    public static final int QUERY_ALL_WITH_LIMIT = 4;

    private Map<String, Object> keyValuePairs;
    private int id;
    private String columnName;
    private Object object;
    private int type;
    private RepositoryType repositoryType;

    /**
     * Boxed, so limit and offset can be null as well as a number; they are passed to the
     * repository unchanged.
     */
    private Long limit;
    private Long offset;
    private String orderBy;
    private CustomWhereClause whereClause;

    /**
     * Sets no type, so processing it loads every item of the repository.
     */
    public QueryParam(RepositoryType repositoryType) {
        this.repositoryType = repositoryType;
    }

    public QueryParam(int id, RepositoryType repositoryType) {
        this.id = id;
        type = ID_QUERY;
        this.repositoryType = repositoryType;
    }

    public QueryParam(Map<String, Object> keyValuePairs, RepositoryType repositoryType) {
        this.keyValuePairs = keyValuePairs;
        type = MULTIPLE_PARAM_QUERY;
        this.repositoryType = repositoryType;
    }

    public QueryParam(String columnName, Object value, RepositoryType repositoryType) {
        this.columnName = columnName;
        object = value;
        type = SINGLE_PARAM_QUERY;
        this.repositoryType = repositoryType;
    }

    public QueryParam(Long limit, Long offset, String orderBy, CustomWhereClause whereClause, RepositoryType repositoryType) {
        this.limit = limit;
        this.offset = offset;
        this.orderBy = orderBy;
        this.whereClause = whereClause;
        type = QUERY_ALL_WITH_LIMIT;
        this.repositoryType = repositoryType;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public RepositoryType getRepositoryType() {
        return repositoryType;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getObject() {
        return object;
    }

    public Map<String, Object> getKeyValuePairs() {
        return keyValuePairs;
    }

    public Long getLimit() {
        return limit;
    }

    public Long getOffset() {
        return offset;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public CustomWhereClause getWhereClause() {
        return whereClause;
    }

}
