/*
 * Room access for the habits table: reads sorted by ord, either one-shot or as a Flow, and writes
 * that overwrite a row sharing the id.
 */
package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface HabitDao {
    @Query("SELECT * FROM habits ORDER BY ord") fun observeAll(): Flow<List<HabitEntity>>
    @Query("SELECT * FROM habits ORDER BY ord") suspend fun all(): List<HabitEntity>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertAll(items: List<HabitEntity>)
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(item: HabitEntity)
    @Query("DELETE FROM habits") suspend fun clear()
    /**
     * Clear and reinsert share a transaction, so the table is never left emptied if the insert
     * throws.
     */
    @Transaction suspend fun replaceAll(items: List<HabitEntity>) { clear(); upsertAll(items) }
}
