package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

/**
 * 学习资料。type 为 link / note / both；repeat 为 MaterialsLogic.REPEAT_TYPES 之一。
 */
@Serializable
data class MaterialItem(
    val id: String = "",
    val title: String = "",
    val type: String = "link",
    val url: String? = null,
    val content: String? = null,
    val note: String? = null,
    val folderId: String? = null,
    val tags: List<String> = emptyList(),
    val attachment: String? = null,
    val image: String? = null,
    val planDate: String? = null,
    val planEnd: String? = null,
    val planWeekdays: List<Int> = emptyList(),
    val repeat: String = "once",
    val createdAt: String? = null,
    val locked: Boolean = false,
)
