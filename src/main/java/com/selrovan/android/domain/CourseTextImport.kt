/*
 * Turns pasted schedule text into ParsedCourse records, one per non-empty line. Each line is
 * consumed field by field in a fixed order: day, period, weeks, room and teacher. Each matched
 * span is blanked out, so later patterns cannot reuse it, and what remains yields the course name.
 * Periods and weeks are resolved through CourseCellParser and CourseWeekExpr, and any unrecognised
 * day or period gets a default plus a warning.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.ParsedCourse
import com.selrovan.android.domain.model.Period

// 把课表文本(每行一门课)解析成结构化课程;未识别字段给默认值来兜底。
object CourseTextImport {
    private val CN_DAY = mapOf(
        '一' to 1, '二' to 2, '三' to 3, '四' to 4, '五' to 5, '六' to 6, '日' to 7, '天' to 7
    )

    /**
     * value is the matched text; rest is the line with that span replaced.
     */
    private data class Cut(val value: String, val rest: String)

    // 抽出第一个匹配的子串,并在 line 中把它替换成空格
    private fun cut(pattern: Regex, line: String): Cut? {
        val m = pattern.find(line) ?: return null
        // Replacing with a space instead of nothing keeps neighbours apart, so "高数周一教学楼" becomes
        // "高数 教学楼", not one merged token.
        return Cut(m.value, line.replaceRange(m.range, " "))
    }

    fun parseScheduleText(text: String, periods: List<Period>): List<ParsedCourse> {
        // Dropping \r and splitting on runs of newlines handles CRLF input and blank lines.
        val lines = text.replace("\r", "").split(Regex("\\n+")).map { it.trim() }.filter { it.isNotEmpty() }
        val out = ArrayList<ParsedCourse>()

        for (line in lines) {
            var rest = line

            // 星期(支持 周一/星期一;'天'算周日)
            var day = 0
            cut(Regex("(周|星期)\\s*([一二三四五六日天])"), rest)?.let {
                // For example, "星期 三" is stripped to '三', which maps to 3. An unmapped character
                // leaves 0, which later means a warning and a default of 1.
                day = CN_DAY[it.value.replace(Regex("周|星期|\\s"), "").firstOrNull() ?: '?'] ?: 0
                rest = it.rest
            }

            // 节次:'7-8节' / '1~2节' / '5节' / '08:00-09:40'(时间换算成节次区间)
            var per: Pair<Int, Int>? = null
            // Ranges are tried before the single "5节" form, so "7-8节" is not cut as just "8节". The
            // span is removed even when parsePeriodRange yields null.
            cut(Regex("第?\\s*\\d{1,2}\\s*[-~至]\\s*\\d{1,2}\\s*节"), rest)?.let {
                per = CourseCellParser.parsePeriodRange(it.value, periods); rest = it.rest
            }
            if (per == null) cut(Regex("\\d{1,2}:\\d{2}\\s*[-~至]\\s*\\d{1,2}:\\d{2}"), rest)?.let {
                per = CourseCellParser.parsePeriodRange(it.value, periods); rest = it.rest
            }
            if (per == null) cut(Regex("第?\\s*\\d{1,2}\\s*节"), rest)?.let {
                per = CourseCellParser.parsePeriodRange(it.value, periods); rest = it.rest
            }

            // 周次:'1-5周' / '8-16周(单)' / '3周' 等
            var weeksRaw = ""
            // 单双周标记的括号半角、全角都接受
            // 前后紧挨数字的（如房间号 3-201）不是周次
            cut(Regex("(?<!\\d)\\d{1,2}\\s*[-~]\\s*\\d{1,2}(?!\\d)\\s*周?\\s*(?:[（(](?:单|双)[)）])?"), rest)?.let {
                // Only digits, separators, brackets and 单/双 are kept, so "8-16周(单)" becomes
                // "8-16(单)".
                weeksRaw = it.value.replace(Regex("[^\\d\\-~,()（）单双]"), ""); rest = it.rest
            } ?: run {
                // "第3周" becomes "3". The lookahead rejects a 周 followed by a weekday character.
                cut(Regex("第?\\s*(\\d{1,2})\\s*周(?![一二三四五六日天])"), rest)?.let {
                    weeksRaw = it.value.replace(Regex("\\D"), ""); rest = it.rest
                }
            }

            // 地点:含'楼/教室/馆/场/中心/实验室',或含 3 位以上数字的房间号
            var room: String? = null
            // The first alternative catches building words; the second catches any token with
            // three or more digits, such as "A3-201".
            cut(Regex("[^\\s，,;；]*(?:楼|教室|馆|场|中心|实验室)[^\\s，,;；]*|[^\\s，,;；]*\\d{3,}[^\\s，,;；]*"), rest)?.let {
                room = it.value; rest = it.rest
            }

            // 老师:含'老师/教师'
            var teacher: String? = null
            // Only the up to four characters directly before 老师/教师 are taken.
            cut(Regex("[^\\s，,;；]{1,4}(?:老师|教师)"), rest)?.let {
                teacher = it.value; rest = it.rest
            }

            // 其余文本当课程名:去标点、合并空格、取第一段
            val name = rest.replace(Regex("[，,;；、]"), " ")
                .replace(Regex("\\s{2,}"), " ").trim()
                .split(Regex("\\s+")).firstOrNull().orEmpty()
            // A line with nothing left for a name is dropped silently, even if other fields were
            // found.
            if (name.isEmpty()) continue

            val warnings = ArrayList<String>()
            if (day == 0) warnings.add("星期无法识别")
            if (per == null) warnings.add("节次无法识别")
            // Only non-empty week text is validated.
            if (weeksRaw.isNotEmpty() && CourseWeekExpr.parseWeeks(weeksRaw) == null) warnings.add("周次无法解析（将按整学期处理）")

            out.add(
                ParsedCourse(
                    name,
                    teacher,
                    room,
                    if (day != 0) day else 1,
                    per?.first ?: 1,
                    per?.second ?: 1,
                    weeksRaw,
                    CourseCategoryGuess.guess(name).key,
                    warnings,
                )
            )
        }
        return out
    }

    // 粗略判断是否像课表文本(有星期 或 有节次区间)
    fun looksLikeSchedule(text: String): Boolean =
        Regex("(周|星期)\\s*[一二三四五六日天]").containsMatchIn(text) ||
            Regex("\\d\\s*[-~]\\s*\\d\\s*节").containsMatchIn(text)
}
