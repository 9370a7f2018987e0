/*
 * Room access to the materials table: reads skip rows with deletedAt set, inserts overwrite by id,
 * and replaceAll swaps the table contents atomically.
 */
package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface MaterialDao {
    /**
     * createdAt is a nullable string, so this sorts by text comparison and rows without a
     * createdAt come last.
     */
    @Query("SELECT * FROM materials WHERE deletedAt IS NULL ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<MaterialEntity>>

    @Query("SELECT * FROM materials WHERE deletedAt IS NULL ORDER BY createdAt DESC")
    suspend fun all(): List<MaterialEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: MaterialEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<MaterialEntity>)

    @Query("DELETE FROM materials WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM materials")
    suspend fun clear()

    @Transaction
    suspend fun replaceAll(items: List<MaterialEntity>) {
        // If upsertAll fails, the transaction rolls back this clear, so the old rows survive.
        clear()
        upsertAll(items)
    }
}
