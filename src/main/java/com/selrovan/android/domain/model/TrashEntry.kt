package com.selrovan.android.domain.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The item field keeps raw JSON of any shape, and every field has a default, so partial input
 * still decodes.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class TrashEntry(
    val id: String = "",
    val type: String = "",
    val item: JsonElement? = null,
    // Left out of the output while empty, even when defaults are encoded
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val itemJson: String = "",
    val deletedAt: String? = null,
)
