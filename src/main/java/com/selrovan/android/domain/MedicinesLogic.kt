/*
 * Pure, stateless helpers for a local medicine list. normalize validates and cleans an item and
 * lifts the legacy flat expiry and count fields into one box; add, update, remove and the box
 * edits return a new list or item instead of changing their input. Reads go through boxList, which
 * returns the stored boxes or a box built from the flat fields, so status, days-left, consumption
 * and stock estimates all work on the same box view. Dates are strings handed to daysBetween and
 * isValidDate, and status is one of "none", "expired", "expiring" or "normal".
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.MedicineBox
import com.selrovan.android.domain.model.MedicineItem
import java.time.Instant

/**
 * MedicinesLogic — 本地库领域 pure helpers.
 *
 * 旧 MedicineItem flat 字段自动升级为 `boxes[0]`。
 */
object MedicinesLogic {

    /**
     * A box whose daysBetween result is from 0 to 30 counts as expiring: 30 gives expiring, 31
     * gives normal.
     */
    const val EXPIRE_SOON_DAYS: Int = 30

    // ── 非正数视为未填写
    private fun numOf(v: Int?): Int? = v?.takeIf { it > 0 }

    // ── normalize(input): 清洁 + 把旧字段升级 boxes[0] ==========================
    fun normalize(input: MedicineItem, instant: Instant = Instant.now()): MedicineItem {
        // Blank or whitespace-only names are rejected before anything else is done; the stored
        // name is trimmed later.
        if (input.name.trim().isEmpty()) throw IllegalArgumentException("药品名称不能为空")

        // A missing id is generated with makeId from the given instant; an existing id is kept, so
        // update and the box edits keep the item's identity.
        val id = if (input.id.isEmpty()) makeId("med", instant) else input.id
        val rawBoxes = input.boxes
        // With no boxes, the flat fields become one box whose id `${id}_bx` matches the box
        // boxList builds, so a box id seen before normalizing still addresses the same box
        // afterwards.
        val sourceBoxes = when {
            rawBoxes.isNotEmpty() -> rawBoxes
            else -> listOf(
                MedicineBox(
                    id = "${id}_bx", // 与 boxList 给这只旧药盒的 id 一致
                    expireDate = input.expireDate?.takeIf { isValidDate(it) },
                    totalCount = numOf(input.totalCount),
                    remainingCount = numOf(input.remainingCount),
                    stockDate = input.stockDate?.takeIf { isValidDate(it) },
                ),
            )
        }

        // Each box is cleaned again: invalid dates become null, counts of zero or less become null
        // through numOf, and an empty id gets a fresh one. Boxes left with no expiry, total or
        // remaining are dropped, so a stockDate alone does not keep a box.
        val normalizedBoxes = sourceBoxes.map { raw ->
            MedicineBox(
                id = raw.id.ifEmpty { "${makeId("med", instant)}_bx" },
                expireDate = raw.expireDate?.takeIf { isValidDate(it) },
                totalCount = numOf(raw.totalCount),
                remainingCount = numOf(raw.remainingCount),
                stockDate = raw.stockDate?.takeIf { isValidDate(it) },
            )
        }.filter { !(it.expireDate == null && it.totalCount == null && it.remainingCount == null) }

        // The flat fields are cleaned but kept alongside boxes; once boxes is non-empty, boxList
        // ignores them.
        return input.copy(
            id = id,
            name = input.name.trim(),
            effect = input.effect.trim(),
            takeOnly = input.takeOnly.trim(),
            stockDate = input.stockDate?.takeIf { isValidDate(it) },
            dosePerDay = numOf(input.dosePerDay),
            dosePerTime = numOf(input.dosePerTime),
            expireDate = input.expireDate?.takeIf { isValidDate(it) },
            totalCount = numOf(input.totalCount),
            remainingCount = numOf(input.remainingCount),
            boxes = normalizedBoxes,
            note = input.note,
        )
    }

    // ── add / update / remove ===============================================
    fun add(list: List<MedicineItem>, input: MedicineItem, instant: Instant = Instant.now()): List<MedicineItem> {
        val item = normalize(input, instant)
        // Duplicates are checked after normalize, so a generated id is compared as well.
        if (list.any { it.id == item.id }) throw IllegalArgumentException("药品已存在")
        return list + item
    }

    fun update(list: List<MedicineItem>, id: String, patch: MedicineItem): List<MedicineItem> {
        if (list.none { it.id == id }) throw IllegalArgumentException("药品不存在")
        // The patch replaces the whole item rather than merging fields, and its id is forced to
        // the target id so normalize keeps it.
        return list.map { if (it.id == id) normalize(patch.copy(id = id)) else it }
    }

    fun remove(list: List<MedicineItem>, id: String): List<MedicineItem> {
        if (list.none { it.id == id }) throw IllegalArgumentException("药品不存在")
        return list.filter { it.id != id }
    }

    // ── boxList(med) ========================================================
    fun boxList(med: MedicineItem?): List<MedicineBox> {
        if (med == null) return emptyList()
        // Stored boxes take priority; the flat fields are used only when there are none.
        if (med.boxes.isNotEmpty()) return med.boxes
        val flat = MedicineBox(
            id = "${med.id}_bx",
            expireDate = med.expireDate,
            totalCount = med.totalCount,
            remainingCount = med.remainingCount,
            stockDate = med.stockDate,
        )
        // A stockDate alone does not produce a box, which matches the filter in normalize.
        val hasAny = flat.expireDate != null || flat.totalCount != null || flat.remainingCount != null
        return if (hasAny) listOf(flat) else emptyList()
    }

    // ── boxStatus(box, today) / boxDaysLeft(box, today) ====================
    fun boxStatus(box: MedicineBox?, today: String): String {
        val ed = box?.expireDate ?: return "none"
        val days = daysBetween(today, ed)
        // For example, -1 gives expired, 0 and 30 give expiring, and 31 gives normal.
        return when {
            days < 0 -> "expired"
            days <= EXPIRE_SOON_DAYS -> "expiring"
            else -> "normal"
        }
    }

    fun boxDaysLeft(box: MedicineBox?, today: String): Int? {
        // A box without an expiry date gives null rather than a number.
        val ed = box?.expireDate ?: return null
        return daysBetween(today, ed)
    }

    // ── statusOf / expireDaysLeft(med, today) ==============================
    fun statusOf(med: MedicineItem?, today: String): String {
        val boxes = boxList(med)
        if (boxes.isEmpty()) return "none"
        val statuses = boxes.map { boxStatus(it, today) }
        // The worst status wins: one expired box marks the whole item expired even when its other
        // boxes are normal.
        return when {
            statuses.contains("expired") -> "expired"
            statuses.contains("expiring") -> "expiring"
            statuses.contains("normal") -> "normal"
            else -> "none"
        }
    }

    fun expireDaysLeft(med: MedicineItem?, today: String): Int? {
        // Only dated boxes count, so undated boxes never shorten the result.
        val dated = boxList(med).filter { it.expireDate != null }
        if (dated.isEmpty()) return null
        // Keeps the lexicographically smallest date string and measures the days to it.
        var min = dated[0].expireDate!!
        for (b in dated.drop(1)) {
            val d = b.expireDate!!
            if (min > d) min = d
        }
        return daysBetween(today, min)
    }

    // ── search / counts ====================================================
    fun searchMedicines(list: List<MedicineItem>, keyword: String): List<MedicineItem> {
        // Matching is a case-insensitive substring search over name, effect and note; a blank
        // keyword returns the list unchanged.
        val q = keyword.trim().lowercase()
        if (q.isEmpty()) return list
        return list.filter { m ->
            val hay = "${m.name} ${m.effect} ${m.note}".lowercase()
            hay.contains(q)
        }
    }

    /**
     * Counts items, not boxes, and uses statusOf, so an item with one expired and one expiring box
     * counts only as expired.
     */
    fun expiringCount(list: List<MedicineItem>, today: String): Int =
        list.count { statusOf(it, today) == "expiring" }

    fun expiredCount(list: List<MedicineItem>, today: String): Int =
        list.count { statusOf(it, today) == "expired" }

    fun doseText(m: MedicineItem): String {
        val parts = mutableListOf<String>()
        m.dosePerDay?.let { parts.add("一天${it}次") }
        m.dosePerTime?.let { parts.add("一次${it}片") }
        val out = parts.joinToString("，")
        // dosePerDay 3 with dosePerTime null gives 一天3次; both null give a dash.
        return if (out.isEmpty()) "—" else out
    }

    fun statusLabel(med: MedicineItem?, today: String): String {
        val status = statusOf(med, today)
        return when {
            status == "expired" -> "已过期"
            // Days left come from the earliest dated box and are clamped to zero.
            status == "expiring" -> "临期 ${maxOf(0, expireDaysLeft(med, today) ?: 0)} 天"
            status == "normal" -> "正常"
            else -> "—"
        }
    }

    // ── Box CRUD =========================================================
    fun addBox(med: MedicineItem, input: MedicineBox, instant: Instant = Instant.now()): MedicineItem {
        // Normalizing first turns a legacy flat item into a box before the new one is appended, so
        // the old data is kept.
        val base = normalize(med, instant)
        // The new box always gets a fresh id and any id on input is ignored; it is appended even
        // when all of its fields end up null.
        val nb = MedicineBox(
            id = "${makeId("med", instant)}_bx",
            expireDate = input.expireDate?.takeIf { isValidDate(it) },
            totalCount = numOf(input.totalCount),
            remainingCount = numOf(input.remainingCount),
            stockDate = input.stockDate?.takeIf { isValidDate(it) },
        )
        return base.copy(boxes = base.boxes + nb)
    }

    fun removeBox(med: MedicineItem, boxId: String, instant: Instant = Instant.now()): MedicineItem {
        val base = normalize(med, instant)
        // An unknown boxId leaves the boxes as they were.
        return base.copy(boxes = base.boxes.filter { it.id != boxId })
    }

    fun validateCounts(box: MedicineBox): String? {
        val r = box.remainingCount; val t = box.totalCount
        // The check applies only when both counts are present.
        if (r != null && t != null && r > t) return "余量不能大于总数"
        return null
    }

    // ── useCandidates / consume / reduceBoxCount ============================
    fun useCandidates(med: MedicineItem, amount: Int, today: String): List<MedicineBox> {
        // Amounts below 1 are treated as 1.
        val amt = maxOf(1, amount)
        val result = boxList(med).filter { box ->
            val r = box.remainingCount ?: -1
            r >= amt && boxStatus(box, today) != "expired"
        }
        // Earliest expiry comes first and undated boxes come last through the 9999-12-31 value.
        return result.sortedBy { box -> box.expireDate ?: "9999-12-31" }
    }

    fun expiredBoxes(med: MedicineItem, today: String): List<MedicineBox> =
        boxList(med).filter { boxStatus(it, today) == "expired" }

    /**
     * remainingAfter is null when the box was not found, and emptied is true only when the count
     * reaches exactly 0.
     */
    data class ConsumeResult(val med: MedicineItem, val emptied: Boolean, val remainingAfter: Int?, val boxId: String)

    fun consumeFromBox(med: MedicineItem, boxId: String, amount: Int, instant: Instant = Instant.now()): ConsumeResult {
        val base = normalize(med, instant)
        val amt = maxOf(1, amount)
        val boxes = base.boxes.toMutableList()
        /**
         * An unknown box id returns the normalized item unchanged instead of throwing.
         */
        val target = boxes.firstOrNull { it.id == boxId } ?: return ConsumeResult(base, false, null, boxId)
        val cur = target.remainingCount ?: 0
        /**
         * A null remaining count counts as 0, so such a box throws for any amount. Remaining 5
         * with amount 2 leaves 3; remaining 2 with amount 2 leaves 0 and sets emptied.
         */
        if (cur < amt) throw IllegalArgumentException("该药盒余量不足")
        val next = cur - amt
        val mapped = boxes.map { b ->
            if (b.id == boxId) b.copy(remainingCount = next) else b
        }
        return ConsumeResult(base.copy(boxes = mapped), emptied = next == 0, remainingAfter = next, boxId = boxId)
    }

    fun reduceBoxCount(med: MedicineItem, boxId: String, amount: Int, instant: Instant = Instant.now()): ConsumeResult {
        val base = normalize(med, instant)
        val amt = maxOf(1, amount)
        val mapped = base.boxes.map { b ->
            if (b.id != boxId) return@map b
            val cur = b.remainingCount ?: 0
            // This clamps at zero instead of throwing: remaining 1 with amount 3 becomes 0, and a
            // null count also becomes 0.
            b.copy(remainingCount = cur - minOf(amt, cur))
        }
        // When boxId is not present, next is null and emptied is false.
        val next = mapped.lastOrNull { it.id == boxId }?.remainingCount
        return ConsumeResult(base.copy(boxes = mapped), emptied = next == 0, remainingAfter = next, boxId = boxId)
    }

    // ── findSameName(list, name, excludeId) ==================================
    fun findSameName(list: List<MedicineItem>, name: String, excludeId: String?): MedicineItem? {
        val n = name.trim()
        if (n.isEmpty()) return null
        // The trimmed name is compared exactly and case-sensitively with stored names; excludeId
        // lets an edit skip the item itself.
        return list.firstOrNull { it.id != excludeId && it.name == n }
    }

    // ── Group + 日消耗 / 可用天数
    fun dailyDose(med: MedicineItem?): Int? {
        val d = med?.dosePerDay; val t = med?.dosePerTime
        if (d == null || t == null) return null
        // Three times a day at two per time gives 6 per day.
        return d * t
    }

    fun daysLeftOf(med: MedicineItem?): Int? {
        val dated = boxList(med).filter { it.remainingCount != null }
        if (dated.isEmpty()) return null
        val daily = dailyDose(med) ?: return null
        // 以最早到期(无日期视为最晚)的药盒余量计算
        val soonest = dated.minBy { it.expireDate ?: "9999-12-31" }
        // Integer division rounds down: 20 remaining at 6 per day gives 3 days.
        return soonest.remainingCount!! / daily
    }

    fun lowStock(med: MedicineItem?): Boolean {
        val days = daysLeftOf(med)
        // Three or fewer days count as low; an unknown dose or stock is never low.
        return days != null && days <= 3
    }

    data class MedicineGroup(val name: String, val items: List<MedicineItem>)

    /**
     * Groups items by exact name in first-seen order, and items keep their list order within a
     * group.
     */
    fun groupMedicines(list: List<MedicineItem>): List<MedicineGroup> {
        val groups = mutableListOf<MedicineGroup>()
        val seen = linkedMapOf<String, MedicineGroup>()
        for (m in list) {
            val ex = seen[m.name]
            if (ex == null) {
                val g = MedicineGroup(m.name, mutableListOf(m))
                seen[m.name] = g
                groups.add(g)
            } else {
                (ex.items as MutableList<MedicineItem>).add(m)
            }
        }
        return groups
    }
}
