/*
 * Holds one category together with its list of story metadata; both values are set once in the
 * constructor and returned unchanged by the getters.
 */
package com.elbetra.sweekandroid.ui.adapter.categorytab;

import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.StoryMetadataList;

public class Section {
    private StoryMetadataList storyMetadatas;
    private Category category;

    public Section(Category category, StoryMetadataList storyMetadatas) {
        this.category = category;
        this.storyMetadatas = storyMetadatas;
    }

    public Category getCategory() {
        return category;
    }

    public StoryMetadataList getStoryMetadatas() {
        return storyMetadatas;
    }
}
