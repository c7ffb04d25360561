/*
 * Carries the name of a previous activity as a String; the four constants give fixed names a
 * caller can pass in.
 */
package com.elbetra.sweekandroid.eventbus;

public class FinishPreviousActivityEvent {

    public static final String REPORTING_ACTIVITY_NAME = "reporting";
    public static final String FLAGGING_ACTIVITY_NAME = "flagging";
    public static final String VIEW_LIVE_STORY_ACTIVTY_NAME = "view_live_story_activity";
    public static final String MAIN_ACTIVITY_NAME = "main_activity";
    private String previousActivityName;

    /**
     * Any string is accepted, including null or a name not among the constants.
     */
    public FinishPreviousActivityEvent(String previousActivityName) {
        this.previousActivityName = previousActivityName;
    }

    public String getPreviousActivityName() {
        return previousActivityName;
    }
}
