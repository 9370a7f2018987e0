/*
 * Pure functions for tracking sick records: they repair items and medicine lists, log doses, work
 * out reminder times and display summaries, and build and search archive entries. logDose,
 * itemSummary, syncSickFromMedicine, buildArchiveEntry and recover all run normalizeItem or
 * normalizeList first, so mode, slot, schedule and medicines are fixed before anything is counted
 * or scheduled. Doses are counted by matching the day part of each log stamp to a date key.
 * Reminder times turn "HH:mm" strings into instants in APP_ZONE on the current day. No state is
 * kept, and callers can pass today and an Instant in place of the defaults.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.LegacySick
import com.selrovan.android.domain.model.SickArchiveEntry
import com.selrovan.android.domain.model.SickItem
import com.selrovan.android.domain.model.SickMed
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime

/**
 * 纯函数：生病追踪的含药规则、归档档案、按药刷新作息的模型+校验。
 */
object SickLogic {

    // ===== 按服药模式生成提醒时间 schedule =====
    fun scheduleForMode(mode: Int, slot: String): List<String> = when (mode) {
        // Mode 1 gives one time picked by slot: "evening" gives 20:00 and any other slot gives
        // 08:00. Mode 2 gives two times. Any other mode, including 0 or negative values, gives
        // three.
        1 -> listOf(if (slot == "evening") "20:00" else "08:00")
        2 -> listOf("08:00", "20:00")
        else -> listOf("08:00", "12:00", "18:00")
    }

    // 规范化药品数组
    fun normalizeMedicines(arr: List<SickMed>): List<SickMed> =
        arr
            .filter { it.id.isNotEmpty() && it.name.isNotBlank() }
            .map { SickMed(it.id, it.name.trim(), if (it.perTime > 0) it.perTime else 1) }
            .filter { it.name.isNotEmpty() }

    // 规范化单条生病记录
    fun normalizeItem(input: SickItem, today: String, instant: Instant = Instant.now()): SickItem {
        // A mode outside 1..3 becomes 3, and any slot other than "evening" becomes "morning".
        val mode = if (input.doseMode in 1..3) input.doseMode else 3
        val slot = if (input.slot == "evening") "evening" else "morning"
        // An empty schedule is rebuilt from mode and slot, so mode 2 gives ["08:00","20:00"]. A
        // non-empty schedule is kept and only passed through normalizeSchedule.
        val rawSched = if (input.schedule.isNotEmpty()) input.schedule else scheduleForMode(mode, slot)
        return input.copy(
            id = input.id.ifEmpty { makeId("sk", instant) },
            active = input.active,
            name = input.name.trim(),
            startDate = if (isValidDate(input.startDate)) input.startDate else today,
            doseMode = mode,
            slot = slot,
            schedule = normalizeSchedule(rawSched),
            remindAt = normalizeSchedule(input.remindAt),
            medicines = normalizeMedicines(input.medicines),
            remind = input.remind,
            logs = input.logs.filter { it.isNotBlank() },
        )
    }

    // 新建一个处于服用中的生病记录
    fun createSickItem(input: SickItem, today: String, instant: Instant = Instant.now()): SickItem {
        // Sets active to true and fills an empty startDate with today before normalizing.
        // normalizeItem also replaces an invalid date with today.
        val item = normalizeItem(
            input.copy(active = true, startDate = if (input.startDate.isEmpty()) today else input.startDate),
            today, instant,
        )
        // The check runs after trimming, so a name made only of whitespace makes require throw
        // IllegalArgumentException.
        require(item.name.isNotEmpty()) { "请填写生病名称" }
        return item
    }

    // 把一条生病记录加到列表末尾
    fun addSick(list: List<SickItem>, input: SickItem, today: String, instant: Instant = Instant.now()): List<SickItem> =
        list + createSickItem(input, today, instant)

    // 规范化整张生病表：重做每条合法化 + 丢弃空名称
    fun normalizeList(arr: List<SickItem>, today: String): List<SickItem> =
        arr.map { normalizeItem(it, today) }.filter { it.name.isNotEmpty() }

    // ===== 按药刷新作息 =====
    private fun sameTimes(a: List<String>, b: List<String>): Boolean =
        a.size == b.size && a.zip(b).all { (x, y) -> x == y }

    // 当药品换药/改剂量/改时段后，把对应生病记录的服药模式同步过去（不动 logs）
    fun syncSickFromMedicine(list: List<SickItem>, medId: String, dosePerDay: Int?, today: String): List<SickItem> {
        // A null dose count, or one outside 1..3, returns the same list unchanged.
        if (dosePerDay == null || dosePerDay !in 1..3) return list
        return list.map { item ->
            val s = normalizeItem(item, today)
            // Only records whose first medicine has this id are touched. wasAuto is true only when
            // the schedule still equals the default for its mode and slot, so hand-edited
            // schedules are kept. For example, mode 3 with the default three times and dosePerDay
            // 2 becomes 08:00 and 20:00. Untouched records are returned in their original,
            // unnormalized form.
            if (s.medicines.isNotEmpty() && s.medicines.first().id == medId) {
                val wasAuto = sameTimes(s.schedule, scheduleForMode(s.doseMode, s.slot))
                if (wasAuto && dosePerDay != s.doseMode) {
                    normalizeItem(s.copy(doseMode = dosePerDay, schedule = scheduleForMode(dosePerDay, s.slot)), today)
                } else item
            } else item
        }
    }

    // ===== 兼容老版本：单条 sick → sickList[] =====
    fun migrateLegacySick(legacy: LegacySick?, today: String, instant: Instant = Instant.now()): List<SickItem> {
        // Null, inactive or blank-named legacy data gives an empty list. The mode is the legacy
        // schedule size clamped to 1..3: four times gives mode 3, and an empty schedule gives mode
        // 1, whose schedule normalizeItem then rebuilds.
        if (legacy == null || !legacy.active || legacy.name.isBlank()) return emptyList()
        return listOf(
            normalizeItem(
                SickItem(
                    id = makeId("sk", instant), active = true, name = legacy.name,
                    startDate = if (isValidDate(legacy.startDate)) legacy.startDate else today,
                    doseMode = legacy.schedule.size.coerceIn(1, 3),
                    schedule = legacy.schedule, medicines = legacy.medicines,
                ),
                today, instant,
            ),
        )
    }

    // 记录一次服药，把 nowIso(instant) 追加到日志末尾
    fun logDose(item: SickItem, today: String, instant: Instant = Instant.now()): SickItem {
        // The item is returned normalized even when nothing is logged. A stamp is added only while
        // today's count is below the schedule size, so with two times and two logs today the call
        // does nothing.
        val s = normalizeItem(item, today, instant)
        if (!s.active) return s
        if (doseCountOn(s, today) >= s.schedule.size) return s  // 今天已打满
        return s.copy(logs = s.logs + nowIso(instant))
    }

    // 统计某一天已打卡次数
    fun doseCountOn(item: SickItem, dateKey: String): Int =
        item.logs.count {
            // A stamp whose day part fails to parse counts for no day. Parsing and then calling
            // toString means only canonical yyyy-MM-dd keys match.
            runCatching { LocalDate.parse(dayKeyOfStamp(it)) }.getOrNull()?.toString() == dateKey
        }

    // ===== 提醒（下次服药 / 备忘提醒）=====
    fun nextSlotMillis(item: SickItem, now: Instant = Instant.now()): Long? =
        if (!item.active) null else nextTimeInMillis(item.schedule, now)

    /**
     * remindAt replaces schedule only when it is non-empty. The result is null when the item is
     * inactive or reminders are off.
     */
    fun nextRemindMillis(item: SickItem, now: Instant = Instant.now()): Long? {
        if (!item.active || !item.remind) return null
        val list = if (item.remindAt.isEmpty()) item.schedule else item.remindAt
        return nextTimeInMillis(list, now)
    }

    /**
     * Times are checked in list order, not sorted, so ["20:00","08:00"] at 07:00 gives 20:00.
     * Entries that do not split into two integers are skipped, and LocalTime.of throws for values
     * such as 25:00. Once every time has passed the result is null, with no roll-over to the next
     * day.
     */
    private fun nextTimeInMillis(times: List<String>, now: Instant): Long? {
        val today = now.atZone(APP_ZONE).toLocalDate()
        for (t in times) {
            val hh = t.split(":").getOrNull(0)?.toIntOrNull() ?: continue
            val mm = t.split(":").getOrNull(1)?.toIntOrNull() ?: continue
            val at = today.atTime(LocalTime.of(hh, mm)).atZone(APP_ZONE).toInstant()
            if (at.isAfter(now)) return at.toEpochMilli()
        }
        return null
    }

    // "提醒时间"文本 ;不该提醒返回 null
    fun remindText(item: SickItem, today: String, now: Instant = Instant.now()): String? {
        // When today's quota is met the result is null. Otherwise it shows the next reminder as
        // HH:mm in APP_ZONE. If no reminder is left today, it shows the remaining count: need 3
        // and done 1 gives 2.
        if (!item.active || !item.remind) return null
        val done = doseCountOn(item, today)
        val need = item.schedule.size
        if (done >= need) return null  // 今天已打满,不再提醒
        val nextMs = nextRemindMillis(item, now)
        return if (nextMs != null) {
            val d = Instant.ofEpochMilli(nextMs).atZone(APP_ZONE)
            "提醒 %02d:%02d 吃药".format(d.hour, d.minute)
        } else {
            "今天还有 ${need - done} 次没打卡"
        }
    }

    // ===== 列表展示摘要 =====
    data class SickSummary(
        val item: SickItem, val done: Int, val need: Int, val maxed: Boolean,
        val nextAtMillis: Long?, val nextText: String?, val dueToday: Boolean,
    )

    fun itemSummary(item: SickItem, today: String, now: Instant = Instant.now()): SickSummary {
        /**
         * maxed ignores active, but dueToday also needs the item to be active. remindText gets the
         * normalized copy, so its remind lists are already cleaned.
         */
        val s = normalizeItem(item, today, now)
        val done = doseCountOn(s, today)
        val need = s.schedule.size
        return SickSummary(
            item = s, done = done, need = need, maxed = done >= need,
            nextAtMillis = if (s.active) nextSlotMillis(s, now) else null,
            nextText = remindText(s, today, now),
            dueToday = s.active && done < need,
        )
    }

    // 列表 + 摘要 一次算好
    fun listSummary(list: List<SickItem>, today: String, now: Instant = Instant.now()): List<SickSummary> =
        normalizeList(list, today).map { itemSummary(it, today, now) }

    // ===== 归档档案：恢复 =====
    fun buildArchiveEntry(item: SickItem, today: String): SickArchiveEntry {
        // The end date is today. Medicines become display strings with their per-dose count. The
        // two counts are today's doses and the total number of logs.
        val s = normalizeItem(item, today)
        return SickArchiveEntry(
            s.id, s.name, s.startDate, today,
            s.doseMode, s.schedule,
            s.medicines.map { "${it.name} ×${it.perTime}片" },
            doseCountOn(s, today), s.logs.size,
        )
    }

    data class RecoverResult(val entry: SickArchiveEntry, val rest: List<SickItem>)

    /**
     * Throws IllegalArgumentException when the id is absent. rest is the normalized list with
     * every entry of that id removed, and blank-named records are dropped along the way.
     */
    fun recover(list: List<SickItem>, id: String, today: String): RecoverResult {
        val normalized = normalizeList(list, today)
        val target = normalized.find { it.id == id } ?: throw IllegalArgumentException("生病记录不存在")
        return RecoverResult(buildArchiveEntry(target, today), normalized.filter { it.id != id })
    }

    // ===== 生病归档档案 =====
    fun normalizeArchive(arr: List<SickArchiveEntry>): List<SickArchiveEntry> =
        arr.filter { it.name.isNotBlank() && isValidDate(it.startDate) }

    // 搜索：先按降序排好，再按名称关键字过滤
    fun searchArchive(arr: List<SickArchiveEntry>, keyword: String): List<SickArchiveEntry> {
        // Entries are sorted with the comparator before filtering. A keyword that is empty after
        // trimming returns every valid entry.
        val list = normalizeArchive(arr).sortedWith(SickArchiveEndDateDescendingComparator())
        val kw = keyword.trim().lowercase()
        return if (kw.isEmpty()) list else list.filter { it.name.lowercase().contains(kw) }
    }

    /**
     * Entries with an invalid date or a blank name are dropped along with every entry whose id
     * equals the given one.
     */
    fun removeArchive(arr: List<SickArchiveEntry>, id: String?): List<SickArchiveEntry> =
        normalizeArchive(arr).filter { it.id != id }
}
