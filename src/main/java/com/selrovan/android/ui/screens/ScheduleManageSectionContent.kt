/*
 * Renders the schedule-management list into the caller's Column: one collapsible row per semester.
 * An expanded row shows that semester's settings summary, its action buttons and its live courses,
 * ordered by weekday and then start period. The composable holds no state of its own. Each user
 * action either writes one of the MutableState holders passed in, which toggles expansion or marks
 * an editor to open, or calls vm.update with a copy of AppData that drops records and then
 * vm.notify. Since expanded holds a single id, at most one semester is open at a time.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.Semester
import com.selrovan.android.domain.model.weekdayLabel
import com.selrovan.android.ui.components.EmptyGuide
import com.selrovan.android.ui.components.ListRow
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.RetroDivider
import com.selrovan.android.ui.theme.Retro

/**
 * Declared on ColumnScope so its children go straight into the caller's Column. Semesters come in
 * as their own list, while courses are looked up in data.courseSlots.
 */
@Composable
internal fun ColumnScope.ScheduleManageSectionContent(
    semesters: List<Semester>,
    creatingSemester: MutableState<Boolean>,
    data: AppData,
    expanded: MutableState<String?>,
    vm: AppViewModel,
    editingSemester: MutableState<Semester?>,
    creatingCourseFor: MutableState<String?>,
    editingCourse: MutableState<CourseSlot?>,
) {
    // With an empty list only the guide is shown and the forEach below emits nothing. The guide's
    // action sets creatingSemester so the caller can show the create form.
    if (semesters.isEmpty()) EmptyGuide("还没有学期", "＋ 新建第一个学期", { creatingSemester.value = true })
    semesters.forEach { sem ->
        val courses = data.courseSlots.filter { it.semesterId == sem.id && it.deletedAt == null }
        Column(Modifier.fillMaxWidth()) {
                ListRow(sem.name, "${sem.totalWeeks} 周 · ${courses.size} 门课") {
                    // Works as a toggle. With expanded "a", tapping "b" sets "b", and tapping "b"
                    // again sets null, which collapses it.
                    expanded.value = if (expanded.value == sem.id) null else sem.id
                }
                if (expanded.value == sem.id) {
                    Column(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                        // Every figure here is a list size or stored value of the semester, not a
                        // computed day count.
                        Text("开学 ${sem.startDate} · 节次 ${sem.periods.size} 节 · 假期 ${sem.holidays.size} 天 · 调休 ${sem.makeupDays.size} 天", fontSize = 11.sp, color = Retro.gray, fontWeight = FontWeight.W600)
                        Spacer(Modifier.height(8.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            RetroButton("编辑", {
                                // Stores the whole Semester object captured in this composition,
                                // not just its id.
                                editingSemester.value = sem
                            }, compact = true)
                            RetroButton("+ 加课", {
                                // Stores only the semester id, so whatever handles course creation
                                // knows which semester the new slot belongs to.
                                creatingCourseFor.value = sem.id
                            }, compact = true)
                            RetroButton("删除", {
                                // Removes the semester together with all of its courses
                                vm.update { d ->
                                    d.copy(
                                        semesters = d.semesters.filterNot { it.id == sem.id },
                                        courseSlots = d.courseSlots.filterNot { it.semesterId == sem.id },
                                    )
                                }
                                // The message uses the name captured from sem before the update,
                                // so it still reads correctly after the semester is gone.
                                vm.notify("已删除「${sem.name}」及其所有课程")
                            }, danger = true, compact = true)
                        }
                        Spacer(Modifier.height(10.dp))
                        RetroDivider()
                        Spacer(Modifier.height(8.dp))
                        // Orders by dayOfWeek and breaks ties by startPeriod. For example, (day 2,
                        // period 3), (1, 5), (1, 1) becomes (1, 1), (1, 5), (2, 3). The sort is
                        // redone on the filtered list at every recomposition.
                        courses.sortedWith(compareBy({ it.dayOfWeek }, { it.startPeriod })).forEach { slot ->
                            Row(
                                Modifier.fillMaxWidth().padding(vertical = 5.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Box(Modifier.size(8.dp).background(Retro.orange, RoundedCornerShape(2.dp)))
                                Text(
                                    "${weekdayLabel(slot.dayOfWeek)} ${slot.startPeriod}-${slot.endPeriod}节  ${slot.name}",
                                    Modifier.weight(1f).padding(start = 8.dp),
                                    color = Retro.ink,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W700,
                                )
                                Text(
                                    "改",
                                    color = Retro.orange,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W800,
                                    modifier = Modifier.clickable { editingCourse.value = slot }.padding(6.dp),
                                )
                                Text(
                                    "删",
                                    color = Retro.danger,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W800,
                                    modifier = Modifier.clickable {
                                        // Removes the slot from courseSlots by id instead of
                                        // setting deletedAt. Other slots and the semester itself
                                        // stay unchanged.
                                        vm.update { d -> d.copy(courseSlots = d.courseSlots.filterNot { it.id == slot.id }) }
                                        vm.notify("已删除「${slot.name}」")
                                    }.padding(6.dp),
                                )
                            }
                        }
                    }
                }
                // Drawn after every semester, whether it is expanded or not, so the rows stay
                // visually separated.
                RetroDivider()
        }
    }
}
