/*
 * Renders the restore-confirmation body as a callable object: the caller invokes it from inside a
 * Column, so the two texts and the button row stack vertically. The chosen snapshot's timestamp is
 * formatted by BackupClient.humanTime for the headline. The buttons only hand control back through
 * onConfirm and onDismiss, so the class itself performs no restore.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.data.BackupClient
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.TypeScale
import com.selrovan.android.ui.theme.Retro

// Body for the restore confirmation dialog. Restoring overwrites all local data;
// attachments are noted as unaffected (snapshots don't contain them).
internal class BackupRestoreConfirmContent(
    private val target: BackupClient.Remote,
    private val onConfirm: () -> Unit,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The headline names the snapshot's time so the user sees which version will replace local
        // data.
        Text(
            "会用 ${BackupClient.humanTime(target.ts)} 那份快照**覆盖本地现在的全部数据**。",
            color = Retro.ink,
            fontSize = TypeScale.BODY,
            fontWeight = FontWeight.W700,
            lineHeight = 18.sp,
        )
        // The three caption points are joined with newlines into one Text, so they wrap as a
        // single block under the headline.
        Text(
            "· 这是不可撤销的：本地现在的数据会被换掉（恢复前会自动存一份当时的备份）\n" +
                "· 快照里没有附件原文件，附件不受影响\n" +
                "· 恢复后建议再同步一次，把结果推到其它设备",
            modifier = Modifier.padding(top = 6.dp),
            color = Retro.gray,
            fontSize = TypeScale.CAPTION,
            fontWeight = FontWeight.W600,
            lineHeight = 17.sp,
        )
        Row(
            modifier = Modifier.padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Confirm gets the primary style and, declared first, sits leftmost, with an 8dp gap
            // before cancel.
            RetroButton("覆盖本地数据", onConfirm, primary = true)
            RetroButton("取消", onDismiss)
        }
    }
}
