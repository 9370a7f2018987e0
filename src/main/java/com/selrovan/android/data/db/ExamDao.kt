/*
 * Room access to the exams table. Reads come back ordered by date, either once or as a Flow, and
 * writes are upserts by primary key.
 */
package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ExamDao {
    /**
     * Emits a new list every time the exams table changes.
     */
    @Query("SELECT * FROM exams ORDER BY date ASC") fun observeAll(): Flow<List<ExamEntity>>
    @Query("SELECT * FROM exams ORDER BY date ASC") suspend fun all(): List<ExamEntity>
    @Upsert suspend fun upsert(item: ExamEntity)
    @Upsert suspend fun upsertAll(items: List<ExamEntity>)
    @Query("DELETE FROM exams WHERE id = :id") suspend fun delete(id: String)
    @Query("DELETE FROM exams") suspend fun clear()
    /**
     * clear and upsertAll commit together, so a failure in upsertAll rolls back the clear.
     */
    @Transaction suspend fun replaceAll(items: List<ExamEntity>) { clear(); upsertAll(items) }
}
