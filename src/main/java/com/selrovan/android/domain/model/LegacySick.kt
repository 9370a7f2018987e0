/*
 * Serializable state record where every property has a default, so input missing any field still
 * decodes.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class LegacySick(
    val active: Boolean = false,
    val name: String = "",
    val dosePerDay: Int? = null,
    val startDate: String = "",
    val schedule: List<String> = emptyList(),
    val medicines: List<SickMed> = emptyList(),
    val remind: Boolean = false,
    val logs: List<String> = emptyList(),
)
