/*
 * Pairs a numeric status code with a display name, and builds the two built-in statuses from
 * string resources.
 */
package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.elbetra.sweekandroid.R;

import java.io.Serializable;
import java.util.HashMap;

public class StoryStatus implements Serializable {

    private Integer statusCode;
    private String statusName;

    public StoryStatus(Integer statusCode, String statusName) {
        this.statusCode = statusCode;
        this.statusName = statusName;
    }


    /**
     * Map keys and status codes differ: key 1 holds code 0 (ongoing) and key 2 holds code 1
     * (completed), so a lookup must use the key and not the code.
     */
    public static HashMap<Integer, StoryStatus> getDefaultStoryStatuses(Context context) {
        HashMap<Integer, StoryStatus> defaultStoryStatuses = new HashMap<>();
        defaultStoryStatuses.put(1, new StoryStatus(0, context.getString(R.string.ongoing)));
        defaultStoryStatuses.put(2, new StoryStatus(1, context.getString(R.string.completed)));
        return defaultStoryStatuses;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getStatusName() {
        return statusName;
    }
}
