/*
 * Carries a reply Comment, a comment index and a new reply count, all fixed at construction.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datamodels.Comment;

public class RepliesStatsUpdatedEvent {
    private Comment reply;
    /**
     * These are plain ints with no range checks, so negative or out-of-range values pass through
     * unchanged.
     */
    private int commentIndex;
    private int newNrOfreplies;

    public RepliesStatsUpdatedEvent(Comment reply, int commentIndex, int newNrOfreplies) {
        this.reply = reply;
        this.commentIndex = commentIndex;
        this.newNrOfreplies = newNrOfreplies;
    }

    public Comment getReply() {
        return reply;
    }

    public int getCommentIndex() {
        return commentIndex;
    }

    public int getNewNrOfreplies() {
        return newNrOfreplies;
    }
}
