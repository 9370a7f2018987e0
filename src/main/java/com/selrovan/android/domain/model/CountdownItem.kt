/*
 * Serializable named countdown entry whose fields all default to empty strings.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class CountdownItem(
    val id: String = "",
    val name: String = "",
    val date: String = ""
)
