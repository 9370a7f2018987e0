package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

/**
 * 学期。
 */
@Serializable
data class Semester(
    val id: String,
    val name: String,
    /** 学期起始日期 */
    val startDate: String,
    /** 教学总周数，默认 18 */
    val totalWeeks: Int = 18,
    /** 该学期的节次时间表，默认使用默认值 */
    val periods: List<Period> = DEFAULT_PERIODS,
    /** 是否已归档 */
    val archived: Boolean = false,
    /** 假期列表 */
    val holidays: List<Holiday> = emptyList(),
    /** 调休补课日列表 */
    val makeupDays: List<MakeupDay> = emptyList(),
    /** 最近修改时间戳 */
    val updatedAt: Long = 0L,
    /** 删除时间戳，为空表示未删除 */
    val deletedAt: Long? = null
)
