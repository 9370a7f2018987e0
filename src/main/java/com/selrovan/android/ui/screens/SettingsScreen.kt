/*
 * Builds the settings screen as a lazy column of sections in a fixed order, from sync at the top
 * to about at the bottom. The sync, notice and AI sections keep their form fields in remembered
 * state, filled once from their stores, and write back only through their handlers and buttons.
 * The semester, tags, countdown and module choices go through vm.updateSettings instead. Sync work
 * runs in the screen's coroutine scope and reports back by setting busy, status, lastAt and
 * loggedIn, which the sync card reads on its next recomposition.
 */
package com.selrovan.android.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.selrovan.android.ai.AiSecrets
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.SyncAccountStore
import com.selrovan.android.data.SyncError
import com.selrovan.android.data.SyncRunner
import com.selrovan.android.domain.ModulesLogic
import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.isValidDate
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.AppSettings
import com.selrovan.android.notice.NoticeSettings
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.DateField
import com.selrovan.android.ui.components.FilterChipItem
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.components.ToggleRow
import com.selrovan.android.ui.components.TypeScale
import com.selrovan.android.ui.theme.Retro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(vm: AppViewModel, data: AppData, onOpenSyncRecord: () -> Unit) {
    // Each item builds a new wrapper object on every composition and calls it with the item scope.
    // The notice and widgets items use shared content lambdas from SettingsScreenStaticContent.
    LazyColumn(Modifier.fillMaxSize()) {
        item { SyncSection(vm, onOpenSyncRecord) }
        item(content = SettingsScreenStaticContent.noticeItem)
        item(content = SettingsScreenStaticContent.widgetsItem)
        item { SettingsSemesterItem(vm, data)(this) }
        item { SettingsTagsItem(vm, data)(this) }
        item { SettingsCountdownItem(vm, data)(this) }
        item { SettingsAiItem(vm)(this) }
        item { SettingsModulesItem(vm, data)(this) }
        item { SettingsAboutItem(data, vm)(this) }
    }
}

/**
 * A thin wrapper that exposes the private NoticeSection with internal visibility.
 */
@Composable
internal fun SettingsNoticeItem() = NoticeSection()

@Composable
internal fun SettingsWidgetsItem() = SectionCard("桌面小组件", content = SettingsScreenStaticContent.widgetsCardContent)

@Composable
private fun SyncSection(vm: AppViewModel, onOpenSyncRecord: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The account fields are read from SyncAccountStore once, when the section enters composition.
    // Later changes in the store show here only when a handler writes them back into these states.
    val baseUrl = remember { mutableStateOf(SyncAccountStore.baseUrl(ctx)) }
    val loggedIn = remember { mutableStateOf(SyncAccountStore.loggedIn(ctx)) }
    val user = remember { mutableStateOf(SyncAccountStore.username(ctx)) }
    val lastAt = remember { mutableStateOf(SyncAccountStore.lastSyncAt(ctx)) }
    val status = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // 0 means log in and 1 means register. The value picks the button label and is passed to the
    // sign-in block.
    val mode = remember { mutableStateOf(0) }
    val formUser = remember { mutableStateOf("") }
    val formPwd = remember { mutableStateOf("") }
    SectionCard("账号与同步") {
        AppTextField(baseUrl.value, { baseUrl.value = it }, "同步服务地址", placeholder = "http://主机:端口")
        if (loggedIn.value) {
            Text(
                "已登录：${user.value}　·　上次同步：" +
                    if (lastAt.value > 0) humanAgo(System.currentTimeMillis() - lastAt.value) else "从没同步过",
                color = Retro.ink, fontSize = TypeScale.BODY, modifier = Modifier.padding(top = 8.dp),
            )
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                RetroButton(if (busy.value) "同步中…" else "立即同步", {
                    // quiet is false here, so a successful manual sync raises a notice as well as
                    // updating the status line.
                    runSyncSection(vm, scope, baseUrl, status, loggedIn, busy, ctx, lastAt, false)
                }, primary = true, enabled = !busy.value)
                RetroButton("同步记录", onOpenSyncRecord)
                RetroButton("退出登录", {
                    // Disabled while busy, so logging out cannot be started while a sync or
                    // sign-in is running.
                    scope.launch(block = SettingsSyncLogOut(ctx, vm, loggedIn, user, lastAt, status))
                }, enabled = !busy.value)
            }
        } else {
            Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                FilterChipItem("登录", mode.value == 0) { mode.value = 0 }
                FilterChipItem("注册", mode.value == 1) { mode.value = 1 }
            }
            AppTextField(formUser.value, { formUser.value = it }, "用户名")
            AppTextField(formPwd.value, { formPwd.value = it }, "密码")
            RetroButton(if (mode.value == 1) "注册" else "登录", {
                // The typed address is stored and busy is set before launching, so the button is
                // disabled straight away and the store already holds the address when the block
                // runs.
                SyncAccountStore.setBaseUrl(ctx, baseUrl.value)
                busy.value = true
                scope.launch(block = SettingsSyncSignIn(
                    ctx, mode, formUser, formPwd, busy, vm, user, loggedIn, status, scope, baseUrl, lastAt))
            }, primary = true, fillWidth = true, enabled = !busy.value)
        }
        // The status line appears only when status has text, and it keeps the last message written
        // until another one replaces it.
        if (status.value.isNotBlank()) {
            Text(status.value, color = Retro.gray, fontSize = TypeScale.CAPTION, modifier = Modifier.padding(top = 8.dp))
        }
    }
}

/** 存下地址后跑一轮同步，结果写进 [status]；[quiet] 为 true 时成功不弹提示。 */
internal fun runSyncSection(
    vm: AppViewModel, scope: CoroutineScope, baseUrl: MutableState<String>, status: MutableState<String>,
    loggedIn: MutableState<Boolean>, busy: MutableState<Boolean>, ctx: Context, lastAt: MutableState<Long>,
    quiet: Boolean,
) {
    // Stores the address from the field before the sync starts, just as the sign-in button does.
    SyncAccountStore.setBaseUrl(ctx, baseUrl.value)
    // busy and the status text are set before launch, so the sync button is disabled and the card
    // shows progress without waiting for the coroutine.
    busy.value = true
    status.value = "同步中…"
    scope.launch {
        // busy is cleared in also, before fold, so it resets on both success and failure. Success
        // re-reads lastAt from the store rather than using the clock. Failure re-reads loggedIn,
        // so the card falls back to the login form if the store no longer reports a login, and the
        // failure notice is shown even when quiet is true.
        SyncRunner.syncOnce(ctx, vm.repository()).also { busy.value = false }.fold(
            onSuccess = {
                lastAt.value = SyncAccountStore.lastSyncAt(ctx)
                status.value = "已同步：新增 ${it.stats.added} · 更新 ${it.stats.updated} · 删除 ${it.stats.deleted} · 上传 ${it.pushed}"
                if (!quiet) vm.notify(status.value)
            },
            onFailure = {
                loggedIn.value = SyncAccountStore.loggedIn(ctx)
                status.value = "同步失败：" + SyncError.explain(it).message
                vm.notify(status.value, error = true)
            },
        )
    }
}

@Composable
private fun NoticeSection() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The fields start empty and switched off until the LaunchedEffect below fills them from the
    // stored config.
    val on = remember { mutableStateOf(false) }
    val walls = remember { mutableStateOf("") }
    val backs = remember { mutableStateOf("") }
    // Keyed on Unit, so the load runs once per entry into composition rather than on every
    // recomposition. Each list is shown with one entry per line.
    LaunchedEffect(Unit) {
        val c = NoticeSettings.current(ctx)
        on.value = c.enabled
        walls.value = c.customWallpapers.joinToString("\n")
        backs.value = c.customBackgrounds.joinToString("\n")
    }
    SectionCard("群通知转待办") {
        // The toggle saves at once, while the two lists are saved only by the button below.
        ToggleRow("自动把群通知记成待办", on.value) {
            on.value = it
            scope.launch(block = SettingsNoticeSetEnabled(ctx, it))
        }
        AppTextField(walls.value, { walls.value = it }, "自定义壁纸（每行一个）", singleLine = false)
        AppTextField(backs.value, { backs.value = it }, "自定义背景（每行一个）", singleLine = false)
        RetroButton("保存", {
            // Each line is trimmed and empty lines are dropped. A field holding " a ", a blank
            // line and "b" therefore saves as the list a, b.
            val lines = { s: String -> s.lines().map { it.trim() }.filter { it.isNotEmpty() } }
            scope.launch(block = SettingsNoticeSaveCustomLists(ctx, lines(walls.value), lines(backs.value)))
        })
    }
}

@Composable
internal fun SemesterSection(vm: AppViewModel, settings: AppSettings) {
    // Keyed on the stored start date, so the field resets to the saved value whenever the settings
    // change it. A null date shows as an empty field.
    val start = remember(settings.semesterStart) { mutableStateOf(settings.semesterStart.orEmpty()) }
    SectionCard("学期") {
        DateField(start.value, { start.value = it }, "开学日期（第 1 周里的任一天）")
        RetroButton("保存开学日期", {
            // The text is trimmed before the check. Only a valid date reaches updateSettings; an
            // invalid one leaves the settings unchanged and shows an error notice.
            val v = start.value.trim()
            if (!isValidDate(v)) vm.notify("日期格式应为 YYYY-MM-DD", error = true)
            else vm.updateSettings { it.copy(semesterStart = v) }
        })
    }
}

@Composable
internal fun TagsSection(vm: AppViewModel, settings: AppSettings) {
    val name = remember { mutableStateOf("") }
    SectionCard("分类") {
        // One chip per tag, built by index from the current tag list.
        LazyRow { items(settings.tags.size) { SettingsTagChipItem(settings.tags, vm)(this, it) } }
        AppTextField(name.value, { name.value = it }, "新分类")
        RetroButton("添加", {
            val v = name.value
            name.value = ""
            vm.updateSettings { it.copy(tags = TodoLogic.addTag(it.tags, v)) }
        })
    }
}

/**
 * Pairs of a stored key and its chip label. countdownKeys holds these keys, and the list order
 * sets the chip order.
 */
private val COUNTDOWN_KEYS = listOf(
    "exam" to "考试", "assignment" to "作业", "todo" to "今日待办", "habit" to "打卡",
    "overdue" to "逾期", "countdown" to "倒数日", "retainer" to "牙套",
)

@Composable
internal fun CountdownSection(vm: AppViewModel, settings: AppSettings) {
    SectionCard("顶栏倒计时") {
        // Chips are built by index, so each chip reads its key and label from COUNTDOWN_KEYS at
        // its own position.
        LazyRow { items(COUNTDOWN_KEYS.size, itemContent = SettingsCountdownChipItem(COUNTDOWN_KEYS, settings, vm)) }
    }
}

@Composable
internal fun ModulesSection(vm: AppViewModel, settings: AppSettings) {
    SectionCard("显示的模块") {
        // The module chips follow the order of ModulesLogic.ALL_MODULES.
        LazyRow { items(ModulesLogic.ALL_MODULES.size, itemContent = SettingsModuleChipItem(ModulesLogic.ALL_MODULES, settings, vm)) }
    }
}

@Composable
internal fun AiSection(vm: AppViewModel) {
    val ctx = LocalContext.current
    // The fields are loaded once from AiSecrets when the section enters composition and are
    // written back only by the save button.
    val key = remember { mutableStateOf(AiSecrets.apiKey(ctx)) }
    val base = remember { mutableStateOf(AiSecrets.baseUrl(ctx)) }
    val model = remember { mutableStateOf(AiSecrets.model(ctx)) }
    val own = remember { mutableStateOf(AiSecrets.preferOwnKey(ctx)) }
    SectionCard("AI") {
        // Flipping the toggle only changes local state. It is stored along with the other three
        // fields when save is pressed.
        ToggleRow("用我自己的 Key", own.value) { own.value = it }
        AppTextField(key.value, { key.value = it }, "API Key")
        AppTextField(base.value, { base.value = it }, "接口地址")
        AppTextField(model.value, { model.value = it }, "模型")
        // Writes all four values as they are, one after another, and then confirms with a notice.
        RetroButton("保存 AI 设置", {
            AiSecrets.setApiKey(ctx, key.value)
            AiSecrets.setBaseUrl(ctx, base.value)
            AiSecrets.setModel(ctx, model.value)
            AiSecrets.setPreferOwnKey(ctx, own.value)
            vm.notify("已保存 AI 设置")
        })
    }
}
