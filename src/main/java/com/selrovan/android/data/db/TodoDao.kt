package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

// 接口用来定义"如何操作数据"，实现类由 Room 自动生成
@Dao
interface TodoDao {
    // Flow 表示"持续监听变化"，Room 会自动生成查询代码
    // 任何日程发生变化，查询结果表都会变化，因此 Flow 类型的查询结果会自动刷新
    @Query("SELECT * FROM todos ORDER BY ord") fun observeAll(): Flow<List<TodoEntity>>
    @Query("SELECT * FROM todos ORDER BY ord") suspend fun all(): List<TodoEntity>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertAll(items: List<TodoEntity>)
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(item: TodoEntity)
    @Query("DELETE FROM todos") suspend fun clear()
    @Query("DELETE FROM todos WHERE id=:id") suspend fun delete(id: String)
    /**
     * One transaction, so a failing insert rolls back the clear and observers never see the empty
     * table in between.
     */
    @Transaction suspend fun replaceAll(items: List<TodoEntity>) { clear(); upsertAll(items) }
}
