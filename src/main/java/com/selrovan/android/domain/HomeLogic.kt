package com.selrovan.android.domain

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CountdownItem
import com.selrovan.android.domain.model.CourseItem
import com.selrovan.android.domain.model.ExamItem
import com.selrovan.android.domain.model.HabitItem
import com.selrovan.android.domain.model.MaterialItem
import com.selrovan.android.domain.model.MemoItem
import com.selrovan.android.domain.model.TodoItem
import java.time.Instant
import java.time.LocalDate

/** 主屏相关纯函数。 */
object HomeLogic {

    /** 勾选/取消今日计划里的一条待办。 */
    fun todayItemToggle(data: AppData, item: TodayItem): AppData =
        data.copy(todos = TodoLogic.toggle(data.todos, item.id))

    fun buildHomeData(
        todos: List<TodoItem>,
        memos: List<MemoItem>,
        materials: List<MaterialItem>,
        habits: List<HabitItem>,
        exams: List<ExamItem>,
        courses: List<CourseItem>,
        today: String
    ): HomeData {
        val todayRemaining = TodoLogic.todayRemaining(todos, today)
        val todayPlan = TodoLogic.todayPlan(todos, today)
        val dueMaterials = MaterialsLogic.dueForDate(materials, today)
        val study = dueMaterials.map { (m, s) ->
            TodayItem(id = "study_${m.id}", title = "今天要学习：${m.title}", date = s, materialId = m.id)
        }
        val dueAssignments = TodoLogic.dueAssignmentToday(todos, today)
        // Assignment items carry assignmentId, which exportTodayPlanText checks to choose the
        // assignment line, and their date is always today.
        val assignmentTodos = dueAssignments.map { t ->
            TodayItem(id = "asg_${t.id}", title = "截止今天：${t.title}", date = today, subject = t.subject, assignmentId = t.id)
        }
        val loggedToday = habits.count { HabitsLogic.isLoggedToday(it, today) }
        // maxOfOrNull yields null for an empty habit list, so maxStreak falls back to 0.
        val maxStreak = habits.maxOfOrNull { HabitsLogic.streak(it, today) } ?: 0
        val nearestExam = ExamsLogic.nearestExam(exams, today)
        // Stays null when there is no nearest exam, so ExamWidget then gets null for both fields.
        val nearestExamDays = nearestExam?.let { ExamsLogic.daysUntil(it.date, today) }
        val weekDone = TodoLogic.weekDoneCount(todos, today)
        val todoWidget = TodoWidget(todayRemaining, weekDone)
        val materialsWidget = MaterialsWidget(MaterialsLogic.totalCount(materials), study.size, MaterialsLogic.recentMaterials(materials, 3))
        val memosWidget = MemosWidget(memos.size, MemosLogic.recent(memos, 3))
        val jobWidget = JobWidget(dueAssignments.size, todos.count { TodoLogic.isAssignmentTodo(it) && !it.done })
        val habitWidget = HabitWidget(loggedToday, habits.size, maxStreak)
        val examWidget = ExamWidget(nearestExamDays, nearestExam?.subject)
        val gradeWidget = GradeWidget(GradesLogic.overallGpa(courses), courses.size)
        val todayPlanItems = todayPlan.map {
            TodayItem(id = it.id, title = it.title, date = it.date ?: today, time = it.time, category = it.category)
        }
        val combinedToday = todayPlanItems + study + assignmentTodos
        val recentMemos = MemosLogic.recent(memos, 5)
        val summary = Summary(TodoLogic.todayRemaining(todos, today), TodoLogic.weekDoneCount(todos, today), TodoLogic.monthActiveDays(todos, today))
        return HomeData(todayRemaining, todayPlan, study, assignmentTodos, combinedToday, recentMemos, summary,
            Widgets(todoWidget, materialsWidget, memosWidget, jobWidget, habitWidget, examWidget, gradeWidget))
    }

    /** 今日计划卡导出文本。 */
    fun exportTodayPlanText(home: HomeData, today: String): String {
        // DayOfWeek runs 1 for Monday to 7 for Sunday; turning 7 into 0 gives a Sunday-first index
        // into the weekday characters, so Monday picks index 1. An unparsable date falls back to
        // index 0.
        val jsDow = runCatching { LocalDate.parse(today).dayOfWeek.value }.getOrNull()
            ?.let { if (it == 7) 0 else it } ?: 0
        val weekdayName = "周" + "日一二三四五六"[jsDow]
        val sb = StringBuilder()
        sb.append("# 今日计划 · ").append(today).append("（").append(weekdayName).append("）").append("\n\n")
        sb.append("今日剩余：").append(home.todayRemaining).append(" 件待办")
        if (home.studyItems.isNotEmpty()) sb.append(" · 学习 ").append(home.studyItems.size).append(" 项")
        if (home.assignmentItems.isNotEmpty()) sb.append(" · 到期作业 ").append(home.assignmentItems.size).append(" 件")
        sb.append("\n\n")
        // With nothing planned, the header and counts are still written before the rest
        // placeholder line ends the text.
        if (home.combinedToday.isEmpty()) {
            sb.append("今天没有安排，休息一下 ☕\n")
            return sb.toString()
        }
        for (it in home.combinedToday) {
            if (it.materialId != null) sb.append("- [ ] 📚 ").append(it.title).append("（学习）").append('\n')
            else if (it.assignmentId != null) sb.append("- [ ] 📄 ").append(it.title).append("（作业）").append('\n')
            else sb.append("- [ ] ").append(it.time?.let { "$it " }.orEmpty()).append(it.title)
                .append(it.category?.let { "（$it）" }.orEmpty()).append('\n')
        }
        return sb.toString()
    }

    /**
     * Returns eight weekly rows and six monthly rows, oldest first and ending with the current
     * period, plus one row per habit for this month.
     */
    fun statsData(todos: List<TodoItem>, habits: List<HabitItem>, today: String): StatsData {
        val todayD = LocalDate.parse(today)
        // Integer percentage, null when nothing was scheduled; 3 done of 7 gives 300 / 7 = 42,
        // since the division truncates.
        fun rate(d: Int, t: Int) = if (t > 0) d * 100 / t else null

        val weekStart = LocalDate.parse(startOfWeek(today))
        // i from 7 down to 0 yields eight half-open windows [start, start + 7 days), the last one
        // being the current week; the label is the window's start month and day.
        val weekly = (7 downTo 0).map { i ->
            val start = weekStart.minusDays(i * 7L)
            val end = start.plusDays(7)
            val tot = todos.count { t -> t.date != null && LocalDate.parse(t.date) >= start && LocalDate.parse(t.date) < end }
            val done = todos.count { t -> t.done && runCatching { LocalDate.parse(t.doneAt?.let(::dayKeyOfStamp)) }.getOrNull()?.let { it >= start && it < end } ?: false }
            RateStat("${start.monthValue}/${start.dayOfMonth}周", done, tot, rate(done, tot))
        }
        val monthly = (5 downTo 0).map { i ->
            val mDate = LocalDate.of(todayD.year, todayD.monthValue, 1).minusMonths(i.toLong())
            // Builds a zero-padded year-month prefix, e.g. month 3 ends in "-03", and matches it
            // against date strings by prefix.
            val prefix = "%d-%02d".format(mDate.year, mDate.monthValue)
            val tot = todos.count { it.date?.startsWith(prefix) == true }
            val done = todos.count { it.done && it.doneAt?.let(::dayKeyOfStamp)?.startsWith(prefix) == true }
            RateStat("${mDate.monthValue}月", done, tot, rate(done, tot))
        }
        // Each habit row reports days done over days elapsed this month, with the rate taken as
        // computed by monthStats.
        val habitStats = habits.map {
            val st = HabitsLogic.monthStats(it, today)
            RateStat(it.name, st.done, st.elapsed, st.rate)
        }
        return StatsData(weekly, monthly, habitStats)
    }

    fun countdownItems(
        todos: List<TodoItem>,
        habits: List<HabitItem>,
        exams: List<ExamItem>,
        countdowns: List<CountdownItem>,
        retainerLastChange: String?,
        today: String
    ): List<CountdownChip> {
        val chips = mutableListOf<CountdownChip>()
        val nearest = ExamsLogic.nearestExam(exams, today)
        if (nearest != null) {
            val d = ExamsLogic.daysUntil(nearest.date, today)
            // Chooses the label by the sign of the day distance: positive counts down, zero means
            // today, negative means already taken.
            val label = when {
                d > 0 -> "距 ${nearest.subject} $d 天"
                d == 0 -> "今天考 ${nearest.subject}"
                else -> "${nearest.subject} 已考完"
            }
            chips.add(CountdownChip("exam", label, "exams"))
        }
        val assignmentsToday = TodoLogic.dueAssignmentToday(todos, today)
        if (assignmentsToday.isNotEmpty()) chips.add(CountdownChip("assignment", "今日作业 ${assignmentsToday.size} 件", "todo"))
        val todayRemaining = TodoLogic.todayRemaining(todos, today)
        if (todayRemaining > 0) chips.add(CountdownChip("todo", "今日待办 $todayRemaining 件", "todo"))
        if (habits.isNotEmpty()) {
            val doneT = habits.count { HabitsLogic.isLoggedToday(it, today) }
            chips.add(CountdownChip("habit", "打卡 $doneT/${habits.size}", "habits"))
        }
        val overdue = TodoLogic.filterOverdue(todos, today).size
        if (overdue > 0) chips.add(CountdownChip("overdue", "逾期 $overdue 件", "todo"))
        // Comparing date strings matches date order only for the same zero-padded format; past
        // countdowns are dropped and the earliest remaining one is shown.
        val cd = countdowns.filter { it.date >= today }.minByOrNull { it.date }
        if (cd != null) {
            val d = daysBetween(today, cd.date)
            chips.add(CountdownChip("countdown", if (d == 0) "今天：${cd.name}" else "距 ${cd.name} $d 天", "home"))
        }
        val retainer = RetainerLogic.summary(retainerLastChange, today)
        if (retainer != null) {
            // Due with overdueDays above 0 reports the overrun, due with 0 means today, and
            // otherwise the days left are shown.
            val label = if (retainer.due) {
                if (retainer.overdueDays > 0) "牙套该换了（超 ${retainer.overdueDays} 天）" else "今天该换牙套"
            } else "距换牙套 ${retainer.daysLeft} 天"
            chips.add(CountdownChip("retainer", label, "retainer"))
        }
        return chips
    }

    /** 通用倒数日：追加一条 */
    fun addCountdown(list: List<CountdownItem>, name: String, date: String, instant: Instant = Instant.now()): List<CountdownItem> {
        // The name is trimmed before the check, so a blank name throws IllegalArgumentException;
        // passing a fixed instant makes the generated id repeatable.
        val n = name.trim()
        require(n.isNotEmpty()) { "倒数日名称不能为空" }
        require(isValidDate(date)) { "请选择日期" }
        return list + CountdownItem(makeId("cd", instant), n, date)
    }

    /**
     * Removes every entry with that id; an unknown id returns a list with the same contents.
     */
    fun removeCountdown(list: List<CountdownItem>, id: String): List<CountdownItem> = list.filterNot { it.id == id }

    /**
     * Passes today first, in the same order countdownItems uses for its custom countdown chip.
     */
    fun countdownDays(date: String, today: String): Int = daysBetween(today, date)

    fun overdueCount(todos: List<TodoItem>, today: String): Int = TodoLogic.filterOverdue(todos, today).size

    /** 周小结文本（待办、习惯、考试、学习）。 */
    fun weeklySummary(
        todos: List<TodoItem>,
        habits: List<HabitItem>,
        exams: List<ExamItem>,
        materials: List<MaterialItem>,
        today: String
    ): String {
        val weekDone = TodoLogic.weekDoneCount(todos, today)
        val weekStart = LocalDate.parse(startOfWeek(today))
        val weekEnd = weekStart.plusDays(7)
        val weekTotal = todos.count { t -> t.date != null && LocalDate.parse(t.date) >= weekStart && LocalDate.parse(t.date) < weekEnd }
        // Integer percentage that is 0 when nothing is scheduled this week; 2 done of 3 scheduled
        // gives 66.
        val doneRateWeek = if (weekTotal > 0) weekDone * 100 / weekTotal else 0
        val overdue = TodoLogic.filterOverdue(todos, today).size
        val todayRem = TodoLogic.todayRemaining(todos, today)
        // With a weekly goal the line reads like "- 跑步：本周 3/5 未达标"; without one it shows only the
        // count.
        val habitLines = habits.map { h ->
            val s = HabitsLogic.weekStats(h, today)
            "- ${h.name}：本周 " + if (s.goal > 0) "${s.done}/${s.goal}" + (if (s.achieved) " ✅达标" else " 未达标") else "${s.done} 次"
        }
        val nearestExam = ExamsLogic.nearestExam(exams, today)
        val examLine = if (nearestExam != null) "- 最近考试：${nearestExam.subject}（${nearestExam.date}）还有 ${ExamsLogic.daysUntil(nearestExam.date, today)} 天"
            else "- 暂无考试"
        // Lists materials planned for today: "once" items dated exactly today and "daily" items
        // starting on or before today, by string comparison; other repeat values are never listed.
        val todayMaterials = materials.filter { m -> m.planDate != null && (m.repeat == "once" && m.planDate == today || m.repeat == "daily" && m.planDate <= today) }.map { it.title }
        // Modulo 7 turns Sunday's 7 into 0, the same Sunday-first index the plan export uses.
        val jsDow = runCatching { LocalDate.parse(today).dayOfWeek.value % 7 }.getOrNull() ?: 0
        val weekdayName = "周" + "日一二三四五六"[jsDow]
        val sb = StringBuilder()
        sb.append("# 本周小结 · 截至 ").append(today).append("（").append(weekdayName).append("）").append("\n\n")
        sb.append("## 待办\n")
        sb.append("- 本周完成 ").append(weekDone).append(" 件（本周安排 ").append(weekTotal).append(" 件，完成率 ").append(doneRateWeek).append("%）").append('\n')
        sb.append("- 今日剩余 ").append(todayRem).append(" 件；逾期积压 ").append(overdue).append(" 件").append("\n\n")
        sb.append("## 习惯\n")
        sb.append(habitLines.joinToString("\n").ifEmpty { "- 暂无习惯" }).append("\n\n")
        sb.append("## 考试\n").append(examLine).append("\n\n")
        sb.append("## 学习\n")
        sb.append(todayMaterials.map { "- $it" }.joinToString("\n").ifEmpty { "- 今天没有学习计划" }).append('\n')
        return sb.toString()
    }

    /** 学期报告文本（成绩、考试、习惯、待办）。 */
    fun semesterReport(
        todos: List<TodoItem>,
        habits: List<HabitItem>,
        exams: List<ExamItem>,
        courses: List<CourseItem>,
        today: String
    ): String {
        val sb = StringBuilder()
        sb.append("# 学期报告 · 截至 ").append(today).append("\n\n")
        sb.append("## 成绩 / 绩点\n")
        sb.append("总 GPA：**").append(GradesLogic.overallGpa(courses) ?: "—")
            .append("**（").append(courses.size).append(" 门课程）").append('\n')
        for (g in GradesLogic.groupBySemester(courses)) {
            sb.append("- ").append(g.semester).append("：").append(g.count).append(" 门 · 单学期 GPA ")
                .append(g.gpa ?: "—").append('\n')
        }
        if (exams.isNotEmpty()) {
            sb.append("\n## 考试\n")
            // Exams are listed in ascending order of their date strings.
            for (e in exams.sortedBy { it.date }) {
                sb.append("- ").append(e.subject).append("（").append(e.date).append("）")
                    .append(if (e.reviewGenerated) "· 已生成复习" else "· 未生成复习").append('\n')
            }
        }
        if (habits.isNotEmpty()) {
            sb.append("\n## 习惯\n")
            for (h in habits) {
                val st = HabitsLogic.monthStats(h, today)
                sb.append("- ").append(h.name).append("：本月 ").append(st.done).append("/").append(st.elapsed)
                    .append("（").append(st.rate).append("%）").append('\n')
            }
        }
        val done = todos.count { it.done }
        sb.append("\n## 待办\n")
        sb.append("- 共 ").append(todos.size).append(" 条，已完成 ").append(done).append(" 条（完成率 ")
            .append(if (todos.isNotEmpty()) done * 100 / todos.size else 0).append("%）").append('\n')
        sb.append("- 本周完成 ").append(TodoLogic.weekDoneCount(todos, today)).append(" 条").append('\n')
        return sb.toString()
    }

    /** 当前周数（第 N 周，从 1 起） */
    fun currentWeek(today: String, semesterStart: String?): Int? {
        // Counts whole weeks from the start of the week containing semesterStart: a gap of 0 to 6
        // days is week 1 and 7 days is week 2. It returns null when the start is invalid or today
        // falls before it.
        if (!isValidDate(semesterStart)) return null
        val d = daysBetween(startOfWeek(semesterStart!!), today)
        if (d < 0) return null
        return d / 7 + 1
    }

    data class CountdownChip(val key: String, val text: String, val route: String)
    /**
     * rate is null in statsData whenever total is 0.
     */
    data class RateStat(val label: String, val done: Int, val total: Int, val rate: Int?)
    data class StatsData(val weekly: List<RateStat>, val monthly: List<RateStat>, val habitStats: List<RateStat>)

    data class HomeData(
        val todayRemaining: Int,
        val todayPlan: List<TodoItem>,
        val studyItems: List<TodayItem>,
        val assignmentItems: List<TodayItem>,
        val combinedToday: List<TodayItem>,
        val recentMemos: List<MemoItem>,
        val summary: Summary,
        val widgets: Widgets
    )

    data class Summary(val todayRemaining: Int, val weekDone: Int, val monthActiveDays: Int)

    /**
     * buildHomeData sets at most one of materialId and assignmentId, and the export chooses the
     * line style by which one is non-null.
     */
    data class TodayItem(
        val id: String,
        val title: String,
        val date: String,
        val time: String? = null,
        val category: String? = null,
        val subject: String? = null,
        val materialId: String? = null,
        val assignmentId: String? = null
    )

    data class Widgets(
        val todo: TodoWidget,
        val materials: MaterialsWidget,
        val memos: MemosWidget,
        val job: JobWidget,
        val habit: HabitWidget,
        val exam: ExamWidget,
        val grade: GradeWidget
    )

    data class TodoWidget(val todayRemaining: Int, val weekDone: Int)
    data class MaterialsWidget(val total: Int, val dueCount: Int, val recent: List<MaterialItem>)
    data class MemosWidget(val count: Int, val recent: List<MemoItem>)
    data class JobWidget(val todayDue: Int, val undone: Int)
    data class HabitWidget(val doneToday: Int, val total: Int, val maxStreak: Int)
    /**
     * Both fields are null when there is no upcoming exam.
     */
    data class ExamWidget(val nearestDays: Int?, val nearestSubject: String?)
    data class GradeWidget(val gpa: Double?, val courseCount: Int)
}
