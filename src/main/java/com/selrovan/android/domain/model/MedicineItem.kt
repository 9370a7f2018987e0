/*
 * Holds one medicine record as an immutable value for kotlinx.serialization; every property has a
 * default, so fields absent from the input decode to empty strings, false, null or no boxes.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

/**
 * Dates stay plain strings with no parsing here, and the dose and count fields are nullable, so a
 * null value is kept apart from zero.
 */
@Serializable
data class MedicineItem(
    val id: String = "",
    val name: String = "",
    val effect: String = "",
    val takeOnly: String = "",
    val askOnCheckIn: Boolean = false,
    val stockDate: String? = null,
    val dosePerDay: Int? = null,
    val dosePerTime: Int? = null,
    val expireDate: String? = null,
    val totalCount: Int? = null,
    val remainingCount: Int? = null,
    val boxes: List<MedicineBox> = emptyList(),
    val note: String = "",
    val createdAt: String? = null
)
