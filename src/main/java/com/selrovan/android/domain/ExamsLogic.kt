package com.selrovan.android.domain

import com.selrovan.android.domain.model.ExamItem
import com.selrovan.android.domain.model.TodoItem
import java.time.Instant

/** 考试与复习的纯函数逻辑：校验、增删改、复习日期计算、概览。 */
object ExamsLogic {

    data class ExamOverview(
        val exam: ExamItem,
        val days: Int,
        val status: String, // upcoming | today | past
        val reviewTotal: Int,
        val reviewRemaining: Int,
    )

    /**
     * Throws IllegalArgumentException on a blank subject or invalid date; an empty id gets a
     * generated one, and a non-positive reviewLead or blank reviewGroup becomes null.
     */
    fun validate(input: ExamItem, instant: Instant = Instant.now()): ExamItem {
        val subject = input.subject.trim()
        require(subject.isNotEmpty()) { "考试科目不能为空" }
        require(isValidDate(input.date)) { "请选择考试日期" }
        return input.copy(
            id = input.id.ifEmpty { makeId("x", instant) },
            subject = subject,
            reviewGenerated = input.reviewGenerated,
            reviewLead = input.reviewLead?.takeIf { it > 0 },
            reviewGroup = input.reviewGroup?.takeIf { it.isNotBlank() },
        )
    }

    fun add(list: List<ExamItem>, input: ExamItem, instant: Instant = Instant.now()): List<ExamItem> =
        list + validate(input, instant)

    /**
     * Every item with this id is replaced, and with no match the list comes back unchanged.
     */
    fun update(list: List<ExamItem>, id: String, patch: ExamItem): List<ExamItem> =
        list.map { if (it.id == id) validate(patch.copy(id = id)) else it }

    fun remove(list: List<ExamItem>, id: String): List<ExamItem> =
        list.filter { it.id != id }

    fun daysUntil(date: String, todayKey: String): Int = daysBetween(todayKey, date)

    fun nearestExam(list: List<ExamItem>, todayKey: String): ExamItem? =
        list.filter { it.date >= todayKey }.minByOrNull { daysUntil(it.date, todayKey) }

    /** 从考试前 leadDays 天（不早于今天）起，到考试前一天为止的每日日期。 */
    fun reviewDateListFrom(exam: ExamItem, todayKey: String, leadDays: Int): List<String> {
        val effectiveLead = maxOf(0, leadDays)
        val start = addDays(exam.date, -effectiveLead.toLong())
        // Clamp the start to today: for an exam on day D with lead 3, today D-5 gives D-3 to D-1,
        // while today D-1 gives only D-1.
        val first = if (start >= todayKey) start else todayKey
        val list = mutableListOf<String>()
        var k = first
        while (k < exam.date) { list += k; k = addDays(k, 1) }
        return list
    }

    /**
     * The lead equals the days left, so the list starts today; a past exam clamps to lead 0 and
     * yields nothing.
     */
    fun reviewDateList(exam: ExamItem, todayKey: String): List<String> =
        reviewDateListFrom(exam, todayKey, daysUntil(exam.date, todayKey))

    fun examOverview(exams: List<ExamItem>, todos: List<TodoItem>, todayKey: String): List<ExamOverview> =
        exams.sortedBy { it.date }.map { exam ->
            val days = daysUntil(exam.date, todayKey)
            val prefix = "复习 ${exam.subject}"
            val myReview = todos.filter { it.title.startsWith(prefix) }
            ExamOverview(
                exam = exam,
                days = days,
                status = if (days > 0) "upcoming" else if (days == 0) "today" else "past",
                reviewTotal = myReview.size,
                reviewRemaining = myReview.count { !it.done && (it.date ?: "") >= todayKey },
            )
        }
}
