/*
 * Maps a QueryParam to the DbQueryObj subclass for its RepositoryType, so callers can build a
 * query without naming the concrete class. Each returned object holds the given QueryParam.
 * Calling processQuery on it with a DatabaseHelper then runs the query against that subclass's
 * repository. A new object is created on every call, and the factory keeps no state between calls.
 */
package com.elbetra.sweekandroid.datasource.local.generic;

import com.elbetra.sweekandroid.datasource.local.repository.query.CategoryRepositoryQueryObj;
import com.elbetra.sweekandroid.datasource.local.repository.query.ChapterRepositoryQueryObj;
import com.elbetra.sweekandroid.datasource.local.repository.query.CommentsRepositoryQueryObj;
import com.elbetra.sweekandroid.datasource.local.repository.query.CopyrightRepositoryQueryObj;
import com.elbetra.sweekandroid.datasource.local.repository.query.LibraryItemQueryObj;
import com.elbetra.sweekandroid.datasource.local.repository.query.NotificationMessageQueryObj;
import com.elbetra.sweekandroid.datasource.local.repository.query.StatisticRepositoryQueryObj;
import com.elbetra.sweekandroid.datasource.local.repository.query.StoryMetadataRepositoryQueryObj;
import com.elbetra.sweekandroid.datasource.local.repository.query.StoryRepositoryQuery;
import com.elbetra.sweekandroid.datasource.local.repository.query.SyncDataRepositoryQueryObj;
import com.elbetra.sweekandroid.datasource.local.repository.query.UserFileQueryObj;

public class DbQueryFactory {

    /**
     * getRepositoryType is read once. A null type throws NullPointerException at the switch, and
     * an enum value without a case returns null, so the result must be checked before processQuery
     * is called. Example: new QueryParam(5, CHAPTER_REPOSITORY_TYPE) yields a
     * ChapterRepositoryQueryObj that, when processed, asks its repository for id 5.
     */
    public DbQueryObj getDbQuery(QueryParam queryParam){

        switch (queryParam.getRepositoryType()) {

            case CHAPTER_REPOSITORY_TYPE:
                return new ChapterRepositoryQueryObj(queryParam);
            case STORY_REPOSITORY_TYPE:
                return new StoryRepositoryQuery(queryParam);
            case STORY_METADATA_TYPE:
                return new StoryMetadataRepositoryQueryObj(queryParam);
            case STORY_STATISTIC_TYPE:
                return new StatisticRepositoryQueryObj(queryParam);
            case STORY_CATEGORIES_TYPE:
                return new CategoryRepositoryQueryObj(queryParam);
            case STORY_COPYRIGHT_TYPE:
                return new CopyrightRepositoryQueryObj(queryParam);
            case SYNC_DATA_TYPE:
                return new SyncDataRepositoryQueryObj(queryParam);
            case LIBRARY_ITEM_TYPE:
                return new LibraryItemQueryObj(queryParam);
            case USER_FILE_TYPE:
                return new UserFileQueryObj(queryParam);
            case NOTIFICATION_MESSAGE_TYPE:
                return new NotificationMessageQueryObj(queryParam);
            case COMMENTS_REPOSITORY_TYPE:
                return new CommentsRepositoryQueryObj(queryParam);
            default:
                return null;

        }
    }
}
