package com.selrovan.android.notice

/** 解析选项 */
data class ParserOptions(
    val groupWhitelist: List<String> = emptyList(),
    val groupBlacklist: List<String> = emptyList(),
    val minScore: Int = 2,
    val defaultDaysAhead: Int = 1,
    val category: String = "通知",
    val titlePrefix: String = "",
    val maxTitle: Int = 40,
    val extraKeywords: List<String> = emptyList(),
)
