package com.selrovan.android.data

/**
 * 一轮同步的结果。
 * pushed=本轮上传的条数。
 */
data class SyncRound(val items: List<SyncItem>, val stats: Merge.Stats, val since: Long, val more: Boolean, val pushed: Int)
