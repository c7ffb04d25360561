/*
 * A serializable ArrayList of StoryMetadata with a copying constructor and no added behavior.
 */
package com.elbetra.sweekandroid.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class StoryMetadataList extends ArrayList<StoryMetadata> implements Serializable {

    public StoryMetadataList() {
    }

    public StoryMetadataList(List<StoryMetadata> objects) {
        super(objects);
    }
}
