/*
 * Serializable memo record whose fields all have defaults, so decoding tolerates missing keys.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class MemoItem(
    val id: String = "",
    val content: String = "",
    val createdAt: String? = null,
    val done: Boolean = false,       // ★ 标记完成
    val important: Boolean = false,  // ★ 标记重要
)
