/*
 * Turns a schedule screenshot into course records. recognize hands the image, the period table and
 * the week count to a background task on an IO coroutine scope, and the result comes back through
 * onOk or onError. systemPrompt spells out the JSON shape and field rules the model is asked to
 * follow, and parseCourses converts such a reply into ParsedCourse entries. Bad replies are not
 * thrown as errors: unusable entries are dropped, day and period numbers are clamped into range,
 * and each adjustment is recorded as a readable issue on the course.
 */
package com.selrovan.android.ai

import com.selrovan.android.domain.CourseCategoryGuess
import com.selrovan.android.domain.CourseWeekExpr
import com.selrovan.android.domain.model.CourseCategory
import com.selrovan.android.domain.model.ParsedCourse
import com.selrovan.android.domain.model.Period
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 课表截图 AI 识别。
 *
 * 让模型理解课表截图的表格版式（行=节次、列=星期），
 * 把"周一第 2 行 / 第 3-4 节 / 高等数学 / (1-16周) / 教务大楼 A101"
 * 这种图像格式拆成结构化课程数组。
 *
 * 返回值：[List]<ParsedCourse>
 */
object ScheduleAi {

    /**
     * SupervisorJob keeps one failed recognition from cancelling the shared scope, so later calls
     * can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun recognize(
        imageBytes: ByteArray,
        periods: List<Period>,
        totalWeeks: Int,
        onOk: (List<ParsedCourse>) -> Unit,
        onError: (String) -> Unit,
    ) {
        // Returns at once without waiting; the outcome arrives through the callbacks handed to the
        // task.
        scope.launch(block = ScheduleRecognitionTask(onError, imageBytes, periods, onOk, totalWeeks))
    }

    // ──────────────────────────────────────────────────────────
    // Prompts

    private fun systemPrompt(periods: List<Period>, totalWeeks: Int): String {
        // A period with index 1 running 08:00-08:45 renders as "第1节 08:00-08:45", joined by
        // full-width commas, so the model can map clock times back to period numbers.
        val periodsLine = periods.joinToString("，") { "第${it.index}节 ${it.start}-${it.end}" }
        return """
你是一个课表识别助手。用户会给你一张课表截图（可能是教务系统网页、手机 App 截图或 Excel 截图）。
请把里面的**课程**提取成 JSON，不要输出任何解释文字。

输出格式（严格遵守）：
{"courses":[{"name":"高等数学","teacher":"张三","location":"教三301","dayOfWeek":1,"startPeriod":1,"endPeriod":2,"weeksRaw":"1-16","category":"lecture"}],"note":"可选，有识别不确定的地方写这里"}

字段规则：
- dayOfWeek: 1=周一 ... 7=周日。截图里写"周一"就填 1。
- startPeriod / endPeriod: 节次号（整数）。如果写的是时间（如 08:00-09:40），
  按下面的节次表反查；查不到就按最接近的节次填。
  本学期的节次表：$periodsLine
- weeksRaw: 周次表达式，如 "1-16"、"1-16单"、"3,5,7-12"；写成 "(单)" 也接受。
  截图里如果只有"第几周"或没有周次信息，留空字符串（表示整学期）。
- category: 从 lecture(理论课)/lab(实验上机)/pe(体育)/english(外语)/general(通识选修)/other 里选一个。
- 找不到的字段填 null（字符串）或留空字符串。
- 学期总周数是 $totalWeeks 周，周次不要超过这个范围。

注意：
- 只提取真正是"课程"的格子。表头（周一/节次/时间）不要当课程。
- 同一门课跨多个节次格子要合并成一条（startPeriod/endPeriod 覆盖区间）。
- 一门课在多个星期上，要拆成多条（每条一个 dayOfWeek）。
""".trimIndent()
    }

    // ──────────────────────────────────────────────────────────
    // Parsing

    fun parseCourses(
        raw: String,
        periods: List<Period>,
        totalWeeks: Int,
    ): List<ParsedCourse> {
        // A reply with no parsable object, or with no "courses" array, yields an empty list rather
        // than an error.
        val root = extractJsonObject(raw) ?: return emptyList()
        val arr = root.optJSONArray("courses") ?: return emptyList()
        val out = mutableListOf<ParsedCourse>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val name = o.optString("name").trim()
            // Entries without a name are skipped entirely.
            if (name.isEmpty()) continue
            val warnings = mutableListOf<String>()
            // Missing or non-numeric values fall back to day 1, start 1 and end equal to start; a
            // dayOfWeek of 9 becomes 7.
            val day = optIntFlexible(o, "dayOfWeek", 1).coerceIn(1, 7)
            var startP = optIntFlexible(o, "startPeriod", 1).coerceAtLeast(1)
            var endP = optIntFlexible(o, "endPeriod", startP).coerceAtLeast(startP)
            // With 12 periods, a course at 11-14 becomes 11-12 and gets a warning. With an empty
            // period table, maxPeriod is 1, so any course past period 1 is squeezed to period 1.
            val maxPeriod = periods.size.coerceAtLeast(1)
            if (startP > maxPeriod || endP > maxPeriod) {
                warnings += "节次超出本学期范围，已调整"
                startP = startP.coerceIn(1, maxPeriod)
                endP = endP.coerceIn(startP, maxPeriod)
            }
            if (endP < startP) endP = startP
            // weeksRaw that can't be parsed gets a warning (treated as "整学期")
            val weeksRaw = o.optString("weeksRaw").trim()
            // Keeps only digits, separators, parentheses and 单/双, so "第1-16周" becomes "1-16". An
            // empty result is stored as is and means the whole term. The parse result only decides
            // the warning.
            val cleaned = weeksRaw.replace(Regex("[^0-9,\\-~()（）单双]"), "")
            if (cleaned.isNotEmpty() && CourseWeekExpr.parseWeeks(cleaned) == null) {
                warnings += "周次无法解析（将按整学期处理）"
            }
            val note = o.optString("note").trim()
            val catKey = o.optStringOrNull("category")
            // An explicit category goes through CourseCategory.of; it is guessed from the course
            // name only when the field is absent, blank or "null".
            val category = if (catKey != null) CourseCategory.of(catKey).key
                          else CourseCategoryGuess.guess(name).key
            out.add(
                ParsedCourse(
                    name = name,
                    teacher = o.optStringOrNull("teacher"),
                    location = o.optStringOrNull("location"),
                    dayOfWeek = day,
                    startPeriod = startP,
                    endPeriod = endP,
                    weeksRaw = cleaned,
                    category = category,
                    issues = warnings + if (note.isNotEmpty()) listOf("AI 备注：$note") else emptyList(),
                ),
            )
        }
        return out
    }

    /** 从 LLM 返回里抽出第一段 `{...}`，容忍 ```json fences 和残缺输出。 */
    private fun extractJsonObject(raw: String): JSONObject? {
        // Markdown code fences around the JSON are stripped before parsing.
        val cleaned = raw
            .replace(Regex("```(?:json)?\\s*"), "")
            .replace("```", "")
            .trim()
        try { return JSONObject(cleaned) } catch (_: Throwable) {}
        // Fallback takes the text from the first '{' to the last '}', so "结果如下：{...}谢谢" still
        // parses. Output cut off before its closing brace gives null.
        val start = cleaned.indexOf('{')
        val end = cleaned.lastIndexOf('}')
        if (start < 0 || end <= start) return null
        return try { JSONObject(cleaned.substring(start, end + 1)) } catch (_: Throwable) { null }
    }

    private fun optIntFlexible(o: JSONObject, key: String, default: Int): Int {
        val v = o.opt(key) ?: return default
        // Numbers are truncated (2.9 gives 2). Strings use their first run of up to three digits,
        // so "第3节" gives 3, "12345" gives 123, and "周一" gives the default.
        return when (v) {
            is Number -> v.toInt()
            else -> v.toString().let { Regex("\\d{1,3}").find(it)?.value?.toIntOrNull() } ?: default
        }
    }

    /** 空白或字符串 "null" 统一视为空。 */
    private fun JSONObject.optStringOrNull(key: String): String? {
        // A missing key or a JSON null both return null.
        if (!has(key) || isNull(key)) return null
        val s = optString(key).trim()
        return if (s.isEmpty() || s == "null") null else s
    }

    /** 直接把 JSONArray 转换成 ParsedCourse。 */
    @Throws(JSONException::class)
    internal fun parseCoursesFromArray(arr: JSONArray, periods: List<Period>, totalWeeks: Int): List<ParsedCourse> {
        // Wraps the array as {"courses":[...]}, so the same clamping and warnings as parseCourses
        // apply.
        val s = JSONObject().put("courses", arr).toString()
        return parseCourses(s, periods, totalWeeks)
    }
}
