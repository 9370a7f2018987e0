package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface CourseSlotDao {
    @Query("SELECT * FROM course_slots ORDER BY ord") fun observeAll(): Flow<List<CourseSlotEntity>>
    @Query("SELECT * FROM course_slots ORDER BY ord") suspend fun all(): List<CourseSlotEntity>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertAll(items: List<CourseSlotEntity>)
    @Query("DELETE FROM course_slots") suspend fun clear()
    @Transaction suspend fun replaceAll(items: List<CourseSlotEntity>) { clear(); upsertAll(items) }
}
