/*
 * Room access to the trash table: both reads sort by deletedAt newest first, inserts overwrite any
 * row with the same id, and replaceAll swaps the full contents.
 */
package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface TrashDao {
    @Query("SELECT * FROM trash ORDER BY deletedAt DESC")
    fun observeAll(): Flow<List<TrashEntity>>

    @Query("SELECT * FROM trash ORDER BY deletedAt DESC")
    suspend fun all(): List<TrashEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: TrashEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<TrashEntity>)

    @Query("DELETE FROM trash WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM trash")
    suspend fun clear()

    /**
     * Clear and insert run in one transaction, so a failed insert rolls the clear back; an empty
     * list simply leaves the table empty.
     */
    @Transaction
    suspend fun replaceAll(items: List<TrashEntity>) {
        clear()
        upsertAll(items)
    }
}
