/*
 * Holds one serializable record with a name, medicine list, schedule entries and reminder times.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any of them.
 */
@Serializable
data class SickItem(
    val id: String = "",
    val active: Boolean = true,
    val name: String = "",
    val startDate: String = "",
    val doseMode: Int = 3,
    val slot: String = "morning",
    val schedule: List<String> = emptyList(),
    val remindAt: List<String> = emptyList(),
    val medicines: List<SickMed> = emptyList(),
    val remind: Boolean = false,
    val logs: List<String> = emptyList(),
)
