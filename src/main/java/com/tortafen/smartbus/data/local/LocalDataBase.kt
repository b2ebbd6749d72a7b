/*
 * Room database with a single raw_data table, reached only through RawDataDao.
 */
package com.tortafen.smartbus.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [RawDataEntity::class], version = 1, exportSchema = false)
abstract class LocalDataBase : RoomDatabase(){
    abstract fun rawDataDao(): RawDataDao
}
