/*
 * Serializable medicine record; every field has a default, so decoding tolerates missing keys.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class SickMed(
    val id: String = "",
    val name: String = "",
    val perTime: Int = 1,
)
