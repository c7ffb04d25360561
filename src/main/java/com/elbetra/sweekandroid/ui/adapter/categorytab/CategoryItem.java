/*
 * Represents one story row in the category list: it reports itself as a non-header and exposes the
 * story metadata given at construction.
 */
package com.elbetra.sweekandroid.ui.adapter.categorytab;

import com.elbetra.sweekandroid.datamodels.StoryMetadata;

public class CategoryItem extends CategorySection {
    private StoryMetadata storyMetadata;

    public CategoryItem(StoryMetadata storyMetadata) {
        this.storyMetadata = storyMetadata;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public StoryMetadata getStoryMetadata() {
        return storyMetadata;
    }
}
