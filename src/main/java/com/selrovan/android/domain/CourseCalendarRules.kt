/*
 * Classifies a date against a semester's holiday and makeup-day lists, then turns that into the
 * weekday whose timetable applies. Dates are compared as formatted strings, and holidays are
 * checked before makeup days, so a date in both lists counts as a holiday.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.Semester
import java.time.LocalDate

object CourseCalendarRules {
    /** 日期所属的特殊日类型（无则 NORMAL）。 */
    fun kindOfDay(semester: Semester, date: LocalDate): DayKind {
        val iso = CourseWeekCalc.formatDate(date)
        semester.holidays.firstOrNull { it.date == iso }?.let {
            return DayKind(DayKind.Kind.HOLIDAY, holidayName = it.name)
        }
        semester.makeupDays.firstOrNull { it.date == iso }?.let {
            return DayKind(DayKind.Kind.MAKEUP, makeupWeekday = it.weekday, makeupNote = it.note)
        }
        return DayKind(DayKind.Kind.NORMAL)
    }

    /**
     * 按补课规则把某天映射成"作用周几"。
     * 0=无课（放假）。
     */
    fun effectiveWeekday(semester: Semester, date: LocalDate): Int {
        val k = kindOfDay(semester, date)
        return when (k.kind) {
            DayKind.Kind.HOLIDAY -> 0
            // A makeup day with no weekday set yields 0, the same as a holiday; a makeup date
            // whose weekday is 1 follows the day-1 timetable whatever its real weekday.
            DayKind.Kind.MAKEUP -> k.makeupWeekday ?: 0
            DayKind.Kind.NORMAL -> CourseWeekCalc.dayOfWeekOf(date)
        }
    }

    /** 该日是否为放假（无课） */
    fun isHoliday(semester: Semester, date: LocalDate): Boolean =
        kindOfDay(semester, date).kind == DayKind.Kind.HOLIDAY
}
