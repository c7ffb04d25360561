/*
 * ChapterList is an ArrayList of chapters. Its list constructor copies the given chapters into
 * itself, and getChapters returns the list itself rather than the stored reference.
 */
package com.elbetra.sweekandroid.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Object representing a list of chapters.
 *
 */
public class ChapterList extends ArrayList<Chapter> implements Serializable {

    private List<Chapter> chapters;

    public ChapterList() {

    }

    public ChapterList(List<Chapter> chapters) {
        super(chapters);
        this.chapters = chapters;
    }

    public List<Chapter> getChapters() {
        return this;
    }

}
