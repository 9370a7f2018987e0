package com.selrovan.android.domain

import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.Semester
import com.selrovan.android.domain.model.TodoItem

/**
 * 旧课表从「待办(course=true)」合并进课表时的一次性转换。
 * - 课程待办 → CourseSlot（从待办迁的无教师）。
 * - 作业待办 → 保留在待办，不丢。
 * - 无课程名的课程待办不迁，原样留在待办。
 * 只是把旧本地数据迁入。
 */
object CourseMigration {
    const val MIGRATION_FLAG = "schedule_merged_v1"

    fun isCourseTodo(t: TodoItem?): Boolean {
        if (t == null) return false
        if (t.course) return true
        return t.category.trim() == "课程"
    }

    fun isAssignmentTodo(t: TodoItem?): Boolean = t?.assignment == true

    data class Result(
        val semesters: List<Semester>,
        val courseSlots: List<CourseSlot>,
        /** 迁移后保留的待办（含未迁的课程待办和作业）；已迁的非作业课程待办不再留下 */
        val todos: List<TodoItem>,
        val moved: Int,
        val keptAssignments: Int
    )

    /**
     * @param totalWeeks 在没有现存学期时新建学期所用的总周数。
     */
    fun migrate(
        todos: List<TodoItem>,
        existingSemesters: List<Semester>,
        existingSlots: List<CourseSlot>,
        totalWeeks: Int = 18
    ): Result {
        val courseTodos = todos.filter { isCourseTodo(it) }
        if (courseTodos.isEmpty()) {
            return Result(existingSemesters, existingSlots, todos, 0, todos.count { isAssignmentTodo(it) })
        }
        // 确保有个学期可挂：没有就建一个「我的学期」
        val semesters = existingSemesters.toMutableList()
        val semester = semesters.firstOrNull { it.deletedAt == null } ?: run {
            val first = courseTodos.mapNotNull { it.date }.minOrNull()
                ?: java.time.LocalDate.now().toString()
            val start = CourseWeekCalc.weekOneStart(first) ?: java.time.LocalDate.now()
            Semester(
                id = "sem_legacy",
                name = "我的学期",
                startDate = CourseWeekCalc.formatDate(start),
                totalWeeks = totalWeeks,
                updatedAt = System.currentTimeMillis()
            ).also { semesters.add(it) }
        }
        val newSlots = mutableListOf<CourseSlot>()
        val consumed = linkedSetOf<String>()
        courseTodos.forEach { t ->
            val course = t.title.trim()
            if (course.isEmpty()) return@forEach // 没课程名的不迁
            // A missing or unparseable date falls back to Monday, which is value 1.
            val day = t.date?.let { CourseWeekCalc.parseDate(it)?.dayOfWeek?.value } ?: java.time.DayOfWeek.MONDAY.value
            // 节次：从待办的 sectionText 反解；解不出就用 time 落到时间段；再不行默认 1-2
            val range = t.sectionText?.let { CourseCellParser.parsePeriodRange(it, semester.periods) }
                ?: t.time?.let { timeToPeriodRange(it, semester) }
                ?: (1 to 2)
            newSlots.add(
                CourseSlot(
                    id = "crs_mig_${t.id}",
                    semesterId = semester.id,
                    name = course,
                    teacher = null,
                    location = t.location?.takeIf { it.isNotBlank() },
                    dayOfWeek = day,
                    startPeriod = range.first,
                    endPeriod = range.second,
                    weeksRaw = t.weekText?.trim()?.let { if (CourseWeekExpr.parseWeeks(it) == null) null else it } ?: "",
                    category = CourseCategoryGuess.guess(course).key,
                    note = "由旧课表待办迁移",
                    updatedAt = System.currentTimeMillis()
                )
            )
            consumed.add(t.id)
        }

        // 同签名去重（已存在同课同位则跳过）
        fun slotKey(s: CourseSlot) = "${s.semesterId}|${s.name}|${s.dayOfWeek}|${s.startPeriod}-${s.endPeriod}"
        val existingKeys = existingSlots.filter { it.deletedAt == null }.map { slotKey(it) }.toMutableSet()
        val fresh = newSlots.filter { existingKeys.add(slotKey(it)) }
        val mergedSlots = existingSlots + fresh

        // 移除已迁的课程待办；作业待办则原样保留
        val kept = todos.filter { t -> !(t.id in consumed && !isAssignmentTodo(t)) }

        return Result(semesters, mergedSlots, kept, fresh.size, kept.count { isAssignmentTodo(it) })
    }

    /** 按 time 落到包含该时刻的节次；解析不出或没有匹配的节次则默认 1-2 */
    private fun timeToPeriodRange(time: String, semester: Semester): Pair<Int, Int> {
        val mins = CourseWeekCalc.timeToMinutes(time)
        // A negative value means the time could not be parsed.
        if (mins < 0) return 1 to 2
        val p = semester.periods.firstOrNull { per ->
            val s = CourseWeekCalc.timeToMinutes(per.start); val e = CourseWeekCalc.timeToMinutes(per.end)
            // Bounds are inclusive and the first matching period wins. For example, 08:30 inside a
            // period running 08:00–08:45 with index 1 gives 1 to 1.
            s >= 0 && e >= 0 && mins in s..e
        }
        return if (p != null) p.index to p.index else 1 to 2
    }
}
