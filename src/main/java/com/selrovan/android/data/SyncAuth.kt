package com.selrovan.android.data

/** 同步账号：token + 用户名。 */
data class SyncAuth(val token: String, val username: String)
