package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// 成绩里的一门课
@Entity(tableName = "courses")
data class CourseEntity(
    @PrimaryKey val id: String,
    val subject: String,
    val credit: Int,
    val score: Double,
    val gpa: Double,
    val creditGpa: Double,
    val semester: String?,
    val ord: Int = 0,
    val updatedAt: Long = 0,
    val deletedAt: Long? = null,
)
