/*
 * Binds the category name and see-all label of a category tab header holder, throwing if either id
 * is missing from the source view, and nulls both fields on unbind().
 */
package com.elbetra.sweekandroid.ui.adapter.categorytab;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class CategoriesTabAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    private CategoriesTabAdapter.HeaderViewHolder target;

    public CategoriesTabAdapter$HeaderViewHolder_ViewBinding(CategoriesTabAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        target.categoryNameTextView = Utils.findRequiredViewAsType(source, R.id.category_name, "field 'categoryNameTextView'", TextView.class);
        target.seeAllTextView = Utils.findRequiredViewAsType(source, R.id.see_all_label, "field 'seeAllTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        CategoriesTabAdapter.HeaderViewHolder target = this.target;
        // unbind() may run only once. A second call finds target null and throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.categoryNameTextView = null;
        target.seeAllTextView = null;
    }
}
