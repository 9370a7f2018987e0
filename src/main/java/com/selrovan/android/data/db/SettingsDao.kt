/*
 * Room DAO for a single settings row stored under the fixed id 0; get and observe return null
 * until that row is inserted.
 */
package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

// 设置项的持久化存储
@Dao
interface SettingsDao {
    /**
     * Only a row with id 0 is read back by get and observe.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(item: SettingsEntity)
    @Query("SELECT * FROM settings WHERE id=0") suspend fun get(): SettingsEntity?
    @Query("SELECT * FROM settings WHERE id=0") fun observe(): Flow<SettingsEntity?>
}
