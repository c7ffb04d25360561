/*
 * Checks, under Robolectric, how a reading-time choice handed to FilterUtils.addFilterValues shows
 * up in the filter JSON that getFilterByJson renders for each of the two filters, and that a later
 * choice takes the place of the earlier one. After each test, clearFilters empties both filters
 * and stops Koin, so no choice carries over into the next test.
 */
package com.elbetra.sweekandroid.ui.filtering;

import static org.junit.Assert.assertEquals;

import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FilterUtilsTest {

    @After
    public void clearFilters() {
        FilterUtils.clearExploreFilter();
        FilterUtils.clearSearchFilter();
        GlobalContextExtKt.stopKoin();
    }

    /**
     * Renders the filter picked by the flag as a JSON string by building it through
     * addNewValuesToFilterObject and putting it into a fresh FilterObject.
     */
    private static String query(boolean isSearchFiltering) {
        FilterObject filterObject = new FilterObject(10, 0);
        filterObject.setFilterByObject(FilterUtils.addNewValuesToFilterObject(isSearchFiltering, null));
        return filterObject.getFilterByJson();
    }

    @Test
    public void aChosenReadingTimeBecomesItsRangeForTheExploreListsOnlyAndReplacesTheLastChoice() {
        Map<Integer, SelectedFieldValue> chosen = new HashMap<>();
        chosen.put(FieldType.FILTER_TIME_TO_READ.getId(), new SelectedFieldValue(FieldType.FILTER_TIME_TO_READ, TimeToReadFilter.BETWEEN_15_30));
        FilterUtils.addFilterValues(true, chosen);

        // BETWEEN_15_30 yields two keys: the field path followed by an inclusive operator, with 15
        // as the lower bound and 30 as the upper.
        assertEquals("{\"statistic.reading_time>=\":15,\"statistic.reading_time<=\":30}", query(false));
        // the search filter is kept apart
        assertEquals("{}", query(true));

        // choosing again replaces the earlier range instead of adding to it
        chosen.put(FieldType.FILTER_TIME_TO_READ.getId(), new SelectedFieldValue(FieldType.FILTER_TIME_TO_READ, TimeToReadFilter.LESS_THAN_15));
        FilterUtils.addFilterValues(true, chosen);
        // LESS_THAN_15 gives one strict bound, so this expectation also proves that both keys of
        // the earlier range were dropped, not just overwritten.
        assertEquals("{\"statistic.reading_time<\":15}", query(false));
    }
}
