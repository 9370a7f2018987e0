package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface CountdownDao {
    @Query("SELECT * FROM countdowns ORDER BY ord") fun observeAll(): Flow<List<CountdownEntity>>
    @Query("SELECT * FROM countdowns ORDER BY ord") suspend fun all(): List<CountdownEntity>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertAll(items: List<CountdownEntity>)
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(item: CountdownEntity)
    @Query("DELETE FROM countdowns") suspend fun clear()
    @Transaction suspend fun replaceAll(items: List<CountdownEntity>) { clear(); upsertAll(items) }
}
