/*
 * Serializable period record with index, name, start and end strings; DEFAULT_PERIODS takes the
 * periods of the first entry in PERIOD_TEMPLATES.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Period(
    val index: Int,
    val name: String,
    val start: String,
    val end: String,
)

/** 内置"通用作息"：标准 45 分钟 10 节。 */
val DEFAULT_PERIODS: List<Period> = com.selrovan.android.domain.PERIOD_TEMPLATES.first().periods
