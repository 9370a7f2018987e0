/*
 * Holds one synced record, keyed by kind and id; a non-null deletedAt marks it deleted.
 */
package com.selrovan.android.data

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

data class SyncItem(
    val kind: String,
    val id: String,
    val updatedAt: Long,
    val deletedAt: Long? = null,
    val body: JsonElement = JsonNull,
)
