/*
 * CommentList is an ArrayList of Comment objects, used as the nested replies of a Comment. Its
 * list constructor copies the given comments.
 */
package com.elbetra.sweekandroid.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Object representing a list of comments.
 *
 */
public class CommentList extends ArrayList<Comment> implements Serializable {

    public CommentList() {

    }

    public CommentList(List<Comment> comments) {
        super(comments);
    }
}
