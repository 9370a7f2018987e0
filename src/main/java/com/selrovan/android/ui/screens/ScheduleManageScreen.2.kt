/*
 * Lets the user manage semesters and, for the first live semester, bulk-edit its course slots.
 * Local Compose state holds the semester or slot being edited and the set of selected course ids,
 * and that state decides which sheet is shown. Every change goes through vm.update as a copy of
 * AppData, followed by a vm.notify message. Both sheets save by replacing the item with the same
 * id or appending it when no item has that id.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.Semester
import com.selrovan.android.ui.components.ListRow
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.theme.Retro

/**
 * 多学期 + 课程编辑。
 */
@Composable
fun ScheduleManageScreen(vm: AppViewModel, data: AppData) {
    // A semester whose deletedAt is set is soft-deleted and hidden here; the filter runs again
    // only when data.semesters changes.
    val semesters = remember(data.semesters) { data.semesters.filter { it.deletedAt == null } }
    var editingSemester by remember { mutableStateOf<Semester?>(null) }
    var creatingSemester by remember { mutableStateOf(false) }
    var editingSlot by remember { mutableStateOf<CourseSlot?>(null) }
    var addSlotSemesterId by remember { mutableStateOf<String?>(null) }
    // Holds course slot ids, not indexes, so the selection still matches the same courses after
    // the list is re-sorted.
    var selectedCourseIds by remember { mutableStateOf(setOf<String>()) }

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
                val cur = sem.id == data.currentSemesterId
                ListRow(
                    title = sem.name + if (cur) "　(当前)" else "",
                    subtitle = "${sem.startDate} 至 ${sem.endDate}",
                    onClick = { if (!cur) vm.update { d -> d.copy(currentSemesterId = sem.id) } },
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
            // Both actions copy the selection into ids before clearing it, so the notification
            // reports how many slots were changed. Pin toggling flips each slot on its own, so a
            // mixed selection stays mixed.
            BatchSection(
                semesterCourses = semCourses,
                selectedIds = selectedCourseIds,
                onToggle = { id ->
                    selectedCourseIds = if (id in selectedCourseIds) selectedCourseIds - id else selectedCourseIds + id
                },
                onClear = { selectedCourseIds = emptySet() },
                onCategory = { cat ->
                    val ids = selectedCourseIds
                    vm.update { d ->
                        d.copy(courseSlots = d.courseSlots.map { s ->
                            if (s.id in ids) s.copy(category = cat, updatedAt = System.currentTimeMillis()) else s
                        })
                    }
                    selectedCourseIds = emptySet()
                    vm.notify("已设「${cat.label}」· ${ids.size}门")
                },
                onCategoryAction = {
                    val ids = selectedCourseIds
                    vm.update { d ->
                        d.copy(courseSlots = d.courseSlots.map { s ->
                            if (s.id in ids) s.copy(pinned = !s.pinned, updatedAt = System.currentTimeMillis()) else s
                        })
                    }
                    selectedCourseIds = emptySet()
                    vm.notify("已切换 ${ids.size} 门课的置顶")
                },
                onSemesterClick = { addSlotSemesterId = rep.id },
            )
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
                    d.copy(semesters = newSems, currentSemesterId = if (!exists && d.semesters.none { it.deletedAt == null }) sem.id else d.currentSemesterId)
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
