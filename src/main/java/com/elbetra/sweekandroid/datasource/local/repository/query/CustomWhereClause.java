/*
 * Gathers integer equality tests on columns and turns them into an ORMLite Where on a caller's
 * QueryBuilder, joined all by OR or all by AND. Conditions are added first; then the getter
 * matching the kind added is called, while the other getter finds its map null and returns a Where
 * with no tests.
 */
package com.elbetra.sweekandroid.datasource.local.repository.query;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.elbetra.sweekandroid.datamodels.generic.DbObject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CustomWhereClause<T extends DbObject> {

    /**
     * Keyed by value, not column: adding 5 for column a and then 5 for column b leaves only b = 5.
     */
    private Map<Integer, String> orConditionsMap;
    private Map<Integer, String> andConditionsMap;

    public void addOrCondition(Integer value, String columnName){
        if(orConditionsMap == null)
            orConditionsMap = new HashMap<>();

        orConditionsMap.put(value, columnName);
        // OR and AND conditions are exclusive; adding one kind drops the other
        andConditionsMap = null;
    }

    public void addAndCondition(Integer value, String columnName){
        if(andConditionsMap == null)
            andConditionsMap = new HashMap<>();

        andConditionsMap.put(value, columnName);
        // OR and AND conditions are exclusive; adding one kind drops the other
        orConditionsMap = null;
    }

    /**
     * Emits each entry as column = value with or() only between neighbours, so {5→a, 7→b} gives a
     * = 5 OR b = 7; HashMap order, not insertion order, decides which comes first.
     */
    public Where<T, Integer> getOrWhereClause(QueryBuilder<T, Integer> queryBuilder) throws SQLException {
        Where where = queryBuilder.where();
        if(orConditionsMap != null){
            Iterator it = orConditionsMap.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry pair = (Map.Entry)it.next();
                where.eq((String)pair.getValue() , (Integer)pair.getKey());
                if(it.hasNext())
                    where.or();
            }
        }
        return where;
    }

    /**
     * Same walk as the OR builder but joined by and(); a null map, including one dropped by a
     * later OR add, yields a bare Where.
     */
    public Where<T, Integer> getAndWhereClause(QueryBuilder<T, Integer> queryBuilder) throws SQLException {
        Where where = queryBuilder.where();
        if(andConditionsMap != null){
            Iterator it = andConditionsMap.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry pair = (Map.Entry)it.next();
                where.eq((String)pair.getValue() , (Integer)pair.getKey());
                if(it.hasNext())
                    where.and();
            }
        }
        return where;
    }

}
