/*
 * Pure operations on memo lists: each returns a new list or AppData, so callers must keep the
 * result. add appends, and ordering is applied only by recent through displayOrder.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.MemoItem
import java.time.Instant

/**
 * In displayOrder a null createdAt compares as the empty string, so it sorts after dated memos
 * that have the same flags.
 */
object MemosLogic {
  /** 排序：重要优先 → 未完成优先 → 新的在前。 */
  val displayOrder: Comparator<MemoItem> =
    compareByDescending<MemoItem> { it.important }
      .thenBy { it.done }
      .thenByDescending { it.createdAt ?: "" }

  fun add(list: List<MemoItem>, content: String, instant: Instant = Instant.now()): List<MemoItem> {
    val c = content.trim()
    require(c.isNotEmpty()) { "备忘内容不能为空" }
    return list + MemoItem(
      id = makeId("memo", instant),
      content = c,
      createdAt = nowIso(instant),
      important = false,
      done = false,
    )
  }

  /**
   * Drops every memo with this id, including duplicates.
   */
  fun remove(list: List<MemoItem>, id: String): List<MemoItem> = list.filter { it.id != id }

  /** 删除一条备忘后的整份数据。 */
  fun deleteAction(data: AppData, m: MemoItem): AppData = data.copy(memos = remove(data.memos, m.id))

  fun toggleDone(list: List<MemoItem>, id: String): List<MemoItem> =
    list.map { if (it.id == id) it.copy(done = !it.done) else it }

  fun toggleImportant(list: List<MemoItem>, id: String): List<MemoItem> =
    list.map { if (it.id == id) it.copy(important = !it.important) else it }

  fun recent(list: List<MemoItem>, n: Int = 5): List<MemoItem> = list.sortedWith(displayOrder).take(n)

  fun search(list: List<MemoItem>, keyword: String): List<MemoItem> {
    val k = keyword.trim().lowercase()
    // A blank keyword returns the list unfiltered; otherwise matching is a case-insensitive
    // substring test.
    if (k.isEmpty()) return list
    return list.filter { it.content.lowercase().contains(k) }
  }
}
