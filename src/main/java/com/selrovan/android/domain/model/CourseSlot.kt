package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

/**
 * 课表里的一门课（某学期、周几、第几节到第几节）。
 */
@Serializable
data class CourseSlot(
    val id: String,
    val semesterId: String,
    val name: String,
    val teacher: String? = null,
    val location: String? = null,
    /** 1 = 周一 … 7 = 周日 */
    val dayOfWeek: Int = 1,
    val startPeriod: Int = 1,
    val endPeriod: Int = 1,
    /** 上课周表达式，空串表示整学期 */
    val weeksRaw: String = "",
    /** [CourseCategory.key] */
    val category: String = CourseCategory.OTHER.key,
    val note: String = "",
    val tags: List<CourseTag> = emptyList(),
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    /** 删除时间戳，为空表示未删除 */
    val deletedAt: Long? = null,
    val pinned: Boolean = false,
)

/** 课程相对当前时刻的状态。 */
enum class CourseStatus { DONE, LIVE, SOON, UPCOMING }

/** 1..7 → "周一"…"周日"。 */
fun weekdayLabel(day: Int): String = "周" + "一二三四五六日".getOrElse(day - 1) { '?' }
