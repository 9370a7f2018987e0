/*
 * Parses timetable cell text into a weekday number and a period range. Weekdays come from a 周/星期
 * prefix or a bare digit. Ranges are tried as an explicit number pair, then as a clock-time span
 * mapped onto the given periods, then as one number, after Chinese numerals become digits.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.Period

/** 课表单元格解析辅助：周几、节次范围 */
object CourseCellParser {
    private val CN_DAY = mapOf(
        '一' to 1, '二' to 2, '三' to 3, '四' to 4, '五' to 5, '六' to 6, '日' to 7, '天' to 7
    )

    /**
     * Returns 1 to 7, with both 日 and 天 meaning 7, or 0 when nothing matches; a bare digit counts
     * only when it is the whole trimmed text.
     */
    fun parseDayOfWeek(raw: String): Int {
        val s = raw.trim()
        Regex("(周|星期)\\s*([一二三四五六日天])").find(s)?.let {
            return CN_DAY[it.groupValues[2][0]] ?: 0
        }
        Regex("^[1-7]$").find(s)?.let { return it.value.toInt() }
        return 0
    }

    fun parsePeriodRange(raw: String, periods: List<Period>): Pair<Int, Int>? {
        val s0 = raw.trim()
        if (s0.isEmpty()) return null
        // 先把中文数字（二十二 / 十二 / 九 …）转成阿拉伯数字，免得下面正则吃不进去
        val s = normalizeCnNumbers(s0)
        val nodeMatch = Regex("(\\d{1,2})\\s*[-~至,，、]\\s*(\\d{1,2})").find(s)
        // Skipped whenever a colon appears, since '8:00-9:40' would otherwise match as 0 to 9;
        // reversed pairs such as 4-3 come back as (3, 4).
        if (nodeMatch != null && !s.contains(":")) {
            val a = nodeMatch.groupValues[1].toInt()
            val b = nodeMatch.groupValues[2].toInt()
            return if (a <= b) a to b else b to a
        }
        val timeMatch = Regex("(\\d{1,2}:\\d{2})\\s*[-~至]\\s*(\\d{1,2}:\\d{2})").find(s)
        if (timeMatch != null) {
            val start = CourseWeekCalc.timeToMinutes(timeMatch.groupValues[1])
            val end = CourseWeekCalc.timeToMinutes(timeMatch.groupValues[2])
            if (start >= 0 && end >= 0) {
                // 与课程时段有重叠的所有节次都算（半开区间 [p.start, p.end)，避免相邻节刚好接触也被算进去）
                val overlapping = periods.filter { p ->
                    val ps = CourseWeekCalc.timeToMinutes(p.start)
                    val pe = CourseWeekCalc.timeToMinutes(p.end)
                    // With a span of 8:00-9:40 and periods 8:00-8:45 and 8:55-9:40, both are
                    // selected, but a period starting exactly at 9:40 is left out.
                    ps >= 0 && pe >= 0 && ps < end && pe > start
                }
                // The range uses the first and last overlapping entries in list order.
                if (overlapping.isNotEmpty()) return overlapping.first().index to overlapping.last().index
            }
            return null
        }
        val single = Regex("(\\d{1,2})").find(s)
        if (single != null) {
            val n = single.groupValues[1].toInt()
            if (n in 1..24) return n to n
        }
        return null
    }

    /** 识别并转换常见中文数字：二十二→22 / 十二→12 / 九→9 / 二十→20。仅当文本里有中文数字时才做替换。 */
    private val CN_DIGITS = setOf('一', '二', '三', '四', '五', '六', '七', '八', '九', '十')
    /**
     * Compound numerals are replaced before single digits, longest first, so 二十二 becomes 22 rather
     * than 2十2, and a lone 十 becomes 10.
     */
    private fun normalizeCnNumbers(s: String): String {
        if (s.none { it in CN_DIGITS }) return s
        var r = s
        // 复合数字先替换，长者优先
        val compound: List<Pair<String, String>> = listOf("一","二","三","四","五","六","七","八","九").let { d ->
            buildList {
                d.forEachIndexed { i, c -> add("二十$c" to "2${i + 1}") }
                add("二十" to "20")
                d.forEachIndexed { i, c -> add("十$c" to "1${i + 1}") }
                add("十" to "10")
            }.sortedByDescending { it.first.length }
        }
        for ((cn, num) in compound) r = r.replace(cn, num)
        val single = listOf('一' to '1', '二' to '2', '三' to '3', '四' to '4', '五' to '5',
            '六' to '6', '七' to '7', '八' to '8', '九' to '9')
        for ((cn, num) in single) r = r.replace(cn.toString(), num.toString())
        return r
    }
}
