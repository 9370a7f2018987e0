package com.selrovan.android.ai

import com.selrovan.android.domain.model.ParsedCourse
import com.selrovan.android.domain.model.Period

/**
 * Multi-step vision import helpers.
 *
 * Provides the prompts for transcribing a timetable screenshot into plain
 * text and for turning that text into JSON, parses a transcript into a
 * period/weekday matrix, and extracts a JSON array from raw model output.
 */
object AiImportChain {

    private val WEEKDAY_COL = mapOf(
        "周一" to 1, "周一".replace("一", "1") to 1,
        "星期二" to 2, "周二" to 2, "周三" to 3, "周四" to 4,
        "周五" to 5, "周六" to 6, "周日" to 7, "周天" to 7,
        "星期一" to 1, "星期三" to 3, "星期四" to 4,
        "星期五" to 5, "星期六" to 6, "星期天" to 7, "星期日" to 7,
        "礼拜一" to 1, "礼拜二" to 2, "礼拜三" to 3, "礼拜四" to 4,
        "礼拜五" to 5, "礼拜六" to 6, "礼拜日" to 7, "礼拜天" to 7,
    )

    data class Result(
        val courses: List<ParsedCourse>,
        val via: String,
        val transcript: String = "",
        val reason: String? = null,
        val modelCalls: Int = 0,
    ) {
        val ok get() = courses.isNotEmpty()
    }

    // --------------------------------------------------------------------
    // Prompts
    // --------------------------------------------------------------------

    fun transcriptPrompt(periods: List<Period>, totalWeeks: Int): String {
        val pText = periods.joinToString("，") {
            "第${it.index}节 ${it.start}-${it.end}"
        }
        return """
你是一个**文字抄录**助手。用户会给你一张课表截图。

你的唯一任务：**把图里每一个格子里的文字原样抄下来**，一行一个格子。
不要归纳、不要翻译、不要补全、不要解释、不要输出 JSON。

输出格式（严格遵守）：
- 每行一格，格式为：`第N节 | 周一 | 原文字`（节次写不出来的写 `?`）
- 表头（"周一/周二/节次/时间"这类）**也要抄**，不要跳过
- 空格子**不输出**
- 格子里的字看不清就写 `看不清`，**不要猜**

节次参照（本学期的）：$pText
学期共 $totalWeeks 周。

再次强调：**只抄原文**。任何归纳、总结、结构化都会让结果不可用。
        """.trimIndent()
    }

    fun transcriptUserPrompt(): String =
        "请把这张课表截图里每个格子的文字原样抄出来，一行一格。"

    fun schemaPrompt(periods: List<Period>, totalWeeks: Int): String {
        val pText = periods.joinToString("，") {
            "第${it.index}节 ${it.start}-${it.end}"
        }
        return """
你是一个课表结构化助手。用户会给你一段课表文字（可能是抄录的，也可能是手写的）。
请把它转成 JSON，**只输出 JSON，不要任何解释**。

输出格式（严格遵守，每条课程一个对象）：
{"courses":[{"name":"高等数学","teacher":"张三","location":"教三301","dayOfWeek":1,"startPeriod":1,"endPeriod":2,"weeksRaw":"1-16","category":"lecture"}]}

字段规则：
- dayOfWeek: 1=周一 ... 7=周日
- startPeriod / endPeriod: 节次号（整数）
- weeksRaw: 周次表达式如 "1-16"、"1-16单"；不确定就留空字符串
- category: lecture(理论)/lab(实验)/pe(体育)/english(外语)/general(通识)/other

本学期的节次表：$pText
学期共 $totalWeeks 周。

⚠️ 只输出**真正是课程**的格子。表头、节次号、时间不要当课程。
⚠️ 一门课占多个节次格 → 合并成一条（用 startPeriod/endPeriod 覆盖区间）。
        """.trimIndent()
    }

    fun schemaUserPrompt(transcript: String): String =
        "请把下面的课表文字转成 JSON：\n\n$transcript"

    // --------------------------------------------------------------------
    // Transcript -> text grid -> List<ParsedCourse>
    // --------------------------------------------------------------------

    fun coursesFromTranscript(
        transcript: String,
        periods: List<Period>,
        parseMatrix: (List<List<String>>, List<Period>) -> List<ParsedCourse>,
    ): List<ParsedCourse> {
        val matrix = toMatrix(transcript) ?: return emptyList()
        if (matrix.isEmpty()) return emptyList()
        return runCatching { parseMatrix(matrix, periods) }.getOrDefault(emptyList())
    }

    /**
     * Parse the transcript into a matrix shape:
     *   row 0  = [节次, 周一..周日]
     *   row N  = [periodLabel, Monday cell, ..., Sunday cell]
     *
     * Lines are split on '|', '｜' or tab and read as
     * `period | weekday | text`.  Returns null when fewer than two lines
     * carry a known weekday token in the second column.
     */
    fun toMatrix(transcript: String): List<List<String>>? {
        val lines = transcript.lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        if (lines.isEmpty()) return null

        // Split each line into cells
        val rows = lines.map { line ->
            line.split('|', '｜', '\t').map { it.trim() }
        }

        // Keep rows whose second column is a day-of-week token
        // (周一, 星期一, 礼拜一 ...).
        val dataRows = rows.filter { row ->
            row.size >= 3 && row.getOrNull(1)
                ?.let { WEEKDAY_COL.containsKey(it) } == true
        }
        if (dataRows.size < 2) return null  // too few usable rows

        // Index rows by period number
        val byPeriod = mutableMapOf<Int, MutableList<String>>()
        for (row in dataRows) {
            if (row.size < 3) continue
            val day = WEEKDAY_COL[row[1]] ?: continue
            val pn = periodIndexOf(row[0]) ?: continue
            val cell = row.getOrNull(2).orEmpty()
            if (cell.isNotBlank()) {
                val stored = byPeriod.getOrPut(pn) { MutableList(8) { "" } }
                stored[0] = row[0]
                // Column index equals the weekday number (column 0 holds the
                // period label); repeated entries for one slot are joined.
                if (stored[day].isNotBlank()) {
                    stored[day] = stored[day] + "\n" + cell
                } else stored[day] = cell
            }
        }
        if (byPeriod.isEmpty()) return null

        val maxPeriod = byPeriod.keys.max()
        val header = mutableListOf("节次", "周一", "周二", "周三", "周四", "周五", "周六", "周日")
        val out = mutableListOf(header)
        for (pn in 1..maxPeriod) {
            val cells = byPeriod[pn] ?: MutableList(8) { "" }
            while (cells.size < 8) cells.add("")
            out.add(cells)
        }
        return out
    }

    /** First one- or two-digit number in the cell, if it lies in 1..20. */
    fun periodIndexOf(cell: String): Int? {
        if (cell.isBlank()) return null
        val m = Regex("""\d{1,2}""").find(cell)?.value?.toIntOrNull() ?: return null
        return if (m in 1..20) m else null
    }

    // --------------------------------------------------------------------
    // Utility — strip code fences + slice JSON array out of LLM noise
    // --------------------------------------------------------------------

    fun extractJsonArray(raw: String): String? {
        val stripped = raw
            .replace(Regex("```(?:json)?\\s*"), "")
            .replace("```", "")
            .trim()
        if (stripped.isEmpty()) return null
        if (stripped.startsWith("[")) {
            val s = sliceBalanced(stripped, '[', ']')
            if (s != null && s.length > 2) return s
        }
        if (stripped.startsWith("{")) {
            val idx = stripped.indexOf("\"courses\"")
            if (idx >= 0) {
                val bracket = stripped.indexOf('[', idx)
                if (bracket >= 0) {
                    val s = sliceBalanced(stripped.substring(bracket), '[', ']')
                    if (s != null && s.length > 2) return s
                }
            }
        }
        val s = sliceBalanced(stripped, '[', ']')
        if (s != null && s.length > 2) return s
        val idx = stripped.indexOf("\"courses\"")
        if (idx >= 0) {
            val bracket = stripped.indexOf('[', idx)
            if (bracket >= 0) {
                val s2 = sliceBalanced(stripped.substring(bracket), '[', ']')
                if (s2 != null && s2.length > 2) return s2
            }
        }
        return null
    }

    /** Slice the first balanced open/close pair starting at `open`. */
    fun sliceBalanced(s: String, open: Char, close: Char): String? {
        val start = s.indexOf(open).takeIf { it >= 0 } ?: return null
        var depth = 0
        var inStr = false
        var escape = false
        for (i in start until s.length) {
            val c = s[i]
            if (inStr) {
                if (escape) { escape = false }
                else if (c == '\\') { escape = true }
                else if (c == '"') { inStr = false }
                continue
            }
            when (c) {
                '"' -> inStr = true
                open -> depth++
                close -> {
                    depth--
                    if (depth == 0) return s.substring(start, i + 1)
                }
            }
        }
        return null
    }

    // --------------------------------------------------------------------
    // Misc helpers
    // --------------------------------------------------------------------

    /** Short stable reason string from a list of error hints (for UI). */
    fun humanReason(errors: List<String>): String {
        val joined = errors.joinToString(" ").lowercase()
        return when {
            "无法解析" in joined || "json" in joined ->
                "AI 返回的内容无法解析成课程表，可能图太糊；试试重新截图后重试"
            "超时" in joined || "timeout" in joined ->
                "识别超时了，图片可能太大；裁掉多余部分再试"
            "401" in joined || "key" in joined ->
                "AI 凭据无效；到「设置 → AI」检查登录状态或 Key"
            "429" in joined || "频繁" in joined ->
                "请求太频繁，等一分钟再试"
            "网络" in joined || "connect" in joined ->
                "网络不通；连上网络后重试"
            else ->
                "没识别出课程；可以换「粘贴」或「文件」通道导入"
        }
    }
}
