/*
 * Holds a tag name with its int position; both are set in the constructor and only read afterwards
 * through getters.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views;

public class TagViewObj {
    private int position;
    private String tagName;

    public TagViewObj(int position, String tagName) {
        this.position = position;
        this.tagName = tagName;
    }

    public int getPosition() {
        return position;
    }

    public String getTagName() {
        return tagName;
    }
}
