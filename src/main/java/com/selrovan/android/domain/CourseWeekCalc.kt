/*
 * Date helpers for a semester calendar keyed by an ISO start date. Week 1 begins on the Monday of
 * the week containing that date, and week and day numbers count from it. An unparseable start date
 * makes these return null. Other helpers convert "HH:mm" to minutes since midnight and back.
 */
package com.selrovan.android.domain

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

// 周次/日期计算工具。
// startDate 是 ISO 日期字串 "YYYY-MM-DD",按本地日历日计算。
object CourseWeekCalc {

    /**
     * Parse failures are caught and returned as null rather than thrown.
     */
    fun parseDate(iso: String): LocalDate? =
        runCatching { LocalDate.parse(iso.trim(), DateTimeFormatter.ISO_LOCAL_DATE) }.getOrNull()

    // LocalDate → "YYYY-MM-DD" 字串
    fun formatDate(d: LocalDate): String = d.format(DateTimeFormatter.ISO_LOCAL_DATE)

    // 取某天所在周的星期一
    fun mondayOf(d: LocalDate): LocalDate = d.with(DayOfWeek.MONDAY)

    // 周几:java.time 的 DayOfWeek 周一=1..周日=7
    fun dayOfWeekOf(d: LocalDate): Int = d.dayOfWeek.value

    // 第 1 周的周一
    fun weekOneStart(startDate: String): LocalDate? {
        val d = parseDate(startDate) ?: return null
        return mondayOf(d)
    }

    // 今天是第几周;起始日无法解析时返回 null
    // floorDiv 让第 1 周之前的日期也按整周向下取整
    fun currentWeek(startDate: String, today: LocalDate = LocalDate.now()): Int? {
        val monday = weekOneStart(startDate) ?: return null
        val diffDays = ChronoUnit.DAYS.between(monday, today).toInt()
        // A date 3 days before week 1's Monday gives floorDiv(-3, 7) = -1, so week 0, where plain
        // division would give week 1. A 13-day difference gives week 2.
        return Math.floorDiv(diffDays, 7) + 1
    }

    // 某周某天号 → 日期;天号 1=周一...7=周日
    fun dateOfWeek(startDate: String, week: Int, dayOfWeek: Int): LocalDate? {
        val monday = weekOneStart(startDate) ?: return null
        // Week 3, day 5 gives 14 + 4 = 18 days after Monday. Neither argument is range-checked.
        return monday.plusDays(((week - 1) * 7 + (dayOfWeek - 1)).toLong())
    }

    // 日期 ± n 天
    fun addDays(d: LocalDate, n: Int): LocalDate = d.plusDays(n.toLong())

    // "HH:mm" → 当天的第几分钟;格式不对返回 -1
    fun timeToMinutes(hhmm: String): Int {
        val m = Regex("^(\\d{1,2}):(\\d{2})$").find(hhmm.trim()) ?: return -1
        // "9:05" gives 545. Hours are not bounded, so "25:00" gives 1500.
        return m.groupValues[1].toInt() * 60 + m.groupValues[2].toInt()
    }

    /**
     * This is the inverse of timeToMinutes: 545 becomes "09:05".
     */
    fun minutesToTime(min: Int): String {
        val h = min / 60
        val m = min % 60
        return "%02d:%02d".format(h, m)
    }
}
