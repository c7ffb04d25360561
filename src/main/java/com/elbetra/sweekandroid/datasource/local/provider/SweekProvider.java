package com.elbetra.sweekandroid.datasource.local.provider;

import com.blandware.android.atleap.provider.ormlite.OrmLiteProvider;
import com.blandware.android.atleap.provider.ormlite.OrmLiteUriMatcher;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * The ContentProvider for the local database. URIs are mapped to model classes
 * through an OrmLiteUriMatcher.
 */
public class SweekProvider extends OrmLiteProvider {


	@Override
	protected OrmLiteSqliteOpenHelper createHelper() {
		return new DatabaseManager().getHelper(getContext());
	}


	@Override
	public OrmLiteUriMatcher getUriMatcher() {
		return OrmLiteUriMatcher.getInstance(SweekUriMatcher.class, Contract.CONTENT_AUTHORITY);
	}

	@Override
	public String getAuthority() {
		// Must equal the authority passed to the matcher above and used by Contract URIs, or those
		// URIs never reach this provider.
		return Contract.CONTENT_AUTHORITY;
	}
}
