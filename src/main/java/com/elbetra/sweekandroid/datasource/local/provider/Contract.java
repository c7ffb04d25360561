/*
 * Holds the names that the local content provider layer shares: one content authority, table
 * names, column names, URI path patterns and ready-built content URIs. Each nested class groups
 * the names for one table and builds its collection URI by appending a plural path to
 * BASE_CONTENT_URI. Most nested classes also offer a helper that strips the "/#" marker from a
 * single-item path and appends a numeric id. SweekUriMatcher registers these same PATH_ strings,
 * so the URIs built here and the patterns registered there must use the same path text. No member
 * holds mutable state, since everything is a constant fixed when the class loads.
 */
package com.elbetra.sweekandroid.datasource.local.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Description of database structure that will be needed to work with a particular {@link android.content.ContentProvider}.
 */
public class Contract {

  /*
  * Identity column required by the {@link android.widget.CursorAdapter}
  */
  public static final String ID = "_id";

  /**
   * Column names declared at this outer level belong to no single table class, so any table's code
   * can combine them with its own names.
   */
  public static final String SERVER_ID = "server_id";

  public static final String TITLE = "title";

  public static final String DEVICE = "device";

  /**
   * BASE_CONTENT_URI, DatabaseHelper and SweekProvider all read this authority, so it must equal
   * the authority the provider is declared under for content resolution to reach it.
   */
  public static final String CONTENT_AUTHORITY = "com.elbetra.sweekandroid.authority";

  /**
   * Together with PROFILE_DEVREF this names a two-column reference to a profile, one column for an
   * id and one for a device. The same idref/deviceref pairing recurs for stories, covers, chapters
   * and comments below.
   */
  public static final String PROFILE_IDREF = "profile_idref";

  public static final String PROFILE_DEVREF = "profile_deviceref";

  /**
   * This has the same value as StoryMetadata.STORY_IDREF, so both names address one column.
   */
  public static final String STORY_ID_REF = "story_idref";

  public static final String STORY_DEV_REF = "story_deviceref";

  /**
   * The base {@link android.net.Uri} used to connect to data. This is the combination of building
   * blocks creating from all the constants
   */
  public static final Uri BASE_CONTENT_URI = new Uri.Builder().
      scheme(ContentResolver.SCHEME_CONTENT).
      authority(CONTENT_AUTHORITY).build();

  public static final String PATH_USERS = "users";

  /**
   * Single-item patterns end in "/#", the UriMatcher wildcard for one numeric segment. The helpers
   * below strip that suffix with replace and append the id themselves. Here the singular base
   * "users" is the same as the plural path.
   */
  public static final String PATH_USER = "users" + "/#";

  public static final String PATH_PROFILES = "profiles";

  public static final String PATH_PROFILE = "profiles" + "/#";

  public static final String PATH_COVERS = "covers";

  /**
   * The item base here is "cover" rather than "covers", so getCoverUri(7) produces .../cover/7
   * while COVER_URI is .../covers. Code that parses or compares these URIs has to treat the two
   * bases as separate strings.
   */
  public static final String PATH_COVER = "cover" + "/#";

  public static final String PATH_CATEGORIES = "categories";

  /**
   * Categories follow the same split as covers: item URIs use "category" and the collection uses
   * "categories".
   */
  public static final String PATH_CATEGORY = "category" + "/#";

  public static final String PATH_COPYRIGHTS = "copyrights";

  public static final String PATH_COPYRIGHT = "copyright" + "/#";

  public static final String PATH_STORYMETADATAS = "storymetadatas";

  /**
   * Item URIs use "storymetadata" while the collection path is "storymetadatas".
   */
  public static final String PATH_STORYMETADATA = "storymetadata" + "/#";

  public static final String PATH_STORIES = "stories";

  public static final String PATH_STORY = "stories" + "/#";

  public static final String PATH_STATISTICS = "statistics";

  public static final String PATH_STATISTIC = "statistic" + "/#";

  public static final String PATH_CHAPTERS = "chapters";

  /**
   * This shares the "chapters" base with PATH_CHAPTERS, so .../chapters and .../chapters/12 differ
   * only by the trailing id.
   */
  public static final String PATH_CHAPTER = "chapters" + "/#";

  public static final String PATH_LIBRARY_ITEMS = "library_items";

  /**
   * The item base "library_item" drops the plural "s" of PATH_LIBRARY_ITEMS. PATH_USER_FILE,
   * PATH_SYNC_OBJECT and PATH_NOTIFICATION_MESSAGE below do the same.
   */
  public static final String PATH_LIBRARY_ITEM = "library_item" + "/#";

  public static final String PATH_USER_FILES = "user_files";

  public static final String PATH_USER_FILE = "user_file" + "/#";

  public static final String PATH_SYNC_OBJECTS = "sync_objects";

  public static final String PATH_SYNC_OBJECT = "sync_object" + "/#";

  public static final String PATH_COMMENTS = "comments";

  public static final String PATH_COMMENT = "comments" + "/#";

  public static final String PATH_NOTIFICATION_MESSAGES = "notification_messages";

  public static final String PATH_NOTIFICATION_MESSAGE = "notification_message" + "/#";

  /**
   * CREATE_TIME and MODIFIED_TIME are different column names from User.CREATED_AT and
   * User.UPDATED_AT, so code must pick the pair that matches the table it is querying.
   */
  public static final String CREATE_TIME = "create_time";

  public static final String MODIFIED_TIME = "modified_time";

  public static final String IS_FINISHED = "is_finished";

  public static final String IS_PUBLISHED = "is_published";

  /**
   * USER_REF stores "user_ref", which is unrelated by value to User.ID ("id").
   */
  public static final String USER_REF = "user_ref";

  public static final String RATING = "rating";

  public static final String LAST_CHANGED = "last_changed";

  public static final String IS_SYNCED = "is_synced";

  /**
   * The private constructor blocks instances of Contract itself. The nested table classes are
   * public static and keep their implicit constructors.
   */
  private Contract() {
  }

  //Constants for User Table
  public static class User implements BaseColumns {

    /**
     * Each nested class implements BaseColumns, so each one also inherits _ID ("_id") and _COUNT
     * ("_count") next to its own names.
     */
    public static final String TABLE = "user";

    public static final Uri USERS_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USERS).build();

    public static final String CREATED_AT = "created_at";

    public static final String UPDATED_AT = "updated_at";

    public static final String CLIENT_ID = "client_id";

    public static final String PASSWORD = "password";

    public static final String EMAIL = "email";

    /**
     * Values such as "readlang", "dob" and "ha" are the stored column names and the constant names
     * are only Java aliases. Renaming a constant leaves the schema untouched, but changing a value
     * changes the column addressed.
     */
    public static final String READ_LANGUAGE = "readlang";

    public static final String DATE_OF_BIRTH = "dob";

    /**
     * This column text "profiles" is the same as PATH_PROFILES, but here it is used as a column
     * name, not a path.
     */
    public static final String PROFILES = "profiles";

    public static final String GENDER = "gender";

    public static final String HOME_ADDRESS = "ha";

    /**
     * Inside User, an unqualified ID resolves to this "id" because the nearer declaration hides
     * Contract.ID. Write Contract.ID to get "_id".
     */
    public static final String ID = "id";
  }

  //Constants for Profile Table
  public static class Profile implements BaseColumns {

    public static final Uri PROFILES_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PROFILES).build();


    public static final String TABLE = "profile";

    /**
     * PROFILE_IMAGE_ID_REF and PROFILE_IMAGE_DEVICE_REF form an id/device pair for the profile
     * image.
     */
    public static final String PROFILE_IMAGE_ID_REF = "profileimage_idref";

    public static final String PROFILE_IMAGE_DEVICE_REF = "profileimage_deviceref";

    public static final String USERNAME = "username";

    public static final String FULLNAME = "fullname";

    public static final String ABOUT = "about";

    public static final String NR_FOLLOWING = "nrfollowing";

    public static final String NR_FOLLOWERS = "nrfollowers";

    /**
     * The constant IS_FOLLOWED maps to the column "doifollow", so callers should use the constant
     * rather than derive the column from its name.
     */
    public static final String IS_FOLLOWED = "doifollow";

    public static final String FAMOUS = "famous";

    public static final String KEEPER = "keeper";

    public static final String VERIFIED = "verified";

    /**
     * ADULT_CONTENT_PERMITTED is stored under the column "explicit_consent_1".
     */
    public static final String ADULT_CONTENT_PERMITTED = "explicit_consent_1";
  }

  //Constants for Cover Table
  public static class Cover implements BaseColumns {

    public static final Uri COVER_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COVERS).build();

    public static final String TABLE = "cover";

    public static final String X_RES = "x_res";

    public static final String Y_RES = "y_res";

    public static final String FILE_IDREF = "file_idref";

    /**
     * This hides Contract.DEVICE but has the same value "device", so either name addresses the
     * same column.
     */
    public static final String DEVICE = "device";

    public static Uri getCoverUri(int coverId) {
      return BASE_CONTENT_URI.buildUpon().appendPath(PATH_COVER.replace("/#", "")).appendPath(String.valueOf(coverId)).build();
    }
  }

  //Constants for Category Table
  public static class Category implements BaseColumns {

    public static final Uri CATEGORY_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIES).build();

    public static final String TABLE = "category";

    public static final String NAME = "name";

    /**
     * This uses the same construction over "category", so categoryId 3 gives .../category/3, not a
     * URI under the "categories" base of CATEGORY_URI.
     */
    public static Uri getCategoriesUri(int categoryId) {
      return BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY.replace("/#", "")).appendPath(String.valueOf(categoryId)).build();
    }
  }

  //Constants for Copyright Table
  public static class Copyright implements BaseColumns {

    public static final Uri COPYRIGHT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COPYRIGHTS).build();

    public static final String TABLE = "copyright";

    public static final String NAME = "name";

    public static Uri getCopyrightsUri(int copyrightId) {
      return BASE_CONTENT_URI.buildUpon().appendPath(PATH_COPYRIGHT.replace("/#", "")).appendPath(String.valueOf(copyrightId)).build();
    }

  }

  //Constants for StoryMetadata Table
  public static class StoryMetadata implements BaseColumns {

    public static final String TABLE = "storymetadata";

    public static final Uri STORYMETADATA_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STORYMETADATAS).build();

    public static final String COVER_IDREF = "cover_idref";

    public static final String COVER_DEVICEREF = "cover_deviceref";

    public static final String CATEGORY_REF = "category_ref";

    public static final String STATISTIC_IDREF = "statistic_idref";

    /**
     * STORY_IDREF and PROFILE_IDREF have the same text as Contract.STORY_ID_REF and
     * Contract.PROFILE_IDREF. Inside this class, PROFILE_IDREF hides the outer constant.
     */
    public static final String STORY_IDREF = "story_idref";

    public static final String PROFILE_IDREF = "profile_idref";

    public static final String NR_OF_CHAPTERS = "nr_of_chapters";

    public static final String DESCRIPTION = "description";

    public static final String TAGS = "tags";

    /**
     * CHOOK_STAT_REF and SHOOK_STAT_REF appear with equal values in Story and Chapter too, so the
     * same column names occur in all three tables.
     */
    public static final String CHOOK_STAT_REF = "chook_stat_ref";

    public static final String SHOOK_STAT_REF = "shook_stat_ref";

    /**
     * For example, storyMetadataId 9 gives .../storymetadata/9.
     */
    public static Uri getStorymetadataUri(int storyMetadataId) {
      return BASE_CONTENT_URI.buildUpon().appendPath(PATH_STORYMETADATA.replace("/#", "")).appendPath(String.valueOf(storyMetadataId)).build();
    }

  }

  //Constants for Story Table
  public static class Story implements BaseColumns {

    public static final Uri STORIES_URI =
        BASE_CONTENT_URI.buildUpon().appendPath(PATH_STORIES).build();
    public static final String TABLE = "story";
    public static final String COVER_IDREF = "cover_idref";
    public static final String NR_OF_CHAPTERS = "nr_of_chapters";
    /**
     * CHAPTERS holds "chapter", the same text as Chapter.TABLE, and NR_OF_CHAPTERS is a separate
     * count column.
     */
    public static final String CHAPTERS = "chapter";
    public static final String TAGS = "tags";
    public static final String CATEGORY_REF = "category_ref";
    /**
     * CATEGORY_REF1 is stored under "extra_category_ref", next to the main CATEGORY_REF.
     */
    public static final String CATEGORY_REF1 = "extra_category_ref";
    public static final String DESCRIPTION = "description";
    public static final String COVER_DEVICEREF = "cover_deviceref";
    /**
     * FIRST_CHAPTER_IDREF and FIRST_CHAPTER_DEVICEREF are another id/device pair, this one for the
     * first chapter.
     */
    public static final String FIRST_CHAPTER_IDREF = "first_chapter_idref";
    public static final String FIRST_CHAPTER_DEVICEREF = "first_chapter_deviceref";
    public static final String COPYRIGHT_REF = "copyright_ref";
    public static final String STORY_LANGUAGE = "story_language";
    public static final String IS_CLASSIC = "is_classic";
    public static final String CHOOK_STAT_REF = "chook_stat_ref";
    public static final String SHOOK_STAT_REF = "shook_stat_ref";
    public static final String FEATURED = "featured";

    /**
     * PATH_STORY has the base "stories", the same as the collection path, so getStoryUri(5) yields
     * .../stories/5, one segment deeper than STORIES_URI.
     */
    public static Uri getStoryUri(int storyId) {
      return BASE_CONTENT_URI.buildUpon().appendPath(PATH_STORY.replace("/#", "")).appendPath(String.valueOf(storyId)).build();
    }

  }

  //Constants for Statistic Table
  public static class Statistic implements BaseColumns {

    public static final Uri STATISTICS_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STATISTICS).build();

    public static final String TABLE = "statistic";


    public static final String NR_OF_COMMENTS = "nr_of_comments";

    public static final String READING_TIME = "reading_time";

    /**
     * Unlike its neighbours this constant is named NO_OF_READS, but its column value keeps the nr_
     * prefix.
     */
    public static final String NO_OF_READS = "nr_of_reads";

    public static final String NR_OF_FOLLOWERS = "nr_of_followers";

    public static final String IS_INAPPROPRIATE = "is_inappropriate";

    public static final String STORY_METADATA_ID_REF = "storymetadata_idref";

    public static final String NR_OF_TU = "nr_of_tu";

    /**
     * For example, statisticId 8 gives .../statistic/8, while STATISTICS_URI ends in "statistics".
     */
    public static Uri getStatisticsUri(int statisticId) {
      return BASE_CONTENT_URI.buildUpon().appendPath(PATH_STATISTIC.replace("/#", "")).appendPath(String.valueOf(statisticId)).build();
    }
  }

  //Constants for Chapter Table
  public static class Chapter implements BaseColumns {

    public static final Uri CHAPTERS_URI =
        BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHAPTERS).build();
    public static final String TABLE = "chapter";
    /**
     * The next and previous references each come as an idref/deviceref column pair.
     */
    public static final String NEXT_CHAPTER_IDREF = "next_chapter_idref";
    public static final String NEXT_CHAPTER_DEVICEREF = "next_chapter_deviceref";
    public static final String PREVIOUS_CHAPTER_IDREF = "previous_chapter_idref";
    public static final String PREVIOUS_CHAPTER_DEVICEREF = "previous_chapter_deviceref";
    public static final String TEXT_CONTENT = "text_content";
    public static final String CHOOK_STAT_REF = "chook_stat_ref";
    public static final String SHOOK_STAT_REF = "shook_stat_ref";
  }

  //Constants for LibraryItem Table
  public static class LibraryItem implements BaseColumns {

    public static final Uri LIBRARY_URI =
        BASE_CONTENT_URI.buildUpon().appendPath(PATH_LIBRARY_ITEMS).build();
    public static final String TABLE = "library_item";
    /**
     * The three RP_CHAPTER_ columns keep a device, a position and an id in one row. STORY holds
     * "story", which is also the text of Story.TABLE.
     */
    public static final String RP_CHAPTER_DEVICE = "rp_chapter_device";
    public static final String RP_CHAPTER_POSITION = "rp_chapter_position";
    public static final String RP_CHAPTER_ID = "rp_chapter_id";
    public static final String STORY = "story";

    /**
     * For example, libraryItemId 4 gives .../library_item/4, while LIBRARY_URI ends in
     * "library_items".
     */
    public static Uri getLibraryUri(int libraryItemId) {
      return BASE_CONTENT_URI.buildUpon().appendPath(PATH_LIBRARY_ITEM.replace("/#", "")).appendPath(String.valueOf(libraryItemId)).build();
    }
  }

  //Constants for SyncData Table
  public static class SyncData implements BaseColumns {

    /**
     * The URI path "sync_objects" and the table name "sync_data" are independent strings, so
     * changing one does not change the other.
     */
    public static final Uri SYNC_DATA_URI =
        BASE_CONTENT_URI.buildUpon().appendPath(PATH_SYNC_OBJECTS).build();
    public static final String TABLE = "sync_data";
    public static final String OBJECT_ID = "object_id";
    public static final String OBJECT_DEVICE_ID = "object_device_id";
    public static final String SYNC_STATUS = "sync_status";
    public static final String OPERATION_ID = "operation_id";
    public static final String FILE_IDENTIFIER = "file_identifier";
    public static final String SERIALIZED_CONTENT = "serialized_content";
    public static final String TIMESTAMP = "timestamp";

    /**
     * For example, syncObjectId 11 gives .../sync_object/11.
     */
    public static Uri getSyncDataUri(int syncObjectId) {
      return BASE_CONTENT_URI.buildUpon().appendPath(PATH_SYNC_OBJECT.replace("/#", "")).appendPath(String.valueOf
          (syncObjectId)).build();
    }
  }

  //Constants for NotificationMessage Table
  public static class NotificationMessage implements BaseColumns {

    /**
     * The table name "notification" is separate from the path strings "notification_messages" and
     * "notification_message".
     */
    public static final String TABLE = "notification";
    public static final Uri NOTIFICATION_MESSAGE_URI = BASE_CONTENT_URI.buildUpon()
        .appendPath(PATH_NOTIFICATION_MESSAGES).build();
    public static final String NOTIFICATION_STATUS = "notification_status";
    public static final String NOTIFICATION_PROFILE = "notification_profile";
    public static final String NOTIFICATION_PROFILE_DEVICE = "notification_profile_device";
    public static final String NOTIFICATION_PROFILE_ID = "notification_profile_id";
    public static final String NOTIFICATION_STORY_METADATA = "notification_story_metadata";
    public static final String NOTIFICATION_STORY_DEVICE = "notification_story_device";
    public static final String NOTIFICATION_STORY_ID = "notification_story_id";
    public static final String NOTIFICATION_COMMENT_DEVICE = "notification_comment_device";
    public static final String NOTIFICATION_COMMENT_ID = "notification_comment_id";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String NOTIFICATION_TIMESTAMP = "notification_timestamp";

    /**
     * For example, notificationMessageId 6 gives .../notification_message/6.
     */
    public static Uri getNotificationMessageUri(int notificationMessageId) {
      return BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION_MESSAGE.replace("/#", "")).appendPath(String
          .valueOf(notificationMessageId)).build();
    }
  }

  public static class Comment implements BaseColumns {

    public static final String TABLE = "comment";
    public static final String CLIENT_IDREF = "client_idref";
    public static final String STORY_COMMENT_IDREF = "story_comment_idref";
    public static final String STORY_COMMENT_DEVICEREF = "story_comment_deviceref";
    /**
     * The COMMENT column shares the text "comment" with TABLE.
     */
    public static final String COMMENT = "comment";
    public static final String REMARKS = "remarks";
    public static final String NR_LIKES = "nrlikes";
    public static final String NR_REMARKS = "nrremarks";
    /**
     * This URI is declared after the columns but depends only on BASE_CONTENT_URI. The outer class
     * initialises that value before this nested class reads it.
     */
    public static final Uri COMMENTS_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COMMENTS).build();
  }

  //Constants for UserFileItem Table
  public static class UserFile implements BaseColumns {

    public static final Uri USER_FILE_URI =
        BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_FILES).build();
    public static final String TABLE = "user_file";
    public static final String FILETYPE_REF = "filetype_ref";
    public static final String FILE_REF = "file_ref";
    public static final String ORIGINAL_FILENAME = "original_filename";
    public static final String MIME = "mime";
    public static final String GROUP_REF = "group_ref";
    /**
     * DEVICE again hides Contract.DEVICE with the equal value "device".
     */
    public static final String DEVICE = "device";

    /**
     * For example, userFileId 2 gives .../user_file/2, while USER_FILE_URI ends in "user_files".
     */
    public static Uri getUserFileUri(int userFileId) {
      return BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_FILE.replace("/#", "")).appendPath(String.valueOf(userFileId)).build();
    }
  }
}
