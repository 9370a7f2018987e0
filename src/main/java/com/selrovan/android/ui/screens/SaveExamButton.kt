/*
 * Builds an ExamItem from the dialog's text states on click, writes it into the view model's
 * exams, then resets showAdd and editing. When dialogItem is null the exam is added; otherwise it
 * replaces the exam with dialogItem's id.
 */
package com.selrovan.android.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.ExamsLogic
import com.selrovan.android.domain.model.ExamItem

private class SaveExamButton(
    private val dialogItem: ExamItem?,
    private val vm: AppViewModel,
    private val subject: MutableState<String>,
    private val date: MutableState<String>,
    private val lead: MutableState<String>,
    private val showAdd: MutableState<Boolean>,
    private val editing: MutableState<ExamItem?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                // Any failure while saving is swallowed.
                runCatching {
                // A new exam gets an empty id and reviewGenerated false, while an edited one keeps
                // its id, reviewGenerated and reviewGroup. A lead of "3" becomes 3, and "" or
                // "abc" becomes null.
                val exam = ExamItem(
                    id = dialogItem?.id ?: "",
                    subject = subject.value,
                    date = date.value,
                    reviewGenerated = dialogItem?.reviewGenerated ?: false,
                    reviewLead = lead.value.toIntOrNull(),
                    reviewGroup = dialogItem?.reviewGroup,
                )
                vm.update { d ->
                    val exams = if (dialogItem == null) {
                        ExamsLogic.add(d.exams, exam)
                    } else {
                        ExamsLogic.update(d.exams, exam.id, exam)
                    }
                    d.copy(exams = exams)
                }
                // A throw above skips these two resets, so showAdd and editing keep their values.
                showAdd.value = false
                editing.value = null
            }
            },
        ) {
            Text("Save")
        }
    }
}
