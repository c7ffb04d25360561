/*
 * Stores the pixel size of a cover image together with a link to the UserFileItem that holds the
 * image file, as a row of the cover table handled through CoverItemRepository. The database
 * generates the id on insert unless one is set beforehand, and that id also serves as the generic
 * item id. Loading a cover also loads its file row, because the foreign reference refreshes
 * automatically. A sync flag is stored in the database but left out of Java serialization.
 */
package com.elbetra.sweekandroid.datamodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.CoverItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;

@DatabaseTable(tableName = Cover.TABLE_NAME)
public class Cover extends DbObject {

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_X_RES = "x_res";
    private static final String COLUMN_Y_RES = "y_res";
    private static final String COLUMN_FILE_IDREF = "file_idref";
    private static final String COLUMN_IS_SYNCED = "is_synced";

    static final String TABLE_NAME = "cover";

    /**
     * generatedId lets the database assign the key, and allowGeneratedIdInsert lets an insert keep
     * an id set through setId instead, as long as it is not the default 0.
     */
    @DatabaseField(columnName = COLUMN_ID, allowGeneratedIdInsert = true,
            generatedId = true, index = true, canBeNull = false)
    private int id;

    /**
     * The column holds only the referenced file's id. foreignAutoRefresh makes ORMLite query the
     * UserFileItem row whenever a cover is read, so the getter returns a filled object rather than
     * one holding just the id.
     */
    @DatabaseField(columnName = COLUMN_FILE_IDREF, foreign = true,
            foreignAutoRefresh = true)
    private UserFileItem file_idref;

    @DatabaseField(columnName = COLUMN_X_RES, canBeNull = false)
    private int x_res;

    @DatabaseField(columnName = COLUMN_Y_RES, canBeNull = false)
    private int y_res;

    /**
     * Nullable column that ORMLite still persists, while transient keeps it out of Java
     * serialization and, by default, out of Gson output.
     */
    @DatabaseField(columnName = COLUMN_IS_SYNCED, canBeNull = true)
    private transient int isSynced;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserFileItem getFile_idref() {
        return file_idref;
    }

    public void setFile_idref(UserFileItem fileIdRef) {
        file_idref = fileIdRef;
    }

    public int getX_res() {
        return x_res;
    }

    public void setX_res(int x_res) {
        this.x_res = x_res;
    }

    public int getY_res() {
        return y_res;
    }

    public void setY_res(int y_res) {
        this.y_res = y_res;
    }


    @Override
    public int getItemId() {
        return id;
    }

    public int getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(int isSynced) {
        this.isSynced = isSynced;
    }

    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper databaseHelper) {
        return new CoverItemRepository(databaseHelper);
    }
}
