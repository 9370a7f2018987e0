package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// 资料文件夹
@Entity(tableName = "folders")
data class FolderEntity(
    @PrimaryKey val id: String,
    val name: String,
    val parentId: String?,
    val ord: Int = 0,
    val updatedAt: Long = 0,
    val deletedAt: Long? = null,
)
