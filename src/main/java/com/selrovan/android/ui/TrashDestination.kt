/*
 * Trash route: TrashScreen is shown inside subPage with the nav controller, fed the shared view
 * model and the AppData this destination was built with.
 */
package com.selrovan.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.screens.TrashScreen

internal class TrashDestination(
    private val navController: NavHostController,
    private val vm: AppViewModel,
    private val data: AppData,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        subPage(navController) {
            TrashScreen(vm, data)
        }
    }
}
