/*
 * Provides stateless operations on immutable lists of folders and materials, where each edit
 * returns a new list and throws IllegalArgumentException for an unknown or duplicate id. Items
 * pass through normalizeFolder or normalizeMaterial when added, and materials are normalized again
 * on update. Folders form a hierarchy through parentId, which is used for tree building, subtree
 * collection and cycle checks. Plans are matched against date keys by comparing strings, and
 * LocalDate.parse is used for the weekly rule, so keys must be ISO yyyy-MM-dd for the ordering to
 * hold.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.FolderItem
import com.selrovan.android.domain.model.MaterialItem
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit

object MaterialsLogic {

    /**
     * normalizeMaterial replaces any other value with "once", and dueForDate and completePlan
     * branch on exactly these strings.
     */
    val REPEAT_TYPES = listOf("once", "daily", "weekly", "range", "weekdays")
    /**
     * sortMaterials treats "default" and any unlisted mode the same way, returning the items in
     * their input order.
     */
    val SORT_MODES = listOf("default", "time-desc", "time-asc", "alpha", "alpha-desc")

    /**
     * Rejects a blank name before trimming it, and generates an id with prefix "f" from the
     * instant only when the input id is empty.
     */
    fun normalizeFolder(input: FolderItem, instant: Instant = Instant.now()): FolderItem {
        require(input.name.trim().isNotEmpty()) { "文件夹名称不能为空" }
        val name = input.name.trim()
        // 空或全空白的 parentId 规整为 null（null 表示根目录）。
        val parentId = input.parentId?.ifBlank { null }
        return input.copy(
            id = input.id.ifEmpty { makeId("f", instant) },
            name = name,
            parentId = parentId,
        )
    }

    /**
     * Unknown types fall back to "link", so "video" becomes "link". Tags are trimmed and empties
     * dropped, invalid dates become null, and weekdays are limited to 1..7, deduplicated and
     * sorted, so [3, 9, 1, 3] becomes [1, 3].
     */
    fun normalizeMaterial(input: MaterialItem, instant: Instant = Instant.now()): MaterialItem {
        val title = input.title.trim()
        require(title.isNotEmpty()) { "资料标题不能为空" }
        val type = when (input.type) {
            "note", "both" -> input.type
            else -> "link"
        }
        val id = input.id.ifEmpty { makeId("m", instant) }
        val folderId = input.folderId?.ifBlank { null }
        val tags = input.tags.map { it.trim() }.filter { it.isNotEmpty() }
        val planDate = input.planDate?.takeIf { isValidDate(it) }
        val planEnd = input.planEnd?.takeIf { isValidDate(it) }
        val planWeekdays = input.planWeekdays.filter { it in 1..7 }.distinct().sorted()
        val repeat = if (input.repeat in REPEAT_TYPES) input.repeat else "once"
        return input.copy(
            id = id,
            title = title,
            type = type,
            folderId = folderId,
            tags = tags,
            planDate = planDate,
            planEnd = planEnd,
            planWeekdays = planWeekdays,
            repeat = repeat,
        )
    }

    // ---- folders ----

    fun addFolder(folders: List<FolderItem>, input: FolderItem, instant: Instant = Instant.now()): List<FolderItem> {
        // The duplicate check runs after normalization, so an input with an empty id is compared
        // using its generated id.
        val f = normalizeFolder(input, instant)
        if (folders.any { it.id == f.id }) throw IllegalArgumentException("文件夹已存在")
        return folders + f
    }

    fun renameFolder(folders: List<FolderItem>, id: String, name: String): List<FolderItem> {
        // The existence check comes before the name check, so an unknown id reports "not found"
        // even when the name is also blank.
        val folder = folders.find { it.id == id } ?: throw IllegalArgumentException("文件夹不存在")
        require(name.trim().isNotEmpty()) { "文件夹名称不能为空" }
        return folders.map { if (it.id == id) folder.copy(name = name.trim()) else it }
    }

    fun removeFolder(
        folders: List<FolderItem>,
        materials: List<MaterialItem>,
        id: String,
    ): Pair<List<FolderItem>, List<MaterialItem>> {
        // Materials inside the removed subtree are deleted rather than moved to the root.
        // Materials with a null folderId are never in the set, so they are always kept.
        folders.find { it.id == id } ?: throw IllegalArgumentException("文件夹不存在")
        // Collect all descendant folder ids so nested folders are deleted too.
        val subTree = mutableSetOf<String>()
        collectFolderTree(subTree, folders, id)
        val nextFolders = folders.filter { it.id !in subTree }
        val nextMaterials = materials.filter { it.folderId !in subTree }
        return nextFolders to nextMaterials
    }

    /**
     * Adds the id, then recurses into every folder whose parentId equals it, scanning the whole
     * folder list at each node.
     */
    private fun collectFolderTree(acc: MutableSet<String>, folders: List<FolderItem>, id: String) {
        acc += id
        folders.filter { it.parentId == id }.forEach { collectFolderTree(acc, folders, it.id) }
    }

    /**
     * directCount counts only materials stored directly in this folder, while totalCount also adds
     * every descendant's totalCount.
     */
    data class FolderNode(
        val folder: FolderItem,
        val children: List<FolderNode>,
        val directCount: Int,
        val totalCount: Int,
    )

    /**
     * Starts from the roots (parentId null), so a folder whose parentId names a missing folder
     * never appears. Example: root A holds 2 materials and its child B holds 3, giving A
     * directCount 2 and totalCount 5.
     */
    fun buildFolderTree(folders: List<FolderItem>, materials: List<MaterialItem>, parentId: String? = null): List<FolderNode> {
        return folders
            .filter { it.parentId == parentId }
            .map { folder ->
                val children = buildFolderTree(folders, materials, folder.id)
                val directCount = materials.count { it.folderId == folder.id }
                val totalCount = directCount + children.sumOf { it.totalCount }
                FolderNode(folder, children, directCount, totalCount)
            }
    }

    // True if setting `folderId`'s parent to `newParentId` would form a cycle.
    // Walks up the parent chain from `newParentId` using an explicit visited set.
    fun wouldCreateCycle(folders: List<FolderItem>, folderId: String, newParentId: String?): Boolean {
        // Moving a folder to the root can never close a loop.
        if (newParentId == null) return false
        val visited = mutableSetOf<String>()
        var cur: String? = newParentId
        while (cur != null) {
            if (cur == folderId) return true
            if (!visited.add(cur)) return true  // defensive: existing bad chain
            // Steps to the current folder's parent; a parent id with no matching folder yields
            // null and ends the walk with false. Example: with A at the root and B under A, moving
            // A under B visits B and then A, so it returns true.
            cur = folders.firstOrNull { it.id == cur }?.parentId
        }
        return false
    }

    fun moveFolder(folders: List<FolderItem>, id: String, newParentId: String?): List<FolderItem> {
        folders.find { it.id == id } ?: throw IllegalArgumentException("文件夹不存在")
        if (wouldCreateCycle(folders, id, newParentId))
            throw IllegalArgumentException("不能移动到自己的子文件夹下")
        return folders.map { if (it.id == id) it.copy(parentId = newParentId) else it }
    }

    // ---- materials ----

    fun addMaterial(list: List<MaterialItem>, input: MaterialItem, instant: Instant = Instant.now()): List<MaterialItem> {
        val m = normalizeMaterial(input, instant)
        if (list.any { it.id == m.id }) throw IllegalArgumentException("资料已存在")
        return list + m
    }

    /**
     * The whole stored item is replaced by the normalized patch with the id forced, so the result
     * keeps no fields from the old item.
     */
    fun updateMaterial(list: List<MaterialItem>, id: String, patch: MaterialItem): List<MaterialItem> {
        list.find { it.id == id } ?: throw IllegalArgumentException("资料不存在")
        return list.map { if (it.id == id) normalizeMaterial(patch.copy(id = id)) else it }
    }

    fun removeMaterial(list: List<MaterialItem>, id: String): List<MaterialItem> {
        list.find { it.id == id } ?: throw IllegalArgumentException("资料不存在")
        return list.filter { it.id != id }
    }

    fun moveMaterial(list: List<MaterialItem>, id: String, folderId: String?): List<MaterialItem> {
        list.find { it.id == id } ?: throw IllegalArgumentException("资料不存在")
        // folderId is stored as given, without the blank-to-null step that normalizeMaterial
        // applies.
        return list.map { if (it.id == id) it.copy(folderId = folderId) else it }
    }

    private val IMAGE_EXTS = listOf(".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp")

    /**
     * Matches the suffix without regard to case, so "Photo.JPG" is true and "a.jpg.txt" is false.
     */
    fun isImageAttachment(name: String?): Boolean {
        if (name == null) return false
        val lower = name.lowercase()
        return IMAGE_EXTS.any { lower.endsWith(it) }
    }

    fun toggleLock(list: List<MaterialItem>, id: String): List<MaterialItem> {
        list.find { it.id == id } ?: throw IllegalArgumentException("资料不存在")
        return list.map { if (it.id == id) it.copy(locked = !it.locked) else it }
    }

    fun searchMaterials(list: List<MaterialItem>, keyword: String): List<MaterialItem> {
        // A blank keyword returns the list unchanged. Because the fields are joined with spaces, a
        // keyword can also match text that spans the end of one field and the start of the next.
        val k = keyword.trim().lowercase()
        if (k.isEmpty()) return list
        return list.filter { m ->
            listOf(
                m.title,
                m.url ?: "",
                m.content ?: "",
                m.note ?: "",
                m.tags.joinToString(" "),
            ).joinToString(" ").lowercase().contains(k)
        }
    }

    /**
     * Matches folderId exactly, so null returns only root materials and descendants are never
     * included.
     */
    fun byFolder(list: List<MaterialItem>, folderId: String?): List<MaterialItem> =
        list.filter { it.folderId == folderId }

    /** 按文件夹取（递归含子文件夹）：返回 folderId 落在该文件夹子树（自身 + 所有后代文件夹）内的资料；
     *  folderId 为 null 时返回不属于任何文件夹的资料。 */
    fun byFolderRecursive(folders: List<FolderItem>, materials: List<MaterialItem>, folderId: String?): List<MaterialItem> {
        if (folderId == null) return materials.filter { it.folderId == null }
        val subtree = mutableSetOf<String>()
        collectSubtreeIds(subtree, folders, folderId)
        return materials.filter { it.folderId in subtree }
    }

    /** 子树 id 集合：从 id 经 parentId 向下展开，包含自身。 */
    private fun collectSubtreeIds(subtree: MutableSet<String>, folders: List<FolderItem>, id: String) {
        subtree += id
        folders.filter { it.parentId == id }.forEach { collectSubtreeIds(subtree, folders, it.id) }
    }

    /**
     * The time modes compare createdAt as strings and append the items without a time at the end
     * in input order. The alpha modes use natural String order, which is case-sensitive.
     */
    fun sortMaterials(list: List<MaterialItem>, mode: String): List<MaterialItem> {
        val items = list.toMutableList()
        val hasTime = items.filter { !it.createdAt.isNullOrEmpty() }
        val noTime = items.filter { it.createdAt.isNullOrEmpty() }
        return when (mode) {
            "time-desc" -> hasTime.sortedByDescending { it.createdAt } + noTime
            "time-asc" -> hasTime.sortedBy { it.createdAt } + noTime
            "alpha" -> items.sortedBy { it.title }
            "alpha-desc" -> items.sortedByDescending { it.title }
            else -> items
        }
    }

    /**
     * Materials without a planDate are skipped, unknown repeat values match nothing, and each hit
     * is paired with the queried dateKey.
     */
    fun dueForDate(materials: List<MaterialItem>, dateKey: String): List<Pair<MaterialItem, String>> {
        val result = mutableListOf<Pair<MaterialItem, String>>()
        for (it in materials) {
            val d = it.planDate ?: continue
            when (it.repeat) {
                "once" -> if (d == dateKey) result += it to dateKey
                "daily" -> if (d <= dateKey) result += it to dateKey
                "range" -> if (it.planEnd != null && dateKey >= d && dateKey <= it.planEnd) result += it to dateKey
                "weekly" -> {
                    val start = LocalDate.parse(d)
                    val date = LocalDate.parse(dateKey)
                    // Example: a date 14 days after the start is due because 14 % 7 == 0, while
                    // one 10 days after is not. LocalDate.parse throws on keys that are not ISO
                    // dates.
                    if (date >= start && ChronoUnit.DAYS.between(start, date) % 7 == 0L) result += it to dateKey
                }
                "weekdays" -> {
                    // The item is due on or after planDate, and only when the key's weekday is in
                    // the stored list.
                    if (dateKey >= d && it.planWeekdays.contains(weekdayOf(dateKey))) result += it to dateKey
                }
            }
        }
        return result
    }

    fun dueCount(materials: List<MaterialItem>, dateKey: String): Int = dueForDate(materials, dateKey).size

    /**
     * Next dates are counted from todayKey rather than from the old planDate, and each result
     * passes through updateMaterial, so it is normalized again. Unknown repeat values leave the
     * list unchanged.
     */
    fun completePlan(list: List<MaterialItem>, id: String, todayKey: String): List<MaterialItem> {
        val m = list.find { it.id == id } ?: throw IllegalArgumentException("资料不存在")
        return when (m.repeat) {
            "once" -> updateMaterial(list, id, m.copy(planDate = null, planEnd = null, repeat = "once", planWeekdays = emptyList()))
            "daily" -> updateMaterial(list, id, m.copy(planDate = addDays(todayKey, 1L)))
            "weekly" -> updateMaterial(list, id, m.copy(planDate = addDays(todayKey, 7L)))
            "range" -> {
                val next = addDays(todayKey, 1L)
                // Example: if planEnd is tomorrow the plan continues to tomorrow, but if planEnd
                // is today the plan is cleared and reset to "once".
                if (m.planEnd != null && next > m.planEnd) {
                    updateMaterial(list, id, m.copy(planDate = null, planEnd = null, repeat = "once"))
                } else {
                    updateMaterial(list, id, m.copy(planDate = next))
                }
            }
            "weekdays" -> {
                val sorted = m.planWeekdays.sorted()
                var next = addDays(todayKey, 1L)
                // Starting from tomorrow, advances one day at a time until a listed weekday is
                // found. return@repeat only ends the current pass, so later passes leave next
                // unchanged. With an empty list, next ends 15 days after today.
                repeat(14) {
                    if (sorted.contains(weekdayOf(next))) return@repeat
                    next = addDays(next, 1L)
                }
                updateMaterial(list, id, m.copy(planDate = next))
            }
            else -> list
        }
    }

    // ---- stats & recent ----

    fun totalCount(list: List<MaterialItem>): Int = list.size

    /**
     * Keeps only items with a createdAt value, sorts them newest first by string order and takes
     * at most n. take throws if n is negative.
     */
    fun recentMaterials(list: List<MaterialItem>, n: Int = 5): List<MaterialItem> =
        list.filter { !it.createdAt.isNullOrEmpty() }
            .sortedByDescending { it.createdAt }
            .take(n)
}
