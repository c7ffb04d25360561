/*
 * Holds the paging, sort, filter and search settings of a query and turns them into the string
 * forms a request needs: a list of sort strings, plus JSON for the filter and search parts. Each
 * getter returns null when its part is unset, so callers can leave that part out. Search criteria
 * are built by setSearchByObject from a single title, which it spreads over several fields.
 */
package com.elbetra.sweekandroid.ui.filtering;

import com.elbetra.sweekandroid.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterObject {

    private FilterByObject filterByObject;
    private Integer limit;
    private Integer offset;
    private SortByObject sortByObject;
    /**
     * When non-empty, this list takes precedence over sortByObject in getSortByStrings.
     */
    private List<SortByObject> sortByObjects;
    private List<SearchByObject> searchByObjects;

    public FilterObject() {
    }

    public FilterObject(Integer limit, Integer offset) {
        this.limit = limit;
        this.offset = offset;
    }

    public FilterObject(Integer limit, Integer offset, List<SortByObject> sortByObjectList) {
        this.limit = limit;
        this.offset = offset;
        sortByObjects = sortByObjectList;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    /**
     * Returns one string per list entry, or else a one-item list from sortByObject, or else null
     * rather than an empty list.
     */
    public List<String> getSortByStrings() {
        List<String> sortByArray = new ArrayList<>();
        if (sortByObjects != null && !sortByObjects.isEmpty()) {
            for (SortByObject obj : sortByObjects) {
                sortByArray.add(obj.getSortByString());
            }
            return sortByArray;
        } else if(sortByObject != null){
            sortByArray.add(sortByObject.getSortByString());
            return sortByArray;
        } else {
            return null;
        }
    }

    public String getFilterByJson() {
        if (filterByObject != null) {
            return AppUtils.convertObjToJsonString(filterByObject, FilterByObject.class);
        } else {
            return null;
        }
    }

    /**
     * A single criterion is serialised as a bare object, while two or more go through
     * SearchByObjectList, so the JSON shape depends on the count.
     */
    public String getSearchByJson() {
        if (searchByObjects != null && !searchByObjects.isEmpty()) {
            if (searchByObjects.size() == 1) {
                return AppUtils.convertObjToJsonString(searchByObjects.get(0), SearchByObject.class);
            } else {
                return AppUtils.convertObjToJsonString(searchByObjects, SearchByObjectList.class);
            }
        } else {
            return null;
        }
    }

    public void setSortByObjects(List<SortByObject> sortByObjects) {
        this.sortByObjects = sortByObjects;
    }

    public SortByObject getSortByObject() {
        return sortByObject;
    }

    public void setSortByObject(SortByObject sortByObject) {
        this.sortByObject = sortByObject;
    }

    public FilterByObject getFilterByObject() {
        return filterByObject;
    }

    public void setFilterByObject(FilterByObject filterByObject) {
        this.filterByObject = filterByObject;
    }

    /**
     * Replaces any earlier criteria and uses only the title of the given object. Example: the
     * title "dragon" with isContainListOfStory false gives five entries (title, description,
     * profile full name, username, tags), each set to "dragon". With true, only the tags entry is
     * added, so getSearchByJson then emits a single object.
     */
    public void setSearchByObject(SearchByObject searchByObject, boolean isContainListOfStory) {
        searchByObjects = new ArrayList<>();

        if (!isContainListOfStory) {

            SearchByObject searchByTitle = new SearchByObject();
            searchByTitle.setTitle(searchByObject.getTitle());
            searchByObjects.add(searchByTitle);

            SearchByObject searchByDescription = new SearchByObject();
            searchByDescription.setDescription(searchByObject.getTitle());
            searchByObjects.add(searchByDescription);

            SearchByObject searchByProfileFullName = new SearchByObject();
            searchByProfileFullName.setProfileFullName(searchByObject.getTitle());
            searchByObjects.add(searchByProfileFullName);

            SearchByObject searchByUsernames = new SearchByObject();
            searchByUsernames.setUsername(searchByObject.getTitle());
            searchByObjects.add(searchByUsernames);
        }

        SearchByObject searchByTags = new SearchByObject();
        searchByTags.setTags(searchByObject.getTitle());
        searchByObjects.add(searchByTags);
    }
}
