/*
 * Header entry of the category list: it holds a category and always reports itself as a header,
 * which makes the adapter use the header layout.
 */
package com.elbetra.sweekandroid.ui.adapter.categorytab;

import com.elbetra.sweekandroid.datamodels.Category;

public class CategoryHeader extends CategorySection {

    private Category category;

    public CategoryHeader(Category category) {
        this.category = category;
    }

    @Override
    public Category getCategory() {
        return this.category;
    }

    @Override
    public boolean isHeader() {
        return true;
    }
}
