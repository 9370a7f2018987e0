/*
 * Room row for one material, keyed by a string id, and Room stores the List fields only through a
 * registered type converter.
 */
package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A non-null deletedAt hides the row from MaterialDao's reads while keeping it stored.
 */
@Entity(tableName = "materials")
data class MaterialEntity(
    @PrimaryKey val id: String,
    val title: String,
    val type: String,
    val url: String?,
    val content: String?,
    val note: String?,
    val folderId: String?,
    val tags: List<String>,
    val attachment: String?,
    val image: String?,
    val planDate: String?,
    val planEnd: String?,
    val planWeekdays: List<Int>,
    val repeat: String,
    val createdAt: String?,
    val locked: Boolean,
    /** 排序索引 */
    val ord: Int = 0,
    val updatedAt: Long = 0,
    val deletedAt: Long? = null,
)
