/*
 * Describes an activity to finish through one of three constructors: an instance index with a
 * type, a type with an id and device, or a type with a tag keyword. Any field a constructor
 * doesn't set keeps its default value.
 */
package com.elbetra.sweekandroid.eventbus;

public class FinishActivityEvent {
    // Stays -2 unless an instance index is given
    private int instanceIndex = -2;
    private int activityType;
    /**
     * id and device stay 0 unless the three-argument form is used, and tagKeyword stays null
     * unless the String form is used.
     */
    private int id;
    private long device;
    private String tagKeyword;

    public FinishActivityEvent(int instanceIndex, int activityType) {
        this.instanceIndex = instanceIndex;
        this.activityType = activityType;
    }

    public FinishActivityEvent(int activityType, int id, long device) {
        this.activityType = activityType;
        this.id = id;
        this.device = device;
    }

    public FinishActivityEvent(int activityType, String tagKeyword) {
        this.activityType = activityType;
        this.tagKeyword = tagKeyword;
    }

    public int getInstanceIndex() {
        return instanceIndex;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getId() {
        return id;
    }

    public long getDevice() {
        return device;
    }

    public String getTagKeyword() {
        return tagKeyword;
    }

}
