/*
 * Room access to the semesters table in the same shape as the memo access: live rows, those with a
 * null deletedAt, are read in ord order as a list or as an updating Flow.
 */
package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface SemesterDao {
    @Query("SELECT * FROM semesters WHERE deletedAt IS NULL ORDER BY ord ASC")
    fun observeAll(): Flow<List<SemesterEntity>>

    @Query("SELECT * FROM semesters WHERE deletedAt IS NULL ORDER BY ord ASC")
    suspend fun all(): List<SemesterEntity>

    /**
     * REPLACE resolves an id clash by deleting the old row and inserting the new one, so every
     * column is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<SemesterEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: SemesterEntity)

    @Query("DELETE FROM semesters WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM semesters")
    suspend fun clear()

    @Transaction
    suspend fun replaceAll(items: List<SemesterEntity>) {
        // Without the transaction, an upsertAll failure would leave the table empty after clear.
        clear(); upsertAll(items)
    }
}
