/*
 * Room row for one trashed item, keyed by id, holding the item itself as JSON text beside its
 * type.
 */
package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "trash")
data class TrashEntity(
    @PrimaryKey val id: String,
    val type: String,
    val itemJson: String,
    val deletedAt: String?,
    val ord: Int = 0,
    val updatedAt: Long = 0,
)
