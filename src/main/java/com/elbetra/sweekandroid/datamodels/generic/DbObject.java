/*
 * Serializable base for stored models: each gives its integer id and the repository that the
 * insert, update and delete wrappers call.
 */
package com.elbetra.sweekandroid.datamodels.generic;

import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;

import java.io.Serializable;

public abstract class DbObject implements Serializable {

    public abstract int getItemId();

    public abstract GenericItemRepository getItemRepository(DatabaseHelper dbHelper);
}
