/*
 * Turns a yyyy-MM-dd day into a lunar caption: the platform ChineseCalendar is set to that day,
 * then its leap flag, 0-based month (a direct MONTHS index) and day are spelled from fixed tables.
 */
package com.selrovan.android.domain

import android.icu.util.ChineseCalendar
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/** 主屏日期下的农历副标，如「农历五月十七」；由平台的 ChineseCalendar 换算。 */
object LunarLogic {
    private val MONTHS = listOf("正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")
    private val DIGITS = listOf("", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    /** today = "yyyy-MM-dd"。 */
    fun homeLunarLine(today: String): String {
        val date = LocalDate.parse(today)
        val cal = ChineseCalendar()
        // Setting noon in the device zone keeps the instant well inside that civil day.
        cal.time = Date.from(date.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant())
        val leap = if (cal.get(ChineseCalendar.IS_LEAP_MONTH) == 1) "闰" else ""
        return "农历$leap${MONTHS[cal.get(ChineseCalendar.MONTH)]}月${dayName(cal.get(ChineseCalendar.DAY_OF_MONTH))}"
    }

    /**
     * Examples: 10 gives 初十, 15 gives 十五, 23 gives 廿三.
     */
    private fun dayName(d: Int): String = when {
        d <= 10 -> "初" + DIGITS[d]
        d < 20 -> "十" + DIGITS[d - 10]
        d == 20 -> "二十"
        d < 30 -> "廿" + DIGITS[d - 20]
        else -> "三十"
    }
}
