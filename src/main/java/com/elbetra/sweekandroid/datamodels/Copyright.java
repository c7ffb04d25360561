package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.CopyrightItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;

import java.io.Serializable;
import java.util.HashMap;

@DatabaseTable(tableName = Copyright.TABLE_NAME)
public class Copyright extends DbObject implements Serializable {
	
	private final static String COLUMN_ID = "_id";
	private final static String COLUMN_NAME = "name";
	static final String TABLE_NAME = "copyright";

	/**
	 * Primary key taken as given: id = true without generatedId means ORMLite inserts the supplied
	 * value, so every id must be distinct.
	 */
	@Expose
	@SerializedName("id")
	@DatabaseField(columnName = COLUMN_ID, id = true, index = true, unique = true, canBeNull = false)
	private int id;

	@Expose
	@SerializedName("name")
	@DatabaseField(columnName = COLUMN_NAME, canBeNull = false)
	private String name;

	/**
	 * No-argument constructor for ORMLite, which creates instances by reflection before filling
	 * their fields.
	 */
	public Copyright() {

	}

	public Copyright(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Keys each entry by its own id: 1 all rights reserved, 2 public domain, 3 creative commons.
	 * Names come from string resources, so they follow the device language, and a new map is built
	 * on every call.
	 */
	public static HashMap<Integer, Copyright> getDefaultCopyrights(Context context) {

		HashMap<Integer, Copyright> copyrightHashMap = new HashMap<>();
		Copyright allRightsReservedCopyright = new Copyright(1, context.getString(R.string.all_rights_reserved));
		copyrightHashMap.put(allRightsReservedCopyright.getId(), allRightsReservedCopyright);
		Copyright publicDomainCopyright = new Copyright(2, context.getString(R.string.public_domain));
		copyrightHashMap.put(publicDomainCopyright.getId(), publicDomainCopyright);
		Copyright creativeCommonsCopyright = new Copyright(3, context.getString(R.string.creative_commons));
		copyrightHashMap.put(creativeCommonsCopyright.getId(), creativeCommonsCopyright);

		return copyrightHashMap;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int getItemId() {
		return id;
	}

	@Override
	public GenericItemRepository getItemRepository(DatabaseHelper databaseHelper) {
		return new CopyrightItemRepository(databaseHelper);
	}
}
