/*
 * Declares the Room database at schema version 2 with one task-record entity, and exposes its DAO.
 */
package com.quadavio.gameupdate.repo

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [GameUpdateTaskEntity::class], version = 2)
internal abstract class GameUpdateDatabase : RoomDatabase() {

    abstract fun updateTaskDao() : GameUpdateTaskDao

}
