/*
 * Builds the sync-record screen. It reads the login flag, the last sync time and the
 * overwritten-record history from SyncAccountStore into remembered states, and hands them to the
 * status, conflict and cloud-backup sections, which write new values back. The load effect reruns
 * whenever the login flag changes. A restore takes two steps: a section sets pendingRestore, which
 * shows a confirmation card, and confirming clears it, rechecks the session and launches
 * restoreSnapshot with busy set. The helpers below turn failures, elapsed times and timestamps
 * into display text.
 */
package com.selrovan.android.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.BackupClient
import com.selrovan.android.data.SyncAccountStore
import com.selrovan.android.data.SyncError
import com.selrovan.android.data.SyncHistory
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.components.TypeScale
import com.selrovan.android.ui.theme.Retro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Turns any failure into one user-facing line. A BackupException also passes its code and message
 * to SyncError.explain, while any other throwable uses the single-argument overload. Only the
 * message of the result is kept.
 */
internal fun failText(t: Throwable): String {
    val info =
        if (t is BackupClient.BackupException) SyncError.explain(t.code, t.message, t)
        else SyncError.explain(t)
    return info.message
}

/**
 * Replaces the whole conflict list with a fresh read from the store, so composables reading
 * conflicts recompose with the stored history.
 */
internal fun refreshConflicts(context: Context, conflicts: MutableState<List<SyncHistory.Conflict>>) {
    conflicts.value = SyncAccountStore.history(context)
}

internal fun loadRemotes(
    context: Context,
    scope: CoroutineScope,
    remotes: MutableState<List<BackupClient.Remote>?>,
    remoteError: MutableState<String>,
) {
    // With no session the list is set to empty at once and no coroutine starts, so the screen
    // shows an empty list rather than a loading state.
    val session = BackupClient.session(context) ?: run { remotes.value = emptyList(); return }
    scope.launch {
        // Null marks the list as loading, and the old error is cleared before the request. On
        // failure the list becomes empty, so the screen leaves the loading state and shows the
        // error text instead.
        remotes.value = null; remoteError.value = ""
        try { remotes.value = BackupClient.list(session) }
        catch (t: Throwable) { remoteError.value = failText(t); remotes.value = emptyList() }
    }
}

@Composable
fun SyncRecordScreen(vm: AppViewModel, onBack: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These states are read from SyncAccountStore once per composition entry and are not re-read
    // on their own; the sections push new values into them.
    val loggedIn = remember { mutableStateOf(SyncAccountStore.loggedIn(context)) }
    val lastSyncAt = remember { mutableStateOf(SyncAccountStore.lastSyncAt(context)) }
    val conflicts = remember { mutableStateOf(SyncAccountStore.history(context)) }
    val message = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val remotes = remember { mutableStateOf<List<BackupClient.Remote>?>(null) }
    val remoteError = remember { mutableStateOf("") }
    val pendingRestore = remember { mutableStateOf<BackupClient.Remote?>(null) }

    // Keyed on loggedIn.value, so each login or logout cancels the running effect and starts a new
    // one.
    LaunchedEffect(loggedIn.value) { syncRecordScreenLoadEffect(context, scope, loggedIn, remotes, remoteError) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SectionCard("同步状态") {
            SyncRecordStatusSection(loggedIn, lastSyncAt, scope, context, vm, busy, message, conflicts, remotes, remoteError).invoke(this)
        }

        SectionCard(
            "被覆盖的记录",
            headerContent = { SyncRecordClearButton(context, vm, conflicts).invoke() },
        ) {
            SyncRecordConflictsSection(conflicts, scope, vm, context)
        }

        SectionCard("云端备份") {
            with(SyncRecordBackupContent(loggedIn, context, scope, vm, busy, remoteError, remotes, pendingRestore)) { Content() }
        }
    }

    // The confirmation exists only while pendingRestore holds a remote. Both buttons clear it
    // first, so the card goes away before any restore work begins.
    pendingRestore.value?.let { remote ->
        BackupRestoreConfirm(
            remote,
            onDismiss = { pendingRestore.value = null },
            onConfirm = {
                pendingRestore.value = null
                val sess = BackupClient.session(context)
                if (sess == null) remoteError.value = "还没配置服务端或没登录"
                else { busy.value = true; remoteError.value = ""
                    scope.launch {
                        restoreSnapshot(sess, vm, remote, busy, remoteError, context, conflicts)
                    } } },
        )
    }
}

@Composable
private fun BackupRestoreConfirm(remote: BackupClient.Remote, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    Box(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), contentAlignment = Alignment.TopStart) {
        SectionCard("确认从云端恢复？") { BackupRestoreConfirmContent(remote, onConfirm, onDismiss)(this) }
    }
}

@Composable
internal fun RemoteRow(remote: BackupClient.Remote, busy: Boolean, onRestore: () -> Unit, onDelete: () -> Unit) {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
    ) {
        // Weight 1 gives the time and size text all the leftover width, which keeps the buttons
        // pinned to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(BackupClient.humanTime(remote.ts), color = Retro.ink, fontSize = TypeScale.BODY, fontWeight = FontWeight.W800)
            Text(BackupClient.humanSize(remote.size), color = Retro.gray, fontSize = TypeScale.CAPTION, fontWeight = FontWeight.W600)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Both buttons are disabled while busy is true, so a restore or delete can't be
            // pressed during a running operation.
            RetroButton("恢复", onRestore, enabled = !busy, compact = true)
            RetroButton("删除", onDelete, danger = true, enabled = !busy, compact = true)
        }
    }
}

@Composable
internal fun ConflictRow(conflict: SyncHistory.Conflict, onRevert: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) {
        // Only the first 12 characters of the id are shown. Shorter ids appear whole.
        Text("${conflict.kindLabel} · ${conflict.id.take(12)}", color = Retro.ink, fontSize = TypeScale.BODY, fontWeight = FontWeight.W800)
        Text("你那版：${stamp(conflict.localAt)}　→　被换成：${stamp(conflict.remoteAt)}",
            modifier = Modifier.padding(top = 2.dp),
            color = Retro.gray, fontSize = TypeScale.CAPTION, fontWeight = FontWeight.W600, lineHeight = 16.sp)
        Row(modifier = Modifier.padding(top = 6.dp)) { RetroButton("改回我那版", onRevert, compact = true) }
    }
}

internal fun humanAgo(ms: Long): String {
    // A negative duration shows as just now instead of a negative count.
    if (ms < 0L) return "刚刚"
    val sec = ms / 1000
    val min = sec / 60
    val hour = min / 60
    val day = hour / 24
    // Each unit is floored by integer division. For example, 5,400,000 ms gives 5400 s and 90 min,
    // which fails the under-60-minutes test, so hour is 1 and the text is "1 小时前".
    return when {
        sec < 60L -> "刚刚"
        min < 60L -> "$min 分钟前"
        hour < 24L -> "$hour 小时前"
        else -> "$day 天前"
    }
}

/**
 * Conflict times use the same humanTime format as the backup rows.
 */
private fun stamp(ts: Long): String = BackupClient.humanTime(ts)
