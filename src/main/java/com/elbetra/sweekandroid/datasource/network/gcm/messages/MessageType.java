/*
 * Maps each push topic kind to a fixed integer topic id. The message handlers append this id to
 * notification ids and intent extras.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages;

public enum MessageType {
    CHAPTER_DELETE_TOPIC(2),
    CHAPTER_UPDATE_TOPIC(4),
    CHAPTER_CREATE_TOPIC(6),
    LIBRARY_TOPIC(7),
    NEW_FOLLOWER_TOPIC(8),
    STORY_INTERACTION_TOPIC(11),
    DELETE_STORY_TOPIC(12),
    STORY_CREATE_TOPIC(16),
    STORY_PUBLISHED_TOPIC(17),
    NEW_REPLY_TOPIC(18),
    NEW_COMMENT_TOPIC(19),
    NEW_MESSAGE_TOPIC(20),
    NEW_PROFILE_FOLLOWER_TOPIC(21);

    /**
     * The values are set per constant and skip numbers, so they are not ordinal positions.
     */
    private int topicId;

    MessageType(int topicId) {
        this.topicId = topicId;
    }

    public int getTopicId() {
        return topicId;
    }
}
