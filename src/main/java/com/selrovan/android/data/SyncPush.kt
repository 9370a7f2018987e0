package com.selrovan.android.data

/** 推送结果。 */
data class SyncPush(val accepted: Int, val serverTime: Long)
