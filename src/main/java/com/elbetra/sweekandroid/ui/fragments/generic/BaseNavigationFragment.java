/*
 * Base for drawer-section fragments: the section's name and id travel in the argument bundle, and
 * on attach the name is reported to a host MainActivity.
 */
package com.elbetra.sweekandroid.ui.fragments.generic;

import android.content.Context;
import android.os.Bundle;

import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.ui.drawer.NavigationItem;

public abstract class BaseNavigationFragment extends BaseFragment {

    public static final String ARG_SECTION_NAME = "section_name";
    public static final String ARG_SECTION_ID = "section_id";

    protected static Bundle createBundle(NavigationItem item) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_NAME, item.getItemName());
        bundle.putInt(ARG_SECTION_ID, item.getItemId());
        return bundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments() is dereferenced, so arguments built by createBundle must be set before
        // attach; a missing name key yields an empty string.
        if (context instanceof MainActivity) {
            ((MainActivity) context).onSectionAttached(getArguments().getString(ARG_SECTION_NAME, ""));
        }
    }

}
