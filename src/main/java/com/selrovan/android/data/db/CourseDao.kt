package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface CourseDao {
    @Query("SELECT * FROM courses ORDER BY ord") fun observeAll(): Flow<List<CourseEntity>>
    @Query("SELECT * FROM courses ORDER BY ord") suspend fun all(): List<CourseEntity>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertAll(items: List<CourseEntity>)
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(item: CourseEntity)
    @Query("DELETE FROM courses") suspend fun clear()
    @Transaction suspend fun replaceAll(items: List<CourseEntity>) { clear(); upsertAll(items) }
}
