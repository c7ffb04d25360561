/*
 * Pairs a category reference with an extra category reference for one entry of an "andc" filter
 * list. Gson serializes it with keys ending in "=" to express an equality test on each field.
 */
package com.elbetra.sweekandroid.ui.filtering;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoryConditionObject {

    /**
     * The "=" is part of the serialized key, not an assignment. Either value may be null, and
     * under Gson's default a null field is left out of the JSON.
     */
    @SerializedName("category_ref=")
    @Expose
    private Integer category_ref;

    @SerializedName("extra_category_ref=")
    @Expose
    private Integer extra_category_ref;

    public CategoryConditionObject(Integer category_ref, Integer extra_category_ref){
        this.category_ref = category_ref;
        this.extra_category_ref = extra_category_ref;
    }

    public Integer getCategory_ref() {
        return category_ref;
    }

    public void setCategory_ref(Integer category_ref) {
        this.category_ref = category_ref;
    }

    public Integer getExtra_category_ref() {
        return extra_category_ref;
    }

    public void setExtra_category_ref(Integer extra_category_ref) {
        this.extra_category_ref = extra_category_ref;
    }
}
