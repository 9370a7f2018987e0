/*
 * Guesses a course category from keywords contained in the course name, falling back to LECTURE
 * when none match.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.CourseCategory

object CourseCategoryGuess {
    private val LAB = listOf("实验", "上机", "实训", "实践", "课程设计")
    private val PE = listOf("体育", "篮球", "足球", "羽毛球", "乒乓球", "游泳", "田径", "排球", "网球")
    private val ENGLISH = listOf("英语", "外语", "口语", "雅思", "托福", "日语", "德语", "法语")
    private val GENERAL = listOf(
        "通识", "选修", "思政", "毛概", "马原", "思修",
        "近代史", "近现代史", "纲要", "军理", "心理", "就业", "形势与政策"
    )

    /**
     * Check order settles overlaps: a name containing both 体育 and 实践 is PE, and LAB beats ENGLISH
     * and GENERAL.
     */
    fun guess(name: String): CourseCategory = when {
        PE.any { name.contains(it) } -> CourseCategory.PE
        LAB.any { name.contains(it) } -> CourseCategory.LAB
        ENGLISH.any { name.contains(it) } -> CourseCategory.ENGLISH
        GENERAL.any { name.contains(it) } -> CourseCategory.GENERAL
        else -> CourseCategory.LECTURE
    }
}
