/*
 * Detects time clashes between CourseSlot entries. Two slots clash when neither is soft-deleted
 * and they share semester and weekday, their inclusive period ranges overlap, and their week
 * lists, parsed by CourseWeekExpr with totalWeeks as the fallback span, share a week. conflictsOf
 * lists clashes for one course; findConflicts reports each clashing pair once.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.CourseSlot

/**
 * 课程时间冲突：同学期、同星期、节次重叠、且上课周有交集。
 */
object CourseConflict {
    data class ConflictPair(val a: String, val b: String)

    fun weeksOf(course: CourseSlot, totalWeeks: Int = 18): List<Int> =
        CourseWeekExpr.parseWeeksOrDefault(course.weeksRaw, totalWeeks)

    /**
     * Ranges are inclusive: periods 1–2 and 2–3 overlap, 1–2 and 3–4 do not.
     */
    fun periodsOverlap(aStart: Int, aEnd: Int, bStart: Int, bEnd: Int): Boolean =
        !(aEnd < bStart || bEnd < aStart)

    private fun intersects(a: List<Int>, b: List<Int>): Boolean {
        /**
         * A set makes each membership test constant time.
         */
        val set = a.toSet()
        return b.any { it in set }
    }

    /** 单门课与其他课的全部冲突 */
    fun conflictsOf(
        course: CourseSlot,
        courses: List<CourseSlot>,
        totalWeeks: Int = 18,
    ): List<CourseSlot> =
        courses.filter { other ->
            other.id != course.id && other.deletedAt == null &&
                other.semesterId == course.semesterId &&
                other.dayOfWeek == course.dayOfWeek &&
                periodsOverlap(
                    course.startPeriod, course.endPeriod,
                    other.startPeriod, other.endPeriod,
                ) &&
                intersects(weeksOf(course, totalWeeks), weeksOf(other, totalWeeks))
        }

    /** 全表扫描两两比较 */
    fun findConflicts(
        courses: List<CourseSlot>,
        totalWeeks: Int = 18,
    ): List<ConflictPair> {
        val active = courses.filter { it.deletedAt == null }
        val result = mutableListOf<ConflictPair>()
        for (i in active.indices) {
            // j starts after i, so each unordered pair is compared once and a slot is never
            // compared with itself.
            for (j in i + 1 until active.size) {
                val a = active[i]
                val b = active[j]
                // Cheap field checks come first so week strings are parsed only for candidate
                // pairs.
                if (a.semesterId != b.semesterId ||
                    a.dayOfWeek != b.dayOfWeek ||
                    !periodsOverlap(a.startPeriod, a.endPeriod, b.startPeriod, b.endPeriod)
                ) {
                    continue
                }
                if (intersects(weeksOf(a, totalWeeks), weeksOf(b, totalWeeks))) {
                    // The pair keeps list order: a is the slot that appears earlier in active.
                    result.add(ConflictPair(a.id, b.id))
                }
            }
        }
        return result
    }
}
