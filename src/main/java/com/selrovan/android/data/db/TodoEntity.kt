package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// 日程
@Entity(tableName = "todos")
data class TodoEntity(
    @PrimaryKey val id: String,
    val title: String,
    val date: String?,
    val time: String?,
    val category: String,
    val done: Boolean,
    val doneAt: String?,
    val priority: String?,
    val repeat: String?,
    val location: String?,
    val sectionText: String?,
    val weekText: String?,
    val course: Boolean,
    val assignment: Boolean,
    val subject: String?,
    val groupId: String?,
    val ord: Int = 0,
    val updatedAt: Long = 0,   // 墓碑同步时间戳
    val deletedAt: Long? = null,               // 墓碑：非null=已删
)
