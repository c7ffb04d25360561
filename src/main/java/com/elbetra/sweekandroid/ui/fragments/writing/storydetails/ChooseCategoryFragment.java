/*
 * Shows a selectable list of either categories or languages, chosen by the FieldType in the
 * arguments. For CATEGORY1 and CATEGORY2 it lists the default categories, sorted, without an
 * optional excluded one. Every other field type gets the default languages. Each adapter also
 * receives the field type. The screen closes, when an activity is attached, as soon as any
 * SelectedFieldValue reaches the default EventBus, on which the fragment stays registered from
 * onCreate to onDestroy.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.Language;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.adapters.CategoryListAdapter;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.adapters.LanguageListAdapter;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChooseCategoryFragment extends BaseFragment
{
    @BindView(R.id.categories_recycler_view)
    RecyclerView categories_recycler_view;

    private Unbinder unbinder;

    /**
     * Optional category left out of the list; null means every default category is shown.
     */
    private Category excludedCategory;

    /**
     * Null when the arguments lack the key, which leads to the language list.
     */
    private FieldType fieldType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        if (getArguments() != null)
        {
            if (getArguments().containsKey("FIELD_TYPE_KEY"))
            {
                fieldType = (FieldType) getArguments().getSerializable("FIELD_TYPE_KEY");
            }

            if (getArguments().containsKey("EXCLUDE_CATEGORY_KEY"))
            {
                excludedCategory = (Category) getArguments().getSerializable("EXCLUDE_CATEGORY_KEY");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        populateCategoriesList();

        return view;
    }

    /**
     * A value of any field type closes the screen, including one posted by another fragment.
     */
    @Subscribe
    public void onEvent(SelectedFieldValue event)
    {
        if (getActivity() != null)
        {
            getActivity().finish();
        }
    }

    private void populateCategoriesList()
    {
        WrapContentLinearLayoutManager layoutMgr = new WrapContentLinearLayoutManager(getContext());
        categories_recycler_view.setLayoutManager(layoutMgr);
        List<Category> categoriesToAdd;

        // Any field type other than the two category types, null included, falls through to the
        // language list.
        if (fieldType == FieldType.CATEGORY1 || fieldType == FieldType.CATEGORY2)
        {
            if (excludedCategory != null)
            {
                categoriesToAdd = new ArrayList<>(AppUtils.getDefaultCategoriesWithout(excludedCategory).
                        values());
            } else
            {
                categoriesToAdd = new ArrayList<>(AppUtils.getDefaultCategories().values());
            }

            // Sorting relies on Category's natural ordering, so Category must implement
            // Comparable.
            Collections.sort(categoriesToAdd);

            if (fieldType == FieldType.CATEGORY2)
            {
                // Inserted after sorting so the no-category entry stays first; only the CATEGORY2
                // list offers it.
                categoriesToAdd.add(0, Category.addNoCategoryItem(getContext()));
            }

            CategoryListAdapter adapter = new CategoryListAdapter(categoriesToAdd, fieldType);
            categories_recycler_view.setAdapter(adapter);
        } else
        {
            // Languages appear in the returned map's value order, without sorting.
            LanguageListAdapter adapter =
                    new LanguageListAdapter(new ArrayList<>(Language.getDefaultLanguages(getContext())
                            .values()), fieldType);
            categories_recycler_view.setAdapter(adapter);
        }
    }


    @Override
    protected int getLayoutId()
    {
        return R.layout.choose_category_layout;
    }

    @Override
    protected void viewCreated(View view)
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
