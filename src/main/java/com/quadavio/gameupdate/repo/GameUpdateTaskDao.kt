/*
 * Reads and writes update task records in Room, keyed by taskId and grouped by appCode. Filters by
 * appCode return lists, and a lookup by taskId returns one nullable record. Updates and deletes
 * touch only the rows whose taskId matches, so a null taskId changes nothing, because SQL "= NULL"
 * is never true.
 */
package com.quadavio.gameupdate.repo

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface GameUpdateTaskDao {

    /**
     * REPLACE removes any row that conflicts with the new record before inserting it, so inserting
     * the same record again overwrites the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: GameUpdateTaskEntity)

    @Query("select * from update_task_record where appCode = :appCode")
    fun queryTaskByAppCode(appCode: String) : List<GameUpdateTaskEntity>

    @Query("select * from update_task_record where appCode = :appCode and status = :status")
    fun queryTaskByStatus(appCode: String, status: Int) : List<GameUpdateTaskEntity>

    /**
     * status 2105 marks a completed task; a null targetVersion matches no rows, since SQL "=
     * NULL" is never true.
     */
    @Query("select * from update_task_record where appCode = :appCode and targetVersion = :targetVersion and status = 2105")
    fun queryCompleteTaskByVersion(appCode: String, targetVersion: String?) : List<GameUpdateTaskEntity>

    /**
     * Same as above but for any status, completed tasks included; a null version or md5 returns an
     * empty list.
     */
    @Query("select * from update_task_record where appCode = :appCode and updateType = :updateType and downloadFileMd5 = :md5 and targetVersion = :targetVersion")
    fun queryResumeTaskRecord(appCode: String, updateType: Int, targetVersion: String?, md5: String?) : List<GameUpdateTaskEntity>

    /**
     * distinct collapses the many records of one app into a single appCode entry.
     */
    @Query("select distinct appCode from update_task_record")
    fun listAllAppCode() : List<String>

    @Query("select * from update_task_record")
    fun queryAllTask(): List<GameUpdateTaskEntity>

    /**
     * When no row matches, Room returns null; when several rows match, it returns only the first.
     */
    @Query("select * from update_task_record where taskId = :taskId")
    fun queryRecordByTaskId(taskId: String?): GameUpdateTaskEntity?

    @Query("update update_task_record set status = :status , lastModifyTime = :nowTime where taskId = :taskId")
    fun updateStatusByTaskId(taskId: String?, status: Int, nowTime: Long)

    @Query("update update_task_record set downloadId = :downloadId where taskId = :taskId")
    fun updateDownloadIdByTaskId(taskId: String?, downloadId: Long)

    @Query("delete from update_task_record where taskId = :taskId")
    fun deleteTaskRecord(taskId: String?)

    @Query("update update_task_record set apkPath = :apkPath where taskId = :taskId")
    fun updateApkPathByTaskId(taskId: String?, apkPath: String?)

    /**
     * Deletes every record in the table, across all appCodes.
     */
    @Query("delete from update_task_record")
    fun clearAll()

}
