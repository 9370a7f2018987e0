package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// 学期
@Entity(tableName = "semesters")
data class SemesterEntity(
    @PrimaryKey val id: String,
    val name: String,
    val startDate: String,
    val totalWeeks: Int = 18,
    val periodsJson: String = "[]",
    val archived: Boolean = false,
    val holidaysJson: String = "[]",
    val makeupDaysJson: String = "[]",
    val updatedAt: Long = 0,                  // 墓碑同步
    val deletedAt: Long? = null,
    val ord: Int = 0,                         // 学期时间轴顺序
)
