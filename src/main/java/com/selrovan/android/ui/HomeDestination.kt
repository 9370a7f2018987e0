/*
 * Draws the home screen directly, without the subPage wrapper the detail pages use, and turns its
 * page-open requests into navigation.
 */
package com.selrovan.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.screens.HomeScreen

internal class HomeDestination(
    private val vm: AppViewModel,
    private val data: AppData,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // vm and data go straight to HomeScreen; the onOpenPage lambda captures navController, so
        // it always targets the controller this object was built with.
        HomeScreen(
            vm = vm, data = data,
            // Tab routes switch the main tab; other routes are pushed on the back stack
            onOpenPage = { route ->
                if (route in TAB_ROUTES) navController.navigateMain(route) else navController.navigate(route)
            }
        )
    }
}
