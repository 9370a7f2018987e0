/*
 * Runs one sync round: pulls changes since the cursor, merges them with local, pushes back what
 * the server lacks or holds older, and reports the result.
 */
package com.selrovan.android.data

/** 一轮"拉→合并→推"。 */
object SyncClient {

    /**
     * 执行一轮同步：
     * 1. [transport].pull(since) 取服务端变更
     * 2. [Merge.mergeSnapshot] 与本地合并得 merged 快照
     * 3. 把 merged 中服务端没有或比服务端新的条目推回服务端
     * 4. 返回 [SyncRound]：merged、本轮统计、服务端时间、是否还有更多、推送被接受数
     *
     * @param local 合并前的本地快照
     * @param since 上轮同步游标
     */
    suspend fun sync(
        transport: SyncTransport,
        token: String,
        local: List<SyncItem>,
        since: Long?,
    ): SyncRound {
        val pull = transport.pull(token, since)
        val (merged, stats) = Merge.mergeSnapshot(local, pull.items)

        val serverById = pull.items.associateBy { it.id }
        val toPush = merged.filter { item ->
            val remote = serverById[item.id]
            // Equal timestamps are not pushed; a locally newer item, e.g. 200 against 150, is.
            remote == null || item.updatedAt > remote.updatedAt
        }
        // With nothing to push, the server is not called and zero accepted is reported.
        val push = if (toPush.isNotEmpty()) transport.push(token, toPush, null, pull.serverTime) else SyncPush(0, pull.serverTime)

        return SyncRound(merged, stats, pull.serverTime, pull.more, push.accepted)
    }
}
