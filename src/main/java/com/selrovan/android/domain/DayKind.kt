package com.selrovan.android.domain

/**
 * 某一天的类型：
 *   NORMAL  普通工作日/周末
 *   HOLIDAY 法定节假日
 *   MAKEUP  调休补班日
 */
data class DayKind(
  val kind: Kind,
  val holidayName: String? = null,
  /** MAKEUP 时：该补班日按周几的课上（1-7） */
  val makeupWeekday: Int? = null,
  val makeupNote: String? = null,
) {
  enum class Kind { NORMAL, HOLIDAY, MAKEUP }
}
