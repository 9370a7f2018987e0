/*
 * Holds the to-do rules as stateless functions on immutable lists: each edit, filter or view takes
 * a list and returns a new one, and nothing is shared between calls but the constant sets and
 * comparators. Input passes through validate before it enters a list, whether it comes from add,
 * update, the group functions or repeat expansion. Stored dates are compared as strings, so
 * ordering and prefix checks depend on fixed-width year-month-day keys like those yearView builds
 * with %04d-%02d-%02d. Time is passed in as an Instant, so callers can fix "now".
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.ExamItem
import com.selrovan.android.domain.model.HabitItem
import com.selrovan.android.domain.model.TodoItem
import java.time.Instant
import java.time.LocalDate

/**
 * 待办核心业务规则（纯函数，返回新列表）。
 *
 * - 校验与标准化（标题非空、日期/时间标准化、默认值、ID 生成）
 * - 增删改 / 完成切换 / 重复项组操作
 * - 搜索、排序，"今天剩余" / "本周完成" 统计
 * - 年 / 月 / 周视图分组
 * - 课程（课表）/ 作业的分类辅助
 *
 * 需要"现在"时通过 Instant 参数传入（默认取 Instant.now()）。
 */
object TodoLogic {
    /**
     * A priority outside this set becomes null in validate and parseCsv rather than raising an
     * error.
     */
    private val PRIORITIES = setOf("P1", "P2", "P3")
    /**
     * A repeat value outside this set becomes null in validate, which makes the item non-recurring
     * for advanceRecurring and toggleRecurring.
     */
    private val REPEATS = setOf("daily", "weekly", "monthly")
    /**
     * Indexed 0 to 6 by weekView and weekSchedule, so cell 0 is labelled 周一.
     */
    const val WEEK_CN = "一二三四五六日"

    /**
     * A lower rank sorts first in byPriorityTime; a missing or unknown priority gets rank 3, after
     * P3.
     */
    val PRIORITY_RANK = mapOf("P1" to 0, "P2" to 1, "P3" to 2)

    // ---- 辅助判断 -------------------------------------------------------
    fun isCourseTodo(t: TodoItem?): Boolean = t != null && (t.course || t.category == "课程")
    fun isAssignmentTodo(t: TodoItem?): Boolean = t != null && t.assignment

    /**
     * 校验与标准化输入（新增/编辑前调用）。
     * @throws IllegalArgumentException 标题为空。
     */
    fun validate(input: TodoItem, instant: Instant = Instant.now()): TodoItem {
        val title = input.title.trim()
        if (title.isEmpty()) throw IllegalArgumentException("待办标题不能为空")
        // An invalid date is dropped to null rather than rejected; only add treats a null date as
        // an error, so update and updateMerged can leave an item without a date.
        val date = input.date?.takeIf { isValidDate(it) }
        val time = normalizeTime(input.time)
        val category = input.category.trim().ifEmpty { "工作" }
        val priority = input.priority?.takeIf { PRIORITIES.contains(it) }
        val repeat = input.repeat?.takeIf { REPEATS.contains(it) }
        // The id is generated only when it is empty, so edited items keep their id.
        return input.copy(
            id = input.id.ifEmpty { makeId("t", instant) },
            title = title,
            date = date,
            time = time,
            category = category,
            priority = priority,
            repeat = repeat,
            // 空白串视为未填。
            location = input.location?.takeIf { it.isNotBlank() },
            sectionText = input.sectionText?.takeIf { it.isNotBlank() },
            weekText = input.weekText?.takeIf { it.isNotBlank() },
            subject = input.subject?.takeIf { it.isNotBlank() },
            group = input.group?.takeIf { it.isNotBlank() },
        )
    }

    // ---- 增删改 / 完成切换（纯函数） ------------------------------------
    fun add(list: List<TodoItem>, input: TodoItem, instant: Instant = Instant.now()): List<TodoItem> {
        val todo = validate(input, instant)
        // Checked after validate because validate turns a malformed date into null, so both a
        // missing date and a bad date end up here.
        if (todo.date == null) throw IllegalArgumentException("待办必须指定日期")
        return list + todo
    }

    /**
     * The patch gets the current item and its result is validated again, but no date check runs
     * here, unlike in add.
     */
    fun update(list: List<TodoItem>, id: String, patch: (TodoItem) -> TodoItem): List<TodoItem> =
        list.map { if (it.id == id) validate(patch(it)) else it }

    /** 用已合并好的条目替换整条。 */
    fun updateMerged(list: List<TodoItem>, id: String, patch: TodoItem): List<TodoItem> =
        list.map { if (it.id == id) validate(patch) else it }

    /**
     * Removes every item with this id; an unknown id returns an equal list.
     */
    fun remove(list: List<TodoItem>, id: String): List<TodoItem> =
        list.filter { it.id != id }

    /** 切换完成状态；完成时记录完成时间。 */
    fun toggle(list: List<TodoItem>, id: String, instant: Instant = Instant.now()): List<TodoItem> =
        list.map { t ->
            if (t.id == id) {
                // doneAt is set only on completion and cleared on undo, and weekDoneCount counts
                // by that stamp.
                val next = !t.done
                t.copy(done = next, doneAt = if (next) nowIso(instant) else null)
            } else t
        }

    // ---- 重复项推进（勾完成 → 日期推进，不真删） --------------------------
    /** 顺延重复项到下一日期并清完成态（daily +1 / weekly +7 / monthly 月份+1，日钳制）。 */
    fun advanceRecurring(todo: TodoItem): TodoItem {
        // A non-recurring item is always reset to not done here, whatever its previous state.
        if (todo.repeat == null) return todo.copy(done = false, doneAt = null)
        val date = todo.date ?: return todo
        val base = parseDate(date) ?: return todo
        // For example, a monthly item on the 31st moves to the last day of a shorter next month.
        // An item whose date is missing or fails to parse is returned unchanged.
        val next = when (todo.repeat) {
            "daily" -> base.plusDays(1)
            "weekly" -> base.plusDays(7)
            "monthly" -> base.plusMonths(1) // LocalDate.plusMonths 自带日钳制
            else -> base
        }
        return todo.copy(date = next.toKey(), done = false, doneAt = null)
    }

    /** toggle 的重复识别版：重复项被勾完成时顺延而非标完成。 */
    fun toggleRecurring(
        list: List<TodoItem>, id: String, instant: Instant = Instant.now(),
    ): List<TodoItem> =
        list.map { t ->
            if (t.id != id) return@map t
            // A recurring item is never marked done on this path; each call moves it forward one
            // period and clears done.
            if (t.repeat != null) advanceRecurring(t)
            else {
                val next = !t.done
                t.copy(done = next, doneAt = if (next) nowIso(instant) else null)
            }
        }

    // ---- 作业待办（assignment）-------------------------------------------
    fun addAssignmentTodo(
        list: List<TodoItem>, input: TodoItem, instant: Instant = Instant.now(),
    ): List<TodoItem> {
        // A blank category falls back to the trimmed subject, then to 工作; the assignment flag is
        // forced on before add validates the item.
        val subject = input.subject?.trim()?.takeIf { it.isNotEmpty() }
        return add(list, input.copy(category = input.category.ifBlank { subject ?: "工作" }, assignment = true), instant)
    }

    /**
     * Exact string match with today, so it relies on the same date-key format as stored dates.
     */
    fun dueAssignmentToday(list: List<TodoItem>, today: String): List<TodoItem> =
        list.filter { isAssignmentTodo(it) && !it.done && it.date == today }

    /**
     * String comparison is chronological only for zero-padded year-month-day keys; undated items
     * are never overdue.
     */
    fun overdueAssignmentTodos(list: List<TodoItem>, today: String): List<TodoItem> =
        list.filter { isAssignmentTodo(it) && !it.done && (it.date?.let { d -> d < today } ?: false) }

    // ---- 批量重复生成 / 重复组操作 --------------------------------------
    data class RepeatOptions(
        val mode: String, // daily / weekly / weekdays
        val start: String,
        val end: String,
        val weekdays: List<Int> = emptyList(), // ISO 1=周一…7=周日
    )

    /** 展开高级重复：模板 → 多条待办（共享 group，按组编辑/删除）。 */
    fun buildRepeatedTodos(
        base: TodoItem, options: RepeatOptions, instant: Instant = Instant.now(),
    ): List<TodoItem> {
        /**
         * Checks run in this order, so the first failing rule decides the error message.
         */
        if (base.title.trim().isEmpty()) throw IllegalArgumentException("待办标题不能为空")
        if (!isValidDate(options.start)) throw IllegalArgumentException("请选择开始日期")
        if (!isValidDate(options.end)) throw IllegalArgumentException("请选择结束日期")
        if (options.end < options.start) throw IllegalArgumentException("结束日期不能早于开始日期")
        if (options.mode != "daily" && options.mode != "weekly" && options.mode != "weekdays") {
            throw IllegalArgumentException("重复模式不正确")
        }
        val start = parseDate(options.start)!!
        val end = parseDate(options.end)!!
        /**
         * ISO weekday numbers, 1 for Monday to 7 for Sunday. Weekly mode keeps every day that
         * shares the start's weekday, so a span starting on a Wednesday yields every Wednesday
         * through end inclusive.
         */
        val startWeekday = start.dayOfWeek.value
        val dates = mutableListOf<String>()
        var cur = start
        while (cur <= end) {
            val weekday = cur.dayOfWeek.value
            // In weekdays mode an empty weekdays list matches nothing, so the exception below is
            // raised.
            val hit = when (options.mode) {
                "daily" -> true
                "weekly" -> weekday == startWeekday
                else -> options.weekdays.contains(weekday)
            }
            if (hit) dates.add(cur.toKey())
            cur = cur.plusDays(1)
        }
        if (dates.isEmpty()) throw IllegalArgumentException("所选范围内没有符合条件的日期")
        /**
         * One group id is shared by all generated items, which is what removeGroup and updateGroup
         * match on.
         */
        val groupId = makeId("g", instant)
        return dates.map { d ->
            validate(
                base.copy(date = d, group = groupId),
                instant,
            )
        }
    }

    /**
     * A null groupId would also remove every item that has no group.
     */
    fun removeGroup(list: List<TodoItem>, groupId: String): List<TodoItem> =
        list.filter { it.group != groupId }

    /** 组内批量更新保留 id/date，其余字段取自 patch。 */
    fun updateGroup(list: List<TodoItem>, groupId: String, patch: TodoItem): List<TodoItem> =
        list.map { t ->
            if (t.group == groupId) validate(patch.copy(id = t.id, date = t.date)) else t
        }

    // ---- 过滤 / 搜索 ------------------------------------------------------
    fun filterByCategory(list: List<TodoItem>, category: String?): List<TodoItem> =
        if (category.isNullOrEmpty() || category == "全部") list
        else list.filter { it.category == category }

    /**
     * Like overdueAssignmentTodos but for every item: not done and dated before today by string
     * order.
     */
    fun filterOverdue(list: List<TodoItem>, today: String): List<TodoItem> =
        list.filter { !it.done && (it.date?.let { d -> d < today } ?: false) }

    fun searchTodos(list: List<TodoItem>, keyword: String): List<TodoItem> {
        // Case-insensitive substring match on title, subject and location; category is not
        // searched, and a blank keyword returns the whole list.
        val q = keyword.trim().lowercase()
        if (q.isEmpty()) return list
        return list.filter {
            it.title.lowercase().contains(q) ||
                (it.subject?.lowercase()?.contains(q) == true) ||
                (it.location?.lowercase()?.contains(q) == true)
        }
    }

    /** 标准化分类标签列表：去空、去重；为空时用默认值。 */
    fun normalizeTags(tags: List<String>?, fallback: List<String> = listOf("工作", "生活")): List<String> {
        if (tags == null) return fallback
        // distinct keeps the first occurrence, so the user's order survives; a list that is all
        // blank falls back like null.
        val normalized = tags.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        return if (normalized.isEmpty()) fallback else normalized
    }

    fun addTag(tags: List<String>, name: String): List<String> {
        val value = name.trim()
        if (value.isEmpty()) throw IllegalArgumentException("标签名不能为空")
        // The duplicate check is exact and case-sensitive, made after trimming the new name.
        if (tags.contains(value)) throw IllegalArgumentException("标签已存在")
        return tags + value
    }

    fun removeTag(tags: List<String>, name: String): List<String> {
        // name is not trimmed here, and every equal entry is removed.
        val next = tags.filter { it != name }
        if (next.size == tags.size) throw IllegalArgumentException("标签不存在")
        // Removing the only remaining tag is refused, so the list never becomes empty through this
        // function.
        if (next.isEmpty()) throw IllegalArgumentException("至少保留一个标签")
        return next
    }

    // ---- 仪表盘统计 -------------------------------------------------------
    fun todayRemaining(list: List<TodoItem>, today: String): Int =
        list.count { it.date == today && !it.done }

    /** 今日待办：今天未完成，按时间升序（无时间置后）。 */
    fun todayPlan(list: List<TodoItem>, today: String): List<TodoItem> =
        list.filter { it.date == today && !it.done }.sortedWith(byTime)

    /**
     * Counts done items whose doneAt day falls in the half-open range [week start, week start +
     * 7). An item is skipped if it has no stamp or its day key does not parse.
     */
    fun weekDoneCount(list: List<TodoItem>, today: String): Int {
        val start = parseDate(startOfWeek(today)) ?: return 0
        val end = start.plusDays(7)
        return list.count { t ->
            if (!t.done) return@count false
            val d = t.doneAt?.let(::dayKeyOfStamp)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                ?: return@count false
            d >= start && d < end
        }
    }

    fun monthActiveDays(list: List<TodoItem>, today: String): Int {
        val prefix = monthKeyOf(today)
        // Counts distinct dates, done or not, whose key starts with the month prefix; several
        // items on one day count once.
        return list.mapNotNull { it.date }.filter { it.startsWith(prefix) }.distinct().size
    }

    // ---- 传输：CSV ---------------------------------------------------------
    private val csvEscape = { v: String -> "\"${v.replace("\"", "\"\"")}\"" }

    /** 导出 CSV（UTF-8 BOM，\r\n，6 列含中文表头）。 */
    fun exportCsv(list: List<TodoItem>): String {
        val headers = listOf("日期", "时间", "标题", "分类", "优先级", "状态")
        val rows = buildList {
            add(headers)
            for (t in list) {
                add(
                    listOf(
                        t.date ?: "", t.time ?: "", t.title, t.category, t.priority ?: "",
                        if (t.done) "已完成" else "未完成",
                    ),
                )
            }
        }
        // parseCsv strips this same BOM. Only these six columns are written, so fields such as
        // repeat, location or doneAt do not survive a round trip.
        return "\uFEFF" + rows.joinToString("\r\n") { row -> row.joinToString(",") { csvEscape(it) } }
    }

    /** 解析 CSV 一行（处理引号转义，引号内逗号保留）。 */
    fun parseCsvLine(line: String): List<String> {
        val out = mutableListOf<String>()
        val cur = StringBuilder()
        var inQuotes = false
        var i = 0
        while (i < line.length) {
            val ch = line[i]
            if (inQuotes) {
                if (ch == '"') {
                    if (i + 1 < line.length && line[i + 1] == '"') { cur.append('"'); i++ }
                    else inQuotes = false
                } else cur.append(ch)
            } else {
                if (ch == '"') inQuotes = true
                else if (ch == ',') { out.add(cur.toString()); cur.clear() }
                else cur.append(ch)
            }
            i++
        }
        out.add(cur.toString())
        return out
    }

    /**
     * 解析 CSV 文本为待办列表。跳过表头行（首格为"日期"且其后含"标题"），
     * 容错 \r\n、UTF-8 BOM、日期/时间宽容。
     */
    fun parseCsv(csv: String): List<TodoItem> {
        val norm = csv.removePrefix("\uFEFF")
        // Lines are trimmed and blank ones dropped before indexing, so the header test on index 0
        // applies to the first non-blank line.
        val lines = norm.split(Regex("\r?\n")).map { it.trim() }.filter { it.isNotEmpty() }
        val out = mutableListOf<TodoItem>()
        lines.forEachIndexed { idx, line ->
            if (idx == 0 && Regex("^\"?日期\"?,.*标题").containsMatchIn(line)) return@forEachIndexed
            val c = parseCsvLine(line)
            val title = c.getOrNull(2)?.trim() ?: ""
            // Rows without a title are skipped silently; a bad date becomes null here rather than
            // causing an error.
            if (title.isEmpty()) return@forEachIndexed
            val date = (c.getOrNull(0)?.trim() ?: "").takeIf { isValidDate(it) }
            val time = normalizeTime(c.getOrNull(1))
            val category = c.getOrNull(3)?.trim().orEmpty().ifEmpty { "工作" }
            val priority = c.getOrNull(4)?.trim()?.takeIf { PRIORITIES.contains(it) }
            val done = c.getOrNull(5)?.trim() == "已完成"
            out.add(
                TodoItem(
                    title = title, date = date, time = time, category = category,
                    done = done, priority = priority,
                ),
            )
        }
        return out
    }

    val byTime: Comparator<TodoItem> = Comparator { a, b ->
        val ta = a.time ?: "99:99"
        val tb = b.time ?: "99:99"
        ta.compareTo(tb)
    }

    /** 优先级优先，再按时间（无优先级、无时间均置后）。 */
    val byPriorityTime: Comparator<TodoItem> = Comparator { a, b ->
        val pa = PRIORITY_RANK[a.priority] ?: 3
        val pb = PRIORITY_RANK[b.priority] ?: 3
        if (pa != pb) pa.compareTo(pb)
        else byTime.compare(a, b)
    }

    // ---- 视图分组（纯函数） -----------------------------------------------
    fun dayView(list: List<TodoItem>, key: String, showDone: Boolean = false): List<TodoItem> =
        list.filter { it.date == key && (showDone || !it.done) }.sortedWith(byTime)

    /**
     * One day of a week strip, with that day's visible to-dos.
     */
    data class WeekCell(
        val key: String, val label: String, val dayInMonth: Int, val month: Int,
        val isToday: Boolean, val todos: List<TodoItem>, val overdue: Boolean,
    )

    fun weekView(
        todos: List<TodoItem>, anchorKey: String, today: String = anchorKey, showDone: Boolean = false,
    ): List<WeekCell> {
        // A malformed anchor key gives an empty week instead of an exception.
        val start = parseDate(startOfWeek(anchorKey)) ?: return emptyList()
        return (0..6).map { i ->
            val d = start.plusDays(i.toLong())
            val key = d.toKey()
            // Only to-dos dated exactly on this day are listed, so overdue is true only for cells
            // before today that still hold undone items.
            val todayList = todos.filter { it.date == key && (showDone || !it.done) }.sortedWith(byTime)
            WeekCell(
                key = key,
                label = "周" + WEEK_CN[i],
                dayInMonth = d.dayOfMonth,
                month = d.monthValue,
                isToday = key == today,
                todos = todayList,
                overdue = todayList.any { !it.done && (it.date ?: "") < today },
            )
        }
    }

    data class ScheduleCell(val key: String, val label: String, val courses: List<TodoItem>)

    /**
     * Courses are included whether done or not, since there is no done filter here.
     */
    fun weekSchedule(todos: List<TodoItem>, anchorKey: String): List<ScheduleCell> {
        val start = parseDate(startOfWeek(anchorKey)) ?: return emptyList()
        return (0..6).map { i ->
            val d = start.plusDays(i.toLong())
            val key = d.toKey()
            ScheduleCell(
                key = key,
                label = "周" + WEEK_CN[i],
                courses = todos.filter { it.date == key && isCourseTodo(it) }.sortedWith(byTime),
            )
        }
    }

    data class YearDay(val key: String, val day: Int, val hasTodo: Boolean)
    data class YearMonth(val month: Int, val label: String, val cells: List<YearDay>)

    fun yearView(todos: List<TodoItem>, year: Int): List<YearMonth> {
        /**
         * hasTodo counts done items too; a day is marked only when a stored date string equals the
         * generated key exactly.
         */
        val set = todos.mapNotNull { it.date }.toHashSet()
        return (1..12).map { m ->
            val days = daysInMonth(year, m)
            YearMonth(
                month = m,
                label = "${m}月",
                cells = (1..days).map { d ->
                    val key = "%04d-%02d-%02d".format(year, m, d)
                    YearDay(key, d, set.contains(key))
                },
            )
        }
    }

    data class MonthCell(
        val key: String, val dayInMonth: Int, val month: Int, val isToday: Boolean,
        val inMonth: Boolean, val todoCount: Int, val courseCount: Int, val assignmentCount: Int,
        val examCount: Int, val hasHabit: Boolean, val overdue: Boolean,
    )

    fun monthView(
        todos: List<TodoItem>, year: Int, month: Int, today: String,
        exams: List<ExamItem> = emptyList(), habits: List<HabitItem> = emptyList(),
    ): List<MonthCell> {
        val first = LocalDate.of(year, month, 1)
        /**
         * LocalDate.of throws on an invalid month and !! throws if the week start does not parse.
         * The 42 cells form six rows of seven starting from that week start.
         */
        val start = parseDate(startOfWeek(first.toKey()))!!
        /**
         * The logs of all habits are merged, so hasHabit is true when any habit has an entry for
         * that day.
         */
        val habitLogSet = habits.flatMap { it.logs }.toSet()
        return (0..41).map { i ->
            val d = start.plusDays(i.toLong())
            val key = d.toKey()
            // Leading and trailing days from neighbouring months still get counts, but never the
            // overdue flag.
            val inM = d.monthValue == month && d.year == year
            val list = todos.filter { it.date == key }
            MonthCell(
                key = key,
                dayInMonth = d.dayOfMonth,
                month = d.monthValue,
                isToday = key == today,
                inMonth = inM,
                todoCount = list.count { !isCourseTodo(it) && !isAssignmentTodo(it) },
                courseCount = list.count { isCourseTodo(it) },
                assignmentCount = list.count { isAssignmentTodo(it) },
                examCount = exams.count { it.date == key },
                hasHabit = habitLogSet.contains(key),
                overdue = inM && list.any { !it.done && (it.date ?: "") < today },
            )
        }
    }
}
