/*
 * Serializable folder record; every field has a default, so kotlinx.serialization can decode input
 * that omits any key.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class FolderItem(
    val id: String = "",
    val name: String = "",
    val parentId: String? = null,
)
