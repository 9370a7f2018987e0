/*
 * Room access to the memos table: reads skip rows with a deletedAt value and sort by ord, either
 * once or as a Flow that re-emits on table changes.
 */
package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface MemoDao {
    @Query("SELECT * FROM memos WHERE deletedAt IS NULL ORDER BY ord ASC")
    fun observeAll(): Flow<List<MemoEntity>>

    @Query("SELECT * FROM memos WHERE deletedAt IS NULL ORDER BY ord ASC")
    suspend fun all(): List<MemoEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<MemoEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: MemoEntity)

    /**
     * Removes the row outright, unlike setting deletedAt, which only hides it from the reads.
     */
    @Query("DELETE FROM memos WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM memos")
    suspend fun clear()

    @Transaction
    suspend fun replaceAll(items: List<MemoEntity>) {
        // Clearing first drops ids absent from items; the transaction rolls both steps back on
        // failure.
        clear(); upsertAll(items)
    }
}
