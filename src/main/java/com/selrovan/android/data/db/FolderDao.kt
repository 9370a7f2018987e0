/*
 * Room access for the folders table: ord-sorted reads, once or as a re-emitting Flow, and inserts
 * that replace any row with the same id.
 */
package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface FolderDao {
    @Query("SELECT * FROM folders ORDER BY ord") fun observeAll(): Flow<List<FolderEntity>>
    @Query("SELECT * FROM folders ORDER BY ord") suspend fun all(): List<FolderEntity>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertAll(items: List<FolderEntity>)
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(item: FolderEntity)
    @Query("DELETE FROM folders") suspend fun clear()
    /**
     * Delete and insert commit as one transaction, so a failed insert also rolls back the clear.
     */
    @Transaction suspend fun replaceAll(items: List<FolderEntity>) { clear(); upsertAll(items) }
}
