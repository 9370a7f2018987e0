/*
 * Course entry with day, period span, raw weeks text and a category key defaulting to OTHER; every
 * field except issues can be reassigned.
 */
package com.selrovan.android.domain.model

data class ParsedCourse(
    var name: String = "",
    var teacher: String? = null,
    var location: String? = null,
    var dayOfWeek: Int = 1,
    var startPeriod: Int = 1,
    var endPeriod: Int = 1,
    var weeksRaw: String = "",
    var category: String = CourseCategory.OTHER.key,
    val issues: List<String> = emptyList(),
)
