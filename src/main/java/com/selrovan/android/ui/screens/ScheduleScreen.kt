/*
 * Shows one semester's timetable. The undeleted semesters feed the chips and decide which semester
 * is chosen. That semester, together with the local week counter, feeds either a sorted course
 * list or the week grid. Tapping a course both opens a local detail sheet and calls onCourseClick,
 * and the sheet's delete button calls onDeleteCourse. The drawing screen also uses WeekGrid,
 * passing onCell and marked so that blank cells become tappable and highlighted.
 */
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.domain.CourseSchedule
import com.selrovan.android.domain.CourseWeekCalc
import com.selrovan.android.domain.CourseWeekExpr
import com.selrovan.android.domain.model.CourseCategory
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.Period
import com.selrovan.android.domain.model.Semester
import com.selrovan.android.domain.model.weekdayLabel
import com.selrovan.android.ui.components.EmptyGuide
import com.selrovan.android.ui.components.FilterChipItem
import com.selrovan.android.ui.components.ListRow
import com.selrovan.android.ui.components.NavStep
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.RetroSheet
import com.selrovan.android.ui.components.borderW
import com.selrovan.android.ui.theme.COURSE_RADIUS
import com.selrovan.android.ui.theme.Retro
import com.selrovan.android.ui.theme.courseSlotColor

/** 「⋯」菜单里的课表视图：key → 名称。 */
internal val SCHEDULE_MORE_VIEWS: List<Pair<String, String>> = listOf("week" to "周视图", "list" to "列表视图")

/**
 * Height of one period row. Every offset and span in WeekGrid is a multiple of it, so the period
 * labels and the day columns line up.
 */
private val CELL_H = 52.dp

/** 课表页：选学期、按周看课表（可藏周末），点课看详情并可删除；「⋯」切换视图或手绘。 */
@Composable
fun ScheduleScreen(
    semesters: List<Semester>,
    courseSlots: List<CourseSlot>,
    hideWeekend: Boolean,
    onToggleWeekend: () -> Unit,
    onCourseClick: (CourseSlot) -> Unit,
    selectedSemesterId: String?,
    onSelectSemester: (String) -> Unit,
    onOpenManage: () -> Unit,
    onOpenImport: () -> Unit,
    onOpenDraw: () -> Unit,
    onDeleteCourse: (CourseSlot) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Semesters with a non-null deletedAt are dropped before both the chips and the choice of
    // semester.
    val live = semesters.filter { it.deletedAt == null }
    // 所选学期已删或未选时取第一个未删除的学期
    val sem = live.firstOrNull { it.id == selectedSemesterId } ?: live.firstOrNull()
    // The view mode is local and starts as week each time the screen enters composition. It is
    // handed to the more menu together with moreOpen.
    val viewState = remember { mutableStateOf("week") }
    val moreOpen = remember { mutableStateOf(false) }
    // Holds the course whose detail sheet is open, or null when no sheet is open.
    var detail by remember { mutableStateOf<CourseSlot?>(null) }
    // Keyed on the semester id, so switching semesters recomputes the week. The current week from
    // the start date is used, or 1 if there is none, and the result is clamped to 1..totalWeeks.
    // In a 20-week term, a computed week of 25 shows as 20 and a computed 0 shows as 1. With no
    // semester the range is 1..1.
    var week by remember(sem?.id) {
        mutableIntStateOf((sem?.let { CourseWeekCalc.currentWeek(it.startDate) } ?: 1).coerceIn(1, sem?.totalWeeks ?: 1))
    }
    // Opens the local sheet and also reports the tap, so onCourseClick fires in addition to the
    // detail sheet, not instead of it.
    val open = { c: CourseSlot -> detail = c; onCourseClick(c) }

    Column(modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 10.dp)) {
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // A tap only calls onSelectSemester. The highlight moves when the caller passes back a
            // new selectedSemesterId.
            live.forEach { s -> FilterChipItem(s.name, s.id == sem?.id) { onSelectSemester(s.id) } }
        }
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            RetroButton(if (hideWeekend) "显示周末" else "隐藏周末", onToggleWeekend, compact = true)
            RetroButton("管理", onOpenManage, compact = true)
            RetroButton("导入", onOpenImport, compact = true)
            RetroButton("⋯", { moreOpen.value = true }, compact = true)
        }
        Spacer(Modifier.height(8.dp))
        // With no undeleted semester, neither view is drawn and only a guide to semester
        // management appears. The button row above still shows.
        if (sem == null) {
            EmptyGuide("还没有学期，先建一个再排课", "去管理学期", onOpenManage)
        } else if (viewState.value == "list") {
            // The list view ignores the week counter. It shows every undeleted course of the
            // semester, ordered by weekday and then by start period, with its weeks described as
            // text.
            courseSlots.filter { it.semesterId == sem.id && it.deletedAt == null }
                .sortedWith(compareBy({ it.dayOfWeek }, { it.startPeriod }))
                .forEach { c ->
                    ListRow(c.name, "${weekdayLabel(c.dayOfWeek)} 第${c.startPeriod}-${c.endPeriod}节 · " +
                        CourseWeekExpr.describeWeeks(c.weeksRaw, sem.totalWeeks)) { open(c) }
                }
        } else {
            // Previous and next stop at week 1 and at totalWeeks. The third action jumps back to
            // the current week, using the same fallback and clamp as the initial value.
            NavStep("第${week}周", { if (week > 1) week-- }, { if (week < sem.totalWeeks) week++ }, {
                week = (CourseWeekCalc.currentWeek(sem.startDate) ?: 1).coerceIn(1, sem.totalWeeks)
            })
            Spacer(Modifier.height(8.dp))
            // Hiding the weekend only narrows the columns to 1..5. Weekend entries stay in byDay
            // but are not drawn.
            val days = if (hideWeekend) 1..5 else 1..7
            val byDay = CourseSchedule.coursesOfWeek(sem, courseSlots, week)
            // byDay is looked up by weekday number, and a day with no entry gets an empty list.
            WeekGrid(sem.periods, days, { d -> byDay[d].orEmpty() }, onCourse = open)
        }
    }

    // Dismissing the sheet resets moreOpen. The menu content also receives viewState and moreOpen
    // so it can change them.
    if (moreOpen.value) {
        RetroSheet("更多", { moreOpen.value = false }) {
            Column { MoreMenuContent(onOpenDraw, viewState, moreOpen) }
        }
    }
    // The sheet stays open while detail is set. Deleting calls onDeleteCourse and then clears
    // detail, so the sheet closes at once.
    detail?.let { c ->
        RetroSheet(c.name, { detail = null }) {
            Column {
                // The time text is empty when there is no semester. Otherwise it comes from the
                // semester's period table for the course's start and end periods.
                val time = sem?.let { CourseSchedule.timeRangeOf(it, c.startPeriod, c.endPeriod) }.orEmpty()
                Text("${weekdayLabel(c.dayOfWeek)} 第${c.startPeriod}-${c.endPeriod}节  $time", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W700)
                // A null location or teacher is left out of the list, so the line joins only the
                // parts that exist.
                Text(listOfNotNull(c.location, c.teacher, CourseCategory.of(c.category).label).joinToString(" · "), color = Retro.gray, fontSize = 12.sp)
                Spacer(Modifier.height(12.dp))
                RetroButton("删除这门课", { onDeleteCourse(c); detail = null }, danger = true)
            }
        }
    }
}

/**
 * 周网格：左列节次，每天一列；课按起止节次铺满对应格子。[onCell] 非空时空白格可点（手绘用），
 * [marked] 里的 (星期, 节次) 高亮。
 */
@Composable
internal fun WeekGrid(
    periods: List<Period>,
    days: IntRange,
    coursesOf: (Int) -> List<CourseSlot>,
    onCourse: (CourseSlot) -> Unit,
    onCell: ((Int, Int) -> Unit)? = null,
    marked: (Int, Int) -> Boolean = { _, _ -> false },
) {
    // The grid has at least one row, so with an empty period list rows - 1 is 0 rather than -1 and
    // the clamps below keep a valid range.
    val rows = periods.size.coerceAtLeast(1)
    Row(Modifier.fillMaxWidth()) {
        // The 22.dp top padding matches the height of each day's header text, so the period labels
        // line up with the cells.
        Column(Modifier.width(34.dp).padding(top = 22.dp)) {
            periods.forEach { p ->
                Box(Modifier.height(CELL_H).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text("${p.index}", color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W800)
                }
            }
        }
        for (d in days) {
            Column(Modifier.weight(1f)) {
                Text(weekdayLabel(d), Modifier.fillMaxWidth().height(22.dp), color = Retro.ink, fontSize = 11.sp, fontWeight = FontWeight.W800)
                // Cells and courses are placed by offset inside a fixed-height Box instead of
                // being stacked, so one course block can cover several cells.
                Box(Modifier.fillMaxWidth().height(CELL_H * rows)) {
                    periods.forEachIndexed { i, p ->
                        val on = marked(d, p.index)
                        // A cell turns orange when marked returns true. It is clickable only when
                        // onCell is given, so the read-only timetable has no tap handling on empty
                        // cells.
                        Box(
                            Modifier.offset(y = CELL_H * i).height(CELL_H).fillMaxWidth()
                                .border(0.5.dp, Retro.hairline)
                                .background(if (on) Retro.orange else Retro.paper)
                                .then(if (onCell != null) Modifier.clickable { onCell(d, p.index) } else Modifier),
                        )
                    }
                    // Courses are drawn after the cells, so they sit on top, at row startPeriod -
                    // 1, whatever the period indexes are. With 12 rows, a course over periods
                    // 11..14 starts at row 10 and its span of 4 is cut to 2. A course starting at
                    // period 15 is pinned to the last row with a span of 1.
                    coursesOf(d).forEach { c ->
                        val top = (c.startPeriod - 1).coerceIn(0, rows - 1)
                        val span = (c.endPeriod - c.startPeriod + 1).coerceIn(1, rows - top)
                        val (bg, fg) = courseSlotColor(c)
                        Column(
                            Modifier.offset(y = CELL_H * top).height(CELL_H * span).fillMaxWidth().padding(1.dp)
                                .border(borderW, Retro.border, RoundedCornerShape(COURSE_RADIUS))
                                .background(bg, RoundedCornerShape(COURSE_RADIUS))
                                .clickable { onCourse(c) }.padding(3.dp),
                        ) {
                            Text(c.name, color = fg, fontSize = 11.sp, fontWeight = FontWeight.W800, lineHeight = 13.sp)
                            c.location?.let { Text(it, color = fg, fontSize = 9.sp, lineHeight = 11.sp) }
                        }
                    }
                }
            }
        }
    }
}
