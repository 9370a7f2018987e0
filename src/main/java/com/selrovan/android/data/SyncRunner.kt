/*
 * Runs account actions and one incremental sync round against a session stored in
 * SyncAccountStore. auth and syncOnce read the server address (and the token), build an
 * HttpSyncTransport, and report missing setup or any error as a failed Result. syncWith snapshots
 * the repository, tags each item with its local changed_at, exchanges them through SyncClient,
 * merges the returned items back, records conflicts, and advances the cursor as its last step.
 */
package com.selrovan.android.data

import android.content.Context

/**
 * 同步的编排入口——凭会话登录态，经 [HttpSyncTransport] 跑一整轮增量同步，
 * 把「登录 → 同步一次」串成一个能力。[syncWith] 注入 [SyncTransport]。
 */
object SyncRunner {

    /**
     * 注册或登录（[register] 切换）。成功即把会话持久化（[SyncAccountStore]），
     * 返回这次拿到的 [SyncAuth]；
     * 失败（服务地址没填 / 服务端拒绝 / 网络不通）返回带异常的失败。
     */
    suspend fun auth(
        context: Context,
        register: Boolean,
        username: String,
        password: String,
    ): Result<SyncAuth> = runCatching {
        val base = SyncAccountStore.baseUrl(context)
        // The throw happens inside runCatching, so the caller gets a failed Result instead of an
        // exception.
        if (base.isBlank()) throw HttpSyncTransport.SyncException(0, "还没填服务端地址")
        val transport = HttpSyncTransport(base)
        val auth = if (register) transport.register(username, password)
        else transport.login(username, password)
        // Stores the username the server returns in auth, not the one passed in.
        SyncAccountStore.setUsername(context, auth.username)
        SyncAccountStore.setToken(context, auth.token)
        auth
    }

    /**
     * 退出登录：尽力在服务端吊销 token，但不管成败都清本地会话。
     * 吊销失败不阻塞。
     */
    suspend fun logout(context: Context) {
        val base = SyncAccountStore.baseUrl(context)
        val token = SyncAccountStore.token(context)
        if (base.isNotBlank() && token.isNotBlank()) {
            // Revocation errors are swallowed, so the local session is still cleared afterwards.
            runCatching { HttpSyncTransport(base).logout(token) }
        }
        SyncAccountStore.logout(context)
    }

    /**
     * 跑一轮增量同步。
     * 未设地址、未登录或同步出错时返回失败的 [Result]。
     */
    suspend fun syncOnce(context: Context, repo: LifeRepository): Result<SyncRound> = runCatching {
        val base = SyncAccountStore.baseUrl(context)
        if (base.isBlank()) throw HttpSyncTransport.SyncException(0, "还没填服务端地址")
        val token = SyncAccountStore.token(context)
        // Uses 401, the same status as an unauthorized server reply.
        if (token.isBlank()) throw HttpSyncTransport.SyncException(401, "还没登录")
        val transport: SyncTransport = HttpSyncTransport(base)
        syncWith(context, repo, transport, token)
    }

    /**
     * 实际的同步一轮（传输层可注入）。游标用 [SyncAccountStore.since]；合入本地用
     * [SyncMerge.mergeInto]；有冲突则落桶；游标/时间在整轮成功后才写。
     */
    internal suspend fun syncWith(
        context: Context,
        repo: LifeRepository,
        transport: SyncTransport,
        token: String,
    ): SyncRound {
        val data = repo.snapshot()
        val times = repo.syncTimes()
        // 本端全部条目，各带本地记录的 changed_at（没有记录则为 0）。
        val local = SyncPayload.toItems(data) { kind, id -> times[kind to id]?.first ?: 0L }
        // A stored cursor of 0 or below becomes null, so the round passes no cursor.
        val since = SyncAccountStore.since(context).takeIf { it > 0 }
        val round = SyncClient.sync(transport, token, local, since)
        SyncMerge.mergeInto(repo, data, round.items)
        // 冲突落桶。
        val conflicts = SyncHistory.diff(local, round.items, System.currentTimeMillis())
        if (conflicts.isNotEmpty()) SyncAccountStore.pushConflicts(context, conflicts)
        // 整轮成功才前进游标并记本轮完成时间。
        SyncAccountStore.setSince(context, round.since)
        SyncAccountStore.setLastSyncAt(context, System.currentTimeMillis())
        return round
    }

    /** 是否已就绪可同步：服务地址已填且已登录。 */
    fun ready(context: Context): Boolean =
        SyncAccountStore.baseUrl(context).isNotBlank() && SyncAccountStore.loggedIn(context)
}
