/*
 * Renders the Save button of the course dialog. On click it builds a CourseItem from the four text
 * states and writes it into the view model's course list. It adds the course when there is no
 * dialog item and replaces it otherwise. On success it closes the dialog; any exception from
 * building or updating is caught, and its message goes into error.
 */
package com.selrovan.android.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.GradesLogic
import com.selrovan.android.domain.model.CourseItem

private class GradeDialogContent(
    private val dialogItem: CourseItem?,
    private val vm: AppViewModel,
    private val subject: MutableState<String>,
    private val credit: MutableState<String>,
    private val score: MutableState<String>,
    private val semester: MutableState<String>,
    private val showAdd: MutableState<Boolean>,
    private val editing: MutableState<CourseItem?>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = {
            runCatching {
                // Unparseable input falls back to a default instead of failing: credit "abc"
                // becomes 0 and score "" becomes 0.0. A blank semester becomes null, and a new
                // course gets an empty id.
                val built = CourseItem(
                    id = dialogItem?.id ?: "",
                    subject = subject.value,
                    credit = credit.value.toIntOrNull() ?: 0,
                    score = score.value.toDoubleOrNull() ?: 0.0,
                    semester = semester.value.takeIf { it.isNotBlank() },
                )
                // No dialog item means a new course; otherwise replace the edited one
                vm.update {
                    it.copy(
                        courses = if (dialogItem == null) {
                            GradesLogic.add(it.courses, built)
                        } else {
                            // built.id is the edited item's id, so the replacement keeps the same
                            // id.
                            GradesLogic.update(it.courses, built.id, built)
                        },
                    )
                }
                // These flags are cleared only after update returns, so if it throws, the dialog
                // stays open and shows the error.
                showAdd.value = false
                editing.value = null
            }.onFailure { e ->
                error.value = e.message
            }
        }) {
            Text("Save")
        }
    }
}
