package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// 考试
@Entity(tableName = "exams")
data class ExamEntity(
    @PrimaryKey val id: String,
    val subject: String,
    val date: String,
    val reviewGenerated: Boolean,
    val reviewLead: Int?,
    val reviewGroup: String?,
    val ord: Int = 0,
    val updatedAt: Long = 0,
    val deletedAt: Long? = null,
)
