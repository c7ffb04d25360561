package com.elbetra.sweekandroid.ui.filtering;

/**
 * One sort criterion of a list request: a field and a direction. FilterObject sends
 * {@link #getSortByString()} as a "sort" query value; the local database uses
 * {@link SortParam#getParamName()} as the column to order by.
 */
public class SortByObject {

    private SortParam sortParam;
    private SortOrder sortOrder;

    public SortByObject(SortParam sortParam, SortOrder sortOrder) {
        this.sortParam = sortParam;
        this.sortOrder = sortOrder;
    }

    /**
     * @return the sort value as the API takes it: "field direction", e.g. "create_time desc".
     */
    public String getSortByString() {
        // Example: NR_OF_LIKES with DESC gives "statistic.nr_of_tu desc". Both fields must be
        // non-null, or this call throws NullPointerException.
        return sortParam.getParamName() + " " + sortOrder.getOrderName();
    }

    /**
     * Each string is both the API sort field and the local order column, so changing one string
     * changes both the request and the local ordering.
     */
    public enum SortParam {
        CREATE_TIME("create_time"),
        MODIFIED_TIME("modified_time"),
        FIRST_PUBLISHED_TIME("first_published_time"),
        NR_OF_LIKES("statistic.nr_of_tu"),
        STORY_INTERACTION_TIME("server_event_time"),
        NOTIFICATION_TIME("notification_timestamp");

        private String paramName;

        SortParam(String paramName) {
            this.paramName = paramName;
        }

        public String getParamName() {
            return paramName;
        }
    }

    public enum SortOrder {
        ASC("asc"),
        DESC("desc");

        private String orderName;

        SortOrder(String orderName) {
            this.orderName = orderName;
        }

        public String getOrderName() {
            return orderName;
        }
    }
}
