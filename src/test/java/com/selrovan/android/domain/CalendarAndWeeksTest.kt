/*
 * Checks the week-expression parser, the week-of-term arithmetic and the per-day timetable. Week
 * strings turn into sorted week lists and back into text. A term start date fixes which Monday
 * opens week 1. CourseSchedule combines these with a semester's holidays and makeup days to list
 * one date's courses.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.Holiday
import com.selrovan.android.domain.model.MakeupDay
import com.selrovan.android.domain.model.Semester
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CalendarAndWeeksTest {

    @Test fun weekExpressions() {
        // Full-width digits, the 、 separator and the 第…周 wrapper are all accepted, and 1-3 plus
        // 5-7 expand to six weeks.
        assertEquals(listOf(1, 2, 3, 5, 6, 7), CourseWeekExpr.parseWeeks("第１-3、5-7周"))
        // 双 keeps only the even weeks of its range, here 2, 4 and 6, and full-width brackets count
        // as brackets.
        assertEquals(listOf(2, 4, 6), CourseWeekExpr.parseWeeks("2-6（双）"))
        // The 单 mark binds only to its own range, so 1-3 gives 1 and 3 while the plain 8 stays.
        assertEquals(listOf(1, 3, 8), CourseWeekExpr.parseWeeks("1-3(单),8"))
        // toExpr sorts the weeks and drops the duplicate 5; since every week left is odd, the (单)
        // tag is added, and parsing the result gives the same weeks back.
        val expr = CourseWeekExpr.toExpr(listOf(7, 3, 5, 5))
        assertEquals("3、5、7(单)", expr)
        assertEquals(listOf(3, 5, 7), CourseWeekExpr.parseWeeks(expr))
        assertEquals("第3、5、7周（单周）", CourseWeekExpr.describeWeeks(expr, 18))
        assertEquals("第4周", CourseWeekExpr.describeWeeks("4", 18))
    }

    // Bad expressions are null, and a course with one is held every week of the term.
    @Test fun badWeekExpressions() {
        for (bad in listOf("", "abc", "8-5", "0", "50-53", "(单)")) assertNull(bad, CourseWeekExpr.parseWeeks(bad))
        assertTrue(CourseWeekExpr.hasClassOnWeek("abc", 18, 18))
        assertEquals("abc（无法解析，按整学期处理）", CourseWeekExpr.describeWeeks("abc", 18))
        // A blank expression means the whole term, sized by the term length passed in.
        assertEquals("整学期（1-16周）", CourseWeekExpr.describeWeeks(" ", 16))
    }

    // A term starting on a Wednesday: week 1 runs from that week's Monday, on the timetable and the home screen.
    @Test fun weekOfTerm() {
        val start = "2024-09-04"
        // 2024-09-04 is a Wednesday, so its Monday, 09-02, already counts as week 1 and 09-09 as
        // week 2; a date before that Monday gives 0 here but null from HomeLogic.
        assertEquals(1, CourseWeekCalc.currentWeek(start, LocalDate.of(2024, 9, 2)))
        assertEquals(2, CourseWeekCalc.currentWeek(start, LocalDate.of(2024, 9, 9)))
        assertEquals(0, CourseWeekCalc.currentWeek(start, LocalDate.of(2024, 8, 30)))
        assertNull(CourseWeekCalc.currentWeek("9/4", LocalDate.of(2024, 9, 9)))
        // Week 3 starts on 09-16, two Mondays after 09-02, and weekday 2 is the Tuesday after it.
        assertEquals(LocalDate.of(2024, 9, 17), CourseWeekCalc.dateOfWeek(start, 3, 2))
        assertEquals(2, HomeLogic.currentWeek("2024-09-09", start))
        assertEquals(1, HomeLogic.currentWeek("2024-09-02", start))
        assertNull(HomeLogic.currentWeek("2024-08-30", start))
    }

    @Test fun daySchedule() {
        val sem = Semester("s1", "秋", "2024-09-02",
            holidays = listOf(Holiday("2024-10-01", "国庆")), makeupDays = listOf(MakeupDay("2024-09-29", 2)))
        val courses = listOf(
            CourseSlot("c1", "s1", "高数", dayOfWeek = 2, startPeriod = 3, endPeriod = 4, weeksRaw = "1-16"),
            CourseSlot("c2", "s1", "英语", dayOfWeek = 2, startPeriod = 1, endPeriod = 2, weeksRaw = "2-16(双)"),
            CourseSlot("c3", "s1", "已删", dayOfWeek = 2, deletedAt = 1L),
            CourseSlot("c4", "s2", "别的学期", dayOfWeek = 2),
        )
        // Maps coursesOfDay's result to names in its order; the deleted c3 and the other-semester
        // c4 never appear.
        fun on(d: String) = CourseSchedule.coursesOfDay(sem, courses, LocalDate.parse(d)).map { it.name }
        assertEquals(listOf("高数"), on("2024-09-03"))
        // 09-10 falls in week 2, which is even, so 英语 joins and comes ahead of 高数 by its earlier
        // start period.
        assertEquals(listOf("英语", "高数"), on("2024-09-10"))
        assertEquals(listOf("英语", "高数"), on("2024-09-29")) // Sunday made up as Tuesday
        // 10-01 is a Tuesday in week 5, but as a holiday it yields no courses.
        assertEquals(emptyList<String>(), on("2024-10-01"))
        assertEquals("10:00-11:40", CourseSchedule.timeRangeOf(sem, 3, 4))
    }
}
