/*
 * Room access to the medicines table with no soft-delete filter: reads return every row ordered by
 * name, inserts overwrite by id, and replaceAll swaps all rows in one transaction.
 */
package com.selrovan.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface MedicineDao {
    /**
     * NOCASE folds only ASCII letters, so names in other scripts order by their raw characters.
     */
    @Query("SELECT * FROM medicines ORDER BY name COLLATE NOCASE ASC")
    fun observeAll(): Flow<List<MedicineEntity>>

    @Query("SELECT * FROM medicines ORDER BY name COLLATE NOCASE ASC")
    suspend fun all(): List<MedicineEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: MedicineEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<MedicineEntity>)

    @Query("DELETE FROM medicines WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM medicines")
    suspend fun clear()

    @Transaction
    suspend fun replaceAll(items: List<MedicineEntity>) {
        clear()
        upsertAll(items)
    }
}
