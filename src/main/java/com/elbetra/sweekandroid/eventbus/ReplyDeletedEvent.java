/*
 * Carries three ints, a reply index, a comment index and a new reply count, all fixed at
 * construction.
 */
package com.elbetra.sweekandroid.eventbus;

public class ReplyDeletedEvent {
    private int replyIndex;
    private int commentIndex;
    private int newNrOfreplies;

    /**
     * Values are stored as given, with no check of their range or of whether they agree with each
     * other.
     */
    public ReplyDeletedEvent(int replyIndex, int commentIndex, int newNrOfreplies) {
        this.replyIndex = replyIndex;
        this.commentIndex = commentIndex;
        this.newNrOfreplies = newNrOfreplies;
    }

    public int getReplyIndex() {
        return replyIndex;
    }

    public int getCommentIndex() {
        return commentIndex;
    }

    public int getNewNrOfreplies() {
        return newNrOfreplies;

    }
}
