/*
 * Pure grade logic that maps a 0–100 score to a five-band GPA, validates courses into new
 * CourseItem copies with derived gpa and creditGpa, and edits course lists by returning new lists.
 * overallGpa and targetGpaPlan both weight by credit using the stored creditGpa instead of
 * recomputing it. Items must therefore pass through validate (via add or update) so that creditGpa
 * matches score and credit. The Markdown export reuses overallGpa and groupBySemester.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.CourseItem
import java.time.Instant
import kotlin.math.roundToInt

/**
 * 纯函数 / 无 IO / 无 Android 依赖：成绩 GPA、学分绩点、总 GPA、学期分组、目标 GPA
 * 规划、Markdown 导出。
 *
 * 规则：targetGpa ∈ [0, 4.5]、remainingCredits > 0；
 * 学期按降序排序，"未分学期" 永远沉底；总学分为 0 时总 GPA 返回 null。
 */
object GradesLogic {

    // ── 单科 GPA / 学分绩点 ─────────────────────

    /** 五段式：90 / 80 / 70 / 60+ 阈值。<60 视为不及格（gpa = 0）。 */
    fun gradeToGpa(score: Double): Double = when {
        score >= 90.0 -> 4.5
        score >= 80.0 -> 3.5
        score >= 70.0 -> 2.5
        score >= 60.0 -> 1.5
        else -> 0.0
    }

    /**
     * Rounds half-up to two decimals, for example 3.456 → 345.6 → 346 → 3.46.
     */
    private fun round2(v: Double): Double = (v * 100).roundToInt() / 100.0

    /** 校验 + 补字段，返回一条新的 CourseItem（不污染入参）。 */
    fun validate(input: CourseItem, instant: Instant = Instant.now()): CourseItem {
        val subject = input.subject.trim()
        require(subject.isNotEmpty()) { "课程名不能为空" }
        require(input.credit > 0) { "学分必须大于 0" }
        require(input.score >= 0 && input.score <= 100) { "成绩必须在 0-100 之间" }
        val gpa = gradeToGpa(input.score)
        // A blank id gets a generated one. For credit 3 and score 85, gpa is 3.5 and creditGpa is
        // 10.5. A blank semester becomes null so grouping files it under "未分学期".
        return input.copy(
            id = input.id.ifEmpty { makeId("g", instant) },
            subject = subject,
            gpa = gpa,
            creditGpa = round2(input.credit * gpa),
            semester = input.semester?.trim()?.ifEmpty { null },
        )
    }

    fun add(list: List<CourseItem>, input: CourseItem, instant: Instant = Instant.now()): List<CourseItem> =
        list + validate(input, instant)

    /**
     * The patch is revalidated with the existing id, so no new id is generated. Every item with
     * that id is replaced, and an unknown id leaves the list unchanged.
     */
    fun update(list: List<CourseItem>, id: String, patch: CourseItem): List<CourseItem> =
        list.map { if (it.id == id) validate(patch.copy(id = id)) else it }

    fun remove(list: List<CourseItem>, id: String): List<CourseItem> = list.filter { it.id != id }

    fun overallGpa(list: List<CourseItem>): Double? {
        val totalCredit = list.sumOf { it.credit }
        if (totalCredit <= 0) return null
        // Sums the already rounded per-course creditGpa. For example, courses (3 credits, score
        // 85) and (2 credits, score 92) give (10.5 + 9.0) / 5 = 3.9.
        val sumCreditGpa = list.fold(0.0) { acc, c -> acc + c.creditGpa }
        return round2(sumCreditGpa / totalCredit)
    }

    // ── 学期分组 ─────────────────────────────────

    data class SemesterGroup(
        val semester: String,                // "未分学期" 兜底
        val list: List<CourseItem>,
        val count: Int,
        val gpa: Double?,
    ) {
        val courses: List<CourseItem> get() = list
        val credits: Int get() = list.sumOf { it.credit }
        /** 期内平均分（不加权）。 */
        val average: Double get() = round2(list.sumOf { it.score } / list.size)
    }

    /** 按学期分组 + 期内 GPA；"未分学期" 永远排在末尾。 */
    fun groupBySemester(courses: List<CourseItem>): List<SemesterGroup> {
        val groups = LinkedHashMap<String, MutableList<CourseItem>>()
        for (c in courses) {
            // Blank or whitespace-only semesters share the "未分学期" bucket. LinkedHashMap keeps
            // first-seen order before sorting.
            val key = c.semester?.trim()?.ifEmpty { null } ?: "未分学期"
            groups.getOrPut(key) { mutableListOf() }.add(c)
        }
        // Each group is built from at least one course, so the average and gpa never divide by
        // zero here.
        return groups.map { (semester, list) ->
            SemesterGroup(
                semester = semester,
                list = list,
                count = list.size,
                gpa = overallGpa(list),
            )
        }.sortedWith(
            compareBy<SemesterGroup> { it.semester == "未分学期" } .thenByDescending { it.semester },
        )
    }

    // ── 目标 GPA 规划 ─────────────────────────────

    data class TargetPlan(
        val currentGpa: Double?,
        val remainingCredits: Double,
        val neededGpa: Double,
        val feasible: Boolean,
        val alreadyMet: Boolean,
        val minScore: Int?,
    )

    /**
     * 由所需 GPA 反查最低分数（粗粒度）。
     * ≤0 → 0；其余按 5 段式 → 60 / 70 / 80 / 90；超出 GPA 上限回 null。
     */
    fun scoreForGpa(g: Double): Int? = when {
        /**
         * These thresholds invert gradeToGpa's bands: any needed GPA up to a band's value maps to
         * that band's lower score bound.
         */
        g <= 0 -> 0
        g <= 1.5 -> 60
        g <= 2.5 -> 70
        g <= 3.5 -> 80
        g <= 4.5 -> 90
        else -> null
    }

    fun targetGpaPlan(
        courses: List<CourseItem>,
        targetGpa: Double,
        remainingCredits: Double,
    ): TargetPlan {
        require(remainingCredits > 0) { "剩余学分必须大于 0" }
        require(targetGpa in 0.0..4.5) { "目标 GPA 应在 0-4.5 之间" }
        val currentCredit = courses.sumOf { it.credit }.toDouble()
        val currentSum = courses.fold(0.0) { acc, c -> acc + c.creditGpa }
        val currentGpa = if (currentCredit > 0) round2(currentSum / currentCredit) else null
        val totalCredit = currentCredit + remainingCredits
        // Needed GPA over the remaining credits. With 10 earned credits at sum 30, target 3.5 and
        // 10 remaining credits: (3.5 × 20 − 30) / 10 = 4.0, which is feasible and gives minScore
        // 90.
        val needed = (targetGpa * totalCredit - currentSum) / remainingCredits
        // A non-positive need means the earned credit points already reach the target across all
        // credits, so the plan reports a zero requirement and score 0.
        return if (needed <= 0) {
            TargetPlan(currentGpa, remainingCredits, 0.0, true, true, 0)
        } else {
            // Above 4.5 no score can reach the target, so minScore is left null.
            val feasible = needed <= 4.5
            TargetPlan(
                currentGpa = currentGpa,
                remainingCredits = remainingCredits,
                neededGpa = round2(needed),
                feasible = feasible,
                alreadyMet = false,
                minScore = if (feasible) scoreForGpa(needed) else null,
            )
        }
    }

    // ── Markdown 导出 ────────────────────────────

    private fun fmt(v: Double): String =
        if (v % 1.0 == 0.0) v.toInt().toString() else round2(v).toString()

    fun exportMarkdown(courses: List<CourseItem>, nowText: String): String {
        val overall = overallGpa(courses)
        val sb = StringBuilder()
        sb.append("# 成绩单\n\n")
        sb.append("导出时间：$nowText\n")
        // overallGpa is null when total credit is not positive, which is shown as a dash.
        val overallDisplay = overall?.toString() ?: "—"
        sb.append("总 GPA：**$overallDisplay**（共 ${courses.size} 门课程）\n\n")
        val groups = groupBySemester(courses)
        // Groups are empty only when the course list is empty.
        if (groups.isEmpty()) {
            sb.append("（暂无成绩记录）\n")
            return sb.toString()
        }
        for (g in groups) {
            val gpaDisplay = g.gpa?.toString() ?: "—"
            sb.append("## ${g.semester}（${g.count} 门 · 单学期 GPA $gpaDisplay）\n\n")
            sb.append("| 课程 | 学分 | 成绩 | 绩点 | 学分绩点 |\n")
            sb.append("|---|---|---|---|---|\n")
            for (c in g.list) {
                // Score, gpa and creditGpa print without ".0" when whole, otherwise rounded to two
                // decimals.
                sb.append(
                    "| ${c.subject} | ${c.credit} | ${fmt(c.score)} | ${fmt(c.gpa)} | ${fmt(c.creditGpa)} |\n",
                )
            }
            sb.append("\n")
        }
        return sb.toString()
    }
}
