/*
 * Serializable habit record; every field has a default, so kotlinx.serialization can decode input
 * that omits any key.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * EncodeDefault is experimental kotlinx.serialization API, so using it on backfilled needs this
 * opt-in.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class HabitItem(
    val id: String = "",
    val name: String = "",
    val createdAt: String? = null,
    val logs: List<String> = emptyList(),
    val weeklyGoal: Int? = null,
    // Written only when set, even if defaults are encoded
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val backfilled: List<String>? = null,
)
