/*
 * Pure functions over immutable lists of HabitItem: they add, remove and toggle habits' daily
 * logs, and derive monthly rates, streaks, heat-grid cells and weekly goal progress. Each mutator
 * returns a new list and leaves its input untouched. Logs are yyyy-MM-dd strings, so string
 * comparison and sorting follow date order. toggle and setDay both go through setLog, which keeps
 * the backfilled list in step with logs.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.HabitItem
import java.time.Instant

/**
 * 习惯的数据/统计逻辑：打卡增删、回填、月历打卡率、连续天数、周目标。
 * 日期以 yyyy-MM-dd 字符串运算。
 */
object HabitsLogic {

    data class MonthStats(val monthKey: String, val days: Int, val elapsed: Int, val done: Int, val rate: Int)
    data class WeekStats(val done: Int, val goal: Int, val achieved: Boolean)
    data class GridDay(val date: String, val hit: Boolean, val backfill: Boolean)

    /**
     * Throws IllegalArgumentException for a blank name; a weeklyGoal of zero or less is stored as
     * null, meaning no goal.
     */
    fun add(list: List<HabitItem>, name: String, weeklyGoal: Int? = null, instant: Instant = Instant.now()): List<HabitItem> {
        val n = name.trim()
        require(n.isNotEmpty()) { "习惯名称不能为空" }
        return list + HabitItem(
            id = makeId("h", instant),
            name = n,
            createdAt = nowDateTimeText(instant),
            logs = emptyList(),
            weeklyGoal = weeklyGoal?.takeIf { it > 0 },
        )
    }

    /**
     * Drops every habit whose id matches; an unknown id returns an equal list.
     */
    fun remove(list: List<HabitItem>, id: String): List<HabitItem> =
        list.filterNot { it.id == id }

    fun toggleLog(list: List<HabitItem>, habitId: String, date: String): List<HabitItem> =
        list.map { h ->
            if (h.id != habitId) h
            else {
                // Does not touch backfilled, so it can leave a backfill mark on a date that is no
                // longer logged.
                val logs = if (h.logs.contains(date)) h.logs - date else h.logs + date
                h.copy(logs = logs)
            }
        }

    /** 设置/取消某日打卡；早于 todayKey 的日期打卡时记为补签。 */
    fun setLog(list: List<HabitItem>, habitId: String, date: String, on: Boolean, todayKey: String): List<HabitItem> =
        list.map { h ->
            if (h.id != habitId) return@map h
            val has = h.logs.contains(date)
            // Plain string comparison is valid only because keys are zero-padded, e.g.
            // "2024-03-09" < "2024-03-10".
            val isPast = date.isNotEmpty() && todayKey.isNotEmpty() && date < todayKey
            var logs = h.logs
            var backfilled = h.backfilled.orEmpty()
            if (on && !has) logs = logs + date
            if (!on && has) logs = logs - date
            // A past date that is already logged is still marked backfilled when set on again.
            if (on && isPast && !backfilled.contains(date)) backfilled = backfilled + date
            // Clearing a day always clears its backfill mark, so a backfilled date is never left
            // without a log.
            if (!on) backfilled = backfilled - date
            h.copy(logs = logs, backfilled = backfilled)
        }

    /** 单个习惯：切换今天的打卡，checked 为切换前的状态。 */
    fun toggle(h: HabitItem, today: String, checked: Boolean): HabitItem =
        setLog(listOf(h), h.id, today, !checked, today).first()

    /** 单个习惯：切换 dateKey 那天的打卡，早于 today 记为补签。 */
    fun setDay(h: HabitItem, dateKey: String, isChecked: Boolean, today: String): HabitItem =
        setLog(listOf(h), h.id, dateKey, !isChecked, today).first()

    /** 本月打卡统计。todayKey = "yyyy-MM-dd"。 */
    fun monthStats(habit: HabitItem, todayKey: String): MonthStats {
        val logs = habit.logs.toSet()
        val pn = todayKey.split("-")
        val year = pn.getOrNull(0)?.toIntOrNull() ?: return MonthStats("", 0, 0, 0, 0)
        val month = pn.getOrNull(1)?.toIntOrNull() ?: return MonthStats("", 0, 0, 0, 0)
        val monthKey = "%d-%02d".format(year, month)
        val days = daysInMonth(year, month)
        // A missing day part counts as day 1, giving elapsed = 1.
        val todayDay = pn.getOrNull(2)?.toIntOrNull() ?: 1
        val elapsed = minOf(todayDay, days)
        var done = 0
        for (d in 1..days) {
            val key = "%s-%02d".format(monthKey, d)
            if (logs.contains(key)) done++
        }
        // done counts the whole month, including days after today, so it can exceed elapsed: 6
        // logs with elapsed 5 gives 120, which is capped at 100; 3 of 10 gives 30.
        val rate = if (elapsed > 0) minOf(100, (done * 100) / elapsed) else 0
        return MonthStats(monthKey, days, elapsed, done, rate)
    }

    fun isLoggedToday(habit: HabitItem, todayKey: String): Boolean = habit.logs.contains(todayKey)

    fun streak(habit: HabitItem, todayKey: String): Int {
        val set = habit.logs.toSet()
        var cursor = todayKey
        // An unlogged today does not break the streak; counting starts from yesterday instead.
        if (!set.contains(cursor)) cursor = addDays(cursor, -1)
        var n = 0
        while (set.contains(cursor)) {
            n++
            cursor = addDays(cursor, -1)
        }
        return n
    }

    fun maxStreak(habit: HabitItem): Int {
        var max = 0
        var cur = 0
        var prev: String? = null
        for (date in habit.logs.sorted()) {
            // Sorted keys are in date order; any gap restarts the run at 1.
            cur = if (prev != null && addDays(prev, 1) == date) cur + 1 else 1
            if (cur > max) max = cur
            prev = date
        }
        return max
    }

    /**
     * The set collapses duplicate entries of the same date.
     */
    fun totalLogs(habit: HabitItem): Int = habit.logs.toSet().size

    /**
     * Newest first, at most n entries.
     */
    fun recentLogs(habit: HabitItem, n: Int): List<String> =
        habit.logs.sorted().takeLast(n).reversed()

    /** 热力格：最近 weeks 周逐日 (hit/backfill)。 */
    fun gridWeeks(habit: HabitItem, todayKey: String, weeks: Int): List<GridDay> {
        val set = habit.logs.toSet()
        val bf = habit.backfilled.orEmpty().toSet()
        // weeks of zero or less still yields one week of 7 cells.
        val total = kotlin.math.max(1, weeks) * 7
        // Oldest cell first, and the last cell is todayKey; for weeks = 2 the first cell is 13
        // days back.
        return (total - 1 downTo 0).map { i ->
            val date = addDays(todayKey, -i.toLong())
            // A backfill mark counts only when the date is also logged.
            GridDay(date, set.contains(date), set.contains(date) && bf.contains(date))
        }
    }

    /** 本周签到数 / weeklyGoal。 */
    fun weekStats(habit: HabitItem, todayKey: String): WeekStats {
        val wkStart = parseDate(startOfWeek(todayKey))
            ?: return WeekStats(0, habit.weeklyGoal ?: 0, false)
        val wkEnd = wkStart.plusDays(7)
        val done = habit.logs.count { d ->
            val parsed = parseDate(d)
            // Half-open range [wkStart, wkStart + 7); keys that parseDate rejects are skipped.
            parsed != null && !parsed.isBefore(wkStart) && parsed.isBefore(wkEnd)
        }
        val goal = habit.weeklyGoal ?: 0
        // With no goal (null or 0) achieved is always false.
        return WeekStats(done, goal, goal > 0 && done >= goal)
    }

    /** 单月打卡格（日→是否打卡）。 */
    fun monthGrid(habit: HabitItem, year: Int, month: Int): Map<Int, Boolean> {
        val set = habit.logs.toSet()
        val days = daysInMonth(year, month)
        // Map keys run from 1 to daysInMonth(year, month).
        return (1..days).associateWith { day -> set.contains("%d-%02d-%02d".format(year, month, day)) }
    }
}
