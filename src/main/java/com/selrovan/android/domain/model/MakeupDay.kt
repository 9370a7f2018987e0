/*
 * Serializable record of one makeup day; note has a null default, so serialized input may omit it.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class MakeupDay(
    val date: String,
    val weekday: Int,
    val note: String? = null
)
