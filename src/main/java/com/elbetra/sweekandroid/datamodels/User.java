/*
 * Account data exchanged with the server as JSON: Gson fills and writes the exposed fields under
 * the server's key names, while the profiles and subscriptions lists come only from responses and
 * have no setters. As a ShareObject it answers the sharing hooks with fixed values marking it as
 * having no local row: item id 0, no repository, no share-object id and the NO_DEVICE_ID device
 * id.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;

import java.util.List;

public class User extends ShareObject {

    // a user is not kept in the local database, only queued in the sync table for updates
    private static final long NO_DEVICE_ID = -1L;

    @Expose
    @SerializedName("id")
    private Long serverId;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * Sent and read under the JSON key "client_id", not "username"; changing the key breaks both
     * reading and writing.
     */
    @Expose
    @SerializedName("client_id")
    private String username;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("dob")
    private String dateOfBirth;

    /**
     * Boxed so "not set" can be null; with Gson's default settings a null field is left out of the
     * written JSON.
     */
    @Expose
    @SerializedName("gender")
    private Integer gender;

    @Expose
    @SerializedName("ha")
    private String homeAddress;

    @Expose
    @SerializedName("readlang")
    private String readLanguage;

    @Expose
    @SerializedName("profiles")
    private List<Profile> profiles;

    @Expose
    @SerializedName("subscriptions")
    private List<Subscription> subscriptions;

    /**
     * No setter: only Gson fills it, so it stays null on a user built in the app until a server
     * response supplies it.
     */
    public Long getServerId() {
        return serverId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getReadLanguage() {
        return readLanguage;
    }

    public void setReadLanguage(String readLanguage) {
        this.readLanguage = readLanguage;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    /**
     * Fixed 0 because a user has no local item row to point at.
     */
    @Override
    public int getItemId() {
        return 0;
    }

    /**
     * Returns null, so any caller asking a user for its repository must handle null.
     */
    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper databaseHelper) {
        return null;
    }

    /**
     * Null because a user has no share-object id of its own.
     */
    @Override
    public Integer getShareObjectId() {
        return null;
    }

    /**
     * Returns the -1 sentinel instead of null, so callers comparing device ids get a number.
     */
    @Override
    public Long getShareObjectDeviceId() {
        return NO_DEVICE_ID;
    }
}
