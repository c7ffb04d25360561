/*
 * Holds one story's counters (reads, comments, followers, nr_of_tu, the inappropriate value and
 * reading time), parsed from JSON and saved as an ORMLite row. The row points to its StoryMetadata
 * through the storymetadata_idref foreign column. That link is not in the JSON, so it has to be
 * set with setStoryMetadata before saving if the row should refer to a story. getItemRepository
 * hands saving to a StatisticsItemRepository.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.StatisticsItemRepository;

import java.io.Serializable;

public class Statistic extends DbObject  implements Serializable {

    /**
     * An Integer, not an int, so null marks a statistic not yet saved; getItemId turns that null
     * into 0.
     */
    @DatabaseField(allowGeneratedIdInsert = true, canBeNull = false, generatedId = true, columnName = "_id")
    private Integer _id;

    /**
     * Stores only the story's id in the column; foreignAutoRefresh makes ORMLite load the full
     * StoryMetadata when a Statistic is read, instead of an object with only its id filled.
     */
    @DatabaseField(canBeNull = true, columnName = "storymetadata_idref", foreign = true, foreignAutoRefresh = true)
    private StoryMetadata storyMetadata;

    @DatabaseField(canBeNull = true, columnName = "nr_of_reads")
    @SerializedName("nr_of_reads")
    @Expose
    private int nrOfReads;

    @DatabaseField(canBeNull = true, columnName = "nr_of_comments")
    @SerializedName("nr_of_comments")
    @Expose
    private int nrOfComments;

    @DatabaseField(canBeNull = true, columnName = "nr_of_followers")
    @SerializedName("nr_of_followers")
    @Expose
    private int nrOfFollowers;

    @DatabaseField(canBeNull = true, columnName = "nr_of_tu")
    @SerializedName("nr_of_tu")
    @Expose
    private int nrOfTU;

    /**
     * Kept as the int read from the JSON rather than a boolean, and it is stored in the same int
     * form.
     */
    @DatabaseField(canBeNull = true, columnName = "is_inappropriate")
    @SerializedName("is_inappropriate")
    @Expose
    private int isInappropriate;

    @DatabaseField(canBeNull = true, columnName = "reading_time")
    @SerializedName("reading_time")
    @Expose
    private int readingTime;

    /**
     * ORMLite needs a no-argument constructor to create an instance before it fills the columns;
     * all counters start at 0.
     */
    public Statistic() {

    }

    /**
     * isInappropriate and readingTime are not parameters, so they stay at the int default of 0.
     */
    public Statistic(int nrOfReads, int nrOfComments, int nrOfFollowers, int nrOfTU) {
        this.nrOfReads = nrOfReads;
        this.nrOfComments = nrOfComments;
        this.nrOfFollowers = nrOfFollowers;
        this.nrOfTU = nrOfTU;
    }

    /**
     * Gives the same state as the no-argument constructor, since every counter is 0 and _id and
     * storyMetadata are null.
     */
    public static Statistic createEmptyInstance() {
        return new Statistic(0, 0, 0, 0);
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public int getNrOfReads() {
        return nrOfReads;
    }

    public void setNrOfReads(int nrOfReads) {
        this.nrOfReads = nrOfReads;
    }

    public int getNrOfComments() {
        return nrOfComments;
    }

    public void setNrOfComments(int nrOfComments) {
        this.nrOfComments = nrOfComments;
    }

    public int getNrOfFollowers() {
        return nrOfFollowers;
    }

    public void setNrOfFollowers(int nrOfFollowers) {
        this.nrOfFollowers = nrOfFollowers;
    }

    public int getNrOfTU() {
        return nrOfTU;
    }

    public void setNrOfTU(int nrOfTU) {
        this.nrOfTU = nrOfTU;
    }

    public int getIsInappropriate() {
        return isInappropriate;
    }

    public void setIsInappropriate(int isInappropriate) {
        this.isInappropriate = isInappropriate;
    }

    public int getReadingTime() {
        return readingTime;
    }

    public void setReadingTime(int readingTime) {
        this.readingTime = readingTime;
    }

    public StoryMetadata getStoryMetadata() {
        return storyMetadata;
    }

    public void setStoryMetadata(StoryMetadata storyMetadata) {
        this.storyMetadata = storyMetadata;
    }

    /**
     * Maps a null _id to 0, so a new Statistic(3, 1, 0, 0) not yet inserted reports item id 0;
     * after insert it reports the generated key.
     */
    @Override
    public int getItemId() {
        if (_id == null) {
            return 0;
        } else
            return _id;
    }

    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper helper) {
        return new StatisticsItemRepository(helper);
    }
}
