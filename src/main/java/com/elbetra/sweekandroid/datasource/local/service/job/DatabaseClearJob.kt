/*
 * Deletes the rows of each listed model table with ORMLite's TableUtils.clearTable, using the
 * shared DatabaseHelper's connection source. The tables themselves remain. The job runs on the
 * service's worker thread, reports to no listener and only logs a failure.
 */
package com.elbetra.sweekandroid.datasource.local.service.job

import com.j256.ormlite.table.TableUtils
import com.elbetra.sweekandroid.datamodels.Chapter
import com.elbetra.sweekandroid.datamodels.Cover
import com.elbetra.sweekandroid.datamodels.LibraryItem
import com.elbetra.sweekandroid.datamodels.NotificationMessageParameters
import com.elbetra.sweekandroid.datamodels.Profile
import com.elbetra.sweekandroid.datamodels.Statistic
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datamodels.StoryMetadata
import com.elbetra.sweekandroid.datamodels.UserFileItem
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper
import com.elbetra.sweekandroid.utils.logger.SLog

class DatabaseClearJob(private val databaseHelper: DatabaseHelper) : DatabaseJob() {

    override fun startWork() {
        // Every clear shares this one try block and no transaction here. If one call throws, the
        // tables cleared before it stay empty and the tables after it keep their rows.
        try {
            TableUtils.clearTable(databaseHelper.connectionSource, LibraryItem::class.java)
            TableUtils.clearTable(databaseHelper.connectionSource, Story::class.java)
            TableUtils.clearTable(databaseHelper.connectionSource, Profile::class.java)
            TableUtils.clearTable(databaseHelper.connectionSource, Chapter::class.java)
            TableUtils.clearTable(databaseHelper.connectionSource, Cover::class.java)
            TableUtils.clearTable(databaseHelper.connectionSource, Statistic::class.java)
            TableUtils.clearTable(databaseHelper.connectionSource, Cover::class.java)
            TableUtils.clearTable(databaseHelper.connectionSource, StoryMetadata::class.java)
            TableUtils.clearTable(databaseHelper.connectionSource, UserFileItem::class.java)
            TableUtils.clearTable(databaseHelper.connectionSource, NotificationMessageParameters::class.java)
        } catch (e: Exception) {
            // The exception is swallowed after logging, so startWork returns normally.
            SLog.e("DatabaseClearJob", e.message, e)
        }
    }
}
