package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// 习惯
@Entity(tableName = "habits")
data class HabitEntity(
    @PrimaryKey val id: String,
    val name: String,
    val createdAt: String?,
    val logs: List<String>,
    val weeklyGoal: Int?,
    val backfilled: List<String>?,
    val ord: Int = 0,
    val updatedAt: Long = 0,
    val deletedAt: Long? = null,
)
