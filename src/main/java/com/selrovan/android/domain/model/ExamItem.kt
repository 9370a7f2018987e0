/*
 * Serializable exam record; every field has a default, so decoding accepts missing keys.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class ExamItem(
    val id: String = "",
    val subject: String = "",
    val date: String = "",
    val reviewGenerated: Boolean = false,
    val reviewLead: Int? = null,
    val reviewGroup: String? = null
)
