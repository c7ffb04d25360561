/*
 * Base type for chapter operations. Both process overloads are empty, so a subclass that overrides
 * only one leaves the other doing nothing.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service.operations;

import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;

class ChapterOperation {

    void process(ChapterServiceOperationListener<Chapter> chapterOperationListener){

    }

    void process(ChapterServiceOperationListener<Chapter> chapterOperationListener, ChapterServiceOperationListener<Story> storyOperationListener){

    }
}
