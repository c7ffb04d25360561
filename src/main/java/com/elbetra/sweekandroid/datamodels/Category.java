/*
 * Category describes a story category that is stored as a row of the ORMLite "category" table and
 * read from JSON through its two exposed fields, id and name. The fixed integer ids below match
 * the keys used by getDefaultCategories, which builds a map of localized names from Android string
 * resources. addNoCategoryItem builds a separate id-0 entry that is kept out of that map. DbObject
 * callers reach persistence through getItemRepository and get the key from getItemId. compareTo
 * sorts categories alphabetically by name.
 */
package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.CategoryItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Object for representing a story category.
 *
 */
@DatabaseTable(tableName = "category")
public class Category extends DbObject implements Serializable, Comparable<Category> {

    /**
     * Id 0 is used only by addNoCategoryItem and is never a key in the map returned by
     * getDefaultCategories.
     */
    public static final int NO_CATEGORY_ID = 0;
    /**
     * The ids have gaps: 8, 9, 10 and 25 have no constant and no default entry, while 34 and 35
     * are used in getDefaultCategories without a named constant.
     */
    public static final int ACTION_ADVENTURE_CATEGORY_ID = 1;
    public static final int POETRY_CATEGORY_ID = 2;
    public static final int HISTORICAL_FICTION_CATEGORY_ID = 3;
    public static final int EDUCATION_TEACHING_CATEGORY_ID = 4;
    public static final int OTHER_CATEGORY_ID = 5;
    public static final int ROMANCE_CATEGORY_ID = 6;
    public static final int JOURNALISM_CATEGORY_ID = 7;
    public static final int ARTS_CULTURE_CATEGORY_ID = 11;
    public static final int BIOGRAPHIES_CATEGORY_ID = 12;
    public static final int BLOGGING_CATEGORY_ID = 13;
    public static final int BUSINESS_MANAGEMENT_CATEGORY_ID = 14;
    public static final int CHICKLIT_CATEGORY_ID = 15;
    public static final int CLASSICS_CATEGORY_ID = 16;
    public static final int FANTASY_CATEGORY_ID = 17;
    public static final int FANFICTION_CATEGORY_ID = 18;
    public static final int GENERAL_FICTION_CATEGORY_ID = 19;
    public static final int GENERAL_NONFICTION_CATEGORY_ID = 20;
    public static final int HEALTH_FOOD_CATEGORY_ID = 21;
    public static final int HUMOUR_CATEGORY_ID = 22;
    public static final int MYSTERY_CRIME_CATEGORY_ID = 23;
    public static final int PETS_ANIMALS_CATEGORY_ID = 24;
    public static final int RELIGION_CATEGORY_ID = 26;
    public static final int SCIENCE_FICTION_CATEGORY_ID = 27;
    public static final int SCIENCES_CATEGORY_ID = 28;
    public static final int SPORTS_CATEGORY_ID = 29;
    public static final int TEEN_YOUNG_CATEGORY_ID = 30;
    public static final int THRILLER_HORROR_CATEGORY_ID = 31;
    public static final int TRAVEL_CATEGORY_ID = 32;
    public static final int SHORT_STORIES_CATEGORY_ID = 33;

    /**
     * The primary key is not generated, so its value must come from the JSON "id" or from one of
     * the constants. Two categories with the same id collide on this unique column.
     */
    @DatabaseField(columnName = "_id", canBeNull = false, id = true, index = true, unique = true)
    @SerializedName("id")
    @Expose
    private int id;

    /**
     * The column is non-null, and compareTo reads this field, so a category without a name cannot
     * be stored or sorted.
     */
    @DatabaseField(columnName = "name", canBeNull = false)
    @SerializedName("name")
    @Expose
    private String name;



    /**
     * The no-argument constructor lets ORMLite create an instance before it fills the annotated
     * fields.
     */
    public Category() {

    }

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Builds a fresh map on every call and resolves each name from the given Context, so the names
     * follow the current locale. Every key equals its category's id, and there are 31 entries: the
     * 29 non-zero constants plus ids 34 and 35. A HashMap keeps no insertion order, so callers
     * that need alphabetical order must sort the values, for example with compareTo.
     */
    public static HashMap<Integer, Category> getDefaultCategories(Context context) {

        HashMap<Integer, Category> categories = new HashMap<Integer, Category>();

        Category actionAdventure = new Category(ACTION_ADVENTURE_CATEGORY_ID, context.getString(R.string.action_adventure_cat));
        categories.put(ACTION_ADVENTURE_CATEGORY_ID, actionAdventure);

        Category artsCulture = new Category(ARTS_CULTURE_CATEGORY_ID, context.getString(R.string.arts_culture_cat));
        categories.put(ARTS_CULTURE_CATEGORY_ID, artsCulture);

        Category biographies = new Category(BIOGRAPHIES_CATEGORY_ID, context.getString(R.string.biographies));
        categories.put(BIOGRAPHIES_CATEGORY_ID, biographies);

        Category blogging = new Category(BLOGGING_CATEGORY_ID, context.getString(R.string.blogging));
        categories.put(BLOGGING_CATEGORY_ID, blogging);

        Category businessManagement = new Category(BUSINESS_MANAGEMENT_CATEGORY_ID, context.getString(R.string.business_management));
        categories.put(BUSINESS_MANAGEMENT_CATEGORY_ID, businessManagement);

        Category chicklit = new Category(CHICKLIT_CATEGORY_ID, context.getString(R.string.chicklit_cat));
        categories.put(CHICKLIT_CATEGORY_ID, chicklit);

        Category classics = new Category(CLASSICS_CATEGORY_ID, context.getString(R.string.classics));
        categories.put(CLASSICS_CATEGORY_ID, classics);

        Category educationTeaching = new Category(EDUCATION_TEACHING_CATEGORY_ID, context.getString(R.string.education_teaching_cat));
        categories.put(EDUCATION_TEACHING_CATEGORY_ID, educationTeaching);

        Category fantasy = new Category(FANTASY_CATEGORY_ID, context.getString(R.string.fantasy_cat));
        categories.put(FANTASY_CATEGORY_ID, fantasy);

        Category fanfiction = new Category(FANFICTION_CATEGORY_ID, context.getString(R.string.fanfiction_cat));
        categories.put(FANFICTION_CATEGORY_ID, fanfiction);

        Category generalFiction = new Category(GENERAL_FICTION_CATEGORY_ID, context.getString(R.string.general_fiction_cat));
        categories.put(GENERAL_FICTION_CATEGORY_ID, generalFiction);

        Category generalNonfiction = new Category(GENERAL_NONFICTION_CATEGORY_ID, context.getString(R.string.general_nonfiction));
        categories.put(GENERAL_NONFICTION_CATEGORY_ID, generalNonfiction);

        Category healthFood = new Category(HEALTH_FOOD_CATEGORY_ID, context.getString(R.string.health_food_cat));
        categories.put(HEALTH_FOOD_CATEGORY_ID, healthFood);

        Category historicalFiction = new Category(HISTORICAL_FICTION_CATEGORY_ID, context.getString(R.string.historical_fiction_cat));
        categories.put(HISTORICAL_FICTION_CATEGORY_ID, historicalFiction);

        Category humour = new Category(HUMOUR_CATEGORY_ID, context.getString(R.string.humour_cat));
        categories.put(HUMOUR_CATEGORY_ID, humour);

        Category journalism = new Category(JOURNALISM_CATEGORY_ID, context.getString(R.string.journalism_cat));
        categories.put(JOURNALISM_CATEGORY_ID, journalism);

        Category mysteryCrime = new Category(MYSTERY_CRIME_CATEGORY_ID, context.getString(R.string.mystery_crime_cat));
        categories.put(MYSTERY_CRIME_CATEGORY_ID, mysteryCrime);

        Category petsAnimals = new Category(PETS_ANIMALS_CATEGORY_ID, context.getString(R.string.pets_animals_cat));
        categories.put(PETS_ANIMALS_CATEGORY_ID, petsAnimals);

        Category poetry = new Category(POETRY_CATEGORY_ID, context.getString(R.string.poetry_cat));
        categories.put(POETRY_CATEGORY_ID, poetry);

        Category religion = new Category(RELIGION_CATEGORY_ID, context.getString(R.string.religion));
        categories.put(RELIGION_CATEGORY_ID, religion);

        Category romance = new Category(ROMANCE_CATEGORY_ID, context.getString(R.string.romance_cat));
        categories.put(ROMANCE_CATEGORY_ID, romance);

        Category scienceFiction = new Category(SCIENCE_FICTION_CATEGORY_ID, context.getString(R.string.science_fiction_cat));
        categories.put(SCIENCE_FICTION_CATEGORY_ID, scienceFiction);

        Category sciences = new Category(SCIENCES_CATEGORY_ID, context.getString(R.string.sciences_cat));
        categories.put(SCIENCES_CATEGORY_ID, sciences);

        Category sports = new Category(SPORTS_CATEGORY_ID, context.getString(R.string.sports_cat));
        categories.put(SPORTS_CATEGORY_ID, sports);

        Category teenYoungAdult = new Category(TEEN_YOUNG_CATEGORY_ID, context.getString(R.string.teen_young_adult));
        categories.put(TEEN_YOUNG_CATEGORY_ID, teenYoungAdult);

        Category thrillerHorror = new Category(THRILLER_HORROR_CATEGORY_ID, context.getString(R.string.thriller_horror_cat));
        categories.put(THRILLER_HORROR_CATEGORY_ID, thrillerHorror);

        Category travel = new Category(TRAVEL_CATEGORY_ID, context.getString(R.string.travel));
        categories.put(TRAVEL_CATEGORY_ID, travel);

        Category other = new Category(OTHER_CATEGORY_ID, context.getString(R.string.other));
        categories.put(OTHER_CATEGORY_ID, other);

        Category shortStoriesCategory = new Category(SHORT_STORIES_CATEGORY_ID, context.getString(R.string.short_stories_category));
        categories.put(SHORT_STORIES_CATEGORY_ID, shortStoriesCategory);

        // Ids 34 and 35 are written as literals because no constant exists for them. Changing them
        // here also changes the map keys.
        Category erotica = new Category(34, context.getString(R.string.erotica_category));
        categories.put(34, erotica);

        Category kids = new Category(35, context.getString(R.string.kids_category));
        categories.put(35, kids);

        return categories;
    }

    /**
     * Only creates the id-0 category with its localized label. Nothing is stored in the map or the
     * database here, so the caller decides where to put it.
     */
    public static Category addNoCategoryItem(Context context) {
        return new Category(NO_CATEGORY_ID, context.getString(R.string.no_category));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    /**
     * Returns the same value as getId, which gives DbObject code the row key.
     */
    @Override
    public int getItemId() {
        return id;
    }

    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper databaseHelper) {
        return new CategoryItemRepository(databaseHelper);
    }

    /**
     * Uses plain String.compareTo on the localized names, so the order is case-sensitive. For
     * example, "Fantasy" sorts before "Poetry", but a lowercase "blogging" would sort after
     * "Travel". A null name on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Category category) {
        return getName().compareTo(category.getName());
    }
}
