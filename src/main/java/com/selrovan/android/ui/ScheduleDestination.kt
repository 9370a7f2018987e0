/*
 * Schedule route: inside subPage it creates a ScheduleDestinationContent from data, view model and
 * controller and invokes it at once, so a fresh content object is built each time that block
 * recomposes.
 */
package com.selrovan.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData

internal class ScheduleDestination(
    private val navController: NavHostController,
    private val data: AppData,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) = subPage(navController) { ScheduleDestinationContent(data, vm, navController)() }
}
