package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// 倒数日
@Entity(tableName = "countdowns")
data class CountdownEntity(
    @PrimaryKey val id: String,
    val name: String,
    val date: String,
    val ord: Int = 0,
    val updatedAt: Long = 0,
    val deletedAt: Long? = null,
)
