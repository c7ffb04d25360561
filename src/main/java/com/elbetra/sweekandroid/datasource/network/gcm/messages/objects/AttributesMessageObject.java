/*
 * Holds chapter attribute values read from a push payload, exposed only through getters that keep
 * the wire names such as modified_time.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages.objects;

public class AttributesMessageObject {

    private Long modified_time;
    private String title;
    private Integer is_published;

    public Long getModified_time() {
        return modified_time;
    }

    public String getTitle() {
        return title;
    }

    public Integer getIs_published() {
        return is_published;
    }
}
