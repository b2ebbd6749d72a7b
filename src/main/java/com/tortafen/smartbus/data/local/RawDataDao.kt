/*
 * Room queries for raw_data, where inserting an existing id replaces that row.
 */
package com.tortafen.smartbus.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RawDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(rawDataEntity: RawDataEntity)

    @Delete
    fun delete(vararg rawDataEntity: RawDataEntity)

    @Query("SELECT * FROM raw_data")
    fun getAll(): List<RawDataEntity>

    /**
     * There is no ORDER BY, so which rows fill the limit is left to SQLite.
     */
    @Query("SELECT * FROM raw_data LIMIT :limit")
    fun getAllByLimit(limit: Int): List<RawDataEntity>
}
