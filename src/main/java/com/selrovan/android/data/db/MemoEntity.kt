/*
 * Room row for the memos table, keyed by a string id; ord orders reads, and a non-null deletedAt
 * hides the memo from them.
 */
package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "memos")
data class MemoEntity(
    @PrimaryKey val id: String,
    val content: String,
    val createdAt: String?,
    val done: Boolean,
    val important: Boolean,
    val ord: Int = 0,
    val updatedAt: Long = 0L,
    val deletedAt: Long? = null,
)
