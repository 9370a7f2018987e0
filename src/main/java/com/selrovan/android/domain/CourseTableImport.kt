/*
 * Turns a grid of cell strings, such as a spreadsheet of a timetable, into ParsedCourse records.
 * parse first picks a layout: a matrix has one column per weekday and period labels on the left,
 * and a list has one course per row. The matrix path finds weekday columns, groups rows into
 * period blocks, joins wrapped cell text, parses it, and merges adjacent periods of the same
 * course. The list path finds a header row, guesses column indices from the header text unless a
 * mapping is given, and reads one course per row, recording issues when the day or period cannot
 * be read.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.ParsedCourse
import com.selrovan.android.domain.model.Period

/**
 * 课表表格导入算法：表头自动定位 + 列映射猜测 + 矩阵/列表双布局解析
 */
object CourseTableImport {
    // 表头行定位
    fun findHeaderRow(rows: List<List<String>>): Int {
        // Only the first eight rows are checked. The first row with at least two non-blank cells
        // is the header; otherwise row 0 is used, including for empty input.
        val n = rows.size.coerceAtMost(8)
        for (i in 0 until n) {
            val filled = rows[i].count { it.isNotBlank() }
            if (filled >= 2) return i
        }
        return 0
    }

    // 判断某单元格是否是"星期"标签
    fun isWeekCell(cell: String): Boolean {
        val t = cell.trim()
        if (t.isEmpty()) return false
        // The whole trimmed cell must be one Chinese weekday character, optionally after 周 or 星期,
        // so "星期三" and "日" both match.
        if (Regex("^(周|星期)?\\s*[一二三四五六日天]$").matches(t)) return true
        // The English check is case-insensitive and only looks at the start of the cell, so
        // "Monday" and "MON." both count.
        if (Regex("^(mon|tue|wed|thu|fri|sat|sun)", RegexOption.IGNORE_CASE).containsMatchIn(t)) return true
        return false
    }

    enum class Layout { MATRIX, LIST }

    fun detectLayout(rows: List<List<String>>): Layout {
        // Any of the first six rows with two or more weekday cells makes the grid a matrix.
        val n = rows.size.coerceAtMost(6)
        for (i in 0 until n) {
            val cnt = rows[i].count(::isWeekCell)
            if (cnt >= 2) return Layout.MATRIX
        }
        for (i in 0 until n) {
            val joined = rows[i].joinToString(" ")
            if (Regex("课程|科目|教师|老师|教室|地点|节次").containsMatchIn(joined)) return Layout.LIST
        }
        return Layout.LIST
    }

    // 矩阵布局解析：星期列之前的列为节次标签，之后每列一个星期几，单元格是课程内容
    private val LABEL_RE = Regex("^\\s*(第\\s*)?([0-9]{1,2}|[一二三四五六七八九十]{1,3})(\\s*[-~]\\s*([0-9]{1,2}|[一二三四五六七八九十]{1,3}))?\\s*节?\\s*$")

    fun parseMatrix(rows: List<List<String>>, periods: List<Period>): List<ParsedCourse> {
        val n = rows.size.coerceAtMost(8)
        // The header is the row among the first eight with the most weekday cells, and maxBy keeps
        // the first of any tie.
        val headerIdx = if (n > 0) (0 until n).maxBy { rows[it].count(::isWeekCell) } else null
        if (headerIdx == null) return emptyList()

        // (colIdx, dow)
        val weekCols = mutableListOf<Pair<Int, Int>>()
        rows[headerIdx].forEachIndexed { c, cell ->
            if (isWeekCell(cell)) {
                val t = cell.trim().lowercase()
                // A one-character cell such as "三" gets 周 prefixed before parseDayOfWeek. If that
                // gives no positive value, the English prefix index plus one is used, so "tue"
                // gives 2. No match gives 0, and that column is skipped.
                val d = CourseCellParser.parseDayOfWeek(if (t.length == 1) "周$t" else t).takeIf { it > 0 }
                    ?: (listOf("mon", "tue", "wed", "thu", "fri", "sat", "sun").indexOfFirst { t.startsWith(it) } + 1)
                if (d > 0) weekCols.add(c to d)
            }
        }
        if (weekCols.isEmpty()) return emptyList()

        // 同一节次标签下的连续行
        class Block(val label: String) {
            val rows = mutableListOf<Int>()
        }

        // Period labels are only searched left of the first weekday column. For example, with
        // weekdays in columns 2 to 8, labels come from columns 0 and 1.
        val labelMaxCol = weekCols.minOf { it.first }
        val blocks = mutableListOf<Block>()
        for (r in headerIdx + 1 until rows.size) {
            val row = rows[r]
            val labels = row.take(labelMaxCol).map { it.trim() }
            // 遇到备注/说明行即结束表格
            if (labels.any { Regex("^(备注|说明|注[:：])").containsMatchIn(it) }) break
            // LABEL_RE accepts labels like "第1节", "3-4" or "一~二节". A row with no label stays in
            // the current block, so wrapped lines of a cell join the period above.
            val matched = labels.firstOrNull { LABEL_RE.matches(it) } ?: ""
            val last = blocks.lastOrNull()
            if (matched.isNotEmpty() && (last == null || last.label != matched)) {
                blocks.add(Block(matched))
            }
            // Rows before any label go into an unlabeled block, and that block is skipped below.
            if (blocks.isEmpty()) blocks.add(Block(""))
            blocks.last().rows.add(r)
        }

        val out = mutableListOf<ParsedCourse>()
        for (block in blocks) {
            if (block.label.isEmpty()) continue
            // A block whose label parsePeriodRange cannot map to periods is dropped whole.
            val pr = CourseCellParser.parsePeriodRange(block.label, periods) ?: continue
            for ((c, dow) in weekCols) {
                // 收集该列跨行（折行单元格拼接）
                val cellParts = block.rows.mapNotNull { r -> rows.getOrNull(r)?.getOrNull(c)?.trim() }.filter { it.isNotEmpty() }
                if (cellParts.isEmpty()) continue
                val joined = cellParts.joinToString("\n")
                val parsed = CourseCellText.parse(joined)
                val name = parsed.name
                if (name.isEmpty()) continue
                // Placeholder cells are skipped, along with names that are only a number range
                // such as "1-2" and names that bracketContent accepts.
                if (Regex("^(自修|自习|无课|休息)$").matches(name)) continue
                if (Regex("^\\d{1,2}\\s*[-~]\\s*\\d{1,2}").matches(name)) continue
                if (CourseCellText.bracketContent(name) != null) continue
                out.add(
                    ParsedCourse(
                        name = name,
                        teacher = parsed.teacher,
                        location = parsed.location,
                        dayOfWeek = dow,
                        startPeriod = pr.first,
                        endPeriod = pr.second,
                        weeksRaw = parsed.weeksRaw ?: "",
                        category = CourseCategoryGuess.guess(name).key
                    )
                )
            }
        }
        return mergeConsecutive(out)
    }

    // 同课相邻节次合并
    fun mergeConsecutive(courses: List<ParsedCourse>): List<ParsedCourse> {
        val merged = mutableListOf<ParsedCourse>()
        // 周次、地点、老师不同的相邻节次是不同的课，不合并
        val groups = courses.groupBy { listOf(it.dayOfWeek, it.name.trim(), it.weeksRaw, it.location, it.teacher) }
        for ((_, grp) in groups) {
            val sorted = grp.sortedBy { it.startPeriod }
            // groupBy never yields an empty group, so sorted[0] exists.
            var cur = sorted[0]
            for (i in 1 until sorted.size) {
                val n = sorted[i]
                // Example: 1–2 followed by 3–4 becomes 1–4, but 1–2 followed by 5–6 stays as two
                // courses.
                if (n.startPeriod == cur.endPeriod + 1) {
                    cur = cur.copy(endPeriod = maxOf(cur.endPeriod, n.endPeriod))
                } else {
                    merged.add(cur)
                    cur = n
                }
            }
            merged.add(cur)
        }
        return merged.sortedWith(compareBy({ it.dayOfWeek }, { it.startPeriod }))
    }

    // 列映射猜测
    fun guessMapping(headers: List<String>): List<Int> {
        // The first pass wants an exact header match after removing spaces, trying keys in
        // priority order. The second pass accepts a header that contains a key. Returns -1 if
        // nothing matches.
        fun find(keys: List<String>): Int {
            for (k in keys) {
                val i = headers.indexOfFirst { it.replace(" ", "") == k }
                if (i >= 0) return i
            }
            for (k in keys) {
                val i = headers.indexOfFirst { it.contains(k) }
                if (i >= 0) return i
            }
            return -1
        }
        // The index order is name, teacher, location, day, period, weeks, and parseList reads the
        // indices by these positions.
        return listOf(
            find(listOf("课程名", "课程名称", "课程", "科目", "课名")),
            find(listOf("任课教师", "授课教师", "教师", "老师", "教师姓名")),
            find(listOf("上课地点", "教室", "地点", "位置", "上课教室")),
            find(listOf("星期", "周几", "上课日", "星期几")),
            find(listOf("节次", "上课时间", "时间", "时段", "上课节次")),
            find(listOf("周次", "上课周", "周数", "起止周"))
        )
    }

    // 列表布局解析
    fun parseList(rows: List<List<String>>, mapping: List<Int>, periods: List<Period>, headerIdx: Int = 0): List<ParsedCourse> {
        // Missing mapping entries become -1, and get then returns "".
        val cI = mapping.getOrElse(0) { -1 }
        val tI = mapping.getOrElse(1) { -1 }
        val lI = mapping.getOrElse(2) { -1 }
        val dI = mapping.getOrElse(3) { -1 }
        val pI = mapping.getOrElse(4) { -1 }
        val wI = mapping.getOrElse(5) { -1 }
        val out = mutableListOf<ParsedCourse>()
        for (r in headerIdx + 1 until rows.size) {
            val row = rows[r]
            fun get(i: Int): String = if (i in row.indices) row[i].trim() else ""
            // With no name column, the first non-blank cell of the row is used as the name.
            val name = if (cI < 0) (row.firstOrNull { it.isNotBlank() } ?: "") else get(cI)
            if (name.isBlank()) continue
            val dayStr = get(dI)
            val perStr = get(pI)
            val dow = CourseCellParser.parseDayOfWeek(dayStr)
            val pr = CourseCellParser.parsePeriodRange(perStr, periods)
            val warn = mutableListOf<String>()
            // When the day or period cannot be read, the row is still kept with day 1 and period
            // 1–1, and the problem is recorded in issues.
            if (dayStr.isBlank() || dow == 0) warn.add("星期无法识别")
            if (pr == null) warn.add("节次无法识别")
            out.add(
                ParsedCourse(
                    name = name,
                    teacher = get(tI).ifEmpty { null },
                    location = get(lI).ifEmpty { null },
                    dayOfWeek = if (dow == 0) 1 else dow,
                    startPeriod = pr?.first ?: 1,
                    endPeriod = pr?.second ?: 1,
                    weeksRaw = get(wI),
                    category = CourseCategoryGuess.guess(name).key,
                    issues = warn
                )
            )
        }
        return out
    }

    // 顶层入口
    fun parse(rows: List<List<String>>, periods: List<Period>, mapping: List<Int>? = null): List<ParsedCourse> {
        // In the matrix path, any given mapping is ignored.
        return when (detectLayout(rows)) {
            Layout.MATRIX -> parseMatrix(rows, periods)
            Layout.LIST -> {
                val h = findHeaderRow(rows)
                // If the header index is past the end, an empty header is used, and every guessed
                // index becomes -1.
                val m = mapping ?: guessMapping(rows.getOrElse(h) { emptyList() })
                parseList(rows, m, periods, h)
            }
        }
    }
}
