/*
 * Turns a course's period numbers into clock times, a display label and a status relative to the
 * current time, and picks which course slots fall on a given date or on each day of a given week.
 * Period lookup by index feeds the label and the start and end minute helpers. Those minute
 * values, with -1 when a period is missing, drive the status check and the two countdowns. Both
 * the day and the week selection drop deleted slots and slots from other semesters, apply the week
 * expression and sort by start period. In the week view, holidays and makeup days change which
 * weekday's courses each day slot shows.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.CourseStatus
import com.selrovan.android.domain.model.Period
import com.selrovan.android.domain.model.Semester
import java.time.LocalDate
import java.time.LocalTime

/**
 * 单门课的精确上下课时间 + 实时状态判定。
 *
 * 输入是 [Semester.periods] 里某节 [CourseSlot.startPeriod] 起的"start" 字段（如 "08:00"）和
 * [CourseSlot.endPeriod] 的 "end" 字段（如 "09:40"），算出来本课的 HH:MM 起止时间戳。
 *
 * 提供格式化好的字符串 `"08:00-09:40"` + [CourseStatus] 枚举。
 */
object CourseSchedule {

    /** 距上课多少分钟进入 [CourseStatus.SOON]。 */
    const val SOON_MINUTES = 60

    /** 各状态对应的展示文案。 */
    val STATUS_TEXT: Map<CourseStatus, String> = mapOf(
        CourseStatus.DONE to "已结束",
        CourseStatus.LIVE to "进行中",
        CourseStatus.SOON to "即将开始",
        CourseStatus.UPCOMING to "未开始",
    )

    /**
     * 从 [Semester.periods] 找第 [index] 节的开始/结束时刻。
     * 未配置返回 null。
     */
    fun getPeriod(periods: List<Period>, index: Int): Period? =
        periods.firstOrNull { it.index == index }

    /**
     * 从该门课的 [startPeriod, endPeriod] 算出字符串 `"08:00-09:40"`。只找到起始节时返回其开始时刻；
     * 起始节找不到则退回到 `"第N-M节"` 文案（避免渲染空 label）。
     */
    fun timeRangeOf(semester: Semester, startPeriod: Int, endPeriod: Int): String {
        // For example, if period 1 starts "08:00" and period 2 ends "09:40", a 1-2 course gives
        // "08:00-09:40". If period 2 is missing it gives just "08:00".
        val s = getPeriod(semester.periods, startPeriod)
        val e = getPeriod(semester.periods, endPeriod)
        return when {
            s != null && e != null -> "${s.start}-${e.end}"
            s != null -> s.start
            else -> "第$startPeriod-${endPeriod}节"
        }
    }

    /** 取该课起始分钟（HH->分钟）。找不到对应节次返回 -1。 */
    fun startMinutesOf(semester: Semester, course: CourseSlot): Int {
        // -1 is the missing-period signal that statusOf and minutesUntilStart test with < 0.
        val p = getPeriod(semester.periods, course.startPeriod) ?: return -1
        return CourseWeekCalc.timeToMinutes(p.start)
    }

    /** 取该课结束分钟（HH->分钟）。找不到对应节次返回 -1。 */
    fun endMinutesOf(semester: Semester, course: CourseSlot): Int {
        val p = getPeriod(semester.periods, course.endPeriod) ?: return -1
        return CourseWeekCalc.timeToMinutes(p.end)
    }

    /** 当前时刻 [now] 跟 [course] 起止时刻比较，输出状态；起止时刻未知时为 UPCOMING。 */
    fun statusOf(semester: Semester, course: CourseSlot, now: LocalTime = LocalTime.now()): CourseStatus {
        val sm = startMinutesOf(semester, course)
        val em = endMinutesOf(semester, course)
        // If either boundary is missing, the status falls back to UPCOMING rather than guessing.
        if (sm < 0 || em < 0) return CourseStatus.UPCOMING
        // Minutes since midnight, with seconds dropped; 09:15 becomes 555.
        val nm = now.hour * 60 + now.minute
        // The order of checks matters. With a start of 480 (08:00) and an end of 580 (09:40), 580
        // gives DONE, so the end minute itself is not LIVE. 500 gives LIVE, 450 gives SOON (30 ≤
        // 60), and 419 gives UPCOMING (61).
        return when {
            nm >= em -> CourseStatus.DONE
            nm >= sm -> CourseStatus.LIVE
            sm - nm <= SOON_MINUTES -> CourseStatus.SOON
            else -> CourseStatus.UPCOMING
        }
    }

    /** 距上课还有几分钟（≤ 0 表示已开始或已结束）；起始时刻未知时返回 [Int.MIN_VALUE]。 */
    fun minutesUntilStart(semester: Semester, course: CourseSlot, now: LocalTime = LocalTime.now()): Int {
        val sm = startMinutesOf(semester, course)
        // Int.MIN_VALUE lies far below any real difference, so callers can tell "unknown" apart
        // from "already started".
        if (sm < 0) return Int.MIN_VALUE
        val nm = now.hour * 60 + now.minute
        return sm - nm
    }

    /** 距下课还有几分钟；结束时刻未知时返回 [Int.MIN_VALUE]。 */
    fun minutesUntilEnd(semester: Semester, course: CourseSlot, now: LocalTime = LocalTime.now()): Int {
        val em = endMinutesOf(semester, course)
        if (em < 0) return Int.MIN_VALUE
        val nm = now.hour * 60 + now.minute
        return em - nm
    }

    /**
     * 列出 [date] 那一天的所有课程（已根据调休 / 节假日 / DSL 周段过滤）。
     * 返回按 [CourseSlot.startPeriod] 升序排列。
     */
    fun coursesOfDay(semester: Semester, courses: List<CourseSlot>, date: LocalDate): List<CourseSlot> {
        // If no teaching week can be resolved for the date, there are no courses.
        val week = CourseWeekCalc.currentWeek(semester.startDate, date) ?: return emptyList()
        val weekdayNumber = CourseCalendarRules.effectiveWeekday(semester, date)
        // An effective weekday of 0 means the whole day has no classes.
        if (weekdayNumber == 0) return emptyList()
        return courses
            .asSequence()
            .filter { it.deletedAt == null }
            .filter { it.semesterId == semester.id }
            .filter { it.dayOfWeek == weekdayNumber }
            .filter { CourseWeekExpr.hasClassOnWeek(it.weeksRaw, week, semester.totalWeeks) }
            .sortedBy { it.startPeriod }
            .toList()
    }

    /**
     * 列出指定 [week] 内每天的课程；key 是 dayOfWeek（1..7）；value 按 startPeriod 升序。
     * 调休日那一格放的是 [Semester.makeupDays] 里记录的 weekday 那天的课；节假日对应的槽位为空列表。
     */
    fun coursesOfWeek(semester: Semester, courses: List<CourseSlot>, week: Int): Map<Int, List<CourseSlot>> {
        val rows = mutableMapOf<Int, MutableList<CourseSlot>>()
        // Every key from 1 to 7 is filled in first, so days without courses still appear as empty
        // lists.
        for (d in 1..7) rows[d] = mutableListOf()
        // 每个槽位实际按哪一天的课排：默认就是自己那天
        val holidayDow = mutableMapOf<Int, Int>().apply {
            // Each day starts out mapped to its own weekday.
            for (typed in 1..7) put(typed, typed)
        }
        for (h in semester.holidays) {
            val d = CourseWeekCalc.parseDate(h.date) ?: continue
            val w = CourseWeekCalc.currentWeek(semester.startDate, d) ?: continue
            // Only holiday dates inside the requested week change the mapping.
            if (w != week) continue
            // 这一天被假占了：0 号槽 = 整天没课
            holidayDow[CourseWeekCalc.dayOfWeekOf(d)] = 0
        }
        // This loop runs after the holiday loop, so a date listed both ways takes the makeup
        // weekday.
        for (m in semester.makeupDays) {
            val d = CourseWeekCalc.parseDate(m.date) ?: continue
            val w = CourseWeekCalc.currentWeek(semester.startDate, d) ?: continue
            if (w != week) continue
            // 这一天被调休：把它当作 m.weekday 那天的课
            holidayDow[CourseWeekCalc.dayOfWeekOf(d)] = m.weekday
        }
        for (course in courses) {
            if (course.deletedAt != null) continue
            if (course.semesterId != semester.id) continue
            if (!CourseWeekExpr.hasClassOnWeek(course.weeksRaw, week, semester.totalWeeks)) continue
            for (typed in 1..7) {
                // One course can fill several slots. For example, a Monday course also lands on a
                // Saturday whose makeup weekday is 1. A slot mapped to 0 only matches a course
                // whose dayOfWeek is 0.
                if (holidayDow[typed] == course.dayOfWeek) rows[typed]!!.add(course)
            }
        }
        // Sorting happens per day after grouping, because courses were added in input order.
        return rows.mapValues { it.value.sortedBy { c -> c.startPeriod } }
    }
}
