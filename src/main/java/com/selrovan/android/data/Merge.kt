package com.selrovan.android.data

/**
 * Delta-sync merge.
 *
 * ── Merge rules ─────────────────────────────────────────────────────────────
 *  1. UNION every id from local + remote.
 *  2. On id collision keep the larger `updatedAt`; on a tie the local copy wins.
 *  3. Tombstones propagate: an item with non-null `deletedAt` survives if
 *     it wins by the timestamp rule.
 *
 * The merge is deterministic and symmetric: merge(a, b).size == merge(b, a).size.
 */
object Merge {

    /** Aggregate counter for [mergeSnapshot]'s post-merge stats. */
    data class Stats(
        val added: Int,
        val updated: Int,
        val deleted: Int
    ) {
        val total: Int get() = added + updated + deleted
    }

    /**
     * Merge keyed on id. Returns the union with per-id winner
     * resolved by [SyncItem.updatedAt]. The result order is "local-first,
     * then remote-only".
     */
    fun mergeById(local: List<SyncItem>, remote: List<SyncItem>): List<SyncItem> {
        val map = LinkedHashMap<String, SyncItem>()
        for (item in local) map[item.id] = item
        for (item in remote) {
            val existing = map[item.id]
            if (existing == null || item.updatedAt > existing.updatedAt) {
                map[item.id] = item
            }
        }
        return map.values.toList()
    }

    /**
     * Merges local and remote and reports how many items were added,
     * updated or deleted. Counts compare local vs merged.
     */
    fun mergeSnapshot(local: List<SyncItem>, remote: List<SyncItem>): Pair<List<SyncItem>, Stats> {
        val byId = LinkedHashMap<String, SyncItem>()
        for (t in local) byId[t.id] = t
        val merged = mergeById(local, remote)

        var added = 0
        var updated = 0
        var deleted = 0
        for (m in merged) {
            val before = byId[m.id]
            if (before == null) {
                if (m.deletedAt == null) added += 1
                else deleted += 1
            } else if (m.deletedAt != null && before.deletedAt == null) {
                deleted += 1
            } else if (m != before) {
                updated += 1
            }
        }
        return merged to Stats(added = added, updated = updated, deleted = deleted)
    }

    /**
     * Strip tombstones.
     */
    fun visible(items: List<SyncItem>): List<SyncItem> =
        items.filter { it.deletedAt == null }
}
