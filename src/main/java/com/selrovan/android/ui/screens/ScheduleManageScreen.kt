package com.selrovan.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.CourseCategoryGuess
import com.selrovan.android.domain.CourseWeekCalc
import com.selrovan.android.domain.CourseWeekExpr
import com.selrovan.android.domain.PERIOD_TEMPLATES
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseCategory
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.DEFAULT_PERIODS
import com.selrovan.android.domain.model.Holiday
import com.selrovan.android.domain.model.MakeupDay
import com.selrovan.android.domain.model.Period
import com.selrovan.android.domain.model.Semester
import com.selrovan.android.domain.model.weekdayLabel
import com.selrovan.android.domain.weekdayOptions
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.DateField
import com.selrovan.android.ui.components.DialogButtonRow
import com.selrovan.android.ui.components.EmptyGuide
import com.selrovan.android.ui.components.FilterChipItem
import com.selrovan.android.ui.components.ListRow
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.RetroSheet
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.components.TimeField
import com.selrovan.android.ui.components.borderW
import com.selrovan.android.ui.components.ctrlRadius
import com.selrovan.android.ui.theme.COURSE_RADIUS
import com.selrovan.android.ui.theme.Retro
import com.selrovan.android.ui.theme.courseSlotColor
import java.util.UUID
import kotlin.jvm.internal.Ref

// Builds an identifier from a prefix, the current time in base 36 and the first four characters of a random UUID.
internal fun newId(prefix: String): String =
    prefix + System.currentTimeMillis().toString(36) + UUID.randomUUID().toString().take(4)

/*
 * Lets the user manage semesters and, for the first live semester, bulk-edit its course slots.
 * Local Compose state holds the semester or slot being edited and the set of selected course ids,
 * and that state decides which sheet is shown. Every change goes through vm.update as a copy of
 * AppData, followed by a vm.notify message. Both sheets save by replacing the item with the same
 * id or appending it when no item has that id.
 */
/**
 * 多学期 + 课程编辑。
 */
@Composable
fun ScheduleManageScreen(vm: AppViewModel, data: AppData) {
    // A semester whose deletedAt is set is soft-deleted and hidden here; the filter runs again
    // only when data.semesters changes.
    val semesters = remember(data.semesters) { data.semesters.filter { it.deletedAt == null } }
    val editingSemesterState = remember { mutableStateOf<Semester?>(null) }
    var editingSemester by editingSemesterState
    val creatingSemesterState = remember { mutableStateOf(false) }
    var creatingSemester by creatingSemesterState
    val editingSlotState = remember { mutableStateOf<CourseSlot?>(null) }
    var editingSlot by editingSlotState
    val addSlotState = remember { mutableStateOf<String?>(null) }
    var addSlotSemesterId by addSlotState
    val expanded = remember { mutableStateOf<String?>(null) }
    // Holds course slot ids, not indexes, so the selection still matches the same courses after
    // the list is re-sorted.
    val selectedState = remember { mutableStateOf(setOf<String>()) }
    var selectedCourseIds by selectedState

    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        SectionCard(
            "学期",
            headerContent = {
                Text("＋新建", color = Retro.orange, fontWeight = FontWeight.W800, fontSize = 12.sp,
                    modifier = Modifier.clickable { creatingSemester = true }.padding(horizontal = 4.dp, vertical = 2.dp))
            }
        ) {
            // Tapping a semester that is not current makes it the current one; tapping the current
            // semester does nothing.
            semesters.forEach { sem ->
                val cur = sem.id == data.settings.scheduleSemesterId
                ListRow(
                    title = sem.name + if (cur) "　(当前)" else "",
                    subtitle = "${sem.startDate} 至 ${CourseWeekCalc.dateOfWeek(sem.startDate, sem.totalWeeks, 7) ?: ""}",
                    onClick = { if (!cur) vm.update { d -> d.copy(settings = d.settings.copy(scheduleSemesterId = sem.id)) } },
                    trailing = {
                        Text("编辑", color = Retro.inkSoft, fontSize = 12.sp, fontWeight = FontWeight.W700,
                            modifier = Modifier.clickable { editingSemester = sem }.padding(4.dp))
                    }
                )
            }
        }

        // —— 批量管理课程 ——
        if (semesters.isNotEmpty()) {
            // The batch section always uses the first live semester in list order, not the current
            // one.
            val rep = semesters.first()
            // Sorts by weekday, then by start period, so a slot on day 1 at period 3 comes before
            // one on day 2 at period 1.
            val semCourses = data.courseSlots.filter { it.semesterId == rep.id && it.deletedAt == null }
                .sortedWith(compareBy({ it.dayOfWeek }, { it.startPeriod }))
            // Both actions report how many slots they changed and then clear the selection.
            BatchSection(
                courses = semCourses,
                selected = selectedCourseIds,
                onToggle = { id ->
                    selectedCourseIds = if (id in selectedCourseIds) selectedCourseIds - id else selectedCourseIds + id
                },
                onClear = { selectedCourseIds = emptySet() },
                onApplyCategory = { cat -> assignCategory(vm, selectedState, cat) },
                onAutoGuess = { normalizeCategories(vm, selectedState) },
                onAddCourse = { addSlotSemesterId = rep.id },
            )
        }
        SectionCard("课程") {
            ScheduleManageSectionContent(semesters, creatingSemesterState, data, expanded, vm, editingSemesterState, addSlotState, editingSlotState)
        }
    }

    // 学期编辑 sheet
    if (creatingSemester || editingSemester != null) {
        // A null semester means a new one is being created; editingSemester is read again on save
        // to choose the notification text.
        SemesterSheet(
            semester = editingSemester,
            onDismiss = { creatingSemester = false; editingSemester = null },
            onSave = { sem ->
                vm.update { d ->
                    val exists = d.semesters.any { it.id == sem.id }
                    // Upsert by id: an existing id is replaced in place, and a new id is appended
                    // at the end.
                    val newSems = if (exists) d.semesters.map { if (it.id == sem.id) sem else it }
                    else d.semesters + sem
                    // A new semester becomes current only if no live semester existed before. With
                    // one live semester it stays unchanged; with zero live semesters (even if
                    // soft-deleted ones remain) the new id is chosen.
                    d.copy(semesters = newSems, settings = d.settings.copy(scheduleSemesterId = if (!exists && d.semesters.none { it.deletedAt == null }) sem.id else d.settings.scheduleSemesterId))
                }
                vm.notify(if (editingSemester == null) "已新建学期「${sem.name}」" else "已保存「${sem.name}」")
                creatingSemester = false; editingSemester = null
            }
        )
    }

    // 课程 sheet
    val slotSem = addSlotSemesterId
    if (slotSem != null || editingSlot != null) {
        // A semester id set for adding a slot wins over the semester of the slot being edited.
        val semId = slotSem ?: editingSlot?.semesterId
        // If that id matches no live semester, the first live semester is used instead.
        val semester = semesters.firstOrNull { it.id == semId } ?: semesters.firstOrNull()
        // When there is no live semester at all, no course sheet is shown.
        if (semester != null) {
            CourseSheet(
                slot = editingSlot,
                semester = semester,
                onDismiss = { addSlotSemesterId = null; editingSlot = null },
                onSave = { slot ->
                    vm.update { d ->
                        val exists = d.courseSlots.any { it.id == slot.id }
                        val newSlots = if (exists) d.courseSlots.map { if (it.id == slot.id) slot else it }
                        else d.courseSlots + slot
                        // Only courseSlots changes here; the semester list and currentSemesterId
                        // are kept as they are.
                        d.copy(courseSlots = newSlots)
                    }
                    vm.notify(if (editingSlot == null) "已添加「${slot.name}」" else "已保存「${slot.name}」")
                    addSlotSemesterId = null; editingSlot = null
                }
            )
        }
    }
}

/*
 * Small accessors read and write Compose MutableState values, and two helpers apply bulk edits to
 * the multi-selected courses. Each helper builds an update from the selection and the current
 * time, passes it to the view model, posts a message and then clears the selection.
 */
internal fun selectedSemester(state: MutableState<Semester>): Semester = state.value

internal fun isChecked(state: MutableState<Boolean>): Boolean = state.value

internal fun setChecked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun selectedSlot(state: MutableState<CourseSlot>): CourseSlot = state.value

internal fun currentText(state: MutableState<String>): String = state.value

internal fun currentInput(state: MutableState<String>): String = state.value

internal fun selectedCourses(state: MutableState<Set<String>>): Set<String> = state.value

/** 把选中的课批量改成某个课程类型，并清掉多选。 */
private fun assignCategory(model: AppViewModel, state: MutableState<Set<String>>, cat: CourseCategory) {
    val now = System.currentTimeMillis()
    model.update(applyCategoryUpdate(cat, now, state))
    // The count is read before the selection is cleared on the next line, so the message reports
    // the real number of courses.
    model.notify("已把 ${selectedCourses(state).size} 门课设为「${cat.label}」")
    setSelectedCourses(state, setOf())
}

/**
 * 按课程名给选中的课归类（由 [applyNormalizeUpdate]），
 * 用它写回的门数提示，并清掉多选。
 */
private fun normalizeCategories(model: AppViewModel, state: MutableState<Set<String>>) {
    val now = System.currentTimeMillis()
    // These IntRefs let applyNormalizeUpdate hand the total and changed counts back to this
    // function.
    val changed = Ref.IntRef()
    val total = Ref.IntRef()
    val apply = applyNormalizeUpdate(total, changed, now, state)
    // The counts are filled when the update runs, so the message is posted from inside it. When
    // nothing changed, the message reports the total instead. For example, total 3 and changed 0
    // says all 3 courses already fit.
    model.update { d -> apply(d).also {
        model.notify(if (changed.element == 0) "所选 ${total.element} 门课的类型都已合适，没改动" else "已按课程名归类 ${changed.element} 门课")
    } }
    setSelectedCourses(state, setOf())
}

// vm.update runs its block later, after the caller has cleared the selection, so both updates
// work on a copy of the selection taken now.
private fun applyCategoryUpdate(cat: CourseCategory, now: Long, state: MutableState<Set<String>>): suspend (AppData) -> AppData {
    val selected = mutableStateOf(state.value)
    return { d -> applyCategoryToSelectedSlots(d, cat, now, selected) }
}

private fun applyNormalizeUpdate(total: Ref.IntRef, changed: Ref.IntRef, now: Long, state: MutableState<Set<String>>): suspend (AppData) -> AppData {
    val selected = mutableStateOf(state.value)
    return { d -> applyGuessedCategories(d, changed, total, now, selected) }
}

/*
 * Renders a bottom sheet that edits one semester, from its name, start date and week count to its
 * period timetable, holidays and makeup days. Every field lives in local remembered state, seeded
 * from the passed semester or from defaults. Lists are edited by building new lists, so each
 * change swaps the state value and triggers recomposition. Nothing reaches the caller until
 * confirm, which validates the draft, builds a Semester with copy and passes it to onSave.
 */
/**
 * 学期编辑（新建传 null，编辑传既有）：学期名 / 开学日期（算第几周用）/ 总周数 / 节次时间表 /
 * 法定节假日（跳过）/ 调休补课日。
 */
@Composable
private fun SemesterSheet(semester: Semester?, onDismiss: () -> Unit, onSave: (Semester) -> Unit) {
    // remember has no key, so the fields are seeded only once; if a different semester is passed
    // while the sheet stays composed, the old values remain.
    val name = remember { mutableStateOf(semester?.name ?: "") }
    val start = remember { mutableStateOf(semester?.startDate ?: "") }
    // Held as text so the field can show partial input; it is converted to a number only on save.
    val weeks = remember { mutableStateOf((semester?.totalWeeks ?: 18).toString()) }
    val periods = remember { mutableStateOf(semester?.periods ?: DEFAULT_PERIODS) }
    val holidays = remember { mutableStateOf(semester?.holidays ?: emptyList<Holiday>()) }
    val makeups = remember { mutableStateOf(semester?.makeupDays ?: emptyList<MakeupDay>()) }
    // Draft inputs for the next holiday entry, separate from the committed holidays list.
    val holidayDate = remember { mutableStateOf("") }; val holidayName = remember { mutableStateOf("") }
    // Draft inputs for the next makeup entry; the weekday starts at 1.
    val makeupDate = remember { mutableStateOf("") }; val makeupWeekday = remember { mutableStateOf(1) }
    RetroSheet(if (semester == null) "新建学期" else "编辑学期", onDismiss) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            AppTextField(name.value, { name.value = it }, "学期名（如 2025-2026 秋）")
            Spacer(Modifier.height(10.dp))
            // A blank string is passed as null so the date field shows as empty rather than as an
            // empty date.
            DateField(start.value.takeIf { it.isNotBlank() }, { start.value = it }, "开学日期（用于算第几周）")
            Spacer(Modifier.height(10.dp))
            // Keeps only digits and at most two of them, so typing "1a8x" gives "18" and "123"
            // gives "12".
            AppTextField(weeks.value, { weeks.value = it.filter { c -> c.isDigit() }.take(2) }, "总周数")
            Spacer(Modifier.height(14.dp))
            Text("节次时间表", color = Retro.ink, fontSize = 14.sp, fontWeight = FontWeight.W900)
            Spacer(Modifier.height(4.dp))
            Text("套用作息模板（也可导入课表时自动识别）", color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W700)
            Spacer(Modifier.height(4.dp))
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // A chip shows as selected when the timetable has the same number of periods and
                // the same first start time as the template. Clicking a chip replaces the whole
                // list, which discards any edited times.
                PERIOD_TEMPLATES.forEach { t -> FilterChipItem(t.label, periods.value.size == t.periods.size && periods.value.firstOrNull()?.start == t.periods.first().start, onClick = { periods.value = t.periods }) }
            }
            Spacer(Modifier.height(8.dp))
            // The position i, not p.index, picks which entry to replace, so edits stay correct
            // even when the index values have gaps.
            periods.value.forEachIndexed { i, p ->
                Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text("第${p.index}节", color = Retro.ink, fontSize = 12.sp, fontWeight = FontWeight.W800, modifier = Modifier.width(48.dp))
                    // Each edit copies the list and replaces slot i, so the state gets a new list
                    // instance and the row recomposes.
                    TimeField(p.start.takeIf { it.isNotBlank() }, { periods.value = periods.value.toMutableList().also { l -> l[i] = p.copy(start = it) } }, "起", Modifier.weight(1f), 8)
                    Spacer(Modifier.size(6.dp))
                    TimeField(p.end.takeIf { it.isNotBlank() }, { periods.value = periods.value.toMutableList().also { l -> l[i] = p.copy(end = it) } }, "止", Modifier.weight(1f), 8, 45)
                }
            }
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The new period is numbered from the current size, so 8 periods gives Period(9,
                // "第9节", "", "") with blank times to be filled in later.
                RetroButton("+ 加一节", { periods.value = periods.value + Period(periods.value.size + 1, "第${periods.value.size + 1}节", "", "") }, compact = true)
                // Resets to DEFAULT_PERIODS and discards every edited time.
                RetroButton("恢复默认", { periods.value = DEFAULT_PERIODS }, compact = true)
            }
            Spacer(Modifier.height(14.dp))
            Text("法定节假日（当天不上课）", color = Retro.ink, fontSize = 14.sp, fontWeight = FontWeight.W900)
            Spacer(Modifier.height(4.dp))
            // "删" removes the first entry equal to h from a new list; the other entries keep their
            // order.
            holidays.value.forEach { h -> Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) { Text("${h.date}  ${h.name}", color = Retro.ink, fontSize = 12.sp, modifier = Modifier.weight(1f)); Text("删", color = Retro.danger, fontSize = 12.sp, fontWeight = FontWeight.W800, modifier = Modifier.clickable { holidays.value = holidays.value - h }.padding(6.dp)) } }
            DateField(holidayDate.value.takeIf { it.isNotBlank() }, { holidayDate.value = it }, "放假日期")
            Spacer(Modifier.height(6.dp))
            AppTextField(holidayName.value, { holidayName.value = it }, "节日名（如 国庆节）")
            Spacer(Modifier.height(6.dp))
            // Nothing is added until a date is picked; a blank name falls back to "放假", and both
            // drafts are cleared afterwards.
            RetroButton("+ 添加节假日", { if (holidayDate.value.isNotBlank()) { holidays.value = holidays.value + Holiday(holidayDate.value, holidayName.value.ifBlank { "放假" }); holidayDate.value = ""; holidayName.value = "" } }, compact = true)
            Spacer(Modifier.height(14.dp))
            Text("调休补课（某天按指定星期几上课）", color = Retro.ink, fontSize = 14.sp, fontWeight = FontWeight.W900)
            Spacer(Modifier.height(4.dp))
            // Works the same way as the holiday list, removing the first equal makeup entry.
            makeups.value.forEach { mk -> Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) { Text("${mk.date}  按${weekdayLabel(mk.weekday)}上课", color = Retro.ink, fontSize = 12.sp, modifier = Modifier.weight(1f)); Text("删", color = Retro.danger, fontSize = 12.sp, fontWeight = FontWeight.W800, modifier = Modifier.clickable { makeups.value = makeups.value - mk }.padding(6.dp)) } }
            DateField(makeupDate.value.takeIf { it.isNotBlank() }, { makeupDate.value = it }, "补课日期")
            Spacer(Modifier.height(6.dp))
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                weekdayOptions().forEach { (idx, lab) -> FilterChipItem(lab, makeupWeekday.value == idx, onClick = { makeupWeekday.value = idx }) }
            }
            Spacer(Modifier.height(6.dp))
            // Only the date draft is cleared, so the chosen weekday carries over to the next
            // makeup entry.
            RetroButton("+ 添加调休", { if (makeupDate.value.isNotBlank()) { makeups.value = makeups.value + MakeupDay(makeupDate.value, makeupWeekday.value); makeupDate.value = "" } }, compact = true)
            Spacer(Modifier.height(18.dp))
            DialogButtonRow(
                onDismiss,
                {
                    // Confirm does nothing, and shows no message, unless the name is non-blank and
                    // parseDate accepts the start date. A new semester gets an id from
                    // newId("sem_") before copy fills in the rest. Week counts outside 1..52 are
                    // clamped, so "0" becomes 1, and a blank count falls back to 18. An empty
                    // timetable becomes DEFAULT_PERIODS. The save lambda calls only onSave, never
                    // onDismiss, so closing the sheet after a save is left to the caller.
                    if (name.value.isNotBlank() && CourseWeekCalc.parseDate(start.value) != null) {
                        (semester ?: Semester(id = newId("sem_"), name = "", startDate = ""))
                            .copy(name = name.value.trim(), startDate = start.value, totalWeeks = weeks.value.toIntOrNull()?.coerceIn(1, 52) ?: 18, periods = periods.value.ifEmpty { DEFAULT_PERIODS }, holidays = holidays.value, makeupDays = makeups.value, updatedAt = System.currentTimeMillis())
                            .also { onSave(it) }
                    }
                }
            )
        }
    }
}

/*
 * Shows a scrollable bottom sheet for adding or editing one course slot of a semester. Each form
 * field lives in local state, seeded from the given slot or from defaults. Weekday, period range
 * and category are picked with chips, and name, teacher, location and weeks are typed in. On
 * confirm, a nonblank name makes the sheet build a CourseSlot and pass it to onSave, which decides
 * what happens next.
 */
/**
 * A null slot means create mode. An existing slot is edited by copying it, so its id and
 * semesterId are kept. The remember calls take no keys, so fields read the slot only on first
 * composition.
 */
@Composable
private fun CourseSheet(
    slot: CourseSlot?,
    semester: Semester,
    onDismiss: () -> Unit,
    onSave: (CourseSlot) -> Unit
) {
    // 星期 / 节次用 Chip 点选，不做键盘输入。
    var name by remember { mutableStateOf(slot?.name ?: "") }
    var teacher by remember { mutableStateOf(slot?.teacher ?: "") }
    var location by remember { mutableStateOf(slot?.location ?: "") }
    // New slots default to weekday 1 and periods 1 to 2.
    var day by remember { mutableStateOf(slot?.dayOfWeek ?: 1) }
    var start by remember { mutableStateOf(slot?.startPeriod ?: 1) }
    var end by remember { mutableStateOf(slot?.endPeriod ?: 2) }
    var weeks by remember { mutableStateOf(slot?.weeksRaw ?: "") }
    // Category is held as the string key, not the enum, and the chips further down compare against
    // it.
    var category by remember { mutableStateOf(slot?.category ?: CourseCategory.LECTURE.key) }

    RetroSheet(title = if (slot == null) "添加课程" else "编辑课程", onDismiss = onDismiss) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
            // In create mode every keystroke replaces the category with the guess from the name,
            // even one the user already chose by chip. In edit mode the stored category is never
            // touched.
            AppTextField(
                value = name,
                onValueChange = {
                    name = it
                    // 仅新建课程时按课程名自动猜类型。
                    if (slot == null) category = CourseCategoryGuess.guess(it).key
                },
                label = "课程名（必填）"
            )
            Spacer(Modifier.height(10.dp))
            AppTextField(value = teacher, onValueChange = { teacher = it }, label = "教师")
            Spacer(Modifier.height(10.dp))
            AppTextField(value = location, onValueChange = { location = it }, label = "地点")
            Spacer(Modifier.height(12.dp))

            Text("星期", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W800)
            Spacer(Modifier.height(4.dp))
            // Chip 行可水平滚动。
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // weekdayOptions yields (value, label) pairs. The chip whose value equals day is
                // shown active.
                weekdayOptions().forEach { (value, label) ->
                    FilterChipItem(label, selected = day == value, onClick = { day = value })
                }
            }
            Spacer(Modifier.height(12.dp))

            Text("节次（第 $start - $end 节）", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W800)
            Spacer(Modifier.height(4.dp))
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Picking a start past the current end drags end along. For example, with end 3,
                // tapping start 5 sets both to 5, so start never exceeds end.
                semester.periods.forEach { p ->
                    FilterChipItem(p.index.toString(), selected = start == p.index, onClick = {
                        start = p.index
                        if (end < start) end = start
                    })
                }
            }
            Spacer(Modifier.height(6.dp))
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // An end chip below start is clamped up to start. For example, with start 4,
                // tapping 2 leaves end at 4.
                semester.periods.forEach { p ->
                    FilterChipItem(p.index.toString(), selected = end == p.index, onClick = {
                        end = p.index.coerceAtLeast(start)
                    })
                }
            }
            Spacer(Modifier.height(12.dp))

            // The raw text is kept as typed and only trimmed on save. The field label lists the
            // accepted forms, and blank means the whole semester.
            AppTextField(
                value = weeks,
                onValueChange = { weeks = it },
                label = "周次（如 1-16 / 1-16(单) / 3,5,7-12，留空=整学期）"
            )
            Spacer(Modifier.height(4.dp))
            // The preview is recomputed on every recomposition from the current text and the
            // semester's totalWeeks, so it tracks each edit.
            Text(CourseWeekExpr.describeWeeks(weeks, semester.totalWeeks), color = Retro.gray, fontSize = 11.sp)

            Spacer(Modifier.height(12.dp))
            Text("类型", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W800)
            Spacer(Modifier.height(4.dp))
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Chip order follows the declaration order of CourseCategory.
                CourseCategory.entries.forEach { c ->
                    FilterChipItem(c.label, selected = category == c.key, onClick = { category = c.key })
                }
            }

            Spacer(Modifier.height(18.dp))
            DialogButtonRow(
                onCancel = onDismiss,
                onConfirm = {
                    if (name.isNotBlank()) {
                        // For a new course, the base gets an id made from the "crs_" prefix and
                        // the semester's id. Its empty name is only a placeholder that the copy
                        // below overwrites. With a blank name, confirm does nothing and the sheet
                        // stays open.
                        val base = slot ?: CourseSlot(id = newId("crs_"), semesterId = semester.id, name = "")
                        // Teacher and location that are empty after trimming are stored as null.
                        // weeksRaw stays a string, possibly empty. updatedAt is stamped at the
                        // moment of confirm.
                        onSave(
                            base.copy(
                                name = name.trim(),
                                teacher = teacher.trim().ifEmpty { null },
                                location = location.trim().ifEmpty { null },
                                dayOfWeek = day,
                                startPeriod = start,
                                endPeriod = end,
                                weeksRaw = weeks.trim(),
                                category = category,
                                updatedAt = System.currentTimeMillis()
                            )
                        )
                    }
                }
            )
        }
    }
}

/*
 * Each function overwrites one MutableState's value with its argument, so composables reading that
 * state recompose with the new value; nothing is validated, merged or copied.
 */
// Small helpers that write values into the schedule management screen's UI state.
internal fun setScheduleSemester(state: MutableState<Semester>, semester: Semester) {
  state.value = semester
}

internal fun setScheduleSlot(state: MutableState<CourseSlot>, slot: CourseSlot) {
  state.value = slot
}

/**
 * Text inputs are stored as raw strings, so an empty or unparsed entry is kept exactly as typed.
 */
internal fun setScheduleInput13(state: MutableState<String>, s: String) {
  state.value = s
}

internal fun setScheduleInput16(state: MutableState<String>, s: String) {
  state.value = s
}

/**
 * The new set replaces the old selection entirely, so adding one entry means passing a set that
 * already holds the earlier ones.
 */
private fun setSelectedCourses(state: MutableState<Set<String>>, set: Set<String>) {
  state.value = set
}

private fun setSemesterInput48(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setSemesterInput51(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setSemesterInput54(state: MutableState<String>, s: String) {
  state.value = s
}

/**
 * The period, holiday and makeup-day lists are also swapped whole, so callers build the updated
 * list before calling.
 */
private fun setSemesterPeriods57(state: MutableState<List<Period>>, list: List<Period>) {
  state.value = list
}

private fun setSemesterHolidays60(state: MutableState<List<Holiday>>, list: List<Holiday>) {
  state.value = list
}

private fun setSemesterMakeupDays63(state: MutableState<List<MakeupDay>>, list: List<MakeupDay>) {
  state.value = list
}

private fun setSemesterInput66(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setSemesterInput69(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setSemesterInput72(state: MutableState<String>, s: String) {
  state.value = s
}

/**
 * These are private, so only code in this file can set the course text fields.
 */
private fun setCourseInput79(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setCourseInput82(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setCourseInput85(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setCourseInput97(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setCourseInput100(state: MutableState<String>, s: String) {
  state.value = s
}

/*
 * Draws a batch-editing panel for a semester's course list, in which each course is a row whose
 * checkbox and coloured card both call onToggle with that course's id. When selected holds any id,
 * an action bar above the list offers one chip per CourseCategory entry, an auto-classify button
 * and a cancel button, which report through onApplyCategory, onAutoGuess and onClear. The
 * composable keeps no state of its own. The caller owns the selected set and must recompose with
 * an updated set for the checkmarks and the bar to change.
 */
/**
 * 批量模式课程卡：勾选框 + 名称 + 「星期 起-止节 · 类型」，点击切换勾选态。勾选态高亮橙色。
 * 上限 40 门。
 */
@Composable
private fun BatchSection(
    courses: List<CourseSlot>,
    selected: Set<String>,
    onToggle: (String) -> Unit,
    onClear: () -> Unit,
    onApplyCategory: (CourseCategory) -> Unit,
    onAutoGuess: () -> Unit,
    onAddCourse: () -> Unit,
) {
    SectionCard("课程墙（批量）") {
        Text(
            "勾选多门课，一次性设置类型 —— 导入后自动配色不准时最快",
            color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W600,
        )
        Spacer(Modifier.height(8.dp))
        // An empty course list shows only the add-course guide, so the action bar and the selected
        // set are ignored even if ids are still selected.
        if (courses.isEmpty()) {
            EmptyGuide("本学期还没有课程", "＋ 加一门课", onAddCourse)
        } else {
            // 操作条：已选计数 + 批量设类型 chip + 自动归类 + 取消
            if (selected.isNotEmpty()) {
                // The bar exists only while at least one id is selected, so every category chip
                // and the auto-classify button always act on a non-empty selection.
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .border(borderW, Retro.border, RoundedCornerShape(ctrlRadius))
                        .background(Retro.modeTab, RoundedCornerShape(ctrlRadius))
                        .padding(10.dp),
                ) {
                    // The count is the size of the whole selected set, so it also includes ids for
                    // courses past the first 40, which are not drawn below.
                    Text("已选 ${selected.size} 门课，设置类型：", color = Retro.ink, fontSize = 11.sp, fontWeight = FontWeight.W800)
                    Spacer(Modifier.height(6.dp))
                    // Horizontal scrolling keeps every CourseCategory entry reachable on narrow
                    // screens, however many entries there are.
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        for (cat in CourseCategory.entries) {
                            // Each chip is passed false, so none ever shows as active. A tap only
                            // hands that category to onApplyCategory.
                            FilterChipItem(cat.label, false, onClick = { onApplyCategory(cat) })
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        RetroButton("按课程名自动归类", onClick = onAutoGuess, compact = true)
                        RetroButton("取消", onClick = onClear, compact = true)
                    }
                }
                Spacer(Modifier.height(8.dp))
            }

            // 课程列表 = 勾选框 + 课程按钮（点击切换勾选）
            for (c in courses.take(40)) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The checked state is looked up by id on every recomposition. Two courses
                    // sharing an id would show and toggle as one.
                    val isSel = selected.contains(c.id)
                    // The box and the card below both call onToggle, so tapping either one flips
                    // the same selection.
                    Box(
                        modifier = Modifier.size(26.dp)
                            .border(borderW, Retro.border, RoundedCornerShape(4.dp))
                            .background(if (isSel) Retro.orange else Retro.modeTab, RoundedCornerShape(4.dp))
                            .clickable { onToggle(c.id) },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (isSel) Text("✓", color = Retro.accentFg, fontSize = 13.sp, fontWeight = FontWeight.W900)
                    }
                    Spacer(Modifier.width(8.dp))
                    // 课程按钮
                    val (bg, fg) = courseSlotColor(c)
                    // weight(1f) lets the card fill the width left after the 26dp box and the 8dp
                    // spacer.
                    Column(
                        modifier = Modifier.weight(1f)
                            .border(borderW, Retro.border, RoundedCornerShape(COURSE_RADIUS))
                            .background(bg, RoundedCornerShape(COURSE_RADIUS))
                            .clickable { onToggle(c.id) }
                            .padding(horizontal = 8.dp, vertical = 5.dp),
                    ) {
                        Text(c.name, color = fg, fontSize = 12.sp, fontWeight = FontWeight.W800, maxLines = 1)
                        val d = weekdayLabel(c.dayOfWeek)
                        // For example, a course with startPeriod 3, endPeriod 4 and a stored
                        // category reads as "<weekday label> 3-4节 · <category label>".
                        // CourseCategory.of resolves the stored category before its label is
                        // taken.
                        val tag = "$d ${c.startPeriod}-${c.endPeriod}节 · ${CourseCategory.of(c.category).label}"
                        Text(tag, color = fg.copy(alpha = 0.85f), fontSize = 10.sp, maxLines = 1)
                    }
                }
            }
            // With 55 courses, only the first 40 rows are drawn and the note reads 共 55 门. The
            // other 15 cannot be toggled from this panel.
            if (courses.size > 40) {
                Spacer(Modifier.height(6.dp))
                Text("只列出前 40 门（共 ${courses.size} 门）", color = Retro.gray, fontSize = 10.sp)
            }
        }
    }
}
