/*
 * Splits the raw text of a timetable cell into course name, teacher, location and raw week text.
 * parse cuts the text into blocks, takes the first block as the name with cleanName, and sorts
 * each later block in a fixed order of checks: week range, week keyword, whole-bracket block,
 * location hint, teacher keyword, then "field: value". bracketContent and isClassInfo decide
 * bracket blocks. Most fields keep the first block that fills them.
 */
package com.selrovan.android.domain

/**
 * 从教务系统单元格原文中拆分课程名、上课周、地点、教师。
 * 格式高度不统一（换行、空格分隔块、[单/双周]、教室地点等），此处做就地最小实现。
 */
object CourseCellText {
    data class Parts(
        val name: String = "",
        val teacher: String? = null,
        val location: String? = null,
        val weeksRaw: String? = null,
    )

    private val COURSE_CODE_RE = Regex("""\s+[A-Z]{2,5}\d{3,4}\s*$""")

    /** 去掉课程名后面的代码（如 MA101 / COMP3711） */
    fun cleanName(raw: String): String = raw.trim().replace(COURSE_CODE_RE, "").trim()

    fun parse(raw: String): Parts {
        val text = raw.replace("\r", "")
        var blocks = text.split(Regex("\\n+")).map { it.trim() }.filter { it.isNotEmpty() }
        // 单个块里多空格分隔（如 "课程名  教师:xxx  上课周:..."）
        if (blocks.size == 1 && Regex("\\s{2,}").containsMatchIn(blocks[0])) {
            // Only a lone block with runs of two or more spaces is re-split, so "Calculus  [Wang]"
            // becomes two blocks while single spaces inside a name stay intact.
            blocks = blocks[0].split(Regex("\\s{2,}")).map { it.trim() }.filter { it.isNotEmpty() }
        }
        if (blocks.isEmpty()) return Parts()
        val name = cleanName(blocks[0])
        var teacher: String? = null
        var location: String? = null
        var weeksRaw: String? = null

        for (block in blocks.drop(1)) {
            // 上课周块：形如 "1-18周..."
            if (weeksRaw == null && Regex("^\\D*\\d{1,2}\\s*[-~]\\s*\\d{1,2}\\s*周?").containsMatchIn(block)) {
                // Bracket groups are dropped and only digits, range and comma signs, parentheses
                // and 单/双 are kept, so "1-8,10-16周" becomes "1-8,10-16".
                weeksRaw = block.replace(Regex("\\[[^\\]]*]"), "").replace(Regex("[^\\d\\-~,()（）单双]"), "")
                continue
            }
            // 含“周次”或“上课周”的块
            if (weeksRaw == null && Regex("周次|上课周").containsMatchIn(block)) {
                weeksRaw = Regex("周次[:：]?|上课周[:：]?").replace(block, "").trim()
                continue
            }

            val bracketContent = bracketContent(block)
            if (bracketContent != null) {
                // A bracket block is consumed even when not used, so class-info brackets such as
                // "[软件1班]" never fall through to the location check.
                if (teacher == null && !isClassInfo(bracketContent)) {
                    teacher = bracketContent
                }
                continue
            }

            // This runs before the teacher check, so any block holding a 3–4 digit number is taken
            // as the location.
            if (location == null && block.contains(Regex("(楼|教室|馆|区|场|中心|实验室|\\d{3,4})"))) {
                // 去掉“地点：”前缀
                location = Regex("^地点[:：]?").replace(block, "").trim()
                continue
            }
            if (teacher == null && block.contains(Regex("(老师|教师|教授)"))) {
                teacher = Regex("^(教师|老师)[:：]?").replace(block, "").trim()
                continue
            }

            // “字段：值”形式的兜底匹配
            val m = Regex("^(教师|老师|地点|教室|周次|上课周)\\s*[:：]\\s*(.+)$").find(block)
            if (m != null) {
                when (m.groupValues[1]) {
                    "教师", "老师" -> teacher = m.groupValues[2].trim()
                    "地点", "教室" -> location = m.groupValues[2].trim()
                    "周次", "上课周" -> weeksRaw = m.groupValues[2].trim()
                }
            }
        }
        return Parts(name, teacher, location, weeksRaw)
    }

    /** 取整块形如 [xxx] 的内容；要求左右 [ ] 配平（处理 [[...][...]] 嵌套） */
    internal fun bracketContent(line: String): String? {
        val t = line.trim()
        // A block must start with '[' and end with ']'.
        if (t.length < 2 || t[0] != '[' || t[t.length - 1] != ']') return null
        var depth = 0
        for ((i, c) in t.withIndex()) {
            when (c) {
                '[' -> depth++
                ']' -> {
                    depth--
                    if (depth == 0 && i != t.length - 1) return null
                }
            }
        }
        return if (depth == 0) t.substring(1, t.length - 1) else null
    }

    internal fun isClassInfo(inner: String): Boolean =
        inner.contains(Regex("(班|级|专业|全体|学院|系)"))
}
