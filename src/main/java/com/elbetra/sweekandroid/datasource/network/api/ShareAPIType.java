/*
 * Lists share API operations, each carrying a fixed integer id that getShareApiId returns. The ids
 * follow neither declaration order nor ordinal(), since two constants sit at 1000 and 1001 amid
 * the 0 to 17 run.
 */
package com.elbetra.sweekandroid.datasource.network.api;

public enum ShareAPIType{

        UPLOAD_COVER_IMAGE(0),
        DELETE_COVER_IMAGE(1000),
        CREATE_STORY(1),
        CREATE_PROFILE(2),
        CREATE_CHAPTER(3),
        UPDATE_CHAPTER(4),
        UPDATE_STORY(5),
        POST_EVENT(6),
        ADD_STORY_TO_LIBRARY(7),
        REMOVE_STORY_FROM_LIBRARY(8),
        UPDATE_LIBRARY_ITEM(9),
        DELETE_CHAPTER(10),
        DELETE_STORY(11),
        UPDATE_PROFILE(12),
        STORY_INTERACTION(13),
        UPDATE_USER(1001),
        ADD_COMMENT(14),
        DELETE_COMMENT(15),
        LIKE_COMMENT(16),
        DELETE_CONVERSATION(17);

        private int shareApiId;

        ShareAPIType(int apiId){
            this.shareApiId = apiId;
        }

        public int getShareApiId() {
            return shareApiId;
        }
}
