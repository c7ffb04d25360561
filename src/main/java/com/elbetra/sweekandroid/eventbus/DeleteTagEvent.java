/*
 * Wraps one TagViewObj given at construction and returned unchanged by getTag; there is no setter.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.TagViewObj;

public class DeleteTagEvent {
    private TagViewObj tag;

    public DeleteTagEvent(TagViewObj tag) {
        this.tag = tag;
    }

    public TagViewObj getTag() {
        return tag;
    }
}
