/*
 * Adapts app state to ScheduleScreen: semesters, slots and settings come from the data snapshot,
 * setting changes go through vm.updateSettings as copy transforms, manage, import and draw push
 * their routes, and a delete edits slots via vm.update before a notice.
 */
package com.selrovan.android.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.screens.ScheduleScreen

internal class ScheduleDestinationContent(
    private val data: AppData,
    private val vm: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke() {
        // The weekend toggle negates hideWeekend from the settings handed to the transform, not
        // from this snapshot, so it flips whatever value that transform receives.
        ScheduleScreen(
            semesters = data.semesters, courseSlots = data.courseSlots,
            hideWeekend = data.settings.hideWeekend,
            onToggleWeekend = { vm.updateSettings { s -> s.copy(hideWeekend = !s.hideWeekend) } },
            onCourseClick = {},
            selectedSemesterId = data.settings.scheduleSemesterId,
            onSelectSemester = { sid -> vm.updateSettings { s -> s.copy(scheduleSemesterId = sid) } },
            onOpenManage = { navController.navigate("schedule_manage") },
            onOpenImport = { navController.navigate("schedule_import") },
            onOpenDraw = { navController.navigate("schedule_draw") },
            onDeleteCourse = { slot ->
                // Soft delete: the slot stays in the list with deletedAt set
                vm.update { d ->
                    val now = System.currentTimeMillis()
                    // Map keeps order and length; only the matching id changes, and both
                    // timestamps share one now.
                    d.copy(courseSlots = d.courseSlots.map {
                        if (it.id == slot.id) it.copy(updatedAt = now, deletedAt = now) else it
                    })
                }
                vm.notify("已删除「${slot.name}」")
            },
        )
    }
}
