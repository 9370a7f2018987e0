/*
 * Draws one semester group as a card of course rows. Each row can start editing or delete its
 * course. Editing only sets the shared editing state. Deleting removes the course by id from the
 * view model's course list.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.GradesLogic
import com.selrovan.android.domain.model.CourseItem
import com.selrovan.android.ui.components.RetroDivider
import com.selrovan.android.ui.components.SectionCard

internal class SemesterSectionItem(
    private val group: GradesLogic.SemesterGroup,
    private val vm: AppViewModel,
    private val editing: MutableState<CourseItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionCard(title = "") {
            // idx only decides where dividers go: with three courses, dividers follow rows 0 and
            // 1.
            group.list.forEachIndexed { idx, course ->
                GradeRow(
                    item = course,
                    onEdit = { editing.value = course },
                    onDelete = {
                        vm.update {
                            // Removal reads the current courses passed to update and matches on
                            // id, not on the group.list captured when this item was built.
                            it.copy(
                                courses = GradesLogic.remove(
                                    it.courses,
                                    course.id,
                                ),
                            )
                        }
                    },
                )
                // Dividers only between rows, not after the last one
                if (idx < group.list.lastIndex) {
                    RetroDivider(Modifier.padding(vertical = 2.dp))
                }
            }
        }
    }
}
