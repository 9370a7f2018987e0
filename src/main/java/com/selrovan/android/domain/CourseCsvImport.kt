/*
 * Turns delimited course-table text into ParsedCourse records. splitRows normalizes line endings,
 * detects the delimiter from the first non-blank line, and splits each non-blank line with
 * quote-aware splitLine. parse looks for a header row: if one is found, each column's field comes
 * from its header cell by position; otherwise each cell's field is guessed from its own content.
 * Day and period text is resolved by CourseCellParser, and rows that yield no name are dropped.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.ParsedCourse
import com.selrovan.android.domain.model.Period

/**
 * 轻量 CSV 解析 + 表头启发 + 引号内分隔符。
 */
object CourseCsvImport {
    fun splitRows(
        text: String,
        delimiter: Char? = null,
    ): List<List<String>> {
        // CRLF is replaced before lone CR so that each CRLF becomes one newline rather than two.
        val t = text.replace("\r\n", "\n").replace('\r', '\n')
        val delim = delimiter ?: sniffDelimiter(t)
        return t.split('\n')
            .filter { it.trim().isNotEmpty() }
            .map { row -> splitLine(row, delim) }
    }

    private fun sniffDelimiter(content: String): Char {
        val first = content.lineSequence().firstOrNull { line ->
            line.trim().isNotEmpty()
        } ?: ""
        // The candidate seen most often in the first non-blank line wins, and ties go to the
        // earlier candidate in the list. For example, "a\tb,c\td" has two tabs and one comma, so
        // tab is chosen. Comma is the fallback when no candidate appears at all.
        return listOf('\t', ',', ';', '，').maxByOrNull { c -> first.count { it == c } }
            ?.takeIf { c -> first.count { it == c } > 0 }
            ?: ','
    }

    /** 简版：按引号包一层的分字段法，处理字段内逗号；不展开逃逸引号 `""`。 */
    private fun splitLine(
        line: String,
        delim: Char,
    ): List<String> {
        val out = mutableListOf<String>()
        var cur = StringBuilder()
        var inQuotes = false
        for (ch in line) {
            when {
                // Quote marks toggle quoted state and are never copied into the field, so
                // "\"a,b\",c" splits into [a,b] and [c].
                ch == '"' -> {
                    inQuotes = !inQuotes
                }

                ch == delim && !inQuotes -> {
                    out.add(cur.toString().trim())
                    cur = StringBuilder()
                }

                else -> {
                    cur.append(ch)
                }
            }
        }
        // The last field is always added: a line with no delimiter gives one field, and a trailing
        // delimiter gives an empty last field.
        out.add(cur.toString().trim())
        return out
    }

    /**
     * 首个含至少两个可识别字段、且没有一格能读出星期的行视为表头，其后各行按表头列解析；无表头时逐格猜测字段。
     */
    fun parse(text: String, periods: List<Period>): List<ParsedCourse> {
        val rows = splitRows(text)
        if (rows.isEmpty()) return emptyList()

        // A header needs at least two classified cells and no cell that parses as a weekday. Rows
        // above the header are discarded.
        val headerIdx = rows.indexOfFirst { row ->
            row.count { guessField(it) != Field.SKIP } >= 2 && row.none { CourseCellParser.parseDayOfWeek(it) != 0 }
        }
        val header = if (headerIdx >= 0) rows[headerIdx].map(::guessField) else null
        val data = if (headerIdx >= 0) rows.drop(headerIdx + 1) else rows

        val out = mutableListOf<ParsedCourse>()
        for (row in data) {
            var day = 0
            var start = 0
            var end = 0
            var name = ""
            var teacher: String? = null
            var location: String? = null
            var weeks = ""
            for (i in row.indices) {
                val cell = row[i]
                // With a header, cells past the header's width fall back to SKIP.
                val f = if (header != null) header.getOrElse(i) { Field.SKIP } else guessField(cell)
                when (f) {
                    // Name, teacher, location and weeks keep their first value, while a later day
                    // or period cell overwrites an earlier one.
                    Field.NAME -> if (name.isEmpty()) name = cell
                    Field.TEACHER -> if (teacher == null) teacher = cell
                    Field.LOCATION -> if (location == null) location = cell
                    Field.DAY -> day = CourseCellParser.parseDayOfWeek(cell)
                    Field.PERIOD ->
                        CourseCellParser.parsePeriodRange(cell, periods)?.let { (a, b) ->
                            start = a
                            end = b
                        }
                    // Only digits, -, ~, commas, both kinds of parentheses, 单 and 双 are kept, so
                    // "1-16周(单)" becomes "1-16(单)".
                    Field.WEEKS -> if (weeks.isEmpty()) weeks = cell.replace(Regex("[^\\d\\-~,()（）单双]"), "")
                    Field.SKIP -> Unit
                }
            }
            // The fallback name is the first non-blank cell whose own guess is SKIP, even when a
            // header exists.
            if (name.isEmpty()) {
                name = row.firstOrNull { it.isNotBlank() && guessField(it) == Field.SKIP }
                    ?: ""
            }
            if (name.isBlank()) continue
            val issues = buildList {
                // Issues record the unrecognized parts, while the fields below default to 1.
                if (day == 0) add("星期无法识别")
                if (start == 0) add("节次无法识别")
            }
            out.add(
                ParsedCourse(
                    name = name.trim(),
                    teacher = teacher?.trim().orEmpty().ifEmpty { null },
                    location = location?.trim().orEmpty().ifEmpty { null },
                    dayOfWeek = day.takeIf { it != 0 } ?: 1,
                    startPeriod = start.takeIf { it != 0 } ?: 1,
                    endPeriod = end.takeIf { it != 0 } ?: 1,
                    weeksRaw = weeks,
                    category = CourseCategoryGuess.guess(name).key,
                    issues = issues,
                ),
            )
        }
        return out
    }

    private enum class Field { NAME, TEACHER, LOCATION, DAY, PERIOD, WEEKS, SKIP }

    private fun guessField(cell: String): Field {
        val t = cell.trim()
        if (t.isEmpty()) return Field.SKIP
        // Keyword groups are tried in order and the first match wins, so "课程节次" becomes PERIOD
        // even though it contains "课程".
        val firstHit = listOf(
            Field.WEEKS to listOf("周次", "上课周", "起止周", "上课周次"),
            Field.DAY to listOf("星期", "上课日", "星期几", "周几"),
            Field.PERIOD to listOf("节次", "上课时间", "时间", "节"),
            Field.TEACHER to listOf("教师", "老师", "任课", "授课教师"),
            Field.LOCATION to listOf("上课地点", "地点", "教室", "位置", "场地"),
            Field.NAME to listOf("课程名", "课程名称", "课程", "科目", "课名"),
        ).firstNotNullOfOrNull { (field, keys) ->
            if (keys.any { head -> t.contains(head) }) field else null
        }
        if (firstHit != null) return firstHit

        // 无标题关键词时按单元格形态粗判。
        val looksLikeDay = Regex("^(周|星期)\\s*[一二三四五六日天]$").matches(t)
        if (looksLikeDay) return Field.DAY

        val isPeriod = listOf(
            Regex("^第?\\s*\\d{1,2}\\s*[-~至,，]\\s*\\d{1,2}\\s*节?$"),
            Regex("^\\d{1,2}:\\d{2}\\s*[-~至]\\s*\\d{1,2}:\\d{2}$"),
        ).any { it.matches(t) }
        if (isPeriod) return Field.PERIOD

        // A bare "1-16" has already matched the period pattern above. Only forms with 周 or an
        // odd/even suffix, like "1-16周", reach this check.
        val looksLikeWeeks = Regex("^\\d{1,2}\\s*[-~]\\s*\\d{1,2}\\s*周?(?:[（(](?:单|双)[)）])?$").matches(t)
        if (looksLikeWeeks) return Field.WEEKS

        // teacher heuristic
        if (Regex("[^\\s]{1,4}(老师|教师)$").matches(t)) return Field.TEACHER

        // Plain course names end up here, which the name fallback in parse depends on.
        return Field.SKIP
    }
}
