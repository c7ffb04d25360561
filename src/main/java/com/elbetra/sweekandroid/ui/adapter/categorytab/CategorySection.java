/*
 * Base type for category list rows; subclasses say whether they are headers, and each accessor
 * returns null unless overridden.
 */
package com.elbetra.sweekandroid.ui.adapter.categorytab;

import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;

public abstract class CategorySection {
    public abstract boolean isHeader();

    public Category getCategory() {
        return null;
    }

    public StoryMetadata getStoryMetadata() {
        return null;
    }
}
