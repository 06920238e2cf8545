/*
 * Defines and opens the SQLite store for game update task records, which is a single
 * `update_task_record` table at schema version 2. `createOpenHelper` wraps a delegate in a
 * `RoomOpenHelper`, and the platform open helper calls that delegate to create, drop, open,
 * pre-migrate and validate the schema. `onOpen` stores the open database and starts change
 * tracking for the one table that `createInvalidationTracker` lists. DAO access goes through
 * `updateTaskDao`, which creates a single `GameUpdateTaskDao_Impl` on first use and returns it on
 * every later call. `clearAllTables` empties the table inside a transaction and then compacts the
 * file.
 */
package com.quadavio.gameupdate.repo;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
public final class GameUpdateDatabase_Impl extends GameUpdateDatabase {
	/**
	 * Volatile so that the unlocked read in `updateTaskDao` sees a DAO that another thread has
	 * fully built under the lock.
	 */
	private volatile GameUpdateTaskDao _gameUpdateTaskDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(
			DatabaseConfiguration configuration) {
		// The 2 passed to the delegate is the schema version. The two hash strings are checked by
		// `RoomOpenHelper` against the value stored in `room_master_table` when the database
		// opens.
		final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				// The DEFAULT clauses here for `status`, `downloadFileLength` and
				// `targetClientVersion` must match the default strings given in
				// `onValidateSchema`. If they differ, validation reports a mismatch. `id` is the
				// only key column, and SQLite assigns it on insert.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `update_task_record` (`taskId` TEXT NOT NULL, `appCode` TEXT NOT NULL, `packageName` TEXT NOT NULL, `downloadId` INTEGER NOT NULL, `localVersion` TEXT NOT NULL, `localApkPath` TEXT NOT NULL, `targetVersion` TEXT NOT NULL, `status` INTEGER NOT NULL DEFAULT 2109, `updateType` INTEGER NOT NULL, `downloadFileMd5` TEXT NOT NULL, `apkPath` TEXT NOT NULL, `enableMobileData` INTEGER NOT NULL, `targetPath` TEXT NOT NULL, `updateInfo` TEXT NOT NULL, `lastModifyTime` INTEGER NOT NULL, `downloadFileLength` INTEGER NOT NULL DEFAULT 0, `targetClientVersion` TEXT NOT NULL DEFAULT '', `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// Row 42 holds the identity hash for the schema. It must equal the first hash
				// passed to `RoomOpenHelper` below, so a schema change must update both places.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'de9fce74971b0e9589bb9081ef48dbdf')");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				// Runs when a destructive migration rebuilds the schema. The registered callbacks
				// are told only after the table is gone.
				_db.execSQL("DROP TABLE IF EXISTS `update_task_record`");
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onDestructiveMigration(_db);
					}
				}
			}

			@Override
			public void onCreate(SupportSQLiteDatabase _db) {
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onCreate(_db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				// The database is stored before the invalidation tracker is set up and before the
				// callbacks run, so all three see the open handle.
				mDatabase = _db;
				internalInitInvalidationTracker(_db);
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onOpen(_db);
					}
				}
			}

			@Override
			public void onPreMigrate(SupportSQLiteDatabase _db) {
				DBUtil.dropFtsSyncTriggers(_db);
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db) {
			}

			@Override
			public RoomOpenHelper.ValidationResult onValidateSchema(
					SupportSQLiteDatabase _db) {
				// The initial capacity of 18 equals the number of columns put into the map below.
				final HashMap<String, TableInfo.Column> _columnsUpdateTaskRecord = new HashMap<String, TableInfo.Column>(
						18);
				_columnsUpdateTaskRecord.put("taskId", new TableInfo.Column(
						"taskId", "TEXT", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("appCode", new TableInfo.Column(
						"appCode", "TEXT", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("packageName", new TableInfo.Column(
						"packageName", "TEXT", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("downloadId", new TableInfo.Column(
						"downloadId", "INTEGER", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("localVersion", new TableInfo.Column(
						"localVersion", "TEXT", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("localApkPath", new TableInfo.Column(
						"localApkPath", "TEXT", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("targetVersion", new TableInfo.Column(
						"targetVersion", "TEXT", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				// The default is compared as text, so "2109" must be written exactly as in the
				// CREATE statement, and likewise "0" and "''" further down.
				_columnsUpdateTaskRecord.put("status", new TableInfo.Column("status",
						"INTEGER", true, 0, "2109",
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("updateType", new TableInfo.Column(
						"updateType", "INTEGER", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("downloadFileMd5", new TableInfo.Column(
						"downloadFileMd5", "TEXT", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("apkPath", new TableInfo.Column("apkPath",
						"TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("enableMobileData", new TableInfo.Column(
						"enableMobileData", "INTEGER", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("targetPath", new TableInfo.Column(
						"targetPath", "TEXT", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("updateInfo", new TableInfo.Column(
						"updateInfo", "TEXT", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("lastModifyTime", new TableInfo.Column(
						"lastModifyTime", "INTEGER", true, 0, null,
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("downloadFileLength", new TableInfo.Column(
						"downloadFileLength", "INTEGER", true, 0, "0",
						TableInfo.CREATED_FROM_ENTITY));
				_columnsUpdateTaskRecord.put("targetClientVersion", new TableInfo.Column(
						"targetClientVersion", "TEXT", true, 0, "''",
						TableInfo.CREATED_FROM_ENTITY));
				// A primary-key position of 1 marks `id` as the first and only key column. Every
				// other column passes 0.
				_columnsUpdateTaskRecord.put("id", new TableInfo.Column("id",
						"INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysUpdateTaskRecord = new HashSet<TableInfo.ForeignKey>(
						0);
				final HashSet<TableInfo.Index> _indicesUpdateTaskRecord = new HashSet<TableInfo.Index>(
						0);
				final TableInfo _infoUpdateTaskRecord = new TableInfo(
						"update_task_record", _columnsUpdateTaskRecord,
						_foreignKeysUpdateTaskRecord, _indicesUpdateTaskRecord);
				// Reads the live table's columns, foreign keys and indices, then compares them
				// with the expected description. For example, a table whose `downloadFileLength`
				// has no DEFAULT 0 compares unequal and returns false with both descriptions.
				final TableInfo _existingUpdateTaskRecord = TableInfo.read(_db,
						"update_task_record");
				if (!_infoUpdateTaskRecord.equals(_existingUpdateTaskRecord)) {
					return new RoomOpenHelper.ValidationResult(false, "update_task_record(com.quadavio.gameupdate.repo.GameUpdateTaskEntity).\n"
							+ " Expected:\n"
							+ _infoUpdateTaskRecord
							+ "\n"
							+ " Found:\n"
							+ _existingUpdateTaskRecord);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "de9fce74971b0e9589bb9081ef48dbdf", "4fda198ef2f0e1c33f65bc7bb7f4c336");
		// The database file is named from the configuration, and the helper is built by whichever
		// factory the configuration supplies.
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
						.name(configuration.name).callback(_openCallback).build();
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
		final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
		// Only `update_task_record` is observed, because there are no view or shadow tables to
		// map.
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables,"update_task_record");
	}

	@Override
	public void clearAllTables() {
		// Fails when called on the main thread, because the delete and the VACUUM below block.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			_db.execSQL("DELETE FROM `update_task_record`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			// The WAL checkpoint runs after the transaction ends, so deleted pages reach the main
			// file before compaction. VACUUM cannot run inside a transaction, so it is skipped
			// while an outer transaction is still open.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
		// Lists the type converters that the DAO needs, keyed by the DAO class.
		_typeConvertersMap.put(GameUpdateTaskDao.class, GameUpdateTaskDao_Impl.getRequiredConverters());
		return _typeConvertersMap;
	}

	@Override
	public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
		final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
		return _autoMigrationSpecsSet;
	}

	@Override
	public List<Migration> getAutoMigrations(
			Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
		// Returns an empty list, because no automatic migrations are declared.
		return Arrays.asList();
	}

	@Override
	public GameUpdateTaskDao updateTaskDao() {
		// Double-checked locking: the fast path skips the lock once the DAO exists, and the second
		// check stops two threads from each building one.
		if (_gameUpdateTaskDao != null) {
			return _gameUpdateTaskDao;
		} else {
			synchronized(this) {
				if(_gameUpdateTaskDao == null) {
					_gameUpdateTaskDao = new GameUpdateTaskDao_Impl(this);
				}
				return _gameUpdateTaskDao;
			}
		}
	}
}
