package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

/**
 * 生病记录痊愈后归档的一条档案。
 */
@Serializable
data class SickArchiveEntry(
    val id: String = "",
    val name: String = "",
    val startDate: String = "",
    val endDate: String = "",
    val doseMode: Int = 0,
    val schedule: List<String> = emptyList(),
    /** "药名 ×N片" */
    val medicines: List<String> = emptyList(),
    /** 结束当天服药次数 */
    val endDayDoses: Int = 0,
    /** 服药记录总数 */
    val totalDoses: Int = 0,
)
