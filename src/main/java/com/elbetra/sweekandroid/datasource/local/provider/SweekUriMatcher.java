/*
 * Maps each path pattern from Contract to the data model class it addresses. For each of thirteen
 * model classes, both the collection path and its single-item "/#" pattern are registered.
 * DatabaseHelper and SweekProvider both obtain this matcher through OrmLiteUriMatcher.getInstance
 * with Contract.CONTENT_AUTHORITY. PATH_USERS and PATH_USER are not among the registered paths.
 */
package com.elbetra.sweekandroid.datasource.local.provider;

import com.blandware.android.atleap.provider.ormlite.OrmLiteUriMatcher;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.datamodels.Copyright;
import com.elbetra.sweekandroid.datamodels.Cover;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.NotificationMessageParameters;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.SyncObject;
import com.elbetra.sweekandroid.datamodels.UserFileItem;

public class SweekUriMatcher extends OrmLiteUriMatcher {

	/**
	 * The authority comes from getInstance, which both callers give Contract.CONTENT_AUTHORITY, so
	 * every registered path sits under that authority.
	 */
	public SweekUriMatcher(String authority) {
		super(authority);
	}

	/**
	 * Each class is registered twice, so a URI with or without a trailing numeric id maps to the
	 * same class. The pattern text has to match the strings the Contract helpers build.
	 */
	@Override
	public void instantiate() {
    addClass(Contract.PATH_LIBRARY_ITEM, LibraryItem.class);
    addClass(Contract.PATH_LIBRARY_ITEMS, LibraryItem.class);
    addClass(Contract.PATH_CHAPTERS, Chapter.class);
    addClass(Contract.PATH_CHAPTER, Chapter.class);
    addClass(Contract.PATH_STORIES, Story.class);
    addClass(Contract.PATH_STORY, Story.class);
    addClass(Contract.PATH_STATISTICS, Statistic.class);
    addClass(Contract.PATH_STATISTIC, Statistic.class);
    addClass(Contract.PATH_STORYMETADATAS, StoryMetadata.class);
    addClass(Contract.PATH_STORYMETADATA, StoryMetadata.class);
    addClass(Contract.PATH_CATEGORIES, Category.class);
    addClass(Contract.PATH_CATEGORY, Category.class);
    addClass(Contract.PATH_COPYRIGHTS, Copyright.class);
    addClass(Contract.PATH_COPYRIGHT, Copyright.class);
    // The cover item pattern is "cover/#" while the collection is "covers". That pattern matches
    // what getCoverUri builds, not COVER_URI with an id appended.
    addClass(Contract.PATH_COVER, Cover.class);
    addClass(Contract.PATH_COVERS, Cover.class);
    addClass(Contract.PATH_USER_FILE, UserFileItem.class);
    addClass(Contract.PATH_USER_FILES, UserFileItem.class);
    addClass(Contract.PATH_SYNC_OBJECT, SyncObject.class);
    addClass(Contract.PATH_SYNC_OBJECTS, SyncObject.class);
    addClass(Contract.PATH_PROFILE, Profile.class);
    addClass(Contract.PATH_PROFILES, Profile.class);
    // The notification paths map to NotificationMessageParameters, whose name differs from the
    // Contract.NotificationMessage class that holds their column names.
    addClass(Contract.PATH_NOTIFICATION_MESSAGE, NotificationMessageParameters.class);
    addClass(Contract.PATH_NOTIFICATION_MESSAGES, NotificationMessageParameters.class);
    addClass(Contract.PATH_COMMENT, Comment.class);
    addClass(Contract.PATH_COMMENTS, Comment.class);

	}
}
