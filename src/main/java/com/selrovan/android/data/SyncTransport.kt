package com.selrovan.android.data

import kotlinx.serialization.json.JsonObject

/**
 * 同步传输层抽象；真后端用 [HttpSyncTransport]。
 */
interface SyncTransport {
    /** 注册：成功返回 [SyncAuth]（含 token）。 */
    suspend fun register(username: String, password: String): SyncAuth

    /** 登录：成功返回 [SyncAuth]。 */
    suspend fun login(username: String, password: String): SyncAuth

    /** 吊销本会话 token（退出登录）。 */
    suspend fun logout(token: String)

    /** 收：`since` 为增量游标。 */
    suspend fun pull(token: String, since: Long?): SyncPull

    /** 推送本端条目。 */
    suspend fun push(
        token: String,
        items: List<SyncItem>,
        settings: JsonObject?,
        settingsAt: Long,
    ): SyncPush
}
