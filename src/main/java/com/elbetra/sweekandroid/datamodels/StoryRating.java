/*
 * Pairs a rating key with a display name, and builds the two built-in ratings from string
 * resources.
 */
package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.elbetra.sweekandroid.R;

import java.io.Serializable;
import java.util.HashMap;

public class StoryRating implements Serializable {

    /**
     * Map keys in getDefaultStoryRatings and the ratingKey of each entry.
     */
    public static final String SAFE_RATING = "safe";
    public static final String ADULT_CONTENT_RATING = "adult_content";

    private String ratingKey;
    private String ratingName;

    public StoryRating (String ratingKey, String title) {
        this.ratingKey = ratingKey;
        this.ratingName = title;
    }


    /**
     * Builds a new map on each call, keyed by SAFE_RATING and ADULT_CONTENT_RATING. Each value
     * holds the same key together with its localized name read through the Context, so a Context
     * with access to app resources is required.
     */
    public static HashMap<String, StoryRating> getDefaultStoryRatings(Context context) {
        HashMap<String, StoryRating> defaultStoryRatings = new HashMap<>();
        defaultStoryRatings.put(SAFE_RATING, new StoryRating(SAFE_RATING,
                context.getString(R.string.safe_rating)));
        defaultStoryRatings.put(ADULT_CONTENT_RATING, new StoryRating(ADULT_CONTENT_RATING,
                context.getString(R.string.adult_content_rating)));
        return defaultStoryRatings;
    }

    public String getRatingKey() {
        return ratingKey;
    }

    public String getRatingName() {
        return ratingName;
    }
}
