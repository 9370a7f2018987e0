/*
 * Opens the drawing page for one semester: it picks the semester, shows a guide to the import
 * route when none exists, and otherwise gives ScheduleDrawScreen a callback that appends the drawn
 * slot to AppData and one that pops back.
 */
package com.selrovan.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.ui.components.EmptyGuide
import com.selrovan.android.ui.screens.ScheduleDrawScreen

internal class ScheduleDrawDestination(
    private val navController: NavHostController,
    private val data: AppData,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) = subPage(navController) {
        // 优先课表所选学期，否则取第一个未删除的学期
        val sem = data.semesters.firstOrNull {
            // A stored selection whose semester is deleted is ignored, so the fallback picks the
            // first live one.
            it.id == data.settings.scheduleSemesterId && it.deletedAt == null
        } ?: data.semesters.firstOrNull { it.deletedAt == null }
        if (sem == null) {
            // 没学期 → 不画表，引导去「导入课表」
            EmptyGuide("还没有学期，先建一个才能画课表", "去导入课表",
                remember(navController) { { navController.navigate("schedule_import") } })
        } else {
            // Callbacks are remembered per vm or navController, so recompositions pass the same
            // lambdas while those keys stay the same.
            ScheduleDrawScreen(
                sem, data.courseSlots,
                remember(vm) {
                    { c: CourseSlot ->
                        vm.update { it.copy(courseSlots = it.courseSlots + c) }
                        vm.notify("已画上「${c.name}」")
                    }
                },
                remember(navController) { { navController.popBackStack() } },
            )
        }
    }
}
