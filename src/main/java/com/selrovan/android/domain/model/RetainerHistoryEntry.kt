/*
 * Serializable record of a date string and a number that defaults to 1.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class RetainerHistoryEntry(
    val date: String = "",
    val number: Int = 1,
)
