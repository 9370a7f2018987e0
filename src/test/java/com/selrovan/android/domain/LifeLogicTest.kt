package com.selrovan.android.domain

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseItem
import com.selrovan.android.domain.model.ExamItem
import com.selrovan.android.domain.model.HabitItem
import com.selrovan.android.domain.model.MaterialItem
import com.selrovan.android.domain.model.MedicineBox
import com.selrovan.android.domain.model.MedicineItem
import com.selrovan.android.domain.model.RetainerHistoryEntry
import com.selrovan.android.domain.model.RetainerState
import com.selrovan.android.domain.model.SickArchiveEntry
import com.selrovan.android.domain.model.SickItem
import com.selrovan.android.domain.model.SickMed
import com.selrovan.android.domain.model.TodoItem
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class LifeLogicTest {
    /**
     * Fixed instant passed wherever a call takes the current time; it is 10:00 on 05-01 in
     * Shanghai.
     */
    private val t0 = Instant.parse("2024-05-01T02:00:00Z")

    @Test fun gpaAndTargetPlan() {
        var list = GradesLogic.add(emptyList(), CourseItem(subject = " 高数 ", credit = 4, score = 92.0, semester = "2024秋"), t0)
        list = GradesLogic.add(list, CourseItem(subject = "英语", credit = 2, score = 75.0), t0)
        // A score of 92 maps to 4.5 and 75 to 2.5; creditGpa is gpa times credit, 4.5×4=18 and
        // 2.5×2=5.
        assertEquals(listOf(4.5 to 18.0, 2.5 to 5.0), list.map { it.gpa to it.creditGpa })
        // Credit-weighted mean (18+5)/(4+2)=3.833, kept to two places.
        assertEquals(3.83, GradesLogic.overallGpa(list))
        // The course with no semester lands in a 未分学期 group after the named one.
        assertEquals(listOf("2024秋", "未分学期"), GradesLogic.groupBySemester(list).map { it.semester })
        // A 4.0 target over 6+6=12 credits needs 48 points; with 23 in hand, the new 6 credits
        // need 25/6≈4.17, and 90 is the lowest score the plan reports for that.
        val plan = GradesLogic.targetGpaPlan(list, 4.0, 6.0)
        assertEquals(4.17 to 90, plan.neededGpa to plan.minScore)
        assertTrue(plan.feasible && !plan.alreadyMet)
    }

    @Test fun gradeLimits() {
        val list = listOf(GradesLogic.validate(CourseItem(subject = "高数", credit = 4, score = 75.0), t0))
        // One 4-credit course at 75 already gives 2.5, above the 1.5 target.
        assertTrue(GradesLogic.targetGpaPlan(list, 1.5, 2.0).alreadyMet)
        // Reaching 4.0 with 2 more credits needs 4×6−10=14 points, 7 per credit, which no score
        // gives, so no minimum score is returned.
        val out = GradesLogic.targetGpaPlan(list, 4.0, 2.0)
        assertTrue(!out.feasible && out.minScore == null)
        assertNull(GradesLogic.overallGpa(emptyList()))
        // A course with zero credits is rejected.
        assertThrows(IllegalArgumentException::class.java) { GradesLogic.validate(CourseItem(subject = "体育", credit = 0, score = 80.0)) }
        // A target of 4.6, above the 4.5 that a 92 earns, is rejected.
        assertThrows(IllegalArgumentException::class.java) { GradesLogic.targetGpaPlan(list, 4.6, 2.0) }
    }

    @Test fun habitStreak() {
        val today = "2024-05-06"
        var h = HabitsLogic.add(emptyList(), "跑步", 3, t0).single()
        // Logs four past days with the false flag, leaving 05-03 as a gap.
        for (d in listOf("2024-05-01", "2024-05-02", "2024-05-04", "2024-05-05")) h = HabitsLogic.setDay(h, d, false, today)
        // setDay with true for 05-04 takes that day out, so the run back from 05-05 stops after
        // one day.
        assertEquals(1, HabitsLogic.streak(HabitsLogic.setDay(h, "2024-05-04", true, today), today))
        assertEquals(2, HabitsLogic.streak(h, today)) // today not yet logged: counts up to yesterday
        h = HabitsLogic.toggle(h, today, false)
        // Logging today extends 05-04 to 05-06 into a run of three; 05-01 and 05-02 make only two,
        // so maxStreak is 3 as well.
        assertEquals(3, HabitsLogic.streak(h, today))
        assertEquals(3, HabitsLogic.maxStreak(h))
        // The four setDay days count as backfilled; the toggle for today does not.
        assertEquals(4, h.backfilled!!.size)
        // May has 31 days, six of them have passed by 05-06, and five are logged, giving 83
        // percent.
        assertEquals(HabitsLogic.MonthStats("2024-05", 31, 6, 5, 83), HabitsLogic.monthStats(h, today))
    }

    @Test fun examOverview() {
        val exams = listOf(ExamItem("x1", "高数", "2024-06-20"), ExamItem("x2", "英语", "2024-06-01"))
        val todos = listOf(
            TodoItem("t1", "复习 高数 1/3", "2024-06-08", done = true),
            TodoItem("t2", "复习 高数 2/3", "2024-06-09", done = true),
            TodoItem("t3", "复习 高数 3/3", "2024-06-11"),
            TodoItem("t4", "买菜", "2024-06-11"),
        )
        val o = ExamsLogic.examOverview(exams, todos, "2024-06-10")
        // Exams come back in date order: 06-01 is already past on 06-10, and 06-20 is ahead.
        assertEquals(listOf("英语" to "past", "高数" to "upcoming"), o.map { it.exam.subject to it.status })
        assertEquals(listOf(10, 3, 1), listOf(o[1].days, o[1].reviewTotal, o[1].reviewRemaining))
        assertEquals("高数", ExamsLogic.nearestExam(exams, "2024-06-10")?.subject)
        // Asked for five days from 06-18, the list stops before the exam date 06-20, giving two.
        assertEquals(listOf("2024-06-18", "2024-06-19"), ExamsLogic.reviewDateListFrom(exams[0], "2024-06-18", 5))
    }

    @Test fun medicineDose() {
        val med = MedicinesLogic.add(emptyList(), MedicineItem(name = " 布洛芬 ", dosePerDay = 3, dosePerTime = 2, boxes = listOf(
            MedicineBox(expireDate = "2025-01-01", remainingCount = 20),
            MedicineBox(expireDate = "2024-05-20", remainingCount = 3),
            MedicineBox(expireDate = "2024-04-01", remainingCount = 30),
            MedicineBox(expireDate = "2024-06-01", remainingCount = 1),
        )), t0).single()
        // For a dose of 2 on 05-01, the 04-01 box is expired and the 06-01 box holds only 1, so
        // the other two are offered, nearest expiry first.
        val c = MedicinesLogic.useCandidates(med, 2, "2024-05-01")
        assertEquals(listOf("2024-05-20", "2025-01-01"), c.map { it.expireDate })
        val r = MedicinesLogic.consumeFromBox(med, c.first().id, 2, t0)
        // remainingAfter is the chosen box's count, 3−2=1, and the boxes keep their order in the
        // list.
        assertEquals(1, r.remainingAfter)
        assertEquals(listOf(20, 1, 30, 1), r.med.boxes.map { it.remainingCount })
        // On 05-01 the status is expired, with the 04-01 box past its date.
        assertEquals("expired", MedicinesLogic.statusOf(med, "2024-05-01"))
        // The box now holds 1, fewer than the dose of 2, so deducting again throws.
        assertThrows(IllegalArgumentException::class.java) { MedicinesLogic.consumeFromBox(r.med, c.first().id, 2, t0) }
    }

    // A medicine saved with only the old flat fields: the box offered for a dose must be the one deducted.
    @Test fun legacyMedicineDose() {
        val legacy = MedicineItem(id = "m1", name = "感冒灵", expireDate = "2025-01-01", remainingCount = 5)
        // The flat expireDate and remainingCount yield a single box, and its id must be accepted
        // by consumeFromBox.
        val box = MedicinesLogic.useCandidates(legacy, 1, "2024-05-01").single()
        val r = MedicinesLogic.consumeFromBox(legacy, box.id, 1, t0)
        assertEquals(4, r.remainingAfter)
        // After the dose, the medicine carries that one box with 5−1=4.
        assertEquals(listOf(4), r.med.boxes.map { it.remainingCount })
    }

    @Test fun sickLog() {
        val noon = Instant.parse("2024-05-02T04:00:00Z") // 12:00 in Shanghai
        var s = SickLogic.addSick(emptyList(), SickItem(name = " 感冒 ", doseMode = 2, medicines = listOf(SickMed("m1", "布洛芬", 0))),
            "2024-05-02", noon).single()
        // doseMode 2 gives two daily slots, 08:00 and 20:00.
        assertEquals(listOf("08:00", "20:00"), s.schedule)
        s = SickLogic.logDose(s, "2024-05-02", noon)
        assertEquals(1, SickLogic.doseCountOn(s, "2024-05-02"))
        // After a dose at 12:00, the next slot is 20:00 in Shanghai, which is 12:00 UTC.
        assertEquals(Instant.parse("2024-05-02T12:00:00Z").toEpochMilli(), SickLogic.nextSlotMillis(s, noon))
        // Recovering turns the item into an archive entry running from its start day to the
        // recovery day, with the trimmed name, and takes it out of the list.
        val rec = SickLogic.recover(listOf(s), s.id, "2024-05-03")
        assertEquals(SickArchiveEntry(s.id, "感冒", "2024-05-02", "2024-05-03", 2, listOf("08:00", "20:00"),
            listOf("布洛芬 ×1片"), 0, 1), rec.entry)
        assertTrue(rec.rest.isEmpty())
        // The item is gone from rec.rest, so a second recover by the same id throws.
        assertThrows(IllegalArgumentException::class.java) { SickLogic.recover(rec.rest, s.id, "2024-05-03") }
    }

    // Stamps are UTC, days are Shanghai's: 07:30 on 05-06 in Shanghai is 23:30 UTC on 05-05.
    @Test fun stampsCountOnShanghaiDays() {
        val early = Instant.parse("2024-05-05T23:30:00Z")
        val once = SickLogic.addSick(emptyList(), SickItem(name = "发烧", doseMode = 1), "2024-05-06", early).single()
        // Two doses logged at the same instant leave one log, counted on 05-06 in Shanghai and not
        // on 05-05 UTC.
        val s = SickLogic.logDose(SickLogic.logDose(once, "2024-05-06", early), "2024-05-06", early)
        assertEquals(1, s.logs.size)
        assertEquals(1, SickLogic.doseCountOn(s, "2024-05-06"))
        val todos = TodoLogic.toggle(listOf(TodoItem("t", "晨跑", "2024-05-06")), "t", early)
        assertEquals(1, TodoLogic.weekDoneCount(todos, "2024-05-06"))
        assertEquals(1, HomeLogic.statsData(todos, emptyList(), "2024-05-06").weekly.last().done)
    }

    @Test fun materialPlan() {
        val ms = listOf(
            MaterialItem(id = "a", title = "单词", repeat = "daily", planDate = "2024-05-01"),
            MaterialItem(id = "b", title = "真题", repeat = "weekdays", planDate = "2024-05-01", planWeekdays = listOf(1, 3)),
            MaterialItem(id = "c", title = "讲义", repeat = "range", planDate = "2024-05-01", planEnd = "2024-05-06"),
            MaterialItem(id = "d", title = "论文", repeat = "once", planDate = "2024-05-07"),
            MaterialItem(id = "e", title = "听力", repeat = "weekly", planDate = "2024-04-29"),
        )
        // 2024-05-06 is a Monday, so four items are due: daily a, b for weekday 1, c whose range
        // ends that day, and weekly e, first set on Monday 04-29. Once-only d is not due.
        assertEquals(listOf("a", "b", "c", "e"), MaterialsLogic.dueForDate(ms, "2024-05-06").map { it.first.id })
        // On Tuesday 05-07 only daily a and d, planned for that date, are due.
        assertEquals(listOf("a", "d"), MaterialsLogic.dueForDate(ms, "2024-05-07").map { it.first.id })
        val b = MaterialsLogic.completePlan(ms, "b", "2024-05-06").single { it.id == "b" }
        // Completing b on Monday moves its plan to the next listed weekday, Wednesday 05-08.
        assertEquals("2024-05-08", b.planDate)
        val c = MaterialsLogic.completePlan(ms, "c", "2024-05-06").single { it.id == "c" }
        // Completing a range item on its last day clears planDate and turns it into a once item.
        assertEquals(listOf(null, "once"), listOf(c.planDate, c.repeat))
    }

    @Test fun memos() {
        var memos = MemosLogic.add(emptyList(), " 买牛奶 ", Instant.parse("2024-05-01T00:00:00Z"))
        memos = MemosLogic.add(memos, "交作业", Instant.parse("2024-05-02T00:00:00Z"))
        memos = MemosLogic.add(memos, "取快递", Instant.parse("2024-05-03T00:00:00Z"))
        memos = MemosLogic.toggleDone(MemosLogic.toggleImportant(memos, memos[0].id), memos[2].id)
        assertEquals(listOf("买牛奶", "交作业", "取快递"), MemosLogic.recent(memos, 5).map { it.content })
        // search matches the query inside the content.
        assertEquals(listOf("交作业"), MemosLogic.search(memos, "作业").map { it.content })
        // deleteAction returns AppData without the given memo.
        assertEquals(listOf("交作业", "取快递"), MemosLogic.deleteAction(AppData(memos = memos), memos[0]).memos.map { it.content })
        // Content that is blank once trimmed is rejected.
        assertThrows(IllegalArgumentException::class.java) { MemosLogic.add(memos, "  ") }
    }

    @Test fun todoRepeat() {
        val opts = TodoLogic.RepeatOptions("weekdays", "2024-05-01", "2024-05-12", listOf(1, 3))
        // From Wednesday 05-01 to Sunday 05-12 on weekdays 1 and 3 the dates are 05-01, 05-06 and
        // 05-08; the title is trimmed and 7:05 is padded to 07:05.
        val list = TodoLogic.buildRepeatedTodos(TodoItem(title = " 背单词 ", time = "7:05"), opts, t0)
        assertEquals(listOf("2024-05-01", "2024-05-06", "2024-05-08"), list.map { it.date })
        assertEquals(setOf("背单词" to "07:05"), list.map { it.title to it.time }.toSet())
        // All copies share one group, but each gets its own id.
        assertEquals(1, list.map { it.group }.distinct().size)
        assertEquals(3, list.map { it.id }.distinct().size)
        val monthly = TodoLogic.toggleRecurring(listOf(TodoItem("m", "交房租", "2024-01-31", repeat = "monthly")), "m").single()
        assertEquals("2024-02-29" to false, monthly.date to monthly.done)
        assertThrows(IllegalArgumentException::class.java) {
            // A start date after the end date is rejected.
            TodoLogic.buildRepeatedTodos(TodoItem(title = "x"), opts.copy(start = "2024-05-13"), t0)
        }
    }

    @Test fun trashLabel() {
        val e = TrashLogic.makeEntry("memo", """{"id":"m1","title":" ","content":"买牛奶"}""", t0)
        // A memo whose title is blank is labelled by its content.
        assertEquals("备忘" to "买牛奶", TrashLogic.trashLabel(e))
        // deletedAt is the UTC instant written with milliseconds.
        assertEquals("2024-05-01T02:00:00.000Z", e.deletedAt)
        // A payload that is not JSON still gets a label, using the untitled placeholder.
        assertEquals("待办" to "（无标题）", TrashLogic.trashLabel(TrashLogic.makeEntry("todo", "not json", t0)))
        // An unknown kind such as note is rejected.
        assertThrows(IllegalArgumentException::class.java) { TrashLogic.makeEntry("note", "{}", t0) }
    }

    @Test fun retainerSummary() {
        val st = RetainerLogic.recordChangeFull(RetainerLogic.recordChangeFull(RetainerState(), "2024-05-01"), "2024-05-11")
        // Changes were recorded on 05-01 and 05-11; the next was due on 05-21, ten days after the
        // last, so on 05-23 it is two days overdue.
        val s = RetainerLogic.summaryState(st, "2024-05-23")!!
        assertEquals(RetainerLogic.Summary("2024-05-11", "2024-05-21", -2, true, 13, 2), s.base)
        assertEquals(3, s.number)
        // History lists the changes newest first with their numbers, 3 then 2.
        assertEquals(listOf(RetainerHistoryEntry("2024-05-11", 3), RetainerHistoryEntry("2024-05-01", 2)), s.history)
        // Removing the latest entry makes the earlier change the last one again.
        assertEquals("2024-05-01", RetainerLogic.removeHistory(st, "2024-05-11").lastChange)
        // With no change recorded there is no summary.
        assertNull(RetainerLogic.summaryState(RetainerState(), "2024-05-23"))
    }

    @Test fun homeDashboard() {
        val today = "2024-05-06"
        val todos = listOf(
            TodoItem("t1", "开会", today, "14:00"),
            TodoItem("t2", "早读", today, "08:00"),
            TodoItem("a1", "实验报告", today, assignment = true, subject = "物理"),
            TodoItem("t3", "已完成", today, done = true),
        )
        val home = HomeLogic.buildHomeData(todos, emptyList(),
            listOf(MaterialItem(id = "m", title = "单词", repeat = "daily", planDate = "2024-05-01")),
            listOf(HabitItem(id = "h", name = "跑步", logs = listOf("2024-05-05", today))),
            listOf(ExamItem("x", "高数", "2024-05-10")),
            listOf(CourseItem(subject = "高数", credit = 2, creditGpa = 9.0)), today)
        assertEquals(3, home.todayRemaining)
        assertEquals(listOf("早读", "开会", "实验报告", "今天要学习：单词", "截止今天：实验报告"), home.combinedToday.map { it.title })
        val w = home.widgets
        // One habit is logged today; 05-05 and 05-06 give a best run of 2.
        assertEquals(listOf(1, 1, 2), listOf(w.habit.doneToday, w.habit.total, w.habit.maxStreak))
        // 05-10 is four days after 05-06.
        assertEquals(4 to "高数", w.exam.nearestDays to w.exam.nearestSubject)
        // The GPA is creditGpa over credit, 9.0/2.
        assertEquals(4.5, w.grade.gpa)
        val toggled = HomeLogic.todayItemToggle(AppData(todos = todos), home.combinedToday[0])
        // The first combined item is 早读, so toggling it marks t2 done and nothing else.
        assertEquals(listOf("t2"), toggled.todos.filter { it.done && it.id != "t3" }.map { it.id })
        // The header carries the date and its weekday, 周一.
        assertTrue(HomeLogic.exportTodayPlanText(home, today).startsWith("# 今日计划 · 2024-05-06（周一）"))
    }
}
