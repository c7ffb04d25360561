/*
 * Base for Explore pager pages: each page supplies its own argument bundle and reports its page
 * index.
 */
package com.elbetra.sweekandroid.ui.fragments.explore;

import android.os.Bundle;

import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;

public abstract class ExplorePagerFragment extends BaseFragment {

    protected abstract Bundle createPageBundle();

    public abstract int getPageIndex();

}
