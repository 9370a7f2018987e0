/*
 * Finds records whose remote copy came back newer than the local copy during a sync, and keeps
 * them in a capped conflict log. diff pairs the pre-sync local list with the post-sync list by
 * (kind, id). merge folds new conflicts into the stored log, newest first. The other helpers trim
 * the log and label its entries for display.
 */
package com.selrovan.android.data

import android.content.Context

/**
 * 同步记录 & 冲突日志的纯逻辑。
 */
object SyncHistory {
    /**
     * 一次同步里发生的"远端记录的 [updatedAt] 比本地一侧的新"，记入冲突日志。
     *
     * @param now 记账用的"当前时间"（由调用方传入）。
     */
    fun diff(
        before: List<SyncItem>,
        after: List<SyncItem>,
        now: Long,
    ): List<Conflict> {
        // If before has duplicate keys, the last item with that key wins.
        val beforeByKey = before.associateBy { it.kind to it.id }
        val out = mutableListOf<Conflict>()
        for (remote in after) {
            // Records present on only one side are skipped, because a conflict needs both copies.
            val local = beforeByKey[remote.kind to remote.id] ?: continue
            if (local.deletedAt != null) continue // 本地已删的不记
            if (remote.deletedAt != null) continue // 远端是墓碑的不记
            // Equal timestamps are not conflicts: local 100 and remote 150 logs one entry, while
            // 150 and 150 logs none.
            if (remote.updatedAt > local.updatedAt) {
                out.add(
                    Conflict(
                        kind = remote.kind,
                        id = remote.id,
                        localAt = local.updatedAt,
                        remoteAt = remote.updatedAt,
                        localBody = local.body.toString(),
                        at = now,
                    ),
                )
            }
        }
        return out
    }

    /**
     * 把一组新发现的冲突合并进已有的 [old] 集合，按 (kind, id) 去重——同一条记录重复出现时，
     * 后放入的（[fresh] 里的）覆盖先前的。输出按 [at] 倒序，最多保留 [MAX_ENTRIES] 条。
     */
    fun merge(old: List<Conflict>, fresh: List<Conflict>): List<Conflict> {
        // When nothing is new and the log is within the cap, the same list is returned without
        // re-sorting.
        if (fresh.isEmpty() && old.size <= MAX_ENTRIES) return old
        val map = LinkedHashMap<Pair<String, String>, Conflict>()
        for (c in old) map[c.kind to c.id] = c
        for (c in fresh) map[c.kind to c.id] = c
        // For example, 95 old entries plus 10 fresh ones with new keys make 105, and the 100 with
        // the largest at are kept.
        return map.values.sortedByDescending { it.at }.take(MAX_ENTRIES)
    }

    /** 只取 [n] 条最新的。 */
    fun recent(entries: List<Conflict>, n: Int = 20): List<Conflict> =
        entries.sortedByDescending { it.at }.take(n)

    /** 本机存下的冲突日志。 */
    fun conflicts(context: Context): List<Conflict> = SyncAccountStore.history(context)

    /**
     * 「改回我那版」要写回的东西：(提示语, 冲突本身)。学期和节次不支持单条还原，返回 null。
     */
    fun conflictAsRestorePayload(c: Conflict): Pair<String, Conflict>? =
        if (c.kind == "semesters" || c.kind == "course_slots") null
        else "已改回「${c.kindLabel}」里那一版，正在上传" to c

    /** 人读的种类名；不认识的种类原样返回。 */
    fun kindLabelOf(kind: String): String = when (kind) {
        "habits" -> "习惯"
        "memos" -> "备忘"
        "todos" -> "待办"
        "countdowns" -> "倒数日"
        "semesters" -> "学期"
        "course_slots" -> "节次"
        "materials" -> "资料"
        "exams" -> "考试"
        "medicines" -> "用药"
        "folders" -> "收藏夹"
        "courses" -> "课程"
        else -> kind
    }

    data class Conflict(
        val kind: String,
        val id: String,
        val localAt: Long,
        val remoteAt: Long,
        val localBody: String,
        /** 冲突被发现的时间戳（ms）。同步一批里所有冲突共用一个。 */
        val at: Long,
    ) {
        /**
         * Recomputed on each access from kind.
         */
        val kindLabel: String get() = kindLabelOf(kind)
    }

    /** 单设备冲突日志的容量上限——超过就裁到最新的 N 条。 */
    const val MAX_ENTRIES = 100
}
