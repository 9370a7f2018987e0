package com.selrovan.android.data

/** 拉取结果。more=true 表示还有后续 */
data class SyncPull(val items: List<SyncItem>, val serverTime: Long, val more: Boolean)
