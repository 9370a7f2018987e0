package com.selrovan.android.notice

import kotlinx.serialization.Serializable

/** 通知监听日志条目。 */
@Serializable
data class NoticeLogEntry(
    val at: String = "",
    val atMs: Long = 0L,
    val status: String = "",
    val reason: String? = null,
    val group: String = "",
    val title: String = "",
    val date: String? = null,
    val time: String? = null,
    val score: Int = 0,
    val rawText: String = "",
)
