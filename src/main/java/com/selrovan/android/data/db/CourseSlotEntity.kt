package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// 课表节次；软删除的行留在表里（deletedAt 非空）
@Entity(tableName = "course_slots")
data class CourseSlotEntity(
    @PrimaryKey val id: String,
    val semesterId: String,
    val name: String,
    val teacher: String?,
    val location: String?,
    val dayOfWeek: Int,
    val startPeriod: Int,
    val endPeriod: Int,
    val weeksRaw: String,
    val category: String,
    val note: String,
    val tagsJson: String,
    val updatedAt: Long = 0,
    val deletedAt: Long? = null,
    val ord: Int = 0,
)
