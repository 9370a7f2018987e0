package com.selrovan.android.notice

import java.time.LocalDate

/** 单条识别结果 */
data class ParsedNotice(
    val ok: Boolean,                  // 是否通知类
    val title: String = "",
    val date: LocalDate? = null,
    val time: String? = null,
    val priority: String? = null,
    val category: String = "通知",
    val score: Int = 0,
    val reason: String? = null,
    val matched: List<String> = emptyList(),
    val dedupKey: String = "",
    val kind: NoticeKind = NoticeKind.OTHER,
)
