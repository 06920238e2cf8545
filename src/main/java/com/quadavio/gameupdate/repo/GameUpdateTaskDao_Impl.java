/*
 * Stores update task records in the SQLite table update_task_record through Room and maps each row
 * to a GameUpdateTaskEntity and back. Writes go through one insert adapter and five reusable
 * UPDATE or DELETE statements. All of them are built in the constructor against the same
 * RoomDatabase, and each runs in its own transaction that commits only when execution returns
 * normally. Reads take a pooled RoomSQLiteQuery, bind arguments, open a cursor and copy every
 * column into a new entity per row, then close the cursor and release the query in finally blocks.
 * Each DAO interface method first checks that it is not inside a suspending Room transaction, and
 * each one blocks the calling thread while SQLite works.
 */
package com.quadavio.gameupdate.repo;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements GameUpdateTaskDao with a fixed SQL string per method. Instance state is only the
 * database handle and the statement holders built once in the constructor; no rows are cached
 * between calls.
 */
public final class GameUpdateTaskDao_Impl implements GameUpdateTaskDao {
  /**
   * Shared database handle. Each write opens and ends its transaction on it, and each read passes
   * it to DBUtil.query, so all work in this class goes through this one object.
   */
  private final RoomDatabase __db;

  /**
   * Turns one GameUpdateTaskEntity into the 18 bound arguments of an INSERT OR REPLACE. Only
   * insert uses it.
   */
  private final EntityInsertionAdapter<GameUpdateTaskEntity> __insertionAdapterOfGameUpdateTaskEntity;

  /**
   * Reusable compiled statement for updateStatusByTaskId. acquire hands out the shared instance
   * and release makes it available again, so every acquire must be matched by a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusByTaskId;

  /**
   * Holds the downloadId update used by updateDownloadIdByTaskId, with the same acquire and
   * release pairing.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadIdByTaskId;

  /**
   * Holds the DELETE by taskId behind deleteTaskRecord.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTaskRecord;

  /**
   * Holds the apkPath UPDATE behind updateApkPathByTaskId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateApkPathByTaskId;

  /**
   * Holds the unconditional DELETE behind clearAll, which empties the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  /**
   * Wires every statement holder to the same database. The SQL strings are only returned from
   * createQuery and are compiled when a statement is first acquired, so constructing the DAO does
   * no database work.
   */
  public GameUpdateTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGameUpdateTaskEntity = new EntityInsertionAdapter<GameUpdateTaskEntity>(__db) {
      // Supplies the insert SQL. Its column list fixes the meaning of placeholder positions 1 to
      // 18, and bind must follow those positions exactly, so adding or reordering a column means
      // changing both this string and bind.
      @Override
      public String createQuery() {
        // OR REPLACE removes any existing row that conflicts on a unique or primary key before
        // inserting, so re-inserting a record rewrites it instead of failing. nullif(?, 0) sends
        // NULL in place of an id of 0, while any other id, such as 42, is written as 42.
        return "INSERT OR REPLACE INTO `update_task_record` (`taskId`,`appCode`,`packageName`,`downloadId`,`localVersion`,`localApkPath`,`targetVersion`,`status`,`updateType`,`downloadFileMd5`,`apkPath`,`enableMobileData`,`targetPath`,`updateInfo`,`lastModifyTime`,`downloadFileLength`,`targetClientVersion`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Binds one entity to the insert statement in column order. Each nullable String getter goes
      // through bindNull when it returns null, because bindString does not accept null; long, int
      // and boolean getters are bound directly.
      @Override
      public void bind(SupportSQLiteStatement stmt, GameUpdateTaskEntity value) {
        // Index 1 is taskId, the key every update, delete and single-row lookup in this class
        // filters on. A null here stores NULL, and such a row can never be matched by those WHERE
        // taskId = ? statements, since NULL = NULL is not true in SQL.
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
        // appCode at index 2 is the filter column for four of the list queries. A row with a NULL
        // appCode is returned only by queryAllTask, and it appears in listAllAppCode as a null
        // element.
        if (value.getAppCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppCode());
        }
        // packageName at index 3 is stored and read back but is not used as a filter by any query
        // in this class.
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
        // downloadId is a primitive long, so it has no null branch and is always stored as a
        // number.
        stmt.bindLong(4, value.getDownloadId());
        // localVersion, localApkPath and targetVersion at indices 5 to 7 follow the same
        // null-to-NULL rule. targetVersion is later matched by queryCompleteTaskByVersion and
        // queryResumeTaskRecord.
        if (value.getLocalVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLocalVersion());
        }
        if (value.getLocalApkPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocalApkPath());
        }
        if (value.getTargetVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTargetVersion());
        }
        // status and updateType are ints widened to long for binding. status is the value
        // updateStatusByTaskId rewrites, and queryTaskByStatus and queryCompleteTaskByVersion
        // filter on it.
        stmt.bindLong(8, value.getStatus());
        stmt.bindLong(9, value.getUpdateType());
        // downloadFileMd5 at index 10 is one of the four match keys in queryResumeTaskRecord, so a
        // null here keeps the row out of that query's results.
        if (value.getDownloadFileMd5() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDownloadFileMd5());
        }
        // apkPath at index 11 is the column updateApkPathByTaskId later overwrites without
        // touching the rest of the row.
        if (value.getApkPath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getApkPath());
        }
        // SQLite has no boolean type, so enableMobileData is stored as 1 for true and 0 for false.
        // The read methods convert it back by testing for nonzero.
        final int _tmp;
        _tmp = value.getEnableMobileData() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        // targetPath, updateInfo and targetClientVersion at 13, 14 and 17 are nullable strings; no
        // query in this class filters on them.
        if (value.getTargetPath() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTargetPath());
        }
        if (value.getUpdateInfo() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUpdateInfo());
        }
        // lastModifyTime and downloadFileLength are longs bound as they are. updateStatusByTaskId
        // overwrites lastModifyTime with its nowTime argument each time it changes the status.
        stmt.bindLong(15, value.getLastModifyTime());
        stmt.bindLong(16, value.getDownloadFileLength());
        if (value.getTargetClientVersion() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTargetClientVersion());
        }
        // id goes to the last placeholder, which the SQL wraps in nullif, so an entity whose id is
        // 0 is inserted with a NULL id rather than 0.
        stmt.bindLong(18, value.getId());
      }
    };
    // Updates status and lastModifyTime in one statement, so every status change made here also
    // stamps the row's time. The placeholders are status, time and taskId, in that order.
    this.__preparedStmtOfUpdateStatusByTaskId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE update_task_record SET status = ?, lastModifyTime = ? WHERE taskId = ?";
        return _query;
      }
    };
    // Updates only downloadId. Placeholder 1 is the new id and placeholder 2 is the taskId.
    this.__preparedStmtOfUpdateDownloadIdByTaskId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE update_task_record SET downloadId = ? WHERE taskId = ?";
        return _query;
      }
    };
    // Deletes every row whose taskId equals the bound value. With a null taskId it deletes
    // nothing.
    this.__preparedStmtOfDeleteTaskRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM update_task_record WHERE taskId = ?";
        return _query;
      }
    };
    // Overwrites only apkPath. Other path columns, such as localApkPath and targetPath, keep their
    // values.
    this.__preparedStmtOfUpdateApkPathByTaskId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE update_task_record SET apkPath = ? WHERE taskId = ?";
        return _query;
      }
    };
    // Has no placeholder and no WHERE, so executing it removes all rows in update_task_record.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM update_task_record";
        return _query;
      }
    };
  }

  /**
   * Writes one record as an insert-or-replace inside a transaction. The adapter acquires, binds,
   * runs and releases its own statement.
   */
  @Override
  public void insert(final GameUpdateTaskEntity record) {
    // Fails fast when called from inside a suspending Room transaction, so this blocking path is
    // never mixed with one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back. A
      // failed write therefore leaves the table unchanged, and the exception reaches the caller.
      __insertionAdapterOfGameUpdateTaskEntity.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is always closed. It commits only when
      // the transaction was marked successful.
      __db.endTransaction();
    }
  }

  /**
   * Sets a task's status and stamps lastModifyTime with the caller's nowTime. Example: ("t1", 3,
   * 1000) binds 3 at 1, 1000 at 2 and "t1" at 3, so rows whose taskId is "t1" get status 3 and
   * lastModifyTime 1000. If no row matches, nothing changes and no error is raised.
   */
  @Override
  public void updateStatusByTaskId(final String taskId, final int status, final long nowTime) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement. It must be released on every path after this point, which the
    // finally block below does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusByTaskId.acquire();
    // The binding order must match the placeholder order in the UPDATE string; swapping indices 1
    // and 2 would write the time into status.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, nowTime);
    _argIndex = 3;
    // A null taskId binds NULL, and since taskId = NULL is never true, the update touches no rows.
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    // Binding is done before the transaction starts; only the execute call runs inside it.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of changed rows, but the count is not used, so
      // callers cannot tell whether any row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the statement is handed back only once the
      // transaction is finished, and a later call may then reuse it.
      __preparedStmtOfUpdateStatusByTaskId.release(_stmt);
    }
  }

  /**
   * Records the download id for a task. Placeholder 1 is downloadId and placeholder 2 is taskId,
   * the reverse of the parameter order; binding by position is what keeps them right.
   */
  @Override
  public void updateDownloadIdByTaskId(final String taskId, final long downloadId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadIdByTaskId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, downloadId);
    _argIndex = 2;
    // As in the status update, a null taskId matches nothing and the call quietly does nothing.
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    __db.beginTransaction();
    // Runs in its own transaction. Calling this right after updateStatusByTaskId therefore gives
    // two separate commits, not one combined change.
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadIdByTaskId.release(_stmt);
    }
  }

  /**
   * Deletes the records for one taskId inside a transaction. Deleting an unknown or null taskId is
   * a silent no-op.
   */
  @Override
  public void deleteTaskRecord(final String taskId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTaskRecord.acquire();
    int _argIndex = 1;
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    __db.beginTransaction();
    try {
      // If the delete throws, endTransaction rolls back and every matching row stays in place.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTaskRecord.release(_stmt);
    }
  }

  /**
   * Replaces apkPath for a task. apkPath may be null, which writes NULL and so clears the stored
   * path. taskId is bound second because it belongs to the WHERE clause.
   */
  @Override
  public void updateApkPathByTaskId(final String taskId, final String apkPath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateApkPathByTaskId.acquire();
    int _argIndex = 1;
    // Unlike taskId, a null apkPath here is a meaningful value that gets written, not a filter
    // that matches nothing.
    if (apkPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, apkPath);
    }
    _argIndex = 2;
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateApkPathByTaskId.release(_stmt);
    }
  }

  /**
   * Empties the whole table in one transaction. There is nothing to bind, so the statement is
   * acquired and executed directly.
   */
  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      // If the delete fails, the rollback leaves every row in place, so the table is either fully
      // cleared or untouched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  /**
   * Returns the record for one taskId, or null when no row matches. If several rows share the
   * taskId, only the first row the cursor yields is returned, and without ORDER BY SQLite does not
   * define which row that is.
   */
  @Override
  public GameUpdateTaskEntity queryRecordByTaskId(final String taskId) {
    final String _sql = "SELECT * FROM update_task_record WHERE taskId = ?";
    // RoomSQLiteQuery objects come from a shared pool. The 1 must equal the number of ? in the
    // SQL, and the release in the finally block returns the object to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    // The check runs after binding but before the cursor is opened, so a rejected call never opens
    // a cursor.
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cursor copy and no cancellation signal. The cursor must be closed in
    // finally, as it is below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws if a column is missing from the result, so a table without any of these 18 columns
      // fails here instead of returning partly filled entities.
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfEnableMobileData = CursorUtil.getColumnIndexOrThrow(_cursor, "enableMobileData");
      final int _cursorIndexOfTargetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPath");
      final int _cursorIndexOfUpdateInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "updateInfo");
      final int _cursorIndexOfLastModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifyTime");
      final int _cursorIndexOfDownloadFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileLength");
      final int _cursorIndexOfTargetClientVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetClientVersion");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final GameUpdateTaskEntity _result;
      // moveToFirst returns false on an empty result, which leads to the null return below.
      if (_cursor.moveToFirst()) {
        _result = new GameUpdateTaskEntity();
        final String _tmpTaskId;
        // Each nullable text column is checked with isNull first, so a SQL NULL becomes a Java
        // null rather than being read as text.
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        _result.setTaskId(_tmpTaskId);
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        _result.setAppCode(_tmpAppCode);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _result.setPackageName(_tmpPackageName);
        final long _tmpDownloadId;
        // Integer columns are read straight into primitives with no isNull check, matching the
        // primitive fields they are set on.
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        _result.setLocalVersion(_tmpLocalVersion);
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        _result.setLocalApkPath(_tmpLocalApkPath);
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        _result.setTargetVersion(_tmpTargetVersion);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        _result.setUpdateType(_tmpUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        _result.setDownloadFileMd5(_tmpDownloadFileMd5);
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        _result.setApkPath(_tmpApkPath);
        final boolean _tmpEnableMobileData;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableMobileData);
        // Any nonzero stored value reads as true: 1 gives true and 0 gives false.
        _tmpEnableMobileData = _tmp != 0;
        _result.setEnableMobileData(_tmpEnableMobileData);
        final String _tmpTargetPath;
        if (_cursor.isNull(_cursorIndexOfTargetPath)) {
          _tmpTargetPath = null;
        } else {
          _tmpTargetPath = _cursor.getString(_cursorIndexOfTargetPath);
        }
        _result.setTargetPath(_tmpTargetPath);
        final String _tmpUpdateInfo;
        if (_cursor.isNull(_cursorIndexOfUpdateInfo)) {
          _tmpUpdateInfo = null;
        } else {
          _tmpUpdateInfo = _cursor.getString(_cursorIndexOfUpdateInfo);
        }
        _result.setUpdateInfo(_tmpUpdateInfo);
        final long _tmpLastModifyTime;
        _tmpLastModifyTime = _cursor.getLong(_cursorIndexOfLastModifyTime);
        _result.setLastModifyTime(_tmpLastModifyTime);
        final long _tmpDownloadFileLength;
        _tmpDownloadFileLength = _cursor.getLong(_cursorIndexOfDownloadFileLength);
        _result.setDownloadFileLength(_tmpDownloadFileLength);
        final String _tmpTargetClientVersion;
        if (_cursor.isNull(_cursorIndexOfTargetClientVersion)) {
          _tmpTargetClientVersion = null;
        } else {
          _tmpTargetClientVersion = _cursor.getString(_cursorIndexOfTargetClientVersion);
        }
        _result.setTargetClientVersion(_tmpTargetClientVersion);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        // With no matching row the caller gets null, not an empty entity, and must check for it
        // before use.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both steps run even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the records of one app and one target version whose status is exactly 2105; every other
   * status is excluded. Returns an empty list when nothing matches, never null.
   */
  @Override
  public List<GameUpdateTaskEntity> queryCompleteTaskByVersion(final String appCode,
      final String targetVersion) {
    // 2105 is written into the SQL, so changing which status this method selects means editing
    // this string; it cannot be passed as an argument.
    final String _sql = "SELECT * FROM update_task_record WHERE appCode = ? and targetVersion = ? and status = 2105";
    // Two placeholders: appCode first and targetVersion second, matching the bind order below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null appCode or targetVersion binds NULL, and the query then returns an empty list.
    if (appCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appCode);
    }
    _argIndex = 2;
    if (targetVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, targetVersion);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfEnableMobileData = CursorUtil.getColumnIndexOrThrow(_cursor, "enableMobileData");
      final int _cursorIndexOfTargetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPath");
      final int _cursorIndexOfUpdateInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "updateInfo");
      final int _cursorIndexOfLastModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifyTime");
      final int _cursorIndexOfDownloadFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileLength");
      final int _cursorIndexOfTargetClientVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetClientVersion");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is sized from the cursor's row count, so adding rows never has to grow it.
      final List<GameUpdateTaskEntity> _result = new ArrayList<GameUpdateTaskEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and skips the
      // loop entirely on an empty result.
      while (_cursor.moveToNext()) {
        final GameUpdateTaskEntity _item;
        // A new entity is created for each row, so the entities in the returned list are separate
        // objects.
        _item = new GameUpdateTaskEntity();
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        _item.setTaskId(_tmpTaskId);
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        _item.setAppCode(_tmpAppCode);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        _item.setLocalVersion(_tmpLocalVersion);
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        _item.setLocalApkPath(_tmpLocalApkPath);
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        _item.setTargetVersion(_tmpTargetVersion);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        _item.setUpdateType(_tmpUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        _item.setDownloadFileMd5(_tmpDownloadFileMd5);
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        _item.setApkPath(_tmpApkPath);
        final boolean _tmpEnableMobileData;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableMobileData);
        _tmpEnableMobileData = _tmp != 0;
        _item.setEnableMobileData(_tmpEnableMobileData);
        final String _tmpTargetPath;
        if (_cursor.isNull(_cursorIndexOfTargetPath)) {
          _tmpTargetPath = null;
        } else {
          _tmpTargetPath = _cursor.getString(_cursorIndexOfTargetPath);
        }
        _item.setTargetPath(_tmpTargetPath);
        final String _tmpUpdateInfo;
        if (_cursor.isNull(_cursorIndexOfUpdateInfo)) {
          _tmpUpdateInfo = null;
        } else {
          _tmpUpdateInfo = _cursor.getString(_cursorIndexOfUpdateInfo);
        }
        _item.setUpdateInfo(_tmpUpdateInfo);
        final long _tmpLastModifyTime;
        _tmpLastModifyTime = _cursor.getLong(_cursorIndexOfLastModifyTime);
        _item.setLastModifyTime(_tmpLastModifyTime);
        final long _tmpDownloadFileLength;
        _tmpDownloadFileLength = _cursor.getLong(_cursorIndexOfDownloadFileLength);
        _item.setDownloadFileLength(_tmpDownloadFileLength);
        final String _tmpTargetClientVersion;
        if (_cursor.isNull(_cursorIndexOfTargetClientVersion)) {
          _tmpTargetClientVersion = null;
        } else {
          _tmpTargetClientVersion = _cursor.getString(_cursorIndexOfTargetClientVersion);
        }
        _item.setTargetClientVersion(_tmpTargetClientVersion);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        // Rows are added in the order the cursor returns them, which SQLite leaves unspecified
        // without ORDER BY.
        _result.add(_item);
      }
      // The list is returned before the finally block runs, so the cursor and query are released
      // after the entities are fully built.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds records whose appCode, updateType, downloadFileMd5 and targetVersion all equal the given
   * values. Any null argument makes its comparison false, so the result is then empty.
   */
  @Override
  public List<GameUpdateTaskEntity> queryResumeTaskRecord(final String appCode,
      final int updateType, final String targetVersion, final String md5) {
    // The placeholder order differs from the parameter order: md5 is the third placeholder and
    // targetVersion the fourth, though targetVersion comes first in the method signature.
    final String _sql = "SELECT * FROM update_task_record WHERE appCode = ? and updateType = ? and downloadFileMd5 = ? and targetVersion = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (appCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appCode);
    }
    _argIndex = 2;
    // updateType is a primitive int, so it needs no null branch and is bound as a long.
    _statement.bindLong(_argIndex, updateType);
    _argIndex = 3;
    // md5 goes to index 3 because downloadFileMd5 = ? is the third condition. Swapping it with
    // targetVersion would compare each value against the wrong column.
    if (md5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, md5);
    }
    _argIndex = 4;
    if (targetVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, targetVersion);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfEnableMobileData = CursorUtil.getColumnIndexOrThrow(_cursor, "enableMobileData");
      final int _cursorIndexOfTargetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPath");
      final int _cursorIndexOfUpdateInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "updateInfo");
      final int _cursorIndexOfLastModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifyTime");
      final int _cursorIndexOfDownloadFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileLength");
      final int _cursorIndexOfTargetClientVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetClientVersion");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // A column added to the entity must be read in each of the six mapping blocks in this class
      // and written in bind; otherwise it keeps whatever value the entity's constructor gives it.
      final List<GameUpdateTaskEntity> _result = new ArrayList<GameUpdateTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GameUpdateTaskEntity _item;
        _item = new GameUpdateTaskEntity();
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        _item.setTaskId(_tmpTaskId);
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        _item.setAppCode(_tmpAppCode);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        _item.setLocalVersion(_tmpLocalVersion);
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        _item.setLocalApkPath(_tmpLocalApkPath);
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        _item.setTargetVersion(_tmpTargetVersion);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        _item.setUpdateType(_tmpUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        _item.setDownloadFileMd5(_tmpDownloadFileMd5);
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        _item.setApkPath(_tmpApkPath);
        final boolean _tmpEnableMobileData;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableMobileData);
        // The same 1-to-true, 0-to-false conversion used in every read path.
        _tmpEnableMobileData = _tmp != 0;
        _item.setEnableMobileData(_tmpEnableMobileData);
        final String _tmpTargetPath;
        if (_cursor.isNull(_cursorIndexOfTargetPath)) {
          _tmpTargetPath = null;
        } else {
          _tmpTargetPath = _cursor.getString(_cursorIndexOfTargetPath);
        }
        _item.setTargetPath(_tmpTargetPath);
        final String _tmpUpdateInfo;
        if (_cursor.isNull(_cursorIndexOfUpdateInfo)) {
          _tmpUpdateInfo = null;
        } else {
          _tmpUpdateInfo = _cursor.getString(_cursorIndexOfUpdateInfo);
        }
        _item.setUpdateInfo(_tmpUpdateInfo);
        final long _tmpLastModifyTime;
        _tmpLastModifyTime = _cursor.getLong(_cursorIndexOfLastModifyTime);
        _item.setLastModifyTime(_tmpLastModifyTime);
        final long _tmpDownloadFileLength;
        _tmpDownloadFileLength = _cursor.getLong(_cursorIndexOfDownloadFileLength);
        _item.setDownloadFileLength(_tmpDownloadFileLength);
        final String _tmpTargetClientVersion;
        if (_cursor.isNull(_cursorIndexOfTargetClientVersion)) {
          _tmpTargetClientVersion = null;
        } else {
          _tmpTargetClientVersion = _cursor.getString(_cursorIndexOfTargetClientVersion);
        }
        _item.setTargetClientVersion(_tmpTargetClientVersion);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists one app's records with a given status. Example: ("game", 3) returns every row whose
   * appCode is "game" and whose status is 3, in unspecified order; an unknown app gives an empty
   * list.
   */
  @Override
  public List<GameUpdateTaskEntity> queryTaskByStatus(final String appCode, final int status) {
    final String _sql = "SELECT * FROM update_task_record WHERE appCode = ? and status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (appCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appCode);
    }
    _argIndex = 2;
    // status is a primitive int, so unlike appCode it has no null case.
    _statement.bindLong(_argIndex, status);
    // As in the other reads, the check precedes opening the cursor.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfEnableMobileData = CursorUtil.getColumnIndexOrThrow(_cursor, "enableMobileData");
      final int _cursorIndexOfTargetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPath");
      final int _cursorIndexOfUpdateInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "updateInfo");
      final int _cursorIndexOfLastModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifyTime");
      final int _cursorIndexOfDownloadFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileLength");
      final int _cursorIndexOfTargetClientVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetClientVersion");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<GameUpdateTaskEntity> _result = new ArrayList<GameUpdateTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GameUpdateTaskEntity _item;
        _item = new GameUpdateTaskEntity();
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        _item.setTaskId(_tmpTaskId);
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        _item.setAppCode(_tmpAppCode);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        _item.setLocalVersion(_tmpLocalVersion);
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        _item.setLocalApkPath(_tmpLocalApkPath);
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        _item.setTargetVersion(_tmpTargetVersion);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        _item.setUpdateType(_tmpUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        _item.setDownloadFileMd5(_tmpDownloadFileMd5);
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        _item.setApkPath(_tmpApkPath);
        final boolean _tmpEnableMobileData;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableMobileData);
        _tmpEnableMobileData = _tmp != 0;
        _item.setEnableMobileData(_tmpEnableMobileData);
        final String _tmpTargetPath;
        if (_cursor.isNull(_cursorIndexOfTargetPath)) {
          _tmpTargetPath = null;
        } else {
          _tmpTargetPath = _cursor.getString(_cursorIndexOfTargetPath);
        }
        _item.setTargetPath(_tmpTargetPath);
        final String _tmpUpdateInfo;
        if (_cursor.isNull(_cursorIndexOfUpdateInfo)) {
          _tmpUpdateInfo = null;
        } else {
          _tmpUpdateInfo = _cursor.getString(_cursorIndexOfUpdateInfo);
        }
        _item.setUpdateInfo(_tmpUpdateInfo);
        final long _tmpLastModifyTime;
        _tmpLastModifyTime = _cursor.getLong(_cursorIndexOfLastModifyTime);
        _item.setLastModifyTime(_tmpLastModifyTime);
        final long _tmpDownloadFileLength;
        _tmpDownloadFileLength = _cursor.getLong(_cursorIndexOfDownloadFileLength);
        _item.setDownloadFileLength(_tmpDownloadFileLength);
        final String _tmpTargetClientVersion;
        if (_cursor.isNull(_cursorIndexOfTargetClientVersion)) {
          _tmpTargetClientVersion = null;
        } else {
          _tmpTargetClientVersion = _cursor.getString(_cursorIndexOfTargetClientVersion);
        }
        _item.setTargetClientVersion(_tmpTargetClientVersion);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row in the table as entities, loading the whole table into memory at once in a
   * list sized by getCount.
   */
  @Override
  public List<GameUpdateTaskEntity> queryAllTask() {
    final String _sql = "SELECT * FROM update_task_record";
    // Zero arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfEnableMobileData = CursorUtil.getColumnIndexOrThrow(_cursor, "enableMobileData");
      final int _cursorIndexOfTargetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPath");
      final int _cursorIndexOfUpdateInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "updateInfo");
      final int _cursorIndexOfLastModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifyTime");
      final int _cursorIndexOfDownloadFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileLength");
      final int _cursorIndexOfTargetClientVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetClientVersion");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<GameUpdateTaskEntity> _result = new ArrayList<GameUpdateTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GameUpdateTaskEntity _item;
        _item = new GameUpdateTaskEntity();
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        _item.setTaskId(_tmpTaskId);
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        _item.setAppCode(_tmpAppCode);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        _item.setLocalVersion(_tmpLocalVersion);
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        _item.setLocalApkPath(_tmpLocalApkPath);
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        _item.setTargetVersion(_tmpTargetVersion);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        _item.setUpdateType(_tmpUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        _item.setDownloadFileMd5(_tmpDownloadFileMd5);
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        _item.setApkPath(_tmpApkPath);
        final boolean _tmpEnableMobileData;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableMobileData);
        _tmpEnableMobileData = _tmp != 0;
        _item.setEnableMobileData(_tmpEnableMobileData);
        final String _tmpTargetPath;
        if (_cursor.isNull(_cursorIndexOfTargetPath)) {
          _tmpTargetPath = null;
        } else {
          _tmpTargetPath = _cursor.getString(_cursorIndexOfTargetPath);
        }
        _item.setTargetPath(_tmpTargetPath);
        final String _tmpUpdateInfo;
        if (_cursor.isNull(_cursorIndexOfUpdateInfo)) {
          _tmpUpdateInfo = null;
        } else {
          _tmpUpdateInfo = _cursor.getString(_cursorIndexOfUpdateInfo);
        }
        _item.setUpdateInfo(_tmpUpdateInfo);
        final long _tmpLastModifyTime;
        _tmpLastModifyTime = _cursor.getLong(_cursorIndexOfLastModifyTime);
        _item.setLastModifyTime(_tmpLastModifyTime);
        final long _tmpDownloadFileLength;
        _tmpDownloadFileLength = _cursor.getLong(_cursorIndexOfDownloadFileLength);
        _item.setDownloadFileLength(_tmpDownloadFileLength);
        final String _tmpTargetClientVersion;
        if (_cursor.isNull(_cursorIndexOfTargetClientVersion)) {
          _tmpTargetClientVersion = null;
        } else {
          _tmpTargetClientVersion = _cursor.getString(_cursorIndexOfTargetClientVersion);
        }
        _item.setTargetClientVersion(_tmpTargetClientVersion);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // An empty table gives an empty list, not null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists each distinct appCode in the table. A NULL appCode appears at most once, as a null
   * element, because DISTINCT puts NULLs in a single group.
   */
  @Override
  public List<String> listAllAppCode() {
    // Only the one column is selected, so no entity is built and no column lookup by name is
    // needed.
    final String _sql = "SELECT DISTINCT appCode FROM update_task_record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // The result has one column, so index 0 is read directly.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      // Order is unspecified, as there is no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists all records for one app regardless of status, version or type. A null or unknown appCode
   * gives an empty list.
   */
  @Override
  public List<GameUpdateTaskEntity> queryTaskByAppCode(final String appCode) {
    final String _sql = "SELECT * FROM update_task_record WHERE appCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appCode);
    }
    // The check comes after binding and before the cursor opens, the same order as the other
    // reads.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfEnableMobileData = CursorUtil.getColumnIndexOrThrow(_cursor, "enableMobileData");
      final int _cursorIndexOfTargetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPath");
      final int _cursorIndexOfUpdateInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "updateInfo");
      final int _cursorIndexOfLastModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifyTime");
      final int _cursorIndexOfDownloadFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileLength");
      final int _cursorIndexOfTargetClientVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetClientVersion");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<GameUpdateTaskEntity> _result = new ArrayList<GameUpdateTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GameUpdateTaskEntity _item;
        _item = new GameUpdateTaskEntity();
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        _item.setTaskId(_tmpTaskId);
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        _item.setAppCode(_tmpAppCode);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        _item.setLocalVersion(_tmpLocalVersion);
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        _item.setLocalApkPath(_tmpLocalApkPath);
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        _item.setTargetVersion(_tmpTargetVersion);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        _item.setUpdateType(_tmpUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        _item.setDownloadFileMd5(_tmpDownloadFileMd5);
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        _item.setApkPath(_tmpApkPath);
        final boolean _tmpEnableMobileData;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableMobileData);
        _tmpEnableMobileData = _tmp != 0;
        _item.setEnableMobileData(_tmpEnableMobileData);
        final String _tmpTargetPath;
        if (_cursor.isNull(_cursorIndexOfTargetPath)) {
          _tmpTargetPath = null;
        } else {
          _tmpTargetPath = _cursor.getString(_cursorIndexOfTargetPath);
        }
        _item.setTargetPath(_tmpTargetPath);
        final String _tmpUpdateInfo;
        if (_cursor.isNull(_cursorIndexOfUpdateInfo)) {
          _tmpUpdateInfo = null;
        } else {
          _tmpUpdateInfo = _cursor.getString(_cursorIndexOfUpdateInfo);
        }
        _item.setUpdateInfo(_tmpUpdateInfo);
        final long _tmpLastModifyTime;
        _tmpLastModifyTime = _cursor.getLong(_cursorIndexOfLastModifyTime);
        _item.setLastModifyTime(_tmpLastModifyTime);
        final long _tmpDownloadFileLength;
        _tmpDownloadFileLength = _cursor.getLong(_cursorIndexOfDownloadFileLength);
        _item.setDownloadFileLength(_tmpDownloadFileLength);
        final String _tmpTargetClientVersion;
        if (_cursor.isNull(_cursorIndexOfTargetClientVersion)) {
          _tmpTargetClientVersion = null;
        } else {
          _tmpTargetClientVersion = _cursor.getString(_cursorIndexOfTargetClientVersion);
        }
        _item.setTargetClientVersion(_tmpTargetClientVersion);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // Each element is a separately built entity, so changes to one do not affect the table until
      // it is written back through insert or one of the update methods.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports that this DAO needs no Room type converters, since every column maps to a String,
   * long, int or boolean handled directly in bind and the read loops. Each call returns an empty
   * list.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
