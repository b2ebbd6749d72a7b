/*
 * Room database backing the single table rawData, with an AUTOINCREMENT integer id and NOT NULL
 * jsonString text, at schema version 1. createOpenHelper supplies a delegate that creates tables
 * and stores an identity hash on first open. On each open it checks the live schema against what
 * the entity expects, and it forwards create, open and destructive-migration events to registered
 * callbacks. rawDataDao hands out one shared DAO created on first use.
 */
package com.tortafen.smartbus.data.local;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocalDataBase_Impl extends LocalDataBase {
  /**
   * Volatile so the double-checked locking in rawDataDao publishes a fully built DAO to other
   * threads.
   */
  private volatile RawDataDao _rawDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 is the schema version; changing the table requires raising it together with a
    // migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rawData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jsonString` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room rereads this row on later opens and compares it with the hash passed below, to
        // detect a schema that differs from the code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ef52c1e4e7b13a0f3a3b18a280bb0f41')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room falls back to destructive migration, and callbacks are told after the
        // table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `rawData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Assigned before the tracker is initialised, because the tracker works on this database.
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
        // Required by Room's migration sequence even though this schema has no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The primary-key position is 1 for id and 0 for jsonString, which is outside the key, and
        // both are NOT NULL. These must equal what TableInfo.read finds or validation fails.
        final HashMap<String, TableInfo.Column> _columnsRawData = new HashMap<String, TableInfo.Column>(2);
        _columnsRawData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawData.put("jsonString", new TableInfo.Column("jsonString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRawData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRawData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawData = new TableInfo("rawData", _columnsRawData, _foreignKeysRawData, _indicesRawData);
        final TableInfo _existingRawData = TableInfo.read(_db, "rawData");
        // A mismatch returns an invalid result carrying an Expected/Found text, and Room refuses
        // to open the database with it.
        if (! _infoRawData.equals(_existingRawData)) {
          return new RoomOpenHelper.ValidationResult(false, "rawData(com.tortafen.smartbus.data.local.RawDataEntity).\n"
                  + " Expected:\n" + _infoRawData + "\n"
                  + " Found:\n" + _existingRawData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ef52c1e4e7b13a0f3a3b18a280bb0f41", "56e126883f4dfc29c296caeb11db7b5e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only rawData is watched, so observers learn of writes to that table alone.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "rawData");
  }

  @Override
  public void clearAllTables() {
    // Blocks main-thread use, because DELETE plus VACUUM can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `rawData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction closes. VACUUM cannot run inside a
      // transaction, so it is skipped when a caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters, so this maps it to an empty list.
    _typeConvertersMap.put(RawDataDao.class, RawDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared. Both sets stay empty at version 1.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public RawDataDao rawDataDao() {
    // The fast path skips locking once the DAO exists. The second null check inside the lock stops
    // two threads from each building one.
    if (_rawDataDao != null) {
      return _rawDataDao;
    } else {
      synchronized(this) {
        if(_rawDataDao == null) {
          _rawDataDao = new RawDataDao_Impl(this);
        }
        return _rawDataDao;
      }
    }
  }
}
