/*
 * Settings record whose properties all have defaults, so kotlinx.serialization decoding falls back
 * to these values for any omitted key.
 */
package com.selrovan.android.notice

import kotlinx.serialization.Serializable

/**
 * The annotation has kotlinx.serialization generate this class's serializer; copy() and equality
 * come from the data class.
 */
@Serializable
data class NoticeConfig(
    val enabled: Boolean = true,
    val packages: List<String> = listOf(
        "com.tencent.mobileqq",
        "com.tencent.tim",
        "com.tencent.qqlite",
    ),
    val groupWhitelist: List<String> = emptyList(),
    val groupBlacklist: List<String> = emptyList(),
    val minScore: Int = 2,
    val defaultDaysAhead: Int = 1,
    val category: String = "通知",
    val titlePrefix: String = "",
    val dedupDays: Int = 1,
    val extraKeywords: List<String> = emptyList(),
    val customWallpapers: List<String> = emptyList(),
    val customBackgrounds: List<String> = emptyList(),
)
