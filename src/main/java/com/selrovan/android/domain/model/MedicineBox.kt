/*
 * Serializable medicine box record whose fields all have defaults, so kotlinx.serialization
 * decoding accepts input with any of them missing.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class MedicineBox(
    val id: String = "",
    val expireDate: String? = null,
    val totalCount: Int? = null,
    val remainingCount: Int? = null,
    val stockDate: String? = null
)
