/*
 * Describes an insert of one item or a list of items and runs it against a DatabaseHelper through
 * createItem. The constructor chosen sets the mode. The repository comes from the item itself via
 * getItemRepository, so no repository type is needed.
 */
package com.elbetra.sweekandroid.datasource.local.generic;

import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;

import java.io.Serializable;
import java.util.List;

public class DbInsertObj<T extends DbObject> implements Serializable {

    private static final int SINGLE_ITEM_INSERT = 1;
    private static final int MULTIPLE_ITEMS_INSERT = 2;

    private T item;
    private List<T> items;
    private int type;

    public DbInsertObj(T itemToInsert) {
        item = itemToInsert;
        type = SINGLE_ITEM_INSERT;
    }

    public DbInsertObj(List<T> itemsToInsert) {
        items = itemsToInsert;
        type = MULTIPLE_ITEMS_INSERT;
    }

    /**
     * The default null branch is not reachable, because both constructors set type.
     */
    public DbOperationResult<T> createItem(DatabaseHelper dbHelper) throws Exception {
        switch (type) {
            case SINGLE_ITEM_INSERT:
                return getRepository(dbHelper).insertItem(item);
            case MULTIPLE_ITEMS_INSERT:
                return getRepository(dbHelper).insertItems(items);
            default:
                return null;
        }
    }

    /**
     * For a list, the first element supplies the repository for all elements, so an empty list
     * throws IndexOutOfBoundsException here.
     */
    private GenericItemRepository<T> getRepository(DatabaseHelper dbHelper){

        switch (type) {
            case SINGLE_ITEM_INSERT:
                return item.getItemRepository(dbHelper);
            case MULTIPLE_ITEMS_INSERT:
                return items.get(0).getItemRepository(dbHelper);
            default:
                return null;
        }

    }
}
