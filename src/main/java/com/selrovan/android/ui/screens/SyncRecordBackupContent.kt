/*
 * Builds the body of the backup card as a Compose extension on ColumnScope. It owns no state of
 * its own: it reads and writes MutableState holders that the caller passes in. The login flag
 * chooses between a notice and the controls. The remotes holder drives a loading, empty or list
 * view, and busy gates the backup button and every row. Each click first checks
 * BackupClient.session, then sets busy and launches suspend work in the given scope, passing along
 * the same holders.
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
import com.selrovan.android.ui.components.EmptyHint
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.TypeScale
import com.selrovan.android.ui.theme.Retro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 「同步与记录」页中备份卡片的内容：备份说明、立即备份按钮、云端备份列表（最多 5 条）和备份结果提示。
 * 未登录时只显示不可用提示。
 */
class SyncRecordBackupContent(
    private val loggedIn: MutableState<Boolean>,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val busy: MutableState<Boolean>,
    private val backupMsg: MutableState<String>,
    private val remotes: MutableState<List<BackupClient.Remote>?>,
    private val pendingRestore: MutableState<BackupClient.Remote?>,
) {
    /**
     * Being an extension on ColumnScope lets the children stack inside the caller's Column.
     * Reading each holder's value during composition makes this recompose whenever any of them
     * changes.
     */
    @Composable
    fun ColumnScope.Content() {
                Text(
                    "备份是**整库快照**（业务数据 + 设置，不含附件原文件、不含密钥）。同步解决「多台设备看到同一份」，备份解决「搞砸了想回到昨天」——两台设备互相把同一条删掉时，只有快照能救回来。",
                    color = Retro.gray, fontSize = TypeScale.CAPTION,
                    fontWeight = FontWeight.W600, lineHeight = 17.sp,
                )
                // When logged out, only this notice shows. The button, list and message are not
                // composed, but their holders keep their values.
                if (!loggedIn.value) {
                    Text(
                        "登录后可用。当前没登录，这一块用不了。",
                        color = Retro.gray, fontSize = TypeScale.CAPTION,
                        fontWeight = FontWeight.W700,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                } else {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier.padding(top = 10.dp),
                    ) {
                        // The session check runs synchronously before anything else. With no
                        // session, only the message is set and busy stays false, so the button
                        // stays usable. Otherwise busy is set and the old message is cleared
                        // before the launch, so the stale result disappears at once and a second
                        // tap is disabled.
                        RetroButton(
                            text = if (busy.value) "处理中…" else "立即备份到云端",
                            fillWidth = true, enabled = !busy.value,
                            onClick = {
                                val s = BackupClient.session(ctx)
                                if (s == null) { backupMsg.value = "还没配置服务端或没登录"; return@RetroButton }
                                busy.value = true; backupMsg.value = ""
                                scope.launch { uploadBackupToCloud(vm, s, busy, backupMsg, ctx, scope, remotes) }
                            },
                        )
                    }
                    // Reading the value once into a local lets the null check smart-cast, and it
                    // gives every branch the same list.
                    val remotesVal = remotes.value
                    // At most the first five remotes get a row. Restore only records the choice in
                    // pendingRestore, while delete starts at once.
                    when {
                        // Null means the list has not been loaded yet. This is distinct from an
                        // empty list, which means it loaded and nothing was found.
                        remotesVal == null ->
                            Text("正在读取云端备份…", color = Retro.gray,
                                fontSize = TypeScale.CAPTION,
                                modifier = Modifier.padding(top = 8.dp))
                        remotesVal.isEmpty() ->
                            EmptyHint("云端还没有备份。点上面的按钮存第一份。")
                        else -> remotesVal.take(5).forEach { r ->
                            RemoteRow(
                                remote = r, busy = busy.value,
                                onRestore = { pendingRestore.value = r },
                                onDelete = {
                                    val s = BackupClient.session(ctx) ?: return@RemoteRow
                                    busy.value = true
                                    scope.launch {
                                        // This is reached only when a session exists. With none,
                                        // delete returns silently without touching busy or
                                        // backupMsg, unlike the backup button. The old message is
                                        // also not cleared first.
                                        deleteRemoteAction(s, r, busy, ctx, scope, remotes, backupMsg)
                                    }
                                },
                            )
                        }
                    }
                    // A blank message hides this line. Because a new backup sets the message to
                    // "", the previous result vanishes while work is running.
                    if (backupMsg.value.isNotBlank()) {
                        Text(backupMsg.value, color = Retro.gray,
                            fontSize = TypeScale.CAPTION,
                            fontWeight = FontWeight.W600, lineHeight = 17.sp,
                            modifier = Modifier.padding(top = 8.dp))
                    }
        }
    }
}
