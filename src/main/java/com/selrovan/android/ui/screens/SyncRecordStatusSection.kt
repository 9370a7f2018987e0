/*
 * Renders the top of the sync record screen: a one-line login and last-sync summary, then, only
 * when logged in, a row with a sync button and a list refresh button, and finally any non-blank
 * status text. Every input is a MutableState shared with the caller, so writes made here (busy,
 * status) and by the launched sync work show up on the next recomposition. Both buttons are
 * disabled while busy is true.
 */
package com.selrovan.android.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.BackupClient
import com.selrovan.android.data.SyncHistory
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.TypeScale
import com.selrovan.android.ui.theme.Retro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SyncRecordStatusSection(
    private val loggedIn: MutableState<Boolean>,
    private val lastAt: MutableState<Long>,
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val vm: AppViewModel,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val conflicts: MutableState<List<SyncHistory.Conflict>>,
    private val remotes: MutableState<List<BackupClient.Remote>?>,
    private val backupMsg: MutableState<String>,
) {
    @Composable
    fun invoke(columnScope: ColumnScope) {
        // A lastAt of 0 or less counts as never synced; otherwise the elapsed milliseconds go to
        // humanAgo, e.g. a lastAt one minute before now passes 60000.
        val summary = if (loggedIn.value) {
            "已登录　·　上次同步：" + if (lastAt.value > 0) humanAgo(System.currentTimeMillis() - lastAt.value) else "从没同步过"
        } else {
            "尚未登录（当前是纯本地，没有冲突也没有备份）"
        }
        Text(summary, color = Retro.ink, fontSize = TypeScale.BODY_XS, fontWeight = FontWeight.W800)
        if (loggedIn.value) {
            Row(
                modifier = Modifier.padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                RetroButton(
                    text = if (busy.value) "同步中…" else "立即同步",
                    onClick = {
                        busy.value = true
                        status.value = ""
                        scope.launch { syncOnce(ctx, vm, busy, lastAt, conflicts, status, scope, remotes, backupMsg) }
                    },
                    primary = true,
                    enabled = !busy.value,
                )
                // Reloads both lists: refreshConflicts for the local conflict records, and
                // loadRemotes, which receives the scope and backupMsg, for the BackupClient.Remote
                // list.
                RetroButton(
                    text = "刷新列表",
                    onClick = {
                        refreshConflicts(ctx, conflicts)
                        loadRemotes(ctx, scope, remotes, backupMsg)
                    },
                    enabled = !busy.value,
                )
            }
        }
        // A blank status, including the one set on each sync tap, hides this caption completely.
        if (status.value.isNotBlank()) {
            Text(
                status.value,
                color = Retro.gray,
                fontSize = TypeScale.CAPTION_XS,
                fontWeight = FontWeight.W600,
                lineHeight = 17.sp,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}
