package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.ExamsLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.ExamItem
import com.selrovan.android.domain.todayKey
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.DateField
import com.selrovan.android.ui.components.MiniProgress
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.RetroTag
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.theme.Retro

@Composable
fun ExamsScreen(vm: AppViewModel, data: AppData) {
    // The same date key goes to examOverview and to every card, so status, day counts and
    // generated review tasks all use one date.
    val today = todayKey()
    // The dialog is open while showAdd is true or editing is non-null, and editing holds the exam
    // being changed.
    var showAdd by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<ExamItem?>(null) }
    val list = ExamsLogic.examOverview(data.exams, data.todos, today)

    Box(modifier = Modifier.fillMaxWidth()) {
        // The 80dp bottom padding leaves room for the floating button, so the last card can scroll
        // clear of it.
        LazyColumn(modifier = Modifier.fillMaxWidth().padding(bottom = 80.dp)) {
            // Only the first exam that is not over yet can trigger the exam-day banner
            val next = list.firstOrNull { it.status != "past" }
            // Whether a banner appears depends on the order examOverview returns, because only the
            // first non-past entry is checked.
            if (next != null && next.status == "today") {
                item {
                    SectionCard(title = "今天是考试日", accent = Retro.danger) {
                        Text("${next.exam.subject}考试加油，稳住心态。", color = Retro.gray, fontSize = 12.sp, fontWeight = FontWeight.W600)
                    }
                }
            }
            // The header shows data.exams.size, which is the raw number of exams and is not read
            // from the overview list.
            if (list.isEmpty()) {
                item {
                    SectionCard(title = "还没有考试") {
                        Text("在这里添加考试日期，系统会按提前复习天数生成复习任务。", color = Retro.gray, fontSize = 12.sp, fontWeight = FontWeight.W600)
                        Row(modifier = Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.End) {
                            RetroButton("＋ 添加考试", onClick = { showAdd = true }, primary = true)
                        }
                    }
                }
            } else {
                item {
                    SectionCard(title = "考试倒计时") {
                        Text("共 ${data.exams.size} 门考试", color = Retro.gray, fontSize = 12.sp, fontWeight = FontWeight.W600)
                    }
                }
            }
            // Exam ids are used as lazy-list keys, and Compose throws on duplicate keys, so each
            // id must be unique within the list.
            items(list, key = { it.exam.id }) { ov ->
                ExamCard(
                    model = vm,
                    overview = ov,
                    today = today,
                    onEdit = { editing = ov.exam },
                )
            }
        }
        FloatingActionButton(
            onClick = { showAdd = true },
            containerColor = Retro.orange,
            contentColor = Retro.accentFg,
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
        ) { Text("+") }
    }

    // The remembered fields live inside this if-block, so closing the dialog drops them and the
    // next opening starts fresh. An edited exam with reviewLead 3 opens with lead "3", while a new
    // exam opens with today's date and lead "7".
    if (showAdd || editing != null) {
        val editItem = editing
        var subject by remember { mutableStateOf(editItem?.subject ?: "") }
        var date by remember { mutableStateOf(editItem?.date ?: today) }
        var lead by remember { mutableStateOf(editItem?.reviewLead?.toString() ?: "7") }

        // On confirm, lead is parsed and clamped to 0..365, so "400" becomes 365. Text such as
        // "abc" becomes null, shows the incomplete-info notice and keeps the dialog open. An
        // existingId of null tells saveExam to add a new exam, and every close path clears both
        // showAdd and editing.
        AlertDialog(
            onDismissRequest = { showAdd = false; editing = null },
            confirmButton = {
                TextButton(onClick = {
                    val leadNum = lead.toIntOrNull()?.coerceIn(0, 365)
                    if (subject.trim().isEmpty() || date.isBlank() || leadNum == null) { vm.notify("请填完整考试信息"); return@TextButton }
                    vm.update { ExamActions.saveExam(it, existingId = editItem?.id, subject = subject, date = date, reviewLead = leadNum) }
                    vm.notify("考试信息已保存")
                    showAdd = false
                    editing = null
                }) { Text(if (editItem == null) "添加" else "保存", fontWeight = FontWeight.W900) }
            },
            dismissButton = { TextButton(onClick = { showAdd = false; editing = null }) { Text("取消") } },
            title = { Text(if (editItem == null) "添加考试" else "编辑考试", fontWeight = FontWeight.W900) },
            text = {
                Column {
                    AppTextField(value = subject, onValueChange = { subject = it }, label = "科目")
                    DateField(value = date, onValueChange = { date = it }, label = "考试日期")
                    // The review-lead field accepts any text, and it is only checked when the user
                    // confirms.
                    AppTextField(value = lead, onValueChange = { lead = it }, label = "复习提前天数")
                }
            },
        )
    }
}

/**
 * Draws one exam summary with a status marker in the header and a review-progress line. It also
 * has edit, generate-review-tasks and delete actions, and each of those hands the whole overview
 * or its exam to the caller or to ExamActions.
 */
@Composable
internal fun ExamCard(
    model: AppViewModel,
    overview: ExamsLogic.ExamOverview,
    today: String,
    onEdit: () -> Unit,
) {
    // A status other than "past" or "today" falls through to the countdown branch, which shows
    // overview.days.
    val isPast = overview.status == "past"
    val isToday = overview.status == "today"

    SectionCard(
        title = overview.exam.subject,
        headerContent = {
            when {
                isToday -> RetroTag("今天", bg = Retro.danger)
                isPast -> RetroTag("已考完")
                else -> Text("还有 ${overview.days} 天", color = Retro.orange, fontSize = 12.sp, fontWeight = FontWeight.W900)
            }
        },
    ) {
        Text(
            "${overview.exam.date} · 复习任务未完成 ${overview.reviewRemaining}/${overview.reviewTotal}",
            color = Retro.gray,
            fontSize = 12.sp,
            fontWeight = FontWeight.W600,
        )
        // The bar is skipped when there are no review tasks, and completed tasks are derived from
        // the remaining count, so a total of 5 with 2 remaining draws 3 done.
        if (overview.reviewTotal > 0) {
            MiniProgress(
                done = overview.reviewTotal - overview.reviewRemaining,
                total = overview.reviewTotal,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = { onEdit() }) {
                androidx.compose.material3.Icon(
                    Icons.Outlined.Edit,
                    contentDescription = "编辑考试",
                    modifier = Modifier.height(15.dp),
                    tint = Retro.inkMuted,
                )
            }
            // The notice reads reviewLead from the overview captured at composition and falls back
            // to 7 when it is null, the same default the dialog uses.
            TextButton(onClick = {
                model.update { ExamActions.generateReviewTasks(it, overview, today) }
                model.notify("已生成 ${overview.exam.reviewLead ?: 7} 天复习任务")
            }) {
                androidx.compose.material3.Icon(
                    Icons.Outlined.Checklist,
                    contentDescription = "生成复习任务",
                    modifier = Modifier.height(15.dp),
                    tint = Retro.orange,
                )
            }
            Box(modifier = Modifier.padding(start = 6.dp)) {
                // Deletion runs straight from this button and passes the whole overview to
                // ExamActions.deleteExam.
                RetroButton("删除", onClick = { model.update { ExamActions.deleteExam(it, overview) } }, danger = true)
            }
        }
    }
}
