/*
 * Opens one shared Room database for update task records, using the global application context,
 * and carries schema version 1 to version 2.
 */
package com.quadavio.gameupdate.repo

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.quadavio.gameupdate.core.GameUpdateGlobalContext

internal object DatabaseManager {
    private const val dbName = "db_game_update"

    /**
     * Because db is lazy, MIGRATION1_2, which is declared below it, is already initialized when
     * the builder first runs.
     */
    internal val db: GameUpdateDatabase by lazy {
        Room
            .databaseBuilder(GameUpdateGlobalContext.application, GameUpdateDatabase::class.java, dbName)
            .addMigrations(MIGRATION1_2)
            .build()
    }

    private val MIGRATION1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Each column is NOT NULL with a default, so existing rows get valid values without
            // rebuilding the table.
            database.execSQL("ALTER TABLE update_task_record ADD downloadFileLength INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE update_task_record ADD targetClientVersion TEXT DEFAULT '' NOT NULL")
        }
    }
}
