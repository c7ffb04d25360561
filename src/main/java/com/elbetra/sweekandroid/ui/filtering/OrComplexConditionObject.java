package com.elbetra.sweekandroid.ui.filtering;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One alternative of the "orc" condition of FilterByObject: the story's main category
 * (category_ref) or, for the second alternative, its extra category (extra_category_ref)
 * is one of the two given categories. Serialised as {"or": [{"field=": one}, {"field=": two}]}.
 */
public class OrComplexConditionObject {

    /**
     * Holds zero, one or two single-entry conditions.
     */
    @SerializedName("or")
    @Expose
    private List<Map<String, Integer>> orConditions;

    public OrComplexConditionObject(Integer categoryOneId, Integer categoryTwoId, boolean mainCategory) {
        // The "=" operator is part of the JSON key.
        String field = mainCategory ? "category_ref=" : "extra_category_ref=";
        orConditions = new ArrayList<>();
        addCondition(field, categoryOneId);
        addCondition(field, categoryTwoId);
    }

    /**
     * A null category adds no condition. A LinkedHashMap keeps the single entry as given.
     */
    private void addCondition(String field, Integer categoryId) {
        if (categoryId != null) {
            Map<String, Integer> condition = new LinkedHashMap<>();
            condition.put(field, categoryId);
            orConditions.add(condition);
        }
    }
}
