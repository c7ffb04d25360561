/*
 * Lists the selectable fields used by story details, account settings and story filters. Each
 * constant pairs a numeric id with a string resource for its label.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views;

import com.elbetra.sweekandroid.R;

import java.io.Serializable;

public enum FieldType implements Serializable {

    CATEGORY1(0, R.string.category_1),
    CATEGORY2(1, R.string.category_2),
    TAGS(2, R.string.tags),
    LANGUAGE(3, R.string.story_language),
    RATING(4, R.string.story_rating),
    STORY_STATUS(5, R.string.story_status),
    COPYRIGHT(6, R.string.story_copyright),
    FONT_FACE(7, R.string.font_face),
    TEXT_SIZE(8, R.string.text_size),
    EMAIL(9, R.string.email_text),
    USERNAME(10, R.string.username_text),
    GENDER(11, R.string.gender),
    BIRTHDAY(12, R.string.birthday),
    READ_LANGUAGE(13, R.string.i_want_to_read),
    LOCATION(14, R.string.location),
    FILTER_TIME_TO_READ(15, R.string.time_to_read),
    FILTER_STATUS(16, R.string.status),
    FILTER_LANGUAGE(17, R.string.language),
    FILTER_LAST_UPDATED(18, R.string.filter_by_last_updated),
    FILTER_RATING(19, R.string.rating);

    public static final String FIELD_TYPE_KEY = "FIELD_TYPE_KEY";

    /**
     * As declared, each id equals the constant's ordinal(), 0 through 19. Reordering or inserting
     * constants keeps the ids but breaks that match.
     */
    private int id;
    private int nameResId;

    FieldType(int id, int nameResId) {
        this.id = id;
        this.nameResId = nameResId;
    }

    public int getId() {
        return id;
    }

    public int getNameResId() {
        return nameResId;
    }
}
