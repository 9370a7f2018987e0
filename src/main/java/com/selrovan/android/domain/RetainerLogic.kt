/*
 * Tracks a fixed-interval replacement cycle from a last-change date and today, both passed as date
 * strings. summary derives the countdown fields, and summaryState adds the copy number and a
 * sorted, validated history. recordChangeFull, setNumber and removeHistory never mutate their
 * input; each returns a RetainerState built from it. History ordering compares strings, so it
 * matches date order only for the YYYY-MM-DD form.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.RetainerHistoryEntry
import com.selrovan.android.domain.model.RetainerState
import kotlin.math.max

/**
 * 保持器更换周期（10 天）。
 *
 * 字段语义：
 * - lastChange：本期起始日（YYYY-MM-DD），即上次更换日。
 * - next = lastChange + 10天 = 下一次应当更换的日期。
 * - daysLeft = next - today。负数表示逾期。
 * - dayInPeriod = daysBetween(lastChange, today) + 1（至少为 1），本期第几天。
 * - number：当前第几副。
 * - history：每次 recordChangeFull 都 push 一条 {date, number}。
 */
object RetainerLogic {

    /**
     * Built only by summary; every field is derived from lastChange and today.
     */
    data class Summary(
        val lastChange: String,
        /** 下次更换应当日期（lastChange + 10天） */
        val next: String,
        val daysLeft: Int,
        val due: Boolean,
        val dayInPeriod: Int,
        val overdueDays: Int,
    )

    data class FullSummary(
        val base: Summary,
        val number: Int,
        val history: List<RetainerHistoryEntry>,
        val historyCount: Int,
    )

    /**
     * Changing this shifts next, daysLeft, due and overdueDays together.
     */
    const val INTERVAL_DAYS: Int = 10

    /** 返回下一次应当更换的日期 lastChange + 10 天 */
    fun nextChangeDate(lastChange: String?): String? {
        if (!isValidDate(lastChange)) return null
        // The non-null assertion is reached only after the validity check above.
        return addDays(lastChange!!, INTERVAL_DAYS.toLong())
    }

    /** daysLeft：正数还剩 N 天，0 今天，负数已逾期 N 天 */
    fun daysLeft(lastChange: String?, today: String): Int? {
        val next = nextChangeDate(lastChange) ?: return null
        // If today is 12 days after lastChange, next is 2 days before today and the result is -2.
        return daysBetween(today, next)
    }

    fun summary(lastChange: String?, today: String): Summary? {
        if (!isValidDate(lastChange)) return null
        // This cannot be null, because the same validity check just passed.
        val nextStr = nextChangeDate(lastChange)!!
        val daysLeft = daysBetween(today, nextStr)
        // Today equal to lastChange gives 1; ten days later gives 11 with daysLeft 0, so the item
        // is due.
        val dayInPeriod = daysBetween(lastChange!!, today) + 1
        return Summary(
            lastChange = lastChange,
            next = nextStr,
            daysLeft = daysLeft,
            due = daysLeft <= 0,
            dayInPeriod = max(1, dayInPeriod),
            overdueDays = if (daysLeft < 0) -daysLeft else 0,
        )
    }

    /** 记录一次更换：把 lastChange 设为 realDate，副号 +1（或取 numberOverride），push 历史 */
    fun recordChangeFull(
        state: RetainerState,
        realDate: String,
        numberOverride: Int? = null,
    ): RetainerState {
        // An invalid date leaves the number, lastChange and history unchanged.
        if (!isValidDate(realDate)) return state
        // An override of 0 or below is ignored and the number advances by one instead.
        val nextNum = if (numberOverride != null && numberOverride > 0) numberOverride
        else advanceNumber(state.number)
        // There is no duplicate check, so recording the same date twice adds two entries.
        val newHistory = pushHistory(state.history, realDate, nextNum)
        return RetainerState(
            lastChange = realDate,
            number = nextNum,
            history = newHistory,
        )
    }

    /** push 一条到 history（去重不做），仅当日期合法 */
    fun pushHistory(
        history: List<RetainerHistoryEntry>,
        date: String,
        number: Int,
    ): List<RetainerHistoryEntry> {
        if (!isValidDate(date)) return history
        // The new entry is prepended, so the stored list is newest-first by insertion.
        return listOf(RetainerHistoryEntry(date = date, number = number)) + history
    }

    /** 手动校准副号（不影响 lastChange 与 history） */
    fun setNumber(state: RetainerState, number: Int): RetainerState {
        // A non-positive number is ignored and the current number is kept.
        val safe = if (number > 0) number else state.number
        return state.copy(number = safe)
    }

    /** 删除一条历史记录（按日期精确匹配）；如果删除的是本期起始日，lastChange 退回 history 中下一条最近日 */
    fun removeHistory(state: RetainerState, date: String): RetainerState {
        // Every entry with that date is removed, duplicates included.
        val filtered = state.history.filter { it.date != date }
        val newLast = if (state.lastChange == date) {
            // If no entries remain, lastChange becomes null and summaryState will then return
            // null.
            filtered.sortedByDescending { it.date }.firstOrNull()?.date
        } else state.lastChange
        return RetainerState(
            lastChange = newLast,
            number = state.number,
            history = filtered,
        )
    }

    /**
     * 完整展示态：base + number + 倒序历史 + historyCount。
     * 返回 null 表示 lastChange 缺失或无效。
     */
    fun summaryState(state: RetainerState, today: String): FullSummary? {
        // Returns null before any history work when lastChange is missing or invalid.
        val base = summary(state.lastChange, today) ?: return null
        val history = state.history
            .filter { isValidDate(it.date) }
            .sortedByDescending { it.date }
        // A stored number of 0 or below is shown as 1.
        val number = if (state.number > 0) state.number else 1
        return FullSummary(
            base = base,
            number = number,
            history = history,
            historyCount = history.size,
        )
    }

    /** 副号 +1 */
    fun advanceNumber(number: Int): Int = number + 1
}
