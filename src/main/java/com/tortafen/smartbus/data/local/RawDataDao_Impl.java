/*
 * Carries out RawDataDao's SQL on the rawData table: insert-or-replace of one entity, delete by
 * id, and reads of all rows or the first N. Both writes run inside a database transaction that
 * commits only if the adapter call returns normally. Both reads acquire a pooled RoomSQLiteQuery
 * and map each cursor row to a new RawDataEntity(id, jsonString). They close the cursor and
 * release the statement in finally, so a throwing row still frees both.
 */
package com.tortafen.smartbus.data.local;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RawDataDao_Impl implements RawDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RawDataEntity> __insertionAdapterOfRawDataEntity;

  private final EntityDeletionOrUpdateAdapter<RawDataEntity> __deletionAdapterOfRawDataEntity;

  public RawDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRawDataEntity = new EntityInsertionAdapter<RawDataEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new AUTOINCREMENT id. Any
        // other id is inserted as given, and a duplicate id replaces that row.
        return "INSERT OR REPLACE INTO `rawData` (`id`,`jsonString`) VALUES (nullif(?, 0),?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, RawDataEntity value) {
        // An entity id of 0 becomes NULL through nullif in the query, so new entities should carry
        // id 0.
        statement.bindLong(1, value.getId());
        if (value.getJsonString() == null) {
          // The column is NOT NULL with no default, so under OR REPLACE a null here aborts the
          // insert with a constraint error.
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getJsonString());
        }
      }
    };
    this.__deletionAdapterOfRawDataEntity = new EntityDeletionOrUpdateAdapter<RawDataEntity>(__db) {
      @Override
      protected String createQuery() {
        // Matches on id alone, and jsonString is ignored. An id with no row deletes nothing and
        // raises no error.
        return "DELETE FROM `rawData` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, RawDataEntity value) {
        statement.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(RawDataEntity rawDataEntity) {
    // Rejects a call made inside a Room suspending transaction, where this blocking write would be
    // unsafe.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRawDataEntity.insert(rawDataEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(RawDataEntity... rawDataEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every entity is deleted in the one transaction, so a failure part-way rolls back all of
      // them. Empty varargs delete nothing.
      __deletionAdapterOfRawDataEntity.handleMultiple(rawDataEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RawDataEntity> getAll() {
    // There is no ORDER BY, so SQLite decides the row order and callers should not rely on it.
    final String _sql = "SELECT * FROM rawData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonString");
      // Presized to the row count so the list does not grow while filling.
      final List<RawDataEntity> _result = new ArrayList<RawDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RawDataEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpJsonString;
        // Checked so a NULL column maps to a null field rather than whatever getString returns.
        if (_cursor.isNull(_cursorIndexOfJsonString)) {
          _tmpJsonString = null;
        } else {
          _tmpJsonString = _cursor.getString(_cursorIndexOfJsonString);
        }
        _item = new RawDataEntity(_tmpId,_tmpJsonString);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the statement to Room's pool. It must happen after the cursor closes, and only
      // once.
      _statement.release();
    }
  }

  @Override
  public List<RawDataEntity> getAllByLimit(int limit) {
    // SQLite treats a negative LIMIT as no limit. For example, 12 rows give 5 for limit 5, none
    // for 0, and all 12 for -1. Row order is undefined, as in getAll.
    final String _sql = "SELECT * FROM rawData LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonString");
      final List<RawDataEntity> _result = new ArrayList<RawDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RawDataEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpJsonString;
        if (_cursor.isNull(_cursorIndexOfJsonString)) {
          _tmpJsonString = null;
        } else {
          _tmpJsonString = _cursor.getString(_cursorIndexOfJsonString);
        }
        _item = new RawDataEntity(_tmpId,_tmpJsonString);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
