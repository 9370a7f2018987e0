/*
 * Room row for the medicines table, keyed by a string id, with optional dose, count and date
 * values kept as nullable columns.
 */
package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.selrovan.android.domain.model.MedicineBox

/**
 * Room can store the List<MedicineBox> column only through a registered type converter; ord,
 * updatedAt and deletedAt default to 0, 0 and null.
 */
@Entity(tableName = "medicines")
data class MedicineEntity(
    @PrimaryKey val id: String,
    val name: String,
    val effect: String,
    val takeOnly: String,
    val askOnCheckIn: Boolean,
    val stockDate: String?,
    val dosePerDay: Int?,
    val dosePerTime: Int?,
    val expireDate: String?,
    val totalCount: Int?,
    val remainingCount: Int?,
    val boxes: List<MedicineBox>,
    val note: String,
    val createdAt: String?,
    val ord: Int = 0,
    val updatedAt: Long = 0L,
    val deletedAt: Long? = null,
)
