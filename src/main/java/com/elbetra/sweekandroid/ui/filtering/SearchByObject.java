package com.elbetra.sweekandroid.ui.filtering;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A search condition sent as JSON in the "search" query parameter. FilterObject builds one
 * object per searched field (title, description, author's full name, username, tags) from the
 * keyword given as title; several objects are sent as a list (SearchByObjectList).
 */
public class SearchByObject {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * The dotted names address fields of the author's profile. Fields left null are omitted by
     * Gson's default settings, so only the fields that are set become conditions.
     */
    @SerializedName("profile.fullname")
    @Expose
    private String profileFullName;

    @SerializedName("profile.username")
    @Expose
    private String username;

    @SerializedName("tags")
    @Expose
    private String tags;

    public SearchByObject() {
    }

    /**
     * Sets only the title; the other fields are filled through their setters.
     */
    public SearchByObject(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProfileFullName(String profileFullName) {
        this.profileFullName = profileFullName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
