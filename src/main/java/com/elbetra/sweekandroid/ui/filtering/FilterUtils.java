package com.elbetra.sweekandroid.ui.filtering;

import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the values chosen on the filter screen while the app runs: one set for the explore
 * lists and one for the search results (keyed by FieldType id), and turns them into
 * conditions of a FilterByObject.
 */
public class FilterUtils {

    /**
     * Static, so the values last as long as the process and are shared by every screen.
     */
    private static final Map<Integer, SelectedFieldValue> exploreFilterValues = new HashMap<>();
    private static final Map<Integer, SelectedFieldValue> searchFilterValues = new HashMap<>();

    private FilterUtils() {
    }

    /**
     * Replaces the saved values of the explore filter (isExploreFiltering) or of the search filter.
     */
    public static void addFilterValues(boolean isExploreFiltering, Map<Integer, SelectedFieldValue> selectedValues) {
        Map<Integer, SelectedFieldValue> filterValues = isExploreFiltering ? exploreFilterValues : searchFilterValues;
        // Replaces rather than merges. Null values are skipped, and a null map leaves the filter
        // empty.
        filterValues.clear();
        if (selectedValues != null) {
            for (Map.Entry<Integer, SelectedFieldValue> entry : selectedValues.entrySet()) {
                if (entry.getValue() != null) {
                    filterValues.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * @return a copy of the saved values of the explore filter (isExploreFiltering) or of the
     * search filter; empty when nothing is selected.
     */
    public static Map<Integer, SelectedFieldValue> getPreselectedFilterValues(boolean isExploreFiltering) {
        // A copy of the map, so callers can edit it without changing the saved values; the value
        // objects themselves are shared.
        return new HashMap<>(isExploreFiltering ? exploreFilterValues : searchFilterValues);
    }

    /**
     * Sets the saved time to read, status, last updated and rating values of the search filter
     * (isSearchFiltering) or of the explore filter on the given object, replacing those it had.
     * The language is not set here: the requests take it from getSelected*LanguageCode().
     *
     * @return the object given, or a new one if it was null.
     */
    public static FilterByObject addNewValuesToFilterObject(boolean isSearchFiltering, FilterByObject filterByObject) {
        if (filterByObject == null) {
            filterByObject = new FilterByObject();
        }
        // Here true selects the search values, the opposite of the flag in addFilterValues.
        Map<Integer, SelectedFieldValue> filterValues = isSearchFiltering ? searchFilterValues : exploreFilterValues;

        // Each setting is cleared first, so a value deselected since the last call does not linger
        // in a reused object.
        filterByObject.clearTimeToReadSetting();
        SelectedFieldValue timeToRead = filterValues.get(FieldType.FILTER_TIME_TO_READ.getId());
        if (timeToRead != null && timeToRead.getSelectedTimeToReadFilter() != null) {
            switch (timeToRead.getSelectedTimeToReadFilter()) {
                case LESS_THAN_15:
                    // The lowest range uses a strict upper bound, the middle ranges are inclusive
                    // at both ends, and the highest uses a strict lower bound.
                    filterByObject.setTimeToReadSmallerThan(TimeToReadFilter.LESS_THAN_15.getMaxMinutes());
                    break;
                case BETWEEN_15_30:
                case BETWEEN_30_60:
                    filterByObject.setTimeToReadLargerOrEqualThan(timeToRead.getSelectedTimeToReadFilter().getMinMinutes());
                    filterByObject.setTimeToReadSmallerOrEqualThan(timeToRead.getSelectedTimeToReadFilter().getMaxMinutes());
                    break;
                case MORE_THAN_60:
                    filterByObject.setTimeToReadLargerThan(TimeToReadFilter.MORE_THAN_60.getMinMinutes());
                    break;
                default:
                    break;
            }
        }

        filterByObject.clearStatusSetting();
        SelectedFieldValue status = filterValues.get(FieldType.FILTER_STATUS.getId());
        if (status != null && status.getSelectedStoryStatusFilter() != null) {
            filterByObject.setIsFinished(status.getSelectedStoryStatusFilter().getIsFinished());
        }

        filterByObject.clearLastChangedSetting();
        SelectedFieldValue lastUpdated = filterValues.get(FieldType.FILTER_LAST_UPDATED.getId());
        if (lastUpdated != null && lastUpdated.getSelectedLastUpdatedFilter() != null) {
            // Either bound may be null: ANYTIME gives neither, and MORE_THAN_ONE_MONTH gives only
            // the upper one. Both are computed from the current time on each call.
            filterByObject.setLastChangedLargerOrEqualThan(lastUpdated.getSelectedLastUpdatedFilter().getChangedSinceSeconds());
            filterByObject.setLastChangedSmallerOrEqualThan(lastUpdated.getSelectedLastUpdatedFilter().getChangedBeforeSeconds());
        }

        filterByObject.clearRatingSetting();
        SelectedFieldValue rating = filterValues.get(FieldType.FILTER_RATING.getId());
        if (rating != null && rating.getSelectedRatingFilter() != null) {
            // ALL has a null key, so no rating condition is set.
            filterByObject.setRating(rating.getSelectedRatingFilter().getRatingKey());
        }

        return filterByObject;
    }

    /**
     * @return the ISO code of the language chosen in the explore filter, or null.
     */
    public static String getSelectedExploreLanguageCode() {
        return getLanguageCode(exploreFilterValues);
    }

    /**
     * @return the ISO code of the language chosen in the search filter, or null.
     */
    public static String getSelectedSearchLanguageCode() {
        return getLanguageCode(searchFilterValues);
    }

    private static String getLanguageCode(Map<Integer, SelectedFieldValue> filterValues) {
        SelectedFieldValue language = filterValues.get(FieldType.FILTER_LANGUAGE.getId());
        if (language != null && language.getSelectedLanguage() != null) {
            return language.getSelectedLanguage().getLanguageIsoCode();
        }
        return null;
    }

    public static void clearExploreFilter() {
        exploreFilterValues.clear();
    }

    public static void clearSearchFilter() {
        searchFilterValues.clear();
    }
}
