/*
 * Shows the grade tracker as a scrolling list: an overall GPA card, then a header and a card of
 * courses for each semester group, then a footer with a target-GPA planner. GradesLogic computes
 * the GPA and the groups again from data.courses on every recomposition. One add/edit dialog
 * serves the whole screen. It opens when showAdd is true or when editing holds a course, and
 * editing is set by a row's edit button deep in the list. Saving or cancelling clears both flags,
 * and the course list changes only through the view model's add, update and delete calls.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.GradesLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseItem
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.theme.Retro

@Composable
fun GradesScreen(vm: AppViewModel, data: AppData) {
    // These two states together decide whether the dialog is shown. editing is kept as a
    // MutableState object rather than a delegated var so it can be passed down to SemesterCourses,
    // where each row writes its own course into it.
    var showAdd by remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<CourseItem?>(null) }

    val gpa = GradesLogic.overallGpa(data.courses)
    val semesters = GradesLogic.groupBySemester(data.courses)

    Box(Modifier.fillMaxWidth()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 80.dp),
        ) {
            item { GpaSummary(gpa, data) }

            // The hint row only appears when there are no semester groups, and tapping it opens
            // the add dialog just as the floating button does.
            if (semesters.isEmpty()) {
                item {
                    AddCourseHint { showAdd = true }
                }
            }

            // Each group adds two lazy items, a header and a card holding all of that group's
            // courses, so a semester's courses are laid out as one item.
            for (group in semesters) {
                item { SemesterHeader(group) }
                item { SemesterCourses(group, vm, editing) }
            }

            item { GradesFooter(data) }
        }

        // The button sits in the Box over the list at the bottom-end corner. The list's 80dp
        // bottom padding leaves room in the area where the button is drawn.
        FloatingActionButton(
            onClick = { showAdd = true },
            containerColor = Retro.orange,
            contentColor = Retro.accentFg,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp),
        ) {
            Text("＋", fontWeight = FontWeight.Black, fontSize = 20.sp)
        }
    }

    val dialogItem = editing.value
    // The remembered field states below exist only while this branch is composed. Closing the
    // dialog discards them, so reopening it starts again from dialogItem, or from blank fields
    // when adding.
    if (showAdd || dialogItem != null) {
        var name by remember { mutableStateOf(dialogItem?.subject ?: "") }
        var creditStr by remember { mutableStateOf(dialogItem?.credit?.toString() ?: "") }
        // The stored score is shown as its integer part, so a saved 87.0 appears as "87".
        var scoreStr by remember { mutableStateOf(dialogItem?.score?.toInt()?.toString() ?: "") }
        var semester by remember { mutableStateOf(dialogItem?.semester ?: "") }
        var err by remember { mutableStateOf<String?>(null) }

        AlertDialog(
            onDismissRequest = { showAdd = false; editing.value = null },
            title = { Text(if (dialogItem == null) "添加课程" else "编辑课程", fontWeight = FontWeight.Black) },
            text = {
                Column {
                    AppTextField(name, { name = it }, "课程名")
                    AppTextField(creditStr, { creditStr = it }, "学分")
                    AppTextField(scoreStr, { scoreStr = it }, "成绩（0-100）")
                    AppTextField(semester, { semester = it }, "学期（如 2026-2027-1，可留空）")
                    if (err != null) Text(err!!, color = Retro.danger, fontSize = 12.sp)
                }
            },
            confirmButton = {
                RetroButton("保存", onClick = {
                    val s = scoreStr.toDoubleOrNull()
                    if (name.isBlank() || creditStr.isBlank() || s == null || s !in 0.0..100.0) {
                        err = "请填写课程名、学分与 0-100 的成绩"
                        return@RetroButton
                    }
                    val credit = creditStr.toIntOrNull()
                    if (credit == null || credit <= 0) {
                        err = "学分需要是大于 0 的数字"
                        return@RetroButton
                    }
                    val rounded = s.roundToInt().toDouble()
                    if (dialogItem != null) {
                        // The edit path keeps the course's id and other fields through copy. A
                        // blank semester is stored as null in both the edit and add paths.
                        vm.updateCourse(dialogItem.id) { it.copy(subject = name, credit = credit, score = rounded, semester = semester.takeIf { v -> v.isNotBlank() }) }
                    } else {
                        vm.addCourse(name, credit, rounded, semester.takeIf { it.isNotBlank() })
                    }
                    showAdd = false
                    editing.value = null
                })
            },
            dismissButton = {
                TextButton(onClick = { showAdd = false; editing.value = null }) { Text("取消") }
            },
        )
    }
}

@Composable
private fun AddCourseHint(onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "还没有课程记录，点右下角 ＋ 开始添加",
            color = Retro.gray,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun SemesterHeader(group: GradesLogic.SemesterGroup) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Text(
            text = group.semester,
            color = Retro.ink,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 0.16.sp,
        )
        // The weighted spacer takes all the free width, which pushes the credit and average
        // summary to the right end of the header.
        Spacer(Modifier.weight(1f))
        Text(
            text = "${group.credits} 学分 · 均分 ${group.average}",
            color = Retro.gray,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Receives the shared editing state instead of a callback. Writing a course into it from a row
 * recomposes GradesScreen and opens the dialog prefilled with that course.
 */
@Composable
private fun SemesterCourses(
    group: GradesLogic.SemesterGroup,
    model: AppViewModel,
    editing: androidx.compose.runtime.MutableState<CourseItem?>,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = Retro.GradeCardShape,
        colors = CardDefaults.cardColors(containerColor = Retro.cardBg),
        border = BorderStroke(Retro.Border, Retro.ink),
    ) {
        Column(Modifier.padding(10.dp, 4.dp)) {
            for (course in group.courses) {
                GradeRow(
                    item = course,
                    onEdit = { editing.value = course },
                    onDelete = { model.deleteCourse(course.id) },
                )
            }
        }
    }
}

@Composable
internal fun GradeRow(item: CourseItem, onEdit: () -> Unit, onDelete: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            Modifier.weight(1f),
        ) {
            Text(
                item.subject,
                color = Retro.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
            )
            // Shows the course's own gpa and creditGpa values exactly as CourseItem supplies them.
            // No formatting is applied here.
            Text(
                "${item.credit} 学分 · 绩点 ${item.gpa} · 学分绩点 ${item.creditGpa}",
                color = Retro.gray,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
        // The score is displayed truncated to an integer, matching how the dialog prefills it.
        Text(
            item.score.toInt().toString(),
            color = Retro.ink,
            fontSize = 22.sp,
            fontWeight = FontWeight.Black,
            modifier = Modifier.padding(end = 12.dp),
        )
        TextButton(onClick = onEdit) { Text("✏️") }
        RetroButton("删除", onClick = onDelete, compact = true, danger = true)
    }
}

@Composable
private fun GpaSummary(gpa: Double?, data: AppData) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Retro.cardBg),
        border = BorderStroke(Retro.Border, Retro.ink),
    ) {
        Column(Modifier.padding(18.dp)) {
            Text(
                text = "综合 GPA",
                color = Retro.gray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 0.16.sp,
            )
            // A null gpa shows a dash, and the credit total below is then hidden.
            Text(
                text = gpa?.toString() ?: "—",
                color = Retro.green,
                fontSize = 34.sp,
                fontWeight = FontWeight.Black,
                modifier = Modifier.padding(top = 2.dp),
            )
            if (gpa != null) {
                Text(
                    text = "${data.courses.sumOf { it.credit }} 学分",
                    color = Retro.gray,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

@Composable
private fun GradesFooter(data: AppData) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(
            text = "重修课程只按当前一门参与 GPA",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            color = Retro.gray,
            fontSize = 11.sp,
            fontWeight = FontWeight.ExtraBold,
        )
        Spacer(Modifier.height(12.dp))
        TargetPlanCard(data)
    }
}

@Composable
internal fun TargetPlanCard(data: AppData) {
    // Both inputs start at "4.0" and "10". This state is remembered inside a lazy list item, so it
    // returns to those defaults if the item is scrolled far enough to leave composition.
    var target by remember { mutableStateOf("4.0") }
    var restCredits by remember { mutableStateOf("10") }
    // A failing calculation means no plan is shown.
    val plan = runCatching {
        GradesLogic.targetGpaPlan(
            data.courses,
            target.toDoubleOrNull() ?: 0.0,
            restCredits.toDoubleOrNull() ?: 0.0,
        )
    }.getOrNull()
    SectionCard(title = "目标 GPA 规划") {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            AppTextField(target, { target = it }, "目标 GPA", modifier = Modifier.weight(1f))
            AppTextField(restCredits, { restCredits = it }, "剩余学分", modifier = Modifier.weight(1f))
        }
        // The branch order matters: an already-met target is reported before feasibility is
        // checked. Only a feasible, unmet plan shows the remaining credits, which are truncated
        // with toInt, together with the estimated minimum score.
        if (plan == null) {
            Text("填写目标 GPA 与剩余学分后显示规划", color = Retro.gray, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
        } else if (plan.alreadyMet) {
            Text("当前 GPA ${plan.currentGpa ?: "—"} 已经达标 ✅", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(top = 8.dp))
        } else if (!plan.feasible) {
            Text(
                "不可达：剩余学分平均需要 ${plan.neededGpa} 绩点（上限 4.5）",
                color = Retro.danger, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(top = 8.dp),
            )
        } else {
            Text(
                "剩余 ${plan.remainingCredits.toInt()} 学分平均需要 ${plan.neededGpa} 绩点（约 ${plan.minScore} 分）",
                color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}
