/*
 * Builds the app's top-level Compose shell. It measures the window width and picks one of two
 * layouts: a wide one with a side rail, or a narrow one with a bottom tab bar. Both layouts host
 * the same navigation graph, with an optional countdown chip row above it and an optional
 * watermark. Each shell owns its own NavHostController and SnackbarHostState. Tab taps and
 * main-tab chip taps go through navigateMain so tabs keep their saved state, while other routes
 * use plain navigate. View-model messages flow into the snackbar and are consumed once it has been
 * shown.
 */
package com.selrovan.android.ui

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.HomeLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.todayKey
import com.selrovan.android.ui.components.BackBar
import com.selrovan.android.ui.components.FilterChipItem
import com.selrovan.android.ui.components.RetroSideNav
import com.selrovan.android.ui.components.RetroTabBar
import com.selrovan.android.ui.components.TabDef
import com.selrovan.android.ui.components.Watermark
import com.selrovan.android.ui.components.dottedPaper
import com.selrovan.android.ui.theme.Retro

/**
 * Duration in milliseconds shared by all four fade transitions in NavGraph.
 */
private const val NAV_FADE_MS = 180

/** 主壳各 Tab 单元格的最小宽度（dp）。 */
const val TAB_MIN_CELL_DP = 60

/**
 * List order is the display order in both RetroSideNav and RetroTabBar, and each route here must
 * also be registered as a composable in NavGraph.
 */
private val TABS = listOf(
    TabDef("home", "\uD83C\uDFE0", "首页"),
    TabDef("schedule", "\uD83D\uDDD3", "课表"),
    TabDef("todo", "\uD83D\uDCC5", "待办"),
    TabDef("materials", "\uD83D\uDCDA", "资料"),
    TabDef("more", "☰", "更多")
)

/**
 * PageWithCountdown checks chip routes against this list to choose between navigateMain and plain
 * navigate.
 */
internal val TAB_ROUTES = TABS.map { it.route }

/**
 * Renders nothing when showWatermark is off; when it is on, the click handler that posts a contact
 * message is attached only if showEmail is also set, otherwise null is passed.
 */
@Composable
private fun WireWatermark(vm: AppViewModel, data: AppData, modifier: Modifier = Modifier) {
    if (!data.settings.showWatermark) return
    Watermark(
        onClick = if (data.settings.showEmail) ({ vm.notify("邮箱：contact@mail.example") }) else null,
        modifier = modifier,
    )
}

@Composable
fun AppNav(vm: AppViewModel, data: AppData) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // maxWidth is in dp and toInt truncates, so 599.7 dp becomes 599 before the width check.
        val windowDp = maxWidth.value.toInt()
        // Recomposes into the other shell when the measured width crosses AdaptiveLayout's
        // threshold; because each shell remembers its own controller at a different call site,
        // switching shells starts a fresh navigation state at "home".
        if (AdaptiveLayout.isWide(windowDp)) {
            WideAppShell(vm = vm, data = data, windowDp = windowDp)
        } else {
            NarrowAppShell(vm = vm, data = data)
        }
    }
}

@Composable
private fun WideAppShell(vm: AppViewModel, data: AppData, windowDp: Int) {
    val nav = rememberNavController()
    val snackbarHost = remember { SnackbarHostState() }
    val backStackEntry by nav.currentBackStackEntryAsState()
    // Before the first back-stack entry exists the route is null, so the start destination "home"
    // is assumed for tab highlighting.
    val currentRoute = backStackEntry?.destination?.route ?: "home"
    WireSnackbar(vm, snackbarHost)

    Row(
        Modifier
            .fillMaxSize()
            .background(Retro.cream)
    ) {
        // The side rail takes the bottom bar's place in this layout; currentRoute is passed as-is,
        // so on a sub-page route it matches no tab route.
        RetroSideNav(
            tabs = TABS,
            current = currentRoute,
            onSelect = { route -> nav.navigateMain(route) },
            96
        )
        // weight(1f) gives the Scaffold all the width left after the side rail.
        Scaffold(
            modifier = Modifier.weight(1f),
            snackbarHost = { WireSnackbarHost(snackbarHost) },
            containerColor = Retro.cream
        ) { innerPadding ->
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .dottedPaper(),
                Alignment.TopStart
            ) {
                // Caps the page width at AdaptiveLayout.contentMaxWidthDp and pins it to the
                // top-left, so extra width on large windows stays empty on the right.
                Box(
                    Modifier
                        .fillMaxHeight()
                        .widthIn(max = AdaptiveLayout.contentMaxWidthDp(windowDp).dp)
                        .align(Alignment.TopStart)
                ) {
                    PageWithCountdown(nav, vm, data)
                }
                // Declared after the content inside the same Box, so it draws above the page at
                // the bottom-right corner.
                WireWatermark(
                    vm,
                    data,
                    modifier = Modifier.align(Alignment.BottomEnd),
                )
            }
        }
    }
}

@Composable
private fun NarrowAppShell(vm: AppViewModel, data: AppData) {
    val nav = rememberNavController()
    val snackbarHost = remember { SnackbarHostState() }
    val backStackEntry by nav.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route ?: "home"
    WireSnackbar(vm, snackbarHost)

    // The narrow layout puts the tab bar in the Scaffold's bottom slot and lets pages use the full
    // width with no cap.
    Scaffold(
        bottomBar = {
            RetroTabBar(
                tabs = TABS,
                current = currentRoute,
                onSelect = { route -> nav.navigateMain(route) }
            )
        },
        snackbarHost = { WireSnackbarHost(snackbarHost) },
        containerColor = Retro.cream
    ) { innerPadding ->
        Box(
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .dottedPaper(),
            Alignment.TopStart
        ) {
            PageWithCountdown(nav, vm, data)
            WireWatermark(
                vm,
                data,
                modifier = Modifier.align(Alignment.BottomEnd),
            )
        }
    }
}

/** 页面上方的顶栏倒计时：settings.topbarCountdown 开启时，显示 countdownKeys 中选中的条目。 */
@Composable
private fun PageWithCountdown(nav: NavHostController, vm: AppViewModel, data: AppData) {
    val s = data.settings
    // When topbarCountdown is off, HomeLogic is never called. Otherwise all countdown items for
    // today are computed and only those whose key is in countdownKeys are kept, so an empty
    // selection yields no chips.
    val chips = if (!s.topbarCountdown) emptyList() else HomeLogic.countdownItems(
        data.todos, data.habits, data.exams, data.countdowns, s.retainerLastChange, todayKey()
    ).filter { it.key in s.countdownKeys }
    Column {
        // An empty list omits the row entirely, so the page starts at the top with no gap.
        if (chips.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Main-tab routes go through navigateMain to keep tab state; any other route, such
                // as "exams", is pushed with plain navigate so the sub-page's BackBar can pop it.
                chips.forEach { c ->
                    FilterChipItem(c.text, false) { if (c.route in TAB_ROUTES) nav.navigateMain(c.route) else nav.navigate(c.route) }
                }
            }
        }
        // The graph sits below the chips in one Column, so the chip row stays visible across page
        // changes.
        NavGraph(nav, vm, data)
    }
}

internal fun NavHostController.navigateMain(route: String) {
    navigate(route) {
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

@Composable
private fun WireSnackbar(vm: AppViewModel, snackbarHost: SnackbarHostState) {
    val message by vm.message.collectAsStateWithLifecycle()
    // Keyed on the message id, so a new id cancels and restarts the effect. showSnackbar suspends
    // until dismissal, so consumeMessage runs only after the snackbar has been shown; if the id
    // changes first, the cancelled effect never consumes the old message.
    LaunchedEffect(message?.id) {
        val memo = message
        if (memo != null) {
            snackbarHost.showSnackbar(memo.text)
            vm.consumeMessage()
        }
    }
}

@Composable
private fun WireSnackbarHost(snackbarHost: SnackbarHostState) {
    // Replaces the default snackbar colours with the Retro ink and paper pair.
    SnackbarHost(snackbarHost) { data ->
        Snackbar(
            snackbarData = data,
            containerColor = Retro.ink,
            contentColor = Retro.paper
        )
    }
}

/**
 * startDestination must stay "home" to match the fallback route used for tab highlighting.
 */
@Composable
private fun NavGraph(nav: NavHostController, vm: AppViewModel, data: AppData) {
    // 所有页面切换统一用淡入淡出，替代 NavHost 默认转场。
    NavHost(
        nav,
        startDestination = "home",
        enterTransition = { fadeIn(tween(NAV_FADE_MS)) },
        exitTransition = { fadeOut(tween(NAV_FADE_MS)) },
        popEnterTransition = { fadeIn(tween(NAV_FADE_MS)) },
        popExitTransition = { fadeOut(tween(NAV_FADE_MS)) },
    ) {
        // Each destination call returns a function that is then invoked with the animated scope
        // and the back-stack entry; note that "schedule" and "schedule_draw" take data before vm.
        composable("home") { HomeDestination(vm, data, nav)(this, it) }
        composable("todo") { TodoDestination(vm, data)(this, it) }
        composable("materials") { MaterialsDestination(vm, data)(this, it) }
        composable("more") { MoreDestination(vm, data, nav)(this, it) }
        composable("medicines") { MedicinesDestination(nav, vm, data)(this, it) }
        composable("habits") { HabitsDestination(nav, vm, data)(this, it) }
        composable("exams") { ExamsDestination(nav, vm, data)(this, it) }
        composable("grades") { GradesDestination(nav, vm, data)(this, it) }
        composable("trash") { TrashDestination(nav, vm, data)(this, it) }
        composable("settings") { SettingsDestination(nav, vm, data)(this, it) }
        composable("sync_record") { SyncRecordDestination(nav, vm)(this, it) }
        composable("retainer") { RetainerDestination(nav, vm, data)(this, it) }
        composable("schedule") { ScheduleDestination(nav, data, vm)(this, it) }
        composable("schedule_manage") { ScheduleManageDestination(nav, vm, data)(this, it) }
        composable("schedule_import") { ScheduleImportDestination(nav, vm, data)(this, it) }
        composable("schedule_draw") { ScheduleDrawDestination(nav, data, vm)(this, it) }
    }
}

/**
 * 子页统一骨架：顶部返回栏 + 内容区。
 */
@Composable
internal fun subPage(nav: NavHostController, content: @Composable () -> Unit) {
    // weight(1f) gives the content all the height left below BackBar.
    Column(Modifier.fillMaxSize()) {
        // Pops only the top entry, returning to whichever page pushed this one.
        BackBar(onBack = { nav.popBackStack() })
        Box(Modifier.weight(1f)) { content() }
    }
}
