/*
 * Serializable state with a nullable lastChange, a number defaulting to 1, and a list of
 * RetainerHistoryEntry records that starts empty.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class RetainerState(
    val lastChange: String? = null,
    val number: Int = 1,
    val history: List<RetainerHistoryEntry> = emptyList(),
)
