package com.elbetra.sweekandroid.ui.filtering;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.StoryRating;

/**
 * Values of the rating filter; ratingKey is the value sent as "rating=" (null: no condition).
 */
public enum RatingFilter {

    /**
     * A null key means no rating condition is sent.
     */
    ALL(R.string.filter_rating_all, null),
    SAFE(R.string.safe_rating, StoryRating.SAFE_RATING),
    MATURE(R.string.adult_content_rating, StoryRating.ADULT_CONTENT_RATING);

    private int textResId;
    private String ratingKey;

    RatingFilter(int textResId, String ratingKey) {
        this.textResId = textResId;
        this.ratingKey = ratingKey;
    }

    public int getTextResId() {
        return textResId;
    }

    public String getRatingKey() {
        return ratingKey;
    }
}
