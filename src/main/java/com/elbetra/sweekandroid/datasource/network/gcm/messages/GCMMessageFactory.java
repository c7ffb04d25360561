/*
 * Maps a numeric push topic id to a new handler that knows how to apply that kind of message,
 * handing each handler the repositories it needs. getMessage compares the id against each
 * MessageType's topic id in turn and returns a fresh instance, so per-message state such as
 * context and token is never shared between messages. An id matching no topic yields null, which
 * callers must check before calling parse.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages;

import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;

public class GCMMessageFactory {

    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;

    public GCMMessageFactory(RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                                 LocalDataRepository localDataRepository){

        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
    }

    /**
     * Only the first matching branch counts; if two MessageType entries shared a topic id, the
     * earlier branch would win.
     */
    public GCMMessage getMessage(int messageType){
        if(messageType == MessageType.CHAPTER_DELETE_TOPIC.getTopicId()){
            return new DeleteChapterMessage(this.localDataRepository);
        }else if (messageType == MessageType.CHAPTER_CREATE_TOPIC.getTopicId()) {
            // CreateChapterMessage takes the local repository first, unlike the other
            // two-repository handlers here, so argument order matters when editing these calls.
            return new CreateChapterMessage(this.localDataRepository, this.retrofitRemoteDataRepository);
        }else if (messageType == MessageType.CHAPTER_UPDATE_TOPIC.getTopicId()) {
            return new UpdateChapterMessage(this.retrofitRemoteDataRepository, this.localDataRepository);
        }else if (messageType == MessageType.STORY_CREATE_TOPIC.getTopicId()) {
            return new CreateStoryMessage(this.retrofitRemoteDataRepository, this.localDataRepository);
        }else if (messageType == MessageType.STORY_PUBLISHED_TOPIC.getTopicId()) {
            return new StoryPublishedMessage(this.localDataRepository);
        }else if(messageType == MessageType.STORY_INTERACTION_TOPIC.getTopicId()){
            return new StoryInteractionMessage(this.localDataRepository);
        }else if (messageType == MessageType.DELETE_STORY_TOPIC.getTopicId()) {
            return new DeleteStoryMessage(this.localDataRepository);
        }else if (messageType == MessageType.LIBRARY_TOPIC.getTopicId()
                || messageType == MessageType.NEW_FOLLOWER_TOPIC.getTopicId()) {
            return new LibraryMessage(messageType, this.localDataRepository);
        }else if(messageType == MessageType.NEW_COMMENT_TOPIC.getTopicId()){
            return new NewCommentMessage(this.localDataRepository);
        }else if(messageType == MessageType.NEW_REPLY_TOPIC.getTopicId()){
            return new NewReplyMessage(this.localDataRepository);
        }else if(messageType == MessageType.NEW_MESSAGE_TOPIC.getTopicId()){
            // This handler is built without any repository.
            return new NewConversationMessage();
        }else if(messageType == MessageType.NEW_PROFILE_FOLLOWER_TOPIC.getTopicId()){
            return new NewProfileFollowerMessage(this.localDataRepository);
        }else{
            return null;
        }
    }
}
